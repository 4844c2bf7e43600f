/*
 * Adds timing around administration command execution: the one override starts a timekeeper from
 * the class-wide time logger, hands the command to the inherited implementation, and ends the
 * timekeeper in a finally block.
 */
package com.zallador.tamino.db.api.accessor.logging;

import com.zallador.tamino.db.api.accessor.TAccessorException;
import com.zallador.tamino.db.api.accessor.TAdministrationAccessorImpl;
import com.zallador.tamino.db.api.accessor.TStreamAccessor;
import com.zallador.tamino.db.api.io.TInputStream;
import com.zallador.tamino.db.api.logging.TTimeLogger;
import com.zallador.tamino.db.api.logging.TTimekeeper;
import com.zallador.tamino.db.api.response.TResponseBuilder;

public class TAdministrationAccessorTimeLoggingImpl extends TAdministrationAccessorImpl {

  private static TTimeLogger timeLogger = TTimeLogger.getInstance();
  
  public TAdministrationAccessorTimeLoggingImpl(TStreamAccessor streamaccess, TResponseBuilder rb) {
    super(streamaccess, rb);
  }

  /**
   * Ends the timekeeper even when the inherited execute throws, so a failed command still closes
   * its timing.
   */
  public TInputStream execute(String command) throws TAccessorException {
    TTimekeeper tk = timeLogger.getTopTimekeeper("execute");
    try {
      return super.execute(command);
    } finally {
      tk.end();
    }
  }

}
