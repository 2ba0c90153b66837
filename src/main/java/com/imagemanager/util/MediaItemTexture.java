/*
 * Decodes an image file at a reduced size chosen from the configured thumbnail width and height.
 */
package com.imagemanager.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 按配置的大小解出图片的缩略图
 */
public class MediaItemTexture {
	private Config config;
	private MediaItem item;

	public MediaItemTexture(Context context, Config config, MediaItem item) {
		this.config = config;
		this.item = item;
	}

	public Bitmap load() {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(item.mFilePath, opt);
		// Doubles the sample factor while the halved image still covers the target in both
		// directions; for example, 4000x3000 against 200x150 stops at 16 and decodes about
		// 250x187.
		int sample = 1;
		while (opt.outWidth / (sample * 2) >= config.thumbnailWidth
				&& opt.outHeight / (sample * 2) >= config.thumbnailHeight) {
			sample *= 2;
		}
		opt.inSampleSize = sample;
		opt.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(item.mFilePath, opt);
	}

	public static class Config {
		public int thumbnailWidth;
		public int thumbnailHeight;
	}
}
