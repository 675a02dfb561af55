/*
 * Measures free space on the data partition and free RAM. It decides whether enough RAM is free by
 * comparing the available-memory percentage with a threshold read from Common when the class
 * loads. isMemorySuitable is the decision point and relies on getSystemAvailableMemoryRatio. The
 * storage figure is computed separately and is returned as a fraction, not a percentage.
 */
package tct.datahub.sdk.gpupload.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.text.format.Formatter;

import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import tct.datahub.sdk.gpupload.Constant.Common;

public class MemoryUtils {
    private static final String TAG = "MemoryUtils";
    /**
     * Compared against a 0–100 percentage in isMemorySuitable, where only a strictly greater value
     * counts as suitable.
     */
    private static float SUIT_MEMORY_SIZE_TO_EXECUTE = Common.DEBUG_SUIT_MEMORY_RATIO;

    public static float getAvailDataStoragePercent(Context mContext) {
        float percent = 0;
        try {
            File path = Environment.getDataDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSizeLong();
            long availableBlocks = stat.getAvailableBlocksLong();
            long totalBlocks = stat.getBlockCountLong();
            Long availableSize = availableBlocks * blockSize;
            Long totalSize = totalBlocks * blockSize;
            Formatter.formatFileSize(mContext, availableSize);
            Formatter.formatFileSize(mContext, totalSize);
            if (totalSize != 0) {
                // US symbols force "." as the decimal separator, so Float.parseFloat can read the
                // formatted text back under any default locale.
                DecimalFormat decimalFormat = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
                // A value between 0 and 1 rounded to two decimals: 12 GB free of 64 GB gives
                // 0.1875, which becomes 0.19. A failure or a zero total returns 0.
                float precent = (float) availableSize / totalSize;
                percent = Float.parseFloat(decimalFormat.format(precent));

                TimerLog.d(TAG, "[getAvailDataPercent]: percent=" + percent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return percent;
    }

    public static float getSystemAvailableMemoryRatio(final Context context) {
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();

        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        am.getMemoryInfo(memoryInfo);
        long mTotalMem = 0;
        mTotalMem = memoryInfo.totalMem;
        // Available RAM as a percentage of total: 1.5 GB free of 4 GB gives 37.5.
        return memoryInfo.availMem * 100.0f / mTotalMem;
    }

    public static boolean isMemorySuitable(Context context) {
        boolean flag = false;
        float availMemory = getSystemAvailableMemoryRatio(context);
        TimerLog.d(TAG, "[isMemorySuitable]: availMemoryRatio=" + availMemory);
        if (availMemory > SUIT_MEMORY_SIZE_TO_EXECUTE) {
            flag = true;
        }
        return flag;
    }
}
