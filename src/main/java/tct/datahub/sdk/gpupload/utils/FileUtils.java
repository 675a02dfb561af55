/*
 * Builds the paths of the datahub storage directories and provides file helpers that append text
 * lines, read a file into a string, delete files or directory contents, and derive a zip file name
 * next to a file. The root directory is computed once when the class loads, from the device data
 * directory plus "system/datahub/". Both the ROM write path and the non-GP data directory reuse
 * that cached value. Paths are joined by plain string concatenation, so callers pass directory
 * strings that already end with "/". Most failures are logged or printed and reported as a false
 * or null return rather than thrown.
 */
package tct.datahub.sdk.gpupload.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

import tct.datahub.sdk.utils.AppConfigSettings;

public class FileUtils {
    public static String SUFFIX_EVENT_FILENAME = "_tct_datahub_event.json";
    /**
     * The day prefix is evaluated once, during class initialization, so these names keep that same
     * day for as long as the class stays loaded.
     */
    public static String fileName_event = TimeUtils.getCurrentDay() + "-tct_datahub_event.txt";
    public static String fileName_system = TimeUtils.getCurrentDay() + "-tct_datahub_system.txt";

    public static String getDataSystemDir() {
        // Environment.getDataDirectory() is the device data partition (normally /data), so the
        // returned path is typically /data/system.
        File dataDirectory = Environment.getDataDirectory();
        File systemDir = new File(dataDirectory, "system");
        TimerLog.d(TAG, "[getDataSystemDir]: systemDir=" + systemDir.toString());
        return systemDir.toString();
    }

    private static final String TAG = "FileUtils";

    public static String getDataHubRootDir() {
        // The trailing "/" lets callers append a file name directly, since writeTxtToFile and
        // makeFilePath join paths by concatenation.
        String datahubPath = getDataSystemDir() + "/" + "datahub" + "/";
        return datahubPath;
    }

    public static String getDataHubDataDir(Context context) {
        String path;
        AppConfigSettings settings = AppConfigSettings.getInstance(context);
        // Both conditions must hold for the app-private path. Every other case, including a GP
        // build running as package "android", takes the shared datahub root plus "data/".
        if (settings.isGPVersion() && !"android".equals(context.getPackageName())) {
            // GP version outside the system process: use the app's own files directory
            path = context.getFilesDir().getAbsolutePath() + "/" + "data" + "/";
        } else {
            path = getDatahubSystemDir() + "/" + "data" + "/";
        }
        return path;
    }

    public static boolean exists(String pathName) {
        boolean result = false;
        if (new File(pathName).exists()) {
            result = true;
        }
        return result;
    }

    public static boolean isDirectory(String pathName) {
        boolean result = false;
        if (new File(pathName).isDirectory()) {
            result = true;
        }
        return result;
    }

    /**
     * Initialized once at class load; getDataSystemDir can log with TAG here because TAG is a
     * compile-time constant and is inlined.
     */
    private static String TCT_DATAHUB_SYSTEM_DIR = getDataHubRootDir();

    public static boolean writeTxtToFileInRomVersion(String strcontent, String fileName) {
        return writeTxtToFile(strcontent, TCT_DATAHUB_SYSTEM_DIR, fileName);
    }

    public static String getDatahubSystemDir() {
        return TCT_DATAHUB_SYSTEM_DIR;
    }


    /**
     * Appends strcontent followed by "\r\n" to filePath + fileName, creating missing directories
     * and the file first. Returns false if any exception occurs along the way.
     */
    public static boolean writeTxtToFile(String strcontent, String filePath, String fileName) {
        //make a new filePath  
        makeFilePath(filePath, fileName);

        String strFilePath = filePath + fileName;
        //append a line break after the content
        String strContent = strcontent + "\r\n";
        try {
            File file = new File(strFilePath);
            if (!file.exists()) {
                TimerLog.d("writeTxtToFile", "Create the file:" + strFilePath);
                file.getParentFile().mkdirs();
                file.createNewFile();
            }
            // Mode "rwd" pushes each content write synchronously to storage. Seeking to the
            // current length makes every call append instead of overwriting earlier lines.
            RandomAccessFile raf = new RandomAccessFile(file, "rwd");
            raf.seek(file.length());
            // getBytes() encodes with the platform default charset.
            raf.write(strContent.getBytes());
            raf.close();
            return true;
        } catch (Exception e) {
            TimerLog.e("writeTxtToFile", "Error on write File:" + e);
            return false;
        }
    }

