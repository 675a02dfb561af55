package com.ralsadex.android.launcher.widget;

import static org.junit.Assert.assertEquals;

import android.os.Process;
import android.os.UserHandle;

import com.ralsadex.android.launcher.model.PackageItemInfo;
import com.ralsadex.android.launcher.model.WidgetItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/** M10: a package's widget row lists own-profile widgets first, then by label, area and height. */
@RunWith(RobolectricTestRunner.class)
public class WidgetOrderTest {

    @Test
    public void rowOrdersItsWidgets() {
        UserHandle me = Process.myUserHandle();
        UserHandle work = UserHandle.getUserHandleForUid(10 * 100000 + 1);
        WidgetItem workClock = new WidgetItem(work, "Clock", 1, 1);
        WidgetItem big = new WidgetItem(me, "Clock", 2, 2);
        WidgetItem wide = new WidgetItem(me, "Clock", 4, 1);
        WidgetItem small = new WidgetItem(me, "Clock", 1, 1);
        WidgetItem alarm = new WidgetItem(me, "Alarm", 4, 4);
        WidgetListRowEntry row = new WidgetListRowEntry(new PackageItemInfo("com.example.clock"),
                new ArrayList<>(Arrays.asList(workClock, big, wide, small, alarm)));
        Collections.sort(row.widgets, new WidgetItemComparator());
        assertEquals(Arrays.asList(alarm, small, wide, big, workClock), row.widgets);
        assertEquals("com.example.clock:5", row.toString());
    }
}
