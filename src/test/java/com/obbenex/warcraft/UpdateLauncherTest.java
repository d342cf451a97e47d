/*
 * Runs the update flow end to end against GameRun's local HTTP server. Each test writes
 * version.txt, ziplist.txt and patch zips into the served folder, starts the activity and runs the
 * looper until the dialog drops its update manager. It then checks the files saved under the
 * external files directory, the dialog's texts, the intents started, any alert dialog and the
 * posted statistics. start() resets AndroidClass's static state, so one test may run several
 * updates in a row.
 */
package com.obbenex.warcraft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.File;
import java.nio.file.Files;

import com.google.android.akvending.expansion.downloader.DownloadProgressInfo;
import com.yahgame.xrising.sea.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

public class UpdateLauncherTest extends GameRun {
	/**
	 * Each ziplist line reads "from,to,size": 0.zip takes version 0 to 1, and 1.zip takes 1 to 2.
	 * Each zip carries its own localversion, so the saved file tracks the last patch applied.
	 */
	void chain(int size) throws Exception {
		version("2");
		serve("ziplist.txt", ("0,1," + size + "\n1,2," + size + "\n").getBytes());
		serve("0.zip", zip("localversion", "1", "data/a.txt", "A"));
		serve("1.zip", zip("localversion", "2", "data/b.txt", "B"));
	}

	@Test
	public void patchChainIsAppliedAndDialogCloses() throws Exception {
		chain(100);
		assertEquals("closed", update());
		assertEquals("2", read(saved("localversion")));
		assertEquals("AB", read(saved("data/a.txt")) + read(saved("data/b.txt")));
		mssjProxyActivityView dialog = AndroidClass.mProxyAct;
		assertEquals("Hello\nplayers", dialog.m_TextNews.getText().toString());
		// Two patches listed at 100 bytes each add up to the 200B total shown.
		assertTrue(dialog.m_TextRight2.getText().toString().endsWith("/200B"));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void ipUrlFirstThenVersionUrlThenError() throws Exception {
		version("0");
		serve("broken.txt", "version:0\n".getBytes());
		String dead = "http://localhost:1/version.txt";
		// The IP URL is tried first: when it answers, the broken version URL is never read; when
		// it is dead, the version URL is used; with both dead, the file exception message for
		// version.txt is shown, followed by a newline and details.
		assertEquals("closed", update(url + "version.txt", url + "broken.txt"));
		assertEquals("closed", update(dead, url + "version.txt"));
		String error = update(dead, dead);
		assertTrue(error, error.startsWith(text(R.string.androidupdateerror_fileexception) + "(version.txt)\n"));
	}

	@Test
	public void newApkIsDownloadedAndInstalled() throws Exception {
		// The first line names warcraft_gz_2.0 instead of the packaged warcraft_gz_1.0, so the
		// update downloads "warcraft_gz_2.0.apk" from the url line and asks the system to install
		// it.
		serve("version.txt", (":warcraft_gz_2.0,5\nbaseversion:0\nversion:0\nversionmini:main,0\nurl:" + url + "\nnews:n\n").getBytes());
		serve("warcraft_gz_2.0.apk", "APK".getBytes());
		update();
		Intent install = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals("APK", read(new File(install.getData().getPath())));
		assertEquals(saved("warcraft_gz_2.0.apk").getPath(), install.getData().getPath());
	}

	@Test
	public void largeUpdateOffWifiAsksFirst() throws Exception {
		// With 2 MiB listed per patch and no Wi-Fi reported, an alert asks before downloading; the
		// positive button lets the chain go on.
		chain(2 * 1024 * 1024);
		mssjProxyActivityView dialog = start();
		runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		runUntil(() -> dialog.m_UpdateManager == null);
		assertEquals("2", read(saved("localversion")));

		saved("localversion").delete();
		ShadowAlertDialog.reset();
		// Reporting Wi-Fi as connected lets the same large update run with no alert.
		ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		shadowOf(connectivity).setActiveNetworkInfo(wifi);
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		assertEquals("closed", update());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void updateErrorsShownInStateText() throws Exception {
		// A version.txt with only a version line is not complete; a ziplist with no patch starting
		// at the local version 0 fails the same way for ziplist.txt.
		serve("version.txt", "version:1\n".getBytes());
		assertEquals(text(R.string.androidupdateerror_notcomplete) + "(version.txt)", update());
		version("2");
		serve("ziplist.txt", "5,6,10\n".getBytes());
		assertEquals(text(R.string.androidupdateerror_notcomplete) + "(ziplist.txt)", update());
		serve("ziplist.txt", "0,1,10\n".getBytes());
		// A body that is no zip yields no entries, which the unzip step reports as an error for
		// 0.zip.
		serve("0.zip", "not a zip".getBytes());
		assertTrue(update().startsWith(text(R.string.androidupdateerror_unziperror) + "(0.zip)"));
	}

	@Test
	public void oldCacheIsRemovedFirst() throws Exception {
		version("1");
		serve("ziplist.txt", "0,1,10\n".getBytes());
		serve("0.zip", zip("localversion", "1"));
		// Two saved states each lead to the cache being wiped before the patch: first a
		// packagetype of "old" with localversion 5, then localversion 0. In both cases old.txt is
		// gone afterwards and localversion holds 1 from 0.zip.
		for (String[] cache : new String[][] { { "packagetype", "old" }, { "localversion", "0" } }) {
			saved("").mkdirs();
			Files.write(saved("old.txt").toPath(), "old".getBytes());
			Files.write(saved("localversion").toPath(), "5".getBytes());
			Files.write(saved(cache[0]).toPath(), cache[1].getBytes());
			assertEquals("closed", update());
			assertFalse(saved("old.txt").exists());
			assertEquals("1", read(saved("localversion")));
		}
	}

	@Test
	public void statisticsReachServer() throws Exception {
		version("0");
		update();
		// Statistics are posted from background threads, so the test waits for at least six: type
		// 0 with the device details, then steps 1 and 3 to 6.
		runUntil(() -> posts.size() >= 6);
		String all = String.join("\n", posts);
		assertTrue(all, all.matches("(?s).*type=0&result=true&info=&sys=0&cpu=[^&]*&memory=\\d+/[1-9]\\d*&.*&platform=2002&.*client_ver=warcraft_gz_1.0&.*"));
		for (String step : new String[] { "1", "3", "4", "5", "6" })
			assertTrue(all, all.contains("type=" + step + "&result=true"));
	}

	@Test
	public void expansionProgressShownInDialog() throws Exception {
		mssjProxyActivityView dialog = start();
		// Waits until the dialog has been invoked, so that its expansion listener is set before it
		// is called.
		runUntil(() -> dialog.m_isInvoked);
		DownloadProgressInfo progress = new DownloadProgressInfo();
		progress.mOverallProgress = 3L * 1024 * 1024;
		progress.mOverallTotal = 6L * 1024 * 1024;
		dialog.DownloadProgressListenerCallBack.onFinish(progress);
		assertEquals("1MB/2MB", dialog.m_TextRight1.getText().toString());
		// Overall progress divided by total: 3 MiB of 6 MiB gives 0.5.
		assertEquals(0.5f, dialog.m_fProgressCur, 0.001f);
	}

	/**
	 * Error texts come from string resources, so the assertions follow any change to their
	 * wording.
	 */
	static String text(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}
}
