/*
 * A lazily created singleton deciding whether a new upload task may be made. Its answer comes live
 * from MemoryUtils.isMemorySuitable on the stored Context, and phone status changes are ignored.
 */
package tct.datahub.sdk.gpupload.policy;

import android.content.Context;

import tct.datahub.sdk.gpupload.utils.MemoryUtils;

/**
 * 
 * <p>
 * Description: if need to generate a new task
 * 
 *
 */
public class NewUploadTaskPolicy extends AbsPolicy {
    private static NewUploadTaskPolicy mInstance = null;
    private Context mContext = null;

    private NewUploadTaskPolicy(Context context) {
        mContext = context;
    }

    /**
     * The Context from the first call is the one every later memory check uses.
     */
    public static NewUploadTaskPolicy getInstance(Context context) {
        if (mInstance == null) {
            synchronized (TransformDataPolicy.class) {
                if (mInstance == null) {
                    mInstance = new NewUploadTaskPolicy(context);
                }
            }
        }
        return mInstance;
    }

    @Override
    public boolean onPhoneStatusChanged() {
        return false;
    }

    @Override
    public boolean isEnable() {
        // This is re-evaluated on each call, not cached.
        return MemoryUtils.isMemorySuitable(mContext);
    }

    /**
     * Returns 0 on every call here.
     */
    public long readFrequntSuccessTime() {
        return 0;
    }

}
