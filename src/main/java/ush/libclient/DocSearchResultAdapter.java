/*
 * Turns an array of DocSearchResultAdapterData into list rows inflated from a caller-given layout,
 * each with card text, an extra-info line and optional request and download buttons. Rows are
 * recycled through a ViewHolder stored as the row's tag, while each button's tag is the data item
 * it acts on, which the shared click listeners read back. Row clicks call showDocDescActivity on
 * the owning activity, so the activity passed in must be a DocSearchResultActivity. Request clicks
 * detour through login when needed, and download clicks go to DownloadFile.
 */
package ush.libclient;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

class DocSearchResultAdapter extends BaseAdapter
{
	private final static String TAG = DocSearchResultAdapter.class.getSimpleName();
	private Activity activity;
	private DocSearchResultAdapterData[] list;
	private View.OnClickListener requestListener;
	private View.OnClickListener downloadListener;
	private View.OnClickListener itemListener;
	private View.OnLongClickListener itemLongListener;
	private int resid;
	private float textSize;
	
	private static class ViewHolder
	{
	  TextView docCard;
	  TextView docExtra;
	  ImageButton docDownload;
	  ImageButton docRequest;
	  /**
	   * Scaled density in effect when this row's sizes were last set; getView compares it to
	   * rescale recycled rows.
	   */
	  float sd;
	  /**
	   * Data item last bound to this row, read back by the row click listener.
	   */
	  DocSearchResultAdapterData cardData;
	}
	
	public DocSearchResultAdapter(Activity a, DocSearchResultAdapterData[] data, int resid)
	{
	   activity = a;
	   list = data;
	   this.resid = resid;

	   requestListener = new View.OnClickListener() {
		   public void onClick(View view) {
			   onRequestClick(((DocSearchResultAdapterData)view.getTag()).getDocId());
		   }
	   };

	   downloadListener = new View.OnClickListener() {
		   public void onClick(View view) {
			   onDownloadClick(((DocSearchResultAdapterData)view.getTag()).getUrl(), ((DocSearchResultAdapterData)view.getTag()).getDocId());
		   }
	   };	 

	   itemListener = new View.OnClickListener() {
		   public void onClick(View view) {
			   // The row's tag is its ViewHolder, not the data item as on the buttons.
			   DocSearchResultAdapterData data = ((ViewHolder)view.getTag()).cardData;
			   ((DocSearchResultActivity)activity).showDocDescActivity(data.getDocId());
		   }
	   };

	   
	   itemLongListener = new View.OnLongClickListener() {
		   public boolean onLongClick(View view) {
			   // Returning false leaves the long press unconsumed.
			   return false;
		   }
	   };
	}
	
	public DocSearchResultAdapterData[] getList()
	{
		return list;
	}
	
    public int getCount() {
        return list.length;
    }

    public Object getItem(int position) {
        return list[position];
    }

    public long getItemId(int position) {
        // Positions double as ids, so an id only identifies a row within the current array.
        return position;
    }
    
    public void setTextSize(float sz)
    {
    	// Zero keeps the layout's text size; any other value is applied in sp to both texts on
    	// every bind.
    	textSize = sz;
    }
	
