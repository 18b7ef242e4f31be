/*
 * Shows a signed-in reader's library card as a paged list of loans ("given"), orders or refusals
 * fetched from the server as XML. The spinner and the check box choose what load() asks for, and
 * the "page" parameter and the prev/next buttons page through the result. The XML reply is handed
 * to onRefresh, which parses it into row maps shown through MySimpleAdapter. The raw XML, page,
 * list type and check-box state go into the saved-instance bundle, so a recreated activity can
 * redraw the last reply without sending a new request. Listeners trigger loads only after
 * onUserInteraction has set userIsInteracting, so selections made by setup code do not start
 * requests.
 */
package ush.libclient;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.w3c.dom.Element;

public class ReaderLibraryCardActivity extends MyBaseRequestActivity {
    private static final String TAG = ReaderLibraryCardActivity.class.getSimpleName();

    private MyZoomListView listView;
    /**
     * Row maps backing the current adapter, keyed by the ATTRIBUTE_NAME_* constants; the context
     * menu's remove action edits it in place.
     */
    private ArrayList<Map<String, Object>> listViewData;
    private TextView personNameView;
    private Spinner dataTypeSpinner;
    private String[] dataTypeTextList;
    private CheckBox givenHistoryCheckBox;
    private TextView pageInfoView;
    private ImageButton prevButton;
    private ImageButton nextButton;

    /**
     * Page requested from the server; onRefresh overwrites it with the server's PageCurrent, or
     * resets it to 1 on a failed reply.
     */
    private int pageNumber;
    /**
     * Index into dataTypeRequestList and dataTypeResList, taken from the spinner position in
     * load().
     */
    private int dataType;
    private boolean givenHistory;
    /**
     * Last XML reply passed to onRefresh, kept only so onSaveInstanceState can store it.
     */
    private String xmlData;

    /**
     * Map keys used as SimpleAdapter "from" names, paired by position with the view ids in
     * onRefresh's "to" arrays.
     */
    final static String ATTRIBUTE_NAME_ID = "id";
    final static String ATTRIBUTE_NAME_TEXT = "card";
    final static String ATTRIBUTE_NAMEORIG_TEXT = "cardorig";
    final static String ATTRIBUTE_NAME_EXTRA = "docextra";

    /**
     * Request values sent as the "data" parameter, in the same order as the spinner labels in
     * dataTypeResList, so a spinner position picks both.
     */
    private static final String[] dataTypeRequestList = {
            "given",
            "order",
            "refuse"
    };

    private static final int[] dataTypeResList = {
            R.string.given_text,
            R.string.order_text,
            R.string.refuse_text
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reader_library_card);

        personNameView = (TextView) findViewById(R.id.personName);
        dataTypeSpinner = (Spinner) findViewById(R.id.spinnerDataType);
        givenHistoryCheckBox = (CheckBox) findViewById(R.id.givenHistory);
        prevButton = (ImageButton) findViewById(R.id.prevButton);
        nextButton = (ImageButton) findViewById(R.id.nextButton);
        personNameView.setVisibility(View.GONE);

        pageInfoView = (TextView) findViewById(R.id.pageInfoView);

        listView = (MyZoomListView) findViewById(R.id.readerCardListView);
        listView.setClickable(true);
        listView.setItemsCanFocus(true);

        setZoomable(true);
        listView.setScaleDetector(getScaleDetector());

