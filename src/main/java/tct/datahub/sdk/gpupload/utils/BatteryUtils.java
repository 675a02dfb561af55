/*
 * Battery-related setting names, intent actions and data keys, plus two private readers: one for
 * the status-bar percentage setting and one that turns the level and scale extras of a
 * battery-changed intent into a percentage.
 */
package tct.datahub.sdk.gpupload.utils;

import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Build;
import android.provider.Settings;

public class BatteryUtils {
    private static final String TAG = "BatteryUtils";

    public static final String BATTERY_LEVEL_AT7PM = "SB7P";  // Battery level at 7PM
    public static final String BATTERY_LEVEL_AT7AM = "SB7A";  // Battery level at 7AM
    public static final String BATTERY_LEVEL_AT1PM = "SB1P";  // Battery level at 1PM
    public static final String Battery_CHARGE_TIME = "SETTINGS_BATTERY_CHARGE_TIME";
    public static final String BATTERY_AC_CHARGE_TIME = "SETTINGS_BATTERY_AC_CHARGE_TIME";
    public static final String BATTERY_USB_CHARGE_TIME = "SETTINGS_BATTERY_USB_CHARGE_TIME";
    public static final String BATTERY_WIRELESS_CHARGE_TIME = "SETTINGS_BATTERY_WIRELESS_CHARGE_TIME";
    public static final String BATTERY_OTHER_CHARGE_TIME = "SETTINGS_BATTERY_OTHER_CHARGE_TIME";
    public static final String BATTERY_DRAIN_GRADIENT = "BATTERY_DRAIN_GRADIENT";
    public static final String BATTERY_CHARGE_GRADIENT = "BATTERY_CHARGE_GRADIENT";
    public static final String CHARGE_GRADIENT_ACTION =
            "com.tct.action.CHARGE_GRADIENT_ACTION";
    public static final String DRAIN_GRADIENT_ACTION =
            "com.tct.action.DRAIN_GRADIENT_ACTION";
    public static final String BATTERY_CHARGE_INFO = "BATTERY_CHARGE_INFO";
    public static final String BATTERY_CHARGE_CYCLE_ONE = "BATTERY_CHARGE_CYCLE_ONE";
    public static final String BATTERY_CHARGE_CYCLE_TWO = "BATTERY_CHARGE_CYCLE_TWO";
    private static final String BATTERY_PERCENTAGE =
            "SETTINGS_BATTERY_PERCENTAGE_ENABLED";
    private static final String APP_TOP_BATTERY = "SETTINGS_APP_TOP_BATTERY";

    /**
     * Reads the status-bar battery-percent setting, whose name differs before and after Android O;
     * -1 comes back when the setting is absent, so the initial 0 is always overwritten.
     */
    private static int getBatteryPercentage(Context context) {
        int curShowPercentage = 0;
        String libStr;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            libStr = "status_bar_show_battery_percent";
        } else {
            libStr = "show_statusbar_battery_percentage";
        }
        curShowPercentage = Settings.System.getInt(context.getContentResolver(), libStr, -1);
        return curShowPercentage;
    }

    /**
     * Scales the raw level to 0–100 with integer division: level 3 of scale 4 gives 300/4 = 75,
     * and 2 of 3 truncates to 66. Missing extras default to level 0 and scale 100, giving 0.
     */
    private static int getBatteryLevel(Intent batteryChangedIntent) {
        int level = batteryChangedIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        int scale = batteryChangedIntent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        int batteryLevel = level * 100 / scale;
        return batteryLevel;
    }
}
