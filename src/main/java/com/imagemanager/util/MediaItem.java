/*
 * Holds one image's path, grid thumbnail and multi-select flag.
 */
package com.imagemanager.util;

import android.graphics.Bitmap;

/**
 * 相册中的一张图片
 */
public class MediaItem {
	public String mFilePath;
	public Bitmap mThumbnailBitmap;
	public boolean isCheck = false;
}
