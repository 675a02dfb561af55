/*
 * Binds a calendar event result to a list row: the base adapter hands each CalendarInfo to
 * bindView, which fills in the title, a single date or a date range, and the description.
 */
package com.ralsadex.android.launcher.search.calendar;

import android.content.Context;
import android.text.format.DateUtils;

import com.ralsadex.android.launcher.search.R;
import com.ralsadex.android.launcher.search.base.BaseInfo;
import com.ralsadex.android.launcher.search.base.BaseRecycleAdapter;
import com.ralsadex.android.launcher.search.base.BaseViewHolder;

import java.util.ArrayList;

/**
 * 搜索日历适配器
 */

public class CalendarSearchAdapter extends BaseRecycleAdapter {

    public CalendarSearchAdapter(Context context, int listItemResID, ArrayList<? extends BaseInfo> list) {
        super(context, listItemResID, list);
    }

    /**
     * 绑定实体类数据
     * @param holder
     * @param info
     * @param <T>
     */
    @Override
    protected <T extends BaseInfo> void bindView(BaseViewHolder holder, T info) {
        // The cast assumes the adapter's list holds only CalendarInfo; any other BaseInfo subtype
        // throws ClassCastException here.
        CalendarInfo calendarInfo = (CalendarInfo) info;
        // Concatenating with an empty string turns a null title into the text "null", so both a
        // null title and a literal "null" title show the bracketed no-title string.
        if ("null".equals(""+calendarInfo.getTitle())) {
            holder.setText(R.id.title, "(" + context.getResources().getString(R.string.calendar_no_title) + ")");
        } else {
            holder.setText(R.id.title, calendarInfo.getTitle());
        }

        String startDate = DateUtils.formatDateTime(context, calendarInfo.getStartTime(),
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_YEAR
                        | DateUtils.FORMAT_ABBREV_WEEKDAY);
        String endDate = DateUtils.formatDateTime(context, calendarInfo.getEndTime(),
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_YEAR
                        | DateUtils.FORMAT_ABBREV_WEEKDAY);
        // Duration is measured as elapsed time, not calendar days: 10:00 to 09:00 the next day is
        // 23 hours, within DAY_IN_MILLIS, so only the start date shows.
        if ((calendarInfo.getEndTime() - calendarInfo.getStartTime()) <= DateUtils.DAY_IN_MILLIS) {
            holder.setText(R.id.duration, startDate);
        } else {
            holder.setText(R.id.duration, startDate + " - " + endDate);
        }
        holder.setText(R.id.description, calendarInfo.getDescription());
    }
}
