/*
 * Drives the change-password screen after a login and checks its refusals and how a successful
 * change affects later logins. A wrong old password, or two new passwords that differ, each leave
 * the screen open with a message. Matching passwords close the screen and put the new password
 * into LoginInfo. After backing out of the search form, the old password is refused and the new
 * one accepted.
 */
package ush.libclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Change password; a class of its own, since the change stays in its server's memory. */
@RunWith(RobolectricTestRunner.class)
public class ChangePasswordTest extends ServerTestBase {

    /**
     * All three fields are filled on every call, so each attempt replaces what the previous one
     * left before the change button is clicked.
     */
    static void change(ChangePasswordActivity a, String old, String new1, String new2) {
        ReaderTest.type(a, R.id.passwordOldEdit, old);
        ReaderTest.type(a, R.id.passwordEdit1, new1);
        ReaderTest.type(a, R.id.passwordEdit2, new2);
        a.findViewById(R.id.buttonChange).performClick();
        finishRequests();
    }

    @Test
    public void passwordChangeIsCheckedThenOnlyTheNewPasswordLogsIn() {
        DocSearchFormActivity search = SearchTest.openForm();
        ReaderLibraryCardActivity card = ReaderTest.loginFromMenu(search, "R1001", "secret");
        shadowOf(card).clickMenuItem(R.id.action_change_password);
        ChangePasswordActivity a = ReaderTest.next(card, ChangePasswordActivity.class);
        change(a, "wrong", "new1", "new1");
        assertEquals("The old password is wrong", ReaderTest.message());
        change(a, "secret", "new1", "new2");
        assertEquals("The new passwords differ", ReaderTest.message());
        assertFalse(a.isFinishing());
        change(a, "secret", "new1", "new1");
        assertTrue(a.isFinishing());
        assertEquals("new1", LoginInfo.getInstance().getPassword());

        // Backing out of the search form ends the login, as ReaderTest checks, so the next login
        // has to pass the server with the changed password.
        search.onBackPressed();
        search = SearchTest.openForm();
        shadowOf(search).clickMenuItem(R.id.action_login);
        LoginActivity login = ReaderTest.next(search, LoginActivity.class);
        ReaderTest.login(login, "R1001", "secret");
        assertEquals("Wrong reader or password", ReaderTest.message());
        ReaderTest.login(login, "R1001", "new1");
        ReaderTest.next(login, ReaderLibraryCardActivity.class);
    }
}
