/*
 * A lazily created singleton that reports encryption as enabled and ignores phone status changes.
 * It keeps the Context passed at creation.
 */
package tct.datahub.sdk.gpupload.policy;

import android.content.Context;

/**
 * 
 * <p>
 * Description: whether need to encrypt the dataset
 * 
 *
 */
public class EncryptDataPolicy extends AbsPolicy {
    private static EncryptDataPolicy mInstance = null;
    private Context mContext = null;

    private EncryptDataPolicy(Context context) {
        mContext = context;
    }

    /**
     * Only the first call's Context is stored. Later calls return the same instance regardless of
     * the argument.
     */
    public static EncryptDataPolicy getInstance(Context context) {
        if (mInstance == null) {
            synchronized (EncryptDataPolicy.class) {
                if (mInstance == null) {
                    mInstance = new EncryptDataPolicy(context);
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
