/*
 * Runs startup work on two background threads. One adds the current default input method's package
 * to the process whitelist, guarded by a preference flag. The other fills the application's shared
 * locked-app map from a bundled asset: the asset is decrypted, written to internal storage,
 * extracted and parsed as tab-separated lines. init starts both threads and returns at once, so
 * neither result is ready when it returns. matchPaths separately expands a path template that
 * holds a "<<<" name pattern against the files in a data directory.
 */
package com.sytavik.applock.util;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.sytavik.applock.application.MyApplication;
import com.sytavik.applock.mode.AppEntry;
import com.sytavik.applock.mode.WhiteProcess;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * 应用启动时执行的东西
 */
public class StartupHelper {

	public static final String PROCESS_DIR_NAME = "process";

	public static final String AK_FILE_NAME = "ak.png";

	public static final String C_FILE_NAME = "c.png";

	/**
	 * Name of the asset that loadApkData reads, and also the name of the decrypted copy it writes
	 * under getFilesDir().
	 */
	public static final String AP_FILE_NAME = "ap.png";

	public static final String AD_FILE_NAME = "ad.png";

	public static void init(final Context context) {
		addInputMethodToWhiteList(context);
		loadApkData(context);
	}

	/**
	 * 把默认输入法添加到白名单
	 * @param context
	 */
	public static void addInputMethodToWhiteList(final Context context) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The flag is written after addProcesses returns, so later launches skip this
				// block; the flag is set even when no input method was found and the list is
				// empty.
				if (!PrefUtil.getBoolean(context, "initProcessWhiteList")) {
					ArrayList<WhiteProcess> processes = new ArrayList<WhiteProcess>();
					// 找到当前默认输入法，添加到白名单
					String currentInputMethod = Settings.Secure.getString(context.getContentResolver(),"default_input_method");
					if (!TextUtils.isEmpty(currentInputMethod)) {
						// The setting holds a component name such as "com.example.ime/.Service".
						// The text before the first "/" is taken as the package, so that example
						// yields "com.example.ime"; a value without "/" adds nothing.
						if (currentInputMethod.contains("/")) {
							String packageName = currentInputMethod.substring(0,currentInputMethod.indexOf("/"));
							WhiteProcess whiteProcess = new WhiteProcess();
							whiteProcess.enabled = true;
							whiteProcess.packageName = packageName;
							processes.add(whiteProcess);
						}
					}
					WhiteListDao.getInstance().addProcesses(context, processes);
					PrefUtil.putBoolean(context, "initProcessWhiteList", true);
				}
			}
		}).start();
	}

	
	/**
	 * 判断字符串是否包含中文
	 * @param text
	 * @return
	 */
	public static boolean containsChinese(String text) {
		// Matches any single character from U+4E00 to U+9FA5, the main CJK ideograph block. find()
		// returns true if at least one such character appears anywhere, and a null text throws.
		Pattern pattern = Pattern.compile("[\u4E00-\u9FA5]");
		return pattern.matcher(text).find();
	}
	
	/**
	 * 读取应用数据
	 * 
	 * @param context
	 */
	public static void loadApkData(final Context context) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Decides the filter below: on a zh locale names with Chinese characters are kept,
				// and on any other locale they are dropped.
				boolean isChinese = Locale.getDefault().getLanguage().equalsIgnoreCase("zh");
				
				HashMap<String, ArrayList<AppEntry>> lockedApps = MyApplication.getInstance().getLockedApps();
				// Loading happens only when the shared map has no entries, so a map that is
				// already populated is never reloaded or merged.
				if (lockedApps == null || lockedApps.size() == 0) {
					try {
						byte[] encrypted = FileDeleter.readAssetBytes(context, AP_FILE_NAME);
						byte[] bytes = ByteDecoder.decryptBytes(encrypted);
						File archiveFile = new File(context.getFilesDir(),AP_FILE_NAME);
						String archivePath = archiveFile.getAbsolutePath();
						FileDeleter.writeBytes(context, archivePath, bytes);
						// The extracted file is then read from the same directory under "ap", the
						// name passed here.
						ArchiveExtractor.extract(archiveFile, archiveFile.getParent(), "ap");
						File listFile = new File(archiveFile.getParent(), "ap");
						String content = FileDeleter.readText(context, listFile);
						String[] lines = content.split("\n");
						if (lines != null) {
							for (String line : lines) {
								// Columns are tab-separated: index 2 is the package key, index 1
								// the display name and index 3 the path, while index 0 is not
								// read. For example, "x\tMail\tcom.a\t/p" adds an entry named Mail
								// with path /p under com.a. A line with fewer than four columns
								// throws, which ends the whole loop in the catch below.
								String[] values = line.split("\t");
								String packageName = values[2];
								ArrayList<AppEntry> entries = lockedApps.get(packageName);
								// Several lines with the same package collect into one list under
								// that key.
								if(entries==null){
									entries = new ArrayList<AppEntry>();
								}
								AppEntry appEntry = new AppEntry();
								appEntry.name = values[1];
								// A dropped entry is never put, so if it was the first entry for
								// its package, that package gets no key at all.
								if(isChinese || !containsChinese(appEntry.name)){
									appEntry.path = values[3];
									entries.add(appEntry);
									lockedApps.put(packageName, entries);
								}
							}
						}
						// Removes both the decrypted archive and the extracted list after parsing;
						// an exception above skips this cleanup.
						archiveFile.delete();
						new File(archiveFile.getParent(), "ap").delete();
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Runs after a failure as well, so the entries parsed before the exception are
					// stored back.
					MyApplication.getInstance().setLockedApps(lockedApps);
				}
			}
		}).start();
	}

	
	public static ArrayList<String> matchPaths(String dataDir,String matchPath,ArrayList<String> userAddPaths) {
		ArrayList<String> paths = new ArrayList<String>();
		if (matchPath.contains("<<<")) {
			String dirPath = matchPath.substring(0, matchPath.indexOf("<<<"));
			String namePattern = matchPath.substring(matchPath.indexOf("<<<") + 3,matchPath.length());
			// indexOf > 0 cuts the pattern at its first slash, so the trailing path is not part of
			// the regex.
			if(namePattern.indexOf("/")>0){
				namePattern = namePattern.substring(0, namePattern.indexOf("/"));
			}
			if (new File(dataDir, dirPath).exists()) {
				File[] files = new File(dataDir, dirPath).listFiles();
				if (files != null && files.length > 0) {
					for (File file : files) {
						// String.matches requires the whole file name to match the regex, not just
						// a part of it.
						if (file.getName().matches(namePattern)) {
							String matchedPath = matchPath.replace("<<<"+namePattern, file.getName());
							if (new File(dataDir, matchedPath).exists()) {
								DebugLog.logError("matchPath", matchedPath);
								if(!userAddPaths.contains(new File(dataDir, matchedPath).getAbsolutePath())){
									paths.add(new File(dataDir, matchedPath).getAbsolutePath());
								}
							}
						}
					}
				}
			}
		}
		return paths;
	}
}
