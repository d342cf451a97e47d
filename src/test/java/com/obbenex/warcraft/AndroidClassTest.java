/*
 * Drives AndroidClass the way the game's scripts do, then checks what comes out: Robolectric log
 * lines under the tags Unity and AkSDK, intents the activity starts, files, preferences, and the
 * form posts that the local server records. Each test calls GameRun's start() first, which resets
 * AndroidClass's static login, role and download flags, because that state otherwise carries over
 * from one test to the next. Work that AndroidClass posts runs only when a test calls idle() or
 * runUntil(), so assertions come after one of them.
 */
package com.obbenex.warcraft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Environment;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class AndroidClassTest extends GameRun {
	/**
	 * The log tags under which the Unity message sink and the SDK record each call.
	 */
	static final String UNITY = "Unity", SDK = "AkSDK";

	/**
	 * The limit -1 keeps trailing empty pieces, so pieces minus one is the number of matches:
	 * "login\nlogin" splits into three pieces and gives 2. text is a regular expression, not a
	 * literal.
	 */
	int count(String tag, String text) {
		return logs(tag).split(text, -1).length - 1;
	}

	/**
	 * Pushes the values in the order roleId, roleName, roleLevel, serverId, serverName, which is
	 * how they come back in the role strings checked below.
	 */
	void startWithRole() {
		start();
		for (String value : new String[] { "r1", "Hero", "3", "s1", "Server 1" })
			AndroidClass.PushPlayerData(value);
	}

	@Test
	public void loginOnceUntilLogout() throws Exception {
		start();
		AndroidClass.Login();
		idle();
		// The token may be any non-empty string; the channel 2002 and sdk "1" must match exactly.
		assertTrue(logs(UNITY), logs(UNITY).matches("Main Camera\\.OnPlatformMessage\\(\\{\"event\":\"createUser\".*\"channelId\":2002,"
				+ "\"dataJson\":\\{\"token\":\"[^\"]+\",\"sdk\":\"1\"\\}\\}\\)"));
		// A second Login while logged in does not reach the SDK, so the count stays at 1.
		AndroidClass.Login();
		idle();
		assertEquals(1, count(SDK, "login"));
		AndroidClass.Logout();
		idle();
		// Logout tells Unity "relogin" and allows the next Login through, which brings the count
		// to 2.
		assertTrue(logs(UNITY).endsWith("OnPlatformMessage(relogin)"));
		AndroidClass.Login();
		idle();
		assertEquals(2, count(SDK, "login"));
	}

	@Test
	public void roleReportsCreateRoleOnce() throws Exception {
		startWithRole();
		// OnCreateRole marks the role as new, so the first submit reports createRole and the
		// second reports only enterGame.
		AndroidClass.OnCreateRole();
		AndroidClass.SubmitPlayerData();
		AndroidClass.SubmitPlayerData();
		AndroidClass.Clear();
		// OnLevelChange takes the level from the second pushed value; the first, "x", appears
		// nowhere in the expected roleUpLevel line.
		AndroidClass.Push("x");
		AndroidClass.Push("4");
		AndroidClass.OnLevelChange();
		idle();
		String role = "roleId=r1,roleName=Hero,roleLevel=3,serverId=s1,serverName=Server 1";
		assertEquals(2, count(SDK, "enterGame " + role));
		assertEquals(1, count(SDK, "createRole " + role));
		assertEquals(1, count(SDK, "roleUpLevel roleId=r1,roleName=Hero,roleLevel=4,serverId=s1,serverName=Server 1"));
	}

	@Test
	public void payNamesProductByAmountAndStaysUnpaid() throws Exception {
		startWithRole();
		for (String amount : new String[] { "300", "600", "980" }) {
			AndroidClass.Clear();
			// Pushed in the order amount, order id, product id, an unused empty field and price;
			// the amount selects the product name: 300 gives the Normal Monthly Card, 600 the
			// Luxury one and 980 "980Diamond".
			for (String value : new String[] { amount, "order" + amount, "p" + amount, "", "9.99" })
				AndroidClass.Push(value);
			AndroidClass.Pay();
		}
		idle();
		assertTrue(logs(SDK).contains("pay cpBill=order300,productId=p300,productName=Normal Monthly Card,productDesc=Buy Normal Monthly Card,"
				+ "price=9.99,extension=order300,serverId=s1,serverName=Server 1,roleId=r1,roleLevel=3,roleName=Hero"));
		assertTrue(logs(SDK).contains("productName=Luxury Monthly Card"));
		assertTrue(logs(SDK).contains("productName=980Diamond"));
		// Paying reports nothing back to Unity, so the Unity log stays empty.
		assertEquals("", logs(UNITY));
	}

	@Test
	public void inviteExitAndOpenUrl() throws Exception {
		start();
		// The argument is split on '|': the empty first field is dropped, then the link and the
		// message reach the SDK.
		AndroidClass.InviteFriends("|http://invite|Join us");
		AndroidClass.ExitSDK();
		AndroidClass.Clear();
		AndroidClass.Push("http://news");
		AndroidClass.OpenURL();
		idle();
		assertTrue(logs(SDK).contains("FBGameInvite http://invite Join us"));
		// ExitSDK only asks the game through Unity ("tryexitgame") and leaves the decision to it.
		assertEquals("Main Camera.OnPlatformMessage(tryexitgame)", logs(UNITY));
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://news", view.getDataString());
	}

	@Test
	public void postReachesServerWithMemoryAndImei() throws Exception {
		start();
		AndroidClass.Post("7", "success", "level up");
		// The post is sent from a background thread, so the test waits until the server has
		// recorded it.
		runUntil(() -> posts.stream().anyMatch(post -> post.contains("type=7")));
		// memory and an empty imei are appended after the three constructor fields; memory is
		// "available/total", and the total must not be zero.
		assertTrue(posts.toString(), posts.stream().anyMatch(post -> post.matches("POST /post type=7&result=true&info=level up&memory=\\d+/[1-9]\\d*&imei=")));
	}

	@Test
	public void deviceAndPlatformFacts() throws Exception {
		start();
		String[] facts = { AndroidClass.PlatformID(), AndroidClass.PlatformName(), AndroidClass.Language(), AndroidClass.OSID(),
				AndroidClass.IMEI(), AndroidClass.GetPlatformid() };
		// In order: platform id 2002, empty platform name and language, OS id "0", empty IMEI, and
		// "1" from GetPlatformid.
		assertEquals("[2002, , , 0, , 1]", Arrays.toString(facts));
		assertTrue(AndroidClass.AvailMemory().matches("\\d+"));
		assertEquals(activity.getExternalFilesDir(null).getPath() + "/", AndroidClass.DataPath());
	}

	@Test
	public void lifecycleReachesSdk() throws Exception {
		start();
		controller.newIntent(new Intent());
		activity.onActivityResult(1, 2, null);
		activity.onConfigurationChanged(new Configuration());
		controller.saveInstanceState(new Bundle());
		activity.onBackPressed();
		// The controller runs the callbacks in the order a real activity would, which is the order
		// in which they are forwarded.
		controller.pause().stop().restart().destroy();
		for (String call : new String[] { "onCreate", "onStart", "onResume", "onNewIntent", "onActivityResult 1 2", "onConfigurationChanged",
				"onSaveInstanceState", "onBackPressed", "onPause", "onStop", "onRestart", "onDestroy" })
			assertTrue(call, logs(SDK).contains(call));
	}

	@Test
	public void expansionFileUnzippedOnceThenRelaunch() throws Exception {
		String pkg = RuntimeEnvironment.getApplication().getPackageName();
		// The name follows Play's expansion layout, with version code 1 as the test application
		// reports it.
		File obb = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + pkg + "/main.1." + pkg + ".obb");
		obb.getParentFile().mkdirs();
		Files.write(obb.toPath(), zip("res/a.txt", "A"));
		File unzipped = new File(Environment.getExternalStorageDirectory(), "Android/data/" + pkg + "/files/res/a.txt");
		start();
		assertEquals("A", read(unzipped));
		// After unzipping, ".ini" holds "1" and the activity is relaunched.
		assertEquals("1", read(saved(".ini")));
		Intent relaunch = shadowOf(activity).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), relaunch.getComponent().getClassName());

		unzipped.delete();
		// With ".ini" still holding "1", this second start neither unzips again nor relaunches.
		version("0");
		assertEquals("closed", update());
		assertFalse(unzipped.exists());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void prefsCopiedOnlyIntoEmptyPackagePrefs() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences(MainActivity.class.getName(), Context.MODE_PRIVATE).edit()
				.putInt("level", 3).putFloat("volume", 0.5f).putString("name", "Hero").commit();
		start();
		SharedPreferences prefs = app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);
		assertEquals("3 0.5 Hero", prefs.getInt("level", 0) + " " + prefs.getFloat("volume", 0) + " " + prefs.getString("name", null));

		// The package preferences are no longer empty now, so the changed level 9 is not copied
		// and 3 stays.
		app.getSharedPreferences(MainActivity.class.getName(), Context.MODE_PRIVATE).edit().putInt("level", 9).commit();
		start();
		assertEquals(3, prefs.getInt("level", 0));
	}
}
