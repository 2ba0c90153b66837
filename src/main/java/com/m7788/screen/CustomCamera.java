/*
 * Runs a full-screen portrait camera screen. When the preview surface is created, it opens the
 * camera, reads several stored records through DBUtil, picks preview and picture sizes, and starts
 * the preview. Tapping the right button or the preview, or pressing the camera key, starts
 * autofocus. A successful focus arms a one-shot preview callback, and the first frame it receives
 * calls takePicture. The JPEG bytes go to SaveThread, which writes them to a timestamped file,
 * stores its path as a record and opens SinglePhotoScreen. gCamera is shared by every callback; it
 * is opened in surfaceCreated and set to null in surfaceDestroyed.
 */
package com.m7788.screen;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.PreviewCallback;
import android.hardware.Camera.ShutterCallback;
import android.hardware.Camera.Size;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore.Images.Media;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.m7788.po.UploadInfo;
import com.m7788.po.UploadProData;
import com.m7788.util.AppUtil;
import com.m7788.util.Constant;
import com.m7788.util.ImageUpload;
import com.tool.utils.DBUtil;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own click listener, surface callback and picture callback, so the camera's lifetime
 * follows the surface rather than onCreate and onDestroy.
 */
public class CustomCamera extends Activity implements OnClickListener,
		SurfaceHolder.Callback, Camera.PictureCallback {
	SurfaceView cameraView;
	SurfaceHolder surfaceHolder;
	private DBUtil dbUtil;
	ArrayList<UploadInfo> infoList;
	public static final int LARGEST_WIDTH = 400;
	public static final int LARGEST_HEIGHT = 800;
	int canTemp = 0;
	int curing = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Portrait is locked here, so surfaceCreated normally takes its portrait branch and
		// rotates the display by 90 degrees.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		int fm = WindowManager.LayoutParams.FLAG_FULLSCREEN;
		getWindow().setFlags(fm, fm);
		// requestWindowFeature must run before setContentView, because Android refuses window
		// features once content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.take_photo_sufview);

		tip = (TextView) findViewById(R.id.tps_tv_tip);

		btn_left = (Button) findViewById(R.id.tps_btn_left);
		btn_left.setOnClickListener(this);
		btn_right = (Button) findViewById(R.id.tps_btn_right);
		btn_right.setOnClickListener(this);
		/* 获得SurfaceView实例 */
		cameraView = (SurfaceView) findViewById(R.id.CameraView);
		cameraView.setFocusable(true);
		cameraView.setFocusableInTouchMode(true);
		cameraView.setClickable(true);
		cameraView.setOnClickListener(this);

		surfaceHolder = cameraView.getHolder();
		// Camera preview needs the push-buffer type on older Android releases; newer releases set
		// it automatically.
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		// Nothing opens the camera until this callback reports surfaceCreated, so the camera is
		// never touched in onCreate.
		surfaceHolder.addCallback(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Opens a DBUtil connection that stays open until surfaceDestroyed closes it, then loads four
	 * stored values. params is parsed into parmasMap only when it is non-empty, so an empty string
	 * leaves parmasMap unchanged (null the first time).
	 */
	private void initDBdata() {
		dbUtil = new DBUtil(this);
		dbUtil.open();
		Oper = dbUtil.getRecord(Constant.OPERATION);
		type = dbUtil.getRecord(Constant.TYPE);
		params = dbUtil.getRecord(Constant.PARAMS);
		wapFrom = dbUtil.getRecord(Constant.FROM);
		if (params.length() > 0) {
			parmasMap = AppUtil.combineHttpParams(params);
		}
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
	}

	public void surfaceCreated(SurfaceHolder holder) {
		gCamera = Camera.open();
		this.initDBdata();
		try {
			Parameters parameters = gCamera.getParameters();
			if (this.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
				parameters.set("orientation", "portrait");

				// Build.VERSION.SDK is a string and is parsed before comparing.
				// setDisplayOrientation exists only from API 8, which this check guards.
				// setRotation makes the saved JPEG match the rotated preview.
				if (Integer.valueOf(Build.VERSION.SDK) > 7) {     
					gCamera.setDisplayOrientation(90);		
					parameters.setRotation(90);
				}
			} else {
				parameters.set("orientation", "landscape");
				if (Integer.valueOf(Build.VERSION.SDK) > 7) {
					gCamera.setDisplayOrientation(0);		
					parameters.setRotation(0);
				}
			}

			// Starting at 300x300 means a preview size replaces the default only if it exceeds 300
			// in width or height.
			int bestWidth = 300, bestHeight = 300;

			// 设置预览尺寸
			List<Size> supportSizes = parameters.getSupportedPictureSizes();
			List<Size> p_supportSizes = parameters.getSupportedPreviewSizes();

			// Preview pick: a size is skipped only when it is no larger than the running best in
			// both width and height, so the result is the last size that beats it in either one.
			// For example, 640x480, 320x240, 1280x720 gives 1280x720. With no sizes the preview
			// stays 300x300.
			if (p_supportSizes.size() > 0) {
				Iterator<Size> cei = p_supportSizes.iterator();

				while (cei.hasNext()) {
					Size aSize = cei.next();
					if (aSize.width <= bestWidth
							&& aSize.height <= bestHeight)
						continue;
					bestWidth = aSize.width;
					bestHeight = aSize.height;
				}
			}
			// 设置图片要存储的尺寸
			int bestSWidth = 0, bestSHeight = 0;
			// Each band starts at a sentinel equal to its exclusive upper bound (1300, 2600,
			// 5200). A band still at its sentinel after the loop had no size fall in it, which is
			// what the selection below tests.
			int bestSWidth_1000 = 1300, bestSHeight_1000 = 1300, bestSWidth_2000 = 2600, bestSHeight_2000 = 2600,bestSWidth_4000 = 5200, bestSHeight_4000 = 5200;

			int bestSWidth_max = 0, bestSHeight_max = 0;
			if (supportSizes.size() > 0) {
				Iterator<Size> cei = supportSizes.iterator();
				while (cei.hasNext()) {
					Size aSize = cei.next();
					Log.e("support", "Checking " + aSize.width + " x "
							+ aSize.height);
					// Within a band, the smallest qualifying width wins, and among sizes of that
					// width the tallest wins. For example, 1280x720, then 1024x768, then 1024x600
					// leave the 1000 band at 1024x768, because 1024 beats 1280 and the later 600
					// is not taller than 768.
					if (aSize.width > aSize.height) {
						if (aSize.width > 1000
								&& aSize.width < 1300
								&& bestSWidth_1000 > aSize.width) {
							bestSWidth_1000 = aSize.width;
							bestSHeight_1000 = aSize.height;
						}
						if (aSize.width == bestSWidth_1000
								&& aSize.height > bestSHeight_1000)
							bestSHeight_1000 = aSize.height;

						if (aSize.width > 2000
								&& aSize.width < 2600
								&& bestSWidth_2000 > aSize.width) {
							bestSWidth_2000 = aSize.width;
							bestSHeight_2000 = aSize.height;
						}
						if (aSize.width == bestSWidth_2000
								&& aSize.height > bestSHeight_2000)
							bestSHeight_2000 = aSize.height;

						if (aSize.width > 4000
								&& aSize.width < 5200
								&& bestSWidth_4000 > aSize.width) {
							bestSWidth_4000 = aSize.width;
							bestSHeight_4000 = aSize.height;
						}
						if (aSize.width == bestSWidth_4000
								&& aSize.height > bestSHeight_4000)
							bestSHeight_4000 = aSize.height;

						/** 当所有尺寸满足要求时根据数据量的大小来获取最佳尺寸 */
						if (bestSWidth_max < aSize.width) {
							// The _max pair tracks the largest size by its long side regardless of
							// band, with ties broken by the other side.
							bestSWidth_max = aSize.width;
							bestSHeight_max = aSize.height;
						}
						if (aSize.width == bestSWidth_max
								&& aSize.height > bestSHeight_max)
							bestSHeight_max = aSize.height;

					} else {
						// Mirrors the branch above with width and height swapped. A square size,
						// whose width is not greater than its height, is handled here.
						if (aSize.height > 1000
								&& aSize.height < 1300
								&& bestSHeight_1000 > aSize.height) {
							bestSWidth_1000 = aSize.width;
							bestSHeight_1000 = aSize.height;
						}
						if (aSize.height == bestSHeight_1000
								&& aSize.width > bestSWidth_1000)
							bestSWidth_1000 = aSize.width;

						if (aSize.height > 2000
								&& aSize.height < 2600
								&& bestSHeight_2000 > aSize.height) {
							bestSWidth_2000 = aSize.width;
							bestSHeight_2000 = aSize.height;
						}
						if (aSize.height == bestSHeight_2000
								&& aSize.width > bestSWidth_2000)
							bestSWidth_2000 = aSize.width;

						if (aSize.height > 4000
								&& aSize.height < 5200
								&& bestSHeight_4000 > aSize.height) {
							bestSWidth_4000 = aSize.width;
							bestSHeight_4000 = aSize.height;
						}
						if (aSize.height == bestSHeight_4000
								&& aSize.width > bestSWidth_4000)
							bestSWidth_4000 = aSize.width;

						/** 当所有尺寸满足要求时根据数据量的大小来获取最佳尺寸 */
						if (bestSHeight_max < aSize.height) {
							bestSWidth_max = aSize.width;
							bestSHeight_max = aSize.height;
						}
						if (aSize.height == bestSHeight_max
								&& aSize.width > bestSWidth_max)
							bestSWidth_max = aSize.width;

					}

				}

				// Bands are tried in order 1000, 2000, 4000, and the largest size is used only
				// when all are empty. For example, 2048x1536, 1280x720 and 1280x960 give 1280x960.
				// With no picture sizes the size stays 0x0.
				if (bestSWidth_1000 < 1300) {
					bestSWidth = bestSWidth_1000;
					bestSHeight = bestSHeight_1000;
				}
				if (bestSWidth_1000 == 1300 && bestSWidth_2000 < 2600) {
					bestSWidth = bestSWidth_2000;
					bestSHeight = bestSHeight_2000;
				}
				if (bestSWidth_1000 == 1300 && bestSWidth_2000 == 2600
						&& bestSWidth_4000 < 5200) {
					bestSWidth = bestSWidth_4000;
					bestSHeight = bestSHeight_4000;
				}
				if (bestSWidth_1000 == 1300 && bestSWidth_2000 == 2600
						&& bestSWidth_4000 == 5200 && bestSWidth_max > 0) {
					bestSWidth = bestSWidth_max;
					bestSHeight = bestSHeight_max;
				}
				Log.e("support", "bestSWidth_1000= " + bestSWidth_1000
						+ " bestSHeight_1000= " + bestSHeight_1000);
				Log.e("support", "bestSWidth_2000= " + bestSWidth_2000
						+ " bestSHeight_2000= " + bestSHeight_2000);
				Log.e("support", "bestSWidth_4000= " + bestSWidth_4000
						+ " bestSHeight_4000= " + bestSHeight_4000);
				Log.e("support", "bestSWidth_max= " + bestSWidth_max
						+ " bestSHeight_max= " + bestSHeight_max);
				Log.e("support", "bestSWidth= " + bestSWidth + " bestSHeight= "
						+ bestSHeight);

			}
			WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			wm.getDefaultDisplay();
			parameters.setPreviewSize(bestWidth, bestHeight);
			parameters.setPictureSize(bestSWidth, bestSHeight);

			parameters.setPictureFormat(PixelFormat.JPEG);

			parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);

			// None of the choices above reach the camera driver until this single call.
			gCamera.setParameters(parameters);

			gCamera.setPreviewDisplay(holder);

		} catch (IOException e) {
			// If attaching the surface fails, the method returns before startPreview and the
			// camera stays open without a preview.
			return;
		}
		gCamera.startPreview();
	}

	/**
	 * Releasing the camera here frees it while the surface is gone. The DB connection opened by
	 * initDBdata in surfaceCreated is closed here too, pairing each open with one close.
	 */
	public void surfaceDestroyed(SurfaceHolder holder) {
		gCamera.setPreviewCallback(null);
		gCamera.stopPreview();
		gCamera.release();
		gCamera = null;
		dbUtil.closeDB();
	}

	/**
	 * Inserts an empty row into the external MediaStore images table and writes the JPEG bytes to
	 * the stream opened on that new URI. A failure to open or write shows the exception message as
	 * a toast. Preview is restarted in every case, since taking a picture stops it.
	 */
	public void onPictureTaken(byte[] data, Camera camera) {
		ContentValues cv = new ContentValues();
		imageFileUri = getContentResolver().insert(
				Media.EXTERNAL_CONTENT_URI, cv);
		try {
			OutputStream imageFileOS = getContentResolver()
					.openOutputStream(imageFileUri);
			imageFileOS.write(data);
			imageFileOS.flush();
			imageFileOS.close();
		} catch (FileNotFoundException e) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
		} catch (IOException e) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
		}
		gCamera.startPreview();
	}

	/**
	 * On success it arms setOneShotPreviewCallback, so only the next preview frame triggers the
	 * capture. On failure it shows a toast and restores the right button's label and white colour
	 * so the user can try again.
	 */
	private final class AutoFoucus implements Camera.AutoFocusCallback {
		@Override
		public void onAutoFocus(boolean success, Camera camera) {
			if (success && camera != null)
				gCamera.setOneShotPreviewCallback(previewCallback);
			else {
				Toast.makeText(CustomCamera.this, "对焦失败，请重新拍摄",
						Toast.LENGTH_SHORT).show();
				btn_right.setText("拍照");
				btn_right.setTextColor(Color.WHITE);
			}
		}
	}

	private final ShutterCallback mShutterCallback = new ShutterCallback() {

		@Override
		public void onShutter() {
		}
	};

	/**
	 * JPEG callback passed to takePicture below. It hands the bytes to SaveThread so the file
	 * write runs on a separate thread, not the callback's thread.
	 */
	private final PictureCallback mPictureCallback = new PictureCallback() {

		@Override
		public void onPictureTaken(byte[] data, Camera arg1) {
			/** 启动线程存储图像数据 */
			SaveThread st = new SaveThread(data, CustomCamera.this);
			st.start();
		}
	};

	/***
	 * 存储图像的线程类
	 * */
	class SaveThread extends Thread {
		private byte[] pdata;
		private Context mcontext;

		public SaveThread(byte[] pdata, Context mcontext) {
			this.pdata = pdata;
			this.mcontext = mcontext;
		}

		@Override
		public void run() {
			try {
				// The file is named after the current epoch milliseconds and placed in the
				// directory that ImageUpload provides.
				String imageFielDir = ImageUpload
						.getInstance(CustomCamera.this).getFileDir()
						.getAbsolutePath()
						+ "/" + new Date().getTime() + ".jpg";
				FileOutputStream fos = new FileOutputStream(imageFielDir);
				try {
					fos.write(pdata);
					fos.flush();
				} finally {
					fos.close();
				}
				// The path is saved as a record only after the write and close have succeeded, so
				// the stored path points to a complete file.
				AppUtil.saveRecord(mcontext, Constant.SinglePhoto, imageFielDir);

				// startActivity and finish are this activity's own methods, called from the worker
				// thread. CLEAR_TOP reuses a SinglePhotoScreen already in the task and closes
				// anything above it.
				Intent intent = new Intent(mcontext, SinglePhotoScreen.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			} catch (FileNotFoundException e) {

			} catch (IOException e) {

			} finally {
				// Dropping the reference lets the JPEG array be garbage-collected even if this
				// thread object lingers. File errors end the thread with no feedback, so the
				// activity stays open.
				pdata = null;
			}
		}
	}

	/**
	 * 收到一帧预览数据后拍照
	 */
	private PreviewCallback previewCallback = new PreviewCallback() {
		@Override
		public void onPreviewFrame(byte[] data, Camera arg1) {
			// The frame data is ignored; the frame's arrival only marks the moment after focus to
			// take the picture.
			gCamera.takePicture(mShutterCallback, null, mPictureCallback);
		}
	};

	Uri imageFileUri;
	TextView tip;
	Button btn_left, btn_right;
	UploadProData proData;
	private String Oper;
	private String type;
	Map<String, String> parmasMap;
	private String params;
	private String wapFrom;
	Camera gCamera;

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tps_btn_left:
			finish();
			break;
		case R.id.tps_btn_right:
			// The grey processing label stays until AutoFoucus resets it on failure or the screen
			// finishes after saving.
			btn_right.setText("正在处理");
			btn_right.setTextColor(Color.GRAY);
			gCamera.autoFocus(new AutoFoucus());
			break;
		// Any other click comes from the preview surface registered in onCreate and starts the
		// same capture.
		default:
			btn_right.setText("正在处理");
			btn_right.setTextColor(Color.GRAY);
			gCamera.autoFocus(new AutoFoucus());
		}
	};

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The camera key starts the same autofocus-then-capture chain but leaves the button label
		// unchanged. Returning true consumes the key event.
		if (keyCode == KeyEvent.KEYCODE_CAMERA) {
			gCamera.autoFocus(new AutoFoucus());
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@SuppressWarnings("deprecation")
	public String getRealPathFromURI(Uri contentUri) {
		String[] proj = { Media.DATA };
		// Looks up the file path stored in MediaStore's DATA column for the URI. managedQuery ties
		// the cursor to this activity's lifecycle, so it is not closed here.
		Cursor cursor = managedQuery(contentUri, proj, null, null, null);
		int column_index = cursor.getColumnIndexOrThrow(Media.DATA);
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}
}
