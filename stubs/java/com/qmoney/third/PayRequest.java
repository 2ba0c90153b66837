/*
 * Stand-in for the payment SDK's request (stubs/): holds what the app hands the payment app.
 */
package com.qmoney.third;

import android.app.Activity;
import android.webkit.WebView;

public class PayRequest {
	private Activity activity;
	private String callbackPackageName;
	private String callbackClassName;
	private OrderInfo order;

	public PayRequest(Activity activity, Class<?> activityClass, WebView webView, String callbackPackageName,
			String callbackClassName, String merchantId, String terminalId, String partnerUserId, String unused1,
			String unused2, String unused3, String payUrl, OrderInfo order) {
		this.activity = activity;
		this.callbackPackageName = callbackPackageName;
		this.callbackClassName = callbackClassName;
		this.order = order;
	}

	public Activity getActivity() {
		return activity;
	}

	public String getCallbackPackageName() {
		return callbackPackageName;
	}

	public String getCallbackClassName() {
		return callbackClassName;
	}

	public OrderInfo getOrder() {
		return order;
	}
}
