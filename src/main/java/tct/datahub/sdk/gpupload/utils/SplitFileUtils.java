package tct.datahub.sdk.gpupload.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Cuts a file into numbered parts of at most a given length, in a directory of their own beside
 * it, for uploads that must stay under a size.
 */
public class SplitFileUtils {

    /** The directory that holds the parts of the file. */
    public static String splitFiles(Context context, String tag, String srcPath, int partLength)
            throws IOException {
        File src = new File(srcPath);
        File dir = new File(src.getParentFile(), "split_" + tag);
        FileUtils.deleteFile(dir.getPath());
        dir.mkdirs();
        byte[] buffer = new byte[partLength];
        try (InputStream in = new FileInputStream(src)) {
            int part = 0;
            int length;
            while ((length = fill(in, buffer)) > 0) {
                try (OutputStream out = new FileOutputStream(
                        new File(dir, String.format("%s.part%03d", src.getName(), part++)))) {
                    out.write(buffer, 0, length);
                }
            }
        }
        return dir.getPath();
    }

    private static int fill(InputStream in, byte[] buffer) throws IOException {
        int filled = 0;
        for (int read; filled < buffer.length
                && (read = in.read(buffer, filled, buffer.length - filled)) > 0; ) {
            filled += read;
        }
        return filled;
    }

    /** The parts in a directory, in their order. */
    public static List<String> getSplitFile(String dir) throws IOException {
        File[] files = new File(dir).listFiles();
        if (files == null) {
            throw new IOException("no directory " + dir);
        }
        Arrays.sort(files);
        List<String> paths = new ArrayList<String>();
        for (File file : files) {
            paths.add(file.getPath());
        }
        return paths;
    }
}
