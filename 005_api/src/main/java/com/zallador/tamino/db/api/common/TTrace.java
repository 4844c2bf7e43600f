package com.zallador.tamino.db.api.common;

import com.zallador.common.instrumentation.logging.Level;
import com.zallador.common.instrumentation.logging.LogControl;
import com.zallador.common.instrumentation.logging.Logger;
import com.zallador.common.instrumentation.logging.LoggerFactory;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * This class encapsulates instrumentation code for poor man's debugging, that enables to switch trace messages on and off during runtime.
 *
 */
public class TTrace {



  /**
   * Trace method which adds a message to the log output.
   *
   * @param message The trace message to output.
   */
  public static final void trace(String message) {
    // The level check skips the logger call when INFO is off. The message string is still built by
    // the caller.
    if (logger.isLoggable(Level.INFO)) {
      logger.info(message);
    }
  }

  /**
   * Trace method which adds a message consisting of the <code>message</code> string and the class name of <code>caller</code> to the log output.
   *
   * @param caller     The calling object.
   * @param message    The trace message to output.
   */
  public static final void trace(Object caller, String message) {
    if (logger.isLoggable(Level.INFO)) {
      // The caller's class name is passed as the source, with an empty method name. A null caller
      // throws NullPointerException whenever INFO is enabled.
      logger.info(caller.getClass().getName(),"", message);
    }
  }



  /**
   * Trace the stack trace of the current position.
   *
   * @param message The trace message to output in addition to the stack trace.
   */
  public static final void traceStackTrace(String message) {
    if (logger.isLoggable(Level.INFO)) {
      // This exception only captures the current call stack and is never thrown.
      Exception ex = new Exception("Stacktrace");
      ex.fillInStackTrace();
      StringWriter stringWriter = new StringWriter();
      PrintWriter  printWriter  = new PrintWriter(stringWriter);
      ex.printStackTrace(printWriter);

      // Uses the platform line separator, so the stack trace starts on its own line in the log.
      logger.info(message  + 
                  ":" + 
                  System.getProperty("line.separator") 
                  + stringWriter.toString());
    }
  }



  /**
   * Switches the active tracing as specified by the <code>active</code> parameter.
   *
   * @param active <code>true</code> - switch active tracing on or<code>false</code> - switch active tracing off.
   */
  public static final void setActiveTrace(boolean active) {
    if (active) {
      // The switch is a static call, so it is not tied to any connection or caller.
      LogControl.switchLoggingOn();
    } else {
      LogControl.switchLoggingOff();
    }
  }

  /**
   * Detects, whether active tracing is active or inactive.
   *
   * @return true    Active tracing is active.
   *         false   Active tracing is inactive.
   */
  public static final boolean hasActiveTrace() {
    return LogControl.isLoggingOn();
  }

  /** internal logging variables */
  private static Logger logger = LoggerFactory.getLogger("TaminoAPI.Trace");



  /**
   * This class encapsulates different low-level converters for tracing.
   * <p>
   * It should only be used in conjunction with TTrace, but this is
   * <style color=red><B>NOT</B></style> enforced by the current implementation.
   *
   * <p>
   */
  public static class TConverter {

    /**
     * Converter method to convert a byte array to a readable string representation.
     *
     * @param b The byte array to be converted to a <code>String</code>.
     */
    public static String toString(byte[] b) {
      // Converts the whole array. A null array throws NullPointerException.
      return toString(b, b.length);
    }

    /**
     * Converter method to convert a byte array to a readable string representation.
     *
     * @param b The byte array to be converted to a <code>String</code>.
     * @param len The length to be printed.
     */
    public static String toString(byte[] b, int len) {
      StringBuffer sb = new StringBuffer(len);
      // A len greater than b.length throws ArrayIndexOutOfBoundsException. The buffer capacity is
      // only a size hint.
      for (int i=0; i<len; i++) {
        // Java bytes are signed, so only 0x20..0x7F pass as characters. Lower and negative bytes
        // become unpadded escapes, e.g. 0x0A gives "\xa", 0x05 gives "\x5" and 0xFF gives "\xff".
        if (b[i] >= 0x20) {
          sb.append((char) b[i]);
        } else {
          sb.append("\\x" + Integer.toHexString(0xff & (int) b[i]));
        }
      }
      return sb.toString();
    }

  }
}
