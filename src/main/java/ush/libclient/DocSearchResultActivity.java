/*
 * Shows one page of document search results: it sends the stored request parameters plus a page
 * number to the server's DocSearchResult endpoint, parses the XML reply, and fills three header
 * text views, the paging buttons and a list backed by DocSearchResultAdapter. The raw XML and page
 * number are kept in fields and saved in the instance state, so a recreated activity redraws from
 * the saved XML instead of requesting again. onRefresh rebuilds the whole screen and also resets
 * pageNumber from the reply. Context menu items on a row add or remove the document from
 * Favorites, and row taps reach showDocDescActivity through the adapter.
 */
package ush.libclient;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;

public class DocSearchResultActivity extends MyBaseRequestActivity
{
	private static final String TAG = DocSearchResultActivity.class.getSimpleName();
	/**
	 * Always true, so onRefresh always builds the button-row adapter from the parsed documents.
	 */
	private static final boolean USE_BUTTONS = true;
	static final String ATTRIBUTE_NAME_ID = "id"; 
	static final String ATTRIBUTE_NAME_TEXT = "card";
	static final String ATTRIBUTE_NAMEORIG_TEXT = "cardorig";
	static final String ATTRIBUTE_NAME_EXTRA = "docextra";

	private TextView condInfoView;
	private TextView docInfoView;
	private TextView pageInfoView;
	private MyZoomListView listView;
	private ImageButton prevButton;
	private ImageButton nextButton;
	/**
	 * 1-based current page; it is sent with each request and overwritten from the reply's Page
	 * value when a reply is shown.
	 */
	private int pageNumber;
	/**
	 * Last XML reply as received; null or empty means there is nothing to redraw from after
	 * recreation.
	 */
	private String xmlData;
	/**
	 * Query string taken from the launching intent's "request" extra and reused unchanged for
	 * every page request.
	 */
	private String requestParams;
	
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doc_searchresult);
        condInfoView = (TextView)findViewById(R.id.condInfoView);
        docInfoView = (TextView)findViewById(R.id.docInfoView);
        pageInfoView = (TextView)findViewById(R.id.pageInfoView);
        listView = (MyZoomListViewEx)findViewById(R.id.resultListView);
        prevButton = (ImageButton)findViewById(R.id.prevButton);
        nextButton = (ImageButton)findViewById(R.id.nextButton);
        
        listView.setClickable(true);
        listView.setItemsCanFocus(true);
        setZoomable(true);
        
        // Pinch gestures on the list are passed to the base class's scale detector.
        listView.setScaleDetector(getScaleDetector());
        registerForContextMenu(listView);

        Bundle extras = getIntent().getExtras();
        if (extras != null)
        {
        	requestParams = extras.getString("request");
        }
        Log.d(TAG, "request: " + requestParams);
        
        // After recreation, saved XML is parsed again without a network call; only when none was
        // saved is the restored page fetched.
        if (savedInstanceState != null)
        {
	        pageNumber = savedInstanceState.getInt("page");
	        Log.d(TAG, "page: " + pageNumber);
	       	xmlData = savedInstanceState.getString("data");
	        if (xmlData != null && !xmlData.equals(""))
	        	onRefresh(xmlData);
	        else
	        	load();
        } else
        {
	        pageNumber = 1;
	    	load();
        }
    }
    
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
    	super.onSaveInstanceState(savedInstanceState);
        // Saving the XML lets onCreate redraw after recreation without issuing the request again.
        savedInstanceState.putInt("page", pageNumber);
        savedInstanceState.putString("data", xmlData);
    }

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);
		  AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		  
	      MenuInflater inflater = getMenuInflater();
	      inflater.inflate(R.menu.popup, menu);
	      ListView lv = (ListView)v;
	      DocSearchResultAdapter adapter = (DocSearchResultAdapter)lv.getAdapter(); 
	      // The adapter's item at the long-pressed position gives the document id used to pick the
	      // menu entries.
	      DocSearchResultAdapterData card = (DocSearchResultAdapterData)adapter.getItem(info.position);
	      int docId = card.getDocId();
	      MenuItem item;
	      // Only one favourites action stays visible: add is hidden when the document is already a
	      // favourite, remove is hidden otherwise.
	      if (Favorites.getInstance().isInFavorites(docId))
	    	item = menu.findItem(R.id.action_add_to_favorites);
	      else
	    	item = menu.findItem(R.id.action_remove_from_favorites);
	      if (item != null)
	    	  item.setVisible(false);
	}

	@Override
	public boolean onContextItemSelected(MenuItem menuItem)
	{
	   boolean res = true;
	   AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuItem.getMenuInfo();
	   // The row view's parent is the list, so its adapter yields the data item at the selected
	   // position.
	   ListView lv = (ListView)info.targetView.getParent();
	   
	   DocSearchResultAdapter adapter = (DocSearchResultAdapter)lv.getAdapter(); 
	   DocSearchResultAdapterData card = (DocSearchResultAdapterData)adapter.getItem(info.position);
	   int docId = card.getDocId();
	   String docCard = card.getDocCard();
	   switch (menuItem.getItemId()) {
	      case R.id.action_add_to_favorites:
	    	  Favorites.getInstance().addToFavorites(this, docId, docCard);
	         break;
	      case R.id.action_remove_from_favorites:
	    	  Favorites.getInstance().removeFromFavorites(this, docId);
	    	  break;
	      default:
	    	  res = super.onContextItemSelected(menuItem);
	    	  break;
	   }

	   return res;
	}
	
	public void popupMenu(int docId, String docCard)
	{
		Log.d(TAG, "Popup: " + docId);
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.popup, menu);
	}
    
	private void load()
	{
		// Requests whatever pageNumber holds now; the reply comes back through the getShowResult()
		// handler, so callers change pageNumber before calling.
		String urltext = Settings.getAddress() + "DocSearchResult?view=xml";
        RequestThread requestThread = new RequestThread(this, getShowResult(), urltext, requestParams + "&page_number=" + pageNumber);
        requestThread.start();
	}

    private void clearList()
    {
    	listView.setAdapter(null);
    }
    
	@Override
	protected void onRefresh(final String xmlResult)
	{
		xmlData = xmlResult;
		int page, totalDoc, firstDoc, lastDoc;
		String condDesc;
		int maxPage;
        List<Element> ndlist = null;
		
		// A null or differently named root element falls to the else branch, which blanks the
		// header and treats the result as empty.
		Element elem = XmlParserDOM.parse(xmlResult);

		if (elem != null && elem.getNodeName().equals("DocSearchResult"))
		{
			condDesc = XmlParserDOM.getDataListHtml(elem, new String[]{"CoditionDescription", "Item"});
			Log.d(TAG, "CondDesc: " + condDesc);
			condInfoView.setText(Html.fromHtml("<small>" + "<i>" + condDesc + "</i>" + "</small>"));
			
			firstDoc = Global.toInt(XmlParserDOM.getData(elem, new String[]{"FirstDocOrder"}));
			lastDoc = Global.toInt(XmlParserDOM.getData(elem, new String[]{"LastDocOrder"}));
			totalDoc = Global.toInt(XmlParserDOM.getData(elem, new String[]{"TotalDocCount"}));
			page = Global.toInt(XmlParserDOM.getData(elem, new String[]{"Page"}));
		
			// A Page of 0 is taken as page 1; in test mode the page is forced to 2, which keeps
			// the previous button visible.
			if (Settings.isTest())
				page = 2;
			else if (page == 0)
				page = 1;
				
			pageNumber = page;
			
			// Ceiling division: 45 documents with a page size of 20 give (44 / 20) + 1 = 3 pages,
			// and 0 documents give (-1 / 20) + 1 = 1 because Java division truncates toward zero.
			maxPage = ((totalDoc - 1) / Settings.getPageSize()) + 1;

			docInfoView.setText(Html.fromHtml("<small>" + "<b>" + String.format(getString(R.string.infodocuments) + ": %d-%d/%d", firstDoc, lastDoc, totalDoc) + "</b>" + "</small>"));
			pageInfoView.setText(Html.fromHtml("<small>" + "<b>" + String.format(getString(R.string.infopage) + ": %d/%d", page, maxPage) + "</b>" + "</small>"));
			
		    ndlist = XmlParserDOM.getElementList(elem, new String[]{"DocumentList", "Document"});
		} else
		{
			condInfoView.setText("");
			docInfoView.setText("");
			pageInfoView.setText("");

			// With maxPage 0 the next button is hidden below, and page 1 hides the previous
			// button.
			pageNumber = 1;
			
			maxPage = 0;
		}

		prevButton.setVisibility((pageNumber == 1)? View.GONE: View.VISIBLE);
		nextButton.setVisibility((pageNumber >= maxPage)? View.GONE: View.VISIBLE);
		
		// A missing or empty DocumentList clears the list and shows the empty-result message.
		if (ndlist == null || ndlist.size() == 0)
		{
			clearList();
			
	        Global.showMessage(this, getString(R.string.empty_result), "", true);
		} else
		{
		    int count = ndlist.size();
		    int cnt = 0;
		    
			if (USE_BUTTONS)
			{
			   DocSearchResultAdapterData[] data = new DocSearchResultAdapterData[count];
			
			   for (Element el : ndlist)
			   {
			       // Each Document gives its id attribute, its Card HTML, an italic counts line
			       // built from ItemCount and GivableCount, its URL, and whether CanRequest is
			       // exactly "true".
			       data[cnt++] = new DocSearchResultAdapterData(
			    		   Global.toInt(el.getAttribute("id")),
			    		   XmlParserDOM.getData(el, "Card"), 
			    		   "<small><i>" + getString(R.string.item_count) + ": " + XmlParserDOM.getData(el, "ItemCount") + "&nbsp;&nbsp;" + getString(R.string.item_available) + ": " + XmlParserDOM.getData(el, "GivableCount") + "</i></small>",
			    		   XmlParserDOM.getData(el, "URL"),
			    		   (XmlParserDOM.getData(el, "CanRequest").equals("true")));
			   }
			   final DocSearchResultAdapter adapter = new DocSearchResultAdapter(this, data, R.layout.result_item3);
			   listView.setAdapter(adapter);
			}

		}
	}

	// In test mode the page buttons change the font scale instead of loading a page
	public void onPrevClick(View view)
	{
		// pageNumber moves before load so the request asks for the previous page; the reply then
		// sets it again from the server.
		pageNumber--;
		if (Settings.isTest())
		{
			// The font scale index is clamped at 0 so repeated presses stop at the smallest scale.
			int idx = Settings.getFontScaleIndex() - 1;
			if (idx < 0)
				idx = 0;
			changeFontScale(idx);
		} else
		   load();
	}
	
	public void onNextClick(View view)
	{
		pageNumber++;
		if (Settings.isTest())
		{
			int idx = Settings.getFontScaleIndex() + 1;
			// The index is capped at the maximum scale index, mirroring the lower bound in
			// onPrevClick.
			if (idx > Settings.getMaxFontScaleIndex())
				idx = Settings.getMaxFontScaleIndex();
			changeFontScale(idx);
		} else
		   load();
	}
	
    /**
     * Opens the description screen for one document; called by the adapter's row click listener.
     */
    public void showDocDescActivity(int docId) {
        Intent intent = new Intent(DocSearchResultActivity.this, DocDescriptionActivity.class);
        intent.putExtra("docid", docId);
        startActivity(intent);
    }
}
