/*
 * Hosts the shop site in a WebView with a native title bar, navigation buttons and a menu, and
 * mixes web pages with native actions. onCreate binds views, then configures the WebView and loads
 * the start page, then registers a permission-guarded receiver and starts a background update
 * check. Much of the state passes through string records via AppUtil: other code stores titles,
 * URLs, flags and payment fields, and this screen reads and clears them on resume, on broadcasts
 * and on clicks. Every page load sends the parmasMap headers built in initView.
 */
package com.m7788.screen;

import android.annotation.SuppressLint;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Debug;
import android.os.Environment;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bill99mpp.demo.rsa.RSATool;
import com.imagemanager.util.CacheService;
import com.m7788.dao.HUrlDaoImpl;
import com.m7788.dao.UploadProDataDaoImpl;
import com.m7788.po.HistoryUrl;
import com.m7788.util.AppUtil;
import com.m7788.util.Constant;
import com.m7788.util.DialogTips;
import com.m7788.util.DialogUploadFile;
import com.m7788.util.HtmlChromeClient;
import com.m7788.util.HtmlInterface;
import com.m7788.util.HtmlWebViewClient;
import com.m7788.util.HttpService;
import com.m7788.util.ImageUpload;
import com.m7788.util.ResizeLayout;
import com.m7788.util.UpdateUtil;
import com.qmoney.third.OrderInfo;
import com.qmoney.third.PayRequest;
import com.qmoney.ui.PayService;
import com.tool.custom.suspension.CBadgeView;
import com.tool.utils.DataUtil;
import com.tool.utils.LogoutUtil;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SimpleDateFormat")
public class IndexScreen extends ActivityGroup implements  View.OnClickListener,HtmlWebViewClient.OnJsWebViewListener{
	ResizeLayout parent;
	private AnimationDrawable animPro;
	private WebView mWebView=null;
	String url;
	/**
	 * Extra HTTP headers sent with every loadUrl; initView fills it with the user agent, and the
	 * same map is handed to HtmlWebViewClient.
	 */
	Map<String,String> parmasMap;
	public Handler   handler = new Handler();
	CommandReceiver cmdReceiver;
	Button button1;
	Button button2;
	Button button3;
	Button button4;
	Button button5;
	Button button6;
	Button button7;
	LinearLayout ll_btns;
	LinearLayout ll_pro;
	ImageView iv_pro;
	ImageView iv_mess;
	ProgressBar pb;
	RelativeLayout rl_left;
	RelativeLayout rl_left_m;
	RelativeLayout rl_right;
	TextView tv_left;
	TextView tv_left_m;
	TextView tv_right;
	TextView tv_menu;
	HtmlWebViewClient hwvc;
	HtmlInterface hif;
	
	CBadgeView  badge1;
	
	/**
	 * Guards the loading animation so it is started on the first onResume only, not on every
	 * return to the screen.
	 */
	private boolean anmiFlag=false;
	
	SoundPool soundPool;
	/**
	 * Maps a local sound key to the id SoundPool returned from load; only key 1 is registered.
	 */
	HashMap<Integer, Integer> soundPoolMap;
	
