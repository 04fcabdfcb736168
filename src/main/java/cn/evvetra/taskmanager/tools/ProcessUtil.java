/*
 * Reads per-process data from the Linux /proc files of a given pid. readProcStatus scans
 * /proc/<pid>/status for the State, Uid, Gid and Threads lines and returns them as four strings,
 * or null if reading fails. readProcessStat reads /proc/<pid>/stat through a caller-supplied
 * buffer, takes the fields after the command name and, depending on its two flags, writes CPU time
 * and resident set size into the given ProcessItem. Both log and swallow any exception, such as
 * the file vanishing because the process exited, and close their stream in finally.
 */
package cn.evvetra.taskmanager.tools;

import android.util.Log;

import cn.evvetra.taskmanager.bean.ProcessItem;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.StringTokenizer;

public class ProcessUtil {
    public static String[] readProcStatus(int pid) {
        String[] rets = null;
        BufferedReader br = null;
        try {
            br = new BufferedReader(new InputStreamReader(new FileInputStream("/proc/" + pid + "/status")), 1024);
            String line;
            // A field whose line is not found stays an empty string in the result.
            String state = "";
            String uid = "";
            String gid = "";
            String threads = "";
            while ((line = br.readLine()) != null) {
                if (line.startsWith("State:")) {
                    if (line.length() > 6)
                        state = line.substring(6).trim();
                } else if (line.startsWith("Uid:")) {
                    if (line.length() > 4) {
                        // The Uid line lists real, effective, saved and filesystem ids; only the
                        // first is kept, cut at a tab or else a space, so
                        // "Uid:\t10052\t10052\t10052\t10052" gives "10052".
                        uid = line.substring(4).trim();
                        int pos = uid.indexOf('\t');
                        if (pos != -1) {
                            uid = uid.substring(0, pos);
                        } else {
                            pos = uid.indexOf(' ');
                            if (pos != -1) {
                                uid = uid.substring(0, pos);
                            }
                        }
                    }
                } else if (line.startsWith("Gid:")) {
                    if (line.length() > 4) {
                        // Gid is cut to its first value the same way as Uid.
                        gid = line.substring(4).trim();
                        int pos = gid.indexOf('\t');
                        if (pos != -1) {
                            gid = gid.substring(0, pos);
                        } else {
                            pos = gid.indexOf(' ');
                            if (pos != -1) {
                                gid = gid.substring(0, pos);
                            }
                        }
                    }
                } else if (line.startsWith("Threads:")) {
                    if (line.length() > 8)
                        threads = line.substring(8).trim();
                }
            }
            // The result is always ordered state, uid, gid, threads.
            rets = new String[]{state, uid, gid, threads};
        } catch (Exception e) {
            // On failure rets stays null, so callers must check for null rather than for empty
            // strings.
            Log.e("info", e.getLocalizedMessage(), e);
        } finally {
            if (br != null)
                try {
                    br.close();
                } catch (IOException e) {
                    Log.e("info", e.getLocalizedMessage(), e);
                }
        }
        return rets;
    }

    public static void readProcessStat(byte[] bufstat, ProcessItem pi, boolean showMem, boolean showCpu) {
        InputStream is = null;
        try {
            is = new FileInputStream("/proc/" + pi.processInfo.pid + "/stat");
            int len;
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            // bufstat is only scratch space; any non-empty size works since the bytes are gathered
            // in output, and its old contents are overwritten.
            while ((len = is.read(bufstat)) != -1) {
                output.write(bufstat, 0, len);
            }
            output.close();
            String s = output.toString();
            if (s != null) {
                s = s.trim();
                // The command name sits in parentheses and may itself contain spaces or ')', so
                // tokenizing starts after the last ')'; token 0 is then the process state.
                int pos = s.lastIndexOf(')');
                if (pos != -1) {
                    s = s.substring(pos + 1).trim();
                    StringTokenizer tokk = new StringTokenizer(s);
                    int k = 0;
                    String utime = null, stime = null, rss = null;
                    while (tokk.hasMoreTokens()) {
                        String str = tokk.nextToken();
                        switch (k) {
                            // Token 11 is utime and token 12 is stime, both in clock ticks; token
                            // 21 is rss, counted in pages.
                            case 11:
                                utime = str;
                                break;
                            case 12:
                                stime = str;
                                break;
                            case 21:
                                rss = str;
                                break;
                        }
                        k++;
                        // rss is the last field needed, so tokenizing stops as soon as it is set.
                        if (rss != null)
                            break;
                    }
                    if (showCpu) {
                        // cputime is overwritten with utime before stime is added, so utime 120
                        // and stime 30 give 150 ticks.
                        if (utime != null)
                            pi.cputime = Long.parseLong(utime);
                        if (stime != null)
                            pi.cputime += Long.parseLong(stime);
                    }
                    if (showMem && rss != null) {
                        long rssl = Long.parseLong(rss);
                        // The parsed value is stored in pi.rss; pi.mem is only read here, never
                        // set.
                        if (pi.rss != rssl || pi.mem == null) {
                            pi.rss = rssl;
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.e("info", e.getLocalizedMessage(), e);
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    Log.e("info", e.getLocalizedMessage(), e);
                }
            }
        }
    }
}
