/*
 * Static helpers that ask the package manager about an installed package (label, version code,
 * install and update times, APK size, installer, uid, system flag) and ask the activity manager
 * for the current process name. Each lookup that catches NameNotFoundException prints the stack
 * trace and returns a fallback instead: "unKnown", -1, 0, false or null. The launcher check
 * compares the context's package and then the name found by getProcessName against one fixed set
 * of package names.
 */
package tct.datahub.sdk.gpupload.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.text.TextUtils;

import java.io.File;

public class AppUtils {

    /**
     * Takes the labelRes resource id from the app's own ApplicationInfo and resolves it through
     * the context's resources; only NameNotFoundException is caught.
     */
    public static String getAppName(Context context) {
        PackageInfo pInfo;
        try {
            pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            int labelRid = pInfo.applicationInfo.labelRes;
            return context.getResources().getString(labelRid);
        } catch (NameNotFoundException e) {
            e.printStackTrace();
            return "unKnown";
        }
    }

    /**
     * Same lookup for the calling app's own package.
     */
    public static int getVersionCode(Context context) {
        return getVersionCode(context, context.getPackageName());
    }

    public static int getVersionCode(Context context, String packageName) {
        // Stays -1 when the package is not found, because the assignment inside the try is
        // skipped.
        int versionCode = -1;
        try {
            versionCode = context.getPackageManager()
                .getPackageInfo(packageName, 0).versionCode;
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * Both time getters return 0 rather than a timestamp when the package is not found.
     */
    public static long getAppFirstInstallTime(Context context, String packageName) {
        try {
            PackageInfo pkg = context.getPackageManager().getPackageInfo(packageName, 0);
            return pkg.firstInstallTime; // 从1970年1月1号以来的毫秒
        } catch (NameNotFoundException e) {
            e.printStackTrace();
            return 0;
        }
    }

    public static long getAppLastUpdateTime(Context context, String packageName) {
        try {
            PackageInfo pkg = context.getPackageManager().getPackageInfo(packageName, 0);
            return pkg.lastUpdateTime; // 从1970年1月1号以来的毫秒
        } catch (NameNotFoundException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Byte length of the file at sourceDir, the package's base APK; File.length also gives 0 when
     * that path can't be read, the same value an unknown package returns.
     */
    public static long getAppSize(Context context, String packageName) {
        try {
            ApplicationInfo applicationInfo = context.getPackageManager()
                .getApplicationInfo(packageName, 0);
            File dir = new File(applicationInfo.sourceDir);
            return dir.length();
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Passes the package manager's answer straight through with nothing caught; the result can be
     * null when no installer was recorded.
     */
    public static String getAppInstaller(Context context, String packageName) {
        return context.getPackageManager().getInstallerPackageName(packageName);
    }

    /**
     * Linux uid assigned to the package, or 0 if it is not found.
     */
    public static int getAppUid(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0).applicationInfo.uid;
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Tests the FLAG_SYSTEM bit in ApplicationInfo.flags; false covers both ordinary packages and
     * packages that are not found.
     */
    public static boolean isSystemApp(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        boolean isSystemApp = false;
        ApplicationInfo appInfo = null;
        try {
            appInfo = pm.getApplicationInfo(packageName, 0);
            if (appInfo != null && (appInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0) {
                isSystemApp = true;
            }
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        return isSystemApp;
    }

    /**
     * Returns the package name reported by the package manager for this
     * context's package, or null if it cannot be found.
     * @param context Context
     * @return The package name of the app
     */
    public static String getPackageName(Context context) {
        String packageName = null;
        PackageInfo pInfo;
        try {
            pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            packageName = pInfo.packageName;
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        return packageName;
    }

    /**
     * Exact match against three fixed names; a null name gives false because equals is called on
     * the literals.
     */
    public static boolean isTctLauncher(String packageName) {
        boolean result = "com.ralsadex.android.launcher".equals(packageName)
                || "com.tct.simplelauncher".equals(packageName)
                || "com.tct.kidsmode".equals(packageName);
        return result;
    }
    /**
     * True only when the context's package and the current process name both match one of these
     * names, so a process named with a suffix, such as the package name plus ":push", gives false,
     * and so does a null process name.
     */
    public static boolean isTctLauncherMainProccess(Context context) {
        String packageName = context.getPackageName();
        if (isTctLauncher(packageName)) {
            String processName = getProcessName(context);
            if (!TextUtils.isEmpty(processName)
                    && ("com.ralsadex.android.launcher".equals(processName)
                    || "com.tct.kidsmode".equals(processName)
                    || "com.tct.simplelauncher".equals(processName))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Matches Process.myPid() against the running app processes; returns null when the service or
     * list is missing, the list is empty, or no pid matches.
     */
    public static String getProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager mActivityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        if (mActivityManager != null
                &&  mActivityManager.getRunningAppProcesses() != null
                &&  mActivityManager.getRunningAppProcesses().size() > 0) {
            for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager
                    .getRunningAppProcesses()) {
                if (appProcess.pid == pid) {
                    TimerLog.d("[getProcessName] processName = " + appProcess.processName + ", pid="+pid);
                    return appProcess.processName;
                }
            }
        }
        return null;
    }

}
