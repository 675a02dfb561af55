/*
 * Runs the data hub inside the app's own process as an IDataHubManager, forwarding activity,
 * insert and device events to an upload processor. The constructor creates the processor, sets
 * this object as its result callback and starts it, which requests server config and registers for
 * connectivity and screen broadcasts. Upload results go out as broadcasts. A server config that
 * disables tracking calls onStop, which drops the processor. From then on every forwarding method
 * does nothing and every query returns its fallback value.
 */
package tct.datahub.sdk.gpupload;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.IBinder;
import android.os.RemoteException;

import com.tct.internal.datahub.IDataHubManager;
import com.tct.internal.datahub.IDataHubStatusListener;

import tct.datahub.sdk.gpupload.Processor.AbsUploadProcessor;
import tct.datahub.sdk.gpupload.upload.AbsUploadParams;
import tct.datahub.sdk.gpupload.utils.AppUtils;
import tct.datahub.sdk.gpupload.utils.TimerLog;
import tct.datahub.sdk.internal.UploadSdkManager;

public class DataHubLocalManagerService implements IDataHubManager, AbsUploadProcessor.UploadResultCallback {

    private static final String TAG = "DataHubManagerService-Local";
    /**
     * Created on the first getInstance call and kept afterwards, so only the context from that
     * first call is used.
     */
    private static DataHubLocalManagerService sInstance = null;
    private Context mContext;
    private IntentReceiver mBroadcastReceiver;
    private AbsUploadProcessor mUploadProcessor;

