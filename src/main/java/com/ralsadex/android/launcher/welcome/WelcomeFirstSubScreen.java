/*
 * Shows the welcome greeting by setting the title and detail text of the shared subscreen layout;
 * nothing needs preparing before it is shown, so beforShow is empty.
 */
package com.ralsadex.android.launcher.welcome;

import android.content.Context;
import android.widget.TextView;

import com.ralsadex.android.launcher.Launcher;
import com.ralsadex.android.launcher.R;

/**
 * The first welcome screen: a greeting before the setup steps.
 */
public class WelcomeFirstSubScreen extends WelcomeSubScreen {

    public WelcomeFirstSubScreen(Launcher launcher, WelcomeSubScreen nextScreen) {
        super(launcher, nextScreen);
    }

    @Override
    protected void initSubScreen(Context context) {
        // Inflated without a parent; both text views set below must exist in welcome_subscreen, or
        // findViewById returns null and the setText call throws.
        contentView = mInflater.inflate(R.layout.welcome_subscreen, null);
        ((TextView) contentView.findViewById(R.id.tv_welcome_title)).setText(R.string.welcome_title);
        ((TextView) contentView.findViewById(R.id.tv_welcome_title_detail))
                .setText(R.string.welcome_content);
    }

    @Override
    protected void beforShow() {
    }
}
