/*
 * Holds the pool's two idle thresholds in milliseconds. ThreadBasedConnectPool also uses maxIdle
 * as its sweep delay and period.
 */
package com.welbera.pool;

public class PoolConfig {

  /**
   * 最多空闲时间,超过此时间空闲连接进行check,默认5分钟
   */
  private long maxIdle = 5 * 60 * 1000;
  
  /**
   * 最多无用连接时间,超过此时间移除无用连接,默认30分钟
   */
  private long maxUseless = 30 * 60 * 1000;
  
  
  public long getMaxIdle() {
    return maxIdle;
  }


  /**
   * Must be positive before a pool is built, because the scheduler rejects a period that is not
   * positive.
   */
  public void setMaxIdle(long maxIdle) {
    this.maxIdle = maxIdle;
  }


  public long getMaxUseless() {
    return maxUseless;
  }


  public void setMaxUseless(long maxUseless) {
    this.maxUseless = maxUseless;
  }
  
  
}
