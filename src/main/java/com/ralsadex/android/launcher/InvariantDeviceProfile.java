package com.ralsadex.android.launcher;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.view.Display;
import android.view.WindowManager;

import com.ralsadex.android.launcher.util.GridBackUpUtils;

/**
 * The grid and icon sizes of this device, the same in every orientation, and its two DeviceProfiles.
 */
public class InvariantDeviceProfile {

    public int numRows;
    public int numColumns;
    public int numFolderRows;
    public int numFolderColumns;
    /** The hotseat has one cell per workspace column. */
    public int numHotseatIcons;
    /** Icon and label sizes in dp. */
    public float iconSize;
    public float landscapeIconSize;
    public float iconTextSize;

    public DeviceProfile landscapeProfile;
    public DeviceProfile portraitProfile;

    public InvariantDeviceProfile(Context context) {
        Resources res = context.getResources();
        numFolderRows = res.getInteger(R.integer.grid_num_folder_rows);
        numFolderColumns = res.getInteger(R.integer.grid_num_folder_columns);
        iconSize = res.getInteger(R.integer.grid_icon_size);
        landscapeIconSize = res.getInteger(R.integer.grid_landscape_icon_size);
        iconTextSize = res.getInteger(R.integer.grid_icon_text_size);
        // The grid that the user chose for the launcher mode (home grid editor), else the device's.
        String grid = GridBackUpUtils.getGridSizeStringFromPref(context, "");
        Point size = grid.isEmpty() ? new Point(res.getInteger(R.integer.grid_num_columns),
                res.getInteger(R.integer.grid_num_rows)) : GridBackUpUtils.parsePoint(grid);
        reloadDeviceProfile(context, size.y, size.x);
    }

    /** Sets the home grid to rows x cols (the hotseat follows the columns) and rebuilds both profiles. */
    public void reloadDeviceProfile(Context context, int rows, int cols) {
        numRows = rows;
        numColumns = cols;
        numHotseatIcons = cols;

        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay();
        // The smallest and largest app sizes over all rotations, and the screen's own two sides.
        Point smallestSize = new Point();
        Point largestSize = new Point();
        display.getCurrentSizeRange(smallestSize, largestSize);
        Point realSize = new Point();
        display.getRealSize(realSize);
        int smallSide = Math.min(realSize.x, realSize.y);
        int largeSide = Math.max(realSize.x, realSize.y);

        landscapeProfile = new DeviceProfile(context, this, smallestSize, largestSize,
                largeSide, smallSide, true);
        portraitProfile = new DeviceProfile(context, this, smallestSize, largestSize,
                smallSide, largeSide, false);
    }

    /** The profile of the context's current orientation. */
    public DeviceProfile getDeviceProfile(Context context) {
        return context.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE ? landscapeProfile : portraitProfile;
    }
}
