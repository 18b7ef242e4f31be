package ush.libclient;

import android.content.Context;
import android.text.Html;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

/**
 * SimpleAdapter that shows its texts as HTML, except the original card kept for Favorites.
 */
class MySimpleAdapter extends SimpleAdapter {

    public MySimpleAdapter(Context context, List<? extends Map<String, ?>> data, int resource,
                           String[] from, int[] to) {
        super(context, data, resource, from, to);
    }

    @Override
    public void setViewText(TextView v, String text) {
        if (v.getId() == R.id.docCardOrig)
            v.setText(text);
        else
            v.setText(Html.fromHtml(text));
    }
}
