/*
 * Connects a Unity game to the AkSDK platform SDK. Static methods called from the game forward
 * activity lifecycle events, start login, logout and payment, report role data, send Facebook
 * invites or shares, and return device information. Many calls take no parameters; their arguments
 * must first be staged in the shared lists m_List (Clear then Push) and m_PlayerData
 * (ClearPlayerData then PushPlayerData), in the positions each method reads. SDK results come back
 * through the callback registered in Init and reach the game as UnitySendMessage calls to "Main
 * Camera". Init also hooks Google Play expansion download callbacks, which track progress in
 * static fields and can unzip the expansion file, write a marker file and relaunch the app.
 */
package com.obbenex.warcraft;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.Log;

import cc.dkmproxy.framework.bean.AkPayParam;
import cc.dkmproxy.framework.bean.AkRoleParam;
import cc.dkmproxy.framework.callback.AkResultCallback;
import cc.dkmproxy.framework.global.FacebookInterface;
import cc.dkmproxy.framework.global.GooglePlayDownloadListener;
import cc.dkmproxy.framework.global.GooglePlayExpansionDownload;
import cc.dkmproxy.framework.util.AKLogUtil;
import cc.dkmproxy.framework.utils.ZipHelper;
import cc.dkmproxy.openapi.AkSDK;