	String value;
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_screen);
        LogoutUtil.getInstance().addActivity(this);
        // initView must run before initWebView, because initWebView uses mWebView, hwvc and hif,
        // which are created in initView.
        initView();
        initWebView();
        
        initSoundPool();
        
        cmdReceiver=new CommandReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Constant.ACTION_STOA);
        // Passing a broadcast permission means only senders holding Constant.PERMISSION_STOA can
        // reach CommandReceiver.
        registerReceiver(cmdReceiver,filter,Constant.PERMISSION_STOA,null);

        initPayment();

    	initDcimFolders();
    	
    	String orderFlag =AppUtil.getRecord(this, Constant.ALBUM_ORDER);
    	// Only the exact string "true" selects ascending order; an empty or any other stored value
    	// gives descending.
    	if("true".equals(orderFlag)){
    		CacheService.setImageOrderAsc(true);
    	}else{
    		CacheService.setImageOrderAsc(false);
    	}
        
    	CacheService.computeDirtySets(this);
    	//开启缓存服务
        CacheService.startCache(this,true);
        
        UpdateQueryAsyncTask ut =new UpdateQueryAsyncTask();
        ut.execute();
        
    }
    

	private void initDcimFolders(){
	}

	/**
	 * Loads the PEM key from assets into RSATool so that the later sign calls in getPayRequest can
	 * work; an IOException is only printed and onCreate carries on.
	 */
	private void initPayment(){
        try {
			RSATool.init(getAssets().open("PrivateKey_Produce.pem"));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
   /**
    * Builds the payment request from order fields that other code stored as records, then signs
    * it. The order signature is computed after every field, including the timestamp, is set,
    * because generateOrderSignSrc reads the filled order. The callback package and class name the
    * screen to return to after payment.
    */
   private PayRequest getPayRequest(){
    	
    	String orderId = AppUtil.getRecord(this, Constant.PAY_ORDER_ID);
    	String amt = AppUtil.getRecord(this, Constant.PAY_AMD);
    	String merchantName = AppUtil.getRecord(this, Constant.PAY_MERCHANT_NAME);
    	String productName = AppUtil.getRecord(this, Constant.PAY_PROD_NAME);
    	
    	String partnerUserId = AppUtil.getRecord(this, Constant.PAY_USER_ID);
    	String unitPrice = AppUtil.getRecord(this, Constant.PAY_PRICE);
    	String total = AppUtil.getRecord(this, Constant.PAY_TOTAL);
    	
    	// Merchant order time as a 14-digit local timestamp, year first down to seconds.
    	SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
    	String date = sdf.format(new Date());

        OrderInfo order = new OrderInfo();
        order.setOrderId(orderId);
        order.setAmt(amt);
        order.setMerchantName(merchantName);
        order.setProductName(productName);
        order.setUnitPrice(unitPrice);
        order.setTotal(total);
        order.setMerchantOrderTime(date);

        String orderSign = RSATool.sign(PayService.generateOrderSignSrc(order));
        order.setOrderSign(orderSign);

        String callbackPackageName = "com.m7788.screen";
        String callbackClassName = "com.m7788.screen.PaymentScreen";
        String querySign = RSATool.sign(PayService.generateCardQuerySignSrc("YOUR_MERCHANT_ID", "YOUR_TERMINAL_ID", partnerUserId));
        order.setQuerySign(querySign);
		return new PayRequest(this, IndexScreen.class,mWebView
    	, callbackPackageName, callbackClassName
    	, "YOUR_MERCHANT_ID", "YOUR_TERMINAL_ID"
    	, partnerUserId, null,null, null
    	, "https://mobile.99bill.com:443/payment", order);
    }
   
    private void initSoundPool(){
    	// Up to 4 sounds at once on the music stream; the quality argument 0 is the usual default.
    	soundPool=new SoundPool(4,AudioManager.STREAM_MUSIC,0);
    	soundPoolMap=new HashMap<Integer, Integer>();
    	soundPoolMap.put(1, soundPool.load(this,R.raw.open,1));
    	
    }
	/**
	 * Plays at the music stream's current relative volume on both channels, e.g. volume 7 of max
	 * 15 gives 7/15 ≈ 0.47. The sound key must be 1, the only one loaded in initSoundPool.
	 */
	public void playSoundPool(int sound) {
		int soundId=soundPoolMap.get(sound);
		AudioManager am =(AudioManager) getSystemService(AUDIO_SERVICE);
		float Vc = am.getStreamVolume(AudioManager.STREAM_MUSIC);//获取当前值
		float Vm = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);//获取最大值
		float v = Vc / Vm;//左右声道
		//pool,id,左右声道，优先级，循环次数，速度
		soundPool.play(soundId, v, v, 1, 0, 1);
	}
	private void initWebView() {
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setSavePassword(false);
		webSettings.setSaveFormData(true);// 設置是否支持表单
		webSettings.setSupportZoom(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        mWebView.setWebViewClient(hwvc);
        mWebView.addJavascriptInterface(hif, "android");
        mWebView.setWebChromeClient(new HtmlChromeClient(IndexScreen.this,new HtmlChromeClient.OnProgressChangedListener(){

			@Override
			public void onProgressChanged(int newProgress) {
				// Called by HtmlChromeClient as the page loads; the spinner shows until progress
				// reaches exactly 100.
				pb.setProgress(newProgress);
				
				if (newProgress == 100) {
					iv_pro.setVisibility(View.GONE);
				} else {
					iv_pro.setVisibility(View.VISIBLE);
				}
				
			}
        				
        }));
        
		// Appends the current epoch milliseconds as the query, so each launch requests a different
		// start URL; button4 returns to this same value later.
		url ="https://m.shop.example/?" + new Date().getTime();
		forwardUrl(url);
	}
	@Override
	protected void onDestroy() {
		// Undoes the registration and sound loading done in onCreate.
		unregisterReceiver(cmdReceiver);
		soundPool.release();
		super.onDestroy();
	}
	@Override
	protected void onStop() {
		
		super.onStop();
		
	}
	@Override
	protected void onResume() {
		System.gc();  
		if(!anmiFlag){
			anmiFlag=true;
			// The animation is started 50 ms after the first resume instead of during creation.
			handler.postDelayed(new Runnable() {
				public void run() {
					animPro.start();
				}
			}, 50);
		}
		
		String type = AppUtil.getRecord(this, Constant.TYPE);
		// A non-empty TYPE record asks for the current page to be reloaded; the record is cleared
		// first so the reload happens once.
		if(!"".equals(type)){
			AppUtil.saveRecord(this, Constant.TYPE, "");
			mWebView.loadUrl(mWebView.getUrl(),parmasMap);
		}
		String payFlag = AppUtil.getRecord(this, Constant.PAY_LIST_URL_FLAG);
		String partnerUserId =AppUtil.getRecord(this,Constant.PAY_USER_ID); 
		// After a payment the list page is chosen by the first character of the stored user id:
		// "u" opens the user list, anything else the shop list.
		if("true".equals(payFlag)){
			AppUtil.saveRecord(this, Constant.PAY_LIST_URL_FLAG, "");
			if("u".equals(partnerUserId.substring(0,1))){
				mWebView.loadUrl(Constant.PAY_LIST_USER_URL,parmasMap);
			}else{
				mWebView.loadUrl(Constant.PAY_LIST_SHOPER_URL,parmasMap);
			}
		}
		
		String hisUrl = AppUtil.getRecord(this, Constant.INDEX_HISTORY_URL);
		// A URL picked on the history screen is loaded once on return, then cleared. Because this
		// check runs last, it overrides loads started by the two checks above.
		if(!"".equals(hisUrl)){
			AppUtil.saveRecord(this, Constant.INDEX_HISTORY_URL, "");
			mWebView.loadUrl(hisUrl,parmasMap);
		}
		
		super.onResume();

	}
	
    @Override  
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	
    }  
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean flag=false;
		// Consumes Back only while the WebView has history; dispatchKeyEvent handles the case with
		// no history, so this branch is reached only when canGoBack is true.
		if ((keyCode == KeyEvent.KEYCODE_BACK)&&mWebView.canGoBack()) {
			///返回键
			mWebView.goBack();
			flag=true;
		}
		return flag;
	}

	
	/**
	 * Returns the installed version name, or "" if it is null, empty or the lookup throws.
	 */
	public String getAppVersionName(Context context)
	{
		String versionName = "";
		try
		{
			// ---get the package info---
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo("com.m7788.screen", 0);
			versionName = pi.versionName;
			if (versionName == null || versionName.length() <= 0)
			{
				return "";
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return versionName;
	}
	
	/**
	 * Runs commands sent by broadcast; the operation extra selects the branch, and its default -1
	 * (or any unlisted value) reloads the current page with the headers.
	 */
	private class CommandReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context,Intent intent){
			
			if(intent.getAction().equals(Constant.ACTION_STOA)) {
				Bundle bundle=intent.getExtras();
				int operation = bundle.getInt(Constant.OPERATION, -1);
				String desc= bundle.getString("desc");

					if(operation == 55){
						//左标题
						String tip = AppUtil.getRecord(IndexScreen.this, Constant.INDEX_TITLE_LEFT_TEXT);
						String tipd = AppUtil.getRecord(IndexScreen.this, Constant.INDEX_TITLE_LEFT_TEXT_DEFAULT);
						// Uses the stored left title, falling back to the stored default; if both
						// are empty the text is left unchanged.
						if(tip.length()>0){
							tv_left.setText(tip);
						}else if(tipd.length()>0){
							tv_left.setText(tipd);
						}
					}else if(operation == 57){
						//左标题
						String tip = AppUtil.getRecord(IndexScreen.this, Constant.INDEX_TITLE_LEFT_TEXT2);
						if(tip.length()>0){
							tv_left_m.setText(tip);
						}
					}else if(operation == 56){
						//右标题
						String tip = AppUtil.getRecord(IndexScreen.this, Constant.INDEX_TITLE_RIGHT_TEXT);
						String num =AppUtil.getRecord(IndexScreen.this, Constant.INDEX_TITLE_RIGHT_NUM);
						// A non-empty right title shows the badge with the stored count, plays
						// sound 1 and shows the message icon; an empty title clears and hides all
						// three.
						if(tip.length()>0){
							tv_right.setText(tip);
							badge1.setText(num);
							badge1.show();
							playSoundPool(1);
							iv_mess.setVisibility(View.VISIBLE);
						}else{
							tv_right.setText("");
							iv_mess.setVisibility(View.GONE);
							badge1.setText("");
							badge1.hide();
						}
					}else if(operation == 2){
						//删除文件上传目录下的文件
						DataUtil.deleFileInFolder(ImageUpload.getInstance(IndexScreen.this).getFileDir());
						System.gc();
					}else if(operation == 120){
						
		        	}else if(operation == 8888){
		        		// Leaves the current page with goBack before handing the signed request to
		        		// PayService.
		        		final PayRequest request =getPayRequest();
		        		if(request!=null){
		        			mWebView.goBack();
		        			PayService.pay(request);
		        		}
		        		
		        	}else{
						forwardUrl(mWebView.getUrl());
					}
			}
	  
	}
	}
	/**
	 * Sets the same progress bar that the chrome client listener updates.
	 */
	public void setProgressBack(int pro){
		pb.setProgress(pro);
	}
	
    private void forwardUrl(String url){
    	// Null or empty URLs are ignored, so callers can pass a record or getUrl result directly.
    	if(url!=null&&url.length()>0){
    		mWebView.loadUrl(url,parmasMap);
    	}
    }
    private void initView(){

		ll_btns = (LinearLayout) findViewById(R.id.ws_ll_btns);
		
		ll_pro = (LinearLayout) findViewById(R.id.ws_ll_pro);
		parent = (ResizeLayout) findViewById(R.id.ws_parent);
		
    	
		iv_pro = (ImageView) findViewById(R.id.ws_iv_pro);
		iv_mess = (ImageView) findViewById(R.id.ws_iv_mess);
		
		// The spinner's background must be an AnimationDrawable in the layout, otherwise this cast
		// fails.
		animPro = (AnimationDrawable) iv_pro.getBackground();
		iv_pro.setVisibility(View.GONE);
		
		button1 = (Button) findViewById(R.id.button1);
		button1.setOnClickListener(this);
		button2 = (Button) findViewById(R.id.button2);
		button2.setOnClickListener(this);
		button3 = (Button) findViewById(R.id.button3);
		button3.setOnClickListener(this);
		button4 = (Button) findViewById(R.id.button4);
		button4.setOnClickListener(this);
		button5 = (Button) findViewById(R.id.button5);
		button5.setOnClickListener(this);
		button6 = (Button) findViewById(R.id.button6);
		button6.setOnClickListener(this);
		button7 = (Button) findViewById(R.id.button7);
		button7.setOnClickListener(this);
		tv_left = (TextView) findViewById(R.id.ws_tv_titlel);
		tv_left_m = (TextView) findViewById(R.id.ws_tv_titlelm);
		// The default left title is applied first and then overwritten below when a stored title
		// exists, so the stored title wins.
		String tipd = AppUtil.getRecord(this, Constant.INDEX_TITLE_LEFT_TEXT_DEFAULT);
		if(tipd.length()>0){
			tv_left.setText(tipd);
		}
		tv_right = (TextView) findViewById(R.id.ws_tv_right_title);
		pb = (ProgressBar) findViewById(R.id.ws_progress);
		rl_left = (RelativeLayout) findViewById(R.id.ws_rl_titlel);
		rl_left.setClickable(true);
		rl_left.setOnClickListener(this);
		rl_left_m = (RelativeLayout) findViewById(R.id.ws_rl_titlelm);
		rl_left_m.setClickable(true);
		rl_left_m.setOnClickListener(this);
		rl_right = (RelativeLayout) findViewById(R.id.ws_rl_mess);
		rl_right.setClickable(true);
		rl_right.setOnClickListener(this);
		
				//左标题
		String tip = AppUtil.getRecord(this, Constant.INDEX_TITLE_LEFT_TEXT);
		if(tip.length()>0){
			tv_left.setText(tip);
		}
		
		String tip1 = AppUtil.getRecord(this, Constant.INDEX_TITLE_LEFT_TEXT2);
		if(tip1.length()>0){
			tv_left_m.setText(tip1);
		}

		parmasMap=new HashMap<String,String>();
		parmasMap.put(Constant.USERAGENT, AppUtil.getUserAgent(this));
		mWebView = (WebView) findViewById(R.id.ws_webview);
		hwvc = new HtmlWebViewClient(this,parmasMap);
		hwvc.setOnJsWebViewListener(this);
		
		// Exposed to page scripts under the name "android" by initWebView.
		hif = new HtmlInterface(this,this,mWebView);			
		badge1 = new CBadgeView(this, iv_mess);  
	    badge1.setBadgePosition(2);  

	}
	
