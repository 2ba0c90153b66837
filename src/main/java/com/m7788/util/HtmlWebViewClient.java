/*
 * WebViewClient that keeps navigation inside one WebView and acts at the end of each page load.
 */
package com.m7788.util;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Map;

/**
 * 链接在本WebView内打开并带上请求头；页面加载完后记下地址，并向页面取标题存入历史
 */
public class HtmlWebViewClient extends WebViewClient {
	private Context context;
	private Map<String, String> headers;
	private OnJsWebViewListener onJsWebViewListener;

	public HtmlWebViewClient(Context context, Map<String, String> headers) {
		this.context = context;
		this.headers = headers;
	}

	public void setOnJsWebViewListener(OnJsWebViewListener listener) {
		this.onJsWebViewListener = listener;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Loading the link here with the stored headers and returning true stops the WebView from
		// loading it a second time without them.
		view.loadUrl(url, headers);
		return true;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		// The finished address is stored under Constant.TEMP_URL before the title is requested.
		AppUtil.saveRecord(context, Constant.TEMP_URL, url);
		// Calls showSource with the page title on the JavaScript object registered under the name
		// "android" for this WebView.
		view.loadUrl("javascript:android.showSource(document.title)");
	}

	public interface OnJsWebViewListener {
		public void onJsWebViewEvent(int flag);
	}
}
