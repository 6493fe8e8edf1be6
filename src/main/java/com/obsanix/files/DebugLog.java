package com.obsanix.files;

import a.j.g;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * Holds a log tag and two switches; AppInfo writes its error lines only when traceEnabled is true.
 */
public final class DebugLog
{
  private final String tag;
  private final boolean verbose;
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
    // Pass a Throwable created at the call site so its stack reflects the caller.
    StackTraceElement[] stackTrace = throwable.getStackTrace();
    
    StackTraceElement caller = a.a.a_2.c(stackTrace);
    // Returns null when no frame is found or the frame has no class name.
    if (caller == null) { return null;
    }
    
    String str = caller.getClassName();
    if (str == null) return null;
    // Scans from the end for the last dot so the package prefix is dropped, e.g. "com.x.Foo$bar"
    // becomes "Foo$bar" before the rewrites below. A name without a dot is kept whole.
    for (int i = g.d((CharSequence) str); i >= 0; i--) {
      if (str.charAt(i) == '.') {
        str = str.substring(i + 1);
        break;
      }
    }
    
    str = g.a(str, '$', '.', false, 4, null);
    str = g.a(str, "..inlined", "", false, 4, null);
    str = g.a(str, ".lambda", "", false, 4, null);
    
    return str;
  }
  
  public final String readLogcat() {
    StringBuilder log = new StringBuilder();
    try {
      // "logcat -d" dumps the current buffer and exits, so the read loop ends at end of stream.
      // Any exception is swallowed and the lines read so far are returned, or "" if none.
      Process process = Runtime.getRuntime().exec("logcat -d");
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
    }
    catch (Exception e) {}
    
    return log.toString();
  }
}