private void findHistory(){
	HUrlDaoImpl daoImpl = new HUrlDaoImpl(this);
	List<HistoryUrl> dataList	 = daoImpl.rawQuery("select * from HistoryUrl order by id desc ",new String[]{});   //按id降序
	for(HistoryUrl url:dataList){
		
	}
}
/**
 * Empties both the browsing history table and the upload data table; called only after the user
 * confirms exit.
 */
private void deleHistory(){
	HUrlDaoImpl daoImpl = new HUrlDaoImpl(this);
	daoImpl.rawQuery("delete  from HistoryUrl  ",new String[]{});
	UploadProDataDaoImpl udaoImpl = new UploadProDataDaoImpl(this);
	udaoImpl.rawQuery("delete  from UploadProData  ",new String[]{});
}
@Override
public void onJsWebViewEvent(int flag) {

}

@Override
public void onClick(View v) {
	String urltemp;
	switch (v.getId()) {
	case R.id.ws_rl_titlel:
			// Prefers the stored left URL, then the default; if both are empty the tap does
			// nothing.
			urltemp = AppUtil.getRecord(this, Constant.INDEX_TITLE_LEFT_URL);
			String urlD = AppUtil.getRecord(this, Constant.INDEX_TITLE_LEFT_URL_DEFAULT);
			if(urltemp.length()>0){
				mWebView.loadUrl(urltemp, parmasMap);
			}else if(urlD.length()>0){
				mWebView.loadUrl(urlD, parmasMap);
			}
		break;
	case R.id.ws_rl_titlelm:
			urltemp = AppUtil.getRecord(this, Constant.INDEX_TITLE_LEFT_URL2);
			if(urltemp.length()>0){
				mWebView.loadUrl(urltemp, parmasMap);
			}
		break;
	case R.id.ws_rl_mess:
			urltemp = AppUtil.getRecord(this, Constant.INDEX_TITLE_RIGHT_URL);
			 // The dialog is built on every tap but shown only when a right-title URL is stored;
			 // showing it also clears the badge and message icon.
			 DialogTips dt = new DialogTips(this, new DialogTips.OnChooseTipListener() {
				 public void setUploadFile(String menu,String curl) {
			   	    	if(curl != null){
			   	    		forwardUrl(curl);
			   	    	}
					}
			   });
			 if(urltemp.length()>0){
					dt.show();
					tv_right.setText("");
					iv_mess.setVisibility(View.GONE);
					badge1.setText("");
					badge1.hide();
				}
		break;
	case R.id.button1:
		// Stores the OPERAFLAG record as "true" before navigating back; button2 does the same
		// before going forward.
		AppUtil.saveRecord(this,Constant.OPERAFLAG,"true");
		mWebView.goBack();
		break;
	case R.id.button2:
		AppUtil.saveRecord(this,Constant.OPERAFLAG,"true");
		mWebView.goForward();
		break;	
	case R.id.button3:
		
		// A URL containing "?" is loaded again through forwardUrl so the custom headers are sent;
		// a URL without one uses reload.
		if(mWebView.getUrl().indexOf("?")>-1){
			forwardUrl(mWebView.getUrl());
		}else{
			mWebView.reload();
		}
		
		break;
	case R.id.button4:
		forwardUrl(url);
		break;
	case R.id.button5:
		mWebView.scrollTo(0, 0);
		break;
	case R.id.button6:
		// Content height is in unscaled units, so it is scaled before scrolling: content 2000 at
		// scale 1.5 gives 3000, and a view 800 high scrolls to 2200, the bottom.
		float scale = mWebView.getScale();
		int contentHeight=(int)(mWebView.getContentHeight()*scale);
		mWebView.scrollTo(0, contentHeight-mWebView.getHeight());
		break;
		
	case R.id.button7:

		DialogUploadFile duf = new DialogUploadFile(this, Constant.INDEX_MENU, new DialogUploadFile.OnChooseFileListener() {

			@Override
			public void setUploadFile(String menu,String curl) {
		    	
		    	if(curl != null){
		    		// Menu values with the "sys_" prefix run local actions; any other non-null
		    		// value is loaded as a URL.
		    		if(curl.startsWith("sys_")){
		    			if(curl.equals("sys_1")){
		    				app_exit();
		    			}else if(curl.equals("sys_999")){
		    				Intent intent = new  Intent(IndexScreen.this,HistoryUrlScreen.class);
		    				startActivity(intent);
		    			}else if(curl.equals("sys_998")){
		    				long before = AppUtil.getAvailMemory(IndexScreen.this);
		    				AppUtil.clearMemory(IndexScreen.this);
		    				long after = AppUtil.getAvailMemory(IndexScreen.this);
		    				// Shows the absolute change in available memory between the readings
		    				// before and after clearMemory.
		    				DataUtil.showShortToast(IndexScreen.this, "已释放内存"+Math.abs(after-before)+"M");
		    			}else if(curl.equals("sys_997")){
		    				DataUtil.showShortToast(IndexScreen.this, "版本号:"+getAppVersionName(IndexScreen.this));
		    			}else if(curl.equals("sys_996")){
		    				
		    				DataUtil.showShortToast(IndexScreen.this, "路径:"+Environment.getExternalStorageDirectory());
		    			}else if(curl.equals("sys_995")){
		    				DataUtil.showShortToast(IndexScreen.this, Debug.getNativeHeapAllocatedSize()+"");
		    			}else if(curl.equals("sys_994")){
		    				DataUtil.showShortToast(IndexScreen.this, Debug.getNativeHeapFreeSize()+"");
		    			}else if(curl.equals("sys_993")){
		    				DataUtil.showShortToast(IndexScreen.this, Debug.getNativeHeapSize()+"");
		    			}else if(curl.equals("sys_992")){
		    				
		    				// CookieSyncManager.createInstance is called before CookieManager is
		    				// used; the toast is shown before the cookies are removed.
		    				CookieSyncManager.createInstance(IndexScreen.this);
		            		CookieManager cookieManager = CookieManager.getInstance(); 
		            		DataUtil.showShortToast(IndexScreen.this, "COOKIE清除成功!");
		            		// 清除所有cookie 
		            		cookieManager.removeAllCookie();	
		    			}
		    			
		    		}else{
		    			forwardUrl(curl);
		    		}
  
		    	}
			}
		});
		duf.show();
	
		break;
	}
}

