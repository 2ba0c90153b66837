/*
 * Shrinks, rotates, watermarks and re-encodes images as JPEG files in one shared cache directory,
 * and can look up a media URI's file path or send a status broadcast. The constructor, usually
 * reached through getInstance, stores the context and cache directory in static fields. The static
 * helpers writeToCache, getRealPathFromURI and sendMesToActivity read those fields, so an instance
 * must be built first. Full-size output goes through readFromUri: a starting sample size, repeated
 * halving until a trial JPEG fits maxSize, rotation, a watermark sized to the picture, then a
 * final write. The small path stretches images to 120x120 and writes an "s_"-prefixed file.
 */
package com.m7788.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import com.m7788.screen.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

public class ImageUpload {

	private static ImageUpload instance;
	/**
	 * Static, so every instance shares one context and each constructor call replaces it.
	 */
	private static Context mContext;
	private static File cacheDir;

	public ImageUpload(Context context) {
		mContext = context;
		setFileDir();
	}

	/**
	 * Only the first call's context is used; later contexts passed here are ignored once the
	 * instance exists.
	 */
	public static ImageUpload getInstance(Context context) {
		if (instance == null) {
			instance = new ImageUpload(context);
		}
		return instance;
	}

	public void setContext(Context c) {
	}

	public void releaseContext() {
	}

