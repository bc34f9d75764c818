/*
 * Shows the app icon choices from a fixed constant list in a two-column grid. On a tap it makes
 * the matching launcher alias the only enabled one and saves the choice. Aliases are switched
 * through PackageManager with DONT_KILL_APP, so the running process survives the change. The
 * adapter is then redrawn.
 */
package com.sytavik.applock.fragment;

import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

import com.sytavik.applock.R;
import com.sytavik.applock.adapter.IconAdapter;
import com.sytavik.applock.base.BaseFragment;
import com.sytavik.applock.base.BaseRecyclerAdapter;
import com.sytavik.applock.dialog.ConfirmDialog;
import com.sytavik.applock.util.AppConstants;
import com.sytavik.applock.util.PrefUtil;

/**
 * 应用图标样式选择
 */
public class IconFragment extends BaseFragment implements BaseRecyclerAdapter.ItemClickListener {
    RecyclerView recyclerView;
    SwipeRefreshLayout swipeRefresh;

    private StaggeredGridLayoutManager layoutManager;
    private IconAdapter iconAdapter;
    private ConfirmDialog dialog;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_theme;
    }

    @Override
    public void initViews(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.recycle);
        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh);
        // Pull-to-refresh is off; the list is a constant, so there is nothing to reload.
        swipeRefresh.setEnabled(false);
        initRecycler();
    }

    private void initRecycler() {
        recyclerView.setHasFixedSize(true);
        layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter gets the same constant list that onItemClick indexes by position.
        iconAdapter = new IconAdapter(recyclerView, AppConstants.APP_ICON_ITEMS);
        recyclerView.setAdapter(iconAdapter);
        iconAdapter.setItemClickListener(this);
    }

    private void enableComponent(ComponentName componentName) {
        // DONT_KILL_APP keeps this process alive while the component state changes; without it the
        // system may stop the app at once.
        context.getPackageManager().setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
    }

    private void disableComponent(ComponentName componentName) {
        context.getPackageManager().setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
    }

    /**
     * Every alias index is compared with the tapped position, so position must index
     * LAUNCHER_ACTIVITIES and APP_ICON_ITEMS alike. With three aliases and position 1, alias 1 is
     * enabled and aliases 0 and 2 are disabled.
     */
    @Override
    public void onItemClick(int position, BaseRecyclerAdapter.BaseViewHolder viewHolder) {
        // 只启用选中的图标别名，其余全部禁用
        for (int i = 0; i < AppConstants.LAUNCHER_ACTIVITIES.length; i++) {
            if (i == position) {
                enableComponent(new ComponentName(activity.getApplication(), AppConstants.LAUNCHER_ACTIVITIES[i]));
                // The saved value is later passed to AppConstants.getActivityName to find the
                // alias to restart through.
                PrefUtil.putString(getContext(), "default_icon", String.valueOf(AppConstants.APP_ICON_ITEMS.get(position)[0]));
            } else {
                disableComponent(new ComponentName(activity.getApplication(), AppConstants.LAUNCHER_ACTIVITIES[i]));
            }
        }
        // Redraws after the loop, once every alias has its new state.
        iconAdapter.refresh();
    }

}
