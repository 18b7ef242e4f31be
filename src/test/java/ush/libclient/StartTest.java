/*
 * Covers the first run and the settings screen. With an empty or malformed address, the form opens
 * SettingsActivity for a result with request code 2. The Intent extra "full" decides which
 * preferences the screen shows. After settings are changed on that screen, the form applies them
 * once the settings result reaches it.
 */
package ush.libclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.preference.EditTextPreference;
import android.preference.PreferenceActivity;
import android.widget.ListView;
import android.widget.NumberPicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends ServerTestBase {

    private static DocSearchFormActivity startWithoutAddress() {
        Settings.putStringPreference("address", "");
        return Robolectric.buildActivity(DocSearchFormActivity.class).setup().get();
    }

    @Test
    public void launcherWithoutAddressOpensFullSettings() {
        // With no address, the form at once asks for settings with code 2 and with "full" set.
        ShadowActivity.IntentForResult next = shadowOf(startWithoutAddress()).getNextStartedActivityForResult();
        assertEquals(SettingsActivity.class.getName(), next.intent.getComponent().getClassName());
        assertEquals(2, next.requestCode);
        assertTrue(next.intent.getBooleanExtra("full", false));

        // The full screen shows address, font size and sort levels.
        PreferenceActivity full = Robolectric.buildActivity(SettingsActivity.class, next.intent).setup().get();
        assertNotNull(full.findPreference("address"));
        assertNotNull(full.findPreference("fontsize"));
        assertNotNull(full.findPreference("sortnum"));

        // Without the extra, only the font size is shown.
        PreferenceActivity shortSettings = Robolectric.buildActivity(SettingsActivity.class, new Intent()).setup().get();
        assertNotNull(shortSettings.findPreference("fontsize"));
        assertNull(shortSettings.findPreference("address"));
        assertNull(shortSettings.findPreference("sortnum"));
    }

    @Test
    public void malformedAddressSaysSoAndOffersSettings() {
        Settings.putStringPreference("address", "bad address");
        DocSearchFormActivity form = Robolectric.buildActivity(DocSearchFormActivity.class).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The message is the invalid_address string followed by the address as typed.
        assertEquals(Global.getString(R.string.invalid_address) + ": bad address", shadowOf(dialog).getMessage().toString());
        // Pressing OK leads to the same settings request as an empty address does.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        finishRequests();
        assertEquals(2, shadowOf(form).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void settingsChangedOnTheScreenChangeTheApp() {
        DocSearchFormActivity form = startWithoutAddress();
        ShadowActivity.IntentForResult next = shadowOf(form).getNextStartedActivityForResult();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, next.intent).setup().get();
        ListView list = settings.getListView();

        // Rows follow the preference order: 0 is the address, 1 the font size and 2 the number of
        // sort levels.
        shadowOf(list).performItemClick(0);
        ((EditTextPreference) settings.findPreference("address")).getEditText().setText(address);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(list).performItemClick(1);
        AlertDialog fontSizes = (AlertDialog) ShadowDialog.getLatestDialog();
        // Choosing item 5 sets a font scale of 1.3, as checked below.
        shadowOf(fontSizes).clickOnItem(5);
        fontSizes.dismiss(); // on a device the item's click closes the dialog; under Robolectric it stays open
        shadowOf(list).performItemClick(2);
        Dialog picker = ShadowDialog.getLatestDialog();
        ((NumberPicker) picker.findViewById(R.id.NumberPicker)).setValue(3);
        ((AlertDialog) picker).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        finishRequests();
        assertEquals(1.3f, Global.getFontScale(), 0.001f);

        // Finishing the settings screen sets RESULT_OK, which the test then hands to the form by
        // hand.
        settings.finish();
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        shadowOf(form).receiveResult(next.intent, Activity.RESULT_OK, null);
        finishRequests();
        assertEquals(3, SearchTest.visibleSortSpinners(form));
    }
}
