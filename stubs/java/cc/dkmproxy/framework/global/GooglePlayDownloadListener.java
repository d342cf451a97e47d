// Stand-in for the publisher SDK's listeners of Play expansion files (the SDK and Play are not rebuilt here).
package cc.dkmproxy.framework.global;

import com.google.android.akvending.expansion.downloader.DownloadProgressInfo;

public class GooglePlayDownloadListener {
	public interface onCheckDownloadRequired {
		void onFinish(int code);
	}

	public interface onDownloadStateChanged {
		void onFinish(int code);
	}

	public interface onDownloadProgress {
		void onFinish(DownloadProgressInfo progress);
	}
}
