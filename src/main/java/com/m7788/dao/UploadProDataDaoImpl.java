/*
 * Stores upload batch progress in the UploadProData table on the shared DBHelper database.
 * toValues writes every column except id, so insert lets SQLite assign the id, while update
 * matches on the id the object already holds. rawQuery, and through it get and find, turn rows
 * back into objects. The infoList of an UploadProData is neither written nor read here.
 */
package com.m7788.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.m7788.po.UploadProData;
import com.tool.utils.DBHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 上传进度表UploadProData
 */
public class UploadProDataDaoImpl {
	private SQLiteDatabase db;

	public UploadProDataDaoImpl(Context context) {
		db = DBHelper.getDatabase(context);
	}

	/**
	 * Returns the new row id from SQLite, or -1 when the insert fails.
	 */
	public Long insert(UploadProData data) {
		return db.insert("UploadProData", null, toValues(data));
	}

	/**
	 * 记录已删除时返回null
	 */
	public UploadProData get(int id) {
		// Returns the first row, which is the only one possible since id is the primary key.
		List<UploadProData> list = rawQuery("select * from UploadProData where id = ?",
				new String[] { String.valueOf(id) });
		return list.isEmpty() ? null : list.get(0);
	}

	public void update(UploadProData data) {
		// Rows whose id does not match are left alone, so updating an object that was never
		// inserted changes nothing.
		db.update("UploadProData", toValues(data), "id = ?", new String[] { String.valueOf(data.getId()) });
	}

	public List<UploadProData> find() {
		return rawQuery("select * from UploadProData", new String[] {});
	}

	/**
	 * 查询语句返回各行；其他语句（如删除）直接执行，返回空表
	 */
	public List<UploadProData> rawQuery(String sql, String[] args) {
		List<UploadProData> list = new ArrayList<UploadProData>();
		if (!sql.trim().toLowerCase().startsWith("select")) {
			db.execSQL(sql, args);
			return list;
		}
		Cursor c = db.rawQuery(sql, args);
		while (c.moveToNext()) {
			UploadProData data = new UploadProData();
			data.setId(c.getInt(c.getColumnIndexOrThrow("id")));
			data.setTotal(c.getInt(c.getColumnIndexOrThrow("total")));
			data.setCur(c.getInt(c.getColumnIndexOrThrow("cur")));
			data.setFailNum(c.getInt(c.getColumnIndexOrThrow("failNum")));
			data.setDate(c.getString(c.getColumnIndexOrThrow("date")));
			data.setFileName(c.getString(c.getColumnIndexOrThrow("fileName")));
			data.setType(c.getString(c.getColumnIndexOrThrow("type")));
			data.setFlag(c.getInt(c.getColumnIndexOrThrow("flag")));
			data.setRemark(c.getString(c.getColumnIndexOrThrow("remark")));
			list.add(data);
		}
		c.close();
		return list;
	}

	private static ContentValues toValues(UploadProData data) {
		ContentValues cv = new ContentValues();
		cv.put("total", data.getTotal());
		cv.put("cur", data.getCur());
		cv.put("failNum", data.getFailNum());
		cv.put("date", data.getDate());
		cv.put("fileName", data.getFileName());
		cv.put("type", data.getType());
		cv.put("flag", data.getFlag());
		cv.put("remark", data.getRemark());
		return cv;
	}
}
