/*
 * Keeps one value per thread in a map keyed by the Thread, filled lazily from initialValue on
 * first get, replaced by set and removed by clear. A single daemon scheduler thread later drops
 * entries that are too old or too long unused. All map access locks on the map.
 */
package com.welbera;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * 多线程句柄保留工具，句柄不被gc回收，一般用于保留数据库句柄
 * 
 * 
 * 
 * @param <T>
 */
public class MutiThreadHander<T> {
	private static class Handler<T> {
		private T obj = null;
		private long creatAt = System.currentTimeMillis();
		private long lastGetAt = System.currentTimeMillis();

		public Handler(T obj) {
			this.obj = obj;
		}

		public T getObj() {
			lastGetAt = System.currentTimeMillis();
			return obj;
		}

		public long getCreatAt() {
			return creatAt;
		}

		public long getLastGetAt() {
			return lastGetAt;
		}

	}

	/**
	 * Raw Handler values hold the stored objects, so get must cast back to T.
	 */
	private final Map<Thread, Handler> handers = new HashMap<Thread, Handler>();
	private ScheduledExecutorService gcThread = Executors
			.newScheduledThreadPool(1, new ThreadFactory() {
				@Override
				public Thread newThread(Runnable r) {
					Thread t = new Thread(r);
					// A daemon thread does not keep the JVM alive on its own.
					t.setDaemon(true);
					return t;
				}
			});// gc线程
	private long maxLiveMillis = 8 * 60 * 60 * 1000;// 允许的最大存活时间8小时
	private long maxIdleMillis = 1 * 60 * 60 * 1000;// 允许的最大空闲时间1小时
	private long checkEveryMillis = 5 * 60 * 1000;// 每5分钟检查一次

	/***
	 * 构造函数
	 */
	public MutiThreadHander() {
		// The first sweep runs 5 minutes after construction, and each later sweep runs 5 minutes
		// after the previous one ends.
		gcThread.scheduleWithFixedDelay(new Runnable() {
			@SuppressWarnings("unchecked")
			@Override
			public void run() {
				try {
					synchronized (handers) {
					if (handers.size() <= 0) {
						return;
					}
					long now = System.currentTimeMillis();
					Iterator<Map.Entry<Thread, Handler>> it = handers.entrySet()
							.iterator();
					while (it.hasNext()) {
						Map.Entry<Thread, Handler> entry = it.next();
						// Age beats use: created at 0, last read at 7h58m, checked at 8h01m, the
						// entry is dropped though idle only 3 minutes.
						if (now - entry.getValue().getCreatAt() > maxLiveMillis) {
							it.remove();
						} else if (now - entry.getValue().getLastGetAt() > maxIdleMillis) {
							it.remove();
						}
					}
					}
				} catch (Exception e) {
					// Catching here matters because an exception thrown from a scheduled task
					// cancels all its later runs.
					e.printStackTrace();
				}
			}
		}, checkEveryMillis, checkEveryMillis, TimeUnit.MILLISECONDS);
	}

	/**
	 * 初始化
	 * 
	 * @return
	 */
	protected T initialValue() {
		return null;
	}

	public void clear(){
		synchronized (handers) {
			handers.remove(Thread.currentThread());
		}
	}
	
	/**
	 * 设置当前线程的句柄
	 * 
	 * @param obj
	 */
	public void set(T obj) {
		synchronized (handers) {
			handers.put(Thread.currentThread(), new Handler<T>(obj));
		}
	}

	/**
	 * 返回当前线程的句柄
	 * 
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public T get() {
		synchronized (handers) {
			Handler hander = handers.get(Thread.currentThread());
			if (hander == null) {
				// A null result is stored too, so later gets return null without calling
				// initialValue again until the entry is removed.
				T obj = initialValue();
				hander = new Handler(obj);
				handers.put(Thread.currentThread(), hander);
			}
			T obj = (T) hander.getObj();
			return obj;
		}
	}
}
