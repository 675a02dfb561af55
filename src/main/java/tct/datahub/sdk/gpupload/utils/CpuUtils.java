/*
 * Reads procfs for diagnostics: getInfo returns the ABI plus the text of /proc/cpuinfo, and
 * getCPURateDesc_All samples /proc/stat twice and formats the busy share between the two samples.
 * Read failures are printed and skipped, so each method returns whatever it gathered.
 */
package tct.datahub.sdk.gpupload.utils;

import android.os.Build;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CpuUtils {
    /**
     * An IOException ends reading early, and the text read so far is still returned.
     */
    public static String getInfo() {
        StringBuffer sb = new StringBuffer();
        String abi = "abi: ";
        abi += Build.CPU_ABI;
        sb.append(abi).append("\n");
        if (new File("/proc/cpuinfo").exists()) {
            try {
                BufferedReader br = new BufferedReader(
                        new FileReader(new File("/proc/cpuinfo")));
                String aLine;
                while ((aLine = br.readLine()) != null) {
                    sb.append(aLine + "\n");
                }
                br.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    /**
     * On each pass, every number on the lines starting with "cpu" is added to the total, and the
     * fourth number on each line (idle time) is also added to the idle count; the rate is the
     * change in non-idle time over the change in total time.
     */
    public static  String  getCPURateDesc_All(){

        int i, j;
        double rate = -1;
        long nTotal[] = new long[2];
        long nIdle[] = new long[2];
        long value;

        long max = 0, min = 0;
        FileReader fr;
        BufferedReader reader = null;
        int numOfCpu = -1; // 存放CPU的数量
        String temp = null;
        Pattern p = Pattern.compile(" [0-9]+"); // 匹配字符串用的正则表达式
        Matcher m;

        for (i = 0; i < 2; ++i) {
            nTotal[i] = 0;
            nIdle[i] = 0;
            try {
                fr = new FileReader("/proc/stat");
                reader = new BufferedReader(fr, 8192);

                int tempCount = 0;
                // The first pass reads every line and counts the "cpu" lines; the second pass
                // stops once that many have been counted.
                while ((temp = reader.readLine()) != null
                        && (i == 0 || tempCount < numOfCpu)) {
                    if (temp.toLowerCase().startsWith("cpu")) {
                        tempCount++;
                        m = p.matcher(temp);
                        j = 0;
                        while (m.find()) {
                            try {
                                value = Long.parseLong(m.group(0).trim());
                                nTotal[i] += value;
                                if (j == 3) {
                                    nIdle[i] += value;
                                }
                                ++j;
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // The sleep here is what separates the two samples in time; on the first pass
                    // it runs after every line read.
                    if (i == 0) { // 第一次运行
                        numOfCpu = tempCount;
                        try {
                            Thread.sleep(50);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // 计算总的占用状况
        if (nTotal[0] > 0 && nTotal[1] > 0 && nTotal[0] != nTotal[1]) {
            // Rate stays -1 if either sample is empty or the totals didn't change. Example: totals
            // 1000 then 1200 and idle 800 then 950 give busy 200 then 250, so rate = 50/200 = 0.25
            // and "cpu:0.25"; the format uses the default locale's decimal separator.
            max = nTotal[1] - nIdle[1];
            min = nTotal[0] - nIdle[0];
            rate = (1.0 * (max - min)) / (nTotal[1] - nTotal[0]);
        }
        TimerLog.d("CpuUtils","zrx----" +" cpu_rate:"+rate);
        return String.format("cpu:%.2f", rate);
    }
}
