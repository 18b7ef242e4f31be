/*
 * Drives the search form, the result list and the topic picker against the local server that
 * ServerTestBase starts. Helpers open the form, press search and build the result activity from
 * the Intent the form started. Each helper calls finishRequests so that server answers reach the
 * views before any assertion. Views are found through filter ids: a filter's input sits at its own
 * id, and further controls sit at id+1 and id+3. Which kind of control sits at id+1 differs from
 * filter to filter. The document counts asserted here come from the server's data.
 */
package ush.libclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SearchTest extends ServerTestBase {

    /**
     * The ids found here match views only after a form has loaded its filters from the server.
     */
    static Filter filter(String xmlName) {
        return SearchFormFilters.getFilterList().getFilterByXmlName(xmlName);
    }

    static DocSearchFormActivity openForm() {
        // setup() creates, starts and resumes the form, which then asks the server for its filter
        // list; finishRequests waits for that answer so the form is built before it is returned.
        DocSearchFormActivity form = Robolectric.buildActivity(DocSearchFormActivity.class).setup().get();
        finishRequests();
        return form;
    }

    static DocSearchResultActivity search(DocSearchFormActivity form) {
        form.findViewById(R.id.imageButtonSearch).performClick();
        // Robolectric only records activities that are started, so the result screen is built by
        // hand from the recorded Intent.
        Intent intent = shadowOf(form).getNextStartedActivity();
        DocSearchResultActivity result = Robolectric.buildActivity(DocSearchResultActivity.class, intent).setup().get();
        finishRequests();
        return result;
    }

    static int visibleSortSpinners(DocSearchFormActivity form) {
        int visibleSorts = 0;
        // The three sort spinners have ids getMaxId()+2 to getMaxId()+4 (i+1 above the maximum),
        // so they can never collide with a filter block.
        for (int i = 1; i <= 3; i++)
            if (form.findViewById(Filter.getMaxId() + i + 1).getVisibility() == View.VISIBLE)
                visibleSorts++;
        return visibleSorts;
    }

    static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void formIsBuiltFromTheServersFilters() {
        // Allows two sort levels, which the last assertion checks as two visible spinners.
        Settings.putStringPreference("sortnum", "2");
        DocSearchFormActivity form = openForm();
        assertTrue(form.findViewById(filter("Author").getId()) instanceof EditText);
        // Three conditions, the same three texts that RulesTest reads from the model.
        assertEquals(3, ((Spinner) form.findViewById(filter("Author").getId() + 1)).getCount());
        assertEquals("<any topic>", text(form, filter("Topic").getId()));
        Spinner language = form.findViewById(filter("Language").getId());
        // The four entries include the "any" entry that the app adds.
        assertEquals(4, language.getCount());
        assertEquals("German", language.getItemAtPosition(2).toString());
        assertTrue(form.findViewById(filter("Discipline").getId()) instanceof MySpinner);
        assertTrue(form.findViewById(filter("PublicationYear").getId() + 1) instanceof EditText);
        assertTrue(form.findViewById(filter("HasFile").getId()) instanceof CheckBox);

        // PublicationYear starts hidden; each click on the extra checkbox toggles it.
        View year = form.findViewById(filter("PublicationYear").getId());
        assertEquals(View.GONE, year.getVisibility());
        form.findViewById(R.id.checkBoxExtra).performClick();
        assertEquals(View.VISIBLE, year.getVisibility());
        form.findViewById(R.id.checkBoxExtra).performClick();
        assertEquals(View.GONE, year.getVisibility());

        assertEquals(2, visibleSortSpinners(form));
    }

    @Test
    public void conditionsReachTheServerAndPagesTurn() {
        DocSearchFormActivity form = openForm();
        ((EditText) form.findViewById(filter("Author").getId())).setText("smith");
        DocSearchResultActivity result = search(form);
        // docInfoView ends with "first-last/total"; "smith" matches 5 documents, so they fit on
        // one page.
        assertTrue(text(result, R.id.docInfoView).endsWith("1-5/5"));
        assertEquals(5, ((ListView) result.findViewById(R.id.resultListView)).getAdapter().getCount());

        ((EditText) form.findViewById(filter("Author").getId())).setText("");
        result = search(form);
        assertTrue(text(result, R.id.docInfoView).endsWith("1-10/28"));
        assertTrue(text(result, R.id.pageInfoView).endsWith("1/3"));
        // There is no previous page on page 1, so the button is hidden.
        assertEquals(View.GONE, result.findViewById(R.id.prevButton).getVisibility());
        // Each page button sends a new request, so the views change only after finishRequests.
        result.findViewById(R.id.nextButton).performClick();
        finishRequests();
        assertTrue(text(result, R.id.docInfoView).endsWith("11-20/28"));
        assertTrue(text(result, R.id.pageInfoView).endsWith("2/3"));
        result.findViewById(R.id.prevButton).performClick();
        finishRequests();
        assertTrue(text(result, R.id.pageInfoView).endsWith("1/3"));
    }

    @Test
    public void searchThatFindsNothingSaysSoAndCloses() {
        DocSearchFormActivity form = openForm();
        ((EditText) form.findViewById(filter("Author").getId())).setText("nobody");
        DocSearchResultActivity result = search(form);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Nothing was found", shadowOf(dialog).getMessage().toString());
        // The result screen stays open while the message is shown, and pressing OK closes it.
        assertFalse(result.isFinishing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        finishRequests();
        assertTrue(result.isFinishing());
    }

    @Test
    public void topicIsPickedSentWithItsConditionAndCleared() {
        DocSearchFormActivity form = openForm();
        EditText topicField = form.findViewById(filter("Topic").getId());
        topicField.performClick();
        // Clicking the topic field opens the picker for a result, with request code 1.
        ShadowActivity.IntentForResult next = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(1, next.requestCode);
        TopicActivity topics = Robolectric.buildActivity(TopicActivity.class, next.intent).setup().get();
        finishRequests();
        assertEquals("<any topic>", text(topics, R.id.textTopicSelected));
        ListView list = topics.findViewById(R.id.mainTreeView);
        assertEquals(9, list.getAdapter().getCount());
        // Picking row 3 ends the picker.
        shadowOf(list).performItemClick(3);
        assertTrue(topics.isFinishing());
        // The result is delivered with null data, yet the field shows the topic, so the chosen
        // topic does not travel in the result Intent.
        shadowOf(form).receiveResult(next.intent, Activity.RESULT_OK, null);
        assertEquals("Literature", topicField.getText().toString());

        ((CheckBox) form.findViewById(filter("Topic").getId() + 1)).setChecked(true);
        assertTrue(text(search(form), R.id.docInfoView).endsWith("/11"));
        ((CheckBox) form.findViewById(filter("Topic").getId() + 1)).setChecked(false);
        assertTrue(text(search(form), R.id.docInfoView).endsWith("1-1/1"));

        // The control at id+3 resets the topic to the placeholder, so the search once more covers
        // all 28 documents.
        form.findViewById(filter("Topic").getId() + 3).performClick();
        assertEquals("<any topic>", topicField.getText().toString());
        assertTrue(text(search(form), R.id.docInfoView).endsWith("/28"));
    }

    @Test
    public void pageButtonsStepTheFontScaleInTestMode() {
        // With the "test" preference on, the page buttons change the font scale instead of the
        // page.
        PreferenceManager.getDefaultSharedPreferences(Global.getApplication()).edit().putBoolean("test", true).commit();
        DocSearchResultActivity result = search(openForm());
        ListView list = result.findViewById(R.id.resultListView);
        View row = list.getChildAt(0);
        TextView card = row.findViewById(R.id.docCard);
        float before = card.getTextSize();
        int index = Settings.getFontScaleIndex();

        // Next raises the scale index by one and sends no request.
        result.findViewById(R.id.nextButton).performClick();
        assertEquals(index + 1, Settings.getFontScaleIndex());
        // getView rebinds the existing row, and this is what applies the new scale to the card's
        // text.
        list.getAdapter().getView(0, row, list);
        assertTrue(card.getTextSize() > before);
    }
}
