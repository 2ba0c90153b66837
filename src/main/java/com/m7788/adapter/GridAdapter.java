/*
 * Backs an image grid with the MediaItem list the caller passes in, which addItem appends to. A
 * tap is expected to call changeDate, which flips the item's flag, keeps selectList in the order
 * the items were picked, and tells the hosting context if it implements
 * OnGridAdapterChangeListener. The check mark is drawn only while multiple mode is on, and
 * clearSelect resets every flag and the ordered list together.
 */
package com.m7788.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.imagemanager.util.MediaItem;
import com.m7788.screen.R;
import com.m7788.util.AppUtil;

import java.util.ArrayList;

/**
 * 相册网格；多选时按选中的先后记下图片路径
 */
public class GridAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<MediaItem> itemList;
	/**
	 * Paths in the order they were checked; unchecking removes the path from wherever it sits, so
	 * checking A, B and C and then unchecking B leaves A, C.
	 */
	private ArrayList<String> selectList = new ArrayList<String>();
	private boolean multiple = false;

	public GridAdapter(Context context, ArrayList<MediaItem> itemList) {
		this.context = context;
		this.itemList = itemList;
	}

	public void addItem(MediaItem item) {
		itemList.add(item);
	}

	public void setMultiple(boolean multiple) {
		this.multiple = multiple;
		notifyDataSetChanged();
	}

	/**
	 * 切换选中状态并通知界面
	 */
	public void changeDate(int position) {
		// changeDate does not refresh the grid itself; only the listener is told.
		MediaItem item = itemList.get(position);
		item.isCheck = !item.isCheck;
		if (item.isCheck) {
			selectList.add(item.mFilePath);
		} else {
			selectList.remove(item.mFilePath);
		}
		if (context instanceof OnGridAdapterChangeListener) {
			((OnGridAdapterChangeListener) context).changeAdapterDate(position);
		}
	}

	public ArrayList<String> getSelectItemList() {
		return new ArrayList<String>(selectList);
	}

	/**
	 * Each entry lines up with getSelectItemList at the same index, since both walk selectList in
	 * order.
	 */
	public ArrayList<Integer> getSelectItemRotationList() {
		ArrayList<Integer> list = new ArrayList<Integer>();
		for (String path : selectList) {
			list.add(AppUtil.readPictureDegree(path));
		}
		return list;
	}

	public void clearSelect() {
		for (MediaItem item : itemList) {
			item.isCheck = false;
		}
		selectList.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return itemList.size();
	}

	@Override
	public Object getItem(int position) {
		return itemList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_gridview, parent, false);
		}
		MediaItem item = itemList.get(position);
		((ImageView) convertView.findViewById(R.id.itemImage)).setImageBitmap(item.mThumbnailBitmap);
		convertView.findViewById(R.id.itemImageCheck).setVisibility(multiple && item.isCheck ? View.VISIBLE : View.GONE);
		return convertView;
	}

	public interface OnGridAdapterChangeListener {
		public void changeAdapterDate(int currentItem);
	}
}
