/*
 * Picks the maker-specific notch helper for the current ROM and caches it. NotchCompatFactory
 * reaches getNotchCompatImpl by reflection on builds older than Android P, which is why the class
 * and method are kept. A null return means no special handling, and the factory then uses the base
 * NotchCompat instead.
 */
package com.ralsadex.android.launcher.compat;

import android.support.annotation.Keep;

import com.ralsadex.android.launcher.common_lib.RomUtils;

/**
 * The factory through which to create an instance of notch compat
 * on the current system ROM.
 *
 */
@Keep
public class NotchCompatFactoryImpl extends NotchCompatFactory {

    public static final String TAG = "NotchCompat";

    private static NotchCompat sInstance;
    private static final Object sInstanceLock = new Object();

    /**
     * @return the compat object of notch screen by current rom.
     */
    @Keep
    public static NotchCompat getNotchCompatImpl() {
        synchronized (sInstanceLock) {
            // A null result is not remembered, so for lge and unlisted makers the manufacturer is
            // looked up again on every call.
            if (sInstance == null) {
                // Cases are matched exactly against lowercase maker names.
                switch (RomUtils.getDeviceManufacturer()) {
                    case "huawei":
                        sInstance = new NotchCompatHuawei();
                        break;
                    case "lge":
                        sInstance = null;
                        break;
                    case "vivo":
                        sInstance = new NotchCompatVivo();
                        break;
                    case "oppo":
                        sInstance = new NotchCompatOppo();
                        break;
                    case "xiaomi":
                        sInstance = new NotchCompatXiaomi();
                        break;
                    case "oneplus":
                        sInstance = new NotchCompatOneplus();
                        break;
                    default:
                        sInstance = null;
                }
            }
            return sInstance;
        }
    }
}
