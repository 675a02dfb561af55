/*
 * A lazily created singleton deciding whether to split the dataset. Like NewUploadTaskPolicy, it
 * answers live from MemoryUtils.isMemorySuitable on its stored Context and ignores phone status
 * changes.
 */
package tct.datahub.sdk.gpupload.policy;

import android.content.Context;

import tct.datahub.sdk.gpupload.utils.MemoryUtils;

/**
 * 
 * <p>
 * Description: whether need to split dataset
 * 
 *
 */
public class SplitFilePolicy extends AbsPolicy {
    private static SplitFilePolicy mInstance = null;
    private Context mContext = null;

    private SplitFilePolicy(Context context) {
        mContext = context;
    }

    /**
     * Only the first call's Context is stored and used by isEnable.
     */
    public static SplitFilePolicy getInstance(Context context) {
        if (mInstance == null) {
            synchronized (CompressDataPolicy.class) {
                if (mInstance == null) {
                    mInstance = new SplitFilePolicy(context);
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
        return MemoryUtils.isMemorySuitable(mContext);
    }

}
