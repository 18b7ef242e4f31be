/*
 * Lets a logged-in user request a document for delivery to a chosen service place. On start it
 * fetches `DocRequestForm` using the login query plus the doc id. It then shows the document's
 * author and name, the default user id, and a spinner of service places headed by a "--"
 * placeholder. The reply is kept in `xmlData` and replayed on recreation instead of being fetched
 * again. Pressing Request sends the doc id and the chosen place's key to `DocRequestResult`
 * through a separate `ShowResult`, whose callbacks post to the UI thread before showing the
 * outcome.
 */
package ush.libclient;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.w3c.dom.Element;

/**
 * An activity for requesting a document.
 */
public class DocRequestFormActivity extends MyBaseRequestActivity {
    private static final String TAG = DocRequestFormActivity.class.getSimpleName();
    private WebView docDescView;
    private TextView userId;
    private Spinner requestPlaceSpinner;
    /**
     * Raw XML of the form reply, saved across recreation.
     */
    private String xmlData;
    /**
     * Stays 0 when the intent carries no "docid".
     */
    private int docId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doc_requestform);
        docDescView = (WebView) findViewById(R.id.docDesc);
        userId = (TextView) findViewById(R.id.userId);
        requestPlaceSpinner = (Spinner) findViewById(R.id.requestPlace);
        setZoomable(true);

        // Get the arguments
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            docId = extras.getInt("docid");
        }

        if (savedInstanceState != null) {
            xmlData = savedInstanceState.getString("data");
            // Restore current document, if not empty
            if (xmlData != null && !xmlData.equals("")) {
                onRefresh(xmlData);
                return;
            }
        }

        // Load service places
        load();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("data", xmlData);
    }

    private void load() {
        String urltext = Settings.getAddress() + "DocRequestForm?view=xml";
        RequestThread requestThread = new RequestThread(this, getShowResult(), urltext,
                LoginInfo.getInstance().getQuery() + "&doc_id=" + docId);
        requestThread.start();
    }

    @Override
    protected void onRefresh(String xmlDocRequest) {
        // Stored before checking, so even an unusable reply is the one saved for recreation.
        xmlData = xmlDocRequest;
        Element root = XmlParserDOM.parse(xmlDocRequest);
        if (root != null && root.getNodeName().equals("DocRequestForm")) {
            Element doc = XmlParserDOM.getElement(root, new String[]{"Document"});
            // A valid `DocRequestForm` root with no `Document` child gets the same message as an
            // unusable reply.
            if (doc == null) {
                Global.showMessage(this, R.string.no_document_returned, R.string.error_title, true);
            } else {
                String docDesc = "";
                // Author in bold, then name, each followed by a line break; the values are put
                // into the HTML as they come.
                docDesc += "<b>" + XmlParserDOM.getData(doc, "Author") + "</b><br>";
                docDesc += XmlParserDOM.getData(doc, "Name") + "<br>";
                docDescView.loadDataWithBaseURL(null, docDesc, "text/html", "UTF-8", null);

                userId.setText(Settings.getDefUserId());

                List<Element> places =
                        XmlParserDOM.getElementList(root, new String[]{"ServicePlaceList", "ServicePlace"});
                ListDataPair listAdapterData = new ListDataPair();
                // The placeholder at position 0 has key "0", and `onRequestClick` treats that
                // position as "nothing chosen".
                listAdapterData.add(new DataPair("0", "--"));
                for (Element place : places) {
                    // Each place's `id` attribute becomes the key and its element text the visible
                    // label.
                    listAdapterData.add(new DataPair(place.getAttribute("id"), XmlParserDOM.getElementText(place)));
                }
                ArrayAdapter<DataPair> listAdapter =
                        new ArrayAdapter<DataPair>(
                                this, R.layout.spinnerlayout, listAdapterData.toArray(new DataPair[listAdapterData.size()]));
                listAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                requestPlaceSpinner.setAdapter(listAdapter);
            }
        } else {
            Global.showMessage(this, R.string.no_document_returned, R.string.error_title, true);
        }
    }

    /**
     * Builds callbacks that send the reply to `showRequestResult` rather than to `onRefresh`, so
     * the form and `xmlData` stay as they are. Each callback wraps its work in `runOnUiThread` so
     * dialogs are shown on the UI thread whichever thread calls it.
     */
    private ShowResult getShowRequestResult() {
        final Activity activity = this;
        return new ShowResult() {
            @Override
            public void onResultSuccess(final String resultXml) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showRequestResult(resultXml);
                    }
                });
            }

            @Override
            public void onResultError(final String resultString) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Global.showMessage(activity, resultString, getString(R.string.error_title), true);
                    }
                });
            }

            @Override
            public void onCancel() {
                // A cancel only posts an empty task, leaving the form on screen unchanged.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Do nothing
                    }
                });
            }
        };
    }

    public void onRequestClick(View v) {
        // Position 0 is the "--" placeholder, so a request is sent only after a real place is
        // picked.
        if (requestPlaceSpinner.getSelectedItemPosition() == 0) {
            Global.showMessage(this, R.string.no_serviceplace_selected, R.string.error_title);
        }
        else {
            // Hide keyboard
            Global.hideKeyboard(this);

            String urltext = Settings.getAddress() + "DocRequestResult?view=xml";
            // The selected spinner item is the `DataPair` built in `onRefresh`, and its key is the
            // service place id.
            DataPair data = (DataPair) requestPlaceSpinner.getAdapter().getItem(requestPlaceSpinner.getSelectedItemPosition());
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("doc_id", String.valueOf(docId)));
            params.add(new BasicNameValuePair("deliver_place", data.getKey()));
            RequestThread requestThread = new RequestThread(this, getShowRequestResult(),
                    urltext, LoginInfo.getInstance().getQuery() + "&" + RequestThread.getQuery(params));
            requestThread.start();
        }
    }

    private void showRequestResult(String xmlResult) {
        Element root = XmlParserDOM.parse(xmlResult);
        if (root != null && root.getNodeName().equals("Response")) {
            // Only `Success` equal to "1" counts as a granted request; otherwise the server's
            // `Message` is shown under the failure title.
            if (XmlParserDOM.getData(root, "Success").equals("1")) {
                Global.showMessage(this, R.string.request_success, R.string.success_title);
            }
            else {
                String msg = XmlParserDOM.getData(root, "Message");
                Global.showMessage(this, msg, R.string.request_failed_title);
            }
        }
        else {
            Global.showMessage(this, R.string.no_request_result, R.string.error_title);
        }
    }
}
