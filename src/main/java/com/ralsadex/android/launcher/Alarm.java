package com.ralsadex.android.launcher;

import android.os.Handler;
import android.os.Looper;

/**
 * A one-shot timer on the main thread: setAlarm(ms) tells the listener once that long has passed,
 * unless it is cancelled first. Setting it again moves the time.
 */
public class Alarm implements Runnable {

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private OnAlarmListener mListener;

    public void setOnAlarmListener(OnAlarmListener listener) {
        mListener = listener;
    }

    public void setAlarm(long millisecondsInFuture) {
        mHandler.removeCallbacks(this);
        mHandler.postDelayed(this, millisecondsInFuture);
    }

    public void cancelAlarm() {
        mHandler.removeCallbacks(this);
    }

    @Override
    public void run() {
        if (mListener != null) {
            mListener.onAlarm(this);
        }
    }
}
