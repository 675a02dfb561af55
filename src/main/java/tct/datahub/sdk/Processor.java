/*
 * Queues event and upload writes onto a single private worker thread and answers queries directly
 * on the calling thread. Each write method wraps its arguments in a Runnable posted to the worker
 * handler, so writes run one at a time in call order and return before the write happens. Both
 * handlers come from a HandlerFactory in the constructor; the mobile event handler reports each
 * insert back through onInsertEvent, which is passed on to the TctDataHubSdkManager once
 * setTctDataHubSdkManager has been called. Queries skip the queue, so a read issued right after a
 * write may not yet see it.
 */
package tct.datahub.sdk;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;

import java.util.List;
import java.util.Map;
import java.util.Set;

import tct.datahub.sdk.handler.HandlerFactory;
import tct.datahub.sdk.handler.INotifyInsertEvent;
import tct.datahub.sdk.handler.MobileEventHandler;
import tct.datahub.sdk.handler.UploadHandler;
import tct.datahub.sdk.models.UploadModel;

/**
 * Processor is prepared for processing all kinds of events.
 */
public class Processor implements INotifyInsertEvent.Callback {

    private static final String TAG = Processor.class.getSimpleName();

    /* the Context Object */
    final Context mContext;

    /**
     * work thread for this processor
     */
    private HandlerThread mHandlerThread = new HandlerThread("dataprocess_main_thread");

    /**
     * work handler for this processor
     */
    private Handler mHandler;

    /* the HandlerFactory instance creates the mobile event and upload handlers. */
    private HandlerFactory mHandlerFactory;

    /* the MobileEventHandler instance was used to operate mobile event records. */
    MobileEventHandler mMobileEventHandler = null;

    /* the UploadHandler instance was used to operate upload records. */
    UploadHandler mUploadHandler = null;


    /**
     * get context
     *
     * @param context
     */
    public Processor(Context context) {
        // Thread and handler are set up before the event handlers, so any write posted right after
        // construction has a running looper to land on.
        this.mContext = context;
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper());

        /* create the HandlerFactory instance. */
        mHandlerFactory = new HandlerFactory();

        /* get the MobileEventHandler instance by mContext. */
        mMobileEventHandler = mHandlerFactory.getMobileEventHandler(context);

        /* pass in a callback to notify the insertion event and its handleType to invoke*/
        mMobileEventHandler.setCallback(this);

