/*
 * Shows the current date as two localized texts, month with day and weekday, in two CustomDateView
 * widgets found in the given container. The item turns their updating on when it is added or shown
 * and off when it is hidden or removed. The constructor calls into both views without null checks,
 * so the container must hold views with the ids date_text and week_text.
 */
package com.ralsadex.android.launcher.customcontent.date;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.View;

import com.ralsadex.android.launcher.R;
import com.ralsadex.android.launcher.common_lib.view.CustomDateView;
import com.ralsadex.android.launcher.compat.VersionTools;
import com.ralsadex.android.launcherclient.bean.BaseContentItemInfo;

import java.util.Locale;

public class ContentDate extends BaseContentItemInfo {

    private static final String ID_DATE = "DATE";
    private static final String DESC = "CONTENT_DATE";
    private CustomDateView mDate;
    private CustomDateView mWeek;
    private static final String DATE_PATTERN = "MMMM dd";
    private static final String WEEK_PATTERN = "EEEE";

    public ContentDate(Context context, View containter) {
        super(context, ID_DATE, containter, true);
        this.title = DESC;
        this.desc = DESC;
        // From Nougat on, the first entry of the configured locale list is used; older releases
        // expose only the single locale field.
        Locale locale;
        if (VersionTools.ATLEAST_NOUGAT) {
            locale = context.getResources().getConfiguration().getLocales().get(0);
        } else {
            locale = context.getResources().getConfiguration().locale;
        }

        mDate = (CustomDateView) containter.findViewById(R.id.date_text);
        mWeek = (CustomDateView) containter.findViewById(R.id.week_text);
        // getBestDateTimePattern adapts the skeleton to the locale's field order and punctuation.
        // The same pattern is set for the 12-hour and 24-hour modes because neither pattern has a
        // time part, so the clock setting never changes the text.
        mDate.setFormat12Hour(DateFormat.getBestDateTimePattern(locale, DATE_PATTERN));
        mDate.setFormat24Hour(DateFormat.getBestDateTimePattern(locale, DATE_PATTERN));
        mWeek.setFormat12Hour(DateFormat.getBestDateTimePattern(locale, WEEK_PATTERN));
        mWeek.setFormat24Hour(DateFormat.getBestDateTimePattern(locale, WEEK_PATTERN));

    }

    @Override
    public void onRemove() {
        // Mirrors onHide; each view is unregistered so it is paired with the register in onAdd or
        // onShow.
        if (mDate != null) {
            mDate.unregister();
        }
        if (mWeek != null) {
            mWeek.unregister();
        }
    }

    @Override
    public void onAdd() {
        if (mDate != null) {
            // update runs right after register so the text shows the current date as soon as the
            // item appears; onShow repeats the same pair.
            mDate.register();
            mDate.update();
        }
        if (mWeek != null) {
            mWeek.register();
            mWeek.update();
        }
    }

    public void onHide() {
        if (mDate != null) {
            mDate.unregister();
        }
        if (mWeek != null) {
            mWeek.unregister();
        }
    }

    public void onShow() {
        if (mDate != null) {
            mDate.register();
            mDate.update();
        }
        if (mWeek != null) {
            mWeek.register();
            mWeek.update();
        }
    }
}
