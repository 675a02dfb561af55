package com.ralsadex.android.launcher.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ralsadex.android.launcher.Launcher;

/**
 * The widgets panel. Its labels take the text colour that the wallpaper calls for.
 */
public class WidgetsContainerView extends FrameLayout {

    public WidgetsContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Gives the panel's labels the launcher's text colour for the current wallpaper. */
    public void changeWidgetsViewTheme() {
        setTextColor(this, Launcher.getLauncher(getContext()).getColorfulChanger().getSupportsDarkTextColor());
    }

    private static void setTextColor(View v, int color) {
        if (v instanceof TextView) {
            ((TextView) v).setTextColor(color);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                setTextColor(((ViewGroup) v).getChildAt(i), color);
            }
        }
    }
}
