/*
 * Static helpers that the activities share for resources, configuration, dialogs, the soft
 * keyboard, number parsing and storage state. Most of them read the Application stored by
 * setApplication, so that call has to come before any of them. changeLanguage and setFontScale
 * edit the resources' configuration and apply it with updateConfiguration. The showMessage
 * overloads turn resource ids into strings and all end in the overload that builds the dialog.
 */
package ush.libclient;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Environment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Locale;

/**
 * Application-wide helpers: resources, configuration, messages and device state.
 */
class Global {
    /**
     * Set through setApplication. Until then, every method that reads it throws
     * NullPointerException.
     */
    private static Application application;

    public static void setApplication(Application app) {
        application = app;
    }

    public static Application getApplication() {
        return application;
    }

    public static String getString(int resId) {
        return application.getString(resId);
    }

    // Applies the locale in force to the application's resources
    public static void changeLanguage() {
        Resources res = application.getResources();
        Configuration conf = res.getConfiguration();
        // Uses whatever Locale.getDefault returns at call time, so the default locale has to be
        // changed before this call.
        conf.setLocale(Locale.getDefault());
        res.updateConfiguration(conf, res.getDisplayMetrics());
    }

    // Applies the font scale of the settings, so the scaled density follows it
    public static void setFontScale() {
        Resources res = application.getResources();
        Configuration conf = res.getConfiguration();
        // Settings gives both the stored index and the factor for that index, so the stored choice
        // alone decides the scale.
        conf.fontScale = Settings.getFontScale(Settings.getFontScaleIndex());
        res.updateConfiguration(conf, res.getDisplayMetrics());
    }

    public static float getFontScale() {
        return application.getResources().getConfiguration().fontScale;
    }

    public static float getScaledDensity() {
        return application.getResources().getDisplayMetrics().scaledDensity;
    }

    public static boolean isOldVersion() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB;
    }

    public static boolean isLandscape() {
        return application.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    // A well-formed http or https URL with a host
    public static boolean isValidURL(String url) {
        try {
            URI uri = new URI(url);
            return ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme())) && uri.getHost() != null;
        } catch (URISyntaxException e) {
            // Text that does not parse, such as text with a space in it, counts as invalid instead
            // of throwing.
            return false;
        }
    }

    public static void showMessage(final Context context, String message, String title, final boolean finish) {
        AlertDialog.Builder alertbox = new AlertDialog.Builder(context);
        alertbox.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // With finish set, context must be an Activity, since the click casts it and
                // closes that activity once OK is pressed.
                if (finish)
                    ((Activity) context).finish();
            }
        });
        // The dialog has only a positive button, and pressing it closes the dialog.
        alertbox.setMessage(message).setTitle(title).show();
    }

    public static void showMessage(Context context, String message, int titleId, boolean finish) {
        showMessage(context, message, context.getString(titleId), finish);
    }

    public static void showMessage(Context context, int messageId, int titleId, boolean finish) {
        showMessage(context, context.getString(messageId), context.getString(titleId), finish);
    }

    public static void showMessage(Context context, String message, int titleId) {
        showMessage(context, message, titleId, false);
    }

    public static void showMessage(Context context, int messageId, int titleId) {
        showMessage(context, messageId, titleId, false);
    }

    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static int toInt(String value) {
        try {
            // Surrounding spaces are trimmed first, so " 42 " gives 42. Text that is not a whole
            // int, such as "4.2", "" or a value above Integer.MAX_VALUE, gives 0. A null value is
            // not caught here.
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static int toInt(CharSequence value) {
        return toInt(value.toString());
    }

    public static int getDivider() {
        return R.drawable.divider;
    }

    public static int getListViewDivider() {
        return R.drawable.divider;
    }

    public static int getListViewSelector() {
        return R.drawable.list_selector_background;
    }

    public static boolean isExtFolderAvailable() {
        // Only the fully mounted state counts, so a read-only mount is reported as unavailable.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
