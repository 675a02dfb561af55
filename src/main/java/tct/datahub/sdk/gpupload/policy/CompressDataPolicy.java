/*
 * A lazily created singleton that reports compression as disabled and ignores phone status
 * changes. It keeps the Context passed at creation.
 */
package tct.datahub.sdk.gpupload.policy;

import android.content.Context;

/**
 * 
 * <p>
 * Description: whether need to compress dataset
 * 
 *
 */
public class CompressDataPolicy extends AbsPolicy {
    private static CompressDataPolicy mInstance = null;
    private Context mContext = null;

    private CompressDataPolicy(Context context) {
        mContext = context;
    }

    /**
     * Only the first call's Context is stored. Later calls return that same instance, and any
     * Context they pass is ignored.
     */
    public static CompressDataPolicy getInstance(Context context) {
        if (mInstance == null) {
            synchronized (CompressDataPolicy.class) {
                if (mInstance == null) {
                    mInstance = new CompressDataPolicy(context);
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
        return false;
    }

}
