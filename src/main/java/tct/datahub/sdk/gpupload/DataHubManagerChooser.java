/*
 * Chooses the IDataHubManager the SDK talks to: the in-process DataHubLocalManagerService for GP
 * builds, or otherwise the system data hub service fetched through reflection. For GP builds, the
 * demo app and the launcher get a local service only in their main process and null in any other
 * process. Every other app gets one in whichever process calls. Each result is cached in a static
 * field, so later calls return the first instance found.
 */
package tct.datahub.sdk.gpupload;

import android.content.Context;
import android.os.IBinder;

import com.tct.internal.datahub.IDataHubManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import tct.datahub.sdk.gpupload.utils.AppUtils;
import tct.datahub.sdk.gpupload.utils.TimerLog;
import tct.datahub.sdk.utils.AppConfigSettings;

public class DataHubManagerChooser {

    private static final String TAG = "DataHubManagerChooser";

    private static IDataHubManager sDataHubRemoteService = null;
    private static IDataHubManager sDataHubLocalService = null;

    public static IDataHubManager getDataHubManagerInstance(Context context) {
        TimerLog.d(TAG, "[getDataHubManagerInstance] getPackageName=" + context.getPackageName());
        if (AppConfigSettings.getInstance(context).isGPVersion()) {
            if ("com.tct.datahubdemo2".equals(context.getPackageName())) { // only for GP dataHub test Demo
                String proccesesName = AppUtils.getProcessName(context);
                TimerLog.d(TAG, "[getDataHubManagerInstance] proccesesName=" + proccesesName);
                // The process name is compared with the package name, which is the default name of
                // an app's main process on Android.
                if ("com.tct.datahubdemo2".equals(proccesesName)) {
                    return getLocalDataHubService(context);
                } else {
                    return null;
                }
            } else if (AppUtils.isTctLauncher(context.getPackageName())) { // only for Launcher GP init DataHub
                if (AppUtils.isTctLauncherMainProccess(context)) {
                    return getLocalDataHubService(context);
                } else {
                    return null;
                }
            } else { // For all GP app init local DataHub
                return getLocalDataHubService(context);
            }
        } else {
            return getDataHubRemoteService();
        }
    }

    private static IDataHubManager getDataHubRemoteService() {
        if (null != sDataHubRemoteService)
            return sDataHubRemoteService;
        try {
            Class<?> c = Class.forName("android.os.ServiceManager");
            Method m = c.getMethod("getService", new Class[]{String.class});
            // android.os.ServiceManager is hidden from the public SDK, so it is reached through
            // reflection; getService is static, so the receiver is null.
            IBinder b = (IBinder) m.invoke(null, new Object[]{"tct_service_datahub"});
            // asInterface returns null for a null binder, so if the service is not registered the
            // field stays null and the next call tries again.
            sDataHubRemoteService = IDataHubManager.Stub.asInterface(b);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (Exception e) {
            // Each failure is only printed, which leaves the field null and gives the caller null.
            e.printStackTrace();
        }
        TimerLog.d(TAG, "[getDataHubManager]  sDataHubRemoteService=" + sDataHubRemoteService);
        return sDataHubRemoteService;
    }

    private static IDataHubManager getLocalDataHubService(Context context) {
        // This check is not synchronized, but DataHubLocalManagerService.getInstance is, so
        // concurrent first calls still share one instance.
        if (null != sDataHubLocalService)
            return sDataHubLocalService;
        sDataHubLocalService = DataHubLocalManagerService.getInstance(context);
        return sDataHubLocalService;
    }
}
