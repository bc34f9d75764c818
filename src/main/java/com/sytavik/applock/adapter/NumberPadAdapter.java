/*
 * Supplies the keys of a number pad to a grid, each cell showing either a text label or an icon. A
 * delete-style flag restyles every cell in white. No click listener is set here, so taps must be
 * handled by whoever owns the grid.
 */
package com.sytavik.applock.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytavik.applock.R;
import com.sytavik.applock.mode.KeypadItem;

import java.util.ArrayList;

/**
 * number pad keyboard adapter
 * <p/>
 * Using gridView that shows number
 */
public class NumberPadAdapter extends BaseAdapter {
    private final Context context;
    private final boolean showDelete;
    private final ArrayList<KeypadItem> keys;

    public NumberPadAdapter(Context context, ArrayList<KeypadItem> keys, boolean showDelete) {
        this.showDelete = showDelete;
        this.keys = keys;
        this.context = context;
    }

    @Override
    public int getCount() {
        return keys.size();
    }

    @Override
    public Object getItem(int position) {
        return keys.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so a key's id follows its place in the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Cells are reused when offered, and both child views get their visibility set again
        // below, so old key state does not carry over.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.applock_item_number_gridview, null);
        }

        ImageView iv = (ImageView) convertView
                .findViewById(R.id.item_number_iv);
        TextView tv = (TextView) convertView
                .findViewById(R.id.item_number_tv);

        KeypadItem item = keys.get(position);
        // Text takes priority over an icon. A key with neither has both views INVISIBLE, which
        // keeps the empty cell's space in the grid.
        if (!TextUtils.isEmpty(item.text)) {
            iv.setVisibility(View.GONE);
            tv.setVisibility(View.VISIBLE);
            tv.setText(item.text);
        } else if (item.iconRes != 0) {
            iv.setVisibility(View.VISIBLE);
            tv.setVisibility(View.GONE);
            iv.setImageResource(item.iconRes);

        } else {
            iv.setVisibility(View.INVISIBLE);
            tv.setVisibility(View.INVISIBLE);
        }

        // Affects every cell when set. It whitens the text and swaps any icon for the white delete
        // icon.
        if (showDelete) {
            tv.setTextColor(Color.WHITE);
            iv.setImageResource(R.drawable.applock_icon_num_delete_white);
        }

        return convertView;
    }

}
