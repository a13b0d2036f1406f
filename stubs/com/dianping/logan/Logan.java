// Stand-in for Logan (not served here).
package com.dianping.logan;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;

/**
 * Stand-in for Logan (com.dianping.logan.Logan, Meituan-Dianping's Logan), which no registry here
 * serves and whose core is a native library. init takes the config; w appends each log line with
 * its type, time and thread as plain text to the day's file under the configured path (named, as
 * Logan names them, by the day's first millisecond). Nothing is uploaded.
 */
public class Logan {
    private static LoganConfig sConfig;

    public static void init(LoganConfig loganConfig) {
        if (!loganConfig.isValid()) {
            throw new NullPointerException("config's param is invalid");
        }
        sConfig = loganConfig;
    }

    public static void w(String log, int type) {
        if (sConfig == null) {
            throw new RuntimeException("Please initialize Logan first");
        }
        if (log == null || log.isEmpty()) {
            return;
        }
        long now = System.currentTimeMillis();
        Thread thread = Thread.currentThread();
        String line = now + "\t" + type + "\t" + thread.getName() + "\t" + log + "\n";
        // Written at once on the calling thread, where Logan queues each write to its own worker
        // thread.
        synchronized (Logan.class) {
            File dir = new File(sConfig.mPathPath);
            if (!dir.isDirectory() && !dir.mkdirs()) {
                return;
            }
            File file = new File(dir, String.valueOf(dayStart(now)));
            try (Writer out = new OutputStreamWriter(new FileOutputStream(file, true), StandardCharsets.UTF_8)) {
                out.write(line);
            } catch (IOException e) {
                // Logan drops a line it can't write.
            }
        }
    }

    private static long dayStart(long time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }
}
