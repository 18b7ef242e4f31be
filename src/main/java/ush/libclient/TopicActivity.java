/*
 * Requests the topic tree as XML on a RequestThread. onRefresh walks the tree depth-first into two
 * parallel lists, topics and titles, and shows the titles with each level indented. Tapping a row
 * stores the matching TopicItem in TopicData and finishes with RESULT_OK. The header shows the
 * current topic's name, or the "any" text in angle brackets.
 */
package ush.libclient;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

/**
 * Lists the server's topic tree; the topic tapped is kept in TopicData.
 */
public class TopicActivity extends MyBaseRequestActivity {
    /**
     * Four non-breaking spaces are added per nesting level.
     */
    private static final String INDENT = "\u00a0\u00a0\u00a0\u00a0";
    private ListView listView;
    /**
     * topics and titles are filled together, so the same index in each, and the list row position,
     * refer to the same topic.
     */
    private final List<TopicItem> topics = new ArrayList<TopicItem>();
    private final List<String> titles = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic);
        TopicItem topic = TopicData.getInstance().getTopic();
        ((TextView) findViewById(R.id.textTopicSelected)).setText(
                (topic != null) ? topic.name : "<" + getString(R.string.topicfilter_any) + ">");
        listView = (ListView) findViewById(R.id.mainTreeView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TopicData.getInstance().setTopic(topics.get(position));
                setResult(RESULT_OK);
                finish();
            }
        });
        // The address from Settings already ends with "/", so the path is simply appended.
        RequestThread requestThread = new RequestThread(this, getShowResult(),
                Settings.getAddress() + "TopicTree?view=xml");
        requestThread.start();
    }

    private void addTopics(Element parent, String indent) {
        // Pre-order: each topic comes before its children. For example, topic A with child B and
        // sibling C gives the rows "A", indented "B", then "C".
        for (Element e : XmlParserDOM.getChildrenByTagName(parent, "Topic")) {
            topics.add(new TopicItem(Global.toInt(e.getAttribute("id")), e.getAttribute("name")));
            titles.add(indent + e.getAttribute("name"));
            addTopics(e, indent + INDENT);
        }
    }

    @Override
    protected void onRefresh(String xmlResult) {
        Element root = XmlParserDOM.parse(xmlResult);
        // A missing root or one of another name shows an error, and the list stays empty.
        if (root == null || !root.getNodeName().equals("TopicTree")) {
            Global.showMessage(this, R.string.no_response_returned, R.string.error_title, true);
            return;
        }
        addTopics(root, "");
        listView.setAdapter(new ArrayAdapter<String>(this, R.layout.topic_list_item, titles));
    }
}
