/*
 * Lets the user browse the phone's DCIM images in a paged grid and upload either a multi-selection
 * or one previewed, rotatable image. Upload settings come from DBUtil records: operation, type and
 * a raw params string that is parsed into a map holding the folder name, used and maximum counts,
 * maxsize and cuurimg. onCreate starts a folder-list fetch, reads the records, binds the views and
 * collects images from CacheService; the first onResume builds the grid and LoadImagesTask fills
 * it page by page. A multi upload runs update, then UploadAsyncTask, then the sendImage thread; a
 * single upload runs update_single, then sendImage. Those steps share proData, gDataId, parmasMap
 * and the counters canTemp and curing, and CommandReceiver switches loadFlag as paging messages
 * arrive.
 */
package com.m7788.screen;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.imagemanager.util.CacheService;
import com.imagemanager.util.MediaItem;
import com.imagemanager.util.MediaItemTexture;
import com.imagemanager.util.MediaSet;
import com.m7788.adapter.GridAdapter;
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
import com.tool.utils.LogoutUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AlbumScreen extends Activity implements View.OnClickListener, GridAdapter.OnGridAdapterChangeListener
{
	/**
	 * Chooses how upload parameters are built: "2" builds them from the sid, Tpid and URL_UPLOAD
	 * records, while "1" builds them from the params string.
	 */
	private String Oper;
	/**
	 * "2" labels uploads as modifications and hides the multi-select toggle; "1" turns on the
	 * folder quota checks in setResidueImage, update and the item click.
	 */
	private String type;
	/**
	 * Raw parameter string from the PARAMS record. Its length() is called directly, so it is
	 * expected to be non-null. onDestroy blanks the record.
	 */
	private String params;
	/**
	 * When this is "disk", onResume leaves the multi-select toggle visible. When it is non-null, a
	 * finished upload also closes this screen.
	 */
	private String wapFrom;// 翼拍图来源
	GridAdapter ga;
	AnimationDrawable animPro;
	AnimationDrawable animProBig;

	Bitmap gbitmap;
	CommandReceiver cmdReceiver;
	private DBUtil dbUtil;
	String gpid; // 文件夹id
	String gFolderName;// 默认为我的手机图片库

	/**
	 * True while the grid is in multi-select mode, so item clicks toggle selection instead of
	 * opening the single-image page.
	 */
	boolean flag = false;
	/**
	 * Set only by the 764 message once a page of thumbnails has loaded; the toggle button and item
	 * clicks refuse to act until then.
	 */
	boolean loadFlag = false;
	/**
	 * True while the single-image page (ll_page2) is shown, so the back key returns to the grid
	 * instead of closing the screen.
	 */
	boolean singleFlag = false;
	/**
	 * Parsed params, reparsed from the params string in several places; update_single also writes
	 * upload fields such as id, p_id and fName into it.
	 */
	Map<String, String> parmasMap = new HashMap<String, String>();
	int floderNum = 0;
	int floderMaxNum = 10;
	int residue = 0;
	/**
	 * Images already queued from this screen. params is read only once, so this is subtracted from
	 * the remaining quota: max_num 20, num 15 and canTemp 3 leave 2.
	 */
	int canTemp = 0;
	/**
	 * Offset added to the incoming cuurimg so each queued image gets the next index: cuurimg 4
	 * with curing 0 sends 5, and the next image sends 6.
	 */
	int curing = 0;

	ImageView iv_pro;
	ImageView iv_pro_big;
	LinearLayout ll_page1;
	LinearLayout ll_page2;
	RelativeLayout rl_residue;
	RelativeLayout rl_file;

	TextView tv_file;
	TextView tv_residue;
	TextView tv_already;
	TextView tv_attr1;
	Button btn_submit_1;
	Button btn_submit_2;
	Button btn_submitSingle_2;
	Button btn_next;
	Button btn_left;
	Button btn_file;
	Button btn_right;
	Button btn_order;
	Button btn_list;
	Button btn_rechoose;

	Button btn_roll;

	/**
	 * Path of the image on the single page; its file name is taken between the last separator and
	 * the last dot.
	 */
	String mFilePath;// 单张图片路径

	/**
	 * Row id of the UploadProData record being filled; sendImage reads it, then resets it to null
	 * when it finishes.
	 */
	Long gDataId;
	UploadProData proData;
	/**
	 * Ensures the grid adapter and the first page load are created on the first onResume only.
	 */
	boolean firstFlag = true;

	private ArrayList<MediaItem> allImage = new ArrayList<MediaItem>();
	private ArrayList<MediaItem> itemList;

	/**
	 * Zero-based page shown by LoadImagesTask; with pageSize 15, page 2 covers allImage indexes 30
	 * to 44.
	 */
	int pageNo = 0;
	int pageSize = 15;// 每页显示图片数量
	/**
	 * Thumbnail size (128x96, set in initView) that LoadImagesTask uses to decode grid images.
	 */
	MediaItemTexture.Config sThumbnailConfig;
	GridView gridview;
	ImageView image1;
	public Handler handler = new Handler();

	/**
	 * Rebuilds allImage by concatenating the items of every DCIM media set, in the order
	 * CacheService returns the sets.
	 */
	private void loadImages() {
		boolean isCacheReady = CacheService.isCacheReady(false);
		if (isCacheReady) {
			allImage = new ArrayList<MediaItem>();
			ArrayList<MediaSet> list = CacheService.loadMediaSets(true, false);
			for (MediaSet set : list) {
				if (set.isDcim && set.getItems() != null) {
					for (MediaItem item : set.getItems()) {
						allImage.add(item);
					}
				}
			}
		}
	}

	/* 重寫按鈕事件 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// In single mode, the back key only switches back to the grid; skipping the super call
		// keeps the activity open.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (singleFlag) {
				returnToMultiple();
				return false;
			}
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, or the window has already been set up with a title.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.album_screen);

		// Fetches the upload folder list in the background so the folder picker can read it later
		// from the fileJson record.
		FileQueryAsyncTask fileQueryAsyncTask = new FileQueryAsyncTask(this);
		fileQueryAsyncTask.execute();

		// Must run before initView, because initView writes gFolderName into tv_file.
		initDBdata();
		initView();
		// allImage is filled only when the media cache is ready; until then it stays empty.
		// LoadImagesTask, started from onResume, reads it.
		loadImages();
		
		// Gives the shared ImageUpload this activity as its context; onDestroy releases it again.
		ImageUpload.getInstance(this).setContext(this);

		// 注册广播
		cmdReceiver = new CommandReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(Constant.ACTION_STOA);
		// The permission argument means only senders holding PERMISSION_STOA reach this receiver.
		registerReceiver(cmdReceiver, filter, Constant.PERMISSION_STOA, null);
	}

	private void initDBdata() {
		dbUtil = new DBUtil(AlbumScreen.this);
		dbUtil.open();
		Oper = dbUtil.getRecord(Constant.OPERATION);
		type = dbUtil.getRecord(Constant.TYPE);
		params = dbUtil.getRecord(Constant.PARAMS);

		gFolderName = Constant.DefaultFileName;

		// An empty params string keeps the default folder name; otherwise the folder name comes
		// from the "name" parameter.
		if (this.params.length() > 0) {
			parmasMap = AppUtil.combineHttpParams(this.params);
			wapFrom = parmasMap.get("type");
			gFolderName = AppUtil.UnicodeToGB2312(parmasMap.get("name"));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (firstFlag) {
			firstFlag = false;
			initGirdView();
		}
		// The progress animations are started a little after resume through the handler, not
		// directly here; the views stay hidden until the 765 message makes them visible.
		handler.postDelayed(new Runnable() {
			public void run() {
				animPro.start();
				animProBig.start();
			}
		}, 50);
		// Type "2" only hides the toggle. Any other type that is not a "disk" request forces
		// multi-select on and shows both submit buttons.
		if ("2".equals(this.type)) {
			this.tv_attr1.setText("商品名称：");
			this.btn_right.setVisibility(View.GONE);
		} else if (!"disk".equals(this.wapFrom)) {

			this.rl_residue.setVisibility(View.VISIBLE);
			this.btn_right.setVisibility(View.GONE);
			this.flag = true;
			this.btn_submit_1.setVisibility(View.VISIBLE);
			this.btn_submit_2.setVisibility(View.VISIBLE);
			this.ga.setMultiple(true);
			this.tv_attr1.setText("商品名称：");
		}

		// Coming back to the screen from the single page always shows the grid again.
		if (this.singleFlag) {
			returnToMultiple();
		}

		setResidueImage();

		AppUtil.getRecord(this, Constant.ALBUM_ORDER);

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Blanks the PARAMS record before closing the database, so the next launch starts without
		// these parameters.
		unregisterReceiver(cmdReceiver);
		dbUtil.updateOrAddRecord(Constant.PARAMS, "");// 传入空值
		dbUtil.closeDB();
		
		ImageUpload.getInstance(this).releaseContext();

		System.gc();
		super.onDestroy();
	}

	@SuppressWarnings("deprecation")
	protected static void cleanupDrawables(View view) {
		cleanupDrawable(view.getBackground());
		if (view instanceof ImageView) {
			cleanupDrawable(((ImageView) view).getDrawable());
		} else if (view instanceof TextView) {
			TextView tv = (TextView) view;
			Drawable[] compounds = tv.getCompoundDrawables();
			for (int i = 0; i < compounds.length; i++) {
				cleanupDrawable(compounds[i]);
			}
		} else if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
			ViewGroup vg = (ViewGroup) view;
			for (int i = 0; i < vg.getChildCount(); i++) {
				cleanupDrawables(vg.getChildAt(i));
			}
			vg.removeAllViews();
		}
	}

	@SuppressWarnings("deprecation")
	protected static void cleanupDrawable(Drawable d) {
		if (d != null) {
			d.setCallback(null);
			if (d instanceof BitmapDrawable) {
				((BitmapDrawable) d).getBitmap().recycle();

			} else if (d instanceof LayerDrawable) {
				LayerDrawable layers = (LayerDrawable) d;
				for (int i = 0; i < layers.getNumberOfLayers(); i++) {
					cleanupDrawable(layers.getDrawable(i));
				}
			}

		}
	}

	private void setResidueImage() {// 在设置页面的title处因此提示的剩余图片数量
		// For type "1" requests that are not "disk", shows the remaining quota, for example
		// max_num 20 and num 15 give 5. A negative remainder leaves the remaining-count text
		// unchanged, and non-numeric counts make Integer.valueOf throw.
		if ("1".equals(this.type) && !"disk".equals(this.wapFrom)) {
			String fnum = parmasMap.get("num");
			String fmax = parmasMap.get("max_num");
			if (fnum != null && fmax != null) {
				int re = Integer.valueOf(fmax) - Integer.valueOf(fnum);
				if (re > -1)
					this.tv_residue.setText("可再传：" + re + "张");
				this.tv_already.setText("已传：" + fnum + "张");
				this.tv_file.setText(gFolderName);
			}
		}

	}

	private void showBtnList() {
	}

	private void initView() {
		iv_pro = (ImageView) findViewById(R.id.as_iv_pro);
		// The cast requires the layout to give this view an AnimationDrawable background.
		animPro = (AnimationDrawable) iv_pro.getBackground();

		iv_pro_big = (ImageView) findViewById(R.id.as_iv_prob);
		animProBig = (AnimationDrawable) iv_pro_big.getBackground();

		iv_pro.setVisibility(View.GONE);
		iv_pro_big.setVisibility(View.GONE);

		ll_page1 = (LinearLayout) findViewById(R.id.as_ll_page1);
		ll_page2 = (LinearLayout) findViewById(R.id.as_ll_page2);
		rl_file = (RelativeLayout) findViewById(R.id.as_ll_file);
		btn_next = (Button) findViewById(R.id.as_btn_next);
		btn_next.setOnClickListener(this);

		image1 = (ImageView) findViewById(R.id.as_iv_single);
		gridview = (GridView) findViewById(R.id.as_gridview);
		tv_file = (TextView) findViewById(R.id.as_tv_file);
		tv_residue = (TextView) findViewById(R.id.as_tv_residue);
		tv_already = (TextView) findViewById(R.id.as_tv_already);
		tv_attr1 = (TextView) findViewById(R.id.as_tv_attr1);

		rl_residue = (RelativeLayout) findViewById(R.id.as_rl_residue);

		btn_left = (Button) findViewById(R.id.as_btn_left);
		btn_left.setOnClickListener(this);
		btn_left.setVisibility(View.VISIBLE);
		btn_file = (Button) findViewById(R.id.as_btn_file);
		btn_file.setOnClickListener(this);
		btn_right = (Button) findViewById(R.id.as_btn_right);
		btn_right.setOnClickListener(this);
		btn_submit_1 = (Button) findViewById(R.id.as_btn_submit_1);
		btn_submit_1.setOnClickListener(this);
		btn_submit_2 = (Button) findViewById(R.id.as_btn_submit_2);
		btn_submit_2.setOnClickListener(this);
		btn_order = (Button) findViewById(R.id.as_btn_order);
		btn_order.setOnClickListener(this);
		btn_roll = (Button) findViewById(R.id.as_btn_roll);
		btn_roll.setOnClickListener(this);
		btn_list = (Button) findViewById(R.id.as_btn_list);
		btn_list.setOnClickListener(this);
		btn_submitSingle_2 = (Button) findViewById(R.id.as_btn_submitSingle_2);
		btn_submitSingle_2.setOnClickListener(this);
		btn_rechoose = (Button) findViewById(R.id.as_btn_rechoose);
		btn_rechoose.setOnClickListener(this);

		sThumbnailConfig = new MediaItemTexture.Config();
		sThumbnailConfig.thumbnailWidth = 128;
		sThumbnailConfig.thumbnailHeight = 96;

		this.btn_file.setVisibility(View.GONE);
		this.tv_file.setText(gFolderName);// 显示我的手机图片库，或者传入的名称

	}

	/**
	 * The adapter starts on an empty list; each LoadImagesTask appends one page to it.
	 */
	private void initGirdView() {
		itemList = new ArrayList<MediaItem>();
		ga = new GridAdapter(AlbumScreen.this, itemList);
		gridview.setAdapter(ga);
		gridview.setOnItemClickListener(new ItemClickListener());
		LoadImagesTask loadImagesTask = new LoadImagesTask();
		loadImagesTask.execute();
	}

	// onClick //
	// ---------------------------------------------------------------------------------------------------
	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.as_btn_left:
			this.finish();
			break;
		case R.id.as_btn_list:
			intent = new Intent(AlbumScreen.this, UploadInfoScreen.class);
			startActivity(intent);
			break;
		case R.id.as_btn_right:
			// Switching off multi-select resets the quota text and clears every selection, so
			// selections never carry over into single mode.
			if (loadFlag) {

				if (flag == true) {
					flag = false;
					this.btn_right.setText("多选");
					this.btn_right.setTextColor(Color.WHITE);
					this.btn_submit_1.setVisibility(View.GONE);
					this.btn_submit_2.setVisibility(View.GONE);
					this.ga.setMultiple(false);

					setResidueImage();
					ga.clearSelect();
				} else {
					flag = true;
					this.btn_right.setText("取消");
					this.btn_right.setTextColor(Color.RED);
					this.btn_submit_1.setVisibility(View.VISIBLE);
					this.btn_submit_2.setVisibility(View.VISIBLE);
					this.ga.setMultiple(true);

				}
			} else {
				DataUtil.showShortToast(this, "图片还未加载完毕");
			}

			break;
		case R.id.as_btn_order:
			// Flips the stored order flag and sets the cache order to the opposite of the new
			// flag, then rebuilds the cache and asks the user to leave.
			String orderFlag = AppUtil.getRecord(this, Constant.ALBUM_ORDER);
			if ("true".equals(orderFlag)) {
				AppUtil.saveRecord(this, Constant.ALBUM_ORDER, "false");
				CacheService.setImageOrderAsc(true);
			} else {
				AppUtil.saveRecord(this, Constant.ALBUM_ORDER, "true");
				CacheService.setImageOrderAsc(false);
			}
			CacheService.computeDirtySets(this);
			CacheService.startCache(this, true);
			AlbumScreen_sort_change();
			break;
		case R.id.as_btn_file:
			// The picker reads the folder list saved by FileQueryAsyncTask. The chosen pid later
			// replaces the Tpid record as p_id for uploads with operation "2".
			DialogUploadFile duf = new DialogUploadFile(AlbumScreen.this, "fileJson",
					new DialogUploadFile.OnChooseFileListener() {
						@Override
						public void setUploadFile(String path, String pid) {
							tv_file.setText(path);
							gFolderName = path;
							gpid = pid;
						}
					});
			duf.show();
			break;
		case R.id.as_btn_submit_1:
			// sort_flag 2 makes UploadAsyncTask upload the selection in reverse; sort_flag 1 keeps
			// the order in which the images were selected.
			update(2);
			break;
		case R.id.as_btn_submit_2:
			update(1);

			break;
		case R.id.as_btn_next:
			// Loads the next 15 images and appends them to the grid; going past the end raises the
			// 763 message instead.
			pageNo++;
			LoadImagesTask lit = new LoadImagesTask();
			lit.execute();
			break;
		case R.id.as_btn_rechoose:
			if (singleFlag) {
				ll_page1.setVisibility(View.VISIBLE);
				ll_page2.setVisibility(View.GONE);
				singleFlag = false;
			}
			break;
		case R.id.as_btn_roll:
			// Each press rotates the previewed bitmap a further 90 degrees, and update_single
			// uploads this rotated bitmap.
			if (gbitmap != null) {
				gbitmap = AppUtil.rotate(gbitmap, 90);
				image1.setBackgroundDrawable(new BitmapDrawable(gbitmap));
			}
			break;
		case R.id.as_btn_submitSingle_2:
			update_single();
		default:
			break;
		}
	}

	/**
	 * Both buttons close this screen; the positive button also calls LogoutUtil's exit.
	 */
	public void AlbumScreen_sort_change() {
		AlertDialog dialog = new AlertDialog.Builder(this)
				.setTitle("更改相册排序，将在下次启动后生效，是否退出？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						AlbumScreen.this.finish();
						LogoutUtil.getInstance().exit();

					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
						AlbumScreen.this.finish();
					}
				}).create();
		dialog.show();
	}

	/** 上传 */
	private void update(int sort_flag) {
		// 1正序 2 倒叙
		AppUtil.saveRecord(this, "sort_flag", sort_flag + "");
		// sort_flag is saved before this point because UploadAsyncTask reads it back from the
		// record, not from this argument.
		ArrayList<String> pathList = ga.getSelectItemList();
		if (pathList.size() < 1) {
			DataUtil.showShortToast(AlbumScreen.this, "请先选择图片");
			btn_submit_1.setClickable(true);
			btn_submit_2.setClickable(true);
		} else {
			if (this.params.length() > 0 && "1".equals(this.type)) {
				parmasMap = AppUtil.combineHttpParams(this.params);
				String fnum = parmasMap.get("num");
				String fmax = parmasMap.get("max_num");
				this.wapFrom = parmasMap.get("type");
				if (fnum != null && fmax != null) {
					// Remaining quota, for example max_num 20, num 15 and canTemp 2 give 3.
					// Selecting 4 images is then rejected, and a result of 0 rejects any
					// selection.
					int re = Integer.valueOf(fmax) - Integer.valueOf(fnum)
							- canTemp;
					if (re == 0) {
						DataUtil.showShortToast(getApplicationContext(),
								"文件夹：" + gFolderName + "图片数量已满，无法上传");
						btn_submit_1.setClickable(true);
						btn_submit_2.setClickable(true);
						return;
					} else {
						if (pathList.size() > re) {
							DataUtil.showShortToast(getApplicationContext(),
									"文件夹：" + this.gFolderName + "图片容量剩余" + re
											+ "张,您已选择" + pathList.size() + "张。");
							btn_submit_1.setClickable(true);
							btn_submit_2.setClickable(true);
							return;
						}
					}
				}
			}

			// The progress row is inserted with its total before any file is prepared.
			// UploadAsyncTask later adds the UploadInfo list to this same proData and calls
			// sendImage.
			proData = new UploadProData();
			UploadProDataDaoImpl daoImpl = new UploadProDataDaoImpl(
					AlbumScreen.this);

			proData.setTotal(pathList.size());// 上传总数
			proData.setDate(DateUtil.formatDateTimeByDate(new Date()));// 上传开始时间
			proData.setCur(0);
			proData.setFailNum(0);
			if ("2".equals(this.type)) {
				proData.setType("修改");
			} else {
				proData.setType("上传");
			}
			proData.setFileName(gFolderName);
			gDataId = daoImpl.insert(proData);

			// The task still runs after finish(), because it reads the adapter's selection from
			// this instance, not from the visible screen.
			new UploadAsyncTask().execute(this.gDataId);
			Intent intent = new Intent(AlbumScreen.this,
					UploadInfoScreen.class);
			startActivity(intent);
			this.finish();
			btn_submit_1.setClickable(false);
			btn_submit_2.setClickable(false);
		}
	}

	/** 单张上传 */
	private void update_single() {
		// Stays 0 unless the params carry a maxsize; it is passed to formatFileFromBitmap.
		int maxSize = 0;

		proData = new UploadProData();
		UploadProDataDaoImpl daoImpl = new UploadProDataDaoImpl(
				AlbumScreen.this);

		ArrayList<UploadInfo> infoList = new ArrayList<UploadInfo>();
		if ("2".equals(Oper)) {
			// For operation "2", the record-based fields are written only when a bitmap has been
			// loaded.
			if (gbitmap != null) {
				String id = dbUtil.getRecord(Constant.sid);
				String pid = dbUtil.getRecord(Constant.Tpid);
				if (gpid != null) {
					pid = gpid;
				}
				String url = dbUtil.getRecord(Constant.URL_UPLOAD);

				parmasMap.put("id", id);
				parmasMap.put("p_id", pid);
				parmasMap.put("url", url);
				parmasMap.put("name", Constant.DefaultFileName);// 默认文件夹名称
				if (this.gFolderName != null)
					parmasMap.put("name", gFolderName);// 显示自定义文件夹名称
			}

		} else if ("1".equals(Oper)) {
			if (this.params.length() > 0) {
				parmasMap = AppUtil.combineHttpParams(params);
				String fnum = parmasMap.get("num");
				String fmax = parmasMap.get("max_num");

				wapFrom = parmasMap.get("type");
				String name = AppUtil.UnicodeToGB2312(parmasMap.get("name"));
				String maxTemp = parmasMap.get("maxsize");
				if (maxTemp != null && maxTemp.length() > 0) {
					maxSize = Integer.valueOf(maxTemp);
				}
				if (fnum != null && fmax != null) {
					int re = Integer.valueOf(fmax) - Integer.valueOf(fnum)
							- canTemp;

					// Unlike update, this path rejects only a completely full folder, since it
					// uploads exactly one image.
					if (re == 0) {
						DataUtil.showShortToast(
								getApplicationContext(),
								new StringBuilder("文件夹：").append(name)
										.append("图片数量已满，无法上传").toString());
						btn_submitSingle_2.setClickable(true);
						return;
					}

				}
				String cuurimg = parmasMap.get("cuurimg");
				if (cuurimg != null && cuurimg.length() > 0) {
					int temp = Integer.valueOf(cuurimg);
					// Next image index, for example cuurimg 4 with curing 1 sends 6.
					temp = temp + 1 + curing;
					parmasMap.put("cuurimg", String.valueOf(temp));
				}
			}
		}
		// For example "/sdcard/DCIM/a.jpg" gives "a".
		String name = mFilePath.substring(
				mFilePath.lastIndexOf(File.separator) + 1,
				mFilePath.lastIndexOf("."));
		parmasMap.put("fName", name);
		File file = ImageUpload.getInstance(this).formatFileFromBitmap(gbitmap, maxSize);
		File sfile = ImageUpload.getInstance(this).formatFileFromBitmapSmall(gbitmap);

		UploadInfo info = new UploadInfo();
		info.setParmasMap(parmasMap);
		info.setFile(file);
		info.setSmallFile(sfile);

		infoList.add(info);
		// Incremented after the map is filled, so the next queued image gets the next cuurimg.
		this.curing++;

		proData.setInfoList(infoList);

		proData.setTotal(infoList.size());// 上传总数
		proData.setDate(DateUtil.formatDateTimeByDate(new Date()));// 上传开始时间
		proData.setCur(0);
		proData.setFailNum(0);
		proData.setFileName(AppUtil.UnicodeToGB2312(parmasMap.get("name")));
		if ("2".equals(this.type)) {
			proData.setType("修改");
		} else {
			proData.setType("上传");
		}

		gDataId = daoImpl.insert(proData);
		// gDataId was set just above, so sendImage reuses this row instead of inserting another
		// one.
		sendImage();

		this.canTemp++;

		Intent intent = new Intent(AlbumScreen.this, UploadInfoScreen.class);
		startActivity(intent);
		// Without a wapFrom the screen stays open after the upload list is shown.
		if (wapFrom != null) {
			this.finish();
		}
		btn_submitSingle_2.setClickable(false);
	}

	class ItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent,// The AdapterView where the
													// click happened
				View view,// The view within the AdapterView that was clicked
				int position,// The position of the view in the adapter
				long id)// The row id of the item that was clicked
		{
			if (!loadFlag) {
				DataUtil.showShortToast(AlbumScreen.this, "图片还未加载完毕");
			} else {
				MediaItem item = (MediaItem) parent.getItemAtPosition(position);

				if (flag) {
					// Before selecting an unchecked item, this rejects the click if the folder is
					// full or the selection already reaches the remainder. Otherwise it shows the
					// new remainder: 5 remaining with 2 selected shows 5-2-1=2 after the third
					// pick. Deselecting a checked item shows 5-3+1=3.
					int re = 0;
					if (AlbumScreen.this.params.length() > 0
							&& "1".equals(AlbumScreen.this.type)) {
						ArrayList<String> pathList = AlbumScreen.this.ga
								.getSelectItemList();
						parmasMap = AppUtil.combineHttpParams(params);
						String fnum = parmasMap.get("num");
						String fmax = parmasMap.get("max_num");
						String name = AppUtil.UnicodeToGB2312(parmasMap
								.get("name"));
						if (fnum != null && fmax != null) {
							re = Integer.valueOf(fmax) - Integer.valueOf(fnum)
									- canTemp;
							// item.isCheck 变成选中时已经是计算之后的了
							if (!item.isCheck) {
								if (re == 0) {
									DataUtil.showShortToast(
											getApplicationContext(),
											"文件夹：" + name + "图片数量已满，无法上传");
									return;
								} else {
									if (pathList.size() >= re) {
										DataUtil.showShortToast(
												getApplicationContext(),
												"文件夹：" + name + "图片容量剩余" + re
														+ "张,您已选择" + pathList.size()
														+ "张。");
										return;
									}
								}
								re = re - pathList.size() - 1;
							} else {
								re = re - pathList.size() + 1;
							}
							tv_residue.setText("可再传：" + re + "张");
						}

					}
					// The adapter toggles the item's check state, so the check above sees the
					// state before the click.
					ga.changeDate(position);
				} else {
					ll_page1.setVisibility(View.GONE);
					ll_page2.setVisibility(View.VISIBLE);
					btn_right.setVisibility(View.GONE);
					singleFlag = true;
					mFilePath = item.mFilePath;
					int maxSize = 0;
					// The EXIF rotation and any maxsize limit are applied while decoding, so the
					// preview and the upload start upright and within the size limit.
					float degree = AppUtil.readPictureDegree(mFilePath);
					String maxTemp = parmasMap.get("maxsize");
					if (maxTemp != null && maxTemp.length() > 0) {
						maxSize = Integer.valueOf(maxTemp);
					}
					gbitmap = ImageUpload.getInstance(AlbumScreen.this).
								readFromPath(mFilePath, degree, maxSize);
					image1.setBackgroundDrawable(new BitmapDrawable(gbitmap));
				}
			}
		}
	}

	/**
	 * 显示主页面
	 */
	private void returnToMultiple() {
		ll_page1.setVisibility(View.VISIBLE);
		ll_page2.setVisibility(View.GONE);
		btn_right.setVisibility(View.VISIBLE);
		singleFlag = false;
	}

	/**
	 * 开启新线程
	 */
	private void sendImage() {
		// Uploads each UploadInfo in proData one after another on a new thread. Before each file
		// it rereads the progress row: a deleted row or flag 1 stops the loop as cancelled. A
		// failed upload is retried once after 1.5 s, and a second failure raises failNum and sends
		// message 3.
		Thread t = new Thread() {
			@Override
			public void run() {
				boolean isCancle = false;
				boolean isFail = false;
				UploadProDataDaoImpl daoImpl = new UploadProDataDaoImpl(
						AlbumScreen.this);
				Long id;
				// Reuses the row created by update or update_single and inserts a new row only
				// when the id is 0.
				if (gDataId == 0) {
					id = daoImpl.insert(proData);
				} else {
					id = gDataId;
				}

				AppUtil.sendMesToActivity(AlbumScreen.this, 1, "");// 上传有更新，通知UI更新
				ArrayList<UploadInfo> list = proData.getInfoList();
				int j = 0;
				int fail = 0;
				for (int i = 0; i < list.size(); i++) {
					j++;

					// Read again for every file so that a cancel made in the upload list takes
					// effect between files.
					UploadProData temp = daoImpl.get(id.intValue());
					if (temp == null) {
						isCancle = true;
						break;
					}
					try {
						sleep(100);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
					UploadInfo info = list.get(i);

					if (temp.getFlag() == 1) {
						isCancle = true;
						break;// 上传过程中取消按钮
					} else {
						String result = HttpService.getInstance(
								AlbumScreen.this).uploadPicture(info);
						UploadResult re = getResult(result);
						if (re.ok) {
							// cur is 1-based, so after the second file succeeds the row shows 2 of
							// the total.
							temp.setCur(j);
						} else {
							try {
								sleep(1500);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							String retryResult = HttpService.getInstance(
									AlbumScreen.this).uploadPicture(info);
							UploadResult retryRe = getResult(retryResult);
							if (retryRe.ok) {
								temp.setCur(j);
							} else {
								fail++;
								isFail = true;
								temp.setRemark(re.desc);
								AppUtil.sendMesToActivity(AlbumScreen.this, 3,
										re.desc);
							}
						}
						temp.setFailNum(fail);
						daoImpl.update(temp);
					}
					try {
						sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					AppUtil.sendMesToActivity(AlbumScreen.this, 1, "");
				}
				// Cleared after every run, so each later upload must set proData and gDataId again
				// before calling this.
				AlbumScreen.this.proData = null;
				AlbumScreen.this.gDataId = null;

				// The success message (2) is sent only when no file failed and nothing was
				// cancelled.
				if (isCancle || isFail) {
					// 失败结束;
				} else {
					try {
						sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					AppUtil.sendMesToActivity(AlbumScreen.this, 2, "上传成功");
				}
			}

		};
		t.start();
	}

	/**
	 * 获取上传结果
	 */
	private static UploadResult getResult(String result) {
		String ret = null;
		String json = null;// 如果结果为后台json，则获取；
		UploadResult re = new UploadResult();
		if (result == null) {
			re.ok = false;
			re.desc = "网络异常，上传失败";
		} else {
			json = result.toString();
			try {
				ret = new JSONObject(json).getString("ret");
				if ("0".equals(ret)) {// 上传失败时
					re.ok = false;
				} else if ("1".equals(ret)) {// 请求返回成功
					// 服务器返回状态；0表示验证失败（上传失败）,1表示验证成功（上传成功）
					String code = new JSONObject(json).getString("result");
					String desc = new JSONObject(json).getString("desc");
					if ("0".equals(code)) {
						re.ok = false;
						re.desc = desc;
					} else if ("1".equals(code)) {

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

	/**
	 * Prepares the files for a multi upload in the background and then hands them to sendImage.
	 * sort_flag "2" reverses the selection, so [a,b,c] uploads as c,b,a. Broadcasting operation 55
	 * makes CommandReceiver clear the selection and close the screen.
	 */
	private class UploadAsyncTask extends AsyncTask {

		@Override
		protected Object doInBackground(Object... oparams) {
			int maxSize = 0;
			ArrayList<UploadInfo> infoList = new ArrayList<UploadInfo>();
			ArrayList<String> pathList = AlbumScreen.this.ga.getSelectItemList();
			// 选中时顺序
			String sort_flag = AppUtil.getRecord(AlbumScreen.this, "sort_flag");
			if ("2".equals(sort_flag)) {
				ArrayList<String> list2 = new ArrayList<String>();
				int size = pathList.size() - 1;
				for (int i = size; i >= 0; i--) {
					list2.add(pathList.get(i));
				}
				pathList = list2;
			}

			AlbumScreen.this.ga.getSelectItemRotationList();
			Intent intent = new Intent();
			intent.putExtra(Constant.OPERATION, 55);
			intent.setAction(Constant.ACTION_STOA);
			AlbumScreen.this.sendBroadcast(intent, Constant.PERMISSION_STOA);
			// Adds the whole batch to the queued count before any file is prepared, so quota
			// checks made meanwhile already count it.
			canTemp = canTemp + pathList.size();
			for (int m = 0; m < pathList.size(); m++) {
				String tempPath = pathList.get(m);
				if ("2".equals(AlbumScreen.this.Oper)) {
					String id = AppUtil.getRecord(AlbumScreen.this, Constant.sid);
					String pid = AppUtil.getRecord(AlbumScreen.this, Constant.Tpid);
					if (AlbumScreen.this.gpid != null) {
						pid = AlbumScreen.this.gpid;
					}
					String url = AppUtil.getRecord(AlbumScreen.this, Constant.URL_UPLOAD);
					// A new map for each image, so each UploadInfo in this branch keeps its own
					// parameters.
					parmasMap = new HashMap<String, String>();
					parmasMap.put("id", id);
					parmasMap.put("p_id", pid);
					parmasMap.put("url", url);
					parmasMap.put("name", Constant.DefaultFileName);
					if (AlbumScreen.this.gFolderName != null)
						parmasMap.put("name", gFolderName);
				} else if (AlbumScreen.this.params.length() > 0) {
					parmasMap = AppUtil.combineHttpParams(AlbumScreen.this.params);

					String cuurimg = parmasMap.get("cuurimg");
					String maxTemp = parmasMap.get("maxsize");
					if (maxTemp != null && maxTemp.length() > 0) {
						maxSize = Integer.valueOf(maxTemp);
					}

					if (cuurimg != null && cuurimg.length() > 0) {
						int temp = Integer.valueOf(cuurimg);
						temp = temp + 1 + curing;
						parmasMap.put("cuurimg", String.valueOf(temp));

					}
				}
				String name = tempPath.substring(
						tempPath.lastIndexOf(File.separator) + 1,
						tempPath.lastIndexOf("."));
				parmasMap.put("fName", name);
				File file = ImageUpload.getInstance(AlbumScreen.this).
							readFromUri(tempPath, AppUtil.readPictureDegree(tempPath), maxSize);
				File sfile = ImageUpload.getInstance(AlbumScreen.this).
						readFromUriSmall(tempPath, AppUtil.readPictureDegree(tempPath));
				UploadInfo info = new UploadInfo();
				info.setParmasMap(parmasMap);
				info.setFile(file);
				info.setSmallFile(sfile);

				infoList.add(info);
				curing++;
						
			}

			// proData was created by update before this task started; filling its list here and
			// then calling sendImage sets the order the thread depends on.
			proData.setInfoList(infoList);
			sendImage();

			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);

			// Closes the screen after a request that carried wapFrom, matching update_single.
			if (wapFrom != null) {
				AlbumScreen.this.finish();
			}

		}

	}

	private class CommandReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// 55, 1 and 2 close the screen (55 also clears the selection). 765 and 764 bracket a
			// page load by showing and hiding the progress images and switching loadFlag. 763
			// reports the last page.
			if (intent.getAction().equals(Constant.ACTION_STOA)) {
				int operation = intent.getExtras().getInt(Constant.OPERATION,
						-1);
				if (operation == 55) {
					ga.clearSelect();
					finish();
				} else if (operation == 2) {
					finish();
				} else if (operation == 1) {
					finish();
				} else if (operation == 765) {
					// 开始加载图片
					loadFlag = false;
					iv_pro.setVisibility(View.VISIBLE);
					iv_pro_big.setVisibility(View.VISIBLE);
				} else if (operation == 764) {
					// 图片加载完成
					animPro.stop();
					animProBig.stop();
					iv_pro.setVisibility(View.GONE);
					iv_pro_big.setVisibility(View.GONE);
					loadFlag = true;
				} else if (operation == 763) {
					DataUtil.showLongToast(AlbumScreen.this, "已到最后一页");
				}
			}
		}

	}

	@Override
	public void changeAdapterDate(int currentItem) {
		// Called by the adapter through OnGridAdapterChangeListener whenever its data changes, to
		// redraw the grid.
		ga.notifyDataSetChanged();
	}

	/**
	 * Loads the thumbnails for page pageNo and adds them to the adapter. It sends 765 before
	 * loading and 764 afterwards, even when allImage is empty.
	 */
	class LoadImagesTask extends AsyncTask<Object, MediaItem, Object> {
		@Override
		protected Object doInBackground(Object... params) {
			AppUtil.sendMesToActivity(AlbumScreen.this, 765, "");

			if (allImage.size() > 0) {
				// With 40 images, page 2 loads indexes 30 to 39 because end is clamped. Page 3
				// starts at 45, which is at or past 40, so it sends 763 and adds nothing.
				int start = pageNo * pageSize;
				int end = (pageNo + 1) * pageSize;
				if (end > allImage.size()) {
					end = allImage.size();
				}
				if (start < allImage.size()) {
					for (int i = start; i < end; i++) {
						MediaItem item = allImage.get(i);
						MediaItemTexture mt = new MediaItemTexture(
								AlbumScreen.this, sThumbnailConfig, item);
						Bitmap bit = mt.load();
						item.mThumbnailBitmap = bit;
						// Each thumbnail is handed to the UI thread as soon as it is decoded, so
						// the grid fills while the rest are still loading.
						publishProgress(item);
					}
				} else {
					AppUtil.sendMesToActivity(AlbumScreen.this, 763, "");
				}
			}
			return null;
		}

		@Override
		public void onProgressUpdate(MediaItem... value) {
			for (MediaItem item : value) {
				ga.addItem(item);
				ga.notifyDataSetChanged();
			}
		}

		@Override
		protected void onPostExecute(Object result) {
			AppUtil.sendMesToActivity(AlbumScreen.this, 764, "");
		}
	}

	/** Fetches the mall's folder list into the record fileJson; SinglePhotoScreen runs it too. */
	static class FileQueryAsyncTask extends AsyncTask {
		private Context context;

		FileQueryAsyncTask(Context context) {
			this.context = context;
		}

		@Override
		protected Object doInBackground(Object... params) {
			// Initialises the HttpService singleton with this context before its static
			// getPathList is called.
			HttpService.getInstance(context);
			return HttpService.getPathList();

		}

		@Override
		protected void onPostExecute(Object result) {
			// Only a non-empty result replaces fileJson, so a failed fetch keeps the folder list
			// saved earlier.
			if (result != null && result.toString().length() > 0) {
				String json = result.toString();
				AppUtil.saveRecord(context, "fileJson", json);
			}

			super.onPostExecute(result);

		}

	}
}
