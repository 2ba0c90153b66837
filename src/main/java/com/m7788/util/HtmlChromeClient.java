/*
 * Forwards each WebView loading progress value, from 0 to 100, to a listener before the default
 * handling runs.
 */
package com.m7788.util;

import android.content.Context;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * 把页面加载进度交给界面
 */
public class HtmlChromeClient extends WebChromeClient {
	private OnProgressChangedListener onProgressChangedListener;

	public HtmlChromeClient(Context context, OnProgressChangedListener listener) {
		this.onProgressChangedListener = listener;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		// The listener passed to the constructor must be non-null, because every progress change
		// calls it.
		onProgressChangedListener.onProgressChanged(newProgress);
		super.onProgressChanged(view, newProgress);
	}

	public interface OnProgressChangedListener {
		public void onProgressChanged(int newProgress);
	}
}
