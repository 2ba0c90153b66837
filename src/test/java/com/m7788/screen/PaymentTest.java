/*
 * Checks payment from the page's payMoney bridge call, through the payment SDK and back through
 * PaymentScreen. pay() builds an index screen with cart and pay pages in its history, calls
 * payMoney, drains the looper and returns the next started intent, which is the SDK's callback.
 * PayService.answerWith sets the answer that callback carries: "2" from AppTestCase's setup, and
 * "1" in the paid test.
 */
package com.m7788.screen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.m7788.util.Constant;
import com.m7788.util.HtmlInterface;
import com.qmoney.ui.PayService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class PaymentTest extends AppTestCase {
	/**
	 * Reassigned by each pay() call, so after a loop it holds the screen from the latest payment.
	 */
	private ActivityController<IndexScreen> controller;
	private WebView web;

	/** The page asks the bridge to pay; returns the intent the payment SDK called back with. */
	private Intent pay(String partnerUserId, String orderId) {
		controller = Robolectric.buildActivity(IndexScreen.class).setup();
		web = controller.get().findViewById(R.id.ws_webview);
		shadowOf(web).pushEntryToHistory("http://m.shop.example/cart.asp");
		shadowOf(web).pushEntryToHistory("http://m.shop.example/pay.asp");
		HtmlInterface page = (HtmlInterface) shadowOf(web).getJavascriptInterface("android");
		// Arguments are merchant, product, price, count, amount, partner user and order. In the
		// complete case they are saved as PMN, PPN, PP, PT, PA, PUI and POI.
		page.payMoney("7788商城", "衬衫", "50", "2", "100", partnerUserId, orderId);
		shadowOf(Looper.getMainLooper()).idle();
		return nextStarted();
	}

	@Test
	public void incompleteOrderIsRefused() {
		// An empty order id stops the payment: no intent is started, a toast explains why and none
		// of the seven records is written.
		assertNull(pay("u100", ""));
		assertEquals("订单数据未填写完整，无法支付", ShadowToast.getTextOfLatestToast());
		assertEquals("", record("POI") + record("PA") + record("PMN") + record("PPN") + record("PUI") + record("PP") + record("PT"));
	}

	@Test
	public void completeOrderGoesToTheSdkAndComesBackUnpaid() {
		Intent callback = pay("u100", "A001");
		assertEquals("A001|100|7788商城|衬衫|u100|50|2", record("POI") + "|" + record("PA") + "|" + record("PMN") + "|"
				+ record("PPN") + "|" + record("PUI") + "|" + record("PP") + "|" + record("PT"));
		// Once the SDK is started the WebView steps back from pay.asp to cart.asp. With the
		// default answer 2, PaymentScreen reports failure, finishes and leaves PLU empty.
		assertEquals("http://m.shop.example/cart.asp", web.getUrl());
		assertEquals(PaymentScreen.class.getName(), callback.getComponent().getClassName());
		PaymentScreen screen = Robolectric.buildActivity(PaymentScreen.class, callback).setup().get();
		assertEquals("订单号：A001，支付结果：失败", ShadowToast.getTextOfLatestToast());
		assertTrue(screen.isFinishing());
		assertEquals("", record("PLU"));
	}

	@Test
	public void paidOrderIsReportedAndThePayListShows() throws Exception {
		// With answer 1, each payment sets PLU to true and sends a report to the mall. Resuming
		// the index screen clears PLU and loads the pay list. Partners starting with u use the
		// user insert path and list, and others use the shoper ones. reports is the expected total
		// count, so waitFor can tell that this round's report has arrived.
		PayService.answerWith("1");
		for (String partner : new String[] { "u100", "s200" }) {
			final int reports = server.payResults.size() + 1;
			Robolectric.buildActivity(PaymentScreen.class, pay(partner, "B" + partner)).setup();
			assertEquals("订单号：B" + partner + "，支付结果：成功", ShadowToast.getTextOfLatestToast());
			assertEquals("true", record("PLU"));
			waitFor(() -> server.payResults.size() == reports);
			controller.pause().resume();
			assertEquals("", record("PLU"));
			boolean user = partner.startsWith("u");
			assertArrayEquals(new String[] {
					user ? "/mini/pay/99bill/99bill_insert_user_soft_m.asp" : "/mini/pay/99bill/99bill_insert_shoper_soft_m.asp",
					partner, "B" + partner }, server.payResults.get(reports - 1));
			assertEquals(user ? Constant.PAY_LIST_USER_URL : Constant.PAY_LIST_SHOPER_URL, shadowOf(web).getLastLoadedUrl());
		}
	}
}
