// Stand-in for the expansion downloader's progress report (Play's downloader is not rebuilt here).
package com.google.android.akvending.expansion.downloader;

public class DownloadProgressInfo {
	public long mOverallTotal;
	public long mOverallProgress;
}
