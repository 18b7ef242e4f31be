/*
 * A preference screen whose content depends on the "full" boolean extra. With it, the general and
 * sort-count screens are shown and the sortnum picker is limited to 0..3 with a default of 1;
 * without it, only the short general screen is shown. The activity listens for preference changes
 * from onCreate until onDestroy and applies a new "fontsize" at once through Global.setFontScale.
 */
package ush.libclient;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The settings screen: with the extra "full", address, font size and the number of
 * sort fields; else the font size only.
 */
public class SettingsActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().getBooleanExtra("full", false)) {
            addPreferencesFromResource(R.xml.pref_general);
            addPreferencesFromResource(R.xml.pref_sortnum);
            MyNumberPickerPreference sortnum = (MyNumberPickerPreference) findPreference("sortnum");
            sortnum.setRange(0, 3);
            sortnum.setDefault(1);
        } else {
            addPreferencesFromResource(R.xml.pref_general_short);
        }
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        // The caller always gets RESULT_OK, whether or not anything changed.
        setResult(RESULT_OK);
    }

    @Override
    protected void onDestroy() {
        // Unregistering here ends the listener registration made in onCreate.
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        if ("fontsize".equals(key))
            Global.setFontScale();
    }
}
