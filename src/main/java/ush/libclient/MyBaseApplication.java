/*
 * Sets up app-wide state when the process starts: registers this application with Global, loads
 * Settings, applies language and font scale, and builds the search filter list. It reapplies
 * language and font scale on every configuration change.
 */
package ush.libclient;

import android.app.Application;
import android.content.res.Configuration;

public class MyBaseApplication extends Application {

	@Override
	public void onCreate() {
        super.onCreate();
        Global.setApplication(this);
        Settings.load();
        Global.changeLanguage();
        Global.setFontScale();
        SearchFormFilters.getFilterList();
	}

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Global.changeLanguage();
        Global.setFontScale();
    }

}
