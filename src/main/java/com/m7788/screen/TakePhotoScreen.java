/*
 * Opens the system camera as soon as the screen is created and has it write the photo to a new
 * JPEG file in the ImageUpload directory. When the camera returns OK, the file path is stored
 * under Constant.SinglePhoto and SinglePhotoScreen takes over; any other result closes the screen.
 * On create the screen reads the OPERATION, TYPE, PARAMS and FROM records from DBUtil, and on
 * destroy it blanks PARAMS and closes that connection. imagePath goes through the instance state,
 * so a recreated screen knows a capture is pending. A permission-guarded STOA broadcast with
 * operation 1 or 2 closes the screen.
 */
package com.m7788.screen;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.m7788.po.UploadInfo;
import com.m7788.po.UploadProData;
import com.m7788.util.AppUtil;
import com.m7788.util.Constant;
import com.m7788.util.ImageUpload;
import com.tool.utils.DBUtil;
import com.tool.utils.DataUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 拍照界面
 * 
 */
public class TakePhotoScreen extends Activity implements View.OnClickListener{
	/**
	 * Request code checked in onActivityResult to recognise a return from the system camera.
	 */
	private final static int DO_CAMERA = 1234;
	private final static int DO_CUSTOM_CAMERA = 1236;
	Button takePhoto;
	Button submit;
	Button btn_list;
	Button btn_return;
	Button btn_roll;
	private String params;
	Map<String, String> parmasMap;
	String account;
	CommandReceiver cmdReceiver;
	File file;
	int canTemp = 0;
	int curing = 0;
	boolean openCamera = false;
	private String type;
	private DBUtil dbUtil;
	private String Oper;
	private String wapFrom;
	ImageView image1;
	UploadProData proData;
	ArrayList<UploadInfo> infoList;
	/**
	 * Empty means no capture is pending. doTakePhoto sets it before the camera starts, and
	 * initView launches the camera only while it is still empty.
	 */
	String imagePath = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.take_photo_screen);
		initDBdata();
		// A screen made again while the camera is open keeps waiting for that camera's photo.
		if (savedInstanceState != null) {
			imagePath = savedInstanceState.getString("imagePath");
		}
		// Must run after imagePath is restored, because initView decides from imagePath whether to
		// start a new capture.
		initView();
		cmdReceiver = new CommandReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(Constant.ACTION_STOA);
		// Only senders holding Constant.PERMISSION_STOA reach this receiver. It stays registered
		// until onDestroy.
		registerReceiver(cmdReceiver, filter, Constant.PERMISSION_STOA, null);
	}
	
	@Override
	protected void onDestroy() {
		// Blanks the PARAMS record and closes the connection opened in initDBdata. dbUtil is not
		// usable after this.
		dbUtil.updateOrAddRecord(Constant.PARAMS, "");
		dbUtil.closeDB();
		unregisterReceiver(cmdReceiver);
		super.onDestroy();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Checked on every resume, so the list button appears once any UploadProData row exists,
		// including rows added while this screen was in the background.
		if(AppUtil.isUploadList(TakePhotoScreen.this)){
			btn_list.setVisibility(View.VISIBLE);
		}else{
			btn_list.setVisibility(View.GONE);
		}
		
	}

	private void initView() {
		image1 = (ImageView) findViewById(R.id.tps_iv_image1);
		submit = (Button) findViewById(R.id.tps_btn_submit);
		submit.setOnClickListener(this);
		takePhoto = (Button) findViewById(R.id.tps_btn_camera);
		takePhoto.setOnClickListener(this);
		btn_list = (Button) findViewById(R.id.tps_btn_list);
		btn_list.setOnClickListener(this);
		if ("".equals(imagePath)) {
			doTakePhoto();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Read back in onCreate so the pending path survives the activity being recreated while
		// the camera is in front.
		outState.putString("imagePath", imagePath);
	}

	private void initDBdata() {
		dbUtil = new DBUtil(this);
		dbUtil.open();
		Oper = dbUtil.getRecord(Constant.OPERATION);
		type = dbUtil.getRecord(Constant.TYPE);
		params = dbUtil.getRecord(Constant.PARAMS);
		wapFrom = dbUtil.getRecord(Constant.FROM);
		// An empty PARAMS record leaves parmasMap null. For example, "a=1&b" yields {a=1, b=""}.
		if (params.length() > 0) {
			parmasMap = AppUtil.combineHttpParams(params);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tps_btn_camera:
			doTakePhoto();
			break;
		// The submit button also starts a new capture, the same as the camera button.
		case R.id.tps_btn_submit:
			doTakePhoto();
			break;
		case R.id.tps_btn_list:
			Intent intent2 = new Intent(TakePhotoScreen.this,UploadInfoScreen.class);
			startActivity(intent2);
			break;
		default:
			break;
		}
	}
	
	private void doTakePhoto(){
		try {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			File baseFile = ImageUpload.getInstance(this).getFileDir();
			String fileName = new Date().getTime() + ".jpg";
			File imgFile = new File(baseFile, fileName);
			// The path is recorded before launch because a camera given EXTRA_OUTPUT writes to
			// that file, and the result handler needs to know where.
			imagePath = imgFile.getAbsolutePath();
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imgFile));
			startActivityForResult(intent, DO_CAMERA);
		} catch (ActivityNotFoundException e) {
			// Thrown when no installed app handles ACTION_IMAGE_CAPTURE. The screen shows a toast
			// and stays open.
			Toast.makeText(TakePhotoScreen.this, "调用不到拍照程序", Toast.LENGTH_SHORT)
					.show();
		}
	}
	
	/**
	 * Starts CustomCamera under DO_CUSTOM_CAMERA. An OK result for that code neither forwards nor
	 * finishes in onActivityResult.
	 */
	private void doTakePhotoCustom(){
		try {
			Intent getImageByCamera = new Intent(this,
					CustomCamera.class);
			startActivityForResult(getImageByCamera, DO_CUSTOM_CAMERA);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(TakePhotoScreen.this, "调用不到拍照程序", Toast.LENGTH_LONG)
					.show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == DO_CAMERA && resultCode == Activity.RESULT_OK) {
			data = null;
			// 保存照片路径，交给单张照片界面处理
			AppUtil.saveRecord(this, Constant.SinglePhoto, imagePath);
			Intent intent = new Intent(this, SinglePhotoScreen.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			// Only the path travels, through the key-value store. SinglePhotoScreen must read
			// Constant.SinglePhoto to find the photo.
			startActivity(intent);
			finish();
		} else if (requestCode != DO_CUSTOM_CAMERA || resultCode != Activity.RESULT_OK) {
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private class CommandReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(
					Constant.ACTION_STOA)) {
				int operation = intent.getExtras().getInt(
						Constant.OPERATION, -1);
				if (operation == 1) {
					// Operations 1 and 2 both close this screen. Any other value, or a missing
					// extra (read as -1), is ignored.
					finish();
				} else if (operation == 2) {
					finish();
				}
			}
		}
	}

	/**
	 * Turns a JSON reply into a toast. ret "0" means a data error. ret "1" is refined by result:
	 * "0" is a failure with desc appended, "1" is success, and "2" is an expired login that opens
	 * LoginScreen with key=changeUser.
	 */
	private class UploadAsyncTask extends AsyncTask<Object, Object, Object> {
		@Override
		protected Object doInBackground(Object... params) {
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			// A null or empty result skips parsing entirely and shows nothing.
			if (null != result && result.toString().length() > 0) {
				String json = result.toString();
				try {
					String ret = new JSONObject(json).getString("ret");
					if ("0".equals(ret)) {
						DataUtil.showShortToast(TakePhotoScreen.this, "数据异常，请重新上传");
					} else if ("1".equals(ret)) {

						String code = new JSONObject(json).getString("result");
						String desc = new JSONObject(json).getString("desc");
						if ("0".equals(code)) {
							DataUtil.showShortToast(TakePhotoScreen.this,
									"上传失败" + desc);
						} else if ("1".equals(code)) {
							DataUtil.showShortToast(TakePhotoScreen.this, "上传成功");
						} else if ("2".equals(code)) {
							DataUtil.showShortToast(TakePhotoScreen.this,
									"上传失败，登录已过期，请重新登录");
							Intent intent2 = new Intent(TakePhotoScreen.this,
									LoginScreen.class);
							intent2.putExtra("key", "changeUser");
							startActivity(intent2);
						}

					}
				} catch (JSONException e) {
					// Malformed JSON or a missing ret, result or desc key lands here and shows no
					// toast.
					e.printStackTrace();
				}
			}
			super.onPostExecute(result);
		}

	}

}
