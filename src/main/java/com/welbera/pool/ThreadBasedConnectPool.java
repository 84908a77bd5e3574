/*
 * Gives each thread its own object, held in a concurrent map keyed by Thread with a last-use time.
 * get returns the caller's entry, or builds one through initialValue, stores it and then calls
 * afterInit. A daemon thread sweeps the map every maxIdle milliseconds. Recent entries stay,
 * entries idle past maxUseless are removed and freed, and the rest are removed and freed only if
 * check fails.
 */
package com.welbera.pool;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * 连接管理,每个对象只为当前线程服务,定时检查并回收空闲过久或不可用的对象
 */
public class ThreadBasedConnectPool<T> {
  private final Map<Thread, ObjectInPool<T>> map = new ConcurrentHashMap<Thread, ObjectInPool<T>>();

  /**
   * Daemon threads, so the sweep never keeps the JVM running on its own.
   */
  private final ScheduledExecutorService threadPool=  Executors.newScheduledThreadPool(1, new ThreadFactory() {
    @Override
    public Thread newThread(Runnable r) {
      Thread t = Executors.defaultThreadFactory().newThread(r);
      t.setDaemon(true);
      return t;
    }
  });

  private PoolConfig config;
  
  public ThreadBasedConnectPool(PoolConfig config){
    this.config = config;
    // Delay and period are both fixed here as maxIdle, but the thresholds are read again from
    // config on every run. With the defaults, an entry idle 2 minutes is skipped, one idle 10
    // minutes is checked, and one idle 40 minutes is freed without a check.
    threadPool.scheduleAtFixedRate(new Runnable() {
      @Override
      public void run() {
        Iterator<Map.Entry<Thread, ObjectInPool<T>>> it = map.entrySet().iterator();
        while (it.hasNext()) {
          Map.Entry<Thread, ObjectInPool<T>> entry = it.next();
          ObjectInPool<T> oip = entry.getValue();
          // 未空闲
          if (System.currentTimeMillis() - oip.getLasUseAt() < config.getMaxIdle()) continue;
          
          // 超出的无用时间直接回收
          if (System.currentTimeMillis() - oip.getLasUseAt() > config.getMaxUseless()) {
            it.remove();
            try {
              free(oip.getObject());
            } catch (Exception e) {
            }
            continue;
          }
          
          // 检测是否依然可以使用
          boolean checkPass = false;
          try {
            // getObjectForCheck leaves the last-use time alone, so an entry that passes stays idle
            // and is probed again on the next sweep.
            checkPass = check(entry.getValue().getObjectForCheck());
          } catch (Exception e1) {
            checkPass = false;
          }
          if (!checkPass) {
            it.remove();
            try {
              free(oip.getObject());
            } catch (Exception e) {
            }
          }
        }
      }
  }, config.getMaxIdle(), config.getMaxIdle(), TimeUnit.MILLISECONDS);

  }
  
  public ThreadBasedConnectPool() {
   this(new PoolConfig());
  }
  
  protected T initialValue() {
    return null;
  }
   
  /**
   * 子类实现此方法决定对象能否重用,如果不能重用,返回false即可<br>
   * 
   */
  protected boolean check(T o) {
    if (o != null) return true;
    return false;
  }
  
  
  /**
   * 释放对象
   */
  protected void free( T o){
	  
  }
  
  /**
   * 获取当前线程的对象,不存在时初始化;获取时更新最后使用时间
   */
  public T get() {
    ObjectInPool<T> o = map.get(Thread.currentThread());
    if (o != null) { return o.getObject(); }
    return setInitialValue();
  }

  /**
   * 设置当前线程的对象,已有的值会被覆盖
   */
  public void set(T o) {
    // The replaced object is not passed to free.
    map.put(Thread.currentThread(), new ObjectInPool<T>(o));
  }

  public void remove() {
    map.remove(Thread.currentThread());
  }

  /**
   * 对象初始化并放入池后的回调,子类可在此关联池中对象
   */
  protected void afterInit(ObjectInPool oip,T value){
    
  }
  
  private T setInitialValue() {
    T value = initialValue();
    ObjectInPool<T> opi = new ObjectInPool<T>(value);
    // The entry is stored before afterInit runs. If initialValue throws, nothing is stored and the
    // exception reaches the caller of get.
    map.put(Thread.currentThread(), opi);
    afterInit(opi,value);
    return value;
  }
}
