/*
 * Keeps this activity's text size in step with the app's font scale, and also handles the shared
 * options menu, login-aware navigation and orientation locking. onPause records
 * Global.getScaledDensity() and onResume compares it with the current value. When it differs,
 * reload either recreates the activity or, in font-scale mode, rescales the existing views through
 * the same changeFontScale path that pinch zoom uses. setZoomable switches between the two modes
 * and installs or clears the ScaleGestureDetector that onTouchEvent feeds. The menu opens the
 * login, favorites, password or settings screens, and the password item is shown only while
 * LoginInfo reports a login.
 */
package ush.libclient;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

public class MyBaseActivity extends Activity {
    private static final String TAG = MyBaseActivity.class.getSimpleName();
    /**
     * Scaled density from the last onCreate or onPause. onResume compares against it, and the
     * in-place rescale divides pixel text sizes by it.
     */
    private float prevScaledDensity;
    /**
     * Orientation that was requested before enableChangeOrientation(false) locked the screen. It
     * is restored and reset to unspecified when rotation is enabled again.
     */
    private int prevOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    protected Menu menu;
    private ScaleGestureDetector mScaleDetector;
    /**
     * Font-scale index range and current position, read from Settings in setZoomable. Pinch steps
     * move curFontScaleIndex only within [min, max].
     */
    private int minFontScaleIndex;
    private int maxFontScaleIndex;
    private int curFontScaleIndex;
    /**
     * Defaults to 0 (RELOAD_RECREATE), so activities that never call setZoomable are recreated
     * when the density changes.
     */
    private int reloadMode;

    public static final int RELOAD_RECREATE = 0;
    public static final int RELOAD_CHANGEFONTSCALE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Global.changeLanguage();
        // Sets the baseline for onResume, so a density change made while another activity was in
        // front triggers reload.
        prevScaledDensity = Global.getScaledDensity();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (Global.getScaledDensity() != prevScaledDensity) {
            // Passes the old density so that in-place rescaling can turn the current pixel sizes
            // back into scaled-pixel values.
            reload(prevScaledDensity);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Taken on pause, so only changes made while this activity is not in front are detected on
        // resume.
        prevScaledDensity = Global.getScaledDensity();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        this.menu = menu;
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Visibility is recomputed each time the menu is prepared, so it follows logins and
        // logouts made in other activities.
        MenuItem item = menu.findItem(R.id.action_change_password);
        if (LoginInfo.getInstance().IsLoggedIn())
            item.setVisible(true);
        else
            item.setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean rc = true;
        switch (item.getItemId()) {
            case R.id.action_login:
                showLogin();
                break;
            case R.id.action_favorites:
                showFavorites();
                break;
            case R.id.action_change_password:
                showChangePassword();
                break;
            case R.id.action_settings:
                showSettings();
                break;
            default:
                // Ids not handled here go to the framework, so subclass and system items still
                // work.
                rc = super.onOptionsItemSelected(item);
        }
        return rc;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean res = false;
        // When Global.isOldVersion() is false, the hardware menu key opens settings directly and
        // the event is reported as handled.
        if (!Global.isOldVersion() && keyCode == KeyEvent.KEYCODE_MENU) {
            showSettings();
            res = true;
        } else {
            res = super.onKeyUp(keyCode, event);
        }
        return res;
    }

    protected void showSettings() {
        Intent settingsActivity = new Intent(this, SettingsActivity.class);
        startActivity(settingsActivity);
    }

    protected void showLogin() {
        Intent showLogin;
        // Logged-in users go to the library card screen and everyone else goes to the login
        // screen.
        if (LoginInfo.getInstance().IsLoggedIn())
            showLogin = new Intent(this, ReaderLibraryCardActivity.class);
        else
            showLogin = new Intent(this, LoginActivity.class);
        startActivity(showLogin);
    }

    protected void showChangePassword() {
        // Nothing starts without a login, even if the menu item is still showing.
        if (LoginInfo.getInstance().IsLoggedIn()) {
            Intent showChangePassword = new Intent(this, ChangePasswordActivity.class);
            startActivity(showChangePassword);
        }
    }

