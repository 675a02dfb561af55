/*
 * Wraps a single Processor behind a process-wide singleton that queries, inserts, updates and
 * deletes mobile event and upload records, and keeps a volatile flag saying whether the data hub
 * currently allows tracking. getInstance builds the instance once; the constructor creates the
 * Processor, obtains a manager from DataHubManagerChooser, then either reads the local service's
 * enable state (GP version) or registers a status listener whose callbacks later flip the flag and
 * debug logging. Each data method returns a default (null, 0 or nothing) when mContext is null and
 * prints and swallows any exception, so callers see a default instead of an error.
 */
package tct.datahub.sdk.internal;

import android.content.Context;
import android.os.RemoteException;

import com.tct.internal.datahub.IDataHubManager;
import com.tct.internal.datahub.IDataHubStatusListener;

import java.util.List;
import java.util.Set;

import tct.datahub.sdk.Processor;
import tct.datahub.sdk.gpupload.DataHubLocalManagerService;
import tct.datahub.sdk.gpupload.DataHubManagerChooser;
import tct.datahub.sdk.models.UploadModel;
import tct.datahub.sdk.utils.AppConfigSettings;
import tct.datahub.sdk.utils.LogUtils;

public class UploadSdkManager {

    private static final String TAG = "UploadSdkManager";
    /**
     * Volatile so the unlocked first check in getInstance sees a fully constructed instance
     * published by another thread.
     */
    private static volatile UploadSdkManager sUploadSdkManager;
    /**
     * Lock used only for the second check and construction in getInstance.
     */
    private static final Object sObject = new Object();
    /**
     * Static and shared by every caller; set once in the constructor and read by getDataHubService
     * and the two init paths.
     */
    private static IDataHubManager sDataHubService = null;
    private Context mContext;
    private Processor mProcessor;
    /**
     * Starts true, so tracking counts as enabled until the local service or a listener callback
     * says otherwise; volatile because the listener callbacks and callers of getTrackFromServer
     * may run on different threads.
     */
    private volatile boolean isTrackEnableFromServer = true;

    /**
     * Stub handed to the manager in registerRemoteDataHubStatusListener; the debug callback
     * toggles LogUtils output and the state callback drives isTrackEnableFromServer through the
     * same enable and disable methods callers use.
     */
    private IDataHubStatusListener.Stub mDataHubStatusListener = new IDataHubStatusListener.Stub() {
        @Override
        public void onDebugStateChanged(boolean isDebugEnable) {
            LogUtils.d(TAG, "[onDebugStateChanged]  isDebugEnabled=" + isDebugEnable);
            if (isDebugEnable) {
                LogUtils.setDEBUG(true);
            } else {
                LogUtils.setDEBUG(false);
            }
        }

        @Override
        public void onDataHubStateChanged(boolean isEnable) {
            LogUtils.d(TAG, "[onDataHubStateChanged]  isCollectEnabled=" + isEnable);
            // A true state enables tracking and a false state disables it, so the latest callback
            // always wins over any earlier local or manual setting.
            if (isEnable) {
                enableTrackFromServer();
            } else {
                disableTrackFromServer();
            }
        }
    };

    /**
     * With a null context the constructor stops before creating mProcessor, so mContext stays
     * null; getInstance still caches this instance, and every data method below then takes its
     * null-context early return.
     */
    private UploadSdkManager(Context context) {
        if (context == null) {
            LogUtils.e(TAG, "Context is null,quit init UploadSdkManager!");
            return;
        }
        mProcessor = new Processor(context);
        mContext = context;
        // mContext must be assigned first, because both the chooser and isGPVersion are given
        // mContext.
        sDataHubService = DataHubManagerChooser.getDataHubManagerInstance(mContext);

        // Exactly one path runs: GP builds read the enable state once from the local service,
        // other builds register for state change callbacks and keep the default true until one
        // arrives.
        if (isGPVersion()) {
            initLocalDataHubService();
        } else {
            registerRemoteDataHubStatusListener();
        }

    }

    /**
     * Prefers the cached static manager; when it is null the chooser is asked again, and that
     * result is returned without being stored in sDataHubService.
     */
    public IDataHubManager getDataHubService() {
        return sDataHubService != null ? sDataHubService : DataHubManagerChooser
                .getDataHubManagerInstance(mContext);
    }

