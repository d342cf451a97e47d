// Stand-in for the publisher's SDK (sign-in, payment, social and the activity's lifecycle: not rebuilt here). It answers
// through the result callback on the main thread: init 1 (success), login 3 with a guest account, logout 7; as a billing
// stand-in, pay always answers unpaid (10). Everything the game hands it is logged under the tag "AkSDK".
package cc.dkmproxy.openapi;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import cc.dkmproxy.framework.bean.AkPayParam;
import cc.dkmproxy.framework.bean.AkRoleParam;
import cc.dkmproxy.framework.callback.AkResultCallback;
import cc.dkmproxy.framework.global.FacebookInterface;
import cc.dkmproxy.framework.global.GooglePlayExpansionDownload;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class AkSDK {
	private static final String TAG = "AkSDK";
	private static final String GUEST_UID = "10001";
	private static AkSDK sInstance;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private Activity mActivity;
	private AkResultCallback mCallback;

	public static synchronized AkSDK getInstance() {
		if (sInstance == null)
			sInstance = new AkSDK();
		return sInstance;
	}

	public void setResultCallback(AkResultCallback callback) {
		mCallback = callback;
	}

	public Activity getActivity() {
		return mActivity;
	}

	public String getSdkPartnerid() {
		return "1";
	}

	public void init(Activity activity) {
		mActivity = activity;
		Log.d(TAG, "init");
		report(1, new JSONObject());
		mHandler.post(() -> GooglePlayExpansionDownload.getInstance().checkDownloadRequired());
	}

	public void login() {
		Log.d(TAG, "login");
		report(3, guest(UUID.randomUUID().toString()));
	}

	public void logout() {
		Log.d(TAG, "logout");
		report(7, guest(null));
	}

	public void pay(AkPayParam param) {
		Log.d(TAG, "pay " + param);
		report(10, new JSONObject());
	}

	public void enterGame(AkRoleParam param) {
		Log.d(TAG, "enterGame " + param);
	}

	public void createRole(AkRoleParam param) {
		Log.d(TAG, "createRole " + param);
	}

	public void roleUpLevel(AkRoleParam param) {
		Log.d(TAG, "roleUpLevel " + param);
	}

	public void FBGameInvite(String url, String text, FacebookInterface.OnFacebookGameInviteListener listener) {
		Log.d(TAG, "FBGameInvite " + url + " " + text);
	}

	public void FBGameShare(String appName, String a, String b, String c, FacebookInterface.OnFacebookGameShareListener listener) {
		Log.d(TAG, "FBGameShare " + appName + " " + a + " " + b + " " + c);
	}

	public boolean onBackPressed() {
		Log.d(TAG, "onBackPressed");
		return false;
	}

	public void onCreate(Bundle savedInstanceState) { Log.d(TAG, "onCreate"); }
	public void onStart() { Log.d(TAG, "onStart"); }
	public void onRestart() { Log.d(TAG, "onRestart"); }
	public void onResume() { Log.d(TAG, "onResume"); }
	public void onPause() { Log.d(TAG, "onPause"); }
	public void onStop() { Log.d(TAG, "onStop"); }
	public void onDestroy() { Log.d(TAG, "onDestroy"); }
	public void onNewIntent(Intent intent) { Log.d(TAG, "onNewIntent " + intent); }
	public void onActivityResult(int requestCode, int resultCode, Intent data) { Log.d(TAG, "onActivityResult " + requestCode + " " + resultCode); }
	public void onConfigurationChanged(Configuration newConfig) { Log.d(TAG, "onConfigurationChanged"); }
	public void onSaveInstanceState(Bundle outState) { Log.d(TAG, "onSaveInstanceState"); }

	private JSONObject guest(String token) {
		try {
			return new JSONObject().put("uid", GUEST_UID).put("account", "guest" + GUEST_UID).put("token", token);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private void report(int code, JSONObject info) {
		mHandler.post(() -> {
			if (mCallback != null)
				mCallback.onResult(code, info);
		});
	}
}
