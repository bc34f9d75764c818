/*
 * Defines the SQLite file whitelist.db at schema version 3, with five tables that each have an
 * autoincrement _id.
 */
package com.sytavik.applock.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 白名单数据库
 */
public class WhiteListDbHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "whitelist.db";
	private static final int DB_VERSION = 3;

	public WhiteListDbHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// package_name has no unique constraint, so keeping one row per package depends on callers
		// checking first, as saveProcess does.
		db.execSQL("create table if not exists process_white (_id INTEGER primary key autoincrement, package_name TEXT,enable INTEGER)");
		db.execSQL("create table if not exists path_white (_id INTEGER primary key autoincrement, path TEXT,name TEXT)");
		db.execSQL("create table if not exists user_add_path (_id INTEGER primary key autoincrement, path TEXT)");
		db.execSQL("create table if not exists apk_path_white (_id INTEGER primary key autoincrement, path TEXT)");
		db.execSQL("create table if not exists cache_white_app (_id INTEGER primary key autoincrement, package_name TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// An upgrade only re-runs the create statements; because they use "if not exists", they
		// add missing tables but leave existing tables, columns and rows unchanged.
		onCreate(db);
	}

}
