/*
 * Holds one shared set of client credentials: a login id, a password, and a query string carrying
 * them as "cipher" and "pin" parameters. That query is rebuilt whenever setLogin or setPassword
 * runs. getInstance lazily creates the single instance, which starts with empty values through
 * resetLoginInfo. checkLogin sends the credentials to the configured server's LoginService on a
 * new RequestThread, passing along the caller's ShowResult.
 */
package ush.libclient;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

class LoginInfo {
	private String loginId = null;
	private String password = null;
	private String query;

	/**
	 * Created on the first getInstance call and reused by every later call.
	 */
	private static LoginInfo login = null;
    private static final String TAG = LoginInfo.class.getSimpleName();
	
    private LoginInfo() {
    	resetLoginInfo();
    }
    
	public static LoginInfo getInstance() {
    	if (login==null) {
    		login = new LoginInfo();
    	}    		    
		return login;
	}
	
	public String getLoginId() {
		return loginId;
	}

	public String getPassword() {
		return password;
	}
	
	public void resetLoginInfo() {
		setLogin("", "");
	}

	public void setLogin(String loginId, String password) {
		this.loginId = loginId;
    	this.password = password;
		// prepare query string
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("cipher",loginId));
		params.add(new BasicNameValuePair("pin",password));
		this.query = RequestThread.getQuery(params);
	}

	public void setPassword(String password) {
    	this.password = password;
		// prepare query string
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("cipher",loginId));
		params.add(new BasicNameValuePair("pin",password));
		this.query = RequestThread.getQuery(params);
	}

	public boolean IsLoggedIn() {
		// Only an empty id counts as logged out, as left by resetLoginInfo; no server check is
		// made here.
		if (loginId.equals("")) return false; else return true;
	}
	
	public void checkLogin(Activity activity, ShowResult showResult) {
		String urltext = Settings.getAddress()+"LoginService?view=xml";
		// prepare query string
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("cipher",loginId));
		params.add(new BasicNameValuePair("password",password));
		// Built fresh instead of using the cached query, because this request adds action=chkpwd
		// and names the password "password" rather than "pin".
		String query = "action=chkpwd"+RequestThread.getQuery(params);
		RequestThread requestThread = new RequestThread(activity, showResult, urltext, query);
		requestThread.start();
	}


	public String getQuery() {
		return query;
	}
}
