/*
 * Builds a Launcher over the default workspace apps, calls its dump, and reads back the messages
 * logged under the "screeninfo" tag through Robolectric's ShadowLog. The test checks the child
 * count and the absence of certain markers, then checks that a second dump made straight after is
 * cut short with a message.
 */
package com.ralsadex.android.launcher.util;

import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.ralsadex.android.launcher.Launcher;
import com.ralsadex.android.launcher.ProcessSingletons;
import com.ralsadex.android.launcher.TestApps;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.io.StringWriter;

/** The activity's dump logs the current page's cells, items and rows, which agree. */
@RunWith(RobolectricTestRunner.class)
public class DumpScreenInfoTest {

    @After
    public void tearDown() {
        ProcessSingletons.reset();
    }

    /**
     * Joins every captured "screeninfo" message in log order, one per line. Because of the
     * trailing newline, the last message can be checked with endsWith.
     */
    private static String screenInfo() {
        StringBuilder sb = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("screeninfo")) {
            sb.append(item.msg).append('\n');
        }
        return sb.toString();
    }

    @Test
    public void dumpLogsTheCurrentPage() throws Exception {
        // The class has no @Before, so the test resets the singletons itself before installing
        // apps and starting the launcher.
        ProcessSingletons.reset();
        Context context = RuntimeEnvironment.getApplication();
        TestApps.installDefaultWorkspaceApps(context);
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        TestApps.waitForModel();

        launcher.dump("", new FileDescriptor(), new PrintWriter(new StringWriter()), new String[0]);
        String info = screenInfo();
        // The whole log text is passed as the assertion message, so a failure prints what was
        // logged.
        assertTrue(info, info.contains("childView count:5"));
        assertTrue(info, !info.contains("(3)") && !info.contains("(4)") && !info.contains("(6)"));
        // A second dump within 3 s is skipped.
        launcher.dump("", new FileDescriptor(), new PrintWriter(new StringWriter()), new String[0]);
        // The log keeps the first dump's lines, so only the end of the combined text shows that
        // the second dump stopped early.
        assertTrue(screenInfo().endsWith("dumpScreenInfo() Time Interval, break.\n"));
    }
}
