/*
 * Fills each app result row with the app's title and icon bitmap. Row count, layout inflation and
 * clicks come from BaseRecycleAdapter.
 */
package com.ralsadex.android.launcher.search.app;

import android.content.Context;

import com.ralsadex.android.launcher.search.R;
import com.ralsadex.android.launcher.search.base.BaseInfo;
import com.ralsadex.android.launcher.search.base.BaseRecycleAdapter;
import com.ralsadex.android.launcher.search.base.BaseViewHolder;

import java.util.ArrayList;

public class AppSearchAdapter extends BaseRecycleAdapter {

    public AppSearchAdapter(Context context, int layoutId, ArrayList<? extends BaseInfo> data) {
        super(context, layoutId, data);
    }

    @Override
    protected <T extends BaseInfo> void bindView(BaseViewHolder holder, T item) {
        // The cast assumes every item in data is an AppInfo. Any other BaseInfo throws
        // ClassCastException.
        AppInfo info = (AppInfo) item;
        holder.setText(R.id.app_name, info.getTitle());
        holder.setImageResource(R.id.app_icon, info.getIconBitmap());
    }
}
