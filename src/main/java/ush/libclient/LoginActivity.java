/*
 * Shows a login form prefilled with the stored default user id, sends the login and password to
 * the server's LoginService as an XML request on a RequestThread, and handles the XML reply in
 * onRefresh. On success it stores the login as the default user id, keeps both credentials in
 * LoginInfo, and moves on to the activity named in the launching intent's extras.
 */
package ush.libclient;

import android.content.Intent;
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

public class LoginActivity extends MyBaseRequestActivity {

    private static final String TAG = LoginActivity.class.getSimpleName();

	EditText loginEdit;
	EditText passwordEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.title_activity_login);
		setContentView(R.layout.activity_login);
		
		setReloadMode(RELOAD_CHANGEFONTSCALE);

		loginEdit = (EditText) findViewById(R.id.loginEdit);
		passwordEdit = (EditText) findViewById(R.id.passwordEdit);
		
		loginEdit.setText(Settings.getDefUserId());
		// With no stored user id the login field gets focus; otherwise the login is already filled
		// in, so the password field does.
		if (Settings.getDefUserId().equals("")) loginEdit.requestFocus(); else passwordEdit.requestFocus();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.action_login);
        // Null checks let this work with menus that lack some of these items.
        if (item!=null) item.setVisible(false);
        item = menu.findItem(R.id.action_change_password);
        if (item!=null) item.setVisible(false);
        item = menu.findItem(R.id.action_favorites);
        if (item!=null) item.setVisible(false);
        return true;
	}	

	public void onLoginClick(View v) {
		String login = loginEdit.getText().toString();
		String password = passwordEdit.getText().toString();
		
		// The URL already ends with '&', so the parameters built by RequestThread.getQuery are
		// appended directly; the login is sent under the name cipher.
		String urltext = Settings.getAddress()+"LoginService?view=xml&action=chkpwd&";
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("cipher",login));
		params.add(new BasicNameValuePair("password",password));
		RequestThread requestThread = new RequestThread(this, getShowResultNoFinish(), urltext, RequestThread.getQuery(params));
		requestThread.start();
	}
	
	@Override
	protected void onRefresh(String xmlResult) {
		
		Element root = XmlParserDOM.parse(xmlResult);
		// A null parse result and a root element other than Response are both reported as no
		// response.
		if (root==null || !root.getNodeName().equals("Response")) {
			Global.showMessage(this, R.string.no_response_returned, R.string.error_title);
		}
		else {
			// check for success
			String valueStr = XmlParserDOM.getData(root, "Success");    			
			// Only the exact text 1 counts as success; any other value shows the server's Message.
			if (valueStr.equals("1")) {
				String login = loginEdit.getText().toString();
				// Only the login is written to Settings; the password stays in memory in
				// LoginInfo.
				Settings.putDefUserId(login);
				// password not stored !!!
				
				// save login for further usage
				LoginInfo.getInstance().setLogin(loginEdit.getText().toString(), passwordEdit.getText().toString());
				
				showNextActivity();
			}
			else {
				String msg = XmlParserDOM.getData(root, "Message");
				Global.showMessage(this, msg, R.string.error_title, false);
			}
		}
	}

	private void showNextActivity() {
		Global.hideKeyboard(this);
		Intent intent;
		Bundle extras = getIntent().getExtras();

		if (extras!=null) {
			// get next activity info from extras
			if ("DocRequestForm".equals(extras.getString ("nextActivity"))) {
				intent = new Intent(this, DocRequestFormActivity.class);
			} else {
				intent = new Intent(this, ReaderLibraryCardActivity.class);
			}
			// The routing key is dropped and every other extra is forwarded to the next activity.
			extras.remove("nextActivity");
			intent.putExtras(extras);
		} else {
			intent = new Intent(this, ReaderLibraryCardActivity.class);
		}
		startActivity(intent);
		// Finishing removes the login screen from the back stack.
		finish();
	}
}
