package com.ralsadex.android.launcher;

/**
 * Told when an {@link Alarm} goes off.
 */
public interface OnAlarmListener {
    void onAlarm(Alarm alarm);
}