    public static synchronized DataHubLocalManagerService getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new DataHubLocalManagerService(context);
        }
        return sInstance;
    }


    public DataHubLocalManagerService(Context context) {
        mContext = context;
        mUploadProcessor = new UploadProcessorSimply(mContext);
        mUploadProcessor.setUploadResultCallback(this);
        // The callback is set before onStart, so any result the processor reports while starting
        // already reaches this object.
        onStart();
    }


    /**
     * Set by onStop; isEnableDataHub falls back to it only once the processor has been dropped.
     */
    private boolean alreadyStopTrack = false;
    private void onStart() {
        TimerLog.d(TAG, "[onStart]");
        if (mUploadProcessor != null) {
          mUploadProcessor.onStart();
          mUploadProcessor.onRequestConfigFromServer(10000);
        }
        alreadyStopTrack = false;
        // Registration comes last, so any broadcast that arrives already finds a started
        // processor.
        registerBroadcasts();
    }

    private void onStop() {
        TimerLog.d(TAG, "[onStop]");
        if (mUploadProcessor != null) {
          mUploadProcessor.onStop();
          // Clearing the processor is what makes the forwarding methods here no-ops after a stop;
          // within this class onStart runs only from the constructor, so nothing restarts it.
          mUploadProcessor = null;
        }
        alreadyStopTrack = true;
        unRegisterReceiver();
    }

    private void registerBroadcasts() {
        // This guard keeps a repeated call from registering a second receiver.
        if (mBroadcastReceiver != null) {
            return;
        }
        final IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        mBroadcastReceiver = new IntentReceiver();
        mContext.registerReceiver(mBroadcastReceiver, filter);
    }


    private void unRegisterReceiver() {
        TimerLog.d(TAG, "[unRegisterReceiver]");
        if (mBroadcastReceiver != null && mContext != null) {
            try {
                mContext.unregisterReceiver(mBroadcastReceiver);
                // The field is cleared only after a successful unregister; if unregister throws,
                // the field stays set and registerBroadcasts will not register again.
                mBroadcastReceiver = null;
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onActivityCreated(String caller) throws RemoteException {
    }

    @Override
    public void onActivityDestroyed(String caller) throws RemoteException {
    }


    class IntentReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            TimerLog.d(TAG, "[onReceive]: action=" + action);
            switch (action) {
                // This literal equals ConnectivityManager.CONNECTIVITY_ACTION, the action
                // registered in registerBroadcasts.
                case "android.net.conn.CONNECTIVITY_CHANGE":
                    if (mUploadProcessor != null) {
                        mUploadProcessor.onPhoneStatusChanged();
                    }
                    break;
                case Intent.ACTION_SCREEN_OFF:
                    if (mUploadProcessor != null) {
                        mUploadProcessor.onScreenChanged(false);
                    }
                    break;
                case Intent.ACTION_SCREEN_ON:
                    if (mUploadProcessor != null) {
                        mUploadProcessor.onScreenChanged(true);
                    }
                    break;
            }
        }
    }


    public void onRequestUploadTask() {
        if (mUploadProcessor != null) {
            mUploadProcessor.onRequireUploadNewTask(null);
        }
    }

    @Override
    public boolean onUploadFailed(int reason, AbsUploadParams params) {

        TimerLog.d(TAG, "[onUploadFailed] ");
        // Both results use the same action; state is 0 for failure and 1 for success, and only a
        // failure carries the reason extra.
        Intent intentFail = new Intent("tct.action.upload.result");
        intentFail.putExtra("state", 0);
        intentFail.putExtra("reason", reason);
        intentFail.putExtra("path", params.getLocalPath());
        mContext.sendBroadcast(intentFail);
        // The processor always gets false back from here.
        return false;
    }

    @Override
    public void onUploadSuccess(AbsUploadParams params) {
        TimerLog.d(TAG, "[onUploadSuccess] ");
        Intent intentSuccess = new Intent("tct.action.upload.result");
        intentSuccess.putExtra("state", 1);
        intentSuccess.putExtra("path", params.getLocalPath());
        mContext.sendBroadcast(intentSuccess);
    }

    @Override
    public void onConfigFromServerUpdate(boolean enable) {
        // Enabling only sets the flag on UploadSdkManager; disabling also stops the processor and
        // unregisters the receiver.
        if (enable) {
            UploadSdkManager.getInstance(mContext).enableTrackFromServer();
        }else {
            UploadSdkManager.getInstance(mContext).disableTrackFromServer();
            onStop();
        }
        // Only the launcher package or the demo package keep the connectivity and screen receiver;
        // in any other app it is unregistered, even when tracking stays enabled.
        boolean isEnableRegisterBroadcast = AppUtils.isTctLauncher(mContext.getPackageName()) || "com.tct.datahubdemo2".equals(mContext.getPackageName());
        if (!isEnableRegisterBroadcast) {
            unRegisterReceiver();
        }
    }

    @Override
    public void onInsertEvent(long insertId, int insertType) {
        TimerLog.d(TAG, "[onInsertEvent]: insertId="+insertId+", insertType="+insertType);
        if (mUploadProcessor != null) {
            mUploadProcessor.onInsertEvent(insertId, insertType);
        }
    }

    @Override
    public void onActivityPaused(String pkgName) throws RemoteException {
        TimerLog.d(TAG, "[onActivityPaused]: pkgName=" + pkgName);
        if (mUploadProcessor != null) {
          mUploadProcessor.onActivityPaused(pkgName);
        }
    }

    @Override
    public void onActivityResumed(String pkgName) throws RemoteException {
        TimerLog.d(TAG, "[onActivityResumed]: pkgName=" + pkgName);
        if (mUploadProcessor != null) {
          mUploadProcessor.onActivityResumed(pkgName);
        }
    }

    @Override
    public void registerListener(IDataHubStatusListener listener, String strId) throws RemoteException {
    }

    @Override
    public void unregisterListener(IDataHubStatusListener listener) throws RemoteException {
    }

    @Override
    public IBinder asBinder() {
        return null;
    }

    /**
     * While a processor exists its answer is returned; after onStop this gives false because
     * alreadyStopTrack is true.
     */
    public boolean isEnableDataHub () {
        if (mUploadProcessor != null) {
            return mUploadProcessor.isEnableDataHub();
        }
        return !alreadyStopTrack;
    }

    /**
     * Returns false once the processor has been dropped.
     */
    public boolean isMaybeNewRecordGenerate () {
      if (mUploadProcessor != null) {
        return mUploadProcessor.isMaybeNewRecordGenerate();
      }

      return false;
    }


      /**
       * Like isMaybeNewRecordGenerate, this returns false once the processor is gone.
       */
      public boolean isEnableScheduleUtilScreenOff () {
        if (mUploadProcessor != null) {
            return mUploadProcessor.isEnableScheduleUtilScreenOff();
        }

        return false;
    }

    @Override
    public String getTeyeId() {
        TimerLog.d(TAG, "[getTEyeId]: enter");
        // The processor is asked twice, once for the log and once for the return value; after a
        // stop the method returns null.
        if (mUploadProcessor != null) {
            TimerLog.d(TAG, "[getTEyeId]: id ="+mUploadProcessor.getTEyeId());
            return  mUploadProcessor.getTEyeId();
        }
        return null;
    }
}
