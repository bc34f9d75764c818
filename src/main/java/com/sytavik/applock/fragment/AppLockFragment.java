/*
 * Shows every launcher app in a checkable list whose ticks are stored as per-package lock states
 * in Prefs, and reflects whether a lock key, usage access and camera capture are set up. Each
 * resume refreshes the header state and, when the static needRefresh flag is set, clears the list
 * and rebuilds it on a worker thread. The worker posts one app per handler message (what 1) and a
 * finish message (what 2), which sorts the list and syncs the lock button, tips and select-all
 * box. Single-row taps and the select-all box write states -1 or 1, then start AppLockService, and
 * either can ask for usage access first when it is missing. Ads reach the screen by two paths: a
 * banner carousel or native ad in adContainer, and a native ad shown inside the list through a
 * placeholder entry named "ad".
 */
package com.sytavik.applock.fragment;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.formats.NativeAdView;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.sytavik.ads.AdConfigCallback;
import com.sytavik.ads.AdConfigItem;
import com.sytavik.ads.AdConfigLoader;
import com.sytavik.ads.banner.MZBannerView;
import com.sytavik.ads.banner.holder.MZHolderCreator;
import com.sytavik.ads.banner.holder.MZViewHolder;
import com.sytavik.applock.R;
import com.sytavik.applock.activity.AppLockSettingActivity;
import com.sytavik.applock.activity.CamaraPsErroActivity;
import com.sytavik.applock.activity.SetupImgActivity;
import com.sytavik.applock.application.MyApplication;
import com.sytavik.applock.base.BaseFragment;
import com.sytavik.applock.carema.CameraUtils;
import com.sytavik.applock.dialog.CameraPermissionDialog;
import com.sytavik.applock.dialog.ConfirmDialog;
import com.sytavik.applock.util.AccessSettingsHelper;
import com.sytavik.applock.util.AdManager;
import com.sytavik.applock.util.EventTracker;
import com.sytavik.applock.util.ImageLoader;
import com.sytavik.applock.util.LinkOpener;
import com.sytavik.applock.util.Prefs;
import com.sytavik.applock.mode.AppEntryStore;
import com.sytavik.applock.mode.AppLockAppInfo;
import com.sytavik.applock.service.AppLockService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

/**
 * Acts as its own click listener for the lock button and the camera tips row; onItemClick is
 * empty, because each row sets its own click listener in getView.
 */