        // A tap opens the document description using the id shown in the row's hidden docId view,
        // not the list position.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TextView idView = (TextView) view.findViewById(R.id.docId);
                showDocDescActivity(Global.toInt(idView.getText()));
            }
        });
        registerForContextMenu(listView);

        // Spinner labels are resolved from string resources so their order matches
        // dataTypeRequestList.
        dataTypeTextList = new String[dataTypeResList.length];
        for (int i = 0; i < dataTypeResList.length; ++i) {
            dataTypeTextList[i] = getString(dataTypeResList[i]);
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinnerlayout, dataTypeTextList);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        dataTypeSpinner.setAdapter(adapter);
        dataTypeSpinner.setSelection(0);

        dataTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // currItem starts at -1, so the first selection always counts as a change: it
                // records the position and resets to page 1. Before any user interaction it does
                // not load, because onCreate itself decides whether to load or redraw saved data.
                if (currItem != position) {
                    currItem = position;
                    pageNumber = 1;
                    if (userIsInteracting) {
                        load();
                    }
                }
            }

            public void onNothingSelected(AdapterView<?> parentView) {
            }

            private int currItem = -1;
        });

        givenHistoryCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Toggling history restarts at page 1, because the page count of the new list can
                // differ.
                if (userIsInteracting) {
                    pageNumber = 1;
                    load();
                }
            }
        });

        // Defaults for a fresh start: first list type, page 1, no history.
        pageNumber = 1;
        dataType = 0;
        givenHistory = false;
        if (savedInstanceState != null) {
            pageNumber = savedInstanceState.getInt("page");
            dataType = savedInstanceState.getInt("data_type");
            givenHistory = savedInstanceState.getBoolean("given_history");
            // Restores the controls before any load so the next request uses the saved type and
            // history flag.
            dataTypeSpinner.setSelection(dataType);
            givenHistoryCheckBox.setChecked(givenHistory);
            xmlData = savedInstanceState.getString("data");
            // Saved XML is redrawn only when it is non-null and non-empty and a login id is
            // present; the return skips the network request. In every other case the activity
            // falls through to a fresh load.
            if (xmlData != null &&
                    !LoginInfo.getInstance().getLoginId().equals("") &&
                    !xmlData.equals("")) {
                onRefresh(xmlData);
                return;
            }
        }
        load();
    }


    /**
     * Set once on the first user touch and never cleared, so later programmatic control changes
     * also trigger loads.
     */
    private boolean userIsInteracting;

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        userIsInteracting = true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("page", pageNumber);
        outState.putInt("data_type", dataType);
        outState.putBoolean("given_history", givenHistory);
        // Stores the raw reply, which may be null, so onCreate can rebuild the list without a
        // request.
        outState.putString("data", xmlData);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Hides the login action on this screen; the null check covers menus that do not define
        // it.
        MenuItem item = menu.findItem(R.id.action_login);
        if (item != null) {
            item.setVisible(false);
        }
        return true;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.popup, menu);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        TextView idView = (TextView) info.targetView.findViewById(R.id.docId);
        Log.d(TAG, "Context menu docid: " + Global.toInt(idView.getText()));
        MenuItem item;
        // Exactly one favorites action remains visible: "add" is hidden when the document is
        // already a favorite, "remove" otherwise.
        if (Favorites.getInstance().isInFavorites(Global.toInt(idView.getText()))) {
            item = menu.findItem(R.id.action_add_to_favorites);
        } else {
            item = menu.findItem(R.id.action_remove_from_favorites);
        }
        if (item != null) {
            item.setVisible(false);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean result = true;
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        switch (item.getItemId()) {
            case R.id.action_add_to_favorites: {
                TextView idView = (TextView) info.targetView.findViewById(R.id.docId);
                // Reads docCardOrig, which onRefresh fills from the same Card value as docCard, as
                // the text stored with the favorite.
                TextView cardView = (TextView) info.targetView.findViewById(R.id.docCardOrig);
                Favorites.getInstance().addToFavorites(this, Global.toInt(idView.getText()),
                        cardView.getText().toString());
                break;
            }
            case R.id.action_remove_from_favorites: {
                TextView idView = (TextView) info.targetView.findViewById(R.id.docId);
                Favorites.getInstance().removeFromFavorites(this, Global.toInt(idView.getText()));
                if (dataType == 3) {
                    ListView l = (ListView) info.targetView.getParent();
                    MySimpleAdapter adapter = (MySimpleAdapter) l.getAdapter();
                    listViewData.remove(info.position);
                    adapter.notifyDataSetChanged();
                }
                break;
            }
            default:
                // Menu items not handled here go to the base class, and its result is returned.
                result = super.onContextItemSelected(item);
        }
        return result;
    }

    /**
     * Reads the current spinner and check-box state into the fields, then sends one request; in
     * test mode (Settings.isTest) nothing is cleared or sent.
     */
    private void load() {
        if (!Settings.isTest()) {
            // Clears the old rows and buttons first so stale data is not shown while the request
            // runs.
            clearList();
            String urltext = Settings.getAddress() + "PersonalFormular?view=xml";
            dataType = dataTypeSpinner.getSelectedItemPosition();
            givenHistory = givenHistoryCheckBox.isChecked();
            // The history check box applies only to the loans list (index 0), so it is hidden for
            // the other types.
            if (dataType == 0)
                givenHistoryCheckBox.setVisibility(View.VISIBLE);
            else
                givenHistoryCheckBox.setVisibility(View.GONE);
            if (dataTypeRequestList[dataType].equals("selected")) {
                onRefresh(null);
            } else {
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("data", dataTypeRequestList[dataType]));
                params.add(new BasicNameValuePair("given_history", (givenHistory ? "true" : "false")));
                // The query string is the login query, then the params joined by
                // RequestThread.getQuery, then the page; for example, page 2 appends "&page=2".
                // getShowResultNoFinish is passed as the result handler.
                RequestThread requestThread = new RequestThread(this, getShowResultNoFinish(), urltext,
                        LoginInfo.getInstance().getQuery() +
                                "&" + RequestThread.getQuery(params) +
                                "&page=" + pageNumber);
                requestThread.start();
            }
        }
    }

    /**
     * Resets the page label and hides both paging buttons; onRefresh shows them again only after a
     * successful reply.
     */
    private void clearList() {
        pageInfoView.setText("");
        listView.setAdapter(null);
        prevButton.setVisibility(View.GONE);
        nextButton.setVisibility(View.GONE);
    }

    @Override
    protected void onRefresh(String xmlResult) {
        // The reply is stored before parsing, so even an error reply is what gets saved on
        // rotation.
        xmlData = xmlResult;
        clearList();
        // A null result builds the list from local favorites instead of XML, with only id and card
        // text and the simpler result_item layout.
        if (xmlResult == null) {
            String[] from = new String[]{ATTRIBUTE_NAME_ID, ATTRIBUTE_NAME_TEXT};
            int[] to = new int[]{R.id.docId, R.id.docCard};
            List<FavoriteDoc> doclist = Favorites.getInstance().getFavorites();
            listViewData = new ArrayList<Map<String, Object>>(doclist.size());
            for (FavoriteDoc d : doclist) {
                Map<String, Object> m = new HashMap<String, Object>();
                m.put(ATTRIBUTE_NAME_ID, d.getDocId());
                m.put(ATTRIBUTE_NAME_TEXT, d.getDocCard());
                listViewData.add(m);
            }
            SimpleAdapter sAdapter = new MySimpleAdapter(this, listViewData, R.layout.result_item,
                    from, to);
            listView.setAdapter(sAdapter);
        } else {
            String[] from = new String[]{ATTRIBUTE_NAME_ID, ATTRIBUTE_NAME_TEXT, ATTRIBUTE_NAMEORIG_TEXT, ATTRIBUTE_NAME_EXTRA};
            int[] to = new int[]{R.id.docId, R.id.docCard, R.id.docCardOrig, R.id.docExtra};

            // A reply is rejected when it fails to parse or its root element is not
            // PersonalFormular; the user sees an error and paging restarts at 1.
            Element root = XmlParserDOM.parse(xmlResult);
            if (root == null || !root.getNodeName().equals("PersonalFormular")) {
                Global.showMessage(this, R.string.no_response_returned, R.string.error_title);
                pageNumber = 1;
            } else {
                String status = XmlParserDOM.getData(root, "Success");
                // Any Success value other than "1" silently resets the page and leaves the list
                // cleared.
                if (!status.equals("1")) {
                    pageNumber = 1;
                } else {
                    String personName = XmlParserDOM.getData(root, new String[]{"PersonName"});
                    personNameView.setText(personName);
                    // Page numbers come from the server, so a local ++ or -- in onPrevClick or
                    // onNextClick is replaced by what the server returns.
                    pageNumber = Global.toInt(XmlParserDOM.getData(root, new String[]{"PageCurrent"}));
                    int pageTo = Global.toInt(XmlParserDOM.getData(root, new String[]{"PageTo"}));
                    // This local String hides the int field dataType; the detail text below
                    // follows the server's DataType, not the spinner.
                    String dataType = XmlParserDOM.getData(root, new String[]{"DataType"});
                    // For example, PageCurrent 3 and PageTo 5 give the "infopage" text followed by
                    // ": 3/5" in small bold.
                    String page = String.format(getString(R.string.infopage) + ": %d/%d", pageNumber, pageTo);
                    pageInfoView.setText(Html.fromHtml("<small><b>" + page + "</b></small>"));
                    // Prev is hidden on page 1 and next when the current page is at or past the
                    // last; with 3 of 3, only prev shows.
                    prevButton.setVisibility(pageNumber == 1 ? View.GONE : View.VISIBLE);
                    nextButton.setVisibility(pageNumber >= pageTo ? View.GONE : View.VISIBLE);
                    List<Element> cards = XmlParserDOM.getElementList(root, new String[]{"Row"});
                    // When there are no Row elements, no adapter is set, so the list stays empty
                    // from clearList.
                    if (cards != null && cards.size() != 0) {
                        listViewData = new ArrayList<Map<String, Object>>(cards.size());
                        for (Element card : cards) {
                            Map<String, Object> m = new HashMap<String, Object>();
                            m.put(ATTRIBUTE_NAME_ID, XmlParserDOM.getData(card, "DocId"));
                            m.put(ATTRIBUTE_NAME_TEXT, XmlParserDOM.getData(card, "Card"));
                            // Card is stored twice: docCard is for display and docCardOrig is read
                            // back when adding to favorites.
                            m.put(ATTRIBUTE_NAMEORIG_TEXT, XmlParserDOM.getData(card, "Card"));
                            // Each list type gets its own HTML detail block of labeled fields
                            // separated by <br>; a DataType matching none of the three leaves
                            // ATTRIBUTE_NAME_EXTRA unset for the row.
                            if (dataType.equals("refuse")) {
                                StringBuilder str = new StringBuilder("<small>");
                                str.append("<i>");
                                str.append(getString(R.string.place_date)).append(": ");
                                str.append(XmlParserDOM.getData(card, "PlaceDate")).append("<br>");
                                str.append(getString(R.string.refuse_date)).append(": ");
                                str.append(XmlParserDOM.getData(card, "RefuseDate")).append("<br>");
                                str.append(getString(R.string.refuse_reason_text)).append(": ");
                                str.append(XmlParserDOM.getData(card, "RefuseText")).append("<br>");
                                str.append(getString(R.string.deliver_place)).append(": ");
                                str.append(XmlParserDOM.getData(card, "DeliverPlace"));
                                str.append("</i>");
                                str.append("</small>");
                                m.put(ATTRIBUTE_NAME_EXTRA, str.toString());
                            } else if (dataType.equals("given")) {
                                StringBuilder str = new StringBuilder("<small>");
                                str.append("<i>");
                                str.append(getString(R.string.item_no)).append(": ");
                                // Item number and quantity share one line, joined by a
                                // non-breaking space.
                                str.append(XmlParserDOM.getData(card, "ItemNo")).append(",&nbsp;");
                                str.append(getString(R.string.qty)).append(": ");
                                str.append(XmlParserDOM.getData(card, "Qty")).append("<br>");
                                str.append(getString(R.string.get_date)).append(": ");
                                str.append(XmlParserDOM.getData(card, "GetDate")).append("<br>");
                                str.append(getString(R.string.must_return_date)).append(": ");
                                str.append(XmlParserDOM.getData(card, "MustReturnDate")).append("<br>");
                                str.append(getString(R.string.return_date)).append(": ");
                                str.append(XmlParserDOM.getData(card, "ReturnDate"));
                                str.append("</i>");
                                str.append("</small>");
                                m.put(ATTRIBUTE_NAME_EXTRA, str.toString());
                            } else if (dataType.equals("order")) {
                                StringBuilder str = new StringBuilder("<small>");
                                str.append("<i>");
                                str.append(getString(R.string.place_date)).append(": ");
                                str.append(XmlParserDOM.getData(card, "PlaceDate")).append("<br>");
                                str.append(getString(R.string.deliver_place)).append(": ");
                                str.append(XmlParserDOM.getData(card, "DeliverPlace")).append("<br>");
                                str.append(getString(R.string.order_status)).append(": ");
                                str.append(XmlParserDOM.getData(card, "OrderStatus"));
                                str.append("</i>");
                                str.append("</small>");
                                m.put(ATTRIBUTE_NAME_EXTRA, str.toString());
                            }
                            listViewData.add(m);
                        }
                        // Server rows use result_itemex, which also has the docCardOrig and
                        // docExtra views named in "to".
                        SimpleAdapter sAdapter = new MySimpleAdapter(this, listViewData, R.layout.result_itemex,
                                from, to);
                        listView.setAdapter(sAdapter);
                    }
                }
            }
        }
    }

    /**
     * Prev is visible only when the server page is above 1, so this asks for the previous page and
     * the reply confirms the number.
     */
    public void onPrevClick(View v) {
        --pageNumber;
        load();
    }

    public void onNextClick(View v) {
        ++pageNumber;
        load();
    }

    /**
     * Opens the description screen, passing the document id as the "docid" extra.
     */
    public void showDocDescActivity(int docId) {
        Log.d(TAG, "Trying to show docid: " + docId);
        Intent intent = new Intent(this, DocDescriptionActivity.class);
        intent.putExtra("docid", docId);
        startActivity(intent);
    }

}
