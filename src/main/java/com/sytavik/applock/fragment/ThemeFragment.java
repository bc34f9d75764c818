/*
 * Lists themes fetched from a server and lets the user download and apply one. loadThemes parses
 * the JSON list on a worker thread, sorts it by numeric id and posts it to messageHandler. The
 * handler swaps it into the adapter's list, or shows the error tip on failure. A tap maps the
 * theme URL to an archive path and an extraction directory. An archive already on disk is
 * extracted if needed and offered at once; otherwise it is downloaded first, one download at a
 * time. Applying saves the theme's values, relaunches through the saved icon alias and ends the
 * process.
 */
package com.sytavik.applock.fragment;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.sytavik.applock.R;
import com.sytavik.applock.adapter.ThemeAdapter;
import com.sytavik.applock.base.BaseFragment;
import com.sytavik.applock.base.BaseRecyclerAdapter;
import com.sytavik.applock.callback.AppCallback;
import com.sytavik.applock.dialog.ConfirmDialog;
import com.sytavik.applock.mode.ThemeItem;
import com.sytavik.applock.util.AppConstants;
import com.sytavik.applock.util.ArchiveExtractor;
import com.sytavik.applock.util.DeviceUtils;
import com.sytavik.applock.util.FileDeleter;
import com.sytavik.applock.util.HashUtils;
import com.sytavik.applock.util.ThemeApi;
import com.sytavik.applock.util.ThemeDownloader;
import com.sytavik.applock.util.ToastUtil2;
import com.sytavik.applock.util.PrefUtil;
import com.sytavik.applock.view.LoadingView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.zip.ZipException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主题列表
 */
public class ThemeFragment extends BaseFragment implements BaseRecyclerAdapter.ItemClickListener {
    RecyclerView recyclerView;
    SwipeRefreshLayout swipeRefresh;
    LoadingView loadView;
    TextView tipsText;

    private StaggeredGridLayoutManager layoutManager;
    private ThemeAdapter themeAdapter;
    private ConfirmDialog applyDialog;

    private boolean firstLoad = true;
    private int pageSize = 24;
    private int pageIndex = 1;
    private boolean hasLoaded = false;
    private List<ThemeItem> themes = new ArrayList<>();
    /**
     * Set while a download runs so further taps start none; both outcome callbacks clear it.
     */
    private boolean downloading = false;
    /**
     * Becomes true at the end of initViews; setUserVisibleHint checks it before touching any view.
     */
    private boolean viewsReady = false;

