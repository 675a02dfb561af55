package tct.datahub.sdk.handler;

import android.content.Context;

/**
 * Manage all handler in datahub, maintaining only one handler of each kind per
 * instance.
 */
public class HandlerFactory {

    private UploadHandler mUploadHandler = null;

    private MobileEventHandler mMobileEventHandler = null;

    /**
     * Each handler is created on first request and reused after that, per factory instance. The
     * Context passed on later calls is ignored.
     */
    public UploadHandler getUploadHandler(Context context) {
        if (mUploadHandler == null) {
            mUploadHandler = new UploadHandler(context);
        }
        return mUploadHandler;
    }

    public MobileEventHandler getMobileEventHandler(Context context) {
        if (mMobileEventHandler == null) {
            mMobileEventHandler = new MobileEventHandler(context);
        }
        return mMobileEventHandler;
    }

}
