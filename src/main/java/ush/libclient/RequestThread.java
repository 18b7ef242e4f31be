/*
 * Runs one HTTP or HTTPS request on a daemon worker thread while a progress dialog is shown, then
 * hands the outcome to a ShowResult object. The caller builds the thread, may call setCancelable
 * and setSaveToFile to adjust the dialog and the destination, then calls start, which shows the
 * dialog before run begins. run either reads an XML text reply into a string or streams the body
 * into a file in the external folder, posting download progress through a Handler to the dialog. A
 * volatile stopped flag, set from the dialog's cancel actions, is checked between steps, and a
 * request found stopped at any check returns without reporting success or error.
 */
package ush.libclient;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.CharBuffer;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLKeyException;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLProtocolException;

import org.apache.http.NameValuePair;

/**
 * Thread wrapper class to have separate thread for network requests.
 * This thread shows and hides appropriate progress bar window.
 * It can save response into file in external folder if it is necessary.
 */
class RequestThread extends Thread {
    private static final String TAG = RequestThread.class.getSimpleName();                           // Tag for debugging
    /**
     * Accepted media types, compared after any parameters are removed, and checked only when the
     * reply is kept in memory rather than saved to a file.
     */
    private static final String[] CONTENT_TYPES = {"text/xml", "application/xml"};
    private String urltext;                                           // URL to connect to
    private String params;                                            // Parameters of request
    private Activity activity;                                        // Parent activity
    protected ProgressDialog pbarDialog;                              // Progress bar dialog window
    private ShowResult result;                                        // Pointer to object to receive result
    private boolean cancelable;                                       // If true then enable cancel button
    /**
     * Written from the dialog's cancel callbacks and read by the worker in run, so volatile makes
     * the change visible across the two threads.
     */
    private volatile boolean stopped = false;                         // Current status of thread
    private boolean saveToFile;                                       // If true then save results to file
    private String suffix;                                            // Suffix for saved file
    private Handler handler;                                          // Pointer to handler of messages from child thread

    public RequestThread(Activity activity, ShowResult result, String url) {
		setDaemon(true);
        this.activity = activity;
        this.result = result;
        this.urltext = url;
        params = null;
        // Always true when createProgressBar runs, so the cancel listener and Cancel button are
        // installed at construction in both constructors; setCancelable can only switch them off
        // later.
        cancelable = true;
        handler = new Handler();
        createProgressBar();
    }

    /**
     * Non-null params turn the request into a form POST whose body is exactly this string, for
     * example one built by getQuery.
     */
    public RequestThread(Activity activity, ShowResult result, String url, String params) {
		setDaemon(true);
        this.activity = activity;
        this.result = result;
        this.urltext = url;
        this.params = params;
        cancelable = true;
        createProgressBar();
    }

