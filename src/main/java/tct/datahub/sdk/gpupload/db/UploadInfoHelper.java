/*
 * Builds a JSON object that describes the device and one installed app, ready to send as base
 * information with an upload. getBaseInfoJsonObject first fills a SystemInfoModel from
 * GeneralUtils and TimeUtils and an AppMode from the PackageManager. It then copies both into a
 * JSONObject under the BaseFields keys, with the given teyeId first. If a put fails, the error is
 * logged and the partly filled object is still returned.
 */
package tct.datahub.sdk.gpupload.db;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import tct.datahub.sdk.gpupload.model.AppMode;
import tct.datahub.sdk.gpupload.model.SystemInfoModel;
import tct.datahub.sdk.gpupload.utils.GeneralUtils;
import tct.datahub.sdk.gpupload.utils.LanguageUtil;
import tct.datahub.sdk.gpupload.utils.TimeUtils;
import tct.datahub.sdk.gpupload.utils.TimerLog;

/**
 * Get System and App info
 */

public class UploadInfoHelper {

    private static final String TAG = "BaseInfoHelper";

    /**
     * Make system and app info object.
     * @param teyeId eye id
     * @param context context to get information
     * @return json object
     */
    public static JSONObject getBaseInfoJsonObject(Context context, String teyeId) {
        // Describes the calling app itself by passing its own package name.
        return getBaseInfoJsonObject(context, teyeId, context.getPackageName());
    }

    /**
     * Make system and app info object.
     * @param teyeId eye id
     * @param context context to get information
     * @return json object
     */
    public static JSONObject getBaseInfoJsonObject(Context context, String teyeId, String strPackage) {
        JSONObject object = new JSONObject();

        // Both models are built before the try block, so only JSONException from the puts below is
        // caught; anything these calls throw reaches the caller.
        SystemInfoModel systemInfoModel = makeSystemBaseInfo(context);
        AppMode appMode = UploadInfoHelper.makeAppInfo(context, strPackage);

        try {
            // With Android's org.json, putting a null value removes the key, so a null teyeId or a
            // null model field simply leaves that key out of the result.
            object.put(BaseFields.TEYE_ID, teyeId);

            object.put(BaseFields.DEVICE_NAME, systemInfoModel.getDeviceName());
            object.put(BaseFields.MODEL, systemInfoModel.getModel());
            object.put(BaseFields.BRAND, systemInfoModel.getBrand());
            object.put(BaseFields.COUNTRY_NO, systemInfoModel.getCountryNo());
            object.put(BaseFields.ANDROID_VERSION, systemInfoModel.getAndroidVersion());
            object.put(BaseFields.ROM_VERSION, systemInfoModel.getRomVersion());
            object.put(BaseFields.TIMEZONE, systemInfoModel.getTimeZone());
            object.put(BaseFields.MCC, systemInfoModel.getMcc());

            object.put(BaseFields.APP_NAME, appMode.getAppName());
            object.put(BaseFields.APP_VERSION, appMode.getAppVersion());
            object.put(BaseFields.APP_INSTALL_TIME, appMode.getAppInstallTime());
            object.put(BaseFields.APP_LAST_UPDATE_TIME, appMode.getAppLastUpdateTime());
            object.put(BaseFields.APP_INSTALL_SOURCE, appMode.getAppInstallSource());
            object.put(BaseFields.PACKAGE_NAME, appMode.getPackageName());

        } catch (JSONException e) {
            // Keys after the failing put are skipped, yet the object is still returned to the
            // caller.
            TimerLog.d(TAG, "[getBaseInfoJsonString] put exception!");
            e.printStackTrace();
        }

        return object;
    }

    /**
     * Make system info model.
     * @return model object
     */
    private static SystemInfoModel makeSystemBaseInfo(Context context) {
        SystemInfoModel model = new SystemInfoModel();
        model.setDeviceName(GeneralUtils.getDeviceName());
        model.setModel(GeneralUtils.getDeviceModel());
        model.setBrand(GeneralUtils.getDeviceBrand());
        model.setCountryNo(GeneralUtils.getCountryCode());
        model.setAndroidVersion(GeneralUtils.getAndroidVersion());
        model.setRomVersion(GeneralUtils.getBuildVersion());
        model.setTimeZone(TimeUtils.getTimeZone());
        model.setMcc(GeneralUtils.getMcc(context));
        return model;
    }

    /**
     * Make app info object.
     * @param context context to get information
     * @return model object
     */
    private static AppMode makeAppInfo(Context context) {
        return makeAppInfo(context, context.getPackageName());
    }


    /**
     * Make app info object.
     * @param context context to get information
     * @return model object
     */
    private static AppMode makeAppInfo(Context context, String strPackage) {
        // Every call logs the context and the package name through TimerLog.
        TimerLog.d(TAG, "[makeAppInfo] context="+context+", packageName="+strPackage);
        AppMode appMode = new AppMode();
        PackageManager packageManager = context.getPackageManager();
        // Flags 0 request no optional package details; the scan below stops at the first package
        // whose name equals strPackage.
        List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);
        for (PackageInfo packageInfo : packageInfos) {
            if (packageInfo.packageName.equals(strPackage)) {
                // labelRes is the app label's resource id within its own package; LanguageUtil
                // turns it into the stored app name.
                int labelRes = packageInfo.applicationInfo.labelRes;
                appMode.setAppName(LanguageUtil.getStringToEnglish(context, packageInfo.packageName, labelRes));
                // String concatenation turns a null versionName into the text "null" rather than a
                // null value.
                appMode.setAppVersion("" + packageInfo.versionName);
                appMode.setAppInstallTime(packageInfo.firstInstallTime);
                appMode.setAppLastUpdateTime(packageInfo.lastUpdateTime);
                // The installer name can be null when no installer is recorded, and the JSON then
                // omits appInstallSource.
                appMode.setAppInstallSource(packageManager.getInstallerPackageName(packageInfo.packageName));
                appMode.setPackageName(packageInfo.packageName);
                return appMode;
            }
        }
        // When no installed package matches, for example because of a misspelled name, an AppMode
        // with none of its setters called is returned.
        return appMode;
    }

    /**
     * Code segment constant.
     */
    static final class BaseFields {
        public static final String TEYE_ID = "teyeId";
        public static final String IMEI = "imei";

        public static final String DEVICE_NAME = "deviceName";
        public static final String MODEL = "model";
        public static final String BRAND = "brand";
        public static final String COUNTRY_NO = "countryNo";
        public static final String ANDROID_VERSION = "androidVersion";
        public static final String ROM_VERSION = "romVersion";
        public static final String TIMEZONE = "timeZone";
        public static final String MCC = "mcc";

        public static final String APP_NAME = "appName";
        public static final String APP_VERSION = "appVersion";
        public static final String APP_INSTALL_TIME = "appInstallTime";
        public static final String APP_LAST_UPDATE_TIME = "appLastUpdateTime";
        public static final String APP_INSTALL_SOURCE = "appInstallSource";
        public static final String PACKAGE_NAME = "packageName";

        public static final String EVENT_LIST = "eventList";
    }
}