import com.google.android.akvending.expansion.downloader.DownloadProgressInfo;
import com.unity3d.player.UnityPlayer;
import com.yahgame.xrising.sea.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.RandomAccessFile;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AndroidClass {
	/**
	 * m_strPlatformID is sent as the unquoted channelId in the login JSON. m_strOSIMEI is a cache
	 * that IMEI() fills on first use. The others are returned as they are by their accessors.
	 */
	public static String m_strPlatformID = "2002",
			m_strPlatformName = "",
			m_strLanguage = "",
			m_strOSIMEI = "",
			m_strOSID = "0",
			m_strAPKVersion = "warcraft_gz_1.0",
			m_strVersionURL = "",
			m_strVersionURLNew = "",
			m_strPushURL = "",
			m_strPostInfoURL = "";
	/**
	 * Staging list for call arguments, whose positions mean different things per call. OpenURL
	 * reads index 0, LoginData reads 0 and 1, OnLevelChange reads 1, Pay reads 0, 1, 2 and 4, and
	 * PostInfo needs exactly three entries. Pay and OnLevelChange read it inside runOnUiThread
	 * runnables, so they see whatever the list holds when the runnable runs.
	 */
	public static ArrayList<String> m_List = new ArrayList<String>();
	/**
	 * Expected order: 0 role id, 1 role name, 2 role level, 3 server id, 4 server name.
	 * SubmitPlayerData, OnLevelChange and Pay need all five entries, or get() throws on the UI
	 * thread.
	 */
	public static ArrayList<String> m_PlayerData = new ArrayList<String>();
	/**
	 * Returns the SDK's partner id, which is separate from the m_strPlatformID field.
	 */
	public static String GetPlatformid(){
		return AkSDK.getInstance().getSdkPartnerid();
	}

	/**
	 * This and the other one-line lifecycle methods below only log and pass the event to the SDK.
	 * The host activity must call each one from its matching Android callback.
	 */
	public static void Destroy() {
		System.out.println("Destroy");
		AkSDK.getInstance().onDestroy();
	}

	public static void Pause() {
		System.out.println("Pause");
		AkSDK.getInstance().onPause();
	}

	/**
	 * The argument is split on "|"; split takes a regex, so the pipe is escaped. For "|a|b" the
	 * array is ["", "a", "b"], and the invite path sends "a" and "b". The invite path needs three
	 * fields and the share path four, or the array index throws. Trailing empty fields are dropped
	 * by split and shorten the array. The listeners ignore their results, and "true" is returned
	 * in every case.
	 */
	public static String InviteFriends(String str){
		System.out.println("str=" + str);
		// the first field selects between game invite and game share
		String[] strList = str.split("\\|");
		if(strList[0].equals("")){
			System.out.println("");
			FacebookInterface.OnFacebookGameInviteListener GameListener = new FacebookInterface.OnFacebookGameInviteListener() {
				public void onFacebookGameInviteFinished(int arg0, String arg1) {
				}
			};
			AkSDK.getInstance().FBGameInvite(strList[1], strList[2], GameListener);
			System.out.println("dowmurl:"+strList[1]+""+strList[2]);
		}
		else if(strList[0].equals("")){
			System.out.println("");
			FacebookInterface.OnFacebookGameShareListener GameListener = new FacebookInterface.OnFacebookGameShareListener() {
				public void onFacebookGameShareFinished(int arg0, String arg1) {

				}
			};
			// appName is the static field declared further down.
			AkSDK.getInstance().FBGameShare(appName ,strList[1], strList[2],strList[3],GameListener);
			System.out.println("input:"+strList[1]+"     dowmurl:"+strList[2]+""+strList[3]);
		}
		return "true";
	}

	public static void Resume() {
		System.out.println("Resume");
		AkSDK.getInstance().onResume();
	}

	public static void Start() {
		System.out.println("Start");
		AkSDK.getInstance().onStart();
	}

	public static void NewIntent(Intent intent) {
		System.out.println("NewIntent");
		AkSDK.getInstance().onNewIntent(intent);
	}

	public static void ActivityResult(int requestCode, int resultCode, Intent data) {
		System.out.println("ActivityResult");
		AkSDK.getInstance().onActivityResult(requestCode, resultCode, data);
	}

	public static void Stop() {
		System.out.println("Stop");
		AkSDK.getInstance().onStop();
	}

	public static void Restart() {
		System.out.println("Restart");
		AkSDK.getInstance().onRestart();
	}

	public static void BackPressed() {
		System.out.println("BackPressed");
		AkSDK.getInstance().onBackPressed();
	}

	public static void ConfigurationChanged(Configuration newConfig) {
		System.out.println("ConfigurationChanged");
		AkSDK.getInstance().onConfigurationChanged(newConfig);
	}

	public static void SaveInstanceState(Bundle outState) {
		System.out.println("SaveInstanceState");
		AkSDK.getInstance().onSaveInstanceState(outState);
	}

	/**
	 * Returns the app's external files directory with exactly one trailing separator, or "" when
	 * Unity has no current activity. Init stores this as m_dataPath for the marker file.
	 */
	public static String DataPath(){
		String path ="";
		if (UnityPlayer.currentActivity != null)
		{
			path =UnityPlayer.currentActivity.getExternalFilesDir(null).getAbsolutePath();
			if (!path.endsWith("/") && !path.endsWith("\\")) {
				path+="/";
			}
		}
		return path;
	}

	public static String  OpenURL(){
		// The URL must already be at m_List index 0 (Clear, then Push the URL). It is opened with
		// ACTION_VIEW, so the system picks the handling app.
		Uri uri = Uri.parse(m_List.get(0));
		Intent i = new Intent(Intent.ACTION_VIEW, uri);
		UnityPlayer.currentActivity.startActivity(i);
		return "true";
	}

	public static String PlatformID(){
		return m_strPlatformID;
	}

	public static String PlatformName(){
		return m_strPlatformName;
	}

	public static String Language(){
		return m_strLanguage;
	}

	/**
	 * Reads the device ID lazily and caches it. A null or empty result is stored as "", so the
	 * next call tries again. getDeviceId needs the phone-state permission and throws
	 * SecurityException without it.
	 */
	public static String IMEI(){
		if(m_strOSIMEI == null || m_strOSIMEI.length() == 0) {
			TelephonyManager telephonyManager   = (TelephonyManager) UnityPlayer.currentActivity.getSystemService(Context.TELEPHONY_SERVICE);
			m_strOSIMEI =telephonyManager.getDeviceId();
			if(m_strOSIMEI == null || m_strOSIMEI.length() == 0) {
				m_strOSIMEI = "";
			}
		}
		return m_strOSIMEI;
	}

	public static String AvailMemory(){
		ActivityManager am = (ActivityManager) UnityPlayer.currentActivity.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo mem = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(mem);
		// Converts bytes to MiB through two integer divisions, for example 2147483648 bytes gives
		// "2048".
		return String.valueOf(mem.availMem/1024/1024);
	}

	/**
	 * Replaces everything staged in m_List with these three values before posting, so earlier
	 * staged arguments are lost.
	 */
	public static String Post(String info1, String info2, String info3){
		Clear();
		Push(info1);
		Push(info2);
		Push(info3);
		return PostInfo();
	}

	public static String PostInfo(){
		// Posts only when exactly three entries are staged; otherwise nothing is sent, but "true"
		// is still returned. Index 1 becomes a boolean that is true only for "true" or "success".
		if (m_List.size() == 3){
			AndroidUpdatePostThread thread = new AndroidUpdatePostThread(m_List.get(0), m_List.get(1).equals("true") || m_List.get(1).equals("success"), m_List.get(2));
			ActivityManager am = (ActivityManager)UnityPlayer.currentActivity.getSystemService(Context.ACTIVITY_SERVICE);
			ActivityManager.MemoryInfo mem = new ActivityManager.MemoryInfo();
			am.getMemoryInfo(mem);
			int nTotalMemory = 0;
			try
			{
				FileReader localFileReader = new FileReader("/proc/meminfo");
				BufferedReader localBufferedReader = new BufferedReader(localFileReader, 8192);
				// The first line of /proc/meminfo looks like "MemTotal: 3906328 kB". Index 1 after
				// a whitespace split is 3906328, and dividing by 1024 gives 3814 MiB. Any read or
				// parse failure leaves the total at 0.
				nTotalMemory = Integer.parseInt(localBufferedReader.readLine().split("\\s+")[1]) / 1024;
				localBufferedReader.close();
			}
			catch (Exception e) {nTotalMemory = 0;}
			// Sent in the form "available/total" in MiB, for example "1500/3814".
			String strMem = String.valueOf(mem.availMem / 1024 / 1024) + "/" + String.valueOf(nTotalMemory);
			thread.AddString("memory", strMem);
			thread.AddString("imei", IMEI());
			thread.start();
		}
		return "true";
	}
	public static String OSID(){
		return m_strOSID;
	}

	public static String Clear(){
		m_List.clear();
		return "true";
	}
	public static String Push(String str){
		m_List.add(str);
		return "true";
	}

	public static String ClearPlayerData() {
		m_PlayerData.clear();
		return "true";
	}
	public static String PushPlayerData(String str) {
		m_PlayerData.add(str);
		return "true";
	}
	/**
	 * Set by OnCreateRole and consumed by the next SubmitPlayerData. OnCreateRole must therefore
	 * be called before the role data is submitted.
	 */
	static Boolean m_createdRole = false;
	public static String SubmitPlayerData(){
		UnityPlayer.currentActivity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				AkRoleParam roleParam= new AkRoleParam();
				//服务器id和名称及角色id,名称及角色等级
				roleParam.setRoleId(m_PlayerData.get(0));
				roleParam.setRoleName(m_PlayerData.get(1));
				roleParam.setRoleLevel(m_PlayerData.get(2));
				roleParam.setServerId(m_PlayerData.get(3));
				roleParam.setServerName(m_PlayerData.get(4));
				AkSDK.getInstance().enterGame(roleParam);
				System.out.println("enterGame");

				// createRole is reported only after enterGame, and the flag is reset so each
				// OnCreateRole produces one createRole.
				if(m_createdRole){
					m_createdRole = false;
					roleParam = new AkRoleParam();
					roleParam.setRoleId(m_PlayerData.get(0));
					roleParam.setRoleName(m_PlayerData.get(1));
					roleParam.setRoleLevel(m_PlayerData.get(2));
					roleParam.setServerId(m_PlayerData.get(3));
					roleParam.setServerName(m_PlayerData.get(4));
					AkSDK.getInstance().createRole(roleParam);
					System.out.println("createRole");
				}
			}
		});
		return "true";
	}
	public static String OnLevelChange(){
		UnityPlayer.currentActivity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				AkRoleParam roleParam= new AkRoleParam();
				roleParam.setRoleId(m_PlayerData.get(0));
				roleParam.setRoleName(m_PlayerData.get(1));
				// The new level comes from m_List index 1, not from m_PlayerData. The caller must
				// push it there first, and m_PlayerData index 2 keeps the old value.
				roleParam.setRoleLevel(m_List.get(1));
				roleParam.setServerId(m_PlayerData.get(3));
				roleParam.setServerName(m_PlayerData.get(4));
				AkSDK.getInstance().roleUpLevel(roleParam);
				System.out.println("roleUpLevel");
			}
		});
		return "true";
	}
	public static String OnCreateRole(){
		m_createdRole = true;
		return "true";
	}
	public static String SwitchScreen(){
		return "true";
	}

	public static String ExitAndRestart(){

		// Schedules the app's launch intent about 100 ms ahead with AlarmManager, then ends the
		// process. System.exit does not return, so the return below is never reached.
		Intent i = UnityPlayer.currentActivity.getBaseContext().getPackageManager().getLaunchIntentForPackage(UnityPlayer.currentActivity.getBaseContext().getPackageName());
		PendingIntent pending = PendingIntent.getActivity(UnityPlayer.currentActivity, 0, i, Intent.FLAG_ACTIVITY_NEW_TASK);
		AlarmManager mgr = (AlarmManager) UnityPlayer.currentActivity.getSystemService(Context.ALARM_SERVICE);
		mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, pending);
		System.exit(0);

		return "true";
	}

	/**
	 * Written by the download state and progress callbacks below; m_Percent holds a fraction from
	 * 0 to 1.
	 */
	static String m_DownloadState;
	static float m_Percent;
	static long m_OverallProgress;
	static long m_OverallTotal;

	/**
	 * Set by Init. WriteOrder and ReadOrder build the marker path from it, so they rely on Init
	 * having run first.
	 */
	private static String m_dataPath = "";
	/**
	 * Stores the data path, registers the three download callbacks and the result callback, and
	 * only then calls the SDK's onCreate and init.
	 */
	public static String Init(Bundle savedInstanceState){

		m_dataPath = DataPath();

		GooglePlayExpansionDownload.getInstance().setCheckDownloadRequired(CheckDownloadRequiredCallBack);
		GooglePlayExpansionDownload.getInstance().setDownloadStateChangedListener(DownloadStateChangedListenerCallBack);
		GooglePlayExpansionDownload.getInstance().setDownloadProgressListener(DownloadProgressListenerCallBack);

		AkSDK.getInstance().setResultCallback(new AkResultCallback() {
			@Override
			public void onResult(int code, JSONObject info) {
				// Only codes 1, 2, 3 and 7 change state or call out. The other codes print, or
				// read fields from info.
				switch (code) {
					case 1:
					{
						System.out.println("");
						// The proxy dialog is created once on the SDK's activity and shown again
						// on later code 1 results.
						if (mProxyAct == null) {
							mProxyAct = new mssjProxyActivityView(AkSDK.getInstance().getActivity(), R.style.K3_Dialog_Fullscreen);
							mProxyAct.show();
						} else {
							mProxyAct.show();
						}

					}
					break;
					case 2:
					{
						System.out.println("");
						// Code 2 runs SDK init again with the current Unity activity.
						AkSDK.getInstance().init(UnityPlayer.currentActivity);
					}
					break;
					// 登录成功
					case 3: {
						System.out.println("");
						try {
							// m_isLogin is set before the fields are read, so it stays true even
							// when a missing field throws below.
							m_isLogin = true;
							// getString throws JSONException when uid or account is absent. That
							// skips the message to the game, so these reads act as presence
							// checks.
							info.getString("uid");
							info.getString("account");
							String token = info.getString("token");

							String sdk = AkSDK.getInstance().getSdkPartnerid();
							System.out.println("sdk:" + sdk);

							// Values are inserted as they are, and channelId is unquoted. With
							// "2002" the output contains "channelId":2002, so m_strPlatformID must
							// be numeric text.
							String result = "{\"event\":\"createUser\",\"sp\":false,\"imei\":\"" + IMEI() + "\",\"device\":1,\"channelId\":" + m_strPlatformID + ",\"dataJson\":{\"token\":\"" + token + "\",\"sdk\":\"" + sdk + "\"}}";
							UnityPlayer.UnitySendMessage("Main Camera", "OnPlatformMessage", result);

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					break;
					case 4:
					{
						System.out.println("");
					}
					break;
					//切换账号登录成功
					case 5: {
						System.out.println("");
						try {
							info.getString("uid");
							info.getString("account");
							info.getString("token");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					break;
					case 6:
					{
						System.out.println("");
					}
					break;
					//注销帐号
					case 7: {
						try {
							info.getString("uid");
							info.getString("account");
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Reached even when the field reads fail, because the catch comes first.
						// Clearing the flag lets the next Login() call the SDK again, and the game
						// is told "relogin".
						m_isLogin = false;
						UnityPlayer.UnitySendMessage("Main Camera", "OnPlatformMessage", "relogin");
						System.out.println("");
					}
					break;
					case 8:
					{
						System.out.println("");
					}
					break;
					//支付结果
					case 9: {
						try {
							info.optString("uid");
							info.optString("account");
							info.optString("");
							info.optString("orderNo");
							info.optString("amount");
							info.optString("extension");
						} catch (Exception e) {
							e.printStackTrace();
						}

						System.out.println("");
					}
					break;
					case 10: {
						System.out.println("");
					}
					break;
					case 11: {
						System.out.println("");
					}
					break;
					default:
						break;
				}
			}
		});
		AkSDK.getInstance().onCreate(savedInstanceState);
		AkSDK.getInstance().init(UnityPlayer.currentActivity);
		return "true";
	}
	static String appName = "X-Rising";

	/**
	 * Code 10015 unzips the expansion resources and clears m_isNeedDownloadGoogleFile; every other
	 * code is only logged.
	 */
	public static GooglePlayDownloadListener.onCheckDownloadRequired CheckDownloadRequiredCallBack = new GooglePlayDownloadListener.onCheckDownloadRequired() {
		@Override
		public void onFinish(int Code) {
			AKLogUtil.d("setCheckDownloadRequired", "" + Code);
			switch (Code) {
				case 10015:
					unZipResources();
					m_isNeedDownloadGoogleFile = false;
					break;
				default:
					break;
			}
		}
	};

	/**
	 * Code 5 forces the progress fields to complete: percent 1 and progress equal to total.
	 */
	public static GooglePlayDownloadListener.onDownloadStateChanged DownloadStateChangedListenerCallBack = new GooglePlayDownloadListener.onDownloadStateChanged() {
		@Override
		public void onFinish(int Code) {
			AKLogUtil.d("setDownloadStateChangedListener", "" + Code);
			switch (Code) {
				case  5:
					System.out.println("");
					m_Percent = 1.f;
					m_OverallProgress = m_OverallTotal;
					m_DownloadState = "";
					break;
				default:
					break;
			}
		}
	};

	public static  GooglePlayDownloadListener.onDownloadProgress DownloadProgressListenerCallBack = new GooglePlayDownloadListener.onDownloadProgress() {
		@Override
		public void onFinish(DownloadProgressInfo progress) {
			// This logs the previous values, before they are overwritten below.
			System.out.println("m_OverallProgress:" + m_OverallProgress+",m_OverallTotal" + m_OverallTotal+",m_Percent" + m_Percent);
			m_OverallProgress = progress.mOverallProgress;
			m_OverallTotal = progress.mOverallTotal;
			// Float division of progress by total: 50 of 200 gives 0.25. A total of 0 yields NaN
			// or Infinity rather than an exception.
			m_Percent = progress.mOverallProgress * 1.0f / m_OverallTotal * 1.0f;
		}
	};

	static mssjProxyActivityView mProxyAct = null;
	static Boolean m_isLogin = false;

	/**
	 * CheckExistAssets returns true while the marker has not been written, so the unzip runs only
	 * until it first succeeds. The target is the app's files folder under external storage at
	 * Android/data/<package>/files.
	 */
	public static void unZipResources() {
		GooglePlayExpansionDownload.getInstance().getExpansionFilesName(true);

		GooglePlayExpansionDownload.getInstance().getExpansionSaveFilePath();

		String MainfilefullPath = GooglePlayExpansionDownload.getInstance().getExpansionFilesFullPath(true);

		if (CheckExistAssets()) {

			File zipfile = new File(MainfilefullPath);
			File root = Environment.getExternalStorageDirectory();
			final String EXP_PATH = File.separator + "Android" + File.separator + "data"
					+ File.separator;
			final String targetFolder = root.toString()+EXP_PATH+UnityPlayer.currentActivity.getPackageName() + File.separator + "files";

			if (zipfile.exists()) {
				try {
					File file = new File(targetFolder);
					ZipHelper.unzip(MainfilefullPath, file);
					// The marker is written only after a successful unzip. If unzip throws, no
					// marker is written and no relaunch happens, so the next check tries again.
					WriteOrder("", "1");

					if (file.exists()) {
						Log.e("", "unzipped : " + file.getAbsolutePath());
					}

					restartApplication();

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Relaunches through the SDK's activity with CLEAR_TOP. Unlike ExitAndRestart, the process is
	 * not ended.
	 */
	private static void restartApplication() {
		Intent intent = AkSDK.getInstance().getActivity().getPackageManager()
				.getLaunchIntentForPackage(AkSDK.getInstance().getActivity().getPackageName());
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		AkSDK.getInstance().getActivity().startActivity(intent);
	}

	/**
	 * Returns true when unpacking is still needed. readTxtFile appends "\r\n", so a stored "1"
	 * reads back as "1\r\n", which is why startsWith is used. A missing file reads as "" and gives
	 * true.
	 */
	public static Boolean CheckExistAssets()
	{
		Boolean isNeedDownload = true;
		String szPackage = AndroidClass.ReadOrder("");

		// a stored "1" marks the resources as already unpacked
		if (szPackage.startsWith("1")) {
			isNeedDownload = false;
			System.out.println("aa");
		}
		else {
			isNeedDownload = true;
		}
		return isNeedDownload;
	}

	/**
	 * Appends "\r\n" after every line, including the last. A missing or unreadable file is caught
	 * and gives "", so only the close calls can throw.
	 */
	public static String readTxtFile(File fileName) throws Exception {
		String result = "";
		FileReader fileReader = null;
		BufferedReader bufferedReader = null;
		try {
			fileReader = new FileReader(fileName);
			bufferedReader = new BufferedReader(fileReader);
			try {
				String read = null;
				while ((read = bufferedReader.readLine()) != null) {
					result = result + read + "\r\n";
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (bufferedReader != null) {
				bufferedReader.close();
			}
			if (fileReader != null) {
				fileReader.close();
			}
		}
		return result;
	}

	/**
	 * Creates the file if needed and overwrites its whole content with the platform-default
	 * encoding. Returns true only when the write and close succeeded.
	 */
	public static boolean writeTxtFile(String content, File fileName) throws Exception {
		RandomAccessFile randomFile = null;
		boolean bResult = false;
		try {
			if (fileName.exists()) {
				System.out.print("temp file be found");
			} else {
				System.out.print("temp file not found");
				fileName.createNewFile();
			}
			FileOutputStream o = new FileOutputStream(fileName);
			try {
				o.write(content.getBytes());
				o.close();
				bResult = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (randomFile != null) {
				randomFile.close();
			}
		}
		return bResult;
	}

	/**
	 * Writes to m_dataPath + name + ".ini". Failures are only printed, so callers cannot tell
	 * whether the marker was written.
	 */
	static void WriteOrder(String _fileName, String _order) {
		try {
			File f1 = new File(m_dataPath + _fileName + ".ini");
			System.out.println("write:" + m_dataPath + _fileName + ".ini");
			System.out.println("datapath:" + DataPath());
			writeTxtFile(_order, f1);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads from the same path that WriteOrder builds, and returns "" on any failure.
	 */
	static String ReadOrder(String _fileName) {
		String order = "";
		try {
			File f1 = new File(m_dataPath + _fileName + ".ini");
			order = readTxtFile(f1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return order;
	}
	/**
	 * Starts true and is cleared by the check callback after the unzip call returns.
	 */
	static Boolean m_isNeedDownloadGoogleFile = true;

	/**
	 * Lets the SDK handle back first; when it does not, the game gets "tryexitgame" and handles
	 * the exit itself. "false" is returned at once, before the runnable runs.
	 */
	public static String ExitSDK(){
		UnityPlayer.currentActivity.runOnUiThread(new Runnable()
		{
			@Override
			public void run() {
				boolean isSdkBackPressed = AkSDK.getInstance().onBackPressed();
				if (isSdkBackPressed == false)
					UnityPlayer.UnitySendMessage("Main Camera", "OnPlatformMessage", "tryexitgame");
			}
		});
		return "false";
	}
	/**
	 * Calls SDK login only while m_isLogin is false. Result code 3 sets the flag and code 7 clears
	 * it.
	 */
	public static String Login(){
		System.out.println("logion");
		if(m_isLogin == false){
			System.out.println("logion1");
			AkSDK.getInstance().login();
		}
		return "true";
	}
	/**
	 * Does not clear m_isLogin itself; that happens when the SDK reports result code 7.
	 */
	public static String Logout(){
		System.out.println("logout");
		AkSDK.getInstance().logout();
		return "true";
	}

	static String m_userId, m_username;
	/**
	 * Copies the user id and name from m_List indexes 0 and 1, which must be pushed first.
	 */
	public static String LoginData(){
		m_userId = m_List.get(0);
		m_username = m_List.get(1);
		return "true";
	}

	public static String MakeOrder(){
		String result = "";
		Log.e("result:", result);
		return result;
	}
	/**
	 * m_List holds 0 the amount (used in the name), 1 the order id (also the extension), 2 the
	 * product id and 4 the price; index 3 is not read. For "300" the name is "Normal Monthly
	 * Card"; for "60" the name is "60Diamond" and the description "Buy 60Diamond".
	 */
	public static String Pay(){
		UnityPlayer.currentActivity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				AkPayParam payParam = new AkPayParam();
				String dm= m_List.get(0)+"Diamond";
				if(m_List.get(0).equals("300"))
				{
					dm = "Normal Monthly Card";
				}else if(m_List.get(0).equals("600")){
					dm = "Luxury Monthly Card";
				}
				String desc = "Buy " + dm;
				
				payParam.setCpBill(m_List.get(1));//orderid
				payParam.setProductId(m_List.get(2));// 计费点或商品id
				payParam.setProductName(dm);//product name
				payParam.setProductDesc(desc);//product desc
				payParam.setServerId(m_PlayerData.get(3));

				payParam.setServerName(m_PlayerData.get(4));
				payParam.setRoleId(m_PlayerData.get(0));
				payParam.setRoleLevel(m_PlayerData.get(2));
				payParam.setRoleName(m_PlayerData.get(1));
				payParam.setPrice(m_List.get(4));
				payParam.setExtension(m_List.get(1));


				AkSDK.getInstance().pay(payParam);
			}
		});
		return "true";
	}
}
