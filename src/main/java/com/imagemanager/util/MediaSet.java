/*
 * Groups the items of one folder; getItems returns the stored list itself, so changes to it show
 * in the set.
 */
package com.imagemanager.util;

import java.util.ArrayList;

/**
 * 一个图片文件夹
 */
public class MediaSet {
	public boolean isDcim;
	private ArrayList<MediaItem> items;

	public MediaSet(boolean isDcim, ArrayList<MediaItem> items) {
		this.isDcim = isDcim;
		this.items = items;
	}

	public ArrayList<MediaItem> getItems() {
		return items;
	}
}
