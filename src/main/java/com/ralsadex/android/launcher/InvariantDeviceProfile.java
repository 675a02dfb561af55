package com.ralsadex.android.launcher;

import android.content.Context;

/**
 * The grid and icon sizes of this device, the same in every orientation, and its two DeviceProfiles.
 */
public class InvariantDeviceProfile {

    public int numRows;
    public int numColumns;
    public int numFolderRows;
    public int numFolderColumns;
    public int numHotseatIcons;
    public float iconSize;
    public float landscapeIconSize;
    public float iconTextSize;

    public InvariantDeviceProfile(Context context) {
    }
}