    /**
     * When no manager is available, or registration throws a RemoteException (only printed), no
     * listener is attached and the track flag keeps its default.
     */
    private synchronized void registerRemoteDataHubStatusListener() {
        // To make sure the manager is existed and we can use it right now
        if (sDataHubService != null) {
            try {
                sDataHubService.registerListener(mDataHubStatusListener,
                        mContext.getPackageName());
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads the field into a local once so the null check and the call use the same reference;
     * relies on the chooser returning a DataHubLocalManagerService on GP builds, and a null
     * manager disables tracking.
     */
    private void initLocalDataHubService() {
        IDataHubManager service = sDataHubService;
        if (service != null && ((DataHubLocalManagerService)service).isEnableDataHub()) {
            enableTrackFromServer();
        } else {
            disableTrackFromServer();
        }
    }

    /**
     * The fast path returns without locking once the instance exists; the context argument is only
     * used by the first successful call, and later calls ignore it.
     */
    public static UploadSdkManager getInstance(Context context) {
        if (sUploadSdkManager != null) {
            return sUploadSdkManager;
        }
        // Second check inside the lock so two threads racing past the first check construct only
        // one instance.
        synchronized (sObject) {
            if (sUploadSdkManager == null) {
                sUploadSdkManager = new UploadSdkManager(context);
            }
            return sUploadSdkManager;
        }
    }

    /**
     * Also called from the listener and local init, so a manual call is overwritten by the next
     * state callback on non-GP builds.
     */
    public void enableTrackFromServer() {
        isTrackEnableFromServer = true;
        LogUtils.d(TAG, "enableTrackFromServer" + ", isTrackEnableFromServer:"
                + isTrackEnableFromServer);
    }

    public void disableTrackFromServer() {
        isTrackEnableFromServer = false;
        LogUtils.d(TAG, "disableTrackFromServer" + ", isTrackEnableFromServer:"
                + isTrackEnableFromServer);
    }

    /**
     * return Track Enabled or not
     */
    public boolean getTrackFromServer() {
        return isTrackEnableFromServer;
    }

    /**
     * Same shape as every query below: returns null when there is no context, otherwise forwards
     * to the Processor, logs the result and returns it, and any exception also yields null.
     */
    public String queryMobileEvent() {
        try {
            if (mContext == null) {
                return null;
            }
            String stringValue = mProcessor.queryMobileEvent();
            LogUtils.d(TAG, "queryMobileEvent:" + stringValue);
            return stringValue;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public String queryRecordDateMobileEvent() {
        try {
            if (mContext == null) {
                return null;
            }
            String stringValue = mProcessor.queryRecordDateMobileEvent();
            LogUtils.d(TAG, "queryRecordDateMobileEvent:" + stringValue);
            return stringValue;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * endDay is passed to the Processor unchanged; its format is whatever the Processor expects.
     */
    public String queryMobileEventByDay(String endDay) {
        try {
            if (mContext == null) {
                return null;
            }
            String stringValue = mProcessor.queryMobileEventByDay(endDay);
            LogUtils.d(TAG, "queryMobileEventByDay:" + stringValue);
            return stringValue;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public String queryMobileEventById(long startId, long endId) {
        try {
            if (mContext == null) {
                return null;
            }
            String stringValue = mProcessor.queryMobileEventById(startId, endId);
            LogUtils.d(TAG, "queryMobileEventById:" + stringValue);
            return stringValue;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * idSet is forwarded as is; null or empty sets are handled, or not, by the Processor.
     */
    public String queryRecordDateMobileEventByIdSet(Set<Long> idSet) {
        try {
            if (mContext == null) {
                return null;
            }
            String stringValue = mProcessor.queryRecordDateMobileEventByIdSet(idSet);
            LogUtils.d(TAG, "queryRecordDateMobileEventByIdSet:" + stringValue);
            return stringValue;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns 0 when there is no context but -1 when the Processor throws, so a caller can tell a
     * failed query from an inert instance; otherwise it returns the Processor's value.
     */
    public long queryNewestMobileEventId() {
        long newestId = 0;
        try {
            if (mContext == null) {
                return newestId;
            }
            newestId = mProcessor.queryNewestMobileEventId();
            LogUtils.d(TAG, "queryNewestMobileEventId:" + newestId);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
        return newestId;
    }

    public List<UploadModel> queryUpload() {
        try {
            if (mContext == null) {
                return null;
            }
            List<UploadModel> uploadModels = mProcessor.queryUpload();
            LogUtils.d(TAG, "queryUpload:" + uploadModels);
            return uploadModels;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Unlike queryNewestMobileEventId, both the no-context case and an exception return 0, so 0
     * alone does not show whether the lookup ran.
     */
    public int queryTaskFlagByStartId(long startId) {
        int flag = 0;
        try {
            if (mContext == null) {
                return flag;
            }
            flag = mProcessor.queryTaskFlagByStartId(startId);
            LogUtils.d(TAG, "queryTaskFlagByStartId:" + flag);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }

    public List<UploadModel> queryUploadByStartId(long startId) {
        try {
            if (mContext == null) {
                return null;
            }
            List<UploadModel> latestUploadModel = mProcessor.queryUploadByStartId(startId);
            LogUtils.d(TAG, "queryUploadByStartId:" + latestUploadModel);
            return latestUploadModel;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public List<UploadModel> queryUploadByDay(String day) {
        try {
            if (mContext == null) {
                return null;
            }
            List<UploadModel> latestUploadModel = mProcessor.queryUploadByDay(day);
            LogUtils.d(TAG, "queryUploadByDay:" + latestUploadModel);
            return latestUploadModel;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Null from this method can mean no context, an exception, or a null from the Processor;
     * callers cannot tell these apart.
     */
    public List<UploadModel> queryLatestUpload() {
        try {
            if (mContext == null) {
                return null;
            }
            List<UploadModel> latestUploadModel = mProcessor.queryLatestUpload();
            LogUtils.d(TAG, "queryLatestUpload:" + latestUploadModel);
            return latestUploadModel;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public List<UploadModel> queryFailedUpload() {
        try {
            if (mContext == null) {
                return null;
            }
            List<UploadModel> failedUploadModel = mProcessor.queryFailedUpload();
            LogUtils.d(TAG, "queryFailedUpload:" + failedUploadModel);
            return failedUploadModel;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public List<UploadModel> queryFailedUploadByDate(String startDay, String endDay) {
        try {
            if (mContext == null) {
                return null;
            }
            List<UploadModel> faildUploadModelByDate = mProcessor.queryFailedUploadByDate(startDay,
                    endDay);
            LogUtils.d(TAG, "queryFailedUploadByDate:" + faildUploadModelByDate);
            return faildUploadModelByDate;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * failTimes is forwarded with the day range; any filtering by it happens in the Processor.
     */
    public List<UploadModel> queryNeedToUploadByDateAndFailTimes(String startDay, String endDay,
            int failTimes) {
        try {
            if (mContext == null) {
                return null;
            }
            List<UploadModel> faildUploadModelByDate = mProcessor.queryNeedToUploadByDateAndFailTimes(
                    startDay, endDay, failTimes);
            LogUtils.d(TAG, "queryNeedToUploadByDateAndFailTimes:" + faildUploadModelByDate);
            return faildUploadModelByDate;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public List<UploadModel> querySuccessUpload() {
        try {
            if (mContext == null) {
                return null;
            }
            List<UploadModel> successUploadModel = mProcessor.querySuccessUpload();
            LogUtils.d(TAG, "querySuccessUpload:" + successUploadModel);
            return successUploadModel;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public List<UploadModel> querySuccessUploadByDate(String startDay, String endDay) {
        try {
            if (mContext == null) {
                return null;
            }
            List<UploadModel> successUploadModelByDate = mProcessor.querySuccessUploadByDate(
                    startDay, endDay);
            LogUtils.d(TAG, "querySuccessUploadByDate:" + successUploadModelByDate);
            return successUploadModelByDate;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The return inside the try and the one after the catch both yield flag, which stays 0 when
     * there is no context or the Processor throws.
     */
    public int queryUploadFlagByDate(String endDay) {
        int flag = 0;
        try {
            if (mContext == null) {
                return flag;
            }
            flag = mProcessor.queryUploadFlagByDate(endDay);
            LogUtils.d(TAG, "queryUploadFlagByDate:" + flag);
            return flag;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * Same defaults as queryUploadFlagByDate: 0 for no context or an exception, else the
     * Processor's value.
     */
    public int queryUploadProcessByDate(String endDay) {
        int process = 0;
        try {
            if (mContext == null) {
                return process;
            }
            process = mProcessor.queryUploadProcessByDate(endDay);
            LogUtils.d(TAG, "queryUploadProcessByDate:" + process);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return process;

    }

    /**
     * Write methods return nothing, so a missing context or a thrown exception is only visible in
     * the printed stack trace.
     */
    public void insertUploadRecordByStartId(long startId, int uploadFlag, int splitProcess, boolean isSuccess) {
        try {
            if (mContext == null) {
                return;
            }
            mProcessor.insertUploadRecordByStartId(startId, uploadFlag, splitProcess, isSuccess);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Forwards the key and value to the Processor's trackSystemInfo unchanged.
     */
    public void insertSystem(String key, String value) {
        try {
            if (mContext == null) {
                return;
            }
            mProcessor.trackSystemInfo(key, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Arguments pass straight through in the same order; this overload leaves out the trailing
     * data string taken by the one further down.
     */
    public void insertUpload(String day, long startId, String uploadState, int uploadFailTimes,
            String lastUploadTime, int splitProcess, int uploadFlag) {
        try {
            if (mContext == null) {
                return;
            }
            mProcessor.insertUpload(day, startId, uploadState, uploadFailTimes, lastUploadTime, splitProcess, uploadFlag);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same argument list as insertUpload but calls the Processor's insertUnique; how duplicates
     * are treated is decided there.
     */
    public void insertUnique(String day, long startId, String uploadState, int uploadFailTimes,
            String lastUploadTime, int splitProcess, int uploadFlag) {
        try {
            if (mContext == null) {
                return;
            }
            mProcessor.insertUnique(day, startId, uploadState, uploadFailTimes, lastUploadTime, splitProcess, uploadFlag);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Updates through the Processor with the same seven fields; nothing here checks that a
     * matching record exists.
     */
    public void updateUpload(String day, long startId, String uploadState, int uploadFailTimes,
            String lastUploadTime, int splitProcess, int uploadFlag) {
        try {
            if (mContext == null) {
                return;
            }
            mProcessor.updateUpload(day, startId, uploadState, uploadFailTimes, lastUploadTime, splitProcess, uploadFlag);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as the overload above, with the data value passed through to the processor.
     */
    public void insertUploadRecordByStartId(long startId, int uploadFlag, int splitProcess, boolean isSuccess,
            String data) {
        try {
            if (mContext == null) {
                return;
            }
            mProcessor.insertUploadRecordByStartId(startId, uploadFlag, splitProcess, isSuccess, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as the seven-argument insertUpload with data passed as a final argument.
     */
    public void insertUpload(String day, long startId, String uploadState, int uploadFailTimes,
            String lastUploadTime, int splitProcess, int uploadFlag, String data) {
        try {
            if (mContext == null) {
                return;
            }
            mProcessor.insertUpload(day, startId, uploadState, uploadFailTimes, lastUploadTime, splitProcess, uploadFlag,
                    data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as the seven-argument insertUnique with data passed as a final argument.
     */
    public void insertUnique(String day, long startId, String uploadState, int uploadFailTimes,
            String lastUploadTime, int splitProcess, int uploadFlag, String data) {
        try {
            if (mContext == null) {
                return;
            }
            mProcessor.insertUnique(day, startId, uploadState, uploadFailTimes, lastUploadTime, splitProcess, uploadFlag,
                    data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as the seven-argument updateUpload with data passed as a final argument.
     */
    public void updateUpload(String day, long startId, String uploadState, int uploadFailTimes,
            String lastUploadTime, int splitProcess, int uploadFlag, String data) {
        try {
            if (mContext == null) {
                return;
            }
            mProcessor.updateUpload(day, startId, uploadState, uploadFailTimes, lastUploadTime, splitProcess, uploadFlag,
                    data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The id range goes to the Processor unchanged; whether bounds are inclusive is decided there.
     */
    public void deleteMobileEventById(long startId, long endId) {
        try {
            if (mContext == null) {
                return;
            }
            mProcessor.deleteMobileEventById(startId, endId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletion by day is delegated entirely to the Processor with endDay unchanged.
     */
    public void deleteMobileEventByDay(String endDay) {
        try {
            if (mContext == null) {
                return;
            }
            mProcessor.deleteMobileEventByDay(endDay);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads AppConfigSettings on every call rather than caching; the constructor uses it to choose
     * between local and remote init.
     */
    public boolean isGPVersion() {
        return AppConfigSettings.getInstance(mContext).isGPVersion();
    }
}
