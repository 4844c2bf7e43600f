/*
 * Times server and version queries on the system accessor. Each of the six overrides asks the
 * static time logger for a timekeeper named after the method, returns the inherited result, and
 * ends the timekeeper in finally, so a TAccessorException from the server still closes the timing.
 * None of them is synchronized, so this class does not serialize concurrent calls on one instance.
 */
package com.zallador.tamino.db.api.accessor.logging;

import com.zallador.tamino.db.api.accessor.TAccessorException;
import com.zallador.tamino.db.api.accessor.TGenericAccessor;
import com.zallador.tamino.db.api.accessor.TSystemAccessorImpl;
import com.zallador.tamino.db.api.logging.TTimeLogger;
import com.zallador.tamino.db.api.logging.TTimekeeper;
import com.zallador.tamino.db.api.response.TServerEcho;
import com.zallador.tamino.db.api.response.TServerTime;

public class TSystemAccessorTimeLoggingImpl extends TSystemAccessorImpl {

  private static TTimeLogger timeLogger = TTimeLogger.getInstance();
  
  /**
   * Forwards the generic accessor to the superclass and keeps no state of its own.
   */
  public TSystemAccessorTimeLoggingImpl(TGenericAccessor accessor) {
    super(accessor);
  }

  @Override
  public boolean isServerAlive() throws TAccessorException {
    TTimekeeper tk = timeLogger.getTopTimekeeper("isServerAlive");
    try {
      return super.isServerAlive();
    } finally {
      tk.end();
    }
  }

  @Override
  public TServerEcho getServerEcho() throws TAccessorException {
    TTimekeeper tk = timeLogger.getTopTimekeeper("getServerEcho");
    try {
      return super.getServerEcho();
    } finally {
      tk.end();
    }
  }

  @Override
  public String getServerVersion() throws TAccessorException {
    TTimekeeper tk = timeLogger.getTopTimekeeper("getServerVersion");
    try {
      return super.getServerVersion();
    } finally {
      tk.end();
    }
  }

  @Override
  public String getServerAPIVersion() throws TAccessorException  {
    TTimekeeper tk = timeLogger.getTopTimekeeper("getServerAPIVersion");
    try {
      return super.getServerAPIVersion();
    } finally {
      tk.end();
    }
  }

  @Override
  public TServerTime getServerTime() throws TAccessorException {
    TTimekeeper tk = timeLogger.getTopTimekeeper("getServerTime");
    try {
      return super.getServerTime();
    } finally {
      tk.end();
    }
  }

  /**
   * Declares no checked exception, yet is timed the same way, and the finally block also ends the
   * timekeeper on any unchecked exception from the inherited call.
   */
  @Override
  public String getAPIVersion() {
    TTimekeeper tk = timeLogger.getTopTimekeeper("getAPIVersion");
    try {
      return super.getAPIVersion();
    } finally {
      tk.end();
    }
  }
}
