/*
 * Decides whether the first-launch welcome flow should run, builds its chain of sub-screens and
 * attaches the first one to the launcher window's decor view. When the last page finishes, it
 * undoes the welcome state. The sub-screens are built in a background task, and the first one is
 * shown in that task's post-execute callback. The static oldFlags is shared by the two
 * setStatusBarTextColor calls, so the call with true must come before the call with false.
 */
package com.ralsadex.android.launcher.welcome;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

import com.ralsadex.android.launcher.Launcher;
import com.ralsadex.android.launcher.LauncherApplication;
import com.ralsadex.android.launcher.Utilities;
import com.ralsadex.android.launcher.compat.UserManagerCompat;
import com.ralsadex.android.launcher.fcm.FCMUtils;
import com.tct.common.concurrent.AsyncTaskExecutors;

public class WelcomeScreenManager {
    private final static int STATUS_BAR_DISABLE_BACK = 0x00400000;
    private final static int STATUS_BAR_DISABLE_HOME = 0x00200000;

    /**
     * Runs only if all three hold: the user is not a demo user, the application still marks this
     * as the first launch, and the remote FCMUtils flag is set. When the flag is off, the
     * first-launch mark is cleared here as a side effect.
     */
    public static boolean shouldDisplayWelcomeScreen(Context context) {
        FCMUtils fcmUtils = FCMUtils.getInstance(context);
        boolean force_show = fcmUtils.getBoolean("def_launcher_show_firstLaunchedWelcomeScreen");
        if (!force_show) {
            LauncherApplication.setInsFirstLaunched(false);
        }
        return !(UserManagerCompat.getInstance(context).isDemoUser())
                && LauncherApplication.isFirstTimeLaunched() && force_show;
    }

    public static boolean mayShowWelcomeScreen(Launcher launcher) {
        if (!shouldDisplayWelcomeScreen(launcher)) {
            return false;
        }
        final View content = launcher.getWindow().getDecorView();
        if (content == null) {
            return false;
        }

        // Each screen's constructor inflates its views through initSubScreen, so all of that
        // happens inside doInBackground.
        AsyncTask<Void, Void, WelcomeSubScreen> showWelcomeScreenTask =
                new AsyncTask<Void, Void, WelcomeSubScreen>() {
                    @Override
                    protected WelcomeSubScreen doInBackground(Void... args) {
                        WelcomeSubScreen firstScreen = null;
                        // The chain is built back to front, because each constructor takes its
                        // successor. The shown order is First, Permission, HomeLayout2, then
                        // Wallpaper, which ends the flow with a null next. Other builds show a
                        // single home-layout page.
                        if (Utilities.isBuildForGooglePlay()) {
                            WelcomeWallPaperSubScreen mWelcomeWallpaperSubScreen =
                                    new WelcomeWallPaperSubScreen(launcher, null);
                            WelcomeHomeLayoutSubScreen2 mWelcomeHomeLayout2 =
                                    new WelcomeHomeLayoutSubScreen2(launcher,
                                            mWelcomeWallpaperSubScreen);
                            WelcomePermissionSubScreen mWelcomePermission =
                                    new WelcomePermissionSubScreen(launcher,
                                            mWelcomeHomeLayout2);
                            firstScreen = new WelcomeFirstSubScreen(launcher, mWelcomePermission);
                        } else {
                            firstScreen = new WelcomeHomeLayoutSubScreen(launcher, null);
                        }
                        return firstScreen;
                    }

                    @Override
                    protected void onPostExecute(WelcomeSubScreen nextScreen) {
                        // The light-bar and disable flags are applied just before the first page
                        // is attached.
                        setStatusBarTextColor(launcher, true);
                        nextScreen.showSubScreen((ViewGroup) content);
                        super.onPostExecute(nextScreen);
                    }
                };
        AsyncTaskExecutors.createThreadPoolExecutor()
                .submit("welcomeScreen", showWelcomeScreenTask, new Void[]{});
        // True means the task was submitted, not that a page is already on screen.
        return true;
    }

    /**
     * Reset order: drop the launcher's current welcome page, clear the first-launch mark, restore
     * the saved system UI flags, then hand control back to the launcher.
     */
    public static void onWelcomeFinished(Launcher launcher) {
        launcher.setCurrentWelComePage(null);
        LauncherApplication.setInsFirstLaunched(false);
        setStatusBarTextColor(launcher, false);
        launcher.onWelcomeFinish();
    }

    /**
     * Holds the system UI flags captured when the welcome flow starts; it is 0 if nothing was
     * captured yet.
     */
    static int oldFlags = 0;

    /**
     * With true, it saves the current flags, then ORs in light status and navigation bars plus the
     * two disable constants. With false, it writes the saved value back unchanged.
     * LIGHT_NAVIGATION_BAR needs API 26, hence the TargetApi annotation.
     */
    @TargetApi(Build.VERSION_CODES.O)
    protected static void setStatusBarTextColor(Launcher launcher, boolean isWelcome) {
        if (isWelcome) {
            oldFlags = launcher.getWindow().getDecorView().getSystemUiVisibility();
            int newFlag = oldFlags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            newFlag = newFlag | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
            newFlag = newFlag | STATUS_BAR_DISABLE_HOME;
            newFlag = newFlag | STATUS_BAR_DISABLE_BACK;
            launcher.getWindow().getDecorView().setSystemUiVisibility(newFlag);
        } else {
            launcher.getWindow().getDecorView().setSystemUiVisibility(oldFlags);
        }
    }
}
