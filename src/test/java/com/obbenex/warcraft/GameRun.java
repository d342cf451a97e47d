package com.obbenex.warcraft;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import updateserver.UpdateServer;

/** Starts the game as the program joins it, against the update server stand-in on a free port. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameRun {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	final List<String> posts = new CopyOnWriteArrayList<>();
	HttpServer server;
	File www;
	String url;
	ActivityController<MainActivity> controller;
	MainActivity activity;

	@Before
	public void startServer() throws IOException {
		www = tmp.newFolder("www");
		server = UpdateServer.start(0, www, posts::add);
		url = "http://localhost:" + server.getAddress().getPort() + "/";
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	/** version.txt for the packaged APK version, newest zip version {@code version}, patches at our server. */
	void version(String version) throws IOException {
		serve("version.txt", (":warcraft_gz_1.0,1\nbaseversion:0\nversion:" + version + "\nversionmini:main," + version
				+ "\nurl:" + url + "\nnews:Hello\\nplayers\n").getBytes());
	}

	void serve(String name, byte[] content) throws IOException {
		Files.write(new File(www, name).toPath(), content);
	}

	/** A patch zip: name, content, name, content... */
	static byte[] zip(String... entries) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			for (int i = 0; i < entries.length; i += 2) {
				zip.putNextEntry(new ZipEntry(entries[i]));
				zip.write(entries[i + 1].getBytes());
			}
		}
		return bytes.toByteArray();
	}

	/** The start, as in a new process: MainActivity created; the server addresses then pointed at the test's port. */
	mssjProxyActivityView start() {
		if (AndroidClass.mProxyAct != null)
			AndroidClass.mProxyAct.DestroyUpdater();
		AndroidClass.mProxyAct = null;
		AndroidClass.m_isLogin = false;
		AndroidClass.m_createdRole = false;
		AndroidClass.m_isNeedDownloadGoogleFile = true;
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		AndroidClass.m_strVersionURLNew = url + "version.txt";
		AndroidClass.m_strVersionURL = url + "version.txt";
		AndroidClass.m_strPostInfoURL = url + "post";
		idle();
		return AndroidClass.mProxyAct;
	}

	/** Starts and runs the update until it ends; the dialog's state text, or "closed" when it is up to date. */
	String update() throws InterruptedException {
		return update(url + "version.txt", url + "version.txt");
	}

	String update(String ipUrl, String versionUrl) throws InterruptedException {
		mssjProxyActivityView dialog = start();
		AndroidClass.m_strVersionURLNew = ipUrl;
		AndroidClass.m_strVersionURL = versionUrl;
		runUntil(() -> dialog.m_UpdateManager == null);
		return dialog.isShowing() ? dialog.m_TextState.getText().toString() : "closed";
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper, with the clock, until done (10 s at most). */
	static void runUntil(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(10);
		}
	}

	static String logs(String tag) {
		return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.joining("\n"));
	}

	static File saved(String name) {
		return new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), name);
	}

	static String read(File file) throws IOException {
		return new String(Files.readAllBytes(file.toPath()));
	}
}
