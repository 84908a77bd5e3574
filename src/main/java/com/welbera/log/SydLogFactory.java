/*
 * Runs the log writer. Loggers from getLogger add entries to one shared queue. A daemon thread
 * started in the static initializer polls that queue every 500 ms and appends the entries to a
 * per-day file under pcLogPath. Level filtering happens in the loggers through iLogLevel; the
 * writer writes whatever reaches the queue.
 */
package com.welbera.log;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * 日志工厂,由单线程将队列中的日志按天写入本地文件
 */
public class SydLogFactory implements ILogFactory {
    /**
     * Only the writer thread uses this formatter, so it is never shared between threads. It names
     * files by day and stamps each entry with the date only.
     */
    private static SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
    public static String pcLogPath = "./sydapi-logs/";
    public final static String logName = "sydapi-log";
    /**
     * At 0 every logger drops every entry; SydLogger checks thresholds 1 to 3.
     */
    public static int iLogLevel = 0;
    private static ConcurrentLinkedQueue<SydLogInfo> queue = new ConcurrentLinkedQueue<SydLogInfo>();
    public static boolean debug = false;
    
    /**
     * A single thread drains the shared queue, so file writes never run concurrently. It is a
     * daemon thread, so it does not keep a finished program alive.
     */
    private static Executor executor = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "sydapi-log");
        t.setDaemon(true);
        return t;
    });
    
    static {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                String logFileName = "";
                FileOutputStream logFos = null;
                
                while (true) {
                    try {
                        if (!queue.isEmpty()) {
                            // The name tracks the current day, so the first batch after midnight
                            // opens a new file.
                            String mayLogFileName = String.format("%s_%s.log", logName, format.format(new Date()));
                            if (!logFileName.equals(mayLogFileName)) {
                                logFileName = mayLogFileName;
                                if (logFos != null) {
                                    logFos.flush();
                                    logFos.close();
                                }
                                
                                File folder = new File(pcLogPath);
                                if (!folder.exists()) {
                                    folder.mkdirs();
                                }
                                File f = new File(pcLogPath, logFileName);
                                if (!f.exists()) {
                                    f.createNewFile();
                                }
                                // Append mode means reopening adds to the day's file instead of
                                // truncating it.
                                logFos = new FileOutputStream(f, true);
                            }
                            
                            while (!queue.isEmpty()) {
                                SydLogInfo info = queue.poll();
                                // Each line is [level:date <thread name-thread id>] msg ending in
                                // CRLF. Only msg is written; params are not substituted.
                                logFos.write(String.format("[%d:%s <%s-%d>] %s\r\n", info.getLevel(), format.format(new Date(info.getDatatime())), info.getTname(), info.getTid(), info.getMsg()).getBytes());
                            }
                            logFos.flush();
                        } else {
                            Thread.sleep(500);
                        }
                    } catch (Exception e) {
                        // After any failure the loop waits 500 ms and carries on.
                        e.printStackTrace();
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException ie) {
                        }
                    } finally {
                        // Runs after every pass and clears the name, so the next non-empty pass
                        // reopens the file and picks up any new pcLogPath.
                        closeFileOutputStream(logFos);
                        logFileName = "";
                    }
                }
            }
        });
    }

    private static void closeFileOutputStream(FileOutputStream fos) {
        if (fos != null) {
            try {fos.flush();} catch (Exception e) {}
            try {fos.close();} catch (Exception e) {}
        }
    }
    
    private SydLogFactory() {}

    private static final SydLogFactory INSTANCE = new SydLogFactory();

    /** The one factory; its loggers write to pcLogPath at iLogLevel. */
    public static SydLogFactory getInstance() {
        return INSTANCE;
    }
    
    @Override
    public ILogger getLogger(Class cls) {
        // The class is ignored; each call returns a new logger on the same queue.
        return new SydLogger(queue);
    }


    
}
