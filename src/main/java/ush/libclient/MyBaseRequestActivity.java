/*
 * Abstract activity base that builds ShowResult callbacks for background requests. Each of the
 * three factory methods returns an anonymous ShowResult whose callbacks move onto the UI thread
 * with runOnUiThread. On success, each one passes the result XML to the subclass's onRefresh and
 * then calls enableChangeOrientation(true). They differ only in how errors and cancellation are
 * handled: one finishes the activity, one leaves it open, and one offers a settings button.
 */
package ush.libclient;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.TextView;

public abstract class MyBaseRequestActivity extends MyBaseActivity {
	
	/**
	 * Runs on the UI thread with the XML from a successful request; subclasses update their views
	 * from it.
	 */
	protected abstract void onRefresh(String resultXml);
	
	/**
	 * Errors go to Global.showMessage with true as the last argument, and cancellation finishes
	 * this activity.
	 */
	protected ShowResult getShowResult() {
		ShowResult res = new ShowResult() {
			@Override
			public void onResultSuccess(final String resultXml) {
				runOnUiThread(new Runnable() {
					public void run() {
						onRefresh(resultXml);
						// Runs only after onRefresh has returned, so it follows the view update.
						enableChangeOrientation(true);
					}
				});
			}
			@Override
			public void onResultError(final String resultString) {
				runOnUiThread(new Runnable() {
					public void run() {
						Global.showMessage(MyBaseRequestActivity.this, resultString, MyBaseRequestActivity.this.getString(R.string.error_title), true);
					}
				});
			}
			@Override
			public void onCancel() {
				runOnUiThread(new Runnable() {
					public void run() {
						finish();
					}
				});
			}
		}; 
		return res;
	}
	
	/**
	 * The success path matches getShowResult. Errors pass false instead of true to
	 * Global.showMessage, and cancel posts an empty runnable, so the activity stays open.
	 */
	protected ShowResult getShowResultNoFinish() {
		ShowResult res = new ShowResult() {
			@Override
			public void onResultSuccess(final String resultXml) {
				runOnUiThread(new Runnable() {
					public void run() {
						onRefresh(resultXml);
						enableChangeOrientation(true);
					}
				});
			}
			@Override
			public void onResultError(final String resultString) {
				runOnUiThread(new Runnable() {
					public void run() {
						Global.showMessage(MyBaseRequestActivity.this, resultString, MyBaseRequestActivity.this.getString(R.string.error_title), false);
					}
				});
			}
			@Override
			public void onCancel() {
				runOnUiThread(new Runnable() {
					public void run() {
					}
				});
			}
		}; 
		return res;
	}
	
    /**
     * The Close button finishes the given activity, and the extra button calls showSettings. The
     * text is shown through setMessage; the 12-sp TextView set as the dialog view is empty.
     */
    public void showErrorMessage(final Activity activity, String Message, String Title, String extraButtonTitle)
    {
        AlertDialog.Builder  alertbox = new AlertDialog.Builder(activity);
        alertbox.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
    		@Override
    		public void onClick(DialogInterface dialog, int which) {
    			activity.finish();
    		};
        });
        alertbox.setPositiveButton(extraButtonTitle, new DialogInterface.OnClickListener() {
    		@Override
    		public void onClick(DialogInterface dialog, int which) {
                showSettings();
    		};
        });
        TextView t = new TextView(activity); // add a TextView here
        t.setTextSize(12);
        alertbox.setView(t);
        alertbox.setMessage(Message).setTitle(Title).show();
    }

	/**
	 * Both errors and cancellation open showErrorMessage with a settings button. Cancel shows the
	 * cannot_connect string instead of a result message, so the user can either close the activity
	 * or go to settings.
	 */
	protected ShowResult getShowResultSettings() {
    	ShowResult res = new ShowResult() {
			@Override
			public void onResultSuccess(final String resultXml) {
				runOnUiThread(new Runnable() {
					public void run() {
						onRefresh(resultXml);
						enableChangeOrientation(true);
					}
				});
			}
			@Override
			public void onResultError(final String resultString) {
				runOnUiThread(new Runnable() {
					public void run() {
                        showErrorMessage(MyBaseRequestActivity.this, resultString, MyBaseRequestActivity.this.getString(R.string.error_title), MyBaseRequestActivity.this.getString(R.string.menu_settings));
					}
				});
			}
			@Override
			public void onCancel() {
				runOnUiThread(new Runnable() {
					public void run() {
                        showErrorMessage(MyBaseRequestActivity.this, MyBaseRequestActivity.this.getString(R.string.cannot_connect), MyBaseRequestActivity.this.getString(R.string.error_title), MyBaseRequestActivity.this.getString(R.string.menu_settings));
					}
				});
   		   }
    	}; 
    	return res;
   }

}