@Override
public boolean dispatchKeyEvent(KeyEvent event) {
	
	 boolean flag=false;
    // Back on key down with no WebView history starts the double-press exit; every other key event
    // goes to the normal dispatch, which reaches onKeyDown.
    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK 
            && event.getAction() == KeyEvent.ACTION_DOWN && !mWebView.canGoBack()) {
    		exitBy2Click(); // 调用双击退出函数
        	flag=true;
    	
    } else {
    	flag=super.dispatchKeyEvent(event);
    }
	return flag;
}
/**
 * Static, so the pending-exit state is shared by all instances of this screen and lives as long as
 * the class.
 */
private static Boolean isExit = false;
private void exitBy2Click() {
    
    // The first press sets the flag and a timer clears it after 2000 ms; a second press within
    // that time opens the exit dialog. It does not exit directly.
    if (isExit == false) {
        isExit = true; // 准备退出
        Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
        Timer tExit = new Timer();
        tExit.schedule(new TimerTask() {
                @Override
                public void run() {
                    isExit = false; // 取消退出 
                }
        }, 2000); // 2秒后取消退出状态
        
    } else {

       app_exit(); // 否则退出程序
    }
}
/**
 * The exit confirmation clears the history and upload tables before LogoutUtil closes the
 * activities it tracks; cancel only closes the dialog.
 */
