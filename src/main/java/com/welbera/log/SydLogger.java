/*
 * Filters by SydLogFactory.iLogLevel, read on every call, and queues accepted entries for the
 * writer thread. For example, level 2 queues info and error but drops debug. Debug needs exactly
 * 3, so level 4 keeps info and error but drops debug.
 */
package com.welbera.log;

import java.util.concurrent.ConcurrentLinkedQueue;

public class SydLogger implements ILogger {
    private ConcurrentLinkedQueue<SydLogInfo> queue;
    
    SydLogger(ConcurrentLinkedQueue<SydLogInfo> queue) {
        this.queue = queue;
    }
    
    @Override
    public void debug(String msg, Object... params) {
        if (SydLogFactory.iLogLevel == 3) {
            queue.add(new SydLogInfo(3, msg, params));
        }
    }

    @Override
    public boolean isDebugEnabled() {
        if (SydLogFactory.iLogLevel == 3) {
            return true;
        }
        return false;
    }

    @Override
    public void info(String msg, Object... params) {
        if (SydLogFactory.iLogLevel >= 2) {
            queue.add(new SydLogInfo(2, msg, params));
        }
    }

    @Override
    public void error(String msg, Object... params) {
        if (SydLogFactory.iLogLevel >= 1) {
            queue.add(new SydLogInfo(1, msg, params));
        }
    }

    @Override
    public int getCurrentLogLevel() {
        return SydLogFactory.iLogLevel;
    }
}