    /**
     * Returns the File object even when creating the file failed; it is null only if the File
     * constructor itself throws.
     */
    public static File makeFilePath(String filePath, String fileName) {
        makeRootDirectory(filePath);
        File file = null;
        try {
            file = new File(filePath + fileName);
            if (!file.exists()) {
                file.createNewFile();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return file;
    }

    /**
     * Returns false only when an exception is thrown; the mkdirs result is not checked, so true
     * does not prove the directory exists.
     */
    public static boolean makeRootDirectory(String filePath) {
        try {
            File file = new File(filePath);
            if (!file.exists()) {
                file.mkdirs();
            }
        } catch (Exception e) {
            e.printStackTrace();
            TimerLog.i("error:", e + "");
            return false;
        }
        return true;
    }

    // delete the file
    public static boolean deleteFile(String strFilePath) {
        File file = new File(strFilePath);
        try {
            // If a file exists, delete it
            if (file.exists()) {
                // For a directory only its contents are removed and the directory itself is kept.
                // The method returns true unless an exception is thrown, whether or not the
                // individual deletions succeeded.
                if (file.isDirectory()) {
                    deleteSubFiles(file);
                } else {
                    file.delete();
                }
            }
        } catch (Exception e) {
            TimerLog.e("deleteFile", "Error on delete File:" + e);
            return false;
        }
        return true;
    }

    /**
     * Delete the contents of the folder, including its subfolders and their subfiles
     *
     * @param file File
     * @return true or false
     */
    private static boolean deleteSubFiles(File file) {
        if (file.isDirectory()) {
            String[] children = file.list();
            //Recursive deletion of subdirectories in a directory
            for (int i = 0; i < children.length; i++) {
                // The first child that cannot be deleted stops the loop, leaving the remaining
                // entries in place.
                boolean success = deleteDir(new File(file, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        // Do not delete the current folder
        return true;
    }

    /**
     * Delete files, including subfolder files
     *
     * @param file File
     * @return true or false
     */
    private static boolean deleteDir(File file) {
        if (file.isDirectory()) {
            String[] children = file.list();
            //Recursive deletion of subdirectories in a directory
            for (int i = 0; i < children.length; i++) {
                // Children are removed before their parent because File.delete() only removes a
                // directory once it is empty.
                boolean success = deleteDir(new File(file, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        // directory is empty, then delete
        return file.delete();
    }

    public static void deleteFileAfterUpload(String filePath, String fileName) {
        String strFilePath = filePath + fileName;
        File file = new File(strFilePath);
        try {
            // The isFile check means a directory at this path is left untouched.
            if (file.isFile() && file.exists()) {
                file.delete();
            }
        } catch (Exception e) {
            TimerLog.e("deleteFileAfterUpload", "Error on delete File:" + e);
        }
    }

    /**
     * Get the file name without suffix
     */
    public static String getFileNameWithoutSuffix(File mFile) {
        String name = mFile.getName();
        // The name must contain a dot; otherwise lastIndexOf returns -1 and substring throws. For
        // example, "event.2.json" yields "event.2".
        return name.substring(0, name.lastIndexOf("."));
    }

    /**
     * Returns null for a missing path. On a read error it returns whatever was read before the
     * error, possibly "".
     */
    public static String getFileContent(String filePath) {
        if (!FileUtils.exists(filePath)) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        FileInputStream fis = null;
        byte[] buff = new byte[1024];
        File jsonf = new File(filePath);
        try {
            fis = new FileInputStream(jsonf);
            int len;
            // read() returns -1 at end of stream, which ends the loop. Each chunk of up to 1024
            // bytes is decoded on its own with the default charset.
            while ((len = fis.read(buff)) > 0) {
                sb.append(new String(buff, 0, len));
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return sb.toString();
    }

    /**
     * Zip file path next to the given file, or null if it does not exist
     */
    public static String getSameFileNameWithZipSuffix(String filePath) {
        File temFile = new File(filePath);
        if (temFile.exists()) {
            // A directory "/a/logs" maps to "/a/comp_data.zip", while a file "/a/logs/e.json" maps
            // to "/a/logs/e.zip".
            if (temFile.isDirectory()) {
                return temFile.getParent() + "/comp_data.zip";
            } else {
                return temFile.getParent() + "/" + FileUtils.getFileNameWithoutSuffix(temFile) + ".zip";
            }
        } else {
            return null;
        }
    }

}
