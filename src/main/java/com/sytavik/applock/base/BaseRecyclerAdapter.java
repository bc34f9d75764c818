/*
 * The framework's onBindViewHolder casts each holder to BaseViewHolder and forwards it to the
 * overload. Subclasses override that overload to fill the row and then call super to attach the
 * click. A subclass's onCreateViewHolder must therefore return a BaseViewHolder or a subclass, or
 * the cast throws ClassCastException.
 */
package com.sytavik.applock.base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * RecyclerView adapter whose rows report clicks to an ItemClickListener. Subclasses bind their
 * row in onBindViewHolder(BaseViewHolder, int) and then call super, which wires the click.
 */
public abstract class BaseRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    protected RecyclerView listView;
    /**
     * Null until a caller uses setContext; getContext returns whatever was set.
     */
    private Context context;
    private ItemClickListener itemClickListener;

    public interface ItemClickListener {
        void onItemClick(int position, BaseViewHolder holder);
    }

    public BaseRecyclerAdapter(RecyclerView listView) {
        this.listView = listView;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Rebinds every row; notifyItemsChanged does the same.
     */
    public void refresh() {
        notifyDataSetChanged();
    }

    /**
     * Rebinds itemCount rows from positionStart: 2 and 3 rebinds rows 2, 3 and 4.
     */
    public void refreshRange(int positionStart, int itemCount) {
        notifyItemRangeChanged(positionStart, itemCount);
    }

    public void notifyItemsChanged() {
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        onBindViewHolder((BaseViewHolder) holder, position);
    }

    public void onBindViewHolder(final BaseViewHolder holder, final int position) {
        // A new listener replaces the old one on each bind, and it reports the position of this
        // row's latest bind.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so one set after binding still gets the
                // clicks.
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(position, holder);
                }
            }
        });
    }

    public static class BaseViewHolder extends RecyclerView.ViewHolder {

        public BaseViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Looks the view up on every call; nothing is cached.
         */
        public View findView(int id) {
            return itemView.findViewById(id);
        }
    }
}
