/*
 * Previews one photo, lets the user rotate it or pick a target folder, and uploads it in the
 * background. onCreate loads the operation, type and request params from DB records, and onResume
 * decodes the recorded photo path into gbitmap. The submit button runs update, which builds the
 * request map and an UploadProData job. update then calls sendImage, which stores the job, uploads
 * each file on a worker thread and reports progress through AppUtil.sendMesToActivity. gbitmap,
 * parmasMap and proData are shared by these steps, so the bitmap must be loaded before submit and
 * proData filled before sendImage starts.
 */
package com.m7788.screen;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.m7788.dao.UploadProDataDaoImpl;
import com.m7788.po.UploadInfo;
import com.m7788.po.UploadProData;
import com.m7788.po.UploadResult;
import com.m7788.util.AppUtil;
import com.m7788.util.Constant;
import com.m7788.util.DialogUploadFile;
import com.m7788.util.HttpService;
import com.m7788.util.ImageUpload;
import com.tool.utils.DBUtil;
import com.tool.utils.DataUtil;
import com.tool.utils.DateUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SinglePhotoScreen extends Activity implements View.OnClickListener {
	ImageView image1;
	Button btn_roll, btn_right, btn_return, btn_submit_2, btn_file;
	TextView tv_file, sps_text_title;
	File file;
	/**
	 * Opened in initDBdata and closed in onDestroy; update also reads records through it.
	 */
	private DBUtil dbUtil;
	ArrayList<UploadInfo> infoList;
	UploadProData proData;
	String params;
	String Oper;
	String type;
	String gFolderName;
	String gpid;
	Bitmap gbitmap;
	/**
	 * Request parameters parsed from the params record. onResume reads maxsize from it, and update
	 * rebuilds or replaces it before upload.
	 */
	Map<String, String> parmasMap = new HashMap<String, String>();
	private String wapFrom;
	String mFilePath;
	/**
	 * canTemp and curing count uploads started from this instance; update adds them into the
	 * free-slot check and the cuurimg value.
	 */
	int canTemp = 0;
	int curing = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.single_photo_screen);
		new AlbumScreen.FileQueryAsyncTask(this).execute();

		// initDBdata must run first. It may call finish when no params are stored, but finish only
		// requests the close, so initView still runs afterwards.
		initDBdata();
		initView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the DB opened in initDBdata and frees the decoded bitmap's pixels. The null and
		// isRecycled checks make this a no-op if the right button already recycled it.
		dbUtil.closeDB();
		if(gbitmap!=null && !gbitmap.isRecycled()){
			gbitmap.recycle();
			gbitmap = null;
			System.gc();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		int maxSize =0;
		// The photo path comes from the SinglePhoto record and is decoded again on every resume,
		// replacing gbitmap. maxSize stays 0 when the params carry no maxsize, and maxsize must be
		// a decimal integer when present.
		mFilePath = AppUtil.getRecord(this, Constant.SinglePhoto);
		float degree = AppUtil.readPictureDegree(mFilePath);
		String maxTemp = parmasMap.get("maxsize");
		if(maxTemp != null && maxTemp.length()>0){
			maxSize = Integer.valueOf(maxTemp);
		}
		gbitmap = ImageUpload.getInstance(SinglePhotoScreen.this).readFromPath(mFilePath,degree,maxSize);
		tv_file.setText(gFolderName);
		image1.setBackgroundDrawable(new BitmapDrawable(gbitmap));
	}

	private void initView() {
		image1 = (ImageView) findViewById(R.id.sps_iv_image1);
		btn_right = (Button) findViewById(R.id.sps_btn_right);
		btn_right.setOnClickListener(this);
		btn_submit_2 = (Button) findViewById(R.id.sps_btn_submit_2);
		btn_submit_2.setOnClickListener(this);
		btn_roll = (Button) findViewById(R.id.sps_btn_roll);
		btn_roll.setOnClickListener(this);
		btn_return = (Button) findViewById(R.id.sps_btn_return);
		btn_return.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				DataUtil.deleFileInFolder(ImageUpload.getInstance(SinglePhotoScreen.this).getFileDir());
				finish();
			}
		});
		btn_file = (Button) findViewById(R.id.sps_btn_file);
		btn_file.setOnClickListener(this);
		tv_file = (TextView) findViewById(R.id.sps_tv_file);
		
		// With flag 3 the title and the right-button text are replaced; the same flag later
		// decides which screen the right button opens.
		String flag = AppUtil.getRecord(this, Constant.FLAG);
		if("3".equals(flag)){
			sps_text_title = (TextView)findViewById(R.id.sps_text_title);
			btn_return = (Button) findViewById(R.id.sps_btn_return);
			btn_right.setText("重选");
			sps_text_title.setText("相册修改");
		}

	}

	private void initDBdata() {
		dbUtil = new DBUtil(SinglePhotoScreen.this);
		dbUtil.open();
		Oper = dbUtil.getRecord(Constant.OPERATION);
		type = dbUtil.getRecord(Constant.TYPE);
		params = dbUtil.getRecord(Constant.PARAMS);
		gFolderName = Constant.DefaultFileName;
		// With stored params, the folder name comes from their name entry and wapFrom from type;
		// otherwise the screen closes.
		if (params.length() > 0) {
			parmasMap = AppUtil.combineHttpParams(params);
			wapFrom = parmasMap.get("type");
			gFolderName = AppUtil.UnicodeToGB2312(parmasMap.get("name"));
		}else{
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The dialog reports the chosen folder, and its pid is kept in gpid so that update sends
		// it as p_id.
		case R.id.sps_btn_file:
			DialogUploadFile duf = new DialogUploadFile(SinglePhotoScreen.this, "fileJson", new DialogUploadFile.OnChooseFileListener() {

				public void setUploadFile(String name, String pid) {
					tv_file.setText(name);
					gFolderName = name;
					gpid = pid;
				}
			});
			duf.show();
			break;
		case R.id.sps_btn_right:
			// The current bitmap is recycled and the upload file folder emptied before a capture
			// screen opens. Flag 1 opens CustomCamera and closes this screen. Flag 2 opens
			// TakePhotoScreen and flag 3 opens a new SinglePhotoScreen, and both leave this one on
			// the stack.
			if(gbitmap!=null && !gbitmap.isRecycled()){
				gbitmap.recycle();
				gbitmap = null;
				System.gc();
			}
			DataUtil.deleFileInFolder(ImageUpload.getInstance(this).getFileDir());
			String flag = AppUtil.getRecord(this, Constant.FLAG);
			
			if("1".equals(flag)){
				Intent intent = new Intent(SinglePhotoScreen.this,CustomCamera.class);
				startActivity(intent);
				finish();
			}
			if("2".equals(flag)){
				Intent intent = new Intent(SinglePhotoScreen.this,TakePhotoScreen.class);
				startActivity(intent);				
			}
			if("3".equals(flag)){
				Intent intent = new Intent(SinglePhotoScreen.this,SinglePhotoScreen.class);
				startActivity(intent);				
			}
			break;

		case R.id.sps_btn_roll:
			if(gbitmap!=null ){
				// Each tap turns the preview 90 degrees, so four taps bring it back to where it
				// started; the rotated bitmap is what update uploads.
				gbitmap = AppUtil.rotate(gbitmap, 90);
				BitmapDrawable bd = new BitmapDrawable(getResources(), gbitmap);
				image1.setBackgroundDrawable(bd);
			}
			break;

		case R.id.sps_btn_submit_2:
			update();
			// Disabled after the first tap so the photo is not queued twice; update may already
			// have finished the activity by then.
			btn_submit_2.setClickable(false);
			break;

		}
	}

	/**
	 * Operation 2 builds parmasMap from the stored id, folder id and upload url records. Operation
	 * 1 reparses params, checks free folder slots and advances cuurimg. Any other operation keeps
	 * parmasMap as it is.
	 */
	private void update() {
		boolean isCan = true;
		int maxSize = 0;
		proData = new UploadProData();
		infoList = new ArrayList<UploadInfo>();
		if ("2".equals(Oper)) {
			String id = dbUtil.getRecord(Constant.sid);
			String pid = dbUtil.getRecord(Constant.Tpid);
			String url = dbUtil.getRecord(Constant.URL_UPLOAD);
			parmasMap = new HashMap<String, String>();
			parmasMap.put("id", id);
			parmasMap.put("p_id", pid);
			parmasMap.put("url", url);
			parmasMap.put("name", Constant.DefaultFileName);
		}else if ("1".equals(Oper)) {
			if (params.length() > 0) {
				parmasMap = AppUtil.combineHttpParams(params);
				String fnum = parmasMap.get("num");
				String fmax = parmasMap.get("max_num");
				String maxTemp = parmasMap.get("maxsize");
				if(maxTemp != null && maxTemp.length()>0){
					maxSize = Integer.valueOf(maxTemp);
				}
				String name = AppUtil.UnicodeToGB2312(parmasMap.get("name"));
				if (fnum != null && fmax != null) {
					// Free slots are max_num - num - canTemp. For example, max_num 10, num 7 and
					// canTemp 0 give 3, and the upload goes on; only exactly 0 stops it with a
					// toast and finish.
					int re = Integer.valueOf(fmax) - Integer.valueOf(fnum)-canTemp;
					if (re == 0) {
						DataUtil.showShortToast(getApplicationContext(), "文件夹：" + name + "图片数量已满，无法上传");
						isCan = false;
						finish();
					}
				}
				String cuurimg = parmasMap.get("cuurimg");			
				if(cuurimg != null && cuurimg.length()>0){
					// cuurimg is moved past the images already counted: cuurimg 4 with curing 0 is
					// sent as 5.
					int temp = Integer.valueOf(cuurimg);
					temp = temp + 1+curing;
					parmasMap.put("cuurimg", String.valueOf(temp));
				}
			}
		}

		// A folder picked through btn_file overrides the one the records or params name.
		if (gpid != null) {
			parmasMap.put("p_id", gpid);
			parmasMap.put("name", gFolderName);
		}
		// fName is the current time in milliseconds.
		parmasMap.put("fName", String.valueOf(new Date().getTime()));
		// A missing or recycled bitmap, for example after the right button recycled it, cancels
		// the upload and closes the screen.
		if(gbitmap==null || gbitmap.isRecycled()){
			DataUtil.showShortToast(getApplicationContext(), "图片获取失败，请重试");
			isCan = false;
			finish();
		}
		if(isCan){
			// Two files are written from the bitmap: one limited by maxSize (0 when no limit was
			// given) and a small one. Both go in a single UploadInfo, so the job total is 1.
			File file = ImageUpload.getInstance(this).formatFileFromBitmap(gbitmap, maxSize);
			File sfile = ImageUpload.getInstance(this).formatFileFromBitmapSmall(gbitmap);
			UploadInfo info = new UploadInfo();
			info.setParmasMap(parmasMap);
			info.setFile(file);
			info.setSmallFile(sfile);
			infoList.add(info);
			proData.setInfoList(infoList);
			proData.setTotal(infoList.size());
			proData.setDate(DateUtil.formatDateTimeByDate(new Date()));
			proData.setCur(0);
			proData.setFailNum(0);
			proData.setFileName(AppUtil.UnicodeToGB2312(parmasMap.get("name")));
			if("2".equals(type)){
				proData.setType("修改");
			}else{
				proData.setType("上传");
			}
			
			// sendImage reads proData from the field on its own thread, so proData must be fully
			// filled before this call. The activity then hands over to UploadInfoScreen while the
			// thread keeps running.
			sendImage();
			
			canTemp++;
			curing++;
			Intent intent3 = new Intent(this, UploadInfoScreen.class);
			startActivity(intent3);
			finish();
		}
		
	}

	/**
	 * The job row is inserted first and read again before each file, so deleting the row or
	 * setting its flag to 1 elsewhere cancels the remaining files. Message 1 is sent after the
	 * insert and after each file, message 3 carries the error text of a failed file, and message 2
	 * is sent only when no file was cancelled or failed.
	 */
	private void sendImage() {
		Thread t = new Thread() {
			public void run() {
				UploadProDataDaoImpl daoImpl = new UploadProDataDaoImpl(SinglePhotoScreen.this);
				boolean isCancle = false;
				boolean isFail = false;
				Long id = daoImpl.insert(proData);
				AppUtil.sendMesToActivity(SinglePhotoScreen.this, 1, "");
				ArrayList<UploadInfo> list = proData.getInfoList();
				int j = 0;
				int fail = 0;
				for (int i = 0; i < list.size(); i++) {
					// j is the 1-based count of files reached and is stored as cur after a
					// successful upload, so a one-file job ends with cur 1.
					j++;
					UploadProData temp = daoImpl.get(id.intValue());
					if(temp == null){
						isCancle = true;
						break;
					}
					try {
						sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					UploadInfo info = list.get(i);
					if(temp.getFlag() ==1){
						isCancle = true;
						break;
					}
					String result = HttpService.getInstance(SinglePhotoScreen.this).uploadPicture(info);					
					UploadResult re = getResult(result);
					// A failed upload is retried once after 1.5 seconds. Only when both attempts
					// fail does the fail count grow and an error text get stored and sent.
					if (re.ok) {
						temp.setCur(j);
					} else {
						// retry once after a short pause
						try {
							sleep(1500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						String result2 = HttpService.getInstance(SinglePhotoScreen.this).uploadPicture(info);
						UploadResult re2 = getResult(result2);										
						if (re2.ok) {
							temp.setCur(j);
						} else {
							fail++;
							isFail = true;
							temp.setRemark(re.desc);
							AppUtil.sendMesToActivity(SinglePhotoScreen.this, 3, re.desc);
						}
					}
					// The row is written back after each file, so readers of the row see cur and
					// failNum as they change.
					temp.setFailNum(fail);
					daoImpl.update(temp);
					try {
						sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					AppUtil.sendMesToActivity(SinglePhotoScreen.this, 1, "");
				}
				// The job data is dropped once the loop ends, whether the job completed, failed or
				// was cancelled.
				proData = null;
				if (!isCancle && !isFail) {
					try {
						sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					AppUtil.sendMesToActivity(SinglePhotoScreen.this, 2, "上传成功");
				}
			};
		};
		t.start();
	}

	/**
	 * A null reply or unparsable JSON fails with a network error text. ret 0 fails without a text,
	 * and ret 1 fails with the server's desc when result is 0 or 2. Any other reply leaves ok and
	 * desc as a new UploadResult holds them.
	 */
	private static UploadResult getResult(String result) {
		UploadResult re = new UploadResult();
		if (result == null) {
			re.ok = false;
			re.desc = "网络异常，上传失败";
		} else {
			String json = result.toString();
			try {
				String ret = new JSONObject(json).getString("ret");
				if ("0".equals(ret)) {
					re.ok = false;
				} else if ("1".equals(ret)) {
					String code = new JSONObject(json).getString("result");
					String desc = new JSONObject(json).getString("desc");
					if ("0".equals(code)) {
						re.ok = false;
						re.desc = desc;
					} else if ("2".equals(code)) {
						re.ok = false;
						re.desc = desc;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				re.ok = false;
				re.desc = "网络异常，上传失败";
			}
		}
		return re;
	}
}
