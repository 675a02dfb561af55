package com.ralsadex.android.launcher.util;

import android.view.View;
import android.view.Window;

/**
 * Sets the status and navigation bars light (dark icons) or dark for what the launcher shows.
 * Several parts each keep a state of their own; the part with the highest index whose state is
 * set decides, and with none set the bars are the theme's again.
 */
public class SystemUiController {

    private static final int FLAG_LIGHT = 1;
    private static final int FLAG_DARK = 2;

    private static final int LIGHT_BARS = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;

    private final Window mWindow;
    private final int[] mStates = new int[5];
    /** The theme's light-bar flags, back when no part decides. */
    private final int mThemeLightBars;

    public SystemUiController(Window window) {
        mWindow = window;
        mThemeLightBars = window.getDecorView().getSystemUiVisibility() & LIGHT_BARS;
    }

    public void updateUiState(int uiState, boolean isLight) {
        updateUiState(uiState, isLight ? FLAG_LIGHT : FLAG_DARK);
    }

    /** flags: FLAG_LIGHT, FLAG_DARK, or 0 to leave the bars to the other parts. */
    public void updateUiState(int uiState, int flags) {
        if (mStates[uiState] == flags) {
            return;
        }
        mStates[uiState] = flags;
        int decided = 0;
        for (int i = mStates.length - 1; i >= 0 && decided == 0; i--) {
            decided = mStates[i];
        }
        View decor = mWindow.getDecorView();
        int oldVis = decor.getSystemUiVisibility();
        int lightBars = decided == FLAG_LIGHT ? LIGHT_BARS
                : decided == FLAG_DARK ? 0 : mThemeLightBars;
        int newVis = (oldVis & ~LIGHT_BARS) | lightBars;
        if (newVis != oldVis) {
            decor.setSystemUiVisibility(newVis);
        }
    }
}
