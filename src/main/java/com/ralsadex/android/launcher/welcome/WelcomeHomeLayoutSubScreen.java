/*
 * Lets the user pick a home screen with or without an app drawer. The shared subscreen layout gets
 * this screen's title and detail text, and the two option rows are added into its main_content.
 * Taps on a row go through check, which keeps exactly one radio button on, and beforShow starts
 * the pair from the manager's current mode. Next either moves on at once when nothing changed, or
 * saves the choice, asks LauncherModeManager to switch and waits for onModeDataInitFinish before
 * moving on. While isBackgroundProcessing is true, every tap is ignored.
 */
package com.ralsadex.android.launcher.welcome;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ralsadex.android.launcher.Launcher;
import com.ralsadex.android.launcher.R;
import com.ralsadex.android.launcher.Utilities;
import com.ralsadex.android.launcher.mode.LauncherModeManager;
import com.ralsadex.android.launcher.mode.LauncherModeManager.LauncherMode;

/**
 * Drawer or home-only. Next applies a changed choice through LauncherModeManager and moves on
 * once the home screen has been rebuilt, with the progress dialog up meanwhile.
 */
public class WelcomeHomeLayoutSubScreen extends WelcomeSubScreen
        implements LauncherModeManager.LauncherModeChangeProcessingListener {
    private RadioButton mWithDrawer;
    private RadioButton mWithoutDrawer;

    public WelcomeHomeLayoutSubScreen(Launcher launcher, WelcomeSubScreen nextScreen) {
        super(launcher, nextScreen);
    }

    @Override
    protected void initSubScreen(Context context) {
        contentView = mInflater.inflate(R.layout.welcome_subscreen, null);
        ((TextView) contentView.findViewById(R.id.tv_welcome_title))
                .setText(R.string.home_screen_layout_title);
        ((TextView) contentView.findViewById(R.id.tv_welcome_title_detail))
                .setText(R.string.welcome_home_layout_content);
        // With attachToRoot true, inflate returns the root that was passed, so rows is
        // main_content itself and the finds below search inside it.
        View rows = mInflater.inflate(R.layout.fragment_home_screen_layout,
                (ViewGroup) contentView.findViewById(R.id.main_content), true);
        rows.findViewById(R.id.with_drawer).setOnClickListener(this);
        rows.findViewById(R.id.without_drawer).setOnClickListener(this);
        mWithDrawer = rows.findViewById(R.id.rbt_with_drawer);
        mWithoutDrawer = rows.findViewById(R.id.rbt_without_drawer);
        // The buttons are not clickable themselves, so a tap reaches the row's listener and check
        // keeps the pair exclusive.
        mWithDrawer.setClickable(false);
        mWithoutDrawer.setClickable(false);
    }

    @Override
    protected void beforShow() {
        // applyMode compares the checked button against this same isDrawerMode value to decide
        // whether a change is needed.
        check(LauncherModeManager.getInstance(mContext).isDrawerMode());
    }

    private void check(boolean withDrawer) {
        mWithDrawer.setChecked(withDrawer);
        mWithoutDrawer.setChecked(!withDrawer);
    }

    @Override
    public void onClick(View view) {
        // This keeps Next from starting a second mode change while one is still running.
        if (isBackgroundProcessing()) {
            return;
        }
        switch (view.getId()) {
            case R.id.with_drawer:
                check(true);
                break;
            case R.id.without_drawer:
                check(false);
                break;
            case R.id.next_screen:
                applyMode();
                break;
            default:
                break;
        }
    }

    private void applyMode() {
        LauncherModeManager manager = LauncherModeManager.getInstance(mContext);
        boolean withDrawer = mWithDrawer.isChecked();
        // An unchanged choice needs no rebuild and no listener. For example, with drawer mode on
        // and with_drawer checked, this goes straight to showNextScreen.
        if (manager.isDrawerMode() == withDrawer) {
            showNextScreen();
            return;
        }
        // The choice is stored under the manager's pref key before the switch is requested.
        Utilities.getPrefs(mContext).edit()
                .putBoolean(LauncherModeManager.LAUNCHER_MODE_PREF_KEY, withDrawer).apply();
        // The listener and the dialog are set up before setLauncherMode is called, so the finish
        // report of this change is not missed.
        manager.addChangeModeProcessingListener(this);
        showProgressDialog();
        manager.setLauncherMode(withDrawer ? LauncherMode.WITH_DRAWER : LauncherMode.WITHOUT_DRAWER,
                true);
    }

    @Override
    public void onModeDataInitFinish(boolean processing) {
        // Reports that still say processing, or that arrive while isBackgroundProcessing is false,
        // are ignored. Only the end of this screen's own change removes the listener, hides the
        // dialog and moves on.
        if (!processing && isBackgroundProcessing()) {
            LauncherModeManager.getInstance(mContext).removeChangeModeProcessingListener(this);
            hideProgressDialog();
            showNextScreen();
        }
    }
}
