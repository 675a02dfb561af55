/*
 * Binds each saved query's text into a chip view through the base adapter's holder; the row count
 * is the full size of data.
 */
package com.ralsadex.android.launcher.search.history;

import android.content.Context;

import com.ralsadex.android.launcher.search.R;
import com.ralsadex.android.launcher.search.base.BaseInfo;
import com.ralsadex.android.launcher.search.base.BaseRecycleAdapter;
import com.ralsadex.android.launcher.search.base.BaseViewHolder;

import java.util.ArrayList;

/**
 * History chips: every saved query is shown, not only the first rows of a result section.
 */
public class HistoryAdapter extends BaseRecycleAdapter {

    public HistoryAdapter(Context context, int layoutId, ArrayList<? extends BaseInfo> data) {
        super(context, layoutId, data);
    }

    @Override
    protected <T extends BaseInfo> void bindView(BaseViewHolder holder, T info) {
        // Every item in data must be a HistoryInfo; any other BaseInfo fails the cast here.
        holder.setText(R.id.history_text, ((HistoryInfo) info).getText());
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows instead of throwing.
        return data != null ? data.size() : 0;
    }
}
