/*
 * Wraps one pooled object with a last-use time. getObject and updateLastUseTime refresh that time
 * and getObjectForCheck does not, so the pool's sweep can probe an object without counting the
 * probe as use.
 */
package com.welbera.pool;

/**
 * 纳入池管理的对象,用于池管理
 * 
 */
public class ObjectInPool<T> {
  
  private T object;

  /**
   * 最后使用时间,池会自动检查超时的对象 <br>
   */
  private long lasUseAt = System.currentTimeMillis();
  
  public ObjectInPool(T object) {
    this.object = object;
    	}

  /**
   * 用于检查,不更新最后使用时间
   */
  public T getObjectForCheck() {
    return object;
  }
  
  /**
   * 不通过getObject而直接更新最后使用时间
   */
  public void updateLastUseTime() {
    this.lasUseAt = System.currentTimeMillis();
  }
  
  /**
   * 内置对象一旦获取,更新最后使用时间
   */
  public T getObject() {
    lasUseAt = System.currentTimeMillis();
    return object;
  }
  
  public long getLasUseAt() {
    return lasUseAt;
  }



}
