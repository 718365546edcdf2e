/*
 * Connects a Unity game to LINE login and LINE-authorised HTTP calls through static methods that
 * Unity invokes. InitLine must run first: it stores the current Unity activity and the channel id,
 * and builds the shared LineApiClient. LineLogin starts a login screen tagged with REQUEST_CODE.
 * onActivityResult then passes the result's response-code name to the Unity object "LineManager",
 * using the callback name that LineLogin saved. The token helpers confirm that a token is cached
 * and then verified with the server. HttpGet and HttpPost send that token in the
 * X-Line-ChannelToken header and return the response body, or an empty string.
 */
package com.calmenia.lineplugin;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import com.linecorp.linesdk.LineAccessToken;
import com.linecorp.linesdk.LineApiResponse;
import com.linecorp.linesdk.api.LineApiClient;
import com.linecorp.linesdk.api.LineApiClientBuilder;
import com.linecorp.linesdk.auth.LineLoginApi;
import com.linecorp.linesdk.auth.LineLoginResult;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class LineMainActivity extends UnityPlayerActivity {
	/**
	 * Tags the login intent so onActivityResult can recognise its reply; any other request code
	 * goes to the default branch and is only logged.
	 */
	private static final int REQUEST_CODE = 13245;
	private static String LINE_CHANNEL_ID = "";
	private static boolean isDebugLog = false;
	/**
	 * This client and the fields below are static state shared by every static entry point, and
	 * all of them are filled in by InitLine.
	 */
	private static LineApiClient lineApiClient = null;
	private static Activity appActivity = null;
	/**
	 * An empty value means no login is waiting for a reply.
	 */
	private static String loginCallBackName = "";

	@Override
  	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);

		if(isDebugLog){
			Log.d("CALMENIA", "onActivityResult requestCode = " + requestCode);
		}

		switch (requestCode) {
			case REQUEST_CODE:
				// LINE 로그인 응답을 받음
				LineLoginResult result = LineLoginApi.getLoginResultFromIntent(data);
				if(isDebugLog){
					Log.d("CALMENIA", 
						"onActivityResult === getResponseCode = " + result.getResponseCode().name() +
						", callback name = " + loginCallBackName
					);
				}
				// A Unity message is sent only while a callback name is pending, with the enum
				// name (for example SUCCESS or CANCEL) as its argument. The name is cleared
				// afterwards so the same callback fires once per login.
				if(loginCallBackName.length() > 0){
					UnityPlayer.UnitySendMessage("LineManager", loginCallBackName, result.getResponseCode().name());
					loginCallBackName = "";
				}
				
				break;
			
			default:
				if(isDebugLog){
					Log.e("CALMENIA", "onActivityResult Unsupported Request");
				}
				break;
		}
  	}

	public static boolean IsPackageInstalled(String packagename) {
		// Uses appActivity, so InitLine must have run first. A package counts as installed when it
		// has a launch intent.
		PackageManager pm = appActivity.getPackageManager();
		Intent app = pm.getLaunchIntentForPackage(packagename);

		if(app == null){
			return false;
		}

		return true;
	}

	public static void InitLine(String channel_id, boolean is_debug){
		// Makes initialisation happen only once: later calls, even with a different channel id,
		// change nothing.
		if(lineApiClient != null){
			return;
		}

		appActivity = UnityPlayer.currentActivity;
		LINE_CHANNEL_ID = channel_id;
		isDebugLog = is_debug;
		isDebugLog = true;

		lineApiClient = new LineApiClientBuilder(appActivity.getApplicationContext(), LINE_CHANNEL_ID).build();
		if(isDebugLog){
			Log.d("CALMENIA", "InitLine lineApiClient = " + UnityPlayer.currentActivity.getLocalClassName());
		}
	}

	public static void LineLogin(String callback_name) {
		// Returns silently when InitLine has not run, so Unity receives no callback in that case.
		if(appActivity == null){
			return;
		}

		// Stored before the login screen starts so that onActivityResult can route the result to
		// this method name.
		loginCallBackName = callback_name;
		// When the LINE app has a launch intent, login goes through the app; otherwise the SDK's
		// login without the app is used.
		if(IsPackageInstalled("jp.naver.line.android")){
			if(isDebugLog){
				Log.d("CALMENIA", "LineLogin == isPackageInstalled TRUE - " + LINE_CHANNEL_ID);
			}

			Intent loginIntent = LineLoginApi.getLoginIntent(appActivity.getApplicationContext(), LINE_CHANNEL_ID);
			appActivity.startActivityForResult(loginIntent, REQUEST_CODE);
		}
		else{
			if(isDebugLog){
				Log.d("CALMENIA", "LineLogin == isPackageInstalled FALSE - " + LINE_CHANNEL_ID);
			}

			Intent loginIntent = LineLoginApi.getLoginIntentWithoutLineAppAuth(appActivity.getApplicationContext(), LINE_CHANNEL_ID);
			appActivity.startActivityForResult(loginIntent, REQUEST_CODE);
		}
	}
	
	public static boolean LineLogOut() {
		if( lineApiClient == null){
			return false;
		}

		// Calls the LINE API synchronously and reports only whether the logout succeeded.
		LineApiResponse response = lineApiClient.logout();
		
		if(isDebugLog){
			Log.d("CALMENIA", "InitLine LineLogOut = " + response.isSuccess());
		}
		
		return response.isSuccess();
	}
	
	public static boolean IsLineLogin() {
		if( lineApiClient == null){
			return false;
		}

		boolean bIsLineLogin = false;

		// Success here only means a token is stored on the device, not that the server still
		// accepts it. That is why LineAccessToken also calls IsVerifyToken.
		LineApiResponse<LineAccessToken> accessToken = lineApiClient.getCurrentAccessToken();
		if(accessToken != null){
			bIsLineLogin = accessToken.isSuccess();
		}

		if(isDebugLog){
			Log.d("CALMENIA", "IsLineLogin === IsLineLogin: " + bIsLineLogin);
		}
		
		return bIsLineLogin;
	}

	public static boolean IsVerifyToken() {
		// Asks the LINE server whether the current token is still valid.
		LineApiResponse response = lineApiClient.verifyToken();
		if (response.isSuccess()) {
			if(isDebugLog){
				// The token is valid.
				Log.d("CALMENIA", "IsVerifyToken === getResponseData: " + response.getResponseData().toString());
				Log.d("CALMENIA", "IsVerifyToken === getResponseCode: " + response.getResponseCode().toString());
			}
			return true;
		} else {
			if(isDebugLog){
				// The token is invalid.
				Log.d("CALMENIA", "IsVerifyToken === getResponseCode: " + response.getResponseCode());
				Log.d("CALMENIA", "IsVerifyToken === getErrorData: " + response.getErrorData());
			}
			return false;
		}
	}
	
	public static String LineAccessToken() {
		String strAccessTokenInfo = "";
		
		if( lineApiClient == null){
			return "";
		}

		lineApiClient.getCurrentAccessToken();
		
		// The token is returned only when it is both cached and verified; otherwise the result
		// stays empty.
		if(IsLineLogin() && IsVerifyToken()){
			strAccessTokenInfo = lineApiClient.getCurrentAccessToken().getResponseData().getAccessToken();
		}

		if(isDebugLog){
			// Only whether a token exists is logged, never the token itself.
			Log.d("CALMENIA", "LineAccessToken = " + (strAccessTokenInfo.length() > 0 ? "(present)" : ""));
		}

		return strAccessTokenInfo;
	}
	
	public static String HttpGet(String strUrl) {
		try {
			// Every request first fetches and verifies the token, so each call makes a
			// verification round trip. An empty token means no request is sent and "" is returned.
			String strAccessToken = LineAccessToken();
			
			if(strAccessToken.length() > 0) {
		        URL url = new URL(strUrl);
		        HttpsURLConnection conn =(HttpsURLConnection) url.openConnection();
	
		        conn.setRequestMethod("GET");
		        conn.setRequestProperty ("X-Line-ChannelToken", strAccessToken);
		        int resCode = conn.getResponseCode();
		        
				if(isDebugLog){
					Log.d("CALMENIA", "HttpGet : resCode = " + resCode);
				}
				
				// A 403 on a URL containing "/friends" returns a fixed message instead of "", so
				// callers can tell a missing permission apart from other failures.
				if(resCode == HttpsURLConnection.HTTP_FORBIDDEN && strUrl.contains("/friends")) { // friend/spec에 응답없음 - 권한허용여부
					return "{'message':'user doesn't grant required permission yet'}";
				}
				
				// Any status other than 200 falls through to "". The body's lines are joined
				// without newline characters.
				if(resCode == HttpsURLConnection.HTTP_OK) {
			        final BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
	
			        StringBuffer strBuffer = new StringBuffer();
			        
			        String curLine = null;
			        while((curLine = reader.readLine()) != null){
			        	strBuffer.append(curLine);
			        }
					
					String strData = strBuffer.toString();
					return new String(strData.getBytes("utf-8"), "utf-8");
				}
			}
		} catch (Exception e) {
			// Any exception, such as a malformed URL or an I/O failure, is printed and ends in "",
			// which makes it look the same as "not logged in".
			e.printStackTrace();
		}

		return "";
	}

	public static String HttpPost(String strUrl, String strJsonParam) {
		try {
			String strAccessToken = LineAccessToken();
			
			if(strAccessToken.length() > 0) {
		        URL url = new URL(strUrl);
		        HttpsURLConnection conn =(HttpsURLConnection) url.openConnection();
	
		        conn.setRequestMethod("POST");
		        conn.setRequestProperty ("Content-Type", "application/json");
		        conn.setRequestProperty ("X-Line-ChannelToken", strAccessToken);
		        conn.setDoOutput( true );
		        OutputStream os = conn.getOutputStream();
		        // Writes the JSON in the platform default charset. Unlike HttpGet, there is no
		        // special case for 403.
		        os.write(strJsonParam.getBytes());
		        os.flush();
		        os.close();
	
		        int resCode = conn.getResponseCode();
		        
				if(isDebugLog){
					// This log line includes the full JSON request body.
					Log.d("CALMENIA", "HttpPost : resCode = " + resCode + " jsonStr = " + strJsonParam);
				}
	
				if(resCode == HttpsURLConnection.HTTP_OK) {
			        final BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
	
			        StringBuffer strBuffer = new StringBuffer();
			        
			        String curLine = null;
			        while((curLine = reader.readLine()) != null){
			        	strBuffer.append(curLine);
			        }
					
					String strData = strBuffer.toString();

					return new String(strData.getBytes("utf-8"), "utf-8");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return "";
	}
}
