/*
 * Downloads a document to a file in the background and then opens it. download starts a
 * RequestThread that saves to a file and hands it a ShowResult callback. On success the callback
 * moves to the UI thread, and openFile launches a viewer chosen by the file's MIME type. On error
 * the callback shows the error text through Global.showMessage.
 */
package ush.libclient;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.File;

public class DownloadFile
{
	/**
	 * Builds an ACTION_VIEW intent for the local file, with a MIME type looked up from the file
	 * name's extension.
	 */
	private static void openFile(Activity activity, String filename)
	{
		try
		{
			Uri path = Uri.fromFile(new File(filename));
			MimeTypeMap map = MimeTypeMap.getSingleton();
			String ext = MimeTypeMap.getFileExtensionFromUrl(filename);
			String type = map.getMimeTypeFromExtension(ext);
	
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(path, type);
	
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e)
		{
	        // If no installed app handles the intent, the user sees cant_view_file text and the
	        // file name instead of a crash.
	        Global.showMessage(activity, activity.getString(R.string.cant_view_file) + ": " + filename,
	                R.string.error_title);
		}
	}
	
    private static ShowResult getShowDownloadResult(final Activity activity) {
        return new ShowResult() {
        	@Override
        	public void onResultSuccess(final String filename)
        	{		
			    // Both callbacks post their work to the UI thread, whichever thread calls them.
			    activity.runOnUiThread(new Runnable()
			    {
			    	public void run()
			    	{
			            openFile(activity, filename);
			    	}
			    });
        	}
        	
        	@Override
        	public void onResultError(final String resultString)
        	{
			    activity.runOnUiThread(new Runnable()
			    {
			    	public void run()
			    	{
			            Global.showMessage(activity, resultString, R.string.error_title);
			    	}
			    });
        	
        	}
        	
        	// Cancelling needs no cleanup here, so nothing is done.
        	@Override
        	public void onCancel()
        	{
        		
        	}
        };
    }

    
	public static void download(Activity activity, String url, int id)
	{
		RequestThread requestThread = new RequestThread(activity, getShowDownloadResult(activity), url);
		// Asks the thread to save the response to a file and passes a suffix built from the id; id
		// 42 gives " [42]".
		requestThread.setSaveToFile(true, " [" + id + "]");
		requestThread.start();
	}
	
}
