/*
 * Lets the user change their password. It first checks the old password against the one held in
 * `LoginInfo`, then checks that both new entries match. Only then does it send an `updpwd` request
 * to `LoginService` with the login id, the old password and the new one. When the reply is a
 * `Response` whose `Success` is "1", the new password replaces the stored one and the activity
 * closes; otherwise the server's `Message` or a no-response error is shown. Because `LoginInfo`
 * changes only on a confirmed success, a failed or missing reply leaves the stored password as it
 * was.
 */
package ush.libclient;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.w3c.dom.Element;

public class ChangePasswordActivity extends MyBaseRequestActivity {
    @SuppressWarnings("unused")
    private static final String TAG = ChangePasswordActivity.class.getSimpleName();
    EditText passwordOldEdit;
    EditText passwordEdit1;
    EditText passwordEdit2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.title_activity_change_password);

        setContentView(R.layout.activity_change_password);
        setReloadMode(RELOAD_CHANGEFONTSCALE);

        // Access the password fields
        passwordOldEdit = (EditText) findViewById(R.id.passwordOldEdit);
        passwordEdit1 = (EditText) findViewById(R.id.passwordEdit1);
        passwordEdit2 = (EditText) findViewById(R.id.passwordEdit2);
    }


    // Hide the login and change password menu items
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The null checks let this run on a menu that lacks either item, and returning true keeps
        // the menu shown.
        MenuItem item;
        item = menu.findItem(R.id.action_login);
        if (item != null) {
            item.setVisible(false);
        }
        item = menu.findItem(R.id.action_change_password);
        if (item != null) {
            item.setVisible(false);
        }
        return true;
    }

    /**
     * The checks run in order and stop at the first failure: a wrong old password is reported even
     * when the new entries also differ. Two empty new entries count as matching here.
     */
    public void onChangeClick(View v) {
        String passwordold = passwordOldEdit.getText().toString();
        String password1 = passwordEdit1.getText().toString();
        String password2 = passwordEdit2.getText().toString();

        if (!passwordold.equals(LoginInfo.getInstance().getPassword())) {
            Global.showMessage(this, R.string.wrong_old_password, R.string.error_title);
        }
        else if (!password1.equals(password2)) {
            Global.showMessage(this, R.string.passwords_different, R.string.error_title);
        }
        else {
            String urltext = Settings.getAddress() + "LoginService?view=xml&action=updpwd&";
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            // The login id travels under the name "cipher", beside the old and new passwords.
            params.add(new BasicNameValuePair("cipher", LoginInfo.getInstance()
                    .getLoginId()));
            params.add(new BasicNameValuePair("password", passwordold));
            params.add(new BasicNameValuePair("newpwd", password1));
            RequestThread requestThread = new RequestThread(this, getShowResultNoFinish(),
                    urltext, RequestThread.getQuery(params));
            // The request runs on its own thread, so this method returns at once and the reply is
            // handled later in `onRefresh`.
            requestThread.start();
        }
    }

    @Override
    protected void onRefresh(String xmlResult) {
        Element root = XmlParserDOM.parse(xmlResult);
        if (root != null && root.getNodeName().equals("Response")) {
            if (XmlParserDOM.getData(root, "Success").equals("1")) {
                // The new password is read again from the first field when the reply arrives, not
                // captured when the request was sent.
                LoginInfo.getInstance().setPassword(passwordEdit1.getText().toString());
                finish();
            }
            else {
                String msg = XmlParserDOM.getData(root, "Message");
                Global.showMessage(this, msg, R.string.error_title, false);
            }
        }
        else {
            Global.showMessage(this, R.string.no_response_returned, R.string.error_title);
        }
    }
}
