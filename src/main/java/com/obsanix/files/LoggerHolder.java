/*
 * Holds the shared DebugLog that the tryIgnore helpers consult before logging a swallowed
 * exception.
 */
package com.obsanix.files;

import android.util.Log;

import kotlin.jvm.functions.Function0;

public final class LoggerHolder
{
  /**
   * Every reader checks for null, so logging is simply skipped while no logger is held.
   */
  private static DebugLog logger;
  public static final LoggerHolder INSTANCE = new LoggerHolder();
  
  private LoggerHolder() {}
  
  public final DebugLog getLogger() {
    return logger;
  }

  // Runs block and gives its value, or null when it throws
  public static <T> T tryIgnore(Function0<? extends T> block) {
    try {
      return block.invoke();
    } catch (Exception e) {
      DebugLog log = logger;
      // Logs only when a logger exists and trace is on; the block's exception is never rethrown.
      if (log != null && log.isTraceEnabled()) Log.e(log.getTag(), log.callerTag(new Throwable()) + " tryIgnore " + e);
      return null;
    }
  }
}
