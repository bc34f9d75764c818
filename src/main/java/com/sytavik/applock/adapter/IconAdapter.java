/*
 * Lists icon choices in a RecyclerView, where each item is an Object[] with the title at index 0
 * and a drawable resource id at index 1. While binding, each row reads the saved "default_icon"
 * preference to decide whether its check mark shows. The tag and transition name of the icon are
 * set to the title.
 */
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
import com.sytavik.applock.util.PrefUtil;

import java.util.ArrayList;
import java.util.List;

public class IconAdapter extends BaseRecyclerAdapter {
    /**
     * Replaced by the constructor with the caller's list; getItemCount reads its size.
     */
    private List<Object[]> items = new ArrayList<>();

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createIconViewHolder(parent, viewType);
    }

    public IconAdapter(RecyclerView listView, List<Object[]> icons) {
        super(listView);
        this.items = icons;
    }

    public BaseViewHolder createIconViewHolder(ViewGroup parent, int viewType) {
        // The context is stored here so the binding below can inflate views, read preferences and
        // resolve strings.
        setContext(parent.getContext());
        return new IconViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.card_item_icon, parent, false));
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        if (holder instanceof IconViewHolder) {
            IconViewHolder viewHolder = (IconViewHolder) holder;

            // String.valueOf turns any title object into text, including a null title, which
            // becomes "null".
            viewHolder.titleView.setText(String.valueOf(items.get(position)[0]));

            // Index 1 goes through String and then Integer.valueOf, so both an Integer and a
            // numeric string work. A non-numeric value throws NumberFormatException.
            viewHolder.iconView.setImageResource(Integer.valueOf(String.valueOf(items.get(position)[1])));

            // When no "default_icon" is saved, the item titled with R.string.app_name counts as
            // current. Otherwise the item whose title equals the saved value counts. Every other
            // row has its check mark hidden.
            String curIcon = PrefUtil.getString(getContext(), "default_icon");
            if (TextUtils.isEmpty(curIcon)
                    && String.valueOf(items.get(position)[0]).equals(getContext().getString(R.string.app_name))) {
                viewHolder.checkView.setVisibility(View.VISIBLE);
            } else if (String.valueOf(items.get(position)[0]).equals(curIcon)) {
                viewHolder.checkView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.checkView.setVisibility(View.GONE);
            }

            viewHolder.iconView.setTag(R.string.app_name, items.get(position)[0]);
            ViewCompat.setTransitionName(viewHolder.iconView, items.get(position)[0].toString());
        }
        // The superclass bind runs after the icon-specific binding for every holder type.
        super.onBindViewHolder(holder, position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class IconViewHolder extends BaseViewHolder {
        public View itemView;
        public ImageView iconView, checkView;
        public TextView titleView;

        public IconViewHolder(View itemView) {
            super(itemView);

            this.itemView = itemView;

            // There are three child views in card_item_icon, all found by id once per holder.
            iconView = (ImageView) findView(R.id.item_img);
            checkView = (ImageView) findView(R.id.checkBtn);
            titleView = (TextView) findView(R.id.item_title);
        }
    }
}
