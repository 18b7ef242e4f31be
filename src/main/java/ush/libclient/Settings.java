/*
 * Static access to the default SharedPreferences. load() must run before any other method, because
 * it fills prefs and the list of font scales. Font sizes are handled as indexes into the string
 * array of scale values, and they are stored back as those strings. Sort fields are stored under
 * "sort" plus a number.
 */
package ush.libclient;

import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;

import java.util.Arrays;
import java.util.List;

/**
 * The application's settings, kept in its default SharedPreferences.
 */
class Settings {
    private static final float NORMAL_FONT_SCALE = 1.0f;
    private static final int PAGE_SIZE = 10;
    /**
     * Null until load() runs.
     */
    private static SharedPreferences prefs;
    /**
     * Float values as strings; their order sets the minimum and maximum indexes.
     */
    private static List<String> fontScales;

    // Reads the preferences, with the defaults of the preference screens
    public static void load() {
        PreferenceManager.setDefaultValues(Global.getApplication(), R.xml.pref_general, false);
        prefs = PreferenceManager.getDefaultSharedPreferences(Global.getApplication());
        fontScales = Arrays.asList(Global.getApplication().getResources().getStringArray(R.array.pref_fontsize_list_values));
    }

    public static String getAddress() {
        String address = prefs.getString("address", "").trim();
        if (address.equals(""))
            return "";
        return (address.toLowerCase().startsWith("https://") ? "https://" : "http://") + getAddressNoPrefix() + "/";
    }

    public static String getAddressNoPrefix() {
        String address = prefs.getString("address", "").trim();
        return address.replaceFirst("(?i)^https?://", "");
    }

    public static float getFontScale(int index) {
        return Float.parseFloat(fontScales.get(index));
    }

    public static int getFontScaleIndex() {
        int index = fontScales.indexOf(prefs.getString("fontsize", ""));
        // If the stored value is missing or not in the list, this falls back to the entry "1.0",
        // which is String.valueOf(1.0f). If the array has no such entry, it returns -1.
        return (index == -1) ? fontScales.indexOf(String.valueOf(NORMAL_FONT_SCALE)) : index;
    }

    public static int getMinFontScaleIndex() {
        return 0;
    }

    public static int getMaxFontScaleIndex() {
        return fontScales.size() - 1;
    }

    public static float getNormalFontScale() {
        return NORMAL_FONT_SCALE;
    }

    public static void putFontScaleByIndex(int index) {
        putStringPreference("fontsize", fontScales.get(index));
    }

    public static int getSortNum() {
        // Stored as a string preference and converted with Global.toInt, with 1 as the default.
        return Global.toInt(prefs.getString("sortnum", "1"));
    }

    public static String getSortField(int i) {
        return prefs.getString("sort" + i, "+none");
    }

    public static void putSortField(int i, String key) {
        putStringPreference("sort" + i, key);
    }

    public static int getPageSize() {
        return PAGE_SIZE;
    }

    public static boolean isTest() {
        return prefs.getBoolean("test", false);
    }

    public static String getDefUserId() {
        return prefs.getString("userid", "");
    }

    public static void putDefUserId(String userId) {
        putStringPreference("userid", userId);
    }

    public static String getStringPreference(String key, String def) {
        return prefs.getString(key, def);
    }

    public static void putStringPreference(String key, String value) {
        // commit() writes the change before it returns.
        prefs.edit().putString(key, value).commit();
    }

    public static String getExtFolder() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + Global.getString(R.string.pref_default_folder);
    }
}
