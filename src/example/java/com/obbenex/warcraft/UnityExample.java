package com.obbenex.warcraft;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * Does the Unity game's part and no more: starts MainActivity under Robolectric against the update server of the README,
 * runs the main looper until the update dialog closes (one minute at most), then calls AndroidClass as the game's scripts
 * do. The Unity stand-in prints what the game receives.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityExample {
	@Test
	public void run() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		for (int i = 0; i < 1200 && (AndroidClass.mProxyAct == null || AndroidClass.mProxyAct.m_UpdateManager != null); i++) {
			looper.idleFor(Duration.ofMillis(50));
			Thread.sleep(10);
		}
		mssjProxyActivityView dialog = AndroidClass.mProxyAct;
		System.out.println(dialog.isShowing() ? "update stopped: " + dialog.m_TextState.getText() : "update dialog closed");
		File localversion = new File(activity.getExternalFilesDir(null), "localversion");
		System.out.println("localversion: " + (localversion.exists() ? Files.readString(localversion.toPath()) : "none"));

		AndroidClass.Login();
		looper.idle();
		AndroidClass.ClearPlayerData();
		for (String value : new String[] { "1001", "Hero", "1", "1", "Server 1" })
			AndroidClass.PushPlayerData(value);
		AndroidClass.SubmitPlayerData();
		looper.idle();
	}
}
