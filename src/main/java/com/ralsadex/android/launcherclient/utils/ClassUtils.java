package com.ralsadex.android.launcherclient.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Where a package's code lies, for loading its classes.
 */
public class ClassUtils {

    /** The APK files of the package behind the context: the base APK, then its splits. */
    public static List<String> getSourcePaths(Context context) throws IOException {
        ApplicationInfo info = context.getApplicationInfo();
        List<String> paths = new ArrayList<>();
        if (info.sourceDir == null) {
            throw new IOException("No source for " + context.getPackageName());
        }
        paths.add(new File(info.sourceDir).getCanonicalPath());
        if (info.splitSourceDirs != null) {
            for (String split : info.splitSourceDirs) {
                paths.add(new File(split).getCanonicalPath());
            }
        }
        return paths;
    }
}