    protected void showFavorites() {
        Intent showFavorites = new Intent(this, FavoritesActivity.class);
        startActivity(showFavorites);
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public void enableChangeOrientation(boolean enable) {
        if (enable)
        {
            setRequestedOrientation(prevOrientation);
            prevOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        }
        else
        {
            prevOrientation = getRequestedOrientation();
            switch (getResources().getConfiguration().orientation)
            {
                case Configuration.ORIENTATION_LANDSCAPE:
                    // Below Gingerbread only the plain landscape and portrait constants are used.
                    // The rotation check and the reverse orientations are used only on newer
                    // versions.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD)
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    else
                    {
                        int rotation = getWindowManager().getDefaultDisplay().getRotation();
                        // In landscape, rotation 0 or 90 keeps normal landscape and 180 or 270
                        // selects reverse landscape, so the lock keeps the current way up.
                        if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_90)
                        {
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        }
                        else
                        {
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                        }
                    }
                    break;
                case Configuration.ORIENTATION_PORTRAIT:
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD)
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    else
                    {
                        int rotation = getWindowManager().getDefaultDisplay().getRotation();
                        // In portrait, rotation 90 or 180 maps to reverse portrait and any other
                        // rotation maps to normal portrait.
                        if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_180)
                        {
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                        }
                        else
                        {
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        }
                    }
                    break;
                default:
                    // Square or undefined configurations only stop sensor-driven rotation.
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
                    break;
            }
        }
    }

    private void reload(float prevSD) {
        if (reloadMode == RELOAD_RECREATE) {
            if (!Global.isOldVersion()) {
                super.recreate();
            } else {
                // Path taken when Global.isOldVersion() is true. State is saved into a new Bundle
                // and onCreate is rerun on the same instance, which also reapplies the language
                // and resets prevScaledDensity.
                Bundle bundle = new Bundle();
                onSaveInstanceState(bundle);
                onCreate(bundle);
            }
        }
        else
        {
            // Font-scale mode adjusts the existing views in place instead of rebuilding them.
            changeFontScale(prevSD);
        }
    }

    public void setReloadMode(int mode) {
        reloadMode = mode;
    }

    // Устанавливает возможность изменения размера шрифта pinch-жестом
    protected void setZoomable(boolean zoomable) {
        // Enabling reads the index range from Settings and switches reload to in-place rescaling.
        // Disabling drops the detector and returns to recreation.
        if (zoomable) {
            minFontScaleIndex = Settings.getMinFontScaleIndex();
            maxFontScaleIndex = Settings.getMaxFontScaleIndex();
            curFontScaleIndex = Settings.getFontScaleIndex();
            setReloadMode(RELOAD_CHANGEFONTSCALE);
            mScaleDetector = new ScaleGestureDetector(this, new ScaleGestureDetector.OnScaleGestureListener() {
                // STEP_DOWN is about 1/1.3, so each index step needs the pinch to grow or shrink
                // by roughly 30%.
                final static float STEP_UP = 1.3f;
                final static float STEP_DOWN = 0.7692f;

                @Override
                public boolean onScale(ScaleGestureDetector detector) {
                    int index = -1;
                    // Example of growing: factor 1.8 from index 2 with max 5 gives index 3
                    // (1.8/1.3=1.385), then index 4 (1.065), then stops. Example of shrinking:
                    // factor 0.5 from index 3 with min 0 gives 2 (0.65), then 1 (0.845), then
                    // stops.
                    if (detector.getScaleFactor() > 1
                            && curFontScaleIndex < maxFontScaleIndex
                            && detector.getScaleFactor() >= STEP_UP) {
                        Log.d(TAG, "zoom ongoing from " + curFontScaleIndex + ", scale: " + detector.getScaleFactor());

                        index = curFontScaleIndex;
                        float factor = detector.getScaleFactor();
                        while (factor >= STEP_UP && index < maxFontScaleIndex) {
                            index++;
                            factor /= STEP_UP;
                        }
                    }
                    else if (detector.getScaleFactor() < 1
                            && curFontScaleIndex > minFontScaleIndex
                            && detector.getScaleFactor() <= STEP_DOWN){
                        Log.d(TAG, "zoom ongoing from " + curFontScaleIndex + ", scale: " + detector.getScaleFactor());

                        index = curFontScaleIndex;
                        float factor = detector.getScaleFactor();
                        while (factor <= STEP_DOWN && index > minFontScaleIndex) {
                            index--;
                            factor /= STEP_DOWN;
                        }
                    }

                    // -1 means no whole step was reached. Returning false lets the detector keep
                    // accumulating movement, so a slow pinch still adds up to a step.
                    if (index == -1) {
                        return false;
                    }
                    Log.d(TAG, "new font scale: " + index);
                    // Returning true afterwards makes the detector measure the next step from this
                    // point.
                    changeFontScale(index);
                    return true;
                }

                @Override
                public boolean onScaleBegin(ScaleGestureDetector detector) {
                    // Every gesture is accepted, so onScale events follow.
                    return true;
                }

                @Override
                public void onScaleEnd(ScaleGestureDetector detector) {
                }
            });
        }
        else {
            mScaleDetector = null;
            setReloadMode(RELOAD_RECREATE);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only events consumed by the detector stop here. Without a detector, all touches get the
        // default handling.
        if (mScaleDetector != null && mScaleDetector.onTouchEvent(event)) {
            return true;
        }

        return super.onTouchEvent(event);
    }

    public ScaleGestureDetector getScaleDetector() {
        // Returns null while zoom is disabled.
        return mScaleDetector;
    }

    /**
     * Walks the view tree. getTextSize returns pixels, while setTextSize(float) takes sp, which
     * are scaled by the current density. For example, 24px at an old density of 1.5 becomes 16sp,
     * which is 32px at 2.0. WebViews get a default font of 16 times
     * Global.getFontScale()/Settings.getNormalFontScale(), truncated, so a ratio of 1.25 gives 20.
     * MyZoomListViewEx is only invalidated and not descended into.
     */
    private void changeFontScale(View root, float prevScaledDensity) {
        int count = ((ViewGroup)root).getChildCount();
        for (int i = 0; i < count; i++) {
            View nextChild = ((ViewGroup)root).getChildAt(i);
            if (nextChild instanceof TextView) {
                float textSize = ((TextView)nextChild).getTextSize();
                ((TextView)nextChild).setTextSize(textSize / prevScaledDensity);
            } else if (nextChild instanceof WebView) {
                ((WebView)nextChild).getSettings().setDefaultFontSize((int)(16 * Global.getFontScale() / Settings.getNormalFontScale()));
            } else if (nextChild instanceof MyZoomListViewEx) {
                ((MyZoomListViewEx)nextChild).invalidate();
            } else if (nextChild instanceof ListView) {
                changeFontScale(nextChild, prevScaledDensity);
            } else if (nextChild instanceof ViewGroup) {
                changeFontScale(nextChild, prevScaledDensity);
            }
        }
    }

    protected void changeFontScale(int newFontScaleIndex) {
        // Captured before Settings and Global are updated, so the tree walk converts sizes from
        // the old density.
        float prevScaledDensity = Global.getScaledDensity();
        Log.d(TAG, "prev scaled density: "+ prevScaledDensity);
        Log.d(TAG, "new font scale: "+Settings.getFontScale(newFontScaleIndex));
        curFontScaleIndex = newFontScaleIndex;
        Settings.putFontScaleByIndex(newFontScaleIndex);
        Global.setFontScale();
        Log.d(TAG, "new scaled density: "+ Global.getScaledDensity());

        // Starts at the window root rather than the content view, so every view in the window is
        // rescaled.
        View rootView = findViewById(android.R.id.content).getRootView();
        changeFontScale(rootView, prevScaledDensity);
    }

    private void changeFontScale(float oldScaledDensity) {
        // Used by reload on resume, with the density recorded at pause rather than the current
        // one.
        View rootView = findViewById(android.R.id.content).getRootView();
        changeFontScale(rootView, oldScaledDensity);
    }

}
