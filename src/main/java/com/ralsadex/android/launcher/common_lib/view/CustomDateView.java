/*
 * Formats the current time with the 12-hour or 24-hour pattern, following the system's clock
 * setting. register subscribes to minute ticks, time, zone, date and locale changes, and each one
 * calls update. unregister undoes this, and the flag keeps both calls idempotent.
 */
package com.ralsadex.android.launcher.common_lib.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Calendar;

/**
 * A text view that shows the current date or time in a pattern, one for 12-hour and one for
 * 24-hour mode. While registered it follows the clock, the date and the time zone.
 */
public class CustomDateView extends TextView {

    private CharSequence mFormat12;
    private CharSequence mFormat24;
    /**
     * True only between register and unregister; it stops a second registration and an unregister
     * of a receiver the context never got.
     */
    private boolean mRegistered;

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            update();
        }
    };

    public CustomDateView(Context context) {
        this(context, null);
    }

    public CustomDateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFormat12Hour(CharSequence format) {
        mFormat12 = format;
    }

    public void setFormat24Hour(CharSequence format) {
        mFormat24 = format;
    }

    public void register() {
        if (mRegistered) {
            return;
        }
        IntentFilter filter = new IntentFilter(Intent.ACTION_TIME_TICK);
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        filter.addAction(Intent.ACTION_DATE_CHANGED);
        filter.addAction(Intent.ACTION_LOCALE_CHANGED);
        // Minute ticks reach only receivers registered at runtime like this one, which is why the
        // view registers itself.
        getContext().registerReceiver(mReceiver, filter);
        mRegistered = true;
    }

    public void unregister() {
        if (mRegistered) {
            // Unregistering a receiver that is not registered throws IllegalArgumentException,
            // hence the flag check.
            getContext().unregisterReceiver(mReceiver);
            mRegistered = false;
        }
    }

    public void update() {
        // A null pattern for the current mode leaves the old text; the other mode's pattern is not
        // used in its place.
        CharSequence format = DateFormat.is24HourFormat(getContext()) ? mFormat24 : mFormat12;
        if (format != null) {
            setText(DateFormat.format(format, Calendar.getInstance()));
        }
    }
}
