/*
 * Sends each event to the data hub SDK. DataHubManager.getInstance creates this class by
 * reflection through its public Context constructor. The three-argument log_select_content
 * delegates to the four-argument one with a null value. The four-argument one builds a payload of
 * content-type name, item name, item id and optional value, then tracks it with the item id as the
 * event name.
 */
package com.ralsadex.android.launcher.datahub;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import tct.datahub.sdk.TctDataHubConstants;
import tct.datahub.sdk.TctDataHubSdkManager;
import tct.datahub.sdk.utils.AppConfigSettings;

public class DataHubManagerImpl extends DataHubManager {
    private static final String TAG = "DataHubManagerImpl";
    private static final boolean DEFAULT_ENABLE_DATA_HUB = true;

    private static final Object sInstanceLock = new Object();
    private static DataHubManager sInstance = null;

    private TctDataHubSdkManager mTctDataHubSdkManager;

    /**
     * This constructor must stay public and take a Context, or getInstance cannot find it and
     * falls back to the no-op base class. It also calls setTrackBehaviorFromApp(true) on the SDK's
     * app configuration.
     */
    public DataHubManagerImpl(Context context) {
        super(context);
        mTctDataHubSdkManager = TctDataHubSdkManager.getInstance(context);
        AppConfigSettings.getInstance(context).setTrackBehaviorFromApp(true);
    }

    @Override
    protected void log_select_content(CONTENT_TYPE type, String itemName, String itemId) {
        // A null value makes the four-argument overload leave the VALUE key out of the payload.
        log_select_content(type, itemName, itemId, null);
    }

    @Override
    protected void log_select_content(CONTENT_TYPE type, String itemName, String itemId, String
            value) {
        // If the SDK manager is null, no event is sent and a stack trace is logged instead, which
        // shows which log call was lost.
        if (mTctDataHubSdkManager != null) {
            Map<String, Object> values = new HashMap<>();
            values.put(BaseDataHubManager.Param.CONTENT_TYPE, type.getName());
            values.put(BaseDataHubManager.Param.ITEM_NAME, itemName);
            values.put(BaseDataHubManager.Param.ITEM_ID, itemId);
            // A null or empty value is left out of the map. For example, a CELL_OPEN setting event
            // carries only three keys.
            if (value != null && !value.equals("")) {
                values.put(BaseDataHubManager.Param.VALUE, value);
            }
            // The item id serves both as the SDK event name and as the ITEM_ID entry in the
            // payload.
            mTctDataHubSdkManager.trackEventInfo(TctDataHubConstants.TYPE_RECORD_BY_TIME, itemId,
                    values);
        } else {
            Log.e(TAG, Log.getStackTraceString(new Throwable()));
        }
    }
}
