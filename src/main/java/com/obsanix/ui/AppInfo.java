/*
 * Reads facts about the running app and its environment: version name and code, label, permission
 * state, and whether an intent can be started. Each lookup except canHandleIntent catches any
 * exception, logs it with the caller and thread name when the shared logger has trace on, and then
 * returns a neutral value ("", 0 or false).
 */
package com.obsanix.ui;

import androidx.core.content.ContextCompat;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.util.Log;

import com.obsanix.files.DebugLog;
import com.obsanix.files.LoggerHolder;

import java.util.List;

public final class AppInfo
{
  public static final AppInfo INSTANCE = new AppInfo();
  
  private AppInfo() {}
  
  /**
   * Flags 0 asks for the basic package record; an unknown package name throws
   * NameNotFoundException.
   */
  private final PackageInfo getPackageInfo(Context ctx) throws PackageManager.NameNotFoundException
  {
    PackageManager pm = ctx.getPackageManager();
    return pm.getPackageInfo(ctx.getPackageName(), 0);
  }
  
  public final boolean canHandleIntent(Context ctx, Intent intent) {
    PackageManager packageManager = ctx.getPackageManager();
    
    // With MATCH_DEFAULT_ONLY only activities that accept the default
    // category count, which matches what startActivity resolves.
    List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
    // An intent with no matching activity gives an empty list, so the result is false.
    return !activities.isEmpty();
  }
  
  public final String getVersionName(Context ctx) {
    LoggerHolder holder = LoggerHolder.INSTANCE;
    String versionName;
    try {
      versionName = INSTANCE.getPackageInfo(ctx).versionName;
    } catch (Exception e) {
      DebugLog logger = holder.getLogger();
      if (logger != null && logger.isTraceEnabled()) {
        String message = "tryIgnore " + e;
        String caller = logger.callerTag(new Throwable());
        Thread thread = Thread.currentThread();
        String threadName = thread.getName();
        Log.e(logger.getTag(), caller + " " + threadName + " " + message);
      }
      versionName = null;
    }
    // Both a failed lookup and a null versionName give "".
    return versionName == null ? "" : versionName;
  }
  
  public final int getVersionCode(Context ctx) {
    LoggerHolder holder = LoggerHolder.INSTANCE;
    Integer versionCode;
    try {
      versionCode = INSTANCE.getPackageInfo(ctx).versionCode;
    } catch (Exception e) {
      DebugLog logger = holder.getLogger();
      if (logger != null && logger.isTraceEnabled()) {
        String message = "tryIgnore " + e;
        String caller = logger.callerTag(new Throwable());
        Thread thread = Thread.currentThread();
        String threadName = thread.getName();
        Log.e(logger.getTag(), caller + " " + threadName + " " + message);
      }
      versionCode = null;
    }
    // A failed lookup gives 0.
    return versionCode != null ? versionCode.intValue() : 0;
  }
  
  public final boolean tryStartActivity(Context ctx, Intent intent)
  {
    LoggerHolder holder = LoggerHolder.INSTANCE;
    Boolean started;
    try {
      // Checking first means startActivity is called only when something resolves; otherwise the
      // result is false with no exception.
      boolean canHandle = INSTANCE.canHandleIntent(ctx, intent);
      if (canHandle) {
        ctx.startActivity(intent);
      }
      started = canHandle;
    } catch (Exception e) {
      DebugLog logger = holder.getLogger();
      if (logger != null && logger.isTraceEnabled()) {
        String message = "tryIgnore " + e;
        String caller = logger.callerTag(new Throwable());
        Thread thread = Thread.currentThread();
        String threadName = thread.getName();
        Log.e(logger.getTag(), caller + " " + threadName + " " + message);
      }
      // If startActivity itself throws, the result is also false.
      started = null;
    }
    return started != null ? started.booleanValue() : false;
  }
  
  public final String getAppLabel(Context ctx) {
    LoggerHolder holder = LoggerHolder.INSTANCE;
    String label;
    try {
      // Resolves the application info for this package and asks the package manager for its
      // display label.
      label = ctx.getPackageManager()
          .getApplicationLabel(ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), 0)).toString();
    } catch (Exception e) {
      DebugLog logger = holder.getLogger();
      if (logger != null && logger.isTraceEnabled()) {
        String message = "tryIgnore " + e;
        String caller = logger.callerTag(new Throwable());
        Thread thread = Thread.currentThread();
        String threadName = thread.getName();
        Log.e(logger.getTag(), caller + " " + threadName + " " + message);
      }
      label = null;
    }
    return label == null ? "" : label;
  }
  
  public final boolean hasPermission(Context ctx, String permission)
  {
    LoggerHolder holder = LoggerHolder.INSTANCE;
    Boolean granted;
    try {
      // False unless the check returns PERMISSION_GRANTED, and also false if the check throws.
      granted = ContextCompat.checkSelfPermission(ctx, permission) == PackageManager.PERMISSION_GRANTED;
    } catch (Exception e) {
      DebugLog logger = holder.getLogger();
      if (logger != null && logger.isTraceEnabled()) {
        String message = "tryIgnore " + e;
        String caller = logger.callerTag(new Throwable());
        Thread thread = Thread.currentThread();
        String threadName = thread.getName();
        Log.e(logger.getTag(), caller + " " + threadName + " " + message);
      }
      granted = null;
    }
    return granted != null ? granted.booleanValue() : false;
  }
}
