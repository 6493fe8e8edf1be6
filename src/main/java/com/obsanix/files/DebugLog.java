/*
 * Writes debug lines to the Android log under one tag, prefixing each with a short class name
 * taken from a stack frame. The verbose flag gates d, while rdbg always writes. LoggerHolder and
 * AppInfo read traceEnabled to decide whether to log swallowed exceptions. readLogcat returns the
 * current logcat buffer as text.
 */
package com.obsanix.files;

import android.util.Log;
import kotlin.collections.ArraysKt;
import kotlin.jvm.functions.Function0;
import kotlin.text.StringsKt;


import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

public final class DebugLog
{
  private final String tag;
  /**
   * Only d checks this, so rdbg writes even when it is false.
   */
  private final boolean verbose;
  /**
   * Not read in this class, only through isTraceEnabled.
   */
  private final boolean traceEnabled;
  
  public final String getTag() { return tag; }
  public final boolean isVerbose() { return verbose; }
  public final boolean isTraceEnabled() { return traceEnabled; }
  
  public DebugLog(String tag, boolean verbose, boolean traceEnabled)
  {
    this.tag = tag;this.verbose = verbose;this.traceEnabled = traceEnabled;
  }
  
  // Simple class name of the first stack frame, without lambda and inlined markers
  public final String callerTag(Throwable throwable)
  {
    StackTraceElement[] stackTrace = throwable.getStackTrace();
    
    // The first frame is the method where the Throwable was created, so the result names the class
    // that built it.
    StackTraceElement caller = ArraysKt.firstOrNull(stackTrace);
    if (caller == null) { return null;
    }
    
    String str = caller.getClassName();
    if (str == null) return null;
    // Keeps the part after the last dot, for example "com.a.Foo$bar$1" becomes "Foo$bar$1", then
    // "Foo.bar.1" after the '$' replacement below.
    for (int i = StringsKt.getLastIndex((CharSequence) str); i >= 0; i--) {
      if (str.charAt(i) == '.') {
        str = str.substring(i + 1);
        break;
      }
    }
    
    str = StringsKt.replace(str, '$', '.', false);
    // Order matters: "$$inlined" only becomes "..inlined" after the '$' replacement, so
    // "Foo$$inlined$x" ends as "Foo.x" and "Foo$lambda$2" as "Foo.2".
    str = StringsKt.replace(str, "..inlined", "", false);
    str = StringsKt.replace(str, ".lambda", "", false);
    
    return str;
  }
  
  // Debug line, built only when verbose
  public final void d(Function0<String> message) {
    // The message lambda runs only inside this check, so its string is never built when verbose is
    // off.
    if (verbose) Log.d(tag, callerTag(new Throwable()) + " " + message.invoke());
  }

  public final void rdbg(String message) {
    Log.d(tag, callerTag(new Throwable()) + " " + message);
  }

  public final String readLogcat() {
    StringBuilder log = new StringBuilder();
    Process process = null;
    try {
      // "-d" dumps the existing buffer and exits, so readLine eventually returns null and the loop
      // ends.
      process = Runtime.getRuntime().exec("logcat -d");
      InputStream inputStream = process.getInputStream();Reader reader = (Reader)new InputStreamReader(inputStream);BufferedReader bufferedReader = new BufferedReader(reader);
      
      String str;
      do
      {
        str = bufferedReader.readLine();
        if (str != null) {
          log.append(str);
          log.append("\n");
        }
      } while (str != null);
      bufferedReader.close();
    }
    catch (Exception e) {}
    finally {
      // Runs on success and failure alike, so the child process is never left running.
      if (process != null) process.destroy();
    }
    
    return log.toString();
  }
}
