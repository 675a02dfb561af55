/*
 * A lazily created singleton for the transfer format. It reports itself enabled on every call and
 * ignores phone status changes, keeping the Context passed at creation.
 */
package tct.datahub.sdk.gpupload.policy;

import android.content.Context;

/**
 * 
 * <p>
 * Description: what's the format of transform file
 * 
 *
 */
public class TransformDataPolicy extends AbsPolicy {
    private static TransformDataPolicy mInstance = null;
    private Context mContext = null;

    private TransformDataPolicy(Context context) {
        mContext = context;
    }

    /**
     * Later calls return the first instance, and their Context argument is ignored.
     */
    public static TransformDataPolicy getInstance(Context context) {
        if (mInstance == null) {
            synchronized (TransformDataPolicy.class) {
                if (mInstance == null) {
                    mInstance = new TransformDataPolicy(context);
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
        return true;
    }

}
