/*
 * Shows the documents held by the Favorites singleton as a list. Tapping a row opens
 * DocDescriptionActivity for that document, and the context menu's remove item deletes the entry
 * from Favorites and from the screen. The rows live in listViewData, which is built once in
 * onCreate and shared by the adapter, the click listener and the context-menu handler, so a row
 * position in the view is also an index into that list.
 */
package ush.libclient;

import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lists the favourite documents; a tap opens one, the popup menu removes one.
 */
public class FavoritesActivity extends MyBaseActivity {
    /**
     * One map per row, keyed by the id and card attribute names; the adapter reads this same list,
     * so changing it and then notifying the adapter updates the view.
     */
    private List<Map<String, Object>> listViewData;
    private MySimpleAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorites);
        ListView listView = (ListView) findViewById(R.id.favoritesListView);

        List<FavoriteDoc> doclist = Favorites.getInstance().getFavorites();
        listViewData = new ArrayList<Map<String, Object>>(doclist.size());
        for (FavoriteDoc d : doclist) {
            Map<String, Object> m = new HashMap<String, Object>();
            m.put(ReaderLibraryCardActivity.ATTRIBUTE_NAME_ID, d.getDocId());
            m.put(ReaderLibraryCardActivity.ATTRIBUTE_NAME_TEXT, d.getDocCard());
            listViewData.add(m);
        }
        // The id goes to docId and the card to docCard, which MySimpleAdapter renders as HTML.
        adapter = new MySimpleAdapter(this, listViewData, R.layout.result_item,
                new String[]{ReaderLibraryCardActivity.ATTRIBUTE_NAME_ID, ReaderLibraryCardActivity.ATTRIBUTE_NAME_TEXT},
                new int[]{R.id.docId, R.id.docCard});
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(FavoritesActivity.this, DocDescriptionActivity.class);
                // The id is read back from the row map, where getDocId's value was stored, and
                // sent as the "docid" extra.
                intent.putExtra("docid", (Integer) listViewData.get(position).get(ReaderLibraryCardActivity.ATTRIBUTE_NAME_ID));
                startActivity(intent);
            }
        });
        registerForContextMenu(listView);
        // An empty list still opens the screen, with a message on top.
        if (doclist.isEmpty())
            Global.showMessage(this, R.string.no_favorites, R.string.title_activity_favorites, true);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        getMenuInflater().inflate(R.menu.popup, menu);
        // The shared popup menu also has an add item, which is hidden here because every row is
        // already a favourite.
        menu.findItem(R.id.action_add_to_favorites).setVisible(false);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        if (item.getItemId() != R.id.action_remove_from_favorites)
            return super.onContextItemSelected(item);
        // The ListView was registered for context menus, so the menu info holds the position of
        // the long-pressed row.
        int position = ((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).position;
        // The id is removed from Favorites while its row is still in listViewData, before the row
        // itself is dropped below.
        Favorites.getInstance().removeFromFavorites(this,
                (Integer) listViewData.get(position).get(ReaderLibraryCardActivity.ATTRIBUTE_NAME_ID));
        listViewData.remove(position);
        adapter.notifyDataSetChanged();
        return true;
    }
}
