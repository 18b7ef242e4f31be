package ush.libclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherWithoutAddressOpensFullSettings() {
        DocSearchFormActivity form = Robolectric.buildActivity(DocSearchFormActivity.class).setup().get();
        ShadowActivity.IntentForResult next = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(SettingsActivity.class.getName(), next.intent.getComponent().getClassName());
        assertEquals(2, next.requestCode);
        assertTrue(next.intent.getBooleanExtra("full", false));

        PreferenceActivity full = Robolectric.buildActivity(SettingsActivity.class, next.intent).setup().get();
        assertNotNull(full.findPreference("address"));
        assertNotNull(full.findPreference("fontsize"));
        assertNotNull(full.findPreference("sortnum"));

        PreferenceActivity shortSettings = Robolectric.buildActivity(SettingsActivity.class, new Intent()).setup().get();
        assertNotNull(shortSettings.findPreference("fontsize"));
        assertNull(shortSettings.findPreference("address"));
        assertNull(shortSettings.findPreference("sortnum"));
    }
}
