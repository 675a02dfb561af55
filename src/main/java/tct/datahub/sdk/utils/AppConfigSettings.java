/*
 * Decides whether the SDK runs in GP or ROM mode, stores the app's tracking switch, and routes
 * teyeId storage to the matching backend. Mode comes from isGPVersion, which reads a string
 * resource by name on every call. The tracking switch is kept in SharedPreferences only in GP
 * mode. Its default comes from isDefaultDataHubEnable, whose answer is cached in mCacheConfig
 * after the first lookup. In GP mode the teyeId goes to an XML file through FileUtils; the ROM
 * path delegates to CommonDaoROM. One shared instance holds the Context from the first getInstance
 * call.
 */
package tct.datahub.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.util.HashMap;

import tct.datahub.sdk.rom.CommonDaoROM;

public class AppConfigSettings {
    private static final String TAG = AppConfigSettings.class.getSimpleName();
    private Context mContext;
    public static AppConfigSettings sInstance = null;
    private static final Object sInstanceLock = new Object();
    private String tctDataHubSdkType;
    /**
     * Per-name cache of resource-derived flags, so each resource is resolved at most once per
     * instance; only "default_datahub_enable" is stored here.
     */
    private HashMap<String, Boolean> mCacheConfig = new HashMap<String, Boolean>();
    private String insert_strategy;
    private static String T_EYE_ID = "teyeId";
    
    private AppConfigSettings(Context context) {
        this.mContext = context;
        // No setter exists in this class, so getInstertStrategy-style reads always see
        // INSERT_STRATEGY_ONE.
        insert_strategy = Constants.INSERT_STRATEGY_ONE;
    }
    
    /**
     * The Context passed on later calls is ignored; the instance keeps whichever Context created
     * it.
     */
    public static final AppConfigSettings getInstance(Context context) {
        synchronized (sInstanceLock) {
            if (sInstance == null) {
                sInstance = new AppConfigSettings(context);
            }
        }
        return sInstance;
    }
    
    public void setTrackBehaviorFromApp(boolean isTrackEnable) {
        if (isGPVersion()) {
            // In the "android" process the setter is a no-op, and the getter below falls back to
            // the resource default.
            if ("android".equals(mContext.getPackageName())){
             return;
           }
            SharedPreferences sharedPref = mContext.getSharedPreferences(
            "appTrackConfig", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putBoolean("isTrackEnableFromApp", isTrackEnable);
            // commit writes synchronously, so an immediate getTrackBehaviorFromApp call sees the
            // new value.
            editor.commit();
            LogUtils.d(TAG, "set the track behavior from app ,isTrackEnableFromApp:"+isTrackEnable);
        }
    }
    
    public boolean getTrackBehaviorFromApp() {
        if (isGPVersion()) {
           if ("android".equals(mContext.getPackageName())){
            return isDefaultDataHubEnable();
           }
            SharedPreferences sharedPref = mContext.getSharedPreferences(
             "appTrackConfig", Context.MODE_PRIVATE);
            // If the app never called the setter, the resource default decides, e.g. "off" yields
            // false.
            boolean result = sharedPref.getBoolean("isTrackEnableFromApp", isDefaultDataHubEnable());
            LogUtils.d(TAG, "get track behavior get from app ,isTrackEnableFromApp:"+result);
            return result;
        } else {
            return isDefaultDataHubEnable();
        }
    }
    
    private void setTeyeIdForGP(String teyeId) {
        try{
            // getInstance runs before the arguments are read, so on first use its constructor
            // fills DATAHUB_FILE_PATH before that field is passed.
            FileUtils.getInstance(mContext).writeXml(T_EYE_ID, teyeId,
                FileUtils.DATAHUB_FILE_PATH, FileUtils.TEYEID_FILE_NAME);
        } catch (Exception e) {
            e.printStackTrace();
        } 
    }
    
    /**
     * Returns "" when the file is absent, unreadable or the read throws.
     */
    private String getTeyeIdFromGP() {
        String teyeId = "";
        try {
            teyeId = FileUtils.getInstance(mContext).readXml(T_EYE_ID, FileUtils.DATAHUB_FILE_PATH, FileUtils.TEYEID_FILE_NAME);
            LogUtils.d(TAG, "getTeyeIdFromGP,teyeId: " + teyeId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return teyeId;
    }
    
    public String getInsertStrategy() {
        return insert_strategy;
    }
    
    public void setTeyeIdForROM(String teyeIdForROM) {
        CommonDaoROM.getInstance(mContext).setTeyeIdForROM(
                teyeIdForROM);
    }
    
    public String getTeyeIdFromROM() {
        return CommonDaoROM.getInstance(mContext).getTeyeIdFromROM();
    }
    
    public boolean isGPVersion() {
        // The debug switch is read once in Constants at class load and overrides the resource
        // check.
        if (Constants.DEBUG_FORCE_USE_GP_VERSION) {
            LogUtils.d(TAG, "[isGPVersion] force DEBUG_FORCE_USE_GP_VERSION");
            return true;
        }
        try {
            Resources resources = mContext.getResources(); 
            // A result of 0 means no such resource in that package, and the method falls through
            // to GP.
            int id = resources.getIdentifier(Constants.TCT_DATAHUB_SDK_TYPE, "string", "com.tct");  
            if (0 != id) {
                tctDataHubSdkType = resources.getString(id);
                LogUtils.d(TAG, "tctDataHubSdkType:"+tctDataHubSdkType);
                // Only an exact, case-sensitive match with "ROM" gives false; "GP", any other
                // value, a missing resource or an exception all end in true.
                if (tctDataHubSdkType != null && tctDataHubSdkType.equals(Constants.SDK_TYPE_ROM)) {
                    LogUtils.d(TAG, "this is not GP Version , use ROM datahub-SDK instead.");
                    return false;
                }
            }
        } catch (Resources.NotFoundException e) {
            LogUtils.e(TAG, "Resources.NotFoundException");
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtils.d(TAG, "this is GP Version.");
        return true;
    }
    
    public boolean isDefaultDataHubEnable() {
        String configName = "default_datahub_enable";
        if (null != mCacheConfig.get(configName)) {
            return mCacheConfig.get(configName);
        }
        try {
            Resources resources = mContext.getResources(); 
            int id = resources.getIdentifier(configName, "string", "com.tct");  
            if (0 != id) {
                String tctDataHubEnable = resources.getString(id);
                LogUtils.d(TAG, "isDefaultDataHubEnable:"+tctDataHubEnable);
                // Only the exact string "off" disables; "OFF" or "false" leave the default on.
                if ("off".equals(tctDataHubEnable)) {
                    mCacheConfig.put(configName, false);
                    return false;
                }
            }
        } catch (Resources.NotFoundException e) {
            LogUtils.e(TAG, "Resources.NotFoundException");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // True is cached even after a failed lookup, so the resource is not queried again for this
        // instance.
        mCacheConfig.put(configName, true);
        return true;
    }
}