	/**
	 * Picks external storage under Constant.IMAGEPATH when it is mounted, otherwise the app's
	 * internal cache directory, and creates the directory if it is missing.
	 */
	private void setFileDir() {
		if (Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED))
			// 优先保存路径为:SDCard
			cacheDir = new File(Environment.getExternalStorageDirectory(),
					Constant.IMAGEPATH);
		else
			cacheDir = mContext.getCacheDir();
		if (!cacheDir.exists())
			cacheDir.mkdirs();

	}

	public File getFileDir() {
		return cacheDir;
	}

	/**
	 * 返回缓存的图片文件路径
	 */
	public String saveBitmapReturnPath(Bitmap bm, int maxSize) {
		// Returns the absolute path of a new millisecond-named JPEG written at quality 80.
		return writeToCache(bm, maxSize);

	}

	/**
	 * 格式化bitmap为file
	 * 
	 * @param maxSize 图片大小
	 */
	public File formatFileFromBitmap(Bitmap bm, int maxSize) {
		String absPath = writeToCache(bm, maxSize);
		// The result file has the same name as the temporary one and sits in the same cacheDir, so
		// it overwrites it; angle 0 means no rotation.
		return readFromUri(absPath, 0, maxSize);

	}

	/**
	 * 格式化bitmap为120*120的小图文件
	 */
	public File formatFileFromBitmapSmall(Bitmap bm) {
		Bitmap small_bmap = zoomImg(bm);

		// The caller's bitmap is recycled here, so it must not be drawn or reused after this call.
		if (bm != null && !bm.isRecycled()) {
			bm.recycle();
		}
		String absPath = writeToCache(small_bmap, 0);
		if (small_bmap != null && !small_bmap.isRecycled()) {
			small_bmap.recycle();
		}

		// Leaves two files in cacheDir: the full-size timestamped JPEG and its "s_" copy.
		File small_file = readFromUriSmall(absPath, 0);
		System.gc();
		return small_file;
	}

	public File readFromUriSmall(String uri, float angle) {
		FileOutputStream fos = null;
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inJustDecodeBounds = true;
		// The first decode only fills outWidth/outHeight; changeOptionSmall then turns bounds mode
		// off for the real decode.
		BitmapFactory.decodeFile(uri, opt);
		opt = changeOptionSmall(opt);
		Bitmap bm = BitmapFactory.decodeFile(uri, opt);

		// Sampling only gets near the target size; zoomImg then forces exactly 120x120 before
		// rotation.
		Bitmap bmRotate = AppUtil.rotate(zoomImg(bm), angle);
		// Text after the last slash, or the whole string when there is none, because lastIndexOf
		// returns -1 and -1 + 1 is 0.
		String name = uri.substring(uri.lastIndexOf("/") + 1, uri.length());
		File resultfile = new File(cacheDir, "s_" + name);
		try {
			fos = new FileOutputStream(resultfile);
			bmRotate.compress(Bitmap.CompressFormat.JPEG, 80, fos);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			// The rotated bitmap is recycled only when the stream was opened.
			if (fos != null) {
				try {
					fos.flush();
					fos.close();
					bmRotate.recycle();
					System.gc();

				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return resultfile;
	}

	public static Bitmap readBitmapFromPath(String uri) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(uri, opt);

		// Caps the longer side near 2048 by choosing a power-of-two sample size.
		opt = changeOption(opt);
		Bitmap bitmap = BitmapFactory.decodeFile(uri, opt);

		return bitmap;
	}

	public static String writeToCache(Bitmap bitmap, int set) {
		FileOutputStream fos = null;
		File file = null;
		// The name is the current time in milliseconds, for example 1234.jpg.
		file = new File(cacheDir, new Date().getTime() + ".jpg");
		try {
			fos = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
			// 把位图的压缩信息写入到一个指定的输出流中
		} catch (FileNotFoundException e) {
			// On this failure nothing is written, but the path is still returned.
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.flush();
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return file.getAbsolutePath();
	}

	public static android.graphics.BitmapFactory.Options changeOption(
			android.graphics.BitmapFactory.Options opt) {
		double height_ratio = opt.outHeight / 2048.0;
		double width_ratio = opt.outWidth / 2048.0;
		double all_Ratio = 0;
		// all_Ratio stays 0 unless a side exceeds 2048, giving sample size 1. For 5000x3000, width
		// 2.44 beats height 1.46, so the sample is 4 and the decode is about 1250x750.
		if (height_ratio > 1 || width_ratio > 1) {
			if (height_ratio > width_ratio) {
				all_Ratio = height_ratio;
			} else {
				all_Ratio = width_ratio;
			}
		}
		if (all_Ratio <= 1) {
			opt.inSampleSize = 1;
		} else if (all_Ratio > 1 && all_Ratio < 2) {
			opt.inSampleSize = 2;
		} else if (all_Ratio >= 2 && all_Ratio < 4) {
			opt.inSampleSize = 4;
		} else if (all_Ratio >= 4) {
			opt.inSampleSize = 8;
		}
		opt.inJustDecodeBounds = false;
		return opt;
	}

	public static android.graphics.BitmapFactory.Options changeOptionSmall(
			android.graphics.BitmapFactory.Options opt) {
		// The int division happens before Math.ceil, so the ratio is rounded down. 500/120 gives
		// 4, not 5. For 1000x700 the ratios are 8 and 5, and 8 is used.
		int height_ratio = (int) Math.ceil(opt.outHeight / 120);
		int width_ratio = (int) Math.ceil(opt.outWidth / 120);
		// When both ratios are 1 or less, inSampleSize keeps its default.
		if (height_ratio > 1 || width_ratio > 1) {
			if (height_ratio > width_ratio) {
				opt.inSampleSize = height_ratio;
			} else {
				opt.inSampleSize = width_ratio;
			}
		}

		opt.inJustDecodeBounds = false;
		return opt;
	}

	/**
	 * Reads the MediaStore DATA column from the first row returned for the URI; this needs
	 * mContext, so an instance must exist.
	 */
	public static String getRealPathFromURI(Uri contentUri) {
		String[] proj = { MediaStore.Images.Media.DATA };
		ContentResolver cr = mContext.getContentResolver();
		Cursor cursor = cr.query(contentUri, proj, null, null, null);
		int column_index = cursor
				.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		String realimg_path = cursor.getString(column_index);
		cursor.close();
		return realimg_path;
	}

	// 创建图片的水印
	private Bitmap createWaterMark(Bitmap bmp) {
		// A null input gives a null result without drawing anything.
		if (bmp == null) {
			return null;
		}
		Bitmap bitmap;
		int w = bmp.getWidth();
		int h = bmp.getHeight();

		// 创建一个新的和SRC长度宽度一样的位图
		bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);

		// The source is copied onto a new ARGB_8888 bitmap of the same size; the source is then
		// recycled, so callers must not reuse it.
		Canvas cv = new Canvas(bitmap);

		cv.drawBitmap(bmp, 0, 0, null); // 在 0，0坐标开始画入原始图片

		// 判断原始图片是否关闭
		if (bmp != null && !bmp.isRecycled()) {
			bmp.recycle();
			System.gc();
		}

		// Picks one of ten watermark drawables whose size tracks the picture size.
		int src_id = getWaterImage(w, h);

		Bitmap wa = drawableToBitmap(src_id);
		Log.e("源图宽度:", w + "");
		Log.e("源图高度:", h + "");
		Log.e("水印宽度:", wa.getWidth() + "");
		Log.e("水印高度:", wa.getHeight() + "");

		Log.e("water_width:", get_water_width(src_id) + "");

		// Top-right corner, 5 pixels in from each edge. For a 1000x800 image, getWaterImage gives
		// wa4, 250 wide, so x = 1000 - 250 - 5 = 745.
		cv.drawBitmap(wa, w - get_water_width(src_id) - 5, 5, null);

		// 保存

		cv.save(Canvas.ALL_SAVE_FLAG);

		cv.restore();

		return bitmap;

	}
	
	/**
	 * 将图片大小缩放为120*120
	 */
	public static Bitmap zoomImg(Bitmap bm){  
        // 获得图片的宽高  
        int width = bm.getWidth();  
        int height = bm.getHeight();  
        // 计算缩放比例  
        float scaleWidth = ((float) 120) / width;  
        // Each axis is scaled on its own, so aspect ratio is not kept. A 240x480 bitmap gets
        // factors 0.5 and 0.25 and still comes out 120x120.
        float scaleHeight = ((float) 120) / height;  
        // 取得想要缩放的matrix参数  
        Matrix matrix = new Matrix();  
        matrix.postScale(scaleWidth, scaleHeight);  
        // 得到新的图片  
        Bitmap newbm = Bitmap.createBitmap(bm, 0, 0, width, height, matrix,  
                true);  
        return newbm;  
    } 

	// 将drawable转换为bitmap
	private Bitmap drawableToBitmap(int src_id) {
		Drawable drawab = mContext.getResources().getDrawable(src_id);
		// The bitmap takes the drawable's own size, but the drawn bounds come from the table
		// below, so the two can differ. A fully opaque drawable uses RGB_565.
		Bitmap bitmap = Bitmap.createBitmap(drawab.getIntrinsicWidth(),
				drawab.getIntrinsicHeight(),
				drawab.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
						: Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bitmap);

		// The widths here, 100 to 550 in steps of 50, must match get_water_width, which
		// createWaterMark uses to place the image.
		switch (src_id) {
		case R.drawable.wa1:
			drawab.setBounds(0, 0, 100, 27);
			break;
		case R.drawable.wa2:
			drawab.setBounds(0, 0, 150, 41);
			break;
		case R.drawable.wa3:
			drawab.setBounds(0, 0, 200, 55);
			break;
		case R.drawable.wa4:
			drawab.setBounds(0, 0, 250, 69);
			break;
		case R.drawable.wa5:
			drawab.setBounds(0, 0, 300, 83);
			break;
		case R.drawable.wa6:
			drawab.setBounds(0, 0, 350, 96);
			break;
		case R.drawable.wa7:
			drawab.setBounds(0, 0, 400, 110);
			break;
		case R.drawable.wa8:
			drawab.setBounds(0, 0, 450, 124);
			break;
		case R.drawable.wa9:
			drawab.setBounds(0, 0, 500, 138);
			break;
		case R.drawable.wa10:
			drawab.setBounds(0, 0, 550, 151);
			break;

		default:
			drawab.setBounds(0, 0, 100, 27);
			break;
		}

		drawab.draw(canvas);
		return bitmap;
	}

	public int get_water_width(int src_id) {
		// The 100 default matches wa1 and drawableToBitmap's default bounds.
		int off_set = 100;
		switch (src_id) {
		case R.drawable.wa1:
			off_set = 100;
			break;
		case R.drawable.wa2:
			off_set = 150;
			break;
		case R.drawable.wa3:
			off_set = 200;
			break;
		case R.drawable.wa4:
			off_set = 250;
			break;
		case R.drawable.wa5:
			off_set = 300;
			break;
		case R.drawable.wa6:
			off_set = 350;
			break;
		case R.drawable.wa7:
			off_set = 400;
			break;
		case R.drawable.wa8:
			off_set = 450;
			break;
		case R.drawable.wa9:
			off_set = 500;
			break;
		case R.drawable.wa10:
			off_set = 550;
			break;

		default:
			break;
		}
		return off_set;
	}

	/**
	 * 发送带操作标识和描述的广播
	 */
	public static void sendMesToActivity(int flag, String desc) {
		// Only receivers holding Constant.PERMISSION_STOA get this broadcast; it is sent through
		// the static mContext.
		Intent intent = new Intent();
		intent.putExtra(Constant.OPERATION, flag);
		intent.putExtra("desc", desc);
		intent.setAction(Constant.ACTION_STOA);
		mContext.sendBroadcast(intent, Constant.PERMISSION_STOA);
	}

	private static int getWaterImage(int width, int height) {
		int src_id = R.drawable.wa1;
		int width_ratio = 0;
		int height_ratio = 0;
		// A quarter of the width is bucketed in steps of 50, so the watermark width, 50 plus 50
		// per level, stays near a quarter of the image width.
		width_ratio = width / 4;
		if (width_ratio <= 100)
		{
			width_ratio = 1;
		} else if (width_ratio > 100 && width_ratio <= 150) {
			width_ratio = 2;
		} else if (width_ratio > 150 && width_ratio <= 200) {
			width_ratio = 3;
		} else if (width_ratio > 200 && width_ratio <= 250) {
			width_ratio = 4;
		} else if (width_ratio > 250 && width_ratio <= 300) {
			width_ratio = 5;
		} else if (width_ratio > 300 && width_ratio <= 350) {
			width_ratio = 6;
		} else if (width_ratio > 350 && width_ratio <= 400) {
			width_ratio = 7;
		} else if (width_ratio > 400 && width_ratio <= 450) {
			width_ratio = 8;
		} else if (width_ratio > 450 && width_ratio <= 500) {
			width_ratio = 9;
		} else if (width_ratio > 500) {
			width_ratio = 10;
		}

		// An eighth of the height is bucketed on thresholds near the drawn heights 27, 41, 55 and
		// so on. The else-if chains cover every int, so both levels end up from 1 to 10.
		height_ratio = height / 8;
		if (height_ratio <= 29) {
			height_ratio = 1;
		} else if (height_ratio > 29 && height_ratio <= 44) {
			height_ratio = 2;
		} else if (height_ratio > 44 && height_ratio <= 58) {
			height_ratio = 3;
		} else if (height_ratio > 58 && height_ratio <= 73) {
			height_ratio = 4;
		} else if (height_ratio > 73 && height_ratio <= 87) {
			height_ratio = 5;
		} else if (height_ratio > 87 && height_ratio <= 101) {
			height_ratio = 6;
		} else if (height_ratio > 101 && height_ratio <= 115) {
			height_ratio = 7;
		} else if (height_ratio > 115 && height_ratio <= 129) {
			height_ratio = 8;
		} else if (height_ratio > 129 && height_ratio <= 143) {
			height_ratio = 9;
		} else if (height_ratio > 143) {
			height_ratio = 10;
		}

		int flag = 0;
		// The smaller level is taken so the watermark fits both dimensions. For 1000x800, width
		// gives 4 and height gives 6, so flag is 4.
		if (width_ratio < height_ratio) {
			flag = width_ratio;
		} else {
			flag = height_ratio;
		}
		switch (flag) {
		case 1:
			src_id = R.drawable.wa1;
			break;
		case 2:
			src_id = R.drawable.wa2;
			break;
		case 3:
			src_id = R.drawable.wa3;
			break;
		case 4:
			src_id = R.drawable.wa4;
			break;
		case 5:
			src_id = R.drawable.wa5;
			break;
		case 6:
			src_id = R.drawable.wa6;
			break;
		case 7:
			src_id = R.drawable.wa7;
			break;
		case 8:
			src_id = R.drawable.wa8;
			break;
		case 9:
			src_id = R.drawable.wa9;
			break;
		case 10:
			src_id = R.drawable.wa10;
			break;

		default:
			break;
		}
		Log.e("flag:", flag + "");
		return src_id;
	}

	public File readFromUri(String uri, float angle, int maxSize) {

		FileOutputStream fos = null;
		// Halves the longer side until it is at most 1500. This is the starting point before any
		// size check.
		int inSampleSize = get_inSampleSize(uri);

		Bitmap bm = null;
		// Compares the source size reported by AppUtil.computeFileSize with maxSize; files within
		// the limit are decoded at full resolution.
		if (AppUtil.computeFileSize(uri) > maxSize)// 原始图片大小大于需标准格式大小，需要分批次压缩
		{
			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inSampleSize = inSampleSize;
			opt.inJustDecodeBounds = false;
			bm = BitmapFactory.decodeFile(uri, opt);
			// A trial JPEG is written only to measure its encoded size.
			String path = writeToCache(bm, -1);
			int i = AppUtil.computeFileSize(path);
			Log.e("原始大小", i + "");
			Log.e("原始maxsize", maxSize + "");

			// Each pass doubles the sample size, decodes again from the original file and writes
			// another timestamped JPEG to cacheDir in place of the last one. The loop ends only once
			// that file's size is no longer above maxSize, and the measuring file is then removed.
			while (i > maxSize) {
				Log.e("大小", i + "");
				Log.e("变化后maxsize=", maxSize + "");
				inSampleSize *= 2;
				opt.inSampleSize = inSampleSize;
				opt.inJustDecodeBounds = false;
				bm.recycle();
				new File(path).delete();
				bm = BitmapFactory.decodeFile(uri, opt);
				path = writeToCache(bm, -1);
				i = AppUtil.computeFileSize(path);

			}
			// Deletes the last trial file once it fits.
			new File(path).delete();

		} else {

			bm = BitmapFactory.decodeFile(uri);

		}
		Bitmap bmRotate = AppUtil.rotate(bm, angle);
		/**
		 * 用于添加水印 并输出 高度宽度各5像素
		 */
		bmRotate = createWaterMark(bmRotate);

		String name = uri.substring(uri.lastIndexOf("/") + 1, uri.length());
		// Uses the source's file name, so a source already in cacheDir is replaced by the result.
		File resultfile = new File(cacheDir, name);
		try {
			fos = new FileOutputStream(resultfile);
			bmRotate.compress(Bitmap.CompressFormat.JPEG, 80, fos);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.flush();
					fos.close();
					bmRotate.recycle();
					System.gc();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return resultfile;
	}

	/**
	 * 按大小压缩并旋转后返回图片
	 */
	public Bitmap readFromPath(String uri, float angle, int maxSize) {

		// Sizes the image the same way as readFromUri but returns the rotated bitmap, with no
		// watermark and no result file.
		Bitmap bitmap = null;
		int inSampleSize = get_inSampleSize(uri);

		if (AppUtil.computeFileSize(uri) > maxSize)// 原始图片大小大于需标准格式大小，需要分批次压缩

		{
			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inSampleSize = inSampleSize;
			opt.inJustDecodeBounds = false;
			Bitmap bm = BitmapFactory.decodeFile(uri, opt);
			String path = writeToCache(bm, -1);
			int i = AppUtil.computeFileSize(path);
			Log.e("原始大小", i + "");
			Log.e("原始maxsize", maxSize + "");

			// Each pass doubles the sample size, decodes the original file again and replaces the
			// trial file, until that file is no larger than maxSize.
			while (i > maxSize) {
				Log.e("变化大小", i + "");
				Log.e("变化maxsize=", maxSize + "");
				inSampleSize *= 2;
				opt.inSampleSize = inSampleSize;
				opt.inJustDecodeBounds = false;
				bm.recycle();
				new File(path).delete();
				bm = BitmapFactory.decodeFile(uri, opt);
				path = writeToCache(bm, -1);
				i = AppUtil.computeFileSize(path);

			}
			new File(path).delete();
			bitmap = bm;

		} else {
			bitmap = BitmapFactory.decodeFile(uri);
		}

		Bitmap bmRotate = AppUtil.rotate(bitmap, angle);
		return bmRotate;
	}

	public static int get_inSampleSize(String uri) {
		int inSampleSize = 1;
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inJustDecodeBounds = true;
		// In bounds-only mode no pixels are decoded; the recycle guard below handles any bitmap
		// that is returned.
		Bitmap temp_bm = BitmapFactory.decodeFile(uri, opt);
		int heights = opt.outHeight;
		int widths = opt.outWidth;
		Log.e("heights", heights + "");
		Log.e("widths", widths + "");

		if (temp_bm != null && !temp_bm.isRecycled()) {
			temp_bm.recycle();
			System.gc();
		}
		// 计算比例
		int ratio = heights > widths ? heights : widths;
		// 4000 halves to 2000, then to 1000, giving a sample of 4. A longest side of exactly 1500
		// keeps 1.
		while (ratio > 1500) {
			inSampleSize *= 2;
			ratio /= 2;
		}
		Log.e("inSampleSize", inSampleSize + "");

		return inSampleSize;
	}

}
