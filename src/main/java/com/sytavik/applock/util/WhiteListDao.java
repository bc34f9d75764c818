/*
 * Stores and reads whitelist data in the SQLite database that WhiteListDbHelper defines.
 * Per-package enable flags go in process_white, path and package pairs in path_white, standalone
 * paths in apk_path_white and package names in cache_white_app. Every method opens a new helper
 * and writable database, does its work and closes both in finally, so no connection outlives a
 * call. All instance methods are synchronized on the one shared instance, which serialises every
 * access made through it. Most write methods catch SQLException, print it and return normally, so
 * callers get no signal that a write failed.
 */
package com.sytavik.applock.util;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.sytavik.applock.mode.PathWhiteItem;
import com.sytavik.applock.mode.ProcessInfo;
import com.sytavik.applock.mode.WhiteProcess;

import java.util.ArrayList;

/**
 * 白名单数据
 */
public class WhiteListDao {

	/**
	 * Created lazily by getInstance; because that getter is static and synchronized, only one
	 * instance is ever made, even when several threads call it.
	 */
	private static WhiteListDao instance;

	public static synchronized WhiteListDao getInstance() {
		if (instance == null) {
			instance = new WhiteListDao();
		}
		return instance;
	}

	/**
	 * 批量保存进程
	 * @param context
	 * @param list
	 */
	public synchronized void addProcesses(Context context,ArrayList<WhiteProcess> list) {
		// Inserts one row per item without checking for an existing one, so a package already
		// stored gets a second row. enabled is stored as 1 or 0. An SQLException stops the loop,
		// and rows inserted before it stay written.
		WhiteListDbHelper dbHelper = new WhiteListDbHelper(context);
		SQLiteDatabase database = dbHelper.getWritableDatabase();
		try {
			for (WhiteProcess process : list) {
				String sql = "insert into process_white (package_name,enable) values(?,?)";
				database.execSQL(sql, new Object[] {process.packageName,process.enabled ? 1 : 0 });
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			database.close();
			dbHelper.close();
		}
	}
	
	
	/**
	 * 更新进程开关
	 * @param context
	 * @param processInfo
	 * @param enable
	 */
	public synchronized void updateProcessEnable(Context context,ProcessInfo processInfo,int enable) {
		WhiteListDbHelper dbHelper = new WhiteListDbHelper(context);
		SQLiteDatabase database = dbHelper.getWritableDatabase();
		Cursor cursor = null;
		try {
			// Update-or-insert: if the package already has a row, its enable value is overwritten
			// (in every row if there are several); otherwise a new row is added. enable is written
			// as given, so only 1 reads back as enabled in isProcessEnabled.
			cursor = database.rawQuery("select * from process_white where package_name=? ", new String[] { processInfo.packageName});
			if (cursor != null && cursor.getCount() > 0) {
				String sql = "update process_white set enable=? where package_name=?";
				database.execSQL(sql, new Object[] {enable,processInfo.packageName});
			}else{
				String sql = "insert into process_white (package_name,enable) values(?,?)";
				database.execSQL(sql, new Object[] {processInfo.packageName,enable});
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			database.close();
			dbHelper.close();
		}
	}

	
	/**
	 * 保存单个进程
	 */
	public synchronized void saveProcess(Context context,WhiteProcess process) {
		WhiteListDbHelper dbHelper = new WhiteListDbHelper(context);
		SQLiteDatabase database = dbHelper.getWritableDatabase();
		Cursor cursor = null;
		try {
			// Same update-or-insert as updateProcessEnable, but the flag comes from
			// process.enabled mapped to 1 or 0.
			cursor = database.rawQuery("select * from process_white where package_name=? ", new String[] {process.packageName });
			if (cursor != null && cursor.getCount() > 0) {
				String sql = "update process_white set enable=? where package_name=?";
				database.execSQL(sql, new Object[] { process.enabled ? 1 : 0,process.packageName });
			} else {
				String sql = "insert into process_white (package_name,enable) values(?,?)";
				database.execSQL(sql, new Object[] {  process.packageName,process.enabled ? 1 : 0 });
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			database.close();
			dbHelper.close();
		}
	}

	
	/**
	 * 判断进程是否开启
	 */
	public synchronized boolean isProcessEnabled(Context context,String packageName,boolean disabledByDefault) {
		// For a package with no row, passing disabledByDefault as true reports false, and passing
		// false reports true. Here the query itself is inside the try, so its SQLException also
		// falls through to that default.
		WhiteListDbHelper dbHelper = new WhiteListDbHelper(context);
		SQLiteDatabase database = dbHelper.getWritableDatabase();
		Cursor cursor = null;
		try {
			cursor = database.rawQuery("select * from process_white where package_name=? ", new String[] { packageName });
			// Only the first matching row is read; a value of exactly 1 means enabled, and any
			// other value means disabled.
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				int enable = cursor.getInt(cursor.getColumnIndex("enable"));
				if (enable == 1) {
					// Returning from inside try still runs finally, so the cursor and database are
					// closed before the value reaches the caller.
					return true;
				} else {
					return false;
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			database.close();
			dbHelper.close();
		}
		// 没有记录或出错时返回 !disabledByDefault
		return !disabledByDefault;
	}
	
	/**
	 * 得到进程白名单列表
	 */
	public synchronized ArrayList<WhiteProcess> getProcessList(Context context) {
		ArrayList<WhiteProcess> list = new ArrayList<WhiteProcess>();
		WhiteListDbHelper dbHelper = new WhiteListDbHelper(context);
		SQLiteDatabase database = dbHelper.getWritableDatabase();
		Cursor cursor = null;

		String sql = "select * from process_white";
		cursor = database.rawQuery(sql, null);
		try {
			if (cursor != null) {
				// moveToNext starts before the first row, so an empty table gives an empty list.
				// An enable value of 1 becomes true and any other value false.
				while (cursor.moveToNext()) {
					WhiteProcess process = new WhiteProcess();
					process.packageName = cursor.getString(cursor.getColumnIndex("package_name"));
					process.enabled = cursor.getInt(cursor.getColumnIndex("enable")) == 1 ? true : false;
					list.add(process);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			database.close();
			dbHelper.close();
		}
		return list;
	}

	
	/**
	 * 删除进程
	 * @param context
	 * @param packageName
	 */
	public synchronized void removeProcess(Context context,String packageName) {
		WhiteListDbHelper dbHelper = new WhiteListDbHelper(context);
		SQLiteDatabase database = dbHelper.getWritableDatabase();
		Cursor cursor = null;
		String sql = "delete from process_white where package_name=?";
		try {
			database.execSQL(sql, new Object[] { packageName });
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			database.close();
			dbHelper.close();
		}
	}
	
	
	/**
	 * 保存路径
	 */
	public synchronized void addPaths(final Context context,final String packageName,ArrayList<String> paths) {
		WhiteListDbHelper dbHelper = new WhiteListDbHelper(context);
		SQLiteDatabase database = dbHelper.getWritableDatabase();
		// Each path becomes its own row, with the package stored in the name column. An
		// SQLException stops the loop and keeps the rows written before it. An empty list writes
		// nothing but still opens and closes the database.
		String sql = "insert into path_white (path,name) values(?,?)";
		try {
			for (String path : paths) {
				database.execSQL(sql, new Object[] { path,packageName });
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			database.close();
			dbHelper.close();
		}
	}

	
	/**
	 * 删除路径
	 */
	public synchronized void removePath(final Context context,final String packageName,final String path) {
		WhiteListDbHelper dbHelper = new WhiteListDbHelper(context);
		SQLiteDatabase database = dbHelper.getWritableDatabase();
		Cursor cursor = null;
		// Both path and name must match, so the same path saved under another package stays in the
		// table.
		String sql = "delete from path_white where path=? and name=?";
		try {
			database.execSQL(sql, new Object[] { path,packageName });
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			database.close();
			dbHelper.close();
		}
	}

	
	/**
	 * 获取路径白名单
	 */
	public synchronized ArrayList<PathWhiteItem> getPathWhiteList(Context context) {
		ArrayList<PathWhiteItem> list = new ArrayList<PathWhiteItem>();
		WhiteListDbHelper dbHelper = new WhiteListDbHelper(context);
		SQLiteDatabase database = dbHelper.getWritableDatabase();
		Cursor cursor = null;

		String sql = "select * from path_white";
		cursor = database.rawQuery(sql, null);
		try {
			if (cursor != null) {
				while (cursor.moveToNext()) {
					PathWhiteItem item = new PathWhiteItem();
					// name holds the package name that addPaths stored alongside the path.
					item.name = cursor.getString(cursor.getColumnIndex("name"));
					item.path = cursor.getString(cursor.getColumnIndex("path"));
					list.add(item);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			database.close();
			dbHelper.close();
		}
		return list;
	}
	
	
	/**
	 * 获取路径白名单
	 */
	public synchronized ArrayList<String> getPathStrings(Context context) {
		// Reads the same rows as getPathWhiteList but returns only the path column, so a path
		// saved under two packages appears twice.
		ArrayList<String> list = new ArrayList<String>();
		WhiteListDbHelper dbHelper = new WhiteListDbHelper(context);
		SQLiteDatabase database = dbHelper.getWritableDatabase();
		Cursor cursor = null;
		
		String sql = "select * from path_white";
		cursor = database.rawQuery(sql, null);
		try {
			if (cursor != null) {
				while (cursor.moveToNext()) {
					String path = cursor.getString(cursor.getColumnIndex("path"));
					list.add(path);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			database.close();
			dbHelper.close();
		}
		return list;
	}
	
	
	
	
	/**
	 * 保存独立安装软件路径
	 * @param context
	 * @param path
	 */
	public synchronized void addApkPath(Context context,String path) {
		WhiteListDbHelper dbHelper = new WhiteListDbHelper(context);
		SQLiteDatabase database = dbHelper.getWritableDatabase();
		// There is no existence check, so saving a path twice stores two rows; the delete in
		// removeApkPath removes all of them at once.
		String sql = "insert into apk_path_white (path) values(?)";
		try {
			database.execSQL(sql, new Object[] { path });
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			database.close();
			dbHelper.close();
		}
	}

	/**
	 * 删除独立安装软件路径
	 * @param context
	 * @param path
	 */
	public synchronized void removeApkPath(Context context, final String path) {
		WhiteListDbHelper dbHelper = new WhiteListDbHelper(context);
		SQLiteDatabase database = dbHelper.getWritableDatabase();
		Cursor cursor = null;
		String sql = "delete from apk_path_white where path=?";
		try {
			// Deletes every row whose path equals the argument exactly; a path that is not stored
			// changes nothing.
			database.execSQL(sql, new Object[] { path });
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			database.close();
			dbHelper.close();
		}
	}

	
	/**
	 * 获取独立安装软件路径白名单
	 */
	public synchronized ArrayList<String> getApkPaths(Context context) {
		ArrayList<String> list = new ArrayList<String>();
		WhiteListDbHelper dbHelper = new WhiteListDbHelper(context);
		SQLiteDatabase database = dbHelper.getWritableDatabase();
		Cursor cursor = null;

		String sql = "select * from apk_path_white";
		cursor = database.rawQuery(sql, null);
		try {
			if (cursor != null) {
				while (cursor.moveToNext()) {
					String path = cursor.getString(cursor.getColumnIndex("path"));
					list.add(path);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			database.close();
			dbHelper.close();
		}
		return list;
	}

	
	
	/**
	 * 保存需要加入缓存 白名单的APP列表
	 * @param context
	 * @param packageName
	 */
	public synchronized void addCacheApp(Context context,String packageName) {
		WhiteListDbHelper dbHelper = new WhiteListDbHelper(context);
		SQLiteDatabase database = dbHelper.getWritableDatabase();
		// Inserted without a duplicate check, like addApkPath; removeCacheApp later deletes every
		// row for the package.
		String sql = "insert into cache_white_app (package_name) values(?)";
		try {
			database.execSQL(sql, new Object[] {packageName});
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			database.close();
			dbHelper.close();
		}
	}
	
	
	public synchronized void removeCacheApp(Context context, final String packageName) {
		WhiteListDbHelper dbHelper = new WhiteListDbHelper(context);
		SQLiteDatabase database = dbHelper.getWritableDatabase();
		Cursor cursor = null;
		String sql = "delete from cache_white_app where package_name=?";
		try {
			database.execSQL(sql, new Object[] { packageName });
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			database.close();
			dbHelper.close();
		}
	}
	
	
	/**
	 * 获取需要加入白名单的列表
	 */
	public synchronized ArrayList<String> getCacheApps(Context context) {
		// Returns package names as they are stored, so a name added twice appears twice in the
		// list.
		ArrayList<String> list = new ArrayList<String>();
		WhiteListDbHelper dbHelper = new WhiteListDbHelper(context);
		SQLiteDatabase database = dbHelper.getWritableDatabase();
		Cursor cursor = null;

		String sql = "select * from cache_white_app";
		cursor = database.rawQuery(sql, null);
		try {
			if (cursor != null) {
				while (cursor.moveToNext()) {
					String packageName = cursor.getString(cursor.getColumnIndex("package_name"));
					list.add(packageName);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			database.close();
			dbHelper.close();
		}
		return list;
	}
	
	
}
