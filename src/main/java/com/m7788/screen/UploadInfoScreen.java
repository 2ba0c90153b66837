/*
 * Shows the progress of the newest upload record (highest id) on a CProgressBar as "cur/total",
 * with a looping frame animation beside it. The record is read once when the screen is created and
 * again when a permission-guarded STOA broadcast arrives. Operation 1 refreshes, 2 refreshes and
 * closes, and 3 closes. The receiver is registered on the first resume and removed in onDestroy.
 */
package com.m7788.screen;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.m7788.adapter.ImageProAdapter;
import com.m7788.dao.UploadProDataDaoImpl;
import com.m7788.po.UploadProData;
import com.m7788.util.Constant;
import com.tool.custom.progressbar.CProgressBar;

import java.util.List;

/**
 * 上传列表界面
 */
public class UploadInfoScreen extends Activity implements View.OnClickListener,ImageProAdapter.OnAdapterChangeListener,AdapterView.OnItemClickListener{
	Button btn_left;
	CProgressBar cpb;
	ImageView iv_pro;
	List<UploadProData> dataList;
	CommandReceiver cmdReceiver;
	/**
	 * Static, and replaced by each onCreate, so the newest screen's DAO is the one refreshData
	 * uses.
	 */
	private static UploadProDataDaoImpl daoImpl;
	ListView listView;
	ImageProAdapter ipa;
	AnimationDrawable animPro;
	public Handler handler = new Handler();
	private int po;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.upload_info_screen);
		daoImpl = new UploadProDataDaoImpl(this);
		initView();
	}
	
	@Override
	public void onResume(){
		super.onResume();
		// AnimationDrawable.start has no effect before the drawable is attached to a shown window,
		// so the start is posted 50 ms after resume.
		handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                animPro.start();
            }

        }, 50);
		// The null check keeps repeated resumes from registering a second receiver.
		if (cmdReceiver == null) {
			cmdReceiver = new CommandReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction(Constant.ACTION_STOA);
			registerReceiver(cmdReceiver, filter, Constant.PERMISSION_STOA, null);
		}
	}
	
	@Override
	public void onDestroy(){
		animPro.stop();
		unregisterReceiver(cmdReceiver);
		super.onDestroy();
	}
	
	private void initView(){
		btn_left = (Button) findViewById(R.id.uis_btn_left);
		btn_left.setOnClickListener(this);
		iv_pro = (ImageView) findViewById(R.id.uis_iv_pro);
		// The background of uis_iv_pro must be an animation-list drawable, or this cast throws.
		animPro = (AnimationDrawable) iv_pro.getBackground();
		cpb = (CProgressBar) findViewById(R.id.uis_cpb);
		refreshData();
	}
	
	private synchronized void refreshData(){
    	// Sorting by id descending puts the newest row at index 0. For total=10 and cur=3, the bar
    	// gets max 10, progress 3 and the label "3/10". With no rows the bar is left as it was.
    	dataList = daoImpl.rawQuery("select * from UploadProData order by id desc ", new String[] {});
    	if(dataList!=null&&dataList.size()>0){
    		UploadProData info = dataList.get(0);
    		cpb.setMax(info.getTotal());
    		cpb.setProgress(info.getCur(), info.getCur()+"/"+info.getTotal(), this);
    	}
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.uis_btn_left:
			finish();
			break;

		default:
			break;
		}
	}
	
	private class CommandReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Constant.ACTION_STOA)) {
				int operation = intent.getExtras().getInt(
						Constant.OPERATION, -1);
				if(operation==1){
					refreshData();
				}else if(operation==2){
					refreshData();
					finish();
				}else if(operation==3){
					finish();
				}

			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
	}
	
	@Override
	public void listRemove(int currentItem) {
	}
}
