/*
 * Creates the app's SQLite file with three tables on first open and hands out one writable
 * database to DBUtil and the DAO classes.
 */
package com.tool.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 应用数据库：记录表、浏览历史表、上传进度表
 */
public class DBHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "m7788.db";
	private static DBHelper instance;
	private static Context appContext;

	private DBHelper(Context context) {
		// Schema version 1; onCreate runs only when the database file is first created.
		super(context, DB_NAME, null, 1);
	}

	/**
	 * 整个应用共用一个连接，上传线程与界面同时读写时不会互相锁住
	 */
	public static synchronized SQLiteDatabase getDatabase(Context context) {
		Context app = context.getApplicationContext();
		// A new helper is built only when none exists or the application context differs from the
		// stored one.
		if (instance == null || appContext != app) {
			instance = new DBHelper(app);
			appContext = app;
		}
		return instance.getWritableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// key is the primary key, which is what lets DBUtil replace a record by key.
		db.execSQL("create table record (key text primary key, value text)");
		db.execSQL("create table HistoryUrl (id integer primary key autoincrement, url text, title text)");
		db.execSQL("create table UploadProData (id integer primary key autoincrement, total integer, cur integer,"
				+ " failNum integer, date text, fileName text, type text, flag integer, remark text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