public void app_exit() {   
    Dialog dialog = new AlertDialog.Builder(this)   
            .setTitle("是否退出"+this.getApplication().getResources().getString(R.string.app_name)+"？")   
            .setPositiveButton("确定",new DialogInterface.OnClickListener() {   
                @Override  
                public void onClick(DialogInterface dialog, int which) {   
                	//删除历史记录
                	deleHistory();
                	dialog.dismiss();  
                	LogoutUtil.getInstance().exit();
                }   
            })   
            .setNegativeButton("取消", new DialogInterface.OnClickListener() {   
  
                public void onClick(DialogInterface dialog, int whichButton) {   
                    dialog.dismiss();   
                }   
            }).create();//创建对话框   
 
    dialog.show();   
}  
   
public interface OnTabActivityResultListener {
	public void onTabActivityResult(int requestCode, int resultCode, Intent data);
	
}
// 更新版本要用到的AsyncTask
private class UpdateQueryAsyncTask extends AsyncTask
{
	

	@Override
	protected void onPostExecute(Object result)
	{

		// Expects JSON with a "ret" string and an "update" object. "update" is read first, so a
		// reply without it throws and is only printed. A prompt appears only when ret is "1" and
		// update.show is "1".
		if (result != null && result.toString().length() > 0)
		{
			String json = result.toString();
			try
			{
				JSONObject update = new JSONObject(json).getJSONObject("update");
				String ret = new JSONObject(json).getString("ret");
				if(ret!=null&&!"0".equals(ret)){
					
					if("1".equals(ret)){
						String show = update.getString("show");
						String desc = update.getString("desc");
						String url = update.getString("url");
						
						if("1".equals(show)){
							UpdateUtil updateUtil = new UpdateUtil(IndexScreen.this,IndexScreen.this,desc,url);
							updateUtil.Update();
						}
					}
					
				}
				
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			} 
		}
		
		super.onPostExecute(result); 
	}

	@Override
	protected Object doInBackground(Object... paramArrayOfParams)
	{
		
		// HttpService is initialised with the application context before the static checkUpdate
		// call, which runs on the background thread; its result goes to onPostExecute on the UI
		// thread.
		HttpService.getInstance(getApplicationContext());
		return HttpService.checkUpdate();

	
	}


}
}
