package com.m7788.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.imagemanager.util.CacheService;
import com.imagemanager.util.MediaSet;
import com.m7788.util.AppUtil;
import com.m7788.util.HtmlInterface;

import java.io.File;
import java.time.Duration;
import java.util.Properties;

import mall.MallServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class StartLoginTest extends AppTestCase {

	private Activity launch() throws Exception {
		Intent intent = app.getPackageManager().getLaunchIntentForPackage("com.m7788.screen");
		return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class),
				intent).setup().get();
	}

	@Test
	public void launcherFetchesTheMallAndOpensLoginAfterOneSecond() throws Exception {
		File album = new File(Environment.getExternalStorageDirectory(), "shop-album");
		jpeg(album, "a.jpg", 8, 8);
		Properties data = MallServer.load("stubs/mall.properties");
		data.setProperty("album.1", album.getAbsolutePath());
		startMall(data);
		// the device's second DCIM path, there but not a folder that can be listed
		File dcim = new File("/mnt/emmc/dcim");
		dcim.getParentFile().mkdirs();
		dcim.getParentFile().deleteOnExit();
		dcim.createNewFile();
		dcim.deleteOnExit();

		Activity splash = launch();
		assertTrue(splash instanceof StartScreen);
		waitFor(() -> record("indexmenu").length() > 0 && record("itlu2").length() > 0);
		assertTrue(record("indexmenu").contains("我的订单"));
		assertEquals("今日订单", record("itlt"));
		assertEquals("http://m.shop.example/today.asp", record("itlu"));
		assertEquals("店铺管理", record("itlt2"));
		assertTrue(record("defaultUa").length() > 0);
		String photo = new File(album, "a.jpg").getAbsolutePath();
		waitFor(() -> {
			CacheService.computeDirtySets(app);
			CacheService.startCache(app, true);
			for (MediaSet set : CacheService.loadMediaSets(true, false)) {
				if (set.getItems().get(0).mFilePath.equals(photo)) {
					return true;
				}
			}
			return false;
		});

		assertNull(nextStarted());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(LoginScreen.class.getName(), nextStarted().getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void splashWithTheServerDownKeepsTheOldRecords() throws Exception {
		server.stop();
		AppUtil.saveRecord(app, "indexmenu", "old");
		launch();
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(LoginScreen.class.getName(), nextStarted().getComponent().getClassName());
		assertEquals("old", record("indexmenu"));
	}

	private LoginScreen loginForm(String account, String pass, String pass2, int... ticked) {
		LoginScreen screen = start(LoginScreen.class);
		((EditText) screen.findViewById(R.id.ls_et_account)).setText(account);
		((EditText) screen.findViewById(R.id.ls_et_password)).setText(pass);
		((EditText) screen.findViewById(R.id.ls_et_password2)).setText(pass2);
		for (int box : ticked) {
			((CheckBox) screen.findViewById(box)).setChecked(true);
		}
		screen.findViewById(R.id.ls_btn_login).performClick();
		return screen;
	}

	@Test
	public void rightAccountLogsInAndOpensTheMainScreen() throws Exception {
		loginForm("demo", "abc123", "xyz789");
		waitFor(() -> record("token").length() > 0);
		assertEquals("1001", record("SID"));
		assertEquals("2001", record("TPID"));
		assertEquals("演示小店", record("shopName"));
		assertTrue(record("urlUpload").endsWith(MallServer.UPLOAD_PATH));
		assertEquals(IndexScreen.class.getName(), nextStarted().getComponent().getClassName());
	}

	private String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void ticksKeepThePasswordsAndAutoLoginForTheNextStart() throws Exception {
		LoginScreen screen = loginForm("ushop", "pass1", "pass2", R.id.ls_ck_auto_login);
		waitFor(() -> record("token").length() > 0);
		new HtmlInterface(screen, screen, null).saveToken("");
		start(LoginScreen.class);
		assertEquals("账户或者密码为空，无法自动登录。", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		screen = loginForm("demo", "abc123", "xyz789", R.id.ls_ck_save_pass, R.id.ls_ck_auto_login);
		waitFor(() -> record("token").length() > 0);
		new HtmlInterface(screen, screen, null).saveToken("");
		screen = start(LoginScreen.class);
		assertEquals("demo", text(screen, R.id.ls_et_account));
		assertEquals("abc123", text(screen, R.id.ls_et_password));
		assertEquals("xyz789", text(screen, R.id.ls_et_password2));
		assertTrue(((CheckBox) screen.findViewById(R.id.ls_ck_save_pass)).isChecked());
		assertTrue(((CheckBox) screen.findViewById(R.id.ls_ck_auto_login)).isChecked());
	}

	@Test
	public void wrongPasswordShowsTheServersReason() throws Exception {
		loginForm("demo", "abc123", "wrong");
		waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("", record("token"));
		assertNull(nextStarted());
	}

	@Test
	public void formChecksItsFieldsAndTheNetwork() throws Exception {
		loginForm("demo", "", "xyz789");
		assertEquals("请输入用户名和密码", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		loginForm("demo", "abc123", "xyz789");
		assertEquals("请先启用网络", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void savedTokenSkipsTheFormUnlessTheUserIsChanged() throws Exception {
		AppUtil.saveRecord(app, "token", "t0k3n");
		AppUtil.saveRecord(app, "account", "demo");
		LoginScreen screen = start(LoginScreen.class);
		assertEquals(IndexScreen.class.getName(), nextStarted().getComponent().getClassName());
		assertTrue(screen.isFinishing());

		Intent change = new Intent(app, LoginScreen.class).putExtra("key", "changeUser");
		screen = Robolectric.buildActivity(LoginScreen.class, change).setup().get();
		assertNull(nextStarted());
		assertEquals("", ((EditText) screen.findViewById(R.id.ls_et_account)).getText().toString());
	}

	@Test
	public void registerChecksEachFieldInOrder() throws Exception {
		LoginScreen login = start(LoginScreen.class);
		login.findViewById(R.id.ls_btn_return).performClick();
		Intent intent = nextStarted();
		assertEquals(RegisterScreen.class.getName(), intent.getComponent().getClassName());
		RegisterScreen screen = Robolectric.buildActivity(RegisterScreen.class, intent).setup().get();
		String[] fields = { null, "请输入用户名", "请输入第一层密码", "请输入第二层密码" };
		int[] ids = { R.id.rs_et_name, R.id.rs_et_pass, R.id.rs_et_pass2 };
		for (int i = 1; i <= 3; i++) {
			for (int j = 0; j < 3; j++) {
				((EditText) screen.findViewById(ids[j])).setText(j < i - 1 ? "x" : " ");
			}
			screen.findViewById(R.id.rs_btn_right).performClick();
			assertEquals(fields[i], ShadowToast.getTextOfLatestToast());
		}
		screen.findViewById(R.id.rs_btn_left).performClick();
		assertTrue(screen.isFinishing());
	}
}
