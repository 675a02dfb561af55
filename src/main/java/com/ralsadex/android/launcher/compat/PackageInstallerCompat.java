package com.ralsadex.android.launcher.compat;

import android.content.Context;
import android.content.pm.PackageInstaller;

import java.util.HashMap;

/**
 * The packages that are being installed: their items stay on the home screen while the install runs.
 */
public class PackageInstallerCompat {

    private final PackageInstaller mInstaller;

    /** A view of the system service for the context's application; cheap, so not kept. */
    public static PackageInstallerCompat getInstance(Context context) {
        return new PackageInstallerCompat(context.getApplicationContext());
    }

    private PackageInstallerCompat(Context context) {
        mInstaller = context.getPackageManager().getPackageInstaller();
    }

    /** Reads the install sessions of the device; returns them by the package that they install. */
    public HashMap<String, PackageInstaller.SessionInfo> updateAndGetActiveSessionCache() {
        HashMap<String, PackageInstaller.SessionInfo> sessions = new HashMap<>();
        for (PackageInstaller.SessionInfo info : mInstaller.getAllSessions()) {
            if (info.getAppPackageName() != null) {
                sessions.put(info.getAppPackageName(), info);
            }
        }
        return sessions;
    }
}
