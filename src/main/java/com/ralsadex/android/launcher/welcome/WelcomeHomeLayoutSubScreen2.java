package com.ralsadex.android.launcher.welcome;

import com.ralsadex.android.launcher.Launcher;

/**
 * The home screen layout step of the Google Play chain, between the permission and wallpaper
 * screens; the choice works as on the single-step chain.
 */
public class WelcomeHomeLayoutSubScreen2 extends WelcomeHomeLayoutSubScreen {

    public WelcomeHomeLayoutSubScreen2(Launcher launcher, WelcomeSubScreen nextScreen) {
        super(launcher, nextScreen);
    }
}
