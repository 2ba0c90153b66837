/*
 * Reads and writes the HistoryUrl table through the shared database from DBHelper; insert leaves
 * id to the autoincrement column, and rawQuery maps result rows back to HistoryUrl objects.
 */
package com.m7788.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.m7788.po.HistoryUrl;
import com.tool.utils.DBHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 浏览历史表HistoryUrl
 */
public class HUrlDaoImpl {
	private SQLiteDatabase db;

	public HUrlDaoImpl(Context context) {
		db = DBHelper.getDatabase(context);
	}

	public void insert(HistoryUrl hu) {
		ContentValues cv = new ContentValues();
		cv.put("url", hu.getUrl());
		cv.put("title", hu.getTitle());
		db.insert("HistoryUrl", null, cv);
	}

	/**
	 * 查询语句返回各行；其他语句（如删除）直接执行，返回空表
	 */
	public List<HistoryUrl> rawQuery(String sql, String[] args) {
		List<HistoryUrl> list = new ArrayList<HistoryUrl>();
		// Leading spaces and letter case are ignored, so " SELECT ..." still runs as a query.
		if (!sql.trim().toLowerCase().startsWith("select")) {
			db.execSQL(sql, args);
			return list;
		}
		Cursor cursor = db.rawQuery(sql, args);
		while (cursor.moveToNext()) {
			// The query must return url, title and id columns, or getColumnIndexOrThrow throws.
			HistoryUrl hu = new HistoryUrl(cursor.getString(cursor.getColumnIndexOrThrow("url")),
					cursor.getString(cursor.getColumnIndexOrThrow("title")));
			hu.setId(cursor.getInt(cursor.getColumnIndexOrThrow("id")));
			list.add(hu);
		}
		cursor.close();
		return list;
	}
}
