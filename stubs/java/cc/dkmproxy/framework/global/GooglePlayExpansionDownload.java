// Stand-in for the publisher SDK's Play expansion files (the SDK and Google Play are not rebuilt here). The paths follow
// Play's layout: <external storage>/Android/obb/<package>/main.<versionCode>.<package>.obb. No download happens here:
// once the SDK stand-in is initialised, the files are reported as delivered (10015).
package cc.dkmproxy.framework.global;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Environment;

import cc.dkmproxy.openapi.AkSDK;

import java.io.File;

public class GooglePlayExpansionDownload {
	private static final int FILES_DELIVERED = 10015;
	private static GooglePlayExpansionDownload sInstance;

	private GooglePlayDownloadListener.onCheckDownloadRequired mCheckDownloadRequired;
	private GooglePlayDownloadListener.onDownloadStateChanged mStateChanged;
	private GooglePlayDownloadListener.onDownloadProgress mProgress;

	public static synchronized GooglePlayExpansionDownload getInstance() {
		if (sInstance == null)
			sInstance = new GooglePlayExpansionDownload();
		return sInstance;
	}

	public void setCheckDownloadRequired(GooglePlayDownloadListener.onCheckDownloadRequired listener) {
		mCheckDownloadRequired = listener;
	}

	public void setDownloadStateChangedListener(GooglePlayDownloadListener.onDownloadStateChanged listener) {
		mStateChanged = listener;
	}

	public void setDownloadProgressListener(GooglePlayDownloadListener.onDownloadProgress listener) {
		mProgress = listener;
	}

	/** Called by the SDK stand-in once it is initialised: nothing is to be downloaded here. */
	public void checkDownloadRequired() {
		if (mCheckDownloadRequired != null)
			mCheckDownloadRequired.onFinish(FILES_DELIVERED);
	}

	public String getExpansionFilesName(boolean isMain) {
		Activity activity = AkSDK.getInstance().getActivity();
		int versionCode = 0;
		try {
			versionCode = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return (isMain ? "main." : "patch.") + versionCode + "." + activity.getPackageName() + ".obb";
	}

	public String getExpansionSaveFilePath() {
		String packageName = AkSDK.getInstance().getActivity().getPackageName();
		return Environment.getExternalStorageDirectory() + File.separator + "Android" + File.separator + "obb"
				+ File.separator + packageName;
	}

	public String getExpansionFilesFullPath(boolean isMain) {
		return getExpansionSaveFilePath() + File.separator + getExpansionFilesName(isMain);
	}
}
