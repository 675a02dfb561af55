/*
 * Generic RecyclerView adapter for search result sections. It inflates the same layout for every
 * row and hands each row's data to the subclass's bindView. The row count is the whole list in
 * full-search mode. Otherwise it is a capped preview of at most MAX_LISTITEM_COUNT rows, cut to
 * DEFAULT_LISTITEM_COUNT while collapsed.
 */
package com.ralsadex.android.launcher.search.base;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public abstract class BaseRecycleAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    public Context context;
    public int layoutId;
    public ArrayList<? extends BaseInfo> data;
    public static int DEFAULT_LISTITEM_COUNT = 3;
    public static int MAX_LISTITEM_COUNT = 10;
    public OnItemClickListner onItemClickListner;
    /**
     * Starts collapsed, so a new adapter that is not in full-search mode shows at most three rows.
     */
    public boolean collapsed = true;

    public BaseRecycleAdapter(Context context, int layoutId, ArrayList<? extends BaseInfo> data) {
        this.layoutId = layoutId;
        this.data = data;
        this.context = context;
    }

    /**
     * A null list becomes an empty one, so later counting and binding do not hit null. Nothing is
     * notified here, so the caller must refresh the RecyclerView.
     */
    public void setData(ArrayList<? extends BaseInfo> data) {
        if (data == null) {
            this.data = new ArrayList<>();
        } else {
            this.data = data;
        }
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(layoutId, parent, false);

        final BaseViewHolder holder = new BaseViewHolder(view, context);
        // The listener is read when the holder is created, so a listener set afterwards only
        // affects rows inflated later.
        if (onItemClickListner != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time, so it reflects any moves made since the
                    // row was bound.
                    onItemClickListner.onItemClick(v, holder.getLayoutPosition());
                }
            });
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        bindView(holder, data.get(position));
    }

    protected abstract <T extends BaseInfo> void bindView(BaseViewHolder holder, T info);

    public boolean isFullSearchAdapter = false;

    public boolean isFullSearchAdapter() {
        return this.isFullSearchAdapter;
    }

    public void setFullSearchAdapter(boolean fullSearchAdapter) {
        this.isFullSearchAdapter = fullSearchAdapter;
    }

    @Override
    public int getItemCount() {
        if (isFullSearchAdapter()) {
            return data != null ? data.size() : 0;
        } else {
            return data != null ? getSize() : 0;
        }
    }

    /**
     * Example: 15 items are capped to 10, then to 3 while collapsed. 2 items stay 2 either way.
     */
    protected int getSize() {
        int allSize = data.size();
        if (allSize > MAX_LISTITEM_COUNT) {
            allSize = MAX_LISTITEM_COUNT;
        }

        if (collapsed) {
            if (allSize > DEFAULT_LISTITEM_COUNT) {
                allSize = DEFAULT_LISTITEM_COUNT;
            }
        }
        return allSize;

    }

    public void setOnItemClickListner(OnItemClickListner onItemClickListner) {
        this.onItemClickListner = onItemClickListner;
    }

    public interface OnItemClickListner {
        void onItemClick(View view, int position);

        /**
         * The adapter itself only calls the two-argument form.
         */
        void onItemClick(View view, String value, int position);
    }

    public boolean isCollapsed() {
        return collapsed;
    }

    public void setCollapsed(boolean collapsed) {
        this.collapsed = collapsed;
    }
}
