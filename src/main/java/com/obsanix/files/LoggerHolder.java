package com.obsanix.files;

/**
 * Nothing in this class assigns logger, so callers must handle a null from getLogger.
 */
public final class LoggerHolder
{
  private static DebugLog logger;
  public static final LoggerHolder INSTANCE = new LoggerHolder();
  
  private LoggerHolder() {}
  
  public final DebugLog getLogger() {
    return logger;
  }
}