        /* get the UploadHandler instance by mContext. */
        mUploadHandler = mHandlerFactory.getUploadHandler(context);
    }

    /**
     * The map is captured by reference and read only when the worker runs, so changes the caller
     * makes before then reach the stored event.
     */
    public void processCustomEvent(final String eventType, final String eventSubType, final String eventId, final Map<String, Object> map) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mMobileEventHandler.insertEvent(eventType, eventSubType, eventId, map);
            }
        });
    }

    /**
     * The Bundle is likewise read on the worker thread, not at call time.
     */
    public void insertEvent(final String type, final Bundle extras) {

        /* the Process main thread */
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mMobileEventHandler.insertEvent(type, extras);
            }
        });
    }

    /**
     * Posted behind earlier inserts, so an update issued after an insert of the same event is
     * applied after that insert.
     */
    public void updateEvent(final String eventType, final String eventSubType, final String eventId, final Map<String, Object> map) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mMobileEventHandler.updateEvent(eventType, eventSubType, eventId, map);
            }
        });
    }

    /**
     * Stores one key and value of system information through the event handler, queued like every
     * other write.
     */
    public void trackSystemInfo(final String key, final String value) {

        /* the Process main thread */
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mMobileEventHandler.insertSystem(key, value);
            }
        });
    }

    /**
     * Records an activity event with the fixed action name pause; trackResume does the same with
     * resume.
     */
    public void trackPause(final String activity_name) {

        /* the Process main thread */
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mMobileEventHandler.insertActivity(activity_name, "pause");
            }
        });
    }

    public void trackResume(final String activity_name) {

        /* the Process main thread */
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mMobileEventHandler.insertActivity(activity_name, "resume");
            }
        });
    }

    /**
     * Same as trackPause and trackResume but with the caller's action name.
     */
    public void insertActivity(final String activity_name, final String actionName) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mMobileEventHandler.insertActivity(activity_name, actionName);
            }
        });
    }

    /**
     * The duration arrives already narrowed to int; ActivityLifecycleCallbacks drops values
     * outside 0 to Integer.MAX_VALUE before calling.
     */
    public void insertActivitySession(final String activity_name, final String actionName, final int duration) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mMobileEventHandler.insertActivitySession(activity_name, actionName, duration);
            }
        });
    }

    /**
     * Error type and message are stored as given, on the worker thread.
     */
    public void trackThrowableInfo(final String error_type, final String error_message) {

        /* the Process main thread */
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mMobileEventHandler.insertThrowable(error_type, error_message);
            }
        });
    }

    /* the method for query the mobile event. */
    public String queryMobileEvent() {
        // Runs synchronously on the calling thread, unlike the writes, so inserts still waiting in
        // the queue are missing from the result.
        return mMobileEventHandler.queryMobileEvent();
    }

    /* the method for query the record date mobile event. */
    public String queryRecordDateMobileEvent() {
        return mMobileEventHandler.queryRecordDateMobileEvent();
    }

    /* the method for query the mobile event by id. */
    public String queryMobileEventById(long startId, long endId) {
        // Passes the id range unchanged to the handler; like the other event queries it does not
        // wait for queued writes.
        return mMobileEventHandler.queryMobileEventById(startId, endId);
    }

    /* the method for query the record date mobile event by id. */
    public String queryRecordDateMobileEventByIdSet(Set<Long> set) {
        return mMobileEventHandler.queryRecordDateMobileEventByIdSet(set);
    }

    /* the method for query the mobile event by day. */
    public String queryMobileEventByDay(String day) {
        return mMobileEventHandler.queryMobileEventByDay(day);
    }

    /**
     * Read directly, so an insert still queued on the worker is not yet counted.
     */
    public long queryNewestMobileEventId() { return mMobileEventHandler.queryNewestMobileEventId(); }


    /* the method for query upload info. */
    public List<UploadModel> queryUpload() { return mUploadHandler.queryUpload(); }
    /**
     * Upload queries return the handler's result at once and do not wait for queued upload writes.
     */
    public int queryTaskFlagByStartId(long startId) { return mUploadHandler.queryTaskFlagByStartId(startId); }

    public List<UploadModel> queryUploadByStartId(long startId) {
        return mUploadHandler.queryUploadByStartId(startId);
    }
    public List<UploadModel> queryUploadByDay(String day) { return mUploadHandler.queryUploadByDay(day); }
    public List<UploadModel> queryFailedUpload() { return mUploadHandler.queryFailedUpload(); }
    public List<UploadModel> queryFailedUploadByDate(String startDate, String endDate) {
        return mUploadHandler.queryFailedUploadByDate(startDate, endDate);
    }
    public List<UploadModel> queryLatestUpload() { return mUploadHandler.queryLatestUpload(); }

    public List<UploadModel> queryNeedToUploadByDateAndFailTimes(String startDate,
                                                                 String endDate, int maxFailTimes) {
        // All three filters are passed through unchanged; the selection itself is done by the
        // upload handler.
        return mUploadHandler.queryNeedToUploadByDateAndFailTimes(startDate, endDate, maxFailTimes);
    }

    public List<UploadModel> querySuccessUpload() {
        return mUploadHandler.querySuccessUpload();
    }
    public List<UploadModel> querySuccessUploadByDate(String startDate, String endDate) {
        return mUploadHandler.querySuccessUploadByDate(startDate, endDate);
    }
    public int queryUploadFlagByDate(String day) { return mUploadHandler.queryUploadFlagByDate(day); }
    public int queryUploadProcessByDate(String day) { return mUploadHandler.queryUploadProcessByDate(day); }
    /**
     * Queued like the other writes; an overload below also carries a data string.
     */
    public void insertUploadRecordByStartId(final long startId, final int upload_flag, final int split_process, final boolean isSuccessRecord) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mUploadHandler.insertUploadRecordByStartId(startId, upload_flag, split_process, isSuccessRecord);
            }
        });
    }


    /**
     *Below are some insert/update methods about the upload records.
     */
    public void insertUpload(final String day, final long start_id, final String upload_state,
                             final int upload_fail_times, final String last_upload_time,
                             final int split_process, final int upload_flag) {
        // insertUpload, insertUnique and updateUpload each have an overload with a trailing data
        // string; both forms queue the matching handler method with the same fields.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mUploadHandler.insertUpload(day, start_id, upload_state, upload_fail_times,
                                        last_upload_time, split_process, upload_flag);
            }
        });
    }

    /**
     * Queued on the same worker as insertUpload, so the two never run at the same time.
     */
    public void insertUnique(final String day, final long start_id, final String upload_state,
                             final int upload_fail_times, final String last_upload_time,
                             final int split_process, final int upload_flag) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mUploadHandler.insertUnique(day, start_id, upload_state, upload_fail_times,
                                        last_upload_time, split_process, upload_flag);
            }
        });
    }

    /**
     * Because all writes share one queue, an update posted after an insertUnique for the same
     * start id runs after it.
     */
    public void updateUpload(final String day, final long start_id, final String upload_state,
                             final int upload_fail_times, final String last_upload_time,
                             final int split_process, final int upload_flag) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mUploadHandler.updateUpload(day, start_id, upload_state, upload_fail_times,
                                        last_upload_time, split_process, upload_flag);
            }
        });
    }

    public void insertUploadRecordByStartId(final long startId, final int upload_flag,
                                            final int split_process, final boolean isSuccessRecord, final String data) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mUploadHandler.insertUploadRecordByStartId(startId, upload_flag,
                        split_process, isSuccessRecord, data);
            }
        });
    }

    public void insertUpload(final String day, final long start_id, final String upload_state,
                             final int upload_fail_times, final String last_upload_time,
                             final int split_process, final int upload_flag, final String data) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mUploadHandler.insertUpload(day, start_id, upload_state,
                        upload_fail_times, last_upload_time, split_process,
                        upload_flag, data);
            }
        });
    }

    public void insertUnique(final String day, final long start_id, final String upload_state,
                             final int upload_fail_times, final String last_upload_time,
                             final int split_process, final int upload_flag, final String data) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mUploadHandler.insertUnique(day, start_id, upload_state,
                        upload_fail_times, last_upload_time, split_process,
                        upload_flag, data);
            }
        });
    }

    public void updateUpload(final String day, final long start_id, final String upload_state,
                             final int upload_fail_times, final String last_upload_time,
                             final int split_process, final int upload_flag, final String data) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mUploadHandler.updateUpload(day, start_id, upload_state,
                        upload_fail_times, last_upload_time, split_process,
                        upload_flag, data);
            }
        });
    }

    /**
     * Until this is called, insert notifications arriving in onInsertEvent are ignored.
     */
    public void setTctDataHubSdkManager(TctDataHubSdkManager mTctDataHubSdkManager) {
        this.mTctDataHubSdkManager = mTctDataHubSdkManager;
    }

    TctDataHubSdkManager mTctDataHubSdkManager = null;

    @Override
    public void onInsertEvent(long insertId, int insertType) {
        // Passes the new row id and insert type on unchanged; with no manager set the notification
        // is dropped.
        if (mTctDataHubSdkManager != null) {
            mTctDataHubSdkManager.onInsertEvent(insertId, insertType);
        }
    }

    /**
     * Queued behind earlier inserts, so events inserted before this call are already stored when
     * the range is deleted.
     */
    public void deleteMobileEventById(long startId, long endId) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mMobileEventHandler.deleteMobileEventById(startId, endId);
            }
        });
    }

    /**
     * Ordered with the other writes in the same way as deleteMobileEventById.
     */
    public void deleteMobileEventByDay(String date) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mMobileEventHandler.deleteMobileEventByDay(date);
            }
        });
    }
}
