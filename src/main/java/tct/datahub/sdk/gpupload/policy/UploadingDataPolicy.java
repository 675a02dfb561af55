/*
 * A singleton that turns the current Wi‑Fi and memory state into a grade and enables uploading
 * only when that grade exceeds MAX_UPLOADING_DATA_MASK. onPhoneStatusChanged recomputes the grade;
 * only when the grade changes does it update the flag and notify the registered callbacks.
 * isEnable therefore reports the last recomputed result, and it stays false until the first
 * change.
 */
package tct.datahub.sdk.gpupload.policy;

import android.content.Context;

import tct.datahub.sdk.gpupload.utils.MemoryUtils;
import tct.datahub.sdk.gpupload.utils.NetworkUtils;
import tct.datahub.sdk.gpupload.utils.TimerLog;

/**
 * 
 * <p>
 * Description: whether start uploading dataset
 * 
 *
 */
public class UploadingDataPolicy extends AbsPolicy {
    private static final String TAG = UploadingDataPolicy.class.getSimpleName();
    private static UploadingDataPolicy mInstance = null;
    private Context mContext = null;
    private boolean mIsEnableUploading = false;
    /**
     * Starts at FORBID, so a first computation of FORBID counts as no change and sends no
     * notification.
     */
    private int mCurStrategyGrade = STRATEGY_GRADE_FORBID;
    // grades above this value allow uploading
    private int MAX_UPLOADING_DATA_MASK = 2;

    public static final int STRATEGY_GRADE_FORBID = 0;
    public static final int STRATEGY_GRADE_POOR = 1;
    public static final int STRATEGY_GRADE_NORMAL = 2;
    public static final int STRATEGY_GRADE_GOOD = 3;
    public static final int STRATEGY_GRADE_NICE = 4;

    private UploadingDataPolicy(Context context) {
        mContext = context;
    }

    public static UploadingDataPolicy getInstance(Context context) {
        if (mInstance == null) {
            synchronized (UploadingDataPolicy.class) {
                if (mInstance == null) {
                    mInstance = new UploadingDataPolicy(context);
                }
            }
        }
        return mInstance;
    }

    @Override
    public boolean onPhoneStatusChanged() {
        // For example, Wi‑Fi on and memory suitable gives grade 4, which is above 2, so uploading
        // turns on. Losing either condition gives 0, which turns uploading off and notifies the
        // listeners again.
        int grade = computeStrategyGrade();
        TimerLog.d(TAG, "[onPhoneStatusChanged]: strategyGrade=" + grade);
        if (grade != mCurStrategyGrade) {
            mCurStrategyGrade = grade;
            // if current grade is big enough to upload data, we change
            // uploadingDataPolicy to true.
            if (mCurStrategyGrade > MAX_UPLOADING_DATA_MASK) {
                mIsEnableUploading = true;
            } else {
                mIsEnableUploading = false;
            }
            notifyListeners();
        }
        // Returns true whether or not the grade changed.
        return true;
    }

    private void notifyListeners() {
        // Callbacks run synchronously on the caller's thread, in registration order.
        for (Callback c : mListeners) {
            c.onPolicyChange();
        }
    }

    private int computeStrategyGrade() {
        boolean isWifiConnected = NetworkUtils.isWifiConnected(mContext);
        boolean memorySuitable = MemoryUtils.isMemorySuitable(mContext);
        TimerLog.d(TAG, "[computeStrategyGrade]: wifi=" + isWifiConnected + ", MemorySuitable=" + memorySuitable);
        // Only FORBID and NICE are produced here. POOR, NORMAL and GOOD are never returned by this
        // method.
        int grade = STRATEGY_GRADE_FORBID;
        if (isWifiConnected && memorySuitable) {
            grade = STRATEGY_GRADE_NICE;
        } 
        return grade;
    }

    @Override
    public boolean isEnable() {
        return mIsEnableUploading;
    }

    /**
     * This is the raw grade from the last change, before the threshold is applied.
     */
    public int getCurStrategyGrade() {
        return mCurStrategyGrade;
    }

}
