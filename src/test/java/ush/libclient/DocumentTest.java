/*
 * Checks the document screens reached from search results: the description with its parent and
 * child links, the favourites list, and file download. Each test opens the search form, fills a
 * filter's view found through the filter's id, runs the search and then acts on rows of the result
 * list. Favourites are kept in the Favorites singleton and checked again after being reloaded. The
 * download test changes the external storage state between its two tries.
 */
package ush.libclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DocumentTest extends ServerTestBase {

    /**
     * The Title filter's id is also the id of its edit view on the form, so the text goes straight
     * into that field. The favourites test passes an empty title.
     */
    private static DocSearchResultActivity searchTitle(String title) {
        DocSearchFormActivity form = SearchTest.openForm();
        ((EditText) form.findViewById(SearchTest.filter("Title").getId())).setText(title);
        return SearchTest.search(form);
    }

    private static void longPressAndChoose(ListView list, int row) {
        list.getChildAt(row).performLongClick();
        // The long press opens a menu dialog and its first item is clicked. The favourites test
        // uses this both to add a document from the results and to remove one from the favourites
        // list.
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(menu).clickOnItem(0);
        finishRequests();
    }

    @Test
    public void descriptionOpensItsParentAndChildren() {
        DocSearchResultActivity result = searchTitle("war");
        ListView list = result.findViewById(R.id.resultListView);
        // Row 1 of the results for "war" is a volume: its description shows a request button and a
        // parent link, but no download button and no children heading.
        list.getChildAt(1).performClick();
        DocDescriptionActivity volume = ReaderTest.next(result, DocDescriptionActivity.class);
        assertEquals(View.VISIBLE, volume.findViewById(R.id.buttonRequest).getVisibility());
        assertEquals(View.GONE, volume.findViewById(R.id.buttonDownload).getVisibility());
        assertEquals(View.GONE, volume.findViewById(R.id.docChildrenTitle).getVisibility());
        TextView parent = volume.findViewById(R.id.docParent);
        assertEquals(View.VISIBLE, parent.getVisibility());
        assertTrue(parent.getText().toString().contains("War and Peace"));

        parent.performClick();
        DocDescriptionActivity whole = ReaderTest.next(volume, DocDescriptionActivity.class);
        assertEquals(View.GONE, whole.findViewById(R.id.docParent).getVisibility());
        assertEquals(View.GONE, whole.findViewById(R.id.buttonRequest).getVisibility());
        LinearLayout layout = whole.findViewById(R.id.docDescLayout);
        View lastChild = layout.getChildAt(layout.getChildCount() - 1);
        // The test takes the view three from the end of the layout as the first child entry and
        // the last view as the last child entry. Clicking the last one starts a description with
        // docid 12.
        View firstChild = layout.getChildAt(layout.getChildCount() - 3);
        assertTrue(((TextView) firstChild).getText().toString().contains("Vol. 1"));
        lastChild.performClick();
        assertEquals(12, shadowOf(whole).getNextStartedActivity().getIntExtra("docid", 0));
    }

    @Test
    public void favouritesAreAddedListedRemovedAndKept() {
        DocSearchResultActivity result = searchTitle("");
        ListView list = result.findViewById(R.id.resultListView);
        longPressAndChoose(list, 0);
        // Rows 0 and 2 are added. Row 0 is document 1, and the favourites list then shows two
        // entries.
        longPressAndChoose(list, 2);
        assertTrue(Favorites.getInstance().isInFavorites(1));

        shadowOf(result).clickMenuItem(R.id.action_favorites);
        Intent intent = shadowOf(result).getNextStartedActivity();
        // The started intent is built into a real activity so that its list can be read.
        FavoritesActivity favorites = Robolectric.buildActivity(FavoritesActivity.class, intent).setup().get();
        ListView favList = favorites.findViewById(R.id.favoritesListView);
        assertEquals(2, favList.getAdapter().getCount());
        TextView card = favList.getChildAt(1).findViewById(R.id.docCard);
        assertTrue(card.getText().toString().startsWith("Smithson, Anna"));

        shadowOf(favList).performItemClick(0);
        assertEquals(1, shadowOf(favorites).getNextStartedActivity().getIntExtra("docid", 0));
        longPressAndChoose(favList, 0);
        assertEquals(1, favList.getAdapter().getCount());

        // Clearing memory and loading again shows that the removal of document 1 was saved,
        // leaving only document 3.
        Favorites.getInstance().resetFavorites();
        Favorites.getInstance().LoadFavorites();
        assertEquals(3, Favorites.getInstance().getFavorites().get(0).getDocId());
        assertEquals(1, Favorites.getInstance().getFavorites().size());
    }

    @Test
    public void downloadSavesTheFileAndAsksToViewIt() {
        DocSearchFormActivity form = SearchTest.openForm();
        ((CheckBox) form.findViewById(SearchTest.filter("HasFile").getId())).setChecked(true);
        DocSearchResultActivity result = SearchTest.search(form);
        View download = ((ListView) result.findViewById(R.id.resultListView)).getChildAt(0).findViewById(R.id.docDownload);

        download.performClick();
        finishRequests();
        // The storage state is not yet mounted, so the first download ends with the not-available
        // message.
        assertEquals(Global.getString(R.string.extfolder_not_available),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        download.performClick();
        finishRequests();
        // The file is expected under Settings.getExtFolder with exactly this name, and the view
        // intent that follows must carry its absolute path.
        File file = new File(Settings.getExtFolder(), "physics-intro [1].txt");
        assertTrue(file.exists());
        Intent view = shadowOf(result).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(file.getAbsolutePath(), view.getData().getPath());
    }
}
