/*
 * Binds each MessageInfo into a result row: the number and body go in as plain text, and the date
 * is formatted for the device locale.
 */
package com.ralsadex.android.launcher.search.mms;

import android.content.Context;
import android.text.format.DateUtils;

import com.ralsadex.android.launcher.search.R;
import com.ralsadex.android.launcher.search.base.BaseInfo;
import com.ralsadex.android.launcher.search.base.BaseRecycleAdapter;
import com.ralsadex.android.launcher.search.base.BaseViewHolder;

import java.util.ArrayList;

/**
 * Message results: the sender's number, the text and its date.
 */
public class MessageSearchAdapter extends BaseRecycleAdapter {

    public MessageSearchAdapter(Context context, int listItemResID, ArrayList<? extends BaseInfo> list) {
        super(context, listItemResID, list);
    }

    @Override
    protected <T extends BaseInfo> void bindView(BaseViewHolder holder, T info) {
        // Every item must be a MessageInfo; other BaseInfo types fail this cast.
        MessageInfo messageInfo = (MessageInfo) info;
        holder.setText(R.id.number, messageInfo.getNumber());
        holder.setText(R.id.description, messageInfo.getBody());
        // FORMAT_SHOW_DATE combined with FORMAT_SHOW_TIME shows both the day and the clock time,
        // in the context's locale and the default time zone.
        holder.setText(R.id.call_date, DateUtils.formatDateTime(context, messageInfo.getDate(),
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME));
    }
}
