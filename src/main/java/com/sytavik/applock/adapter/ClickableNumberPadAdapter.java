/*
 * Supplies the keys of a number pad to a grid, each cell showing either a text label or an icon.
 * Each tapped cell reports its position to a LockInputListener. A delete-style flag restyles every
 * cell in white.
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
import com.sytavik.applock.service.LockInputListener;

import java.util.ArrayList;

/**
 * number pad keyboard adapter
 * <p/>
 * Using gridView that shows number
 */
public class ClickableNumberPadAdapter extends BaseAdapter {
    private final Context context;
    private final boolean showDelete;
    private final ArrayList<KeypadItem> keys;
    /**
     * Called with the cell position on every tap; it is not checked for null.
     */
    private LockInputListener listener;

    public ClickableNumberPadAdapter(Context context, ArrayList<KeypadItem> keys,
                                     boolean showDelete, LockInputListener listener) {
        this.listener = listener;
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
        // Ids are plain positions, so a key's id changes if the list is reordered.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Recycled cells are reused, and both child views get their visibility set again below, so
        // a cell never keeps the state of an earlier key.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.applock_item_number_gridview, null);
        }

        ImageView iv = (ImageView) convertView
                .findViewById(R.id.item_number_iv);
        TextView tv = (TextView) convertView
                .findViewById(R.id.item_number_tv);

        KeypadItem item = this.keys.get(position);
        // Text wins over an icon: a key with text "1" and a non-zero iconRes shows only "1". With
        // neither, both views become INVISIBLE, so the cell keeps its size in the grid.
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

        // When set, this applies to every cell. It whitens the text and replaces any icon chosen
        // above with the white delete icon.
        if (this.showDelete) {
            tv.setTextColor(Color.WHITE);
            iv.setImageResource(R.drawable.applock_icon_num_delete_white);
        }

        // A new listener is set on each call, so a recycled cell reports the position it shows
        // now.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onKeyClick(position);
            }
        });

        return convertView;
    }

}
