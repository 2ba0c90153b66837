package com.m7788.screen;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;

import com.m7788.util.AppUtil;
import com.m7788.util.HttpService;
import com.m7788.util.ImageUpload;
import com.qmoney.ui.PayService;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Properties;
import java.util.concurrent.Callable;

import mall.MallServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** Each test runs against a fresh mall server stand-in, reached through the JVM's proxy settings. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
	protected Application app;
	protected MallServer server;

	@Before
	public void startMall() throws Exception {
		app = RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		startMall(MallServer.load("stubs/mall.properties"));
		// the app keeps its upload folder in a static; each test has its own storage
		Field instance = ImageUpload.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		PayService.answerWith("2");
	}

	protected void startMall(Properties data) throws Exception {
		if (server != null) {
			server.stop();
		}
		server = new MallServer(data, 0);
		server.useAsProxy();
	}

	@After
	public void stopMall() {
		server.stop();
	}

	/** Runs the main looper while background work goes on, until the condition holds. */
	protected void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("timed out");
	}

	protected <T extends Activity> T start(Class<T> cls) {
		return Robolectric.buildActivity(cls).setup().get();
	}

	protected Intent nextStarted() {
		return shadowOf(app).getNextStartedActivity();
	}

	protected String record(String key) {
		return AppUtil.getRecord(app, key);
	}

	/** Logs the demo user in at the mall and saves the token, as the login form does. */
	protected void login() throws Exception {
		HttpService.getInstance(app);
		AppUtil.saveRecord(app, "token", new JSONObject(HttpService.login("demo", "abc123", "xyz789")).getString("token"));
	}

	protected static File jpeg(File dir, String name, int width, int height) throws Exception {
		dir.mkdirs();
		File file = new File(dir, name);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.BLUE);
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return file;
	}
}