    /**
     * Make request cancelable or not
     * @param cancelable
     */
    public void setCancelable(boolean cancelable) {
        // Must be called before start: the dialog is shown there. Passing false hides the negative
        // button by giving it null text and a null listener, and stops back-key cancellation
        // through the dialog.
        this.cancelable = cancelable;
        pbarDialog.setCancelable(cancelable);
        if (!cancelable)
            pbarDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, null, (DialogInterface.OnClickListener) null);
    }

    /**
     * Set the destination of request result - object in memory or file
     * @param save          - if true then store in file
     * @param suffix        - if file is specified then that is file name suffix
     */
    public void setSaveToFile(boolean save, String suffix) {
        this.saveToFile = save;
        this.suffix = suffix;
        // Horizontal style gives the file download a bar that run fills from byte counts, while
        // the spinner suits text replies with no known size.
        pbarDialog.setProgressStyle(saveToFile ? ProgressDialog.STYLE_HORIZONTAL : ProgressDialog.STYLE_SPINNER);
    }

    /**
     * Set the destination of request result - object in memory or file
     * @param save          - if true then store in file
     */
    public void setSaveToFile(boolean save) {
        this.saveToFile = save;
        // An empty suffix leaves the derived file name unchanged in run.
        this.suffix = "";
        pbarDialog.setProgressStyle(saveToFile ? ProgressDialog.STYLE_HORIZONTAL : ProgressDialog.STYLE_SPINNER);
    }

    /**
     * Create progress bar dialog
     */
    private void createProgressBar() {
        pbarDialog = new ProgressDialog(activity);
        pbarDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Stays indeterminate until the first handler message with a non-null obj switches it to a
        // bounded bar.
        pbarDialog.setIndeterminate(true);
        pbarDialog.setMessage(activity.getString(R.string.loading));
        pbarDialog.setCancelable(cancelable);
        pbarDialog.setMax(0);
        pbarDialog.setProgress(0);
        if (cancelable) {
            pbarDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // Both the cancel listener and the button do the same two things: raise the
                    // stopped flag for run, then close the dialog, because a stopped run returns
                    // without dismissing it.
                    setStopped();
                    if (pbarDialog.isShowing())
                        pbarDialog.dismiss();
                }
            });
            pbarDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, activity.getString(R.string.cancelbutton), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    setStopped();
                    if (pbarDialog.isShowing())
                        pbarDialog.dismiss();
                }
            });
        }
        // Handler() binds to the Looper of the thread running the constructor, so construction has
        // to happen on a thread with a Looper, and all dialog updates from run are applied there.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // arg1 means two things: the total length in the setup message (obj holds the
                // caption) and the bytes received so far in progress messages (obj is null).
                int total = msg.arg1;
                if (msg.obj != null) {
                    pbarDialog.setIndeterminate(false);
                    pbarDialog.setMax(total);
                    pbarDialog.setProgress(0);
                    pbarDialog.setMessage((String)(msg.obj));
                } else
                    pbarDialog.setProgress(total);
            }
        };
    }

    /**
     * Builds a form-encoded body by UTF-8 URL-encoding each name and value and joining the pairs
     * with '&'; for example pairs (a, "x y") and (b, "1") give "a=x+y&b=1", and an empty list
     * gives "".
     */
    public static String getQuery(List<NameValuePair> params) {
        StringBuilder result = new StringBuilder();
          try {
            boolean first = true;

            for (NameValuePair pair : params) {
                if (first) {
                    first = false;
                } else
                    result.append("&");
                result.append(URLEncoder.encode(pair.getName(), "UTF-8"));
                result.append("=");
                result.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
            }

          } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                // UTF-8 is always supported on the Java platform, so this wraps a checked
                // exception that is not expected to occur.
                throw new RuntimeException(e);
          }
        return result.toString();
    }

    @Override
    public void run() {
        String resultString;
        // Checked before any network work so that a file download never starts without a place to
        // store it; the dialog shown by start is closed here because this path skips the common
        // dismiss at the end.
        if (saveToFile && !Global.isExtFolderAvailable()) {
            pbarDialog.dismiss();
            result.onResultError(Global.getString(R.string.extfolder_not_available));
            return;
        }
        try {
            Log.d(TAG, "Request: " + urltext + "\nParams: " + params);
            HttpURLConnection conn = (HttpURLConnection) (new URL(urltext)).openConnection();
            if (conn instanceof HttpsURLConnection) {
                SSLContext context = HTTPSec.getInstance().getContext();
                // With no custom context, the connection keeps its default SSL socket factory.
                if (context != null)
                    ((HttpsURLConnection) conn).setSSLSocketFactory(context.getSocketFactory());
            }
            if (params != null) {
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            }
            conn.setRequestProperty("Cache-Control", "no-cache");
            conn.setConnectTimeout(20000);
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setUseCaches(false);

            // The stopped checks that follow come after connect, so a cancel before this point
            // still lets the connection open; it is released by the inner finally.
            conn.connect();
            try {
                if (params != null) { // send query to server
                    if (isStopped()) return;
                    OutputStream os = conn.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                    writer.write(params);
                    writer.close();
                    os.close();
                }
                if (isStopped()) return;
                // Any status other than 200 falls to the else branch, so for example a 404 becomes
                // the request_error text followed by ": 404 Not Found".
                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    String conType = conn.getContentType();
                    if (conType == null) conType = "";
                    // Drops parameters such as a charset, so "text/xml; charset=utf-8" becomes
                    // "text/xml" and matches the first entry.
                    int i = conType.indexOf(';');
                    if (i != -1)
                        conType = conType.substring(0, i);
                    if (!saveToFile) {
                        for (i = 0; i < CONTENT_TYPES.length; i++)
                            if (conType.equals(CONTENT_TYPES[i]))
                                break;
                        // The loop leaves i equal to the array length only when nothing matched;
                        // the thrown message is picked up by the generic catch below and reported
                        // through onResultError.
                        if (i == CONTENT_TYPES.length)
                            throw new Exception(activity.getString(R.string.wrong_content_type));
                    }
                    if (isStopped()) return;
                    if (!saveToFile) {         // Show data in application
                        InputStream in = new BufferedInputStream(conn.getInputStream());
                        Reader ir = new InputStreamReader(in, "UTF-8");
                        StringBuffer data = new StringBuffer();
                        CharBuffer c = CharBuffer.allocate(1024);
                        c.clear();
                        // flip limits the buffer to the characters just read so append copies only
                        // those, and clear prepares it for the next read of up to 1024 characters.
                        while (ir.read(c) != -1) {
                            c.flip();
                            data.append(c);
                            c.clear();
                            if (isStopped()) break;
                        }
                        ir.close();
                        in.close();
                        pbarDialog.dismiss();
                        // Checked after closing so a cancel during reading releases the streams
                        // and the dialog but reports nothing.
                        if (isStopped()) return;
                        result.onResultSuccess(data.toString());
                    } else {
                        int count = 0;
                        File filepath = new File(Settings.getExtFolder());
                        filepath.mkdirs();
                        String filename = "";
                        String disp = conn.getHeaderField("Content-Disposition");
                        if (disp != null && disp.indexOf("=") != -1) {
                            // Takes the text after the first '=' up to the next ';'; for
                            // attachment; filename="report.pdf" this gives "report.pdf" once the
                            // quotes are stripped below.
                            filename = disp.split("=", 2)[1].split(";", 2)[0].trim();
                            if (filename.startsWith("\"") && filename.endsWith("\"")) {
                                filename = filename.substring(1, filename.length() - 1);
                            }
                            // Removes any directory parts, so a header name such as
                            // ../x/report.pdf is stored as report.pdf directly inside the external
                            // folder.
                            filename = baseName(filename);
                        }
                        if (filename.equals("")) {
                            filename = conn.getURL().getPath();
                            // Falls back to the last segment of the final URL's path, so
                            // /files/book.djvu gives book.djvu, while a path ending in '/' gives
                            // "" and leads to default.htm.
                            filename = baseName(filename.substring(filename.lastIndexOf('/')+1));
                        }
                        if (filename.equals("")) filename = "default.htm";
                        if (suffix != null && !suffix.equals("")) {
                            int pos = filename.lastIndexOf('.');
                            if (pos == -1) pos  = filename.length();
                            // Inserts the suffix before the last dot, or at the end when there is
                            // none: with suffix "_1", report.pdf becomes report_1.pdf and readme
                            // becomes readme_1.
                            filename = filename.substring(0, pos) + suffix + filename.substring(pos);
                        }
                        File file = new File(filepath, filename);
                        // getContentLength returns -1 when the server sends no length, and that
                        // value is passed on as the bar's maximum.
                        int maxSize = conn.getContentLength();
                        Message msg = handler.obtainMessage();
                        msg.arg1 = maxSize;
                        msg.obj = Global.getString(R.string.downloading) + " " + filename + '\u2026';
                        handler.sendMessage(msg);
                        sleep(100);
                        InputStream in = new BufferedInputStream(conn.getInputStream());
                        FileOutputStream fileout = new FileOutputStream(file);
                        // Set only on reaching end of stream, so a stop or a failed read or write
                        // leaves it false and the finally block deletes the partial file.
                        boolean ok = false;
                        try {
                            byte[] data = new byte[1024];
                            while (true) {
                                int len = in.read(data);
                                if (len == -1) {
                                    ok = true;
                                    break;
                                }
                                fileout.write(data, 0, len);
                                count += len;
                                msg = handler.obtainMessage();
                                msg.arg1 = count;
                                msg.obj = null;
                                handler.sendMessage(msg);
                                // Returning here still runs the finally block, which closes both
                                // streams and removes the incomplete file.
                                if (isStopped()) return;
                            }
                        } finally {
                            in.close();
                            fileout.close();
                            if (!ok)
                                file.delete();
                        }
                        pbarDialog.dismiss();
                        if (isStopped()) return;
                        result.onResultSuccess(file.getAbsolutePath());
                    }
                    // Both successful branches end here, skipping the error report at the bottom
                    // of run.
                    return;
                } else {
                    resultString = activity.getString(R.string.request_error) + ": " + conn.getResponseCode() + " " + conn.getResponseMessage();
                }
            } finally {
                // Runs on every exit from the inner try, including the early returns after a stop
                // and the exception for a wrong content type.
                conn.disconnect();
            }
        } catch(SSLHandshakeException e) {
            resultString = "SSLHandshakeException: "+e.getMessage();
        } catch(SSLKeyException e) {
            resultString = "SSLKeyException: "+e.getMessage();
        } catch(SSLPeerUnverifiedException e) {
            resultString = "SSLPeerUnverifiedException: "+e.getMessage();
        } catch(SSLProtocolException e) {
            resultString = "SSLProtocolException: "+e.getMessage();
        } catch(SSLException e) {
            resultString = "SSLException: "+e.getMessage();
        } catch(MalformedURLException e) {
            resultString = "MalformedURLException: "+e.getMessage();
        } catch(IOException e) {
            resultString = Global.getString(R.string.cannot_connect);
        } catch (Exception e) {
            // Also receives the wrong-content-type exception thrown above, whose message is the
            // localized text.
            resultString = e.getMessage();
        }
        pbarDialog.dismiss();
        if (isStopped()) return;
        result.onResultError(resultString);
    }

    /**
     * Return the last path component of a name, or an empty string for "." and ".."
     */
    private static String baseName(String name) {
        // Backslashes are turned into slashes first so that Windows-style names also lose their
        // directory parts.
        name = new File(name.replace('\\', '/')).getName();
        return (name.equals(".") || name.equals("..")) ? "" : name;
    }

    @Override
    public void start() {
        // Called on the caller's thread before the worker starts, so the dialog is visible before
        // any request work begins; orientation changes are switched off while it runs when the
        // activity supports it.
        pbarDialog.show();
        if (activity instanceof MyBaseActivity)
            ((MyBaseActivity) activity).enableChangeOrientation(false);
        super.start();
    }

    public void setStopped() {
        stopped = true;
        // Notifies the result object at once, on the thread that cancelled, while run stops only
        // at its next check of the flag.
        result.onCancel();
    }

    public boolean isStopped() {
        return stopped;
    }
}
