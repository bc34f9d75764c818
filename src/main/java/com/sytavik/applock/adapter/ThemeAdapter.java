package com.sytavik.applock.adapter;

import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytavik.applock.R;
import com.sytavik.applock.base.BaseRecyclerAdapter;
import com.sytavik.applock.mode.ThemeItem;
import com.sytavik.applock.util.ImageLoader;
import com.sytavik.applock.util.PrefUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter for theme thumbnails. It marks the theme whose URL matches the saved
 * "default_theme".
 */
public class ThemeAdapter extends BaseRecyclerAdapter {
    private List<ThemeItem> themes = new ArrayList<>();

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createThemeViewHolder(parent, viewType);
    }

    public ThemeAdapter(RecyclerView listView, List<ThemeItem> themes) {
        super(listView);
        this.themes = themes;
    }

    public BaseViewHolder createThemeViewHolder(ViewGroup parent, int viewType) {
        setContext(parent.getContext());
        return new ThemeViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.card_item_theme, parent, false));
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        if (holder instanceof ThemeViewHolder) {
            ThemeViewHolder viewHolder = (ThemeViewHolder) holder;
            // The thumbnail is loaded from the preview URL; the current-theme check below compares
            // the theme URL that ThemeFragment saves.
            ImageLoader.load(getContext(), viewHolder.iconView, themes.get(position).getPreview());


            // When no theme is saved, no item gets a check mark. A row that is not the current
            // theme has its mark hidden.
            String curTheme = PrefUtil.getString(getContext(), "default_theme");
            viewHolder.checkView.setVisibility(View.GONE);
            if(!TextUtils.isEmpty(curTheme)) {
                if (curTheme.equals(themes.get(position).getTheme())) {
                    viewHolder.checkView.setVisibility(View.VISIBLE);
                }
            }

            // The tag, stored under the R.string.app_name key, and the transition name both use
            // the theme name.
            viewHolder.iconView.setTag(R.string.app_name, themes.get(position).getName());
            ViewCompat.setTransitionName(viewHolder.iconView, themes.get(position).getName());
        }
        super.onBindViewHolder(holder, position);
    }

    @Override
    public int getItemCount() {
        return themes.size();
    }

    public class ThemeViewHolder extends BaseViewHolder {
        public View itemView;
        public ImageView iconView, checkView;
        public TextView titleView;

        public ThemeViewHolder(View itemView) {
            super(itemView);

            this.itemView = itemView;

            iconView = (ImageView) findView(R.id.item_img);
            checkView = (ImageView) findView(R.id.checkBtn);
        }
    }
}
