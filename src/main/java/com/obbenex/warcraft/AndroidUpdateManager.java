/*
 * Drives a launcher-side update sequence: it fetches a version file, decides between installing a
 * new APK, wiping cached data, or applying a chain of zip packages, then downloads and extracts
 * them into the app's external files directory. Each download, extraction or deletion runs on a
 * worker thread; OnUpdate must be called repeatedly to poll those threads, copy their progress
 * into the public fields and call OnDownloadFileComplete when one finishes. OnDownloadFileComplete
 * switches on m_eLauncherState to start the next step, so the state field and the single active
 * thread reference together carry the whole sequence. Init starts it, and StartDownload must be
 * called by the host once the state reaches WaitingAcceptNetwork.
 */
package com.obbenex.warcraft;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class AndroidUpdateManager{
	/**
	 * Error kinds reported through m_eError; any value other than NoError stops the sequence,
	 * because the failing branch sets it without starting another thread.
	 */
	public enum EErrorString{
		DownloadingNotComplete,
		DownloadingURLException,
		DownloadingFileException,
		CannotOpenFile,
		UnzipError,
		UnzipIOError,
		RemoveError,
		NoError,
	};
	
	/**
	 * Launcher steps; OnDownloadFileComplete uses the current value to decide what a just-finished
	 * worker thread meant and which step comes next.
	 */
	public enum EDownloadingState{
		DownloadingVersion,
		RemoveOldVersion,
		ExtractingFirst,	
		WaitingAcceptNetwork,
		DownloadingZipList,
		DownloadingAPK,
		WaitingInstallAPK,
		DownloadingPackage,
		ExtractingZip,
		Complete,
	};
	
	Activity m_Activity;
	/**
	 * Read by the host to show progress; OnUpdate and OnDownloadFileComplete are the only places
	 * that advance it once Init has run.
	 */
	public EDownloadingState m_eLauncherState = EDownloadingState.DownloadingVersion;
	public EErrorString m_eError = EErrorString.NoError;
	
	public String m_strNews = null;
	
	public String   m_strDownloadingFileName = null;
	public String   m_strDownloadingFile = null;
	
	/**
	 * Total bytes the host should expect: the APK size from the version file, or the sum of
	 * package sizes walked in the zip list.
	 */
	public int      m_nAllSize = 0;
	/**
	 * Grows by each file's byte count when a download completes with a matching size, across every
	 * file of the run.
	 */
	public int      m_nAllDownloaded = 0;
	
	public int      m_nCurFileSize = 0;
	public int      m_nCurFileDownloaded = 0;
	
	/**
	 * Entry count of the current zip and how many entries the extract thread reports done, for an
	 * extraction progress ratio.
	 */
	public int      m_nExtractCount = 0;
	public int      m_nCurExtraced = 0;
	
	public String   m_strNewAPKVersion = null;
	public String   m_strNewZipVersion = null;
	/**
	 * Comma-separated "name,version" pairs from the version file, consulted by DownloadZiplist
	 * when a mini marker is present.
	 */
	public String   m_strNewZipVersionMini = null;
	public String   m_strLocalVersion = null;
	
	public String   m_strExceptionString = null;
	
	String m_strURL = null;
	String m_strSavePath = null;
	String m_strCurAPKVersion = null;
	String m_strCharset = null;
	String m_strVersionURL = null;
	String m_strVersionIPURL = null;
	
	/**
	 * At most one of these is expected to be running at a time; OnUpdate polls each non-null one
	 * and clears it when it finishes.
	 */
	AndroidUpdateDownloadThread m_DownloadingThread = null;
	AndroidUpdateExtractThread m_ExtractThread = null;
	AndroidUpdateDeleteThread m_RemoveThread = null;
	File   m_ExtractFile = null;
	InputStream m_ExtractStream = null;
	/**
	 * Together these give the version file one retry: the first request uses the IP URL, and a
	 * failure of that request switches to the regular URL.
	 */
	boolean m_bUseIPURL = false;
	boolean m_bBeginDownloadVersion = false;
	
	
	/**
	 * Prefers the version cached in the save directory, falls back to the one bundled in assets,
	 * and uses "0" when neither exists; "0" later means nothing has been installed yet.
	 */
	String GetLocalVersion(){
		String localversion = GetCacheVersion();
		if (localversion == null)
			localversion = GetPackageVersion();
		if (localversion == null)
			localversion = "0";
		m_strLocalVersion = localversion;
		return localversion;
	}
	
	/**
	 * Returns the first line of the cached localversion file, or null when it is missing or
	 * unreadable; the path relies on Init having set m_strSavePath with a trailing slash.
	 */
	String GetCacheVersion(){
		String localversion = null;
		try {
			File file = new File(m_strSavePath + "localversion");
			FileReader reader = new FileReader(file);
			BufferedReader bufReader = new BufferedReader(reader);
			localversion = bufReader.readLine();
			bufReader.close();
			reader.close();
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		}
		
		return localversion;
	}
	
	/**
	 * Returns the first line of the localversion asset packaged in the APK, or null when the asset
	 * is absent.
	 */
	String GetPackageVersion(){
		String localversion = null;
		
        try
        {
        	InputStream in = m_Activity.getResources().getAssets().open("localversion");
        	BufferedReader buf = new BufferedReader(new InputStreamReader(in));
            localversion = buf.readLine();
            buf.close();
            in.close();
        }
        catch (FileNotFoundException e)
        {
        }
        catch (IOException e)
        {
        }
        
        return localversion;
	}
	
	/**
	 * First line of the cached packagetype file, or null; compared with the bundled type to detect
	 * cached data from a different package.
	 */
	String GetCachePackageType(){
		String packagetype = null;
		try {
			File file = new File(m_strSavePath + "packagetype");
			FileReader reader = new FileReader(file);
			BufferedReader bufReader = new BufferedReader(reader);
			packagetype = bufReader.readLine();
			bufReader.close();
			reader.close();
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		}
		
		return packagetype;
	}
	
	/**
	 * First line of the packagetype asset shipped in the APK, or null when there is none.
	 */
	String GetPackageType(){
		String packagetype = null;
		
        try
        {
        	InputStream in = m_Activity.getResources().getAssets().open("packagetype");
        	BufferedReader buf = new BufferedReader(new InputStreamReader(in));
        	packagetype = buf.readLine();
        	buf.close();
            in.close();
        }
        catch (FileNotFoundException e)
        {
        }
        catch (IOException e)
        {
        }
        
        return packagetype;
	}
	
	/**
	 * Counts entries by walking the zip headers once; the stream is consumed and closed, so
	 * callers open a fresh stream for the actual extraction.
	 */
	int GetZipFileCount(InputStream in){
		ZipInputStream zipFile = new ZipInputStream(in);
        int nCount = 0;
        try {
			// An IOException part way through leaves the count of entries read so far, so a
			// damaged zip yields a smaller total rather than an exception.
			for (ZipEntry ze = zipFile.getNextEntry(); ze != null ; ze = zipFile.getNextEntry())
			{
				nCount++;
			}
			zipFile.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
        
        return nCount;
	}
	
	/**
	 * Resets per-file progress and starts a download of m_strURL plus the name into the save
	 * directory; m_strURL comes from the version file and always ends with a slash, so the name is
	 * appended directly.
	 */
	void DownloadFile(String strFileName){
		m_nCurFileSize = 0;
		m_nCurFileDownloaded = 0;
		m_strDownloadingFileName = strFileName;
		m_strDownloadingFile = m_strSavePath + strFileName;
		m_DownloadingThread = new AndroidUpdateDownloadThread(m_strURL + strFileName, m_strDownloadingFile);
		m_DownloadingThread.start();
	}
	
	void DownloadFile(String strFileName, boolean useTime){
		m_nCurFileSize = 0;
		m_nCurFileDownloaded = 0;
		m_strDownloadingFileName = strFileName;
		m_strDownloadingFile = m_strSavePath + strFileName;
		if (useTime){
			// The seconds-based time query makes the requested URL differ from one second to the
			// next while the saved file keeps the plain name.
			m_DownloadingThread = new AndroidUpdateDownloadThread(m_strURL + strFileName + "?time=" + GetUnixTime(), m_strDownloadingFile);
		}
		m_DownloadingThread.start();
	}
	
	/**
	 * Gathers device details (CPU ABI, memory, model, SIM operator, device ID, screen, IP, network
	 * kind, local time) and hands them to a post thread; every probe that fails leaves an empty or
	 * zero value rather than aborting the post.
	 */
	public void PostSystemInfo(){
		
		ActivityManager am = (ActivityManager)m_Activity.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo mem = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(mem);
		
		int nTotalMemory = 0;
		try  
		{  
		    FileReader localFileReader = new FileReader("/proc/meminfo");  
		    BufferedReader localBufferedReader = new BufferedReader(localFileReader, 8192);  
		    String strTotalMemory = localBufferedReader.readLine();// meminfo 
		    localBufferedReader.close();
		    // The first meminfo line reads like "MemTotal: 2048000 kB"; splitting on whitespace
		    // gives "2048000" at index 1, and dividing by 1024 gives 2000 megabytes.
		    nTotalMemory = Integer.parseInt(strTotalMemory.split("\\s+")[1])/1024;  
		}  
		catch (Exception e)  
		{  
		} 
		
		
		int nWidth = 0,nHeight = 0;
        DisplayMetrics dm = new DisplayMetrics();
        m_Activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        if (dm != null) 
        {
            nWidth = dm.widthPixels;
        }
        if (dm != null) 
        {
            nHeight = dm.heightPixels;
        }
		
        TelephonyManager telephonyManager = (TelephonyManager)m_Activity.getSystemService(Context.TELEPHONY_SERVICE); 
        
        String strIP = "";
        try {
        	// Takes the first non-loopback address found, scanning interfaces in order; the inner
        	// break leaves the address loop and the length check below ends the interface loop
        	// too.
        	for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();){
        		NetworkInterface net = en.nextElement();
        		for (Enumeration<InetAddress> address = net.getInetAddresses(); address.hasMoreElements();){
        			InetAddress add = address.nextElement();
        			if (!add.isLoopbackAddress()){
        				strIP = add.getHostAddress();
        				break;
        			}
        		}
        		if (strIP.length() > 0)
        			break;
        	}
        }catch(Exception e){
        	
        }
        
        String type = "";
        ConnectivityManager connectivityManager = (ConnectivityManager)m_Activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();  
        // No active network yields "null"; Wi-Fi yields "wifi"; mobile subtypes are grouped into
        // 2g, 3g or 4g, and any other mobile subtype or network type leaves the string empty.
        if (activeNetInfo == null){
        	type = "null";
        } 
        else if (activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI){  
        	type = "wifi";
        }else if (activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE){  
        	int subType = activeNetInfo.getSubtype();
        	if (subType == TelephonyManager.NETWORK_TYPE_CDMA || subType == TelephonyManager.NETWORK_TYPE_GPRS || subType == TelephonyManager.NETWORK_TYPE_EDGE)
        		type = "2g";
        	else if (subType == TelephonyManager.NETWORK_TYPE_UMTS || subType == TelephonyManager.NETWORK_TYPE_HSDPA|| subType == TelephonyManager.NETWORK_TYPE_EVDO_A|| 
        		subType == TelephonyManager.NETWORK_TYPE_EVDO_0 || subType == TelephonyManager.NETWORK_TYPE_EVDO_B)
        		type = "3g";
        	else if (subType == TelephonyManager.NETWORK_TYPE_LTE)
        		type = "4g";
        }
        
        SimpleDateFormat formater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
        String strTime = formater.format(new Date());
        
        String strCpu = Build.CPU_ABI;
        // Sent as available megabytes over total megabytes, for example 512/2000; the total is 0
        // when meminfo could not be parsed.
        String strMemory = String.valueOf(mem.availMem / 1024 / 1024) + "/" + String.valueOf(nTotalMemory);
        String strOs = Build.BOARD + " " + Build.MODEL;
        String strSimOperator = telephonyManager.getSimOperator();
        String strImei = telephonyManager.getDeviceId();
        String strPlatform = AndroidClass.m_strPlatformID;
        String strScreen = String.valueOf(nWidth) + "/" + String.valueOf(nHeight);
        String strClientVer = AndroidClass.m_strAPKVersion;
        
        
        // Screen size is sent under both screensize and resolution, and the platform ID under both
        // platform and appid.
        AndroidUpdatePostThread thread = new AndroidUpdatePostThread("0", true, null);
        thread.AddString("sys", "0");
        thread.AddString("cpu", strCpu);
        thread.AddString("memory", strMemory);
        thread.AddString("os", strOs);
        thread.AddString("simoperator", strSimOperator);
        thread.AddString("ip", strIP);
        thread.AddString("imei", strImei);
        thread.AddString("platform", strPlatform);
        thread.AddString("screensize", strScreen);
        thread.AddString("time", strTime);
        thread.AddString("appid", strPlatform);
        thread.AddString("client_ver", strClientVer);
        thread.AddString("resolution", strScreen);
        thread.AddString("network", type);
        thread.start();
        return;
	}
	
	
	/**
	 * Must run first: it fixes the save path and charset used by every later read, reports device
	 * info, then starts the version download that begins the state machine.
	 */
	public void Init(String strCharset, String strAPKVersion, String strVersionURL, String strVersionIPURL, Activity activity){
		m_strCharset = strCharset;
		m_strCurAPKVersion = strAPKVersion;
		m_strSavePath = activity.getExternalFilesDir(null).getAbsolutePath();
		// Ensures a trailing separator because every path below is built by plain concatenation,
		// such as save path plus "localversion".
		if (!m_strSavePath.endsWith("/") && !m_strSavePath.endsWith("\\"))
			m_strSavePath += "/";
		Log.d("savepath:", (m_strSavePath));
		m_strVersionURL = strVersionURL;
		m_strVersionIPURL = strVersionIPURL;
		
		// Stored before PostSystemInfo because that method reads system services and display
		// metrics through the activity.
		m_Activity = activity;
		PostSystemInfo();
		AndroidUpdatePostThread thread = new AndroidUpdatePostThread("3", true, "");
		thread.start();
		DownloadVersion();
	}
	
	/**
	 * Creates the save directory before the download thread writes version.txt into it.
	 */
	void DownloadVersion(){
		File dir = new File(m_strSavePath);
		dir.mkdirs();
		m_eLauncherState = EDownloadingState.DownloadingVersion;
		m_strDownloadingFileName = "version.txt";
		m_strDownloadingFile = m_strSavePath + m_strDownloadingFileName;
		// The first attempt uses the IP URL, a retry uses the regular version URL
		if (!m_bBeginDownloadVersion)
		{
			m_bUseIPURL = true;
			m_DownloadingThread = new AndroidUpdateDownloadThread(m_strVersionIPURL + "?time=" + GetUnixTime(), m_strDownloadingFile);
			m_DownloadingThread.start();
		}else
		{
			m_bUseIPURL = false;
			m_DownloadingThread = new AndroidUpdateDownloadThread(m_strVersionURL + "?time=" + GetUnixTime(), m_strDownloadingFile);
			m_DownloadingThread.start();
		}
		// Set after the request is started, so the next call to this method, made only from the
		// retry branch in OnUpdate, takes the regular URL.
		m_bBeginDownloadVersion = true;
	
		AndroidUpdatePostThread thread = new AndroidUpdatePostThread("4", true, "");
		thread.start();
	}
	
	/**
	 * Current Unix time in whole seconds, used as a query value on version and zip list requests.
	 */
	String GetUnixTime(){
		return String.valueOf(System.currentTimeMillis()/1000);
	}
	
	/**
	 * Picks the target zip version, then either finishes or fetches the zip list that links the
	 * local version to that target.
	 */
	void DownloadZiplist(){
		String miniName = null;
		File fileMiniMarker = new File(m_strSavePath + "minimarker");
		if (fileMiniMarker.exists())
		{
			try {
				FileReader readerMiniMarker = new FileReader(fileMiniMarker);
				BufferedReader bufReaderMiniMarker = new BufferedReader(readerMiniMarker);
				miniName = bufReaderMiniMarker.readLine();
				bufReaderMiniMarker.close();
				readerMiniMarker.close();

				// A minirequest file overrides the marker's name and is deleted after reading, so
				// it applies to one run only.
				File fileMiniRequest = new File(m_strSavePath + "minirequest");
				if (fileMiniRequest.exists())
				{
					FileReader readerMiniRequest = new FileReader(fileMiniRequest);
					BufferedReader bufReaderMiniRequest = new BufferedReader(readerMiniRequest);
					miniName = bufReaderMiniRequest.readLine();
					bufReaderMiniRequest.close();
					readerMiniRequest.close();
					fileMiniRequest.delete();
				}
			} catch (FileNotFoundException e) {
			} catch (IOException e) {
			}
			if (miniName != null){
				// versionmini holds "name,version" pairs
				String[] strSub = m_strNewZipVersionMini.split(",");
				if (strSub != null && strSub.length > 0){
					// Steps through pairs; with versionmini "a,5,b,7" and name "b", the target
					// becomes "7", and a trailing unpaired entry is ignored by the length - 1
					// bound.
					for (int i = 0; i < strSub.length - 1; i+=2){
						if (miniName.equals(strSub[i]))
						{
							m_strNewZipVersion = strSub[i + 1];
							break;
						}
					}
				}
			}
		}
		// When the local version already equals the target there is nothing to fetch.
		if (m_strNewZipVersion.equals(GetLocalVersion()))
			m_eLauncherState = EDownloadingState.Complete;
		else{
			m_eLauncherState = EDownloadingState.DownloadingZipList;
			DownloadFile("ziplist.txt", true);
		}
	}
	
	/**
	 * Copies the bundled package type into both the packagetype and minimarker cache files, so
	 * later runs compare against it and DownloadZiplist uses it as the mini name.
	 */
	void ExtractingFirstZip(){
		try {
			String packagetype = GetPackageType();
			if (packagetype != null){
				File typefile = new File(m_strSavePath + "packagetype");
				if (typefile.exists()){
					typefile.delete();
				}
				
				FileOutputStream typeoutput = new FileOutputStream(typefile);
				typeoutput.write(packagetype.getBytes());
				typeoutput.close();
				
				File markerfile = new File(m_strSavePath + "minimarker");
				if (markerfile.exists()){
					markerfile.delete();
				}
				
				FileOutputStream markeroutput = new FileOutputStream(markerfile);
				markeroutput.write(packagetype.getBytes());
				markeroutput.close();
			}
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		}
		
		// Continues to the zip list only when no extraction is running, so this step does not
		// overlap an active extract thread.
		if (m_ExtractThread == null)
			DownloadZiplist();
	}
	
	/**
	 * Called by the host after the state reaches WaitingAcceptNetwork; a pending APK takes
	 * priority, otherwise the first package is named after the current local version, for example
	 * "5.zip" when local is "5".
	 */
	public void StartDownload(){
		if (m_strNewAPKVersion != null){
			m_eLauncherState = EDownloadingState.DownloadingAPK;
			DownloadFile(m_strNewAPKVersion + ".apk");
		}else{
			m_eLauncherState = EDownloadingState.DownloadingPackage;
			DownloadFile(GetLocalVersion() + ".zip");
		}
	}
	
	/**
	 * Matches lines shaped "key:value"; the line must start with the lower-case key plus colon,
	 * and the remainder after the colon is returned, otherwise null.
	 */
	String GetConfig(String strLine, String strTitle){
		String strMarker = strTitle + ":";
		if (strLine.startsWith(strMarker.toLowerCase()))
		{
			return strLine.substring(strMarker.length());
		}
		return null;
	}
	
	/**
	 * Turns a version string into a comparable number by deleting dashes, so "1-02-3" becomes
	 * 1023; null or empty gives 0, while any other non-digit character makes parseLong throw.
	 */
	long GetVersionNumber(String strVersion){
		long nRet = 0;
		if (strVersion != null && strVersion.length() > 0){
			String strTitle = strVersion.replace("-", "");
			if (strTitle != null && strTitle.length() > 0){
				nRet = Long.parseLong(strTitle);
			}
		}
		return nRet;
	}
	
	/**
	 * Runs once per finished worker thread; the branch chosen by m_eLauncherState reads what that
	 * thread produced and either starts the next thread, sets a waiting or complete state, or sets
	 * m_eError.
	 */
	void OnDownloadFileComplete(){
		switch (m_eLauncherState){
		case DownloadingVersion:
			{
				try {
					AndroidUpdatePostThread thread = new AndroidUpdatePostThread("5", true, "");
					thread.start();
					
					File file = new File(m_strDownloadingFile);
					FileInputStream fileStream = new FileInputStream(file);
					InputStreamReader streamReader = new InputStreamReader(fileStream, m_strCharset);
					BufferedReader bufReader = new BufferedReader(streamReader);
					String strAPKVersion = null;
					String strBaseVersion = null;
					int nAPKSize = 0;
					m_strNewZipVersion = null;
					m_strURL = null;
					m_strNews = null;
					// Reading stops at the first empty line or end of file, so keys after a blank
					// line are ignored.
					while (true)
					{
						String strLine = bufReader.readLine();
						if (strLine == null || strLine.length() == 0)
							break;
						// The platform line carries "apkVersion,size"; a value not split into
						// exactly two parts leaves the APK version null, which fails the
						// completeness check below.
						String strValue = this.GetConfig(strLine, AndroidClass.m_strPlatformName);
						if (strValue != null){
							String[] strSub = strValue.split(",");
							if (strSub.length == 2){
								strAPKVersion = strSub[0];
								nAPKSize = Integer.parseInt(strSub[1]);
							}
							continue;
						}
						strValue = this.GetConfig(strLine, "baseversion");
						if (strValue != null){
							strBaseVersion = strValue;
							continue;
						}
						// The colon in the marker keeps "version" from matching "versionmini:"
						// lines, so the order of these checks does not matter for those two keys.
						strValue = this.GetConfig(strLine, "version");
						if (strValue != null){
							m_strNewZipVersion = strValue;
							continue;
						}
						strValue = this.GetConfig(strLine, "versionmini");
						if (strValue != null){
							m_strNewZipVersionMini = strValue;
							continue;
						}
						strValue = this.GetConfig(strLine, "url");
						if (strValue != null){
							m_strURL = strValue;
							if (!m_strURL.endsWith("/"))
								m_strURL += "/";
							continue;
						}
						strValue = this.GetConfig(strLine, "news");
						if (strValue != null){
							m_strNews = strValue.replace("\\n", "\n");
							continue;
						}
					}
					bufReader.close();
					streamReader.close();
					fileStream.close();
					// All seven values are required; any missing one, or a size of zero or less,
					// ends the sequence with DownloadingNotComplete.
					if (m_strNewZipVersion == null || m_strNewZipVersionMini == null || m_strURL == null || m_strNews == null || strBaseVersion == null || strAPKVersion == null || nAPKSize <= 0){
						Log.e("readerror:", " newzipversion:" + m_strNewZipVersion + "  newzipversionmini" + m_strNewZipVersionMini + "  url:" + m_strURL + "  news:" + m_strNews + "  apk:" + strAPKVersion + "   baseversion" + strBaseVersion);
						m_eError = EErrorString.DownloadingNotComplete;
						return;
					}
					// Same APK version: only data files may need work; a different version defers
					// everything to an APK download the host must accept first.
					if (strAPKVersion.equals(this.m_strCurAPKVersion))
					{
						m_strNewAPKVersion = null;
						String strCachePackageType = GetCachePackageType();
						String strPackageType = GetPackageType();
						String strCacheVersion = GetCacheVersion();
						String strPackageVersion = GetPackageVersion();
						if (strCachePackageType == null)
							strCachePackageType = "";
						if (strPackageType == null)
							strPackageType = "";

						// Wipes the cache when its package type differs from the bundled one, or
						// when a cached version exists that is not newer than the bundled one;
						// with cache "5" and no bundled version, 5 <= 0 is false, so the cache is
						// kept.
						if (!strCachePackageType.equals(strPackageType) || (strCacheVersion != null && GetVersionNumber(strCacheVersion) <= GetVersionNumber(strPackageVersion))){
							m_eLauncherState = EDownloadingState.RemoveOldVersion;
							m_RemoveThread = new AndroidUpdateDeleteThread(m_strSavePath);
							m_RemoveThread.start();
						}else{
							String strLocalVersion = GetLocalVersion();
							// "0" means neither cache nor assets hold a version, so the bundled
							// package type is installed first instead of comparing against the
							// base version.
							if (!strLocalVersion.equals("0")){
								long nBaseVersion = GetVersionNumber(strBaseVersion); 
								long nCurVersion = GetVersionNumber(strLocalVersion);
								Log.e("BaseVersion:", String.valueOf(nBaseVersion));
								Log.e("CurVersion:", String.valueOf(nCurVersion));
								// A local version older than the base version cannot be patched
								// forward, so the cache is deleted and setup restarts from the
								// bundled data.
								if (nCurVersion < nBaseVersion){
									m_eLauncherState = EDownloadingState.RemoveOldVersion;
									m_RemoveThread = new AndroidUpdateDeleteThread(m_strSavePath);
									m_RemoveThread.start();
								}
								else
									DownloadZiplist();
							}
							else{
								ExtractingFirstZip();
							}
							new AndroidUpdatePostThread("6", true, "").start();
						}
					}else{
						// The APK size becomes the total for progress, and nothing further starts
						// until StartDownload is called.
						m_strNewAPKVersion = strAPKVersion;
						m_nAllSize = nAPKSize;
						m_eLauncherState = EDownloadingState.WaitingAcceptNetwork;
					}
					
				} catch (FileNotFoundException e) {
					m_eError = EErrorString.CannotOpenFile;
					m_strExceptionString = e.toString();
					break;
				} catch (IOException e) {
					m_eError = EErrorString.CannotOpenFile;
					m_strExceptionString = e.toString();
					break;
				}
			}
			break;
		case DownloadingZipList:
			{
				try {
					File file = new File(m_strDownloadingFile);
					FileReader reader = new FileReader(file);
					BufferedReader bufReader = new BufferedReader(reader);
					m_nAllSize = 0;
					String strCurVersion = GetLocalVersion();
					// Each line is "fromVersion,toVersion,size"; follow the chain from the local version
					while (true){
						String strLine = bufReader.readLine();
						if (strLine == null)
							break;
						String[] strParts = strLine.split(",");
						if (strParts != null){
							// Any line without exactly three fields ends the scan, even when later
							// lines would continue the chain.
							if (strParts.length != 3)
								break;
							else if (strCurVersion.equals(strParts[0])){
								// With local "10", lines "10,11,500" and "11,12,300" and target
								// "12", the chain reaches "12" with a total of 800 bytes.
								strCurVersion = strParts[1];
								m_nAllSize += Integer.parseInt(strParts[2]);
								if (strCurVersion.equals(m_strNewZipVersion))
									break;
							}
						}
					}
					bufReader.close();
					reader.close();
					// A zero total is success only if the chain already sits at the target;
					// otherwise no path from the local version was found.
					if (m_nAllSize == 0){
						if (strCurVersion.equals(m_strNewZipVersion))
							m_eLauncherState = EDownloadingState.Complete;
						else{
							m_eError = EErrorString.DownloadingNotComplete;
							m_strExceptionString = null;
						}
					}else{
						m_eLauncherState = EDownloadingState.WaitingAcceptNetwork;
					}
				} catch (FileNotFoundException e) {
					m_eError = EErrorString.CannotOpenFile;
					m_strExceptionString = e.toString();
					break;
				} catch (IOException e) {
					m_eError = EErrorString.CannotOpenFile;
					m_strExceptionString = e.toString();
					break;
				}
			}
			break;
		case DownloadingAPK:
			{
				// The new APK replaces the one named after the current version; installing it is
				// left to the host while the state waits.
				File file = new File(m_strDownloadingFile);
				if (file.exists()){
					File oldfile = new File(m_strSavePath + m_strCurAPKVersion + ".apk");
					if (oldfile.exists())
						oldfile.delete();
					m_eLauncherState = EDownloadingState.WaitingInstallAPK;
				}else
					m_eError = EErrorString.CannotOpenFile;
			}
			break;
		case DownloadingPackage:
			{
				m_ExtractFile = new File(m_strDownloadingFile);
				if (m_ExtractFile.exists()){
					m_eLauncherState = EDownloadingState.ExtractingZip;
					try {
						// The count uses its own stream because GetZipFileCount consumes and
						// closes it; a second stream is opened for the extract thread.
						m_nExtractCount = GetZipFileCount(new FileInputStream(m_ExtractFile));
						m_ExtractStream = new FileInputStream(m_ExtractFile);
						m_ExtractThread = new AndroidUpdateExtractThread(m_ExtractStream, m_strSavePath);
						m_ExtractThread.start();
					} catch (FileNotFoundException e) {
						m_eError = EErrorString.CannotOpenFile;
						m_strExceptionString = e.toString();
						e.printStackTrace();
					}
				}
				// Covers both a missing zip and a failure to open it: without an extract thread
				// nothing would ever reach OnDownloadFileComplete again.
				if (m_ExtractThread == null){
					m_ExtractFile = null;
					m_eError = EErrorString.UnzipIOError;
				}
			}
			break;
		case ExtractingZip:
			// The stream and zip file are released before the next package is requested, so each
			// applied zip is removed from the save directory.
			if (m_ExtractStream != null){
				try {
					m_ExtractStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				m_ExtractStream = null;
			}
			if (m_ExtractFile != null){
				m_ExtractFile.delete();
				m_ExtractFile = null;
			}
			// The local version is read again after extraction, so the next package is named after
			// whatever version is now recorded; the loop ends when it equals the target.
			String strLocalVersion = GetLocalVersion();
			if (strLocalVersion.equals(m_strNewZipVersion)){
				m_eLauncherState = EDownloadingState.Complete;
			}else{
				m_eLauncherState = EDownloadingState.DownloadingPackage;
				DownloadFile(GetLocalVersion() + ".zip");
			}
			break;
		// Closes the extraction stream, then proceeds straight to the zip list step.
		case ExtractingFirst:
			if (m_ExtractStream != null){
				try {
					m_ExtractStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				m_ExtractStream = null;
			}
			DownloadZiplist();
			break;
		// The delete thread has finished and the localversion file is gone, so bundled data is set
		// up again from scratch.
		case RemoveOldVersion:
			ExtractingFirstZip();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Polling entry point for the host; it copies worker progress into public fields and triggers
	 * the next step when a worker finishes.
	 */
	public void OnUpdate(){
		if (m_DownloadingThread != null){
			m_nCurFileSize = m_DownloadingThread.m_nLength;
			m_nCurFileDownloaded = m_DownloadingThread.m_nDownloaded;
			m_strExceptionString = m_DownloadingThread.m_strErrorString;
			switch (m_DownloadingThread.m_eDownloadResult){
			case Complete:
				// Cleared before OnDownloadFileComplete so that a new thread started there is not
				// overwritten afterwards.
				m_DownloadingThread = null;
				// A finished download counts only when the received bytes equal the reported
				// length, for example 1000 of 1000; otherwise the run stops with
				// DownloadingNotComplete.
				if (m_nCurFileSize == m_nCurFileDownloaded)
				{
					m_nAllDownloaded += m_nCurFileDownloaded;
					OnDownloadFileComplete();
				}else{
					Log.e("filesizeerror:", " length:" + m_nCurFileSize + "  downloaded" + m_nCurFileDownloaded);
					m_eError = EErrorString.DownloadingNotComplete;
				}
				break;
			case MalformedURLException:
				// Only a failed first version request retries: DownloadVersion switches to the
				// regular URL and replaces the thread, and clearing the flag afterwards sends a
				// second failure to the error branch.
				if (m_bBeginDownloadVersion && m_bUseIPURL){
					DownloadVersion();
					m_bBeginDownloadVersion = false;
				}
				else{
					m_DownloadingThread = null;
					m_eError = EErrorString.DownloadingURLException;
				}
				break;
			case IOException:
				if (m_bBeginDownloadVersion && m_bUseIPURL){
					DownloadVersion();
					m_bBeginDownloadVersion = false;
				}
				else{
					m_DownloadingThread = null;
					m_eError = EErrorString.DownloadingFileException;
				}
				break;
			default:
				break;
			}
		}
		// Extraction errors arrive as a non-null error string on the finished thread; the thread
		// is cleared before OnDownloadFileComplete so ExtractingFirstZip sees no running
		// extraction.
		if (m_ExtractThread != null){
			m_nCurExtraced = m_ExtractThread.m_nCurExtraced;
			if (m_ExtractThread.m_bComplete)
			{
				if (m_ExtractThread.m_strErrorString == null){
					m_ExtractThread = null;
					OnDownloadFileComplete();
				}
				else{
					m_strExceptionString = m_ExtractThread.m_strErrorString;
					m_eError = EErrorString.UnzipError;
					m_ExtractThread = null;
				}
			}
		}
		if (m_RemoveThread != null){
			if (m_RemoveThread.m_bComplete){
				File file = new File(m_strSavePath + "localversion");
				// A localversion file that survives the delete thread means the wipe did not take
				// effect, which is reported as RemoveError with an empty message.
				if (file.exists()){
					m_strExceptionString = "";
					m_eError = EErrorString.RemoveError;
					m_RemoveThread = null;
				}else{
					m_RemoveThread = null;
					OnDownloadFileComplete();
				}
			}
		}
	}
}
