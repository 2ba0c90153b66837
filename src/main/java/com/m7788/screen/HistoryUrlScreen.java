/*
 * Lists up to ten of the most recently stored history URLs by title, newest first. Tapping a row
 * saves that URL as the Constant.INDEX_HISTORY_URL record and closes the screen. Rows are built
 * once, through initView and refreshData in onCreate, and onItemClick relies on the list field
 * keeping the same order as the adapter.
 */
package com.m7788.screen;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.m7788.dao.HUrlDaoImpl;
import com.m7788.po.HistoryUrl;
import com.m7788.util.AppUtil;
import com.m7788.util.Constant;
import com.tool.utils.LogoutUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HistoryUrlScreen extends Activity implements OnClickListener,
		OnItemClickListener {

	List<HistoryUrl> dataList;
	Button btn_left;
	private int po;
	ListView listView;
	List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.history_url_screen);
		LogoutUtil.getInstance().addActivity(this);
		initView();
	}

	public void onResume() {
		super.onResume();
	}

	public void onDestroy() {
		super.onDestroy();
	}

	private void initView() {
		btn_left = (Button) findViewById(R.id.hus_btn_left);
		btn_left.setOnClickListener(this);

		listView = (ListView) findViewById(R.id.hus_listview);
		listView.setOnItemClickListener(this);
		listView.setCacheColorHint(Color.TRANSPARENT);
		listView.setDivider(this.getResources().getDrawable(
				R.drawable.listview_line));

		refreshData();
	}

	private synchronized void refreshData() {
		HUrlDaoImpl daoImpl = new HUrlDaoImpl(this);
		// Rows are read in descending id order, so the highest id comes first. The local dataList
		// shadows the field of the same name, which stays null.
		List<HistoryUrl> dataList = daoImpl.rawQuery("select * from HistoryUrl order by id desc ", new String[] {});
		// The two loops differ only in their bound and give min(size, 10) rows; for example, 14
		// stored URLs yield rows numbered 1、 to 10、 from the ten highest ids. Rows are appended to
		// the list field without clearing it, so they appear only once because this runs once per
		// onCreate.
		if(dataList.size()>10)
			for (int i = 0; i < 10; i++) {
				HistoryUrl url = dataList.get(i);
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("url", url.getUrl());
				map.put("title", url.getTitle());
				map.put("po", String.valueOf(i + 1) + "、");
				list.add(map);
			}
		else
			for (int i = 0; i < dataList.size(); i++) {
				HistoryUrl url = dataList.get(i);
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("url", url.getUrl());
				map.put("title", url.getTitle());
				map.put("po", String.valueOf(i + 1) + "、");
				list.add(map);
			}
		// Only title and po are bound to views. url stays in each map for onItemClick to read.
		SimpleAdapter adapter = new SimpleAdapter(this, list,
				R.layout.adapter_listview_category, new String[] { "title",
						"po" }, new int[] { R.id.alc_tv_attr1,
						R.id.alc_tv_attr0 });
		listView.setAdapter(adapter);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.hus_btn_left:
			finish();
			break;
		}
	}

	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// arg2 is the clicked row's position, which indexes the same list the adapter displays.
		String url = list.get(arg2).get("url").toString();
		AppUtil.saveRecord(this, Constant.INDEX_HISTORY_URL, url);
		finish();
	}
}