    /**
     * Built with no Looper, so it is bound to the thread that constructs the fragment; the worker
     * in loadThemes only posts here, and views and the themes list are changed on that thread.
     * Message 0 carries the parsed list; message 1 shows the no-internet tip.
     */
    private Handler messageHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0: {
                    // The loaded list replaces the adapter's here, on the thread that reads it.
                    themes.clear();
                    themes.addAll((List<ThemeItem>) msg.obj);
                    tipsText.setVisibility(View.INVISIBLE);
                    loadView.setVisibility(View.GONE);
                    themeAdapter.refresh();
                    break;
                }
                case 1: {
                    // A visible tip also marks a failed load; setUserVisibleHint reloads when it
                    // finds the tip shown.
                    tipsText.setVisibility(View.VISIBLE);
                    tipsText.setText(R.string.nointernet);
                    loadView.setVisibility(View.GONE);
                    break;
                }
                default:
                    break;
            }
            // Returning false lets the Handler's own handleMessage run too, which does nothing in
            // the base class.
            return false;
        }
    });

    @Override
    public int getLayoutId() {
        return R.layout.fragment_theme;
    }

    @Override
    public void initViews(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.recycle);
        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh);
        loadView = (LoadingView) view.findViewById(R.id.loadView);
        tipsText = (TextView) view.findViewById(R.id.tipsText);
        swipeRefresh.setEnabled(false);
        initRecycler();
        loadThemes();
        // Set last, after the views are found and the adapter is attached.
        viewsReady = true;
    }

    /**
     * Each call starts a new worker thread; the loading view stays up until the handler gets
     * message 0 or 1.
     */
    private void loadThemes() {
        tipsText.setVisibility(View.INVISIBLE);
        loadView.setVisibility(View.VISIBLE);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String jsonStr = ThemeApi.fetchThemeList();
                if (TextUtils.isEmpty(jsonStr)) {
                    // An empty or null response shows the error tip after six seconds; the loading
                    // view stays up meanwhile.
                    messageHandler.sendEmptyMessageDelayed(1, 6000);
                } else {
                    try {
                        // A missing key or a non-numeric id in any entry throws, abandons the
                        // list and shows the error tip. The list is built apart from the
                        // adapter's and handed over to the main thread.
                        JSONObject jsonObject = new JSONObject(jsonStr);
                        // The response must be an object whose "themlist" array holds one object
                        // per theme, each with the six string fields read below.
                        JSONArray jsonArray = jsonObject.getJSONArray("themlist");
                        List<ThemeItem> loaded = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject themeJson = jsonArray.getJSONObject(i);
                            ThemeItem themeItem = new ThemeItem();
                            themeItem.setId(themeJson.getString("id"));
                            themeItem.setName(themeJson.getString("name"));
                            themeItem.setPreview(themeJson.getString("preview"));
                            themeItem.setTheme(themeJson.getString("theme"));
                            themeItem.setErrorColor(themeJson.getString("error_color"));
                            themeItem.setPressColor(themeJson.getString("press_color"));
                            loaded.add(themeItem);
                        }
                        // 按id从大到小排序
                        Collections.sort(loaded, new Comparator<ThemeItem>() {
                            @Override
                            public int compare(ThemeItem item1, ThemeItem item2) {
                                // Ids are parsed on each comparison. For ids "3", "12" and "7" the
                                // order is 12, 7, 3; a string comparison would give 7, 3, 12.
                                return Integer.valueOf(item2.getId()).compareTo(Integer
                                        .valueOf(item1.getId()));
                            }
                        });
                        // Sent only after the whole list is parsed and sorted, so the shown list
                        // is replaced in one step.
                        messageHandler.obtainMessage(0, loaded).sendToTarget();
                    } catch (JSONException | NumberFormatException e) {
                        // A parse failure shows the error tip after three seconds.
                        messageHandler.sendEmptyMessageDelayed(1, 3000);
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    private void initRecycler() {
        recyclerView.setHasFixedSize(true);
        layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        themeAdapter = new ThemeAdapter(recyclerView, themes);
        recyclerView.setAdapter(themeAdapter);
        themeAdapter.setItemClickListener(this);
    }

    @Override
    public void onItemClick(int position, BaseRecyclerAdapter.BaseViewHolder viewHolder) {
        // Both paths come from the same hash of the theme's URL, so each theme has one archive
        // file and one extraction directory, and a theme already on disk needs no network.
        final String zipPath = AppConstants.THEME_ZIP_DIR + HashUtils.hash(themes.get(position).getTheme()) + ".zip";
        final String unzipDir = AppConstants.THEME_DIR + HashUtils.hash(themes.get(position).getTheme());
        if (new File(zipPath).exists()) {
            // An existing directory alone counts as extracted, so extraction is not repeated. A
            // failed extraction drops the archive and the directory, and offers no theme.
            if (!new File(unzipDir).exists()) {
                try {
                    ArchiveExtractor.unzip(new File(zipPath), unzipDir);
                } catch (ZipException e) {
                    e.printStackTrace();
                    discardTheme(zipPath, unzipDir);
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                    discardTheme(zipPath, unzipDir);
                    return;
                }
            }
            showApplyDialog(themes.get(position));
        } else {
            // Without mounted external storage no download is tried; a toast says so.
            if (DeviceUtils.isExternalStorageMounted()) {
                String url = themes.get(position).getTheme();
                // The item is captured now, so the callback offers the theme that was tapped even
                // if the list is replaced meanwhile.
                final ThemeItem theme = themes.get(position);
                downloadTheme(zipPath, unzipDir, url, theme);
            } else {
                ToastUtil2.showToast(context, R.string.sdcard_not_mounted_2);
            }
        }
    }

    private void downloadTheme(final String zipPath, final String unzipDir, String url,
                               final ThemeItem theme) {
        // While a download runs, a tap on any theme is ignored without a message.
        if (!downloading) {
            downloading = true;
            ThemeDownloader downloader = new ThemeDownloader(context,
                    new AppCallback() {
                        @Override
                        public void onItemDone(String item, String value) {
                            // This callback extracts the archive and offers to apply the theme;
                            // onItemFailed below shows the failure toast. Both clear the
                            // downloading flag.
                            downloading = false;
                            // The same extract-if-missing step as in onItemClick, for the archive
                            // that just arrived.
                            if (!new File(unzipDir).exists()) {
                                try {
                                    ArchiveExtractor.unzip(new File(zipPath), unzipDir);
                                } catch (ZipException e) {
                                    e.printStackTrace();
                                    discardTheme(zipPath, unzipDir);
                                    return;
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    discardTheme(zipPath, unzipDir);
                                    return;
                                }
                            }
                            showApplyDialog(theme);
                        }

                        @Override
                        public void onItemFailed(String item) {
                            downloading = false;
                            ToastUtil2.showToast(context, R.string.download_faild);
                        }

                        @Override
                        public void onItemCodeChanged(String item, int code) {
                        }
                    });
            // URL and save path are set before start(), which begins the download.
            downloader.setUrl(url);
            downloader.setSavePath(zipPath);
            downloader.start();
        }
    }

    /**
     * A broken archive and whatever was extracted from it are deleted, so the next tap downloads
     * the theme again; the failure toast is shown.
     */
    private void discardTheme(String zipPath, String unzipDir) {
        FileDeleter.delete(Arrays.asList(zipPath, unzipDir));
        ToastUtil2.showToast(context, R.string.download_faild);
    }

    /**
     * A new dialog is built on each call and stored in applyDialog so that its own buttons can
     * dismiss it.
     */
    private void showApplyDialog(final ThemeItem theme) {
        applyDialog = new ConfirmDialog(context, false, true, new ConfirmDialog.DialogListener() {
            @Override
            public void onNegativeClick() {
                applyDialog.dismiss();
            }

            @Override
            public void onPositiveClick() {
                // All three values come from the chosen theme and are written before the relaunch,
                // so they are saved when the new process starts.
                PrefUtil.putString(context, "default_theme", theme.getTheme());
                PrefUtil.putString(context, "default_theme_presscolor", theme.getPressColor());
                PrefUtil.putString(context, "default_theme_errorcolor", theme.getErrorColor());
                applyDialog.dismiss();
                // The relaunch target is resolved from the icon choice that IconFragment saves
                // under the same key.
                String savedIcon = PrefUtil.getString(getContext(), "default_icon");
                String className = AppConstants.getActivityName(context, savedIcon);
                final Intent intent = new Intent();
                intent.setComponent(new ComponentName(activity.getApplication(), className));
                // CLEAR_TASK with NEW_TASK drops the activities of the existing task, so the
                // relaunched activity starts a task of its own.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                // 关闭进程
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0);
            }
        });
        applyDialog.setIconRes(R.mipmap.ic_launcher);
        applyDialog.setTitle(R.string.download_succsed);
        applyDialog.setNegativeButtonText(R.string.applock_cancel);
        applyDialog.setPositiveButtonText(R.string.dialog_btn_ok);
        applyDialog.setMessage(getString(R.string.download_success_tips));
        // A touch outside does not close the dialog; back still cancels it and runs the listener
        // below.
        applyDialog.setCanceledOnTouchOutside(false);
        applyDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                activity.overridePendingTransition(-1, -1);
            }
        });
        applyDialog.show();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Before its views exist, initViews loads the list anyway.
        if (isVisibleToUser && viewsReady) {
            // A visible tip means the last load failed, so the list is fetched again whenever the
            // page becomes visible. A successful load hides the tip and is not repeated.
            if (tipsText.getVisibility() == View.VISIBLE) {
                loadThemes();
            }
            themeAdapter.refreshRange(2, 4);
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

}
