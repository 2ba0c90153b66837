/*
 * Declares the callback that reports which list position was removed.
 */
package com.m7788.adapter;

/**
 * 上传列表的回调
 */
public class ImageProAdapter {

	public interface OnAdapterChangeListener {
		public void listRemove(int currentItem);
	}
}
