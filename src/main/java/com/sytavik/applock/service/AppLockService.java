/*
 * Watches which app is in the foreground once a second and, when that app is marked locked, covers
 * the screen with a full-screen overlay window asking for a four-digit number or a drawn pattern.
 * onStartCommand reads the stored lock settings, loads the map of locked packages on a background
 * thread and starts the polling handler. A screen receiver pauses polling while the screen is off
 * and restarts it on screen on. A correct entry records an unlock time per package, in prefs and
 * in memory, which the handler uses as a grace period before that package is locked again; wrong
 * entries are counted, and at a set count a photo may be taken.
 */
package com.sytavik.applock.service;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.Service;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sytavik.applock.R;
import com.sytavik.applock.activity.RemainLockActivity;
import com.sytavik.applock.activity.WakeActivity;
import com.sytavik.applock.adapter.ClickableNumberPadAdapter;
import com.sytavik.applock.carema.CameraCapture;
import com.sytavik.applock.mode.AppLockAppInfo;
import com.sytavik.applock.mode.KeypadItem;
import com.sytavik.applock.util.AdManager;
import com.sytavik.applock.util.AppConstants;
import com.sytavik.applock.util.AppInfoLoader;
import com.sytavik.applock.util.BitmapUtil;
import com.sytavik.applock.util.DebugLog;
import com.sytavik.applock.util.HashUtils;
import com.sytavik.applock.util.ImageLoader;
import com.sytavik.applock.util.PermissionUtil;
import com.sytavik.applock.util.PrefUtil;
import com.sytavik.applock.util.Prefs;
import com.sytavik.applock.util.ScreenUtil;
import com.sytavik.applock.view.AdjustImageViewAppLock;
import com.sytavik.applock.view.LockPatternView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Runs only as a started service; it is also the listener for keypad clicks from the number pad
 * adapter and for callbacks from the pattern view, so both unlock paths end in this instance's
 * fields.
 */
