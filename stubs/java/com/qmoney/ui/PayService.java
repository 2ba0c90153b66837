/*
 * Stand-in for the payment SDK (stubs/), a billing service that is not rebuilt: pay() plays the payment
 * app, takes no money and answers unpaid ("2", failed) to the request's callback activity. Only a
 * test's own call to answerWith may make it answer another result.
 */
package com.qmoney.ui;

import android.content.Intent;

import com.qmoney.third.OrderInfo;
import com.qmoney.third.PayRequest;

public class PayService {
	private static String payResult = "2";

	public static String generateOrderSignSrc(OrderInfo order) {
		return "orderId=" + order.getOrderId() + "&amt=" + order.getAmt() + "&merchantName="
				+ order.getMerchantName() + "&productName=" + order.getProductName() + "&unitPrice="
				+ order.getUnitPrice() + "&total=" + order.getTotal() + "&merchantOrderTime="
				+ order.getMerchantOrderTime();
	}

	public static String generateCardQuerySignSrc(String merchantId, String terminalId, String partnerUserId) {
		return "merchantId=" + merchantId + "&terminalId=" + terminalId + "&partnerUserId=" + partnerUserId;
	}

	public static void pay(PayRequest request) {
		Intent intent = new Intent();
		intent.setClassName(request.getCallbackPackageName(), request.getCallbackClassName());
		intent.putExtra("orderId", request.getOrder().getOrderId());
		intent.putExtra("payResult", payResult);
		request.getActivity().startActivity(intent);
	}

	/** For tests only: the result the next payments answer. */
	public static void answerWith(String result) {
		payResult = result;
	}
}
