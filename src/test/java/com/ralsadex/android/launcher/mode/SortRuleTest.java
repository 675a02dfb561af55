package com.ralsadex.android.launcher.mode;

import static org.junit.Assert.assertEquals;

import android.content.ComponentName;
import android.content.Context;

import com.ralsadex.android.launcher.AppInfo;
import com.ralsadex.android.launcher.allapps.AppInfoComparator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** M4: each sort rule orders apps as it says. */
@RunWith(RobolectricTestRunner.class)
public class SortRuleTest {

    static AppInfo app(String title, String label) {
        AppInfo a = new AppInfo();
        a.title = title;
        a.mLabel = label;
        a.componentName = new ComponentName("pkg." + title, "Main");
        return a;
    }

    static String titles(List<AppInfo> apps) {
        StringBuilder sb = new StringBuilder();
        for (AppInfo a : apps) sb.append(a.title).append(' ');
        return sb.toString().trim();
    }

    @Test
    public void nameAndSectionRules() {
        Context context = RuntimeEnvironment.getApplication();
        List<AppInfo> apps = new ArrayList<>(Arrays.asList(
                app("banana", "B"), app("2048", "#"), app("Apple", "A"), app("apricot", "A")));
        Collections.sort(apps, new AppInfoComparator(context));
        assertEquals("Apple apricot banana 2048", titles(apps));
        Collections.sort(apps, new AppInfoNameAndLabelComparator(context));
        assertEquals("2048 Apple apricot banana", titles(apps));
    }
}