public class AppLockFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
   ListView listView;
   CheckBox selectAllCheck;
   /**
    * Static, so it is shared by every instance and can be set from outside; true means the next
    * refreshLockState clears and reloads the app list. initViews, the lock button and the
    * permission dialog's accept button set it.
    */
   public static boolean needRefresh = false;
   private AppLockAdapter appAdapter;
   LinearLayout camaraTipsLayout;
   RelativeLayout openCameraLayout;
   CheckBox leftCameraCheck;
   CheckBox rightCameraCheck;
   TextView cameraCountText;
   ImageView lockButton;
   LinearLayout defaultLockTipsLayout;
   TextView defaultLockCountText;
   private ConfirmDialog permissionDialog;
   /**
    * Packages locked by default: when an app's stored state is still 0 (never set), loadAppList
    * stores 1 for these and -1 for all others, and marks them isProtected so the pre-key tip can
    * count them.
    */
   private String[] protectedPackages = {"com.tencent.mm", "com.tencent.mobileqq", "com.android.gallery3d", "com.android.mms",
   "com.facebook.orca", "com.instagram.android", "com.twitter.android", "com.android.contacts", "com.instagram", "com.google.android.apps.plus", "com.facebook.katana"};
   /**
    * Tracks onResume/onPause so showAdvanceDialog only shows while the fragment is in the
    * foreground.
    */
   private boolean resumed = false;
   /**
    * The list-ad view built by showListAd; getView moves this one instance into whichever row
    * currently holds the "ad" placeholder.
    */
   private NativeAdView nativeAdView;
   @Override
   public int getLayoutId() {
      return R.layout.applock_activity_customapp;
   }

   @Override
   public void onResume() {
      super.onResume();
      resumed = true;
      // Called after refreshLockState, whose reload clears the list synchronously, so when the
      // list ad is already cached its placeholder survives the clear and is sorted together with
      // the apps once message 2 arrives.
      refreshLockState();
      loadListAd();
   }

   @Override
   public void onPause() {
      super.onPause();
      resumed = false;
      // bannerView is null until showBannerAds has built it.
      if (bannerView != null) {
         bannerView.pause();
      }
   }

   @Override
   public void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
   }

   @Override
   public void initViews(View view) {
      // Forces the first onResume to load the list, since the adapter starts empty.
      needRefresh = true;
      listView = (ListView) view.findViewById(R.id.lv_custom_app);
      camaraTipsLayout = (LinearLayout) view.findViewById(R.id.ll_app_camar_tips);
      selectAllCheck = (CheckBox) view.findViewById(R.id.all_custom_app_checked);
      openCameraLayout = (RelativeLayout) view.findViewById(R.id.rl_show_open_camara_dialog);
      leftCameraCheck = (CheckBox) view.findViewById(R.id.cb_app_camar_left);
      cameraCountText = (TextView) view.findViewById(R.id.tv_app_camar_left_count);
      rightCameraCheck = (CheckBox) view.findViewById(R.id.cb_app_camar_right);
      adContainer = (RelativeLayout) view.findViewById(R.id.ad_single_layout);
      lockButton = (ImageView) view.findViewById(R.id.iv_set_lock);
      defaultLockCountText = (TextView) view.findViewById(R.id.tv_default_lock_app_count_tips);
      defaultLockTipsLayout = (LinearLayout) view.findViewById(R.id.ll_defulat_lock_app_tips);
      lockButton.setOnClickListener(this);
      // The adapter keeps this list object for its whole life; loadAppList clears and refills it
      // rather than replacing it.
      ArrayList<AppLockAppInfo> apps = new ArrayList<>();
      appAdapter = new AppLockAdapter(apps);
      listView.setAdapter(appAdapter);  //给listView添加数据适配器
      listView.setOnItemClickListener(this);
      selectAllCheck.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            // Without usage access the box is reset to unchecked and nothing is stored, so the
            // user must grant access and tap again. Unlike a single row, this check does not
            // depend on a lock key.
            if (!hasUsageAccess()) {
               showPermissionDialog();
               selectAllCheck.setChecked(false);
            } else {
               boolean checked = selectAllCheck.isChecked();
               if (checked) {
                  // all_app_not_checked is the inverse of the box: false when every app is being
                  // locked, true when every app is being unlocked.
                  Prefs.putBoolean(context, "all_app_not_checked", false);
               } else {
                  Prefs.putBoolean(context, "all_app_not_checked", true);
               }
               // The service is started before setAllChecked, whose per-app writes happen later on
               // a worker thread.
               context.startService(new Intent(context, AppLockService.class));
               setAllChecked(checked);
            }
         }
      });
      // The camera offer appears only while its shown flag is unset, and only once a lock key
      // exists and capture is still off; the flag is set right after so later views skip it.
      if (!Prefs.getBoolean(context, "is_show_dialog_open_camera", false)) {
         if (hasLockKey() && !Prefs.getBoolean(context, "is_open_camara")) {
            showCameraDialog();
            Prefs.putBoolean(context, "is_show_dialog_open_camera", true);
         }
      }
   }

   private boolean hasAd = false;
   /**
    * Loads ad config asynchronously and hands the result to the handler: what 4 with the banner
    * list when there is at least one banner, otherwise what 5, which falls back to a native ad
    * through loadLockAd.
    */
   private void loadBannerAds() {
      AdConfigLoader.loadConfigAsync(context, new AdConfigCallback() {
         @Override
         public void onConfigLoaded() {
            ArrayList<AdConfigItem> ads = MyApplication.getInstance().getAds("banner");
            if (ads != null && ads.size() > 0) {
               Message msg = new Message();
               msg.what = 4;
               msg.obj = ads;
               handler.sendMessage(msg);
            } else {
               handler.sendEmptyMessage(5);
            }
         }
      });
   }

   /**
    * Rebuilds the header from stored state and starts a list reload when needRefresh is set. With
    * a lock key, the lock button and default tip are hidden and the camera tips row shows a count
    * of captured entries; without one, the lock button shows and the camera tips are hidden.
    */
   private void refreshLockState() {
      AccessSettingsHelper.getInstance().refresh();
      boolean hasOpenCamera = Prefs.getBoolean(context, "is_open_camara", false);
      leftCameraCheck.setChecked(hasOpenCamera);
      rightCameraCheck.setChecked(hasOpenCamera);
      if (hasLockKey()) { //已经设置了密码
         lockButton.setVisibility(View.GONE);
         defaultLockTipsLayout.setVisibility(View.GONE);
         camaraTipsLayout.setVisibility(View.VISIBLE);
         openCameraLayout.setOnClickListener(this);
         // Counts entries whose isNew is set. Example: 3 entries with 1 new gives count 1, so the
         // bold single-photo "new" string is used; 3 entries with none new gives the plain plural
         // string with 3; no entries hides the text.
         ArrayList<AppEntryStore> entries = AppEntryStore.getInstance().loadEntries(context, false);
         int count = 0;
         for (int i = 0; i < entries.size(); i++) {
            if (entries.get(i).isNew) {
               count++;
            }
         }
         if (count == 0) {
            if (entries.size() == 0) {
               cameraCountText.setVisibility(View.GONE);
            } else {
               cameraCountText.setVisibility(View.VISIBLE);
               cameraCountText.getPaint().setFakeBoldText(false);
               if (entries.size() == 1) {
                  cameraCountText.setText(getString(R.string.applock_howmuch_erro_photo_onepic, entries.size() + ""));
               } else {
                  cameraCountText.setText(getString(R.string.applock_howmuch_erro_photo, entries.size() + ""));
               }
            }
         } else {
            cameraCountText.setVisibility(View.VISIBLE);
            cameraCountText.getPaint().setFakeBoldText(true);
            if (count == 1) {
               cameraCountText.setText(getString(R.string.applock_howmuch_new_erro_photo_onepic, count + ""));
            } else {
               cameraCountText.setText(getString(R.string.applock_howmuch_new_erro_photo, count + ""));
            }
         }
      } else {
         lockButton.setVisibility(View.VISIBLE);
         cameraCountText.getPaint().setFakeBoldText(false);
         camaraTipsLayout.setVisibility(View.GONE);
         cameraCountText.setVisibility(View.GONE);
      }
      // The flag is cleared as the load starts, so a later resume does not start a second load
      // that would add every app again.
      if (needRefresh) {
         needRefresh = false;
         loadAppList();
      }
      // Applied last so it overrides any count set above: with capture off, the count is always
      // hidden.
      if (!hasOpenCamera) {
         cameraCountText.setVisibility(View.GONE);
      }
   }

   /**
    * Clears the adapter's list on the calling thread, then scans launcher activities on a worker
    * thread. Apps are not added from the worker; each goes through the handler as what 1, and what
    * 2 follows after the last one, so every adapter change happens on the handler's thread.
    */
   public void loadAppList() {
      if (appAdapter.getApps() != null) {
         appAdapter.getApps().clear();
      }
      new Thread(new Runnable() {
         @Override
         public void run() {
            PackageManager packageManager = context.getPackageManager();
            Intent intent = new Intent(Intent.ACTION_MAIN, null);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            List<ResolveInfo> resolveInfoList = packageManager.queryIntentActivities(intent, 0);
            for (int i = 0; i < resolveInfoList.size(); i++) {
               ResolveInfo resolveInfo = resolveInfoList.get(i);
               final AppLockAppInfo app = new AppLockAppInfo();
               app.packageName = resolveInfo.activityInfo.packageName;
               // Skips this app itself, so it is never listed or locked here.
               if (app.packageName.equals(context.getPackageName())) {
                  continue;
               }
               app.appName = resolveInfo.activityInfo.loadLabel(packageManager).toString().trim();
               app.icon = resolveInfo.activityInfo.loadIcon(packageManager);
               // Stored states are read only when no key exists yet or usage access is granted.
               // With a key but no access, every app is shown unlocked and unprotected and its
               // stored state is left untouched.
               if (!hasLockKey() || hasUsageAccess()) {
                  // State 1 means locked, -1 unlocked, 0 never decided (also the default here).
                  // The first time an app is seen its 0 is replaced, so later loads keep the
                  // user's choice instead of reapplying the protected list.
                  int lockState = Prefs.getLockState(context, app.packageName, 0);
                  if (lockState == -1) {
                     app.isLocked = false;
                  } else if (lockState == 1) {
                     app.isLocked = true;
                  } else if (lockState == 0) {
                     if (isProtectedPackage(app.packageName)) {
                        Prefs.setLockedAppInt(context, app.packageName, 1);
                        app.isLocked = true;
                     } else {
                        Prefs.setLockedAppInt(context, app.packageName, -1);
                        app.isLocked = false;
                     }
                  }
                  if (isProtectedPackage(app.packageName)) {
                     app.isProtected = true;
                  } else {
                     app.isProtected = false;
                  }
               } else {
                  app.isProtected = false;
                  app.isLocked = false;
               }
               Message msg = new Message();
               msg.obj = app;
               msg.what = 1;
               handler.sendMessage(msg);
            }
            // Sent after the loop, so what 2 is handled after every what 1 from this scan, since
            // one handler processes them in order.
            handler.sendEmptyMessage(2);
         }
      }).start();
   }


   /**
    * Linear scan over protectedPackages with exact, case-sensitive matching; a null name matches
    * nothing and returns false.
    */
   private boolean isProtectedPackage(String packageName) {
      boolean isProtected = false;
      for (int i = 0; i < protectedPackages.length; i++) {
         if (protectedPackages[i].equals(packageName)) {
            isProtected = true;
            break;
         }
      }
      return isProtected;
   }

   /**
    * Syncs the select-all box with the list: checked only when every entry counts as selected.
    * all_app_not_checked becomes true only when nothing is selected; e.g. 5 of 8 selected gives
    * false with the box unchecked. An empty list has 0 of 0 selected, so the box ends up checked.
    * AppLockService is started afterwards in each case.
    */
   private void updateSelectAllState() {
      ArrayList<AppLockAppInfo> allApps = appAdapter.getApps();
      if (allApps != null && (allApps.size() == appAdapter.getSelectedApps().size())) {
         selectAllCheck.setChecked(true);
         Prefs.putBoolean(context, "all_app_not_checked", false);
      } else {
         if (appAdapter.getSelectedApps().size() == 0) {
            Prefs.putBoolean(context, "all_app_not_checked", true);
         } else {
            Prefs.putBoolean(context, "all_app_not_checked", false);
         }
         selectAllCheck.setChecked(false);
      }
      context.startService(new Intent(context, AppLockService.class));
   }

   /**
    * Banner page holder: a page with an image shows just the image; a page without one shows the
    * icon, name, description and, when button text is given, the install button.
    */
   public static class BannerItemHolder implements MZViewHolder<AdConfigItem> {
      private LinearLayout appInfoLayout;
      private ImageView bannerImage;
      private Button installButton;
      private ImageView appIcon;
      private TextView appName;
      private TextView appDesc;

      @Override
      public View createView(Context context) {
         View view = LayoutInflater.from(context).inflate(R.layout.remote_banner_item, null);
         bannerImage = (ImageView) view.findViewById(R.id.remote_item_image);
         appIcon = (ImageView) view.findViewById(R.id.item_custom_app_icon);
         appInfoLayout = (LinearLayout) view.findViewById(R.id.appInfo);
         installButton = (Button) view.findViewById(R.id.appinstall);
         appName = (TextView) view.findViewById(R.id.item_custom_app_name);
         appDesc = (TextView) view.findViewById(R.id.item_custom_app_desc);
         return view;
      }

      @Override
      public void onBind(Context context, int position, AdConfigItem bannerItem) {
         if (TextUtils.isEmpty(bannerItem.getImg())) {
            bannerImage.setVisibility(View.GONE);
            appInfoLayout.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(bannerItem.getBtnText())) {
               installButton.setVisibility(View.VISIBLE);
               installButton.setText(bannerItem.getBtnText());
            }
            ImageLoader.load(context, appIcon, bannerItem.getIcon());
            appName.setText(bannerItem.getAppName());
            appDesc.setText(bannerItem.getDesc());
         } else {
            ImageLoader.load(context, bannerImage, bannerItem.getImg());
            bannerImage.setVisibility(View.VISIBLE);
            appInfoLayout.setVisibility(View.GONE);
            installButton.setVisibility(View.GONE);
         }
      }
   }

   /**
    * Created with no looper, so it runs on the looper of the thread that builds the fragment; the
    * loadAppList worker and the ad config callback post here instead of touching views. what 1
    * adds one app, 2 finishes a scan, 4 shows banners, 5 falls back to a native ad.
    */
   Handler handler = new Handler() {
      @Override
      public void handleMessage(Message msg) {
         super.handleMessage(msg);
         switch (msg.what) {
            case 1:
               // addApp calls notifyDataSetChanged for each app, so the list grows row by row
               // while the scan runs.
               appAdapter.addApp((AppLockAppInfo) msg.obj);
               break;
            case 2:
               // Sorted only once, when the scan ends; entries added after this, such as a late ad
               // placeholder, stay at the end until the next scan.
               Collections.sort(appAdapter.getApps(), appComparator);
               appAdapter.notifyDataSetChanged();
               // The lock button is usable only while at least one entry is selected.
               if (appAdapter.getSelectedApps().size() > 0) {
                  lockButton.setImageResource(R.drawable.applock_icon_lock_click);
                  lockButton.setEnabled(true);
               } else {
                  lockButton.setImageResource(R.drawable.applock_icon_lock_noclick);
                  lockButton.setEnabled(false);
               }
               // Same test as hasLockKey. Before a key is set, the tip shows how many listed apps
               // are in protectedPackages. The string comes from context, which stays set when
               // the list arrives after the fragment is detached.
               if (TextUtils.isEmpty(Prefs.getString(context, "lock_key"))) {
                  defaultLockCountText.setText(context.getString(R.string.applock_defualt_lock_tips_title, appAdapter.getProtectedApps().size() + ""));
                  defaultLockTipsLayout.setVisibility(View.VISIBLE);
               } else {
                  defaultLockTipsLayout.setVisibility(View.GONE);
               }
               updateSelectAllState();
               break;
            case 4:
               showBannerAds((ArrayList<AdConfigItem>) msg.obj);
               break;
            case 5:
               loadLockAd();
               break;
         }
      }
   };


   /**
    * Orders locked entries before unlocked ones and, within each group, by appName with
    * String.compareTo, which is case-sensitive: "Zoo" sorts before "apple". Example: unlocked
    * "Maps" as o1 against locked "Chat" gives 1, so "Chat" comes first. The ad placeholder has
    * isLocked set, so when present at sort time it is ordered among the locked apps under the name
    * "ad".
    */
   private Comparator<AppLockAppInfo> appComparator = new Comparator<AppLockAppInfo>() {
      @Override
      public int compare(AppLockAppInfo o1, AppLockAppInfo o2) {
         int result = 0;
         if (o1.isLocked) {
            if (!o2.isLocked) {
               result = -1;
            } else {
               if (o1.isLocked && o2.isLocked) {
                  result = o1.appName.compareTo(o2.appName);
               }
            }
         } else {
            if (o2.isLocked) {
               result = 1;
            } else {
               if (!o1.isLocked && !o2.isLocked) {
                  result = o1.appName.compareTo(o2.appName);
               }
            }
         }

         return result;
      }
   };

   /**
    * A lock key counts as set when the stored string is non-empty; the header layout, the row
    * checkbox drawable and whether row taps need usage access all switch on this.
    */
   private boolean hasLockKey() {
      return !TextUtils.isEmpty(Prefs.getString(context, "lock_key"));
   }

   private ConfirmDialog advanceDialog;
   private ConfirmDialog tipsDialog;
   /**
    * Shows the protection dialog at most once every 12 hours: 12 * 60 * 60 * 1000 = 43,200,000 ms
    * since the stored last_tips_adv time. The timestamp is written after the show attempt, and any
    * exception is swallowed, so the caller never sees a failure.
    */
   private void showAdvanceDialog() {
      try {
         if (!resumed) {
            return;
         }
         long lastTime = Prefs.getLong(context, "last_tips_adv", 0L);
         long nowTime = System.currentTimeMillis();
         if ((nowTime - lastTime) < 12 * 60 * 60 * 1000) {
            return;
         }
         advanceDialog = new ConfirmDialog(context, false, true, new ConfirmDialog.DialogListener() {
            @Override
            public void onNegativeClick() {
               advanceDialog.dismiss();
            }

            @Override
            public void onPositiveClick() {
               // Opens the settings screen with request code 900; onActivityResult only forwards
               // to super, so the result is not used here.
               startActivityForResult(new Intent(context, AppLockSettingActivity.class), 900);
               advanceDialog.dismiss();
            }
         });
         advanceDialog.setIconRes(R.mipmap.ic_launcher);
         advanceDialog.setTitle(R.string.advance_title);
         advanceDialog.setNegativeButtonText(R.string.applock_cancel);
         advanceDialog.setPositiveButtonText(R.string.dialog_btn_ok);
         advanceDialog.setMessage(getString(R.string.protect_shutdown_tips));
         advanceDialog.setCancelable(false);
         advanceDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
               activity.overridePendingTransition(-1, -1);
            }
         });
         if (resumed) {
            advanceDialog.show();
         }
         Prefs.putLong(context, "last_tips_adv", System.currentTimeMillis());
      } catch (Exception e) {
      }
   }

   /**
    * The flags are flipped on the main thread at once so the list redraws right away. The prefs
    * are written afterwards on a worker thread, so they can lag behind the list briefly. The loop
    * reads a copy of the list, which a reload may clear and refill meanwhile.
    */
   private void setAllChecked(final boolean checked) {
      final ArrayList<AppLockAppInfo> apps = new ArrayList<>(appAdapter.getApps());
      for (int i = 0; i < apps.size(); i++) {
         appAdapter.getApps().get(i).isLocked = checked;
      }
      appAdapter.notifyDataSetChanged();
      new Thread(new Runnable() {
         @Override
         public void run() {
            // Same state values as loadAppList: 1 locked, -1 unlocked.
            for (int i = 0; i < apps.size(); i++) {
               if (checked) {
                  Prefs.setLockedAppInt(context, apps.get(i).packageName, 1);
               } else {
                  Prefs.setLockedAppInt(context, apps.get(i).packageName, -1);
               }
            }
         }
      }).start();
   }

   /**
    * Accepting opens the usage access settings, starts AccessSettingsHelper watching for the
    * change and sets needRefresh, so the next onResume reloads the list with access possibly
    * changed; with a key, that decides whether stored lock states are shown or every app appears
    * unlocked. Cancel only closes the dialog.
    */
   private void showPermissionDialog() {
      permissionDialog = new ConfirmDialog(context, false, true, new ConfirmDialog.DialogListener() {
         @Override
         public void onNegativeClick() {
            activity.overridePendingTransition(-1, -1);
            permissionDialog.dismiss();
         }

         @Override
         public void onPositiveClick() {
            activity.overridePendingTransition(-1, -1);
            openUsageAccessSettings();
            AccessSettingsHelper.getInstance().startWatching(context);
            needRefresh = true;
            permissionDialog.dismiss();
         }
      });
      permissionDialog.setIconRes(R.mipmap.ic_launcher);
      permissionDialog.setTitle(R.string.applock_permission_dialog_title);
      permissionDialog.setNegativeButtonText(R.string.applock_cancel);
      permissionDialog.setPositiveButtonText(R.string.applock_permit);
      permissionDialog.setMessage(getString(R.string.applock_open_permisson_dialog_tips, getString(R.string.app_name)));
      permissionDialog.setCancelable(false);
      permissionDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
         @Override
         public void onCancel(DialogInterface dialog) {
            activity.overridePendingTransition(-1, -1);
         }
      });
      permissionDialog.show();
   }

   /**
    * Before Lollipop usage access is not checked and counts as granted; from Lollipop on,
    * checkUsageStatsOp decides.
    */
   private boolean hasUsageAccess() {
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
         return true;
      } else {
         return checkUsageStatsOp();
      }
   }

   /**
    * Reads the usage-stats app op for this app's uid and package without throwing; only
    * MODE_ALLOWED counts, so MODE_DEFAULT or MODE_IGNORED mean no access.
    */
   private boolean checkUsageStatsOp() {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
         AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
         int mode = appOpsManager.checkOpNoThrow("android:get_usage_stats", android.os.Process.myUid(), context.getPackageName());
         return mode == AppOpsManager.MODE_ALLOWED;
      } else {
         return false;
      }
   }

   /**
    * Tries the generic usage access action first; if starting it throws, retries the same action
    * aimed at the system Settings component by class name. A second failure is only logged.
    * FLAG_ACTIVITY_NO_HISTORY keeps the settings screen off the back stack once the user leaves
    * it.
    */
   private void openUsageAccessSettings() {
      try {
         Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
         intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
         startActivity(intent);
      } catch (Exception e) {
         e.printStackTrace();
         try {
            Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            intent.setClassName("com.android.settings",
               "com.android.settings.Settings$UsageAccessSettingsActivity");
            startActivity(intent);
         } catch (Exception e1) {
            e1.printStackTrace();
         }
      }
   }

   /**
    * The confirm button proves the camera can be opened before capture is switched on. If
    * Camera.open throws, is_open_camara stays false and the dialog still closes; on success both
    * camera boxes are checked and refreshLockState redraws the count.
    */
   private void showCameraDialog() {
      final CameraPermissionDialog dialog = new CameraPermissionDialog(context, R.style.appLockDialog);
      dialog.show();
      dialog.setOnConfirmListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            try {
               //noinspection deprecation
               Camera camera = Camera.open(CameraUtils.getCameraId());
               // only checks that the camera can be opened, so free it again
               if (camera != null) {
                  camera.release();
               }
               Prefs.putBoolean(context, "is_open_camara", true);
               dialog.dismiss();
               leftCameraCheck.setChecked(true);
               rightCameraCheck.setChecked(true);
               refreshLockState();
            } catch (Exception e) {
               e.printStackTrace();
            }
            dialog.dismiss();
         }
      });
   }

   /**
    * The lock button sets needRefresh before opening SetupImgActivity, so the list reloads when
    * this fragment resumes afterwards. The camera tips row offers to enable capture while it is
    * off and otherwise opens CamaraPsErroActivity.
    */
   @Override
   public void onClick(View v) {
      switch (v.getId()) {
         case R.id.iv_set_lock:  //设置选中应用上锁
            needRefresh = true;
            startActivityForResult(new Intent(context, SetupImgActivity.class), 1010);
            break;
         case R.id.rl_show_open_camara_dialog:   //开启摄像头权限
            if (!Prefs.getBoolean(context, "is_open_camara", false)) {
               showCameraDialog();
            } else {   //跳转抓拍页面
               startActivity(new Intent(context, CamaraPsErroActivity.class));
            }
            break;
      }
   }


   @Override
   public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

   }

   /**
    * Holds the list shown on screen; the same list object is filled by handler messages, sorted in
    * place and read by the fragment, and notifyDataSetChanged must run on the main thread, so
    * changes belong there.
    */
   class AppLockAdapter extends BaseAdapter {
      private final ArrayList<AppLockAppInfo> apps;

      public ArrayList<AppLockAppInfo> getApps() {
         return apps;
      }

      public AppLockAdapter(ArrayList<AppLockAppInfo> apps) {
         this.apps = apps;
      }

      /**
       * Builds a new list of entries with isLocked set on each call; the ad placeholder is
       * included, since its isLocked is true.
       */
      public ArrayList<AppLockAppInfo> getSelectedApps() {
         ArrayList<AppLockAppInfo> checkedList = new ArrayList<>();
         for (int i = 0; i < apps.size(); i++) {
            if (apps.get(i).isLocked) {
               checkedList.add(apps.get(i));
            }
         }
         return checkedList;
      }

      public ArrayList<AppLockAppInfo> getProtectedApps() {
         ArrayList<AppLockAppInfo> protectedList = new ArrayList<>();
         for (int i = 0; i < apps.size(); i++) {
            if (apps.get(i).isProtected) {
               protectedList.add(apps.get(i));
            }
         }
         return protectedList;
      }

      public void addApp(AppLockAppInfo info) {
         apps.add(info);
         notifyDataSetChanged();
      }

      /**
       * Inserts at a random index among the first count positions, where count is half the size
       * plus one, capped at 10. Example: 6 entries give 6/2+1 = 4, so the index is 0 to 3; 40
       * entries give 21, capped to 10, so 0 to 9. An empty list gives count 1 and index 0.
       */
      public void insertAppRandomly(AppLockAppInfo info) {
         int middle = apps.size() / 2 + 1;
         int max = 10;
         int count = middle <= max ? middle : max;
         Random random = new Random();
         int index = random.nextInt(count);
         apps.add(index, info);
         notifyDataSetChanged();
      }

      @Override
      public int getCount() {
         return apps.size();
      }

      @Override
      public Object getItem(int position) {
         return apps.get(position);
      }

      @Override
      public long getItemId(int position) {
         return position;
      }

      /**
       * Rows are recycled: the holder is stored under the layout id as tag key, and every bind
       * resets the ad slot first, so a row that showed the ad and is reused for an app starts with
       * an empty, hidden ad layout.
       */
      @Override
      public View getView(final int position, View convertView, ViewGroup parent) {
         AppItemHolder itemHolder;
         if (convertView == null) {
            convertView = View.inflate(context, R.layout.applock_item_custom_app, null);
            itemHolder = new AppItemHolder();
            itemHolder.icon = (ImageView) convertView.findViewById(R.id.item_custom_app_icon);
            itemHolder.name = (TextView) convertView.findViewById(R.id.item_custom_app_name);
            itemHolder.checkBox = (CheckBox) convertView.findViewById(R.id.item_custom_app_checked);
            itemHolder.infoLayout = (LinearLayout) convertView.findViewById(R.id.appInfo);
            itemHolder.adLayout = (LinearLayout) convertView.findViewById(R.id.adLayout);
            itemHolder.otherAppLayout = (RelativeLayout) convertView.findViewById(R.id.item_rl_other_app);
            convertView.setTag(R.layout.applock_item_custom_app, itemHolder);
         } else {
            itemHolder = (AppItemHolder) convertView.getTag(R.layout.applock_item_custom_app);
         }
         itemHolder.adLayout.removeAllViews();
         itemHolder.adLayout.setVisibility(View.GONE);
         if (apps != null && apps.size() > 0 && apps.size() >= position) {
            itemHolder.otherAppLayout.setVisibility(View.VISIBLE);
            final AppLockAppInfo app = apps.get(position);
            // A row renders the ad only when hasAd is set and the entry is named "ad"; before
            // hasAd is set, such an entry would render as a normal app row.
            if (hasAd && (app.appName.equals("ad"))) {
               // A recycled row keeps no app's click listener.
               convertView.setOnClickListener(null);
               itemHolder.checkBox.setVisibility(View.GONE);
               itemHolder.infoLayout.setVisibility(View.GONE);
               itemHolder.adLayout.removeAllViews();
               if (nativeAdView != null) {
                  // A view can have only one parent; the shared nativeAdView is detached from the
                  // row that held it before, or addView would throw IllegalStateException.
                  ViewGroup oldParent = (ViewGroup) nativeAdView.getParent();
                  if (oldParent != null) {
                     oldParent.removeAllViews();
                  }
                  itemHolder.adLayout.addView(nativeAdView);
               }
               itemHolder.adLayout.setVisibility(View.VISIBLE);
            } else {
               itemHolder.checkBox.setVisibility(View.VISIBLE);
               itemHolder.infoLayout.setVisibility(View.VISIBLE);
               itemHolder.name.setText(app.appName);
               itemHolder.icon.setImageDrawable(app.icon);
               itemHolder.checkBox.setChecked(app.isLocked);
               // The checkbox look depends on whether a key is set: lock icons once a key exists,
               // plain selection marks before.
               if (hasLockKey()) {
                  itemHolder.checkBox.setButtonDrawable(R.drawable.applock_checkbox_lock_selector);
               } else {
                  itemHolder.checkBox.setButtonDrawable(R.drawable.applock_checkbox_item_app_select);
               }

               // The listener is rebuilt on every bind and set on both the checkbox and the whole
               // row, so a recycled view always acts on the position it currently shows.
               final AppItemHolder clickedHolder = itemHolder;
               View.OnClickListener clickListener = new View.OnClickListener() {
                  @Override
                  public void onClick(View view) {
                     // Usage access is only demanded once a key is set; before that, rows toggle
                     // freely. On refusal the box is reset and no state is stored.
                     if (!hasUsageAccess() && hasLockKey()) {
                        showPermissionDialog();
                        clickedHolder.checkBox.setChecked(false);
                     } else {
                        // Toggles the entry and stores the matching state at once, unlike
                        // setAllChecked, which writes later on a worker thread.
                        apps.get(position).isLocked = !apps.get(position).isLocked;
                        if (apps.get(position).isLocked) {
                           Prefs.setLockedAppInt(context, apps.get(position).packageName, 1);
                        } else {
                           Prefs.setLockedAppInt(context, apps.get(position).packageName, -1);
                        }
                        notifyDataSetChanged();
                        if (appAdapter.getSelectedApps().size() > 0) {
                           lockButton.setImageResource(R.drawable.applock_icon_lock_click);
                           lockButton.setEnabled(true);
                        } else {
                           lockButton.setEnabled(false);
                           lockButton.setImageResource(R.drawable.applock_icon_lock_noclick);
                        }

                        // Same rule as updateSelectAllState, applied here for a single tap.
                        if (getSelectedApps().size() == apps.size()) {
                           selectAllCheck.setChecked(true);
                           Prefs.putBoolean(context, "all_app_not_checked", false);
                        } else {
                           if (getSelectedApps().size() == 0) {
                              Prefs.putBoolean(context, "all_app_not_checked", true);
                           } else {
                              Prefs.putBoolean(context, "all_app_not_checked", false);
                           }
                           selectAllCheck.setChecked(false);
                        }
                     }
                     // Runs in both branches, so the service is started even when the tap was
                     // refused for missing access.
                     context.startService(new Intent(context, AppLockService.class));
                  }
               };
               itemHolder.checkBox.setOnClickListener(clickListener);
               convertView.setOnClickListener(clickListener);
            }
         } else {
            itemHolder.otherAppLayout.setVisibility(View.GONE);
         }
         return convertView;
      }

      class AppItemHolder {
         public ImageView icon;
         public TextView name;
         public CheckBox checkBox;
         public LinearLayout infoLayout;
         public LinearLayout adLayout;
         public RelativeLayout otherAppLayout;

      }
   }

   RelativeLayout adContainer;
   private MZBannerView bannerView;
   /**
    * Sorts banners by chance, highest first (chances 5, 20, 10 become 20, 10, 5), then builds a
    * carousel, logs a show event for the first page by hand and one for each page selected
    * afterwards, and adds it to adContainer. Every event label is the ad name plus "_top".
    */
   private void showBannerAds(final ArrayList<AdConfigItem> banners) {
      Collections.sort(banners, new Comparator<AdConfigItem>() {
         @Override
         public int compare(AdConfigItem item1, AdConfigItem item2) {
            return Integer.valueOf(item2.getChance()).compareTo(Integer.valueOf(item1.getChance()));
         }
      });

      bannerView = new MZBannerView<AdConfigItem>(context);
      bannerView.setBannerPageClickListener(new MZBannerView.BannerPageClickListener() {
         @Override
         public void onPageClick(View view, int position) {
            // A click is always logged; the offer link is opened only when it is non-empty.
            AdConfigItem bannerItem = banners.get(position);
            EventTracker.trackEvent(context, EventTracker.BANNER_AD, EventTracker.CLICK, bannerItem.getAdName() + "_top");
            if (!TextUtils.isEmpty(bannerItem.getOfferUrl())) {
               LinkOpener.open(context, bannerItem.getOfferUrl());
            }
         }
      });
      bannerView.addPageChangeListener(new ViewPager.OnPageChangeListener() {

         @Override
         public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

         }

         @Override
         public void onPageSelected(int position) {
            AdConfigItem bannerItem = banners.get(position);
            EventTracker.trackEvent(context, EventTracker.BANNER_AD, EventTracker.SHOW, bannerItem.getAdName() + "_top");
         }

         @Override
         public void onPageScrollStateChanged(int state) {

         }
      });

      if (banners != null) {
         if (banners.get(0) != null) {
            EventTracker.trackEvent(context, EventTracker.BANNER_AD, EventTracker.SHOW, banners.get(0).getAdName() + "_top");
         }
      }
      bannerView.setDelayedTime(6000);
      bannerView.setIndicatorVisible(false);
      bannerView.setPages(banners, new MZHolderCreator<BannerItemHolder>() {
         @Override
         public BannerItemHolder createViewHolder() {
            return new BannerItemHolder();
         }
      });
      bannerView.start();

      // Added without clearing the container first; showContentAd and showInstallAd clear it, this
      // method does not.
      adContainer.addView(bannerView);
      adContainer.setVisibility(View.VISIBLE);
   }

   /**
    * Reuses the ad cached in AdManager.topBannerAd when present; otherwise requests one for the
    * top banner unit and renders it when ready.
    */
   private void loadLockAd() {
      if (AdManager.topBannerAd != null) {
         handleLockAd(AdManager.topBannerAd);
      } else {
         AdManager.loadNativeAd(context.getApplicationContext(), new AdManager.AdCallback() {
            @Override
            public void onAdReady(Object ad) {

               handleLockAd(ad);

            }
         }, AdManager.topBannerAdUnitId, true, false);
      }
   }

   /**
    * Only the two native ad types are rendered; any other object is ignored and the container
    * keeps its state.
    */
   private void handleLockAd(Object ad) {
      if (ad instanceof NativeAppInstallAd) {
         showInstallAd((NativeAppInstallAd) ad);
      } else if (ad instanceof NativeContentAd) {
         showContentAd((NativeContentAd) ad);
      }
   }

   /**
    * Replaces whatever adContainer held, including a banner carousel, with the inflated ad; any
    * exception is swallowed.
    */
   private void showContentAd(NativeContentAd contentAd) {
      try {
         NativeContentAdView contentView = (NativeContentAdView) activity.getLayoutInflater()
                 .inflate(R.layout.ad_content_banner, null);
         AdManager.populateContentAd(contentAd, contentView);
         adContainer.removeAllViews();
         adContainer.addView(contentView);
         adContainer.setVisibility(View.VISIBLE);
      } catch (Exception e) {
      }
   }

   private void showInstallAd(NativeAppInstallAd installAd) {
      try {

         NativeAppInstallAdView appInstallView = (NativeAppInstallAdView) activity.getLayoutInflater()
                 .inflate(R.layout.ad_app_install_banner, null);
         AdManager.populateAppInstallAd(installAd, appInstallView);
         adContainer.removeAllViews();
         adContainer.addView(appInstallView);
         adContainer.setVisibility(View.VISIBLE);
      } catch (Exception e) {
      }
   }


   /**
    * Runs on every resume: uses AdManager.listBannerAd when cached, otherwise loads one for the
    * list unit.
    */
   private void loadListAd() {
      if (AdManager.listBannerAd != null) {
         showListAd(AdManager.listBannerAd);
      } else {
         AdManager.loadNativeAd(context.getApplicationContext(), new AdManager.AdCallback() {
            @Override
            public void onAdReady(Object ad) {

               showListAd(ad);

            }
         }, AdManager.listBannerAdUnitId, true, true);
      }
   }

   /**
    * Stores the populated view in nativeAdView for getView, sets hasAd, and appends a placeholder
    * entry named "ad" with isLocked set; that placeholder is what makes a row render the ad.
    */
   private void showListAd(Object ad) {
      if (ad instanceof NativeAppInstallAd) {
         NativeAppInstallAdView appInstallView = (NativeAppInstallAdView) activity.getLayoutInflater()
                 .inflate(R.layout.ad_app_install_banner, null);
         AdManager.populateAppInstallAd((NativeAppInstallAd) ad, appInstallView);
         nativeAdView = appInstallView;
      } else if (ad instanceof NativeContentAd) {
         NativeContentAdView contentView = (NativeContentAdView) activity.getLayoutInflater()
                 .inflate(R.layout.ad_content_banner, null);
         AdManager.populateContentAd((NativeContentAd) ad, contentView);
         nativeAdView = contentView;
      }
      hasAd = true;
      AppLockAppInfo app = new AppLockAppInfo();
      app.appName = "ad";
      app.isLocked = true;
      appAdapter.addApp(app);

   }
}
