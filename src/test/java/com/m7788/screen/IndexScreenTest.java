/*
 * Drives the main web screen through Robolectric and checks what it loads, shows and starts.
 * open() builds a fresh IndexScreen and captures its WebView and the bridge object registered as
 * "android", so every test calls open() before it touches screen, web or page. Small helpers then
 * read the last loaded URL, label texts and the class of the next started activity. Input reaches
 * the screen through saved records, bridge calls, pushed WebView history and the mall server that
 * AppTestCase starts. Results are read from the WebView shadow, toasts, dialogs, records and the
 * two DAOs.
 */
package com.m7788.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.m7788.dao.HUrlDaoImpl;
import com.m7788.dao.UploadProDataDaoImpl;
import com.m7788.po.HistoryUrl;
import com.m7788.po.UploadProData;
import com.m7788.util.AppUtil;
import com.m7788.util.DialogChooseMenu;
import com.m7788.util.HtmlInterface;
import com.m7788.util.HttpService;

import java.util.Map;
import java.util.Properties;

import mall.MallServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class IndexScreenTest extends AppTestCase {
	/**
	 * Kept so a test can drive later lifecycle steps on the same screen, such as pause() then
	 * resume() to make it reload.
	 */
	private ActivityController<IndexScreen> controller;
	private IndexScreen screen;
	private WebView web;
	/** the bridge object the page calls as window.android */
	private HtmlInterface page;

	/**
	 * Each call builds a new activity and overwrites screen, web and page, so an earlier open()
	 * leaves them pointing at the newest screen only. The bridge is read back from the WebView
	 * shadow under the same name the page script uses.
	 */
	private void open() {
		controller = Robolectric.buildActivity(IndexScreen.class).setup();
		screen = controller.get();
		web = screen.findViewById(R.id.ws_webview);
		page = (HtmlInterface) shadowOf(web).getJavascriptInterface("android");
	}

	/**
	 * The shadow records the URL of the latest load; moves through history are checked with
	 * web.getUrl() instead.
	 */
	private String loaded() {
		return shadowOf(web).getLastLoadedUrl();
	}

	private String text(int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/**
	 * Takes the next started intent off the application shadow, so two calls in a row see two
	 * different starts. Nothing started gives a null intent and so a NullPointerException here.
	 */
	private String started() {
		return nextStarted().getComponent().getClassName();
	}

	/**
	 * Menu adapters hold one Map per row. The first row whose values contain the label is clicked,
	 * with its index passed as both position and id. A missing label fails with its name rather
	 * than clicking some other row.
	 */
	private static void clickItem(ListView list, String label) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (((Map<?, ?>) list.getAdapter().getItem(i)).containsValue(label)) {
				list.performItemClick(null, i, i);
				return;
			}
		}
		throw new AssertionError("no entry " + label);
	}

	/**
	 * Opens the menu from button7 and picks the row in the newest dialog's list. It then drains
	 * the main looper so anything the click posts has run before the caller asserts.
	 */
	private void menu(String label) {
		screen.findViewById(R.id.button7).performClick();
		clickItem((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.duf_listview), label);
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	@Test
	public void openingLoadsTheMallWithTheUserAgentAndTheSavedTips() {
		// The records are seeded before open() because the screen reads them while it is set up.
		// The header User-Agent1 must join pt, ver, the saved token and ua; with tk1 and UA that
		// gives pt=2&ver=3&token=tk1&ua=UA.
		AppUtil.saveRecord(app, "token", "tk1");
		AppUtil.saveRecord(app, "defaultUa", "UA");
		AppUtil.saveRecord(app, "itlt", "今日订单");
		AppUtil.saveRecord(app, "itlt2", "店铺管理");
		open();
		assertTrue(loaded(), loaded().matches("https://m\\.shop\\.example/\\?\\d+"));
		assertEquals("pt=2&ver=3&token=tk1&ua=UA", shadowOf(web).getLastAdditionalHttpHeaders().get("User-Agent1"));
		assertEquals("今日订单", text(R.id.ws_tv_titlel));
		assertEquals("店铺管理", text(R.id.ws_tv_titlelm));
	}

	@Test
	public void bottomBarMovesThroughThePages() {
		// The two pushed history entries give the first two buttons something to step through:
		// button1 lands on a.asp and button2 on list.asp.
		open();
		String home = loaded();
		shadowOf(web).pushEntryToHistory("http://m.shop.example/a.asp");
		shadowOf(web).pushEntryToHistory("http://m.shop.example/list.asp");
		screen.findViewById(R.id.button1).performClick();
		assertEquals("http://m.shop.example/a.asp", web.getUrl());
		screen.findViewById(R.id.button2).performClick();
		assertEquals("http://m.shop.example/list.asp", web.getUrl());

		// The first press of button3 reloads once. After a newer history entry is pushed, a second
		// press leaves the reload count at 1 and loads that entry's URL instead.
		screen.findViewById(R.id.button3).performClick();
		assertEquals(1, shadowOf(web).getReloadInvocations());
		shadowOf(web).pushEntryToHistory("http://m.shop.example/list.asp?page=2");
		screen.findViewById(R.id.button3).performClick();
		assertEquals(1, shadowOf(web).getReloadInvocations());
		assertEquals("http://m.shop.example/list.asp?page=2", loaded());

		// button4 loads the home URL that was loaded at open. button5 scrolls to the top. button6
		// scrolls to the bottom, meaning content height times scale minus view height.
		screen.findViewById(R.id.button4).performClick();
		assertEquals(home, loaded());
		web.scrollTo(0, 50);
		screen.findViewById(R.id.button5).performClick();
		assertEquals(0, web.getScrollY());
		screen.findViewById(R.id.button6).performClick();
		assertEquals((int) (web.getContentHeight() * web.getScale()) - web.getHeight(), web.getScrollY());
	}

	@Test
	public void menuLoadsItsPagesAndRunsTheAppsCommands() throws Exception {
		// The menu is built from the mall's qryMenu answer saved under indexmenu, so HttpService
		// has to exist before qryMenu is called. Each label either loads a page, starts a screen
		// or shows a toast.
		HttpService.getInstance(app);
		AppUtil.saveRecord(app, "indexmenu", HttpService.qryMenu());
		open();
		menu("我的订单");
		assertEquals("http://m.shop.example/order.asp", loaded());
		menu("浏览历史");
		assertEquals(HistoryUrlScreen.class.getName(), started());
		menu("版本信息");
		assertEquals("版本号:1.3", ShadowToast.getTextOfLatestToast());
		menu("释放内存");
		assertTrue(ShadowToast.getTextOfLatestToast().matches("已释放内存\\d+M"));
		menu("清除COOKIE");
		assertEquals("COOKIE清除成功!", ShadowToast.getTextOfLatestToast());

		// One history row and one upload row are stored first, so the exit path can be seen to
		// clear both tables and finish the screen once the dialog is confirmed.
		new HUrlDaoImpl(app).insert(new HistoryUrl("http://m.shop.example/", "首页"));
		new UploadProDataDaoImpl(app).insert(new UploadProData());
		menu("退出");
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否退出7788助手？", shadowOf(exit).getTitle().toString());
		exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(new HUrlDaoImpl(app).rawQuery("select * from HistoryUrl", new String[] {}).isEmpty());
		assertTrue(new UploadProDataDaoImpl(app).find().isEmpty());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void titleTipsFromThePage() throws Exception {
		// The looper is idled after the bridge calls so that whatever they post has reached the
		// labels.
		open();
		page.showLeftTip("待发货", "http://m.shop.example/send.asp");
		page.showLeftTipMaster("店铺", "http://m.shop.example/shop.asp");
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("待发货", text(R.id.ws_tv_titlel));
		assertEquals("店铺", text(R.id.ws_tv_titlelm));
		// another app's broadcast, sent without the app's permission, is not taken
		AppUtil.saveRecord(app, "itlt", "别家");
		// itlt was changed first, so taking the broadcast would show a different left tip. A
		// second installed package gives a context with another package name to send from.
		PackageInfo other = new PackageInfo();
		other.packageName = "com.other";
		shadowOf(app.getPackageManager()).installPackage(other);
		app.createPackageContext("com.other", 0).sendBroadcast(new Intent("android.intent.action.stoa").putExtra("operation", 55));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("待发货", text(R.id.ws_tv_titlel));
		// Tapping each title area loads the URL that the page passed with that tip.
		screen.findViewById(R.id.ws_rl_titlel).performClick();
		assertEquals("http://m.shop.example/send.asp", loaded());
		screen.findViewById(R.id.ws_rl_titlelm).performClick();
		assertEquals("http://m.shop.example/shop.asp", loaded());

		// The second argument is a JSON menu whose arr rows become the list shown on tapping the
		// message area, and the third is the badge count. The badge is the second child of the
		// icon's parent, and the screen's sound pool must have played R.raw.open.
		page.showRightTip("新消息", "{\"ret\":\"1\",\"arr\":[{\"menu\":\"新订单\",\"url\":\"http://m.shop.example/new.asp\"}]}", "3");
		shadowOf(android.os.Looper.getMainLooper()).idle();
		View mess = screen.findViewById(R.id.ws_iv_mess);
		TextView badge = (TextView) ((ViewGroup) mess.getParent()).getChildAt(1);
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertEquals("3", badge.getText().toString());
		assertEquals(View.VISIBLE, mess.getVisibility());
		assertTrue(shadowOf(screen.soundPool).wasResourcePlayed(R.raw.open));

		// Tapping the message area hides the badge and opens the list. Picking 新订单 loads that
		// row's url.
		screen.findViewById(R.id.ws_rl_mess).performClick();
		assertEquals(View.GONE, badge.getVisibility());
		clickItem((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.duf_listview), "新订单");
		assertEquals("http://m.shop.example/new.asp", loaded());

		// An empty menu with count 1, followed by all-empty arguments, must leave the badge hidden
		// and the right title empty.
		page.showRightTip("新消息", "", "1");
		shadowOf(android.os.Looper.getMainLooper()).idle();
		page.showRightTip("", "", "");
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(View.GONE, badge.getVisibility());
		assertEquals("", text(R.id.ws_tv_right_title));
	}

	@Test
	public void bridgeOpensTheScreensAndSavesRecords() {
		open();
		// openMenu saves its three arguments as wapActionType, params and flag, and the flag picks
		// the screen: 3 opens the album, 1 the custom camera and 2 the photo screen.
		page.openMenu(1, "url=u&name=n", 3);
		assertEquals("1", record("wapActionType"));
		assertEquals("url=u&name=n", record("params"));
		assertEquals("3", record("flag"));
		assertEquals(AlbumScreen.class.getName(), started());
		page.openMenu(1, "", 1);
		assertEquals(CustomCamera.class.getName(), started());
		page.openMenu(1, "", 2);
		assertEquals(TakePhotoScreen.class.getName(), started());

		// show_menu must raise a DialogChooseMenu. Its camera row starts CustomCamera and its file
		// row starts AlbumScreen.
		page.show_menu();
		Dialog choose = ShadowDialog.getLatestDialog();
		assertTrue(choose instanceof DialogChooseMenu);
		choose.findViewById(R.id.dcm_ll_camera).performClick();
		assertEquals(CustomCamera.class.getName(), started());
		page.show_menu();
		choose.findViewById(R.id.dcm_ll_file).performClick();
		assertEquals(AlbumScreen.class.getName(), started());

		page.showToast("你好");
		assertEquals("你好", ShadowToast.getTextOfLatestToast());
		// Each setter writes one record. The four are checked together in one space-joined string.
		page.saveToken("tk2");
		page.setShopKeeperId("k");
		page.setShopFileId("f");
		page.setfName("n");
		assertEquals("tk2 k f n", record("token") + " " + record("shopKeeperId") + " " + record("shopFileId") + " " + record("fName"));

		// login must hand over to LoginScreen with key changeUser and finish this screen.
		page.login();
		Intent login = nextStarted();
		assertEquals(LoginScreen.class.getName(), login.getComponent().getClassName());
		assertEquals("changeUser", login.getStringExtra("key"));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void historyFilesFinishedPagesAndReopensOne() {
		open();
		// Each finished page makes the screen load javascript:android.showSource(document.title).
		// The test plays the page's part by calling showSource with a title itself.
		for (int i = 1; i <= 12; i++) {
			shadowOf(web).getWebViewClient().onPageFinished(web, "http://m.shop.example/p" + i);
			assertEquals("javascript:android.showSource(document.title)", loaded());
			page.showSource("第" + i + "页");
		}
		ActivityController<HistoryUrlScreen> history = Robolectric.buildActivity(HistoryUrlScreen.class).setup();
		ListView list = history.get().findViewById(R.id.hus_listview);
		// Twelve pages were filed but only ten are listed, newest first and numbered from 1、, so
		// the top row is 第12页.
		assertEquals(10, list.getAdapter().getCount());
		Map<?, ?> first = (Map<?, ?>) list.getAdapter().getItem(0);
		assertEquals("第12页", first.get("title"));
		assertEquals("1、", first.get("po"));
		// Position 2 is the third newest entry, p10. Clicking it closes the list, and resuming the
		// index screen then loads that page.
		list.performItemClick(null, 2, 2);
		assertTrue(history.get().isFinishing());

		controller.pause().resume();
		assertEquals("http://m.shop.example/p10", loaded());
	}

	@Test
	public void updateIsOfferedOnlyBelowTheNewestVersion() throws Exception {
		// The version check runs in the background, so waitFor polls until the offer dialog
		// appears. Its positive button must open the download URL with ACTION_VIEW.
		open();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("修复了上传问题", shadowOf(offer).getMessage().toString());
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Intent download = nextStarted();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals("http://m.mall.example/download/app.apk", download.getDataString());

		Properties data = MallServer.load("stubs/mall.properties");
		data.setProperty("version", "3");
		// The server is restarted with version 3 and the screen opened again; no new dialog may
		// appear, so the latest one is still the first offer.
		startMall(data);
		open();
		// A fixed pause instead of waitFor, because the expected outcome is that nothing shows up.
		Thread.sleep(1000);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertSame(offer, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void backKeyAsksTwiceBeforeExit() {
		open();
		// The first back press only warns with a toast; a second press straight after asks for
		// confirmation in the exit dialog.
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("是否退出7788助手？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}
}
