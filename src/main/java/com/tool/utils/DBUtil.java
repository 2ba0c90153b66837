/*
 * Gets and sets string values by key in the record table; open must be called before any other
 * method, and after closeDB the same object needs open again.
 */
package com.tool.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * 键值记录的存取
 */
public class DBUtil {
	private Context context;
	private SQLiteDatabase db;

	public DBUtil(Context context) {
		this.context = context;
	}

	public void open() {
		db = DBHelper.getDatabase(context);
	}

	/**
	 * 连接为全应用共用，这里只放开引用
	 */
	public void closeDB() {
		db = null;
	}

	/**
	 * 没有该记录时返回空串
	 */
	public String getRecord(String key) {
		Cursor cursor = db.rawQuery("select value from record where key = ?", new String[] { key });
		String value = "";
		// A stored null value also comes back as the empty string, so callers cannot tell it apart
		// from a missing key.
		if (cursor.moveToFirst() && cursor.getString(0) != null) {
			value = cursor.getString(0);
		}
		cursor.close();
		return value;
	}

	public void updateOrAddRecord(String key, String value) {
		ContentValues cv = new ContentValues();
		cv.put("key", key);
		cv.put("value", value);
		// The primary key on key turns a second write of the same key into a replacement instead
		// of an error.
		db.insertWithOnConflict("record", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/**
	 * 只修改已有的记录
	 */
	public void updateRecord(String key, String value) {
		ContentValues cv = new ContentValues();
		cv.put("value", value);
		db.update("record", cv, "key = ?", new String[] { key });
	}

	public void deleteRecord(String key) {
		db.delete("record", "key = ?", new String[] { key });
	}
}
