/*
 * Application subclass that creates the TctDataHubSdkManager singleton at process start, logging
 * and continuing if that fails.
 */
package tct.datahub.sdk;

import android.app.Application;
import android.util.Log;

public class TctDataHubApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            TctDataHubSdkManager.getInstance(this); // init TctDataHubSdkManager
        } catch (Exception e) {
            Log.i("TctDataHubApp", "TctDataHubApp init TctDataHubSdkManager failed");
        }
    }
}
