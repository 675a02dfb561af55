/*
 * Collects device and build attributes as plain strings: build fields, locale, SIM-derived country
 * and MCC, audio volumes, total RAM, battery capacity, and fields parsed from a reflected system
 * property. Hidden platform classes (SystemProperties, PowerProfile) are reached through
 * reflection. Any exception there is caught, so the result is "" or a zero value instead of a
 * thrown error. The three getCu* methods each call getCU and test it with the same pattern, so
 * they accept the same inputs. Apart from the fixed key constants, the class holds no state.
 */
package tct.datahub.sdk.gpupload.utils;

import android.content.Context;
import android.media.AudioManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GeneralUtils {
    static final String TAG = "GeneralUtils";
    public static final String ANDROID_VERSION = "SAVN";
    public static final String SOFTWARE_VERSION = "SSVN";
    public static final String LANGUAGE = "SLAN";
    public static final String IMEI = "SMEI";
    public static final String CU_REF = "SCUR";
    private static final String WIFI_MAC = "SWMC";
    private static final String ANDROID_ID = "SAID";
    private static final String BATTERY_CAPACITY = "SBCA";
    private static final String FIRMWARE_VERSION = "STRV";
    private static final String SETTINGS_MODEL = "SMOD";
    private static final String SETTINGS_DEVICE = "SDEV";
    private static final String BRAND = "SBRA";
    private static final String IMSI = "SIMS";
    private static final String CU_CUSTOMER = "SCUCU";
    private static final String CU_COUNTRY = "SCUCO";
    private static final String CU_MODEL = "SCUM";
    private static final String DEFAULT_COUNTRY = "SCOU";
    private static final String SETTINGS_FIRST_UPLOAD_TIME = "SFUT";
    private static final String ISFEEDBACK = "UPMO";
    private static final String IMEI1 = "SMEO";
    private static final String IMEI2 = "SMET";
    private static final String TCLID = "STCD";
    private static final String MACHINE_RAM = "SRAM";
    private static final String DEVICE_IDENTIFIER = "SDID";

    private static String getWifiMac(Context mContext) {
        // getConnectionInfo() supplies the MAC, which is read twice: once for the log line and
        // once for the return value.
        WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        TimerLog.d(TAG, "wifi mac is " + wifiInfo.getMacAddress());
        return wifiInfo.getMacAddress();
    }

    public static String getAndroidId(Context mContext) {
        return Settings.Secure.getString(mContext.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    public static String getCuModel() {
        // With matches() the whole string must fit, so only values of exactly two or three
        // hyphen-separated alphanumeric tokens are accepted. The unparenthesized "|" makes ^ and $
        // belong to one alternative each, which matches() makes irrelevant.
        String regex = "^([a-z0-9A-Z]+)-([a-z0-9A-Z]+)|([a-z0-9A-Z]+)-([a-z0-9A-Z]+)-([a-z0-9A-Z]+)$";
        String strInfo = getCU();
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(strInfo);
        if (matcher.matches()) {
            // For a value such as "AB12-2ALGUS1" the first token "AB12" is returned; a
            // non-matching value gives "".
            return strInfo.split("-")[0];
        } else {
            return "";
        }
    }

    public static String getCuCustomer() {
        String regex = "^([a-z0-9A-Z]+)-([a-z0-9A-Z]+)|([a-z0-9A-Z]+)-([a-z0-9A-Z]+)-([a-z0-9A-Z]+)$";
        String strInfo = getCU();
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(strInfo);
        if (matcher.matches()) {
            // Takes characters 2 and 3 of the second token; with "2ALGUS1" that is "LG". A second
            // token shorter than 4 characters makes substring throw, and this is not caught.
            return strInfo.split("-")[1].substring(2, 4);
        } else {
            return "";
        }
    }

    public static String getCuCountry() {
        String regex = "^([a-z0-9A-Z]+)-([a-z0-9A-Z]+)|([a-z0-9A-Z]+)-([a-z0-9A-Z]+)-([a-z0-9A-Z]+)$";
        String strInfo = getCU();
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(strInfo);
        if (matcher.matches()) {
            // Takes characters 4 and 5 of the second token; with "2ALGUS1" that is "US". It needs
            // at least 6 characters, or substring throws.
            return strInfo.split("-")[1].substring(4, 6);
        } else {
            return "";
        }
    }

    public static String getBuildVersion() {
        return Build.DISPLAY;
    }

    public static String getSoftwareVersion() {
        String version = "";
        try {
            // SystemProperties is not public API, so its one-argument get is found and invoked by
            // reflection. Any failure leaves version as "".
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getDeclaredMethod("get", String.class);
            get.setAccessible(true);
            version = (String) get.invoke(c, "ro.tct.sys.ver");
        } catch (Exception e) {
        }
        return version;
    }

    public static String getLanguage() {
        Locale locale = Locale.getDefault();
        String lanugage = locale.getLanguage();
        return lanugage;
    }

    public static String getCountryCode() {
        Locale locale = Locale.getDefault();
        String country = locale.getCountry();
        return country;
    }

    public static String getCountryCode(Context mContext) {
        String countryCode = "";
        TelephonyManager telManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        if (telManager != null) {
            countryCode = telManager.getSimCountryIso();
            // Both paths return the SIM value, so an empty or "null" string is returned as is.
            // Only a missing TelephonyManager yields "".
            if (!TextUtils.isEmpty(countryCode) && !"null".equals(countryCode)) {
                return countryCode;
            }
        }
        return countryCode;
    }

    public static String getMcc(Context mContext) {
        TelephonyManager telephonyManager = (TelephonyManager) mContext
                .getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            int sim_state = telephonyManager.getSimState();
            // The operator string is read only when the SIM is ready. Any other state, or an
            // operator of 3 characters or fewer, returns "".
            if (sim_state == TelephonyManager.SIM_STATE_READY) {
                String iccid = telephonyManager.getSimOperator();
                if (!TextUtils.isEmpty(iccid) && iccid.length() > 3) {
                    // The first three digits of the operator numeric are the mobile country code;
                    // for example, "310260" gives "310".
                    return iccid.substring(0, 3);
                }
            }
        }
        return "";
    }

    public static String getAndroidVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getCU() {
        String strInfo = "";
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            // The two-argument get supplies "" as the default when the property is unset. The
            // result is trimmed so the getCu* pattern is not broken by surrounding whitespace.
            Method get = c.getDeclaredMethod("get", String.class, String.class);
            get.setAccessible(true);
            strInfo = (String) get.invoke(c, "ro.tct.curef", "");
        } catch (Exception e) {
        }
        if (strInfo != null) {
            return strInfo.trim();
        } else {
            return "";
        }
    }

    public static String getVolumes2w(Context mContext) {
        AudioManager audioManager = (AudioManager) mContext.getSystemService(mContext.AUDIO_SERVICE);
        int alarmVolume = audioManager.getStreamVolume(AudioManager.STREAM_ALARM);
        int ringVolume = audioManager.getStreamVolume(AudioManager.STREAM_RING);
        int musicVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        return "alarmVolume is " + alarmVolume + " ringVolume is " + ringVolume + "  mediaVolume is " + musicVolume;
    }

    public static String getTotalMemorySize() {
        String path = "/proc/meminfo";
        String firstLine = null;
        long totalMemorySize = 0;
        BufferedReader br = null;
        try {
            br = new BufferedReader(new InputStreamReader(new FileInputStream(new File(path))));
            firstLine = br.readLine();
            // For a first line like "MemTotal:  3809384 kB", the text between ':' and the first
            // 'k' is "3809384", the size in kB.
            int beginIndex = firstLine.indexOf(':');
            int endIndex = firstLine.indexOf('k');
            firstLine = firstLine.substring(beginIndex + 1, endIndex).trim();
            totalMemorySize = Long.parseLong(firstLine);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // kB divided by 1024*1024 gives GB, rounded up: 3809384 kB is about 3.63, which becomes 4
        // and yields "4GB". A failed read leaves 0 and yields "0GB".
        if (totalMemorySize != 0) {
            float tempvalue = 1024 * 1024;
            float memGB = totalMemorySize / tempvalue;
            totalMemorySize = new Float(Math.ceil(memGB)).intValue();
        }
        return String.valueOf(totalMemorySize + "GB");
    }

    public static String getBatteryCapacity(Context mContext) {
        double batteryCapacity = 0;
        try {
            // PowerProfile is instantiated reflectively with the context. The double result is
            // concatenated as-is, for example "4000.0 mAh", and any failure yields "0.0 mAh".
            Object powerProfile = Class.forName("com.android.internal.os.PowerProfile").getConstructor(Context.class).newInstance(mContext);
            batteryCapacity = (double) Class.forName("com.android.internal.os.PowerProfile").getMethod("getBatteryCapacity").invoke(powerProfile);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return String.valueOf(batteryCapacity + " mAh");
    }

    public static String getFirmwareVersion(Context mContext) {
        // The context is not used; this returns the same Build.DISPLAY value as getBuildVersion.
        return Build.DISPLAY;
    }

    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getDeviceName() {
        return Build.DEVICE;
    }
}
