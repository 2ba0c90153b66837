/*
 * Scans the public DCIM folder, each of its direct subfolders and any folders registered through
 * addDcimFolder. For every folder that holds .jpg, .jpeg or .png files it builds one MediaSet,
 * newest first unless setImageOrderAsc(true) was called. The result lives in static fields shared
 * by the whole process: startCache rebuilds it under the class lock, computeDirtySets marks it
 * stale, and isCacheReady and loadMediaSets read it afterwards.
 */
package com.imagemanager.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

/**
 * 相册图片缓存：手机DCIM目录及其子目录、另外加入的目录，每个目录一组，按时间排序
 */
public class CacheService {
	/**
	 * Extra folders to scan; a path is stored once even if it is added repeatedly.
	 */
	private static final ArrayList<String> dcimFolders = new ArrayList<String>();
	private static boolean imageOrderAsc = false;
	/**
	 * Starts true so the first startCache call always scans, and is cleared only after a full
	 * scan.
	 */
	private static boolean dirty = true;
	private static ArrayList<MediaSet> mediaSets = new ArrayList<MediaSet>();

	public static synchronized void addDcimFolder(String path) {
		if (!dcimFolders.contains(path)) {
			dcimFolders.add(path);
		}
	}

	public static void setImageOrderAsc(boolean asc) {
		imageOrderAsc = asc;
	}

	public static void computeDirtySets(Context context) {
		dirty = true;
	}

	/**
	 * 缓存过期或要求重建时重新扫描，返回时缓存已就绪
	 */
	public static synchronized void startCache(Context context, boolean rebuild) {
		if (!dirty && !rebuild) {
			return;
		}
		// DCIM itself comes first, then its direct subfolders, then the registered extras,
		// skipping an extra that is already listed; folders nested more than one level down are
		// not scanned.
		ArrayList<String> folders = new ArrayList<String>();
		File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		folders.add(dcim.getAbsolutePath());
		File[] subs = dcim.listFiles();
		if (subs != null) {
			for (File sub : subs) {
				if (sub.isDirectory()) {
					folders.add(sub.getAbsolutePath());
				}
			}
		}
		for (String path : dcimFolders) {
			if (!folders.contains(path)) {
				folders.add(path);
			}
		}
		ArrayList<MediaSet> sets = new ArrayList<MediaSet>();
		for (String path : folders) {
			File[] files = new File(path).listFiles();
			// listFiles returns null for a missing or unreadable folder, so such a folder yields
			// no set.
			if (files == null) {
				continue;
			}
			ArrayList<File> images = new ArrayList<File>();
			for (File file : files) {
				// Lowercasing makes the extension test case-insensitive, so "IMG.JPG" counts.
				String name = file.getName().toLowerCase();
				if (file.isFile() && (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png"))) {
					images.add(file);
				}
			}
			if (images.isEmpty()) {
				continue;
			}
			File[] sorted = images.toArray(new File[images.size()]);
			Arrays.sort(sorted, new Comparator<File>() {
				public int compare(File a, File b) {
					// Descending by default: with modification times 100 and 200, the file at 200
					// comes first unless ascending order is set.
					int c = Long.compare(a.lastModified(), b.lastModified());
					return imageOrderAsc ? c : -c;
				}
			});
			ArrayList<MediaItem> items = new ArrayList<MediaItem>();
			for (File file : sorted) {
				MediaItem item = new MediaItem();
				item.mFilePath = file.getAbsolutePath();
				items.add(item);
			}
			sets.add(new MediaSet(true, items));
		}
		// The finished list is swapped in as a whole rather than filled in place.
		mediaSets = sets;
		dirty = false;
	}

	public static boolean isCacheReady(boolean onlyMediaSets) {
		return !dirty;
	}

	public static ArrayList<MediaSet> loadMediaSets(boolean images, boolean videos) {
		return images ? mediaSets : new ArrayList<MediaSet>();
	}
}
