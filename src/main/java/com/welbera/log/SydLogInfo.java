/*
 * Holds one queued log entry. The constructor stamps the time and the caller's thread name and id,
 * so entries name the logging thread, not the writer that prints them later.
 */
package com.welbera.log;

/**
 * 日志信息
 * 记录了日志时间，记录日志的线程，记录日志的具体内容
 */
public class SydLogInfo {
    private int level;
    private long datatime;
    private String tname;
    private long tid;
    private String msg;
    /**
     * Stored with the entry but not printed by the writer.
     */
    private Object[] objects;
    public SydLogInfo(int level, String msg, Object[] objects) {
        this.level = level;
        this.msg = msg;
        this.objects = objects;
        this.datatime = System.currentTimeMillis();
        this.tname = Thread.currentThread().getName();
        this.tid = Thread.currentThread().getId();
    }
    public int getLevel() {
        return level;
    }
    public long getDatatime() {
        return datatime;
    }
    public String getTname() {
        return tname;
    }
    public long getTid() {
        return tid;
    }
    public String getMsg() {
        return msg;
    }
    public Object[] getObjects() {
        return objects;
    }
    
    
}
