package com.ralsadex.android.launcher.common_lib;

import android.os.Build;

import java.util.Locale;

/**
 * Tells the phone maker and the chip vendor of this device from its build fields.
 */
public class RomUtils {

    /** The maker in lower case ("huawei", "xiaomi", "oneplus", ...). */
    public static String getDeviceManufacturer() {
        return Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase(Locale.ROOT);
    }

    public static boolean isHuaWei() {
        return "huawei".equals(getDeviceManufacturer());
    }

    public static boolean isSmartisan() {
        return "smartisan".equals(getDeviceManufacturer());
    }

    public static boolean isHardWareVendorQualcomm() {
        return hardware().contains("qcom");
    }

    public static boolean isHardWareVendorMediaTek() {
        return hardware().startsWith("mt");
    }

    private static String hardware() {
        return Build.HARDWARE == null ? "" : Build.HARDWARE.toLowerCase(Locale.ROOT);
    }
}
