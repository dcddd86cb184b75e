/*
 * Feeds a RecyclerView with site tiles built in code, plus an optional header at position 0. When
 * a header is set, every adapter position is one ahead of its list index and getItemCount adds
 * one. The span lookup installed on attach lets the header fill a whole grid row while each tile
 * takes one cell. Click and long-click listeners receive the list index, not the adapter position.
 */
package com.hw.houwang.activity.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.hw.houwang.view.HotWebsiteDialog.HotWebSite;

import java.util.List;

/**
 * 热门网站网格，第一行为 setHeaderView 设置的头部（占满一行）
 */
public class HotWebsiteAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * These are the view type ids: TYPE_HEADER is used only at position 0 while a header is set,
     * and every other position is TYPE_ITEM.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;

    private List<HotWebSite> list;
    private View headerView;
    private OnItemClickListener onItemClickListener;
    private OnItemLongClickListener onItemLongClickListener;

    public HotWebsiteAdapter(List<HotWebSite> list) {
        this.list = list;
    }

    public void setHeaderView(View headerView) {
        this.headerView = headerView;
        // Adding or removing the header shifts every position by one, so the whole data set is
        // refreshed.
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener onItemLongClickListener) {
        this.onItemLongClickListener = onItemLongClickListener;
    }

    @Override
    public int getItemViewType(int position) {
        return (headerView != null && position == 0) ? TYPE_HEADER : TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        // For example, 8 sites with a header give 9 positions; without a header they give 8.
        return list.size() + (headerView == null ? 0 : 1);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        // Only a GridLayoutManager that is already set when the adapter attaches gets this span
        // rule, so the layout manager must be set before the adapter.
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager gridManager = (GridLayoutManager) manager;
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // With 4 spans, the header at position 0 gets 4 and fills a row, while each
                    // tile gets 1.
                    return getItemViewType(position) == TYPE_HEADER ? gridManager.getSpanCount() : 1;
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            // An anonymous holder wraps headerView; it has nothing to bind, which is why
            // onBindViewHolder skips it.
            return new RecyclerView.ViewHolder(headerView) {
            };
        }
        Context context = parent.getContext();
        // Sizes are given in dp and scaled by density; at density 3 the 10 dp padding becomes 30
        // px and the 45 dp icon becomes 135 px square.
        float density = context.getResources().getDisplayMetrics().density;
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setPadding(0, (int) (10 * density), 0, (int) (10 * density));
        // A RecyclerView item root needs RecyclerView.LayoutParams; the tile fills the width of
        // its cell.
        layout.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ImageView icon = new ImageView(context);
        layout.addView(icon, new LinearLayout.LayoutParams((int) (45 * density), (int) (45 * density)));
        TextView name = new TextView(context);
        name.setGravity(Gravity.CENTER);
        name.setSingleLine(true);
        layout.addView(name, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new ItemHolder(layout, icon, name);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (!(holder instanceof ItemHolder)) {
            return;
        }
        // Converts the adapter position to a list index; with a header, position 3 reads list item
        // 2.
        final int dataPosition = headerView == null ? position : position - 1;
        final HotWebSite data = list.get(dataPosition);
        ItemHolder itemHolder = (ItemHolder) holder;
        itemHolder.icon.setImageResource(data.icon);
        itemHolder.name.setText(data.name);
        // The listener is read at click time, so one set after binding still fires, but the index
        // and site are fixed when the row is bound.
        itemHolder.itemView.setOnClickListener(v -> {
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(dataPosition, data);
            }
        });
        itemHolder.itemView.setOnLongClickListener(v -> {
            if (onItemLongClickListener != null) {
                onItemLongClickListener.onItemLongClick(dataPosition, data);
            }
            // Returning true consumes the long press even when no listener is set, so no plain
            // click follows it.
            return true;
        });
    }

    /**
     * Keeps the icon and name views created in onCreateViewHolder so binding needs no view
     * lookups.
     */
    static class ItemHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView name;

        ItemHolder(View itemView, ImageView icon, TextView name) {
            super(itemView);
            this.icon = icon;
            this.name = name;
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position, HotWebSite data);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(int position, HotWebSite data);
    }
}
