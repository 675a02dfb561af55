/*
 * Stand-in for the vendor's DataHub system service ("tct_service_datahub" in the system server of
 * the vendor's phones), which cannot be had here: the host's part of it. It runs the SDK's
 * UploadProcessorRom, hands it the phone's events (boot, screen, network, date) and the apps'
 * calls, and tells the registered apps whether DataHub is on.
 */
package com.tct.internal.datahub;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.RemoteException;
import android.provider.Settings;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import tct.datahub.sdk.gpupload.Processor.AbsUploadProcessor;
import tct.datahub.sdk.gpupload.UploadProcessorRom;
import tct.datahub.sdk.gpupload.policy.UploadingDataPolicy;
import tct.datahub.sdk.gpupload.upload.AbsUploadParams;

public class DataHubManagerService extends IDataHubManager.Stub
        implements AbsUploadProcessor.UploadResultCallback {

    public static final String SERVICE_NAME = "tct_service_datahub";

    private final Context mContext;
    private final UploadProcessorRom mProcessor;
    private final List<IDataHubStatusListener> mListeners = new CopyOnWriteArrayList<>();

    /** Starts the processor and returns once it has loaded its settings. */
    public DataHubManagerService(Context context) throws InterruptedException {
        mContext = context;
        mProcessor = new UploadProcessorRom(context);
        mProcessor.setUploadResultCallback(this);
        mProcessor.onStart();
        while (mProcessor.getUploadConfigInfo() == null) {
            Thread.sleep(10);
        }
        IntentFilter filter = new IntentFilter(Intent.ACTION_BOOT_COMPLETED);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_DATE_CHANGED);
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                onPhoneEvent(intent.getAction());
            }
        }, filter);
    }

    private void onPhoneEvent(String action) {
        switch (action) {
            case Intent.ACTION_BOOT_COMPLETED:
                if (Settings.Secure.getInt(mContext.getContentResolver(), "user_setup_complete", 0) != 0) {
                    mProcessor.onUserSetUpComplete();
                }
                mProcessor.onBootCompleted();
                // fall through: the network as the phone comes up
            case ConnectivityManager.CONNECTIVITY_ACTION:
                UploadingDataPolicy.getInstance(mContext).onPhoneStatusChanged();
                mProcessor.onPhoneStatusChanged();
                break;
            case Intent.ACTION_DATE_CHANGED:
                mProcessor.onDateUpdate();
                break;
            default:
                mProcessor.onScreenChanged(Intent.ACTION_SCREEN_ON.equals(action));
                break;
        }
    }

    @Override
    public void onActivityCreated(String pkg) {
    }

    @Override
    public void onActivityPaused(String pkg) {
        mProcessor.onActivityPaused(pkg);
    }

    @Override
    public void onActivityResumed(String pkg) {
        mProcessor.onActivityResumed(pkg);
    }

    @Override
    public void onActivityDestroyed(String pkg) {
    }

    @Override
    public void onInsertEvent(long insertId, int insertType) {
        mProcessor.onInsertEvent(insertId, insertType);
    }

    @Override
    public void registerListener(IDataHubStatusListener listener, String pkg) {
        mListeners.add(listener);
        mProcessor.onRegisterPackage(pkg);
    }

    @Override
    public void unregisterListener(IDataHubStatusListener listener) {
        mListeners.remove(listener);
    }

    @Override
    public String getTeyeId() {
        return mProcessor.getTEyeId();
    }

    @Override
    public void onConfigFromServerUpdate(boolean enable) {
        for (IDataHubStatusListener listener : mListeners) {
            try {
                listener.onDataHubStateChanged(enable);
            } catch (RemoteException e) {
                mListeners.remove(listener);
            }
        }
    }

    @Override
    public void onUploadSuccess(AbsUploadParams params) {
    }

    @Override
    public boolean onUploadFailed(int reason, AbsUploadParams params) {
        return false;
    }
}
