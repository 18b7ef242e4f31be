/*
 * Covers the reader's side of the app: login, the reader card with its lists, pages and history,
 * document requests, the options menu, the query encoding of LoginInfo and the error handling of
 * RequestThread. Tests move between screens with next, which takes the intent an activity started,
 * checks its class and builds the target activity. Helpers type into edit fields, read the card's
 * rows through its adapter, and send a touch before changing a checkbox or spinner. Several tests
 * depend on the login staying in the LoginInfo singleton across screens until the reader backs out
 * of the search form.
 */
package ush.libclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The reader's jobs (login, reader card, document request, menu) against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ReaderTest extends ServerTestBase {

    /** Builds the activity that `from` started last, checking its class, and lets it load. */
    static <T extends Activity> T next(Activity from, Class<T> cls) {
        // getNextStartedActivity hands out each started intent once. Calling next twice for the
        // same start therefore gets a null intent and fails there.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        // setup takes the activity through its lifecycle up to resume, and only then is
        // finishRequests called.
        T a = Robolectric.buildActivity(cls, intent).setup().get();
        finishRequests();
        return a;
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Both fields are filled before the click, so each call replaces what the previous attempt
     * left in them.
     */
    static void login(LoginActivity login, String user, String password) {
        type(login, R.id.loginEdit, user);
        type(login, R.id.passwordEdit, password);
        login.findViewById(R.id.buttonLogin).performClick();
        finishRequests();
    }

    /**
     * Expects the login to succeed: after a refusal no card activity is started, and next fails.
     */
    static ReaderLibraryCardActivity loginFromMenu(Activity from, String user, String password) {
        shadowOf(from).clickMenuItem(R.id.action_login);
        LoginActivity login = next(from, LoginActivity.class);
        login(login, user, password);
        return next(login, ReaderLibraryCardActivity.class);
    }

    static String message() {
        // Reads only the latest alert dialog, so it returns the message shown last.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** The doc ids of the reader card's rows; their extra texts go into extras. */
    static List<String> rows(Activity card, List<String> extras) {
        ListView list = card.findViewById(R.id.readerCardListView);
        List<String> ids = new ArrayList<>();
        // A list with no adapter yet gives an empty result. Rows are built with getView and no
        // recycled view, so rows beyond the visible ones are read as well.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            ids.add(((TextView) row.findViewById(R.id.docId)).getText().toString());
            extras.add(((TextView) row.findViewById(R.id.docExtra)).getText().toString());
        }
        return ids;
    }

    /** A user's touch, which Activity.onUserInteraction sees. */
    static void touch(Activity a) {
        long t = SystemClock.uptimeMillis();
        // A down event at (1, 1) is enough, since Activity.dispatchTouchEvent calls
        // onUserInteraction for ACTION_DOWN.
        a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
    }

    static void select(Activity a, int spinnerId, int position) {
        // The touch comes before the selection, so the activity has seen a user interaction by the
        // time the spinner changes.
        touch(a);
        ((Spinner) a.findViewById(spinnerId)).setSelection(position);
        finishRequests();
    }

    @Test
    public void loginShowsTheServersRefusalThenOpensTheCardOrTheRequestForm() {
        DocSearchFormActivity form = SearchTest.openForm();
        shadowOf(form).clickMenuItem(R.id.action_login);
        LoginActivity login = next(form, LoginActivity.class);
        // A refused login leaves the login screen open and shows the server's message.
        login(login, "R1001", "wrong");
        assertEquals("Wrong reader or password", message());
        assertFalse(login.isFinishing());
        login(login, "R1001", "secret");
        assertTrue(login.isFinishing());
        ReaderLibraryCardActivity card = next(login, ReaderLibraryCardActivity.class);
        // The first page of R1001's card holds five rows.
        assertEquals(5, rows(card, new ArrayList<>()).size());

        form.onBackPressed();
        form = SearchTest.openForm();
        DocSearchResultActivity result = SearchTest.search(form);
        ListView list = result.findViewById(R.id.resultListView);
        // The request button on row 0 leads to login first. The login field is already filled with
        // R1001, and after the login the request form opens for document 1 with three service
        // places.
        list.getAdapter().getView(0, null, list).findViewById(R.id.docRequest).performClick();
        login = next(result, LoginActivity.class);
        assertEquals("R1001", SearchTest.text(login, R.id.loginEdit));
        login(login, "R1001", "secret");
        DocRequestFormActivity request = next(login, DocRequestFormActivity.class);
        assertEquals(1, request.getIntent().getIntExtra("docid", 0));
        assertEquals("R1001", SearchTest.text(request, R.id.userId));
        assertEquals(3, ((Spinner) request.findViewById(R.id.requestPlace)).getCount());
    }

    @Test
    public void readerCardShowsEachListItsPagesAndTheHistory() {
        ReaderLibraryCardActivity card = loginFromMenu(SearchTest.openForm(), "R1001", "secret");
        List<String> extras = new ArrayList<>();
        // This is page 1 of 2 of the first list. The previous button is hidden on the first page,
        // and the next button is hidden on the last.
        assertEquals(Arrays.asList("4", "13", "14", "15", "16"), rows(card, extras));
        assertTrue(extras.get(0).contains("I-0401"));
        assertTrue(SearchTest.text(card, R.id.pageInfoView).endsWith("1/2"));
        assertEquals(View.GONE, card.findViewById(R.id.prevButton).getVisibility());
        card.findViewById(R.id.nextButton).performClick();
        finishRequests();
        assertEquals(Arrays.asList("21", "25"), rows(card, extras));
        assertTrue(SearchTest.text(card, R.id.pageInfoView).endsWith("2/2"));
        assertEquals(View.GONE, card.findViewById(R.id.nextButton).getVisibility());
        card.findViewById(R.id.prevButton).performClick();
        finishRequests();

        // Turning on the history puts document 3 at the third place of the first page.
        touch(card);
        ((CheckBox) card.findViewById(R.id.givenHistory)).performClick();
        finishRequests();
        extras.clear();
        assertEquals(Arrays.asList("4", "13", "3", "14", "15"), rows(card, extras));
        assertTrue(extras.get(2).endsWith("2024-10-28"));

        // Spinner position 1 lists documents 8 and 23 with their place and state, and hides the
        // history checkbox. Position 2 lists documents 2 and 17, where row 17 carries a refusal
        // reason.
        select(card, R.id.spinnerDataType, 1);
        extras.clear();
        assertEquals(Arrays.asList("8", "23"), rows(card, extras));
        assertTrue(extras.get(0).contains("Loan desk") && extras.get(0).endsWith("Ready"));
        assertEquals(View.GONE, card.findViewById(R.id.givenHistory).getVisibility());
        select(card, R.id.spinnerDataType, 2);
        extras.clear();
        assertEquals(Arrays.asList("2", "17"), rows(card, extras));
        assertTrue(extras.get(1).contains("Journals are not lent"));
    }

    /** Clicks the request form's send button (the layout's last view). */
    static void send(DocRequestFormActivity form, int place) {
        ((Spinner) form.findViewById(R.id.requestPlace)).setSelection(place);
        // The content view's first child is the layout root, and its last child is taken as the
        // send button.
        ViewGroup layout = (ViewGroup) ((ViewGroup) form.findViewById(android.R.id.content)).getChildAt(0);
        layout.getChildAt(layout.getChildCount() - 1).performClick();
        finishRequests();
    }

    @Test
    public void requestIsPlacedThenShownOnTheCardAndASecondIsRefused() {
        DocSearchFormActivity search = SearchTest.openForm();
        loginFromMenu(search, "R1002", "pass2");
        Intent intent = new Intent().putExtra("docid", 9);
        DocDescriptionActivity desc = Robolectric.buildActivity(DocDescriptionActivity.class, intent).setup().get();
        finishRequests();
        desc.findViewById(R.id.buttonRequest).performClick();
        DocRequestFormActivity form = next(desc, DocRequestFormActivity.class);
        Spinner places = form.findViewById(R.id.requestPlace);
        assertEquals("Reading room", places.getItemAtPosition(1).toString());
        assertEquals("Loan desk", places.getItemAtPosition(2).toString());
        // Place 0 is refused with a prompt to choose a service place, while place 2 places the
        // request.
        send(form, 0);
        assertEquals("Choose a service place", message());
        send(form, 2);
        assertEquals("The document is requested", message());

        shadowOf(search).clickMenuItem(R.id.action_login);
        // Once logged in, the login menu item opens the card directly instead of the login screen.
        ReaderLibraryCardActivity card = next(search, ReaderLibraryCardActivity.class);
        select(card, R.id.spinnerDataType, 1);
        List<String> extras = new ArrayList<>();
        assertEquals(Arrays.asList("9"), rows(card, extras));
        assertTrue(extras.get(0).contains("Loan desk"));

        // Sending the same form again, now with place 1, is refused with the no-free-copy message.
        send(form, 1);
        assertEquals("No free copy of this document", message());
    }

    static boolean changePasswordShown(Activity a) {
        // The main looper is idled for 100 ms so that the rebuilt menu is in place before the
        // item's visibility is read from MyBaseActivity's menu field.
        a.invalidateOptionsMenu();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return ((MyBaseActivity) a).menu.findItem(R.id.action_change_password).isVisible();
    }

    @Test
    public void menuFollowsTheLoginAndBackFromTheSearchFormLogsOut() {
        DocSearchFormActivity search = SearchTest.openForm();
        assertFalse(changePasswordShown(search));
        // While the item is hidden, clicking it starts no activity.
        shadowOf(search).clickMenuItem(R.id.action_change_password);
        assertNull(shadowOf(search).getNextStartedActivity());

        ReaderLibraryCardActivity card = loginFromMenu(search, "R1001", "secret");
        assertTrue(changePasswordShown(search));
        assertTrue(changePasswordShown(card));
        shadowOf(search).clickMenuItem(R.id.action_login);
        next(search, ReaderLibraryCardActivity.class);

        // Back from the search form finishes it and clears the login, so the next login menu click
        // opens the login screen again.
        search.onBackPressed();
        assertTrue(search.isFinishing());
        assertFalse(LoginInfo.getInstance().IsLoggedIn());
        search = SearchTest.openForm();
        assertFalse(changePasswordShown(search));
        shadowOf(search).clickMenuItem(R.id.action_login);
        next(search, LoginActivity.class);
    }

    @Test
    public void loginInfoKeepsAFormEncodedQuery() {
        LoginInfo info = LoginInfo.getInstance();
        assertFalse(info.IsLoggedIn());
        // Both values are form-encoded as UTF-8: the space becomes +, & becomes %26, = becomes
        // %3D, and ß becomes its two bytes %C3%9F.
        info.setLogin("R 10&01", "p=ß");
        assertTrue(info.IsLoggedIn());
        assertEquals("cipher=R+10%2601&pin=p%3D%C3%9F", info.getQuery());
        info.setPassword("new pin");
        assertEquals("cipher=R+10%2601&pin=new+pin", info.getQuery());
        // After a reset, the query still holds both names, each with an empty value.
        info.resetLoginInfo();
        assertFalse(info.IsLoggedIn());
        assertEquals("cipher=&pin=", info.getQuery());
    }

    @Test
    public void requestThreadRefusesNonXmlAndReportsHttpErrors() {
        Activity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        List<String> got = new ArrayList<>();
        ShowResult show = collect(got);
        // This address lacks view=xml, and its reply is refused for its content type. The second
        // request, sent with a body, gets a 404 that is reported with its status code.
        // finishRequests between the two calls keeps the results in this order.
        new RequestThread(activity, show, Settings.getAddress() + "File?doc_id=7").start();
        finishRequests();
        new RequestThread(activity, show, Settings.getAddress() + "NoSuchService?view=xml", "a=1").start();
        finishRequests();
        assertEquals(activity.getString(R.string.wrong_content_type), got.get(0));
        assertTrue(got.get(1), got.get(1).startsWith(activity.getString(R.string.request_error) + ": 404"));
    }

    @Test
    public void uncancelableRequestHasNoCancelButtonAndIgnoresBack() {
        Activity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        List<String> got = new ArrayList<>();
        RequestThread request = new RequestThread(activity, collect(got), Settings.getAddress() + "DocSearchForm?view=xml");
        // Without cancel, the progress dialog hides its negative button, and a back press on it
        // does not stop the request, which still delivers one result.
        request.setCancelable(false);
        request.start();
        assertEquals(View.GONE, request.pbarDialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        request.pbarDialog.onBackPressed();
        finishRequests();
        assertEquals(1, got.size());
        assertTrue(got.get(0), got.get(0).contains("<DocSearchForm>"));
    }

    @Test
    public void staleLoginGetsAnEmptyCardAndNoRequestForm() {
        // The stored password no longer matches the server's, so the card loads with no rows, an
        // empty page label and no next button.
        LoginInfo.getInstance().setLogin("R1001", "changed elsewhere");
        ReaderLibraryCardActivity card = Robolectric.buildActivity(ReaderLibraryCardActivity.class).setup().get();
        finishRequests();
        assertEquals(0, rows(card, new ArrayList<>()).size());
        assertEquals("", SearchTest.text(card, R.id.pageInfoView));
        assertEquals(View.GONE, card.findViewById(R.id.nextButton).getVisibility());

        Intent intent = new Intent().putExtra("docid", 9);
        DocRequestFormActivity form = Robolectric.buildActivity(DocRequestFormActivity.class, intent).setup().get();
        finishRequests();
        assertEquals("The document cannot be requested", message());
        // Pressing OK on that message closes the request form.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        finishRequests();
        assertTrue(form.isFinishing());
    }
}
