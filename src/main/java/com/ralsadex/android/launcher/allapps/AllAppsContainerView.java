package com.ralsadex.android.launcher.allapps;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.ralsadex.android.launcher.R;

/**
 * The all-apps panel; DeviceProfile pads its apps list to the workspace's side margins.
 */
public class AllAppsContainerView extends FrameLayout {

    public AllAppsContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The apps list, which takes the touches that start in the panel's padding. */
    public View getTouchDelegateTargetView() {
        return findViewById(R.id.apps_list_view);
    }
}
