/*
 * Each lifecycle callback first runs UnityPlayerActivity's own handling, then hands the same event
 * and its arguments to the matching static method of AndroidClass. onCreate reads the version,
 * fallback version and statistics addresses from string resources into AndroidClass before
 * AndroidClass.Init runs. The tests overwrite these fields after setup() and only then idle the
 * looper, so work that Init posts to the main looper sees the overwritten addresses.
 */
package com.obbenex.warcraft;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.unity3d.player.UnityPlayerActivity;
import com.yahgame.xrising.sea.R;

// The game's launcher activity: sets the server addresses, starts the SDK and forwards the lifecycle to it
public class MainActivity extends UnityPlayerActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AndroidClass.m_strVersionURL = getString(R.string.version_url);
		AndroidClass.m_strVersionURLNew = getString(R.string.version_url_ip);
		AndroidClass.m_strPostInfoURL = getString(R.string.post_info_url);
		// Copies preferences stored under this activity's class name into the package-named
		// preferences; AndroidClassTest shows this happens only while the package preferences are
		// empty, so a later start keeps values already copied.
		mssjProxyActivityView.copyPlayerPrefs(this, new String[] { getClass().getName() });
		AndroidClass.Init(savedInstanceState);
	}

	@Override
	protected void onStart() {
		super.onStart();
		AndroidClass.Start();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		AndroidClass.Restart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		AndroidClass.Resume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		AndroidClass.Pause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		AndroidClass.Stop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AndroidClass.Destroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		AndroidClass.NewIntent(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The request and result codes reach AndroidClass unchanged; lifecycleReachesSdk checks
		// that they appear as "onActivityResult 1 2".
		AndroidClass.ActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		AndroidClass.ConfigurationChanged(newConfig);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		AndroidClass.SaveInstanceState(outState);
	}

	// The game decides on exit itself (ExitSDK), so the key does not finish the activity here
	@Override
	public void onBackPressed() {
		AndroidClass.BackPressed();
	}
}
