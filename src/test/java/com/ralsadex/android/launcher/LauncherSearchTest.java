package com.ralsadex.android.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ralsadex.android.launcher.search.app.AppDataTransfer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Search as the launcher joins it: the apps that it finds. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class LauncherSearchTest {

    @Test
    public void appsAreBoundIntoTheAppsPanelAndSearch() throws Exception {
        AppDataTransfer.getInstance().clear();
        Launcher launcher = LauncherStartTest.startWithDefaultFavorites();
        RecyclerView list = launcher.findViewById(R.id.apps_list_view);
        int count = list.getAdapter().getItemCount();
        assertTrue(count >= 11);
        assertEquals(count, AppDataTransfer.getInstance().getApps().size());

        launcher.getAppsView().setVisibility(View.VISIBLE);
        shadowOf(Looper.getMainLooper()).idle();
        BubbleTextView icon = (BubbleTextView) list.getChildAt(0);
        icon.performClick();
        assertEquals(((AppInfo) icon.getTag()).componentName,
                shadowOf(launcher).getNextStartedActivity().getComponent());
    }
}