    public View getView(int position, View convertView, ViewGroup parent)
	{
          // A ViewHolder keeps references to children views to avoid unneccessary calls
          // to findViewById() on each row.
          ViewHolder holder;

          // When convertView is not null, we can reuse it directly, there is no need
          // to re-inflate it. We only inflate a new View when the convertView supplied
          // by ListView is null.
          if (convertView == null)
          {
              LayoutInflater inflater = (LayoutInflater)activity.getSystemService(
            		Context.LAYOUT_INFLATER_SERVICE);
              convertView = inflater.inflate(resid, parent, false);
              // Creates a ViewHolder and store references to the children views
              // we want to bind data to.
              holder = new ViewHolder();
              holder.docCard = (TextView) convertView.findViewById(R.id.docCard);
              holder.docExtra = (TextView) convertView.findViewById(R.id.docExtra);
              holder.docDownload = (ImageButton) convertView.findViewById(R.id.docDownload);
              holder.docRequest = (ImageButton) convertView.findViewById(R.id.docRequest);
              holder.sd = Global.getScaledDensity();
              convertView.setTag(holder);
              
          } else
          {
              // Get the ViewHolder back to get fast access to the TextViews.
              holder = (ViewHolder) convertView.getTag();
              // When the scaled density changed since this row was sized, the pixel text sizes are
              // divided by the old density so setTextSize, which takes sp, gets the scaled size
              // again. Vertical padding is scaled by new over old density with rounding: 10 px
              // going from 2.0 to 3.0 gives (int)(10 * 3.0 / 2.0 + 0.5) = 15.
              if (holder.sd != Global.getScaledDensity())
              {
            	  holder.docCard.setTextSize(holder.docCard.getTextSize()/holder.sd);
            	  holder.docExtra.setTextSize(holder.docExtra.getTextSize()/holder.sd);
            	  int paddingTop = (int)(convertView.getPaddingTop() * Global.getScaledDensity() / holder.sd + 0.5f); 
            	  int paddingBottom = (int)(convertView.getPaddingBottom() * Global.getScaledDensity() / holder.sd + 0.5f);
            	  convertView.setPadding(convertView.getPaddingLeft(), paddingTop, convertView.getPaddingRight(), paddingBottom);
            	  holder.sd = Global.getScaledDensity();
              }
          }

          // Bind the data efficiently with the holder.
          DocSearchResultAdapterData item = list[position];
          holder.cardData = item;
          if (textSize != 0)
        	  holder.docCard.setTextSize(textSize);
          holder.docCard.setText(Html.fromHtml(item.getDocCard()));
          if (textSize != 0)
        	  holder.docExtra.setTextSize(textSize);
          holder.docExtra.setText(Html.fromHtml(item.getDocExtra()));
          
          // Recycled rows keep their old button states, so visibility is set on every bind.
          if (!item.canRequest())
        	  holder.docRequest.setVisibility(View.GONE);
          else
          {
	          holder.docRequest.setVisibility(View.VISIBLE);
	          holder.docRequest.setTag(item);
	          holder.docRequest.setOnClickListener(requestListener);
          }

          if (item.getUrl().equals(""))
        	  holder.docDownload.setVisibility(View.GONE);
          else
          {
        	  // With a download link but no request right, the request button becomes INVISIBLE
        	  // rather than GONE, so it still takes its space beside the download button.
        	  if (!item.canRequest())
        		  holder.docRequest.setVisibility(View.INVISIBLE);
	          holder.docDownload.setVisibility(View.VISIBLE);
	          holder.docDownload.setTag(item);
	          holder.docDownload.setOnClickListener(downloadListener);
          }

          convertView.setClickable(true);
          convertView.setFocusable(true);
          convertView.setBackgroundResource(Global.getListViewSelector());
          convertView.setOnClickListener(itemListener);
          convertView.setOnLongClickListener(itemLongListener);
          
          return convertView;
    }

    
	public void onRequestClick(int docId) {
        Intent intent;
        // A user who is not logged in goes to LoginActivity with the docid and a nextActivity
        // value of DocRequestForm.
        if (LoginInfo.getInstance().IsLoggedIn())
        {
            intent = new Intent(activity, DocRequestFormActivity.class);
            intent.putExtra("docid", docId);
        } else
        {
            intent = new Intent(activity, LoginActivity.class);
            intent.putExtra("docid", docId);
            intent.putExtra("nextActivity", "DocRequestForm");
        }
        activity.startActivity(intent);
    }

	public void onDownloadClick(String url, int docId) {
        DownloadFile.download(activity, url, docId);
    }

}