public class AppLockService extends Service implements View.OnClickListener,LockInputListener,
		LockPatternView.OnPatternListener{

	private static final String TAG = "AppLockService";

	private WindowManager windowManager;
	private WindowManager.LayoutParams windowParams;
	private LinearLayout inputDisplayLayout;
	private ObjectAnimator shakeAnimator;
	private GridView numberGrid;
	private TextView pwdDigit1, pwdDigit2, pwdDigit3, pwdDigit4;
	private ImageView appIconImage, adIconImage, blurredIconImage;
	private TextView appNameText, adAppNameText;
	private View adUseLayout, adLayout;
	/**
	 * Holds the overlay built by the last showLockView; hideLockView detaches it but keeps the
	 * reference, while removeLockView also sets it to null.
	 */
	public static View lockView;
	private LinearLayout appInfoLayout;
	private FrameLayout backgroundLayout;
	// facebook ad
	private RelativeLayout facebookAdChoicesLayout;
	private RelativeLayout admobContainer;
	private RelativeLayout nativeContainer;

	private LockPatternView patternView;
	private TextView patternTips;
	/**
	 * 是不是锁屏了
	 */
	boolean screenOff = false;
	private int tempCounter = 0;



	@Override
	public IBinder onBind(Intent intent) {
		// Binding throws, so clients can only start this service, never bind to it.
		throw new UnsupportedOperationException("Not yet implemented");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Set before anything else because every pref read, system service lookup and view
		// inflation below goes through this context, which is the service itself.
		appContext = this;
		// 注册屏幕状态的广播接收器
		IntentFilter screenFilter = new IntentFilter();
		screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
		screenFilter.addAction(Intent.ACTION_SCREEN_ON);
		screenReceiver = new ScreenReceiver();
		// Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
		// the service.
		registerReceiver(screenReceiver, screenFilter);
		
		// 初始化友盟统计模块
		try {
			MobclickAgent.onResume(getApplicationContext());
		} catch (Exception e) {
			e.printStackTrace();
		}
		AdManager.loadNativeAd(this, null, AdManager.mainAdUnitId,true,true);

	}

	/**
	 * Below Lollipop the foreground app comes from getRunningTasks, which needs no usage-access
	 * grant, so the lock can always be shown; from Lollipop on it needs usage-stats access.
	 */
	private boolean canShowLock() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			return true;
		}

		return PermissionUtil.hasUsageStatsPermission(appContext);
	}


	/**
	 * Asks the service to stop when usage access is missing, when neither a pattern key nor a
	 * number key is stored, or when the "all_app_not_checked" flag is set. stopSelf does not
	 * return from this method, so the locked-package load at the end runs in every case.
	 */
	private void checkLockConfig() {
		if (!canShowLock()) {
			stopSelf();
		}
		String lockPwd = Prefs.getString(appContext, "lock_key");
		String lockPwdNumber = Prefs.getString(appContext, "lock_key_number");

		if (TextUtils.isEmpty(lockPwd) && TextUtils.isEmpty(lockPwdNumber)) {
			stopSelf();
		}
		if (Prefs.getBoolean(appContext,"all_app_not_checked",false)) {
			stopSelf() ;
		}
		loadLockedPackages();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		WakeActivity.launchIfDue(appContext);

		checkLockConfig();
		lockKey = Prefs.getString(appContext, "lock_key");
		// The default of 3 * 60 * 1000 is 180000 ms, three minutes of grace after an unlock.
		leftTime = Prefs.getLong(appContext, "app_lock_left_time", 3 * 60 * 1000L);
		leftTimeEnabled = Prefs.getBoolean(appContext, "app_lock_left_time_is_open", false);
		// Clearing pending polls before posting a new one keeps a single one-second polling chain
		// even when onStartCommand is called many times.
		lockHandler.removeMessages(0);
		lockHandler.sendEmptyMessage(0);
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_lock_appicon:

				break;


			default:
				break;
		}
	}

	// 当前的包名
	private String currentPackage = "";

	/**
	 * From Lollipop on, queries daily usage stats for the last 1,000,000 ms, keys them by
	 * last-used time in a sorted map and returns the package with the latest time; entries with
	 * equal times overwrite each other, so the last one seen wins. Returns "" without usage access
	 * or when no stats come back. Before Lollipop it takes the package of the top running task,
	 * falling back to the first running process name.
	 */
	private String getForegroundPackage() {
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			if (hasUsageStatsPermission()) {
				// 1000 * 1000 = 1,000,000 ms, about 16 minutes 40 seconds of usage history.
				final long INTERVAL = 1000L * 1000L;
				final long end = System.currentTimeMillis();
				final long begin = end - INTERVAL;

				final UsageStatsManager usageStatsManager = (UsageStatsManager) getSystemService(USAGE_STATS_SERVICE);
				final List <UsageStats> stats = usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, begin, end);
				if (stats != null && stats.size() > 0) {
					final SortedMap <Long, UsageStats> statsByLastUsed = new TreeMap <Long, UsageStats>();
					for (final UsageStats usageStats : stats) {
						statsByLastUsed.put(usageStats.getLastTimeUsed(), usageStats);
					}
					if (statsByLastUsed.isEmpty()) {
						return "";
					}
					return statsByLastUsed.get(statsByLastUsed.lastKey()).getPackageName();
				}
			}
		} else {
			ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
			ActivityManager.RunningTaskInfo topTask = manager.getRunningTasks(1).get(0);

			String pkgName = topTask.topActivity.getPackageName();
			if (TextUtils.isEmpty(pkgName)) {
				pkgName = manager.getRunningAppProcesses().get(0).processName;
			}
			return pkgName;
		}
		return "";
	}

	/**
	 * Checks the usage-stats app-op for this app's own uid and package; only MODE_ALLOWED counts,
	 * so a default or ignored mode returns false.
	 */
	private boolean hasUsageStatsPermission() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			AppOpsManager appOps = (AppOpsManager) getSystemService(Context.APP_OPS_SERVICE);
			int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(), getPackageName());
			return mode == AppOpsManager.MODE_ALLOWED;
		} else {
			return false;
		}
	}


	/**
	 * 上锁状态下的用包名判断，判断是不是系统的其他三方应用，防止越过密码锁界面访问被锁应用
	 */
	public static ConcurrentHashMap <String, Integer> lockedPackages = new ConcurrentHashMap <>();

	/**
	 * Loads only when the map is empty, so a full map is reused across onStartCommand calls until
	 * onDestroy clears it. The thread walks every launcher activity except this app's own, stores
	 * each package whose lock state is nonzero, and copies any saved unlock time into
	 * packageShowTimes under the same prefixed key used in prefs. A package with several launcher
	 * activities is visited more than once, and put simply overwrites.
	 */
	private void loadLockedPackages() {

		if (lockedPackages == null || lockedPackages.size() == 0) {
			new Thread(new Runnable() {
				public void run() {
					if (null != lockedPackages) {
						lockedPackages.clear();
					} else {
						lockedPackages = new ConcurrentHashMap <String, Integer>();
					}
					PackageManager pm = getPackageManager();
					Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
					mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
					List <ResolveInfo> launcherApps = pm.queryIntentActivities(mainIntent, 0);
					for (int i = 0; i < launcherApps.size(); i++) {
						String pkgName = launcherApps.get(i).activityInfo.packageName;
						if (!pkgName.equals(getPackageName())) {
							int state = Prefs.getLockState(appContext, pkgName, 0);
							if (state != 0) {
								lockedPackages.put(pkgName, state);
							}
							long time = Prefs.getLong(appContext, "package_show_time_" + pkgName);
							if (time != 0) {
								packageShowTimes.put("package_show_time_" + pkgName, time);
							}
						}
					}
				}
			}).start();
		}
	}


	/**
	 * 锁屏的不同密码时间
	 */
	public static long leftTime = 0;
	public static boolean leftTimeEnabled = true;

	/**
	 * Unlock times in milliseconds keyed as "package_show_time_" plus package name, the same keys
	 * the prefs use, so loaded and freshly written values share one lookup.
	 */
	private ConcurrentHashMap <String, Long> packageShowTimes = new ConcurrentHashMap <>();
	/**
	 * Created while the service is constructed, so messages run on the thread that created the
	 * service; message 0 is the only one used and means "poll the foreground app".
	 */
	Handler lockHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// While the screen is off the pending poll is dropped and nothing is rescheduled; only
			// the screen-on broadcast starts polling again.
			if (screenOff) {
				lockHandler.removeMessages(0);
				return;
			}
			super.handleMessage(msg);
			switch (msg.what) {
				case 0:
					String topPackage = getForegroundPackage();
					// Acts only when the foreground package changes: currentPackage remembers the
					// last one seen, so the lock is not rebuilt every second while the same app
					// stays in front. This app's own package is skipped so bringing up its screens
					// does not reset currentPackage.
					if (!TextUtils.isEmpty(topPackage)
							&& !topPackage.equals(appContext.getPackageName())
							&& !topPackage.equals(currentPackage)) {
						currentPackage = topPackage;
						// Hides the overlay when no pattern key is stored in lockKey, when the
						// package is not in the map, or when its lock state is anything other than
						// 1; only state 1 leads to showLockView.
						if (TextUtils.isEmpty(lockKey) || lockedPackages == null || !lockedPackages.containsKey(topPackage) ||
								lockedPackages.get(topPackage) != 1) {
							hideLockView();
						} else {
							// Grace period: once unlocked, a package is not locked again until
							// leftTime has passed since its last unlock. With the 180000 ms default,
							// returning after 60 s shows nothing, and returning after 200 s locks
							// again.
							if (leftTimeEnabled && leftTime > 0 && packageShowTimes != null && packageShowTimes.containsKey("package_show_time_" + topPackage)) {

								long timeMillis = packageShowTimes.get("package_show_time_" + topPackage);
								// A stored time of 0 counts as never unlocked and locks at once.
								if (timeMillis == 0 || System.currentTimeMillis() - timeMillis >= leftTime) {
									showLockView();
								}
							} else {
								showLockView();
							}


						}
					}
					// Reschedules one second later; removing first keeps a single pending poll.
					lockHandler.removeMessages(0);
					lockHandler.sendEmptyMessageDelayed(0, 1000);
			}
		}
	};

	/**
	 * Detaches any earlier overlay, then builds a fresh one: the number layout when the
	 * "lock_method" pref equals PermissionUtil.lockMethodPassword, the pattern layout for any
	 * other value. It fills in the icon and name of currentPackage, adds the blurred background
	 * when allowed and attaches the window.
	 */
	public void showLockView() {
		hideLockView();

		// Sets digitIndex back to 1 so number entry starts at the first box.
		resetDigits();
		windowManager = (WindowManager) appContext.getSystemService(WINDOW_SERVICE);
		// The wrong-attempt count that triggers the camera starts over for each shown lock.
		wrongInputCount = 0;
		int lockMethod = Prefs.getInt(appContext, "lock_method");
		if (lockMethod == PermissionUtil.lockMethodPassword) {
			lockView = createNumberLockView();
		} else {
			lockView = createPatternLockView();
		}
		lockType = lockMethod;


		AppLockAppInfo appInfo = AppInfoLoader.loadAppInfo(appContext, currentPackage);
		Bitmap appIcon = BitmapUtil.getAppIcon(appContext, appInfo.packageName);
		appIconImage.setImageBitmap(appIcon);
		appNameText.setText(appInfo.appName);
		adIconImage.setImageBitmap(appIcon);
		adAppNameText.setText(appInfo.appName);
		// createPatternLockView sets this flag to false once a theme background is applied, and
		// nothing sets it back, so blur stays off for the rest of the service's life.
		if (useBlurBackground) {
			loadBlurredBackground(currentPackage, appIcon);
		}

		windowParams = new WindowManager.LayoutParams();
		// A toast-type overlay covering the whole screen; FLAG_NOT_FOCUSABLE keeps key focus away
		// from it, and FLAG_SECURE keeps its contents out of screenshots and the recents preview.
		windowParams.type = WindowManager.LayoutParams.TYPE_TOAST;
		windowParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		windowParams.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			windowParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
			windowParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;

		}
		windowParams.flags |= WindowManager.LayoutParams.FLAG_SECURE;
		windowParams.format = PixelFormat.TRANSLUCENT;
		windowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		windowParams.height = WindowManager.LayoutParams.MATCH_PARENT;
		windowParams.gravity = Gravity.LEFT | Gravity.TOP;

		windowManager.addView(lockView, windowParams);


	}


	private int lockType = 0;
	private boolean useBlurBackground = true;

	/**
	 * Looks up a cached background for the package in ImageLoader. On a miss it copies the icon
	 * into a new bitmap, runs scaleAndRotate with 80, blurs with radius 25, runs scaleAndRotate
	 * with 280, blurs again and caches the result, so each package is processed once. The image
	 * view is then made a square of nine tenths of the screen width. Any exception is swallowed,
	 * leaving the view without a background.
	 */
	private void loadBlurredBackground(final String pkg, final Bitmap appIcon) {
		try {

			Bitmap backgroundBitmap = ImageLoader.getInstance(appContext).getBitmap(pkg);
			if (null == backgroundBitmap) {
				if (null == appIcon) {
					return;
				}

				// Drawing into a new bitmap of the same size and config means the later steps work
				// on that bitmap rather than on the icon already set in appIconImage.
				Bitmap iconCopy = Bitmap.createBitmap(appIcon.getWidth(), appIcon.getHeight(),
						appIcon.getConfig());
				Canvas canvas = new Canvas(iconCopy);
				Matrix matrix = new Matrix();
				canvas.drawBitmap(appIcon, matrix, new Paint());

				//加载Blur背景
				Bitmap blurred = BitmapUtil.scaleAndRotate(iconCopy, appContext, iconCopy.getWidth(),
						iconCopy.getWidth(), 80);
				blurred = BitmapUtil.blurBitmap(appContext, blurred, 25);
				blurred = BitmapUtil.scaleAndRotate(blurred, appContext, blurred.getWidth(), blurred.getWidth(),
						280);
				backgroundBitmap = BitmapUtil.blurBitmap(appContext, blurred, 25);
				ImageLoader.getInstance(appContext).putBitmap(pkg, backgroundBitmap);
			}

			int screenWidth = ScreenUtil.getScreenWidth(appContext);
			// Divides before multiplying, so a 1080 px screen gives 108 * 9 = 972 px, and a 1085
			// px screen also gives 972.
			int imageViewWidth = screenWidth / 10 * 9;
			ViewGroup.LayoutParams layoutParams = blurredIconImage.getLayoutParams();
			layoutParams.width = imageViewWidth;
			layoutParams.height = imageViewWidth;
			blurredIconImage.setLayoutParams(layoutParams);
			blurredIconImage.setImageBitmap(backgroundBitmap);
		} catch (Exception e) {

		}

	}


	private int wrongInputCount = 0;


	private String pendingPackage = "";

	/**
	 * Detaches the overlay only when it is attached and shown, and keeps lockView set. The ad
	 * views are put back to their first state only when they have been bound.
	 */
	private void hideLockView() {
		if (lockView != null && lockView.isShown()) {
			windowManager.removeViewImmediate(lockView);
			if (adLayout != null && adUseLayout != null && appInfoLayout != null) {
				appInfoLayout.setVisibility(View.VISIBLE);
				adUseLayout.setVisibility(View.GONE);
				adLayout.setVisibility(View.GONE);
				admobContainer.setVisibility(View.GONE);
				admobContainer.removeAllViews();
			}
		}
	}

	/**
	 * Like hideLockView but also drops the reference; used when the service is destroyed.
	 */
	private void removeLockView() {
		if (lockView != null && lockView.isShown()) {
			windowManager.removeViewImmediate(lockView);
			lockView = null;
		}
	}

	private String protectedPackage = "com.tencent.mm";

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops polling before the overlay is removed so no poll can show it again. Clearing the
		// static map lets the next loadLockedPackages rebuild it, since that method loads only
		// into an empty map.
		lockHandler.removeMessages(0);
		unregisterReceiver(screenReceiver);
		removeLockView();
		if (lockedPackages != null) {
			lockedPackages.clear();
		}
	}

	@Override
	public void onPatternCleared() {

	}

	@Override
	public void onPatternStart() {

	}

	@Override
	public void onPatternCellAdded(List <LockPatternView.Cell> pattern) {

	}

	/**
	 * Parses the stored pattern key into cells and compares it with the drawn list element by
	 * element. On a miss it counts the attempt, may take a photo at the configured count, shows
	 * the pattern in wrong mode with red tips and clears it 500 ms later so the user can try
	 * again.
	 */
	@Override
	public void onPatternDetected(List <LockPatternView.Cell> pattern) {
		// 比较图案密码，是否相同
		List <LockPatternView.Cell> pwd = LockPatternView.parsePattern(lockKey);
		DebugLog.logInfo("tagasadaa","dadadadadad");
		if (pattern.equals(pwd)) {
			// The unlock time is stored in prefs and in memory: the grace period counts from it, so
			// a lock left without unlocking shows again. The key prefix must match the one used in
			// loadLockedPackages and the handler.
			Prefs.putLong(appContext, "package_show_time_" + currentPackage, System.currentTimeMillis());
			packageShowTimes.put("package_show_time_" + currentPackage, System.currentTimeMillis());
			patternView.clearPattern();
			patternView.enableInput();
			hideLockView();
		} else {
			wrongInputCount++;
			int errorCount = Prefs.getInt(appContext, "input_psw_erro_count", 2);
			// Equality followed by a reset to 0 repeats the trigger: with the default of 2, the
			// 2nd, 4th and 6th wrong patterns each take a photo.
			if (wrongInputCount == errorCount) {
				wrongInputCount = 0;
				// 错误多次之后，拍照
				if (Prefs.getBoolean(appContext, "is_open_camara")) {
					CameraCapture.capture(appContext);
				}
			}

			patternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
			patternTips.setTextColor(appContext.getResources().getColor(R.color.applock_erro_pw_tips_color));
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					patternView.clearPattern();
					patternView.enableInput();
				}
			}, 500);
		}
	}

	public void onLockViewReady(){

	}

	/**
	 * Inflates the number layout and binds the four digit boxes and the input row that onKeyClick,
	 * resetDigits, getTypedPassword and the shake animation use. The adapter gets this service as
	 * its listener, so each key press arrives in onKeyClick as a grid position.
	 */
	private View createNumberLockView() {
		View view = LayoutInflater.from(appContext).inflate(R.layout.applock_layout_unlock_number, null);
		numberGrid = (GridView) view.findViewById(R.id.gv_input_number);
		pwdDigit1 = (TextView) view.findViewById(R.id.iv_number1);
		pwdDigit2 = (TextView) view.findViewById(R.id.iv_number2);
		pwdDigit3 = (TextView) view.findViewById(R.id.iv_number3);
		inputDisplayLayout = (LinearLayout) view.findViewById(R.id.ll_input_show_numer);
		pwdDigit4 = (TextView) view.findViewById(R.id.iv_number4);

		appIconImage = (ImageView) view.findViewById(R.id.iv_lock_appicon);
		appNameText = (TextView) view.findViewById(R.id.tv_lock_appname);
		adIconImage = (ImageView) view.findViewById(R.id.iv_app_icon_ad);
		adAppNameText = (TextView) view.findViewById(R.id.tv_app_name_ad);

		view.findViewById(R.id.banner_layout).setVisibility(View.INVISIBLE);

		blurredIconImage = (ImageView) view.findViewById(R.id.iv_app_icon_bluer_big);
		appInfoLayout = (LinearLayout) view.findViewById(R.id.ll_app_info);
		progressTips = (TextView) view.findViewById(R.id.tv_progress_setuptips);

		ArrayList <KeypadItem> keypadItemList = new KeypadItem().getList();
		ClickableNumberPadAdapter buttonAdapter = new ClickableNumberPadAdapter(appContext, keypadItemList, true, this);

		numberGrid.setAdapter(buttonAdapter);
		view.setFitsSystemWindows(true);

		return view;
	}


	/**
	 * Inflates the pattern layout with this service as pattern listener. When a "default_theme"
	 * pref is set, it loads bg.png from the theme directory named by the hash of the theme name,
	 * hides the gradient view and turns off the blurred icon background.
	 */
	private View createPatternLockView() {
		View view = LayoutInflater.from(appContext).inflate(R.layout.applock_layout_unlock_img, null);
		patternView = (LockPatternView) view.findViewById(R.id.lock_pattern);
		patternView.setIsUnLock(true);
		patternTips = (TextView) view.findViewById(R.id.tv_progress_setuptips);
		view.findViewById(R.id.banner_layout).setVisibility(View.INVISIBLE);
		patternView.setOnPatternListener(this);
		appIconImage = (ImageView) view.findViewById(R.id.iv_lock_appicon);
		appIconImage.setOnClickListener(this);
		appNameText = (TextView) view.findViewById(R.id.tv_lock_appname);
		adIconImage = (ImageView) view.findViewById(R.id.iv_app_icon_ad);
		adAppNameText = (TextView) view.findViewById(R.id.tv_app_name_ad);
		blurredIconImage = (ImageView) view.findViewById(R.id.iv_app_icon_bluer_big);
		view.setFitsSystemWindows(true);
		appInfoLayout = (LinearLayout) view.findViewById(R.id.ll_app_info);
		backgroundLayout = (FrameLayout) view.findViewById(R.id.bgLayout);
		String defaultThemeName = PrefUtil.getString(this, "default_theme");
		if (!TextUtils.isEmpty(defaultThemeName)) {
			String themeDir = AppConstants.THEME_DIR + HashUtils.hash(defaultThemeName);
			Bitmap themeBackground = BitmapFactory.decodeFile(themeDir + "/bg.png");
			backgroundLayout.setBackground(new BitmapDrawable(themeBackground));
			view.findViewById(R.id.jianBianView).setVisibility(View.GONE);
			useBlurBackground = false;
		}

		return view;
	}


	private void bindAdViews(View view) {
		adUseLayout = view.findViewById(R.id.ll_ad_use);
		adLayout = view.findViewById(R.id.ll_ad);
		adImageView = (AdjustImageViewAppLock) view.findViewById(R.id.iv_image);
		adLightImage = (ImageView) view.findViewById(R.id.iv_ad_light);
		adTitleText = (TextView) view.findViewById(R.id.tv_title);
		adContentText = (TextView) view.findViewById(R.id.tv_content);
		adClickText = (TextView) view.findViewById(R.id.tv_click);
		facebookAdChoicesLayout = (RelativeLayout) view.findViewById(R.id.rl_facebook_adchoicesview);
		admobContainer = (RelativeLayout) view.findViewById(R.id.admob_container);
		nativeContainer = (RelativeLayout) view.findViewById(R.id.native_container);
	}

	private void setupLockView(View view) {
		bindAdViews(view);
		onLockViewReady();
	}


	private AdjustImageViewAppLock adImageView;
	private ImageView adLightImage;

	private TextView adTitleText, adContentText, adClickText;

	private void playAdLightAnimation() {
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) adImageView.getLayoutParams();
		layoutParams.height = adImageView.getAdjustedHeight();
		int imageWidth = adImageView.getAdjustedWidth();
		adLightImage.setLayoutParams(layoutParams);
		int lightWidth = 120;
		float start = imageWidth * -1 / 2 - lightWidth;
		float end = (imageWidth - lightWidth) + lightWidth + imageWidth * -1 / 2;
		final TranslateAnimation slideAnim = new TranslateAnimation(start, end, 0, 0);
		slideAnim.setStartOffset(250);
		slideAnim.setDuration(500);
		slideAnim.setRepeatCount(3);
		adLightImage.setVisibility(View.VISIBLE);
		adLightImage.startAnimation(slideAnim);
		slideAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				adLightImage.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				slideAnim.setStartOffset(2500);
			}
		});
	}

	/**
	 * The stored pattern key from "lock_key", reread on each onStartCommand; the handler treats an
	 * empty value as nothing to lock, and onPatternDetected parses it to compare patterns.
	 */
	public static String lockKey;

	/**
	 * Screen off drops the pending poll and pauses polling; any other action received, which the
	 * filter limits to screen on, restarts polling at once.
	 */
	class ScreenReceiver extends android.content.BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(Intent.ACTION_SCREEN_OFF)) {
				lockHandler.removeMessages(0);
				screenOff = true;
			} else {
				//锁屏后、打开屏幕、处理逻辑
				screenOff = false;
				lockHandler.removeMessages(0);
				lockHandler.sendEmptyMessage(0);
			}
			// With "screen_locked" true, the default, currentPackage is forgotten on either event,
			// so the app in front after screen on counts as newly opened and is checked again,
			// subject to its grace period.
			if (Prefs.getBoolean(appContext,"screen_locked",true)){
				currentPackage = "";
			}
		}
	}

	/**
	 * digitIndex names the next box to fill, 1 to 4. The fourth digit wraps it back to 1 and, when
	 * numberVerifyEnabled is 1, checks the typed number 100 ms later against "lock_key_number".
	 * Input is ignored while the wrong-entry shake is running, so the red boxes cannot be
	 * overwritten mid-animation.
	 */
	@Override
	public void onKeyClick(int position) {

		if (shakeAnimator != null && shakeAnimator.isRunning()) {
			// 如果正在进行抖动动画，则不响应点击
			return;
		}

		// Grid positions 0–8 enter the digits "1" to "9", position 10 enters "0". Position 11 is delete.
		if (position < 9||position==10) {
			// Position 8 gives 9 % 11 = 9 and position 10 gives 11 % 11 = 0; position 9 is
			// excluded by the test above and enters nothing.
			String digit = String.valueOf((position + 1) % 11);
			if (digitIndex == 1) {
				pwdDigit1.setText(digit);
				pwdDigit1.setBackgroundResource(R.drawable.applock_icon_pwd_cover_white);
				digitIndex = 2;
			} else if (digitIndex == 2) {
				pwdDigit2.setText(digit);
				digitIndex = 3;
				pwdDigit2.setBackgroundResource(R.drawable.applock_icon_pwd_cover_white);
			} else if (digitIndex == 3) {
				digitIndex = 4;
				pwdDigit3.setBackgroundResource(R.drawable.applock_icon_pwd_cover_white);
				pwdDigit3.setText(digit);
			} else if (digitIndex == 4) {
				digitIndex = 1;
				pwdDigit4.setBackgroundResource(R.drawable.applock_icon_pwd_cover_white);
				pwdDigit4.setText(digit);
				if (numberVerifyEnabled == 1) {
					// The short delay lets the fourth box draw before the boxes are checked and
					// cleared.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							String input = getTypedPassword();
							// 密码正确
							if (input.equals(Prefs.getString(appContext, "lock_key_number"))) {
								// The unlock time starts the grace period, as for the pattern.
								Prefs.putLong(appContext, "package_show_time_" + currentPackage, System.currentTimeMillis());
								packageShowTimes.put("package_show_time_" + currentPackage, System.currentTimeMillis());
								hideLockView();
								numberVerifyEnabled = 1;
								resetDigits();
							} else {
								showWrongNumberFeedback();
							}
						}
					}, 100);
				}
			}
		}

		// Delete clears the box just before digitIndex and steps back one; at index 1 there is
		// nothing to delete and nothing happens.
		if (position == 11) {
			// 删除
			if (digitIndex == 5) {
				digitIndex = 4;
				pwdDigit4.setText("");
				pwdDigit4.setBackgroundResource(R.drawable.applock_icon_pwd_default_white);
			} else if (digitIndex == 4) {
				pwdDigit3.setText("");
				digitIndex = 3;
				pwdDigit3.setBackgroundResource(R.drawable.applock_icon_pwd_default_white);

			} else if (digitIndex == 3) {
				digitIndex = 2;
				pwdDigit2.setText("");
				pwdDigit2.setBackgroundResource(R.drawable.applock_icon_pwd_default_white);

			} else if (digitIndex == 2) {
				digitIndex = 1;
				pwdDigit1.setBackgroundResource(R.drawable.applock_icon_pwd_default_white);
				pwdDigit1.setText("");
			}
		}
	}

	/**
	 * Counts a wrong number the same way as a wrong pattern, at the same threshold, then clears
	 * the boxes so the next four digits start fresh.
	 */
	private void handleWrongAttempt() {
		wrongInputCount++;
		int errorCount = Prefs.getInt(appContext, "input_psw_erro_count", 2);
		if (wrongInputCount == errorCount) {
			wrongInputCount = 0;
			// 错误多次之后，拍照
			if (Prefs.getBoolean(appContext, "is_open_camara")) {
				CameraCapture.capture(appContext);
			}
		}
		numberVerifyEnabled = 1;
		resetDigits();
	}

	/**
	 * Turns all four boxes red and shakes the input row; the attempt is only counted and the boxes
	 * cleared when the shake ends. Without the input row it counts and clears at once.
	 */
	@SuppressLint("WrongConstant")
	private void showWrongNumberFeedback() {
		if (inputDisplayLayout == null) {
			handleWrongAttempt();
			return;
		}
		pwdDigit1.setBackgroundResource(R.drawable.applock_icon_pwd_cover_red);
		pwdDigit2.setBackgroundResource(R.drawable.applock_icon_pwd_cover_red);
		pwdDigit3.setBackgroundResource(R.drawable.applock_icon_pwd_cover_red);
		pwdDigit4.setBackgroundResource(R.drawable.applock_icon_pwd_cover_red);
		if (shakeAnimator != null) {
			shakeAnimator.cancel();
		}
		// Moves the row to -5, 10 and -10 px in 80 ms, repeated twice, so three runs take about
		// 240 ms before handleWrongAttempt.
		shakeAnimator = ObjectAnimator.ofFloat(inputDisplayLayout, "translationX", new float[] { -5, 10, -10 });
		shakeAnimator.setDuration(80);
		shakeAnimator.setRepeatCount(2);
		shakeAnimator.setRepeatMode(0);
		shakeAnimator.start();

		shakeAnimator.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {

			}

			@Override
			public void onAnimationEnd(Animator animation) {
				handleWrongAttempt();
			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}
		});
	}

	/**
	 * Every assignment in this class sets it to 1, so the number is checked on each fourth digit.
	 */
	private int numberVerifyEnabled = 1;
	private int digitIndex = 1;
	private ScreenReceiver screenReceiver;
	private TextView progressTips;
	private Context appContext;

	/**
	 * The digit boxes stay null until a number view has been built, hence the check; digitIndex is
	 * reset in every case.
	 */
	private void resetDigits() {
		if (pwdDigit1 != null && pwdDigit2 != null && pwdDigit3 != null && pwdDigit4 != null) {
			pwdDigit1.setText("");
			pwdDigit2.setText("");
			pwdDigit3.setText("");
			pwdDigit4.setText("");

			pwdDigit1.setBackgroundResource(R.drawable.applock_icon_pwd_default_white);
			pwdDigit2.setBackgroundResource(R.drawable.applock_icon_pwd_default_white);
			pwdDigit3.setBackgroundResource(R.drawable.applock_icon_pwd_default_white);
			pwdDigit4.setBackgroundResource(R.drawable.applock_icon_pwd_default_white);
		}
		digitIndex = 1;
	}

	/**
	 * Opens RemainLockActivity for the given package when "newapp_locked" is true, its default.
	 * FLAG_ACTIVITY_NEW_TASK is needed because the caller's context may not be an activity.
	 */
	public static void showRemainLock(final Context context, String pkgName) {
		if(Prefs.getBoolean(context, "newapp_locked", true)) {

			AdManager.loadNativeAd(context, null, AdManager.mainAdUnitId, true, true);
			Intent intent = new Intent(context, RemainLockActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("name", pkgName);
			context.startActivity(intent);
		}
	}

	/**
	 * Joins the four trimmed boxes, so "1", "2", "3", "4" give "1234"; an empty box adds nothing,
	 * making the result shorter.
	 */
	private String getTypedPassword() {
		return pwdDigit1.getText().toString().trim() +
						pwdDigit2.getText().toString().trim() +
						pwdDigit3.getText().toString().trim() +
						pwdDigit4.getText().toString().trim();
	}

}
