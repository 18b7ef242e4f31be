/*
 * Shows one library document's description, fetched from `DocDescription` by document id. The
 * screen also has Request and Download buttons, a link to the parent document and a generated list
 * of child documents. The id comes from the launching intent. On recreation the last XML reply,
 * saved in `onSaveInstanceState`, is replayed through `onRefresh` instead of being requested
 * again. `onRefresh` both stores the raw XML in `xmlData` and builds the views from it, so the
 * saved state matches what is displayed. Parent and child entries keep their document id as a
 * string tag and open a new instance of this activity for that id.
 */
package ush.libclient;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import org.w3c.dom.Element;

public class DocDescriptionActivity extends MyBaseRequestActivity {
    private static final String TAG = DocDescriptionActivity.class.getSimpleName();
    private WebView docDescView;
    private Button requestButton;
    private Button downloadButton;
    private TextView parentView;
    private View parentTitle;
    private View parentDivider;
    private View childrenTitle;
    private View childrenDivider;
    /**
     * Download address from the last reply; it is "" when there is none or the reply was unusable,
     * and `onDownloadClick` checks for that.
     */
    private String url;
    /**
     * Raw XML of the last reply, saved across recreation so the screen can be rebuilt without a
     * network call.
     */
    private String xmlData;
    /**
     * Stays 0 when the intent has no extras, and `Bundle.getInt` also gives 0 for a missing
     * "docid" key.
     */
    private int docId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doc_desc);
        docDescView = (WebView) findViewById(R.id.docDesc);
        // Scales a base size of 16 by the ratio of the current font scale to the normal one,
        // truncating toward zero; for example, a ratio of 1.3 gives 20.8, stored as 20.
        docDescView.getSettings().setDefaultFontSize(
                (int) (16.0f * Global.getFontScale() / Settings.getNormalFontScale()));
        requestButton = (Button) findViewById(R.id.buttonRequest);
        downloadButton = (Button) findViewById(R.id.buttonDownload);
        parentDivider = findViewById(R.id.docParentDivider);
        parentTitle = findViewById(R.id.docParentTitle);
        parentView = (TextView) findViewById(R.id.docParent);
        // The click handler reads the id string that `onRefresh` stores in this view's tag, so it
        // always follows the currently shown parent.
        parentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDocDescActivity(Global.toInt((String) v.getTag()));
            }
        });
        childrenDivider = findViewById(R.id.docChildrenDivider);
        childrenTitle = findViewById(R.id.docChildrenTitle);

        setZoomable(true);
        setReloadMode(RELOAD_RECREATE);

        // Set the scale detector for pinch zooming
        MyZoomScrollView scroll = (MyZoomScrollView) findViewById(R.id.scroll);
        scroll.setScaleDetector(getScaleDetector());

        // Get the arguments
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            docId = extras.getInt("docid");
        }

        // Returning after a replay skips `load()`, so a rotation does not fetch the document
        // again.
        if (savedInstanceState != null) {
            xmlData = savedInstanceState.getString("data");
            // Restore current document, if not empty
            if (xmlData != null && !xmlData.equals("")) {
                onRefresh(xmlData);
                return;
            }
        }

        // Load document
        load();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("data", xmlData);
    }

    private void load() {
        Log.d(TAG, "getting doc: " + docId);
        // The id is appended unencoded, which is fine since it is an int.
        String urltext = Settings.getAddress() + "DocDescription?view=xml&doc_id=" + docId;
        RequestThread requestThread = new RequestThread(this, getShowResult(), urltext);
        requestThread.start();
    }

    @Override
    protected void onRefresh(String xmlResult) {
        // The reply is stored before it is checked, so an unusable reply is also saved and
        // replayed as the error view after recreation.
        xmlData = xmlResult;
        Element root = XmlParserDOM.parse(xmlResult);
        if (root != null && root.getNodeName().equals("Document")) {
            Log.d(TAG, "showing doc: " + root.getAttribute("id"));
            String docDesc = XmlParserDOM.getDataListHtml(root, new String[]{"HtmlDescription"});
            docDescView
                    .loadDataWithBaseURL(null, docDesc, "text/html", "UTF-8", null);
            // Only the exact text "true" shows the Request button; any other value, including an
            // empty one, hides it.
            if (XmlParserDOM.getData(root, "CanRequest").equals("true")) {
                requestButton.setVisibility(View.VISIBLE);
            }
            else {
                requestButton.setVisibility(View.GONE);
            }
            url = XmlParserDOM.getData(root, "URL");
            if (!url.equals("")) {
                downloadButton.setVisibility(View.VISIBLE);
            }
            else {
                downloadButton.setVisibility(View.GONE);
            }

            // Get the Parent document
            Element parent = XmlParserDOM.getElement(root, "Parent");
            // A `Parent` element whose id converts to 0 is treated like no parent at all, and the
            // three parent views are hidden.
            if (parent != null && Global.toInt(parent.getAttribute("id")) != 0) {
                parentTitle.setVisibility(View.VISIBLE);
                parentDivider.setVisibility(View.VISIBLE);
                parentView.setVisibility(View.VISIBLE);
                parentView.setTag(parent.getAttribute("id"));
                parentView.setText(Html
                        .fromHtml(XmlParserDOM.getElementText(parent)));
                // Set a background drawable to show it is clickable
                parentView.setBackgroundResource(Global.getListViewSelector());
            } else {
                parentTitle.setVisibility(View.GONE);
                parentDivider.setVisibility(View.GONE);
                parentView.setVisibility(View.GONE);
            }
            
            // Create views for the Children documents 
            List<Element> childrenList = XmlParserDOM.getElementList(root, new String[]{"Child"});
            if (childrenList != null && childrenList.size() > 0) {
                childrenDivider.setVisibility(View.VISIBLE);
                childrenTitle.setVisibility(View.VISIBLE);
                LinearLayout layout = (LinearLayout) findViewById(R.id.docDescLayout);
                // Both layout objects are shared by every generated view. Titles fill the width
                // with weight 0, and dividers are a fixed height of 1.
                LinearLayout.LayoutParams lparamsTitle = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT, 0);
                LinearLayout.LayoutParams lparamsDivider = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, 1);
                // Dividers go only between entries: three children produce a title, divider,
                // title, divider, title, so two dividers.
                boolean first = true;
                for (Element card : childrenList) {
                    // Every item except the first one gets a divider
                    if (first) {
                        first = false;
                    }
                    else {
                        View v = new View(this);
                        v.setBackgroundResource(Global.getListViewDivider());
                        v.setLayoutParams(lparamsDivider);
                        layout.addView(v);
                    }
                    
                    TextView t = new TextView(this);
                    t.setLayoutParams(lparamsTitle);
                    t.setTag(card.getAttribute("id"));
                    t.setText(Html.fromHtml(XmlParserDOM.getElementText(card)));
                    // Set a background drawable to show it is clickable
                    t.setBackgroundResource(Global.getListViewSelector());
                    t.setClickable(true);
                    t.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The listener reads the tag of the view that was clicked, so every
                            // child opens its own id although all listeners are built alike.
                            showDocDescActivity(Global.toInt((String) v.getTag()));
                        }
                    });
                    layout.addView(t);
                }
            }
            else {
                childrenDivider.setVisibility(View.GONE);
                childrenTitle.setVisibility(View.GONE);
            }
        } else {
            // The error branch shows a fixed message and hides every optional part. Resetting
            // `url` means `onDownloadClick` then does nothing.
            docDescView.loadDataWithBaseURL(null, "<html><body>"
                    + getString(R.string.docdesc_error) + "</body></html>", "text/html",
                    "UTF-8", null);
            requestButton.setVisibility(View.GONE);
            downloadButton.setVisibility(View.GONE);

            url = "";
            parentTitle.setVisibility(View.GONE);
            parentDivider.setVisibility(View.GONE);
            parentView.setVisibility(View.GONE);
            childrenDivider.setVisibility(View.GONE);
            childrenTitle.setVisibility(View.GONE);
        }
    }

    public void onRequestClick(View v) {
        Intent intent;
        // When logged out, the user goes to login first, carrying the doc id and "DocRequestForm"
        // as the next screen.
        if (LoginInfo.getInstance().IsLoggedIn()) {
            intent = new Intent(this, DocRequestFormActivity.class);
            intent.putExtra("docid", docId);
        }
        else {
            intent = new Intent(this, LoginActivity.class);
            intent.putExtra("docid", docId);
            intent.putExtra("nextActivity", "DocRequestForm");
        }
        startActivity(intent);
    }

    public void onDownloadClick(View v) {
        if (!url.equals("")) {
            // The guard stops a download when the last reply had no URL or was an error.
            DownloadFile.download(this, url, docId);
        }
    }

    // Opens the document description activity
    public void showDocDescActivity(int docId) {
        // Each call starts a fresh instance, so moving from child to parent builds a stack of
        // description screens.
        Intent intent = new Intent(this, DocDescriptionActivity.class);
        intent.putExtra("docid", docId);
        startActivity(intent);
    }
}
