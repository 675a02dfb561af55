/*
 * Writes zip archives for upload. compress copies each regular file found directly in a directory
 * into an entry named after that file. compressStringToZipFile stores one string as UTF-8 under
 * the given entry name. Neither method throws on an IOException: each logs it through TimerLog and
 * reports failure, compress by returning false and compressStringToZipFile by returning null.
 */
package tct.datahub.sdk.gpupload.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Packs upload data into zip files: the files of a directory, each as an entry of its own name,
 * or one text as one entry.
 */
public class ZipUtils {

    private static final String TAG = "ZipUtils";

    public static boolean compress(String srcDirPath, String zipFilePath) {
        // listFiles returns null when the path is not a readable directory, so that case returns
        // false before any archive is opened. Subdirectories are skipped by the isFile check, not
        // descended into.
        File[] files = new File(srcDirPath).listFiles();
        if (files == null) {
            return false;
        }
        // Opening the FileOutputStream creates or truncates the file at zipFilePath, so a failure
        // part-way can leave a file there even though false is returned.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(zipFilePath))) {
            for (File file : files) {
                if (file.isFile()) {
                    zip.putNextEntry(new ZipEntry(file.getName()));
                    try (InputStream in = new FileInputStream(file)) {
                        byte[] buffer = new byte[4096];
                        // Copies in 4096-byte chunks. The loop ends as soon as read returns no
                        // bytes, which is -1 at end of stream.
                        for (int length; (length = in.read(buffer)) > 0; ) {
                            zip.write(buffer, 0, length);
                        }
                    }
                    zip.closeEntry();
                }
            }
            // A directory with no regular files still returns true, with an archive that has no
            // entries.
            return true;
        } catch (IOException e) {
            TimerLog.e(TAG, "[compress] " + e);
            return false;
        }
    }

    /** The zip file written, or null when it could not be written. */
    public static File compressStringToZipFile(String content, String entryName, String zipFilePath) {
        File zipFile = new File(zipFilePath);
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(zipFile))) {
            zip.putNextEntry(new ZipEntry(entryName));
            zip.write(content.getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
            return zipFile;
        } catch (IOException e) {
            TimerLog.e(TAG, "[compressStringToZipFile] " + e);
            return null;
        }
    }
}
