/*
 * Wraps generic command execution with timing. The full execute override brackets the inherited
 * call with a timekeeper labelled execute, and the short overload routes through it, so both entry
 * points are timed by one path.
 */
package com.zallador.tamino.db.api.accessor.logging;

import com.zallador.tamino.db.api.accessor.TAccessLocation;
import com.zallador.tamino.db.api.accessor.TAccessorException;
import com.zallador.tamino.db.api.accessor.TGenericAccessorImpl;
import com.zallador.tamino.db.api.command.TCommandStatement;
import com.zallador.tamino.db.api.invocation.TInvocation;
import com.zallador.tamino.db.api.logging.TTimeLogger;
import com.zallador.tamino.db.api.logging.TTimekeeper;
import com.zallador.tamino.db.api.response.TResponseBuilder;
import com.zallador.tamino.db.api.response.TResponseHandle;

public class TGenericAccessorTimeLoggingImpl extends TGenericAccessorImpl {

  private static TTimeLogger timeLogger = TTimeLogger.getInstance();
  
  public TGenericAccessorTimeLoggingImpl(TAccessLocation location, TInvocation invocation, TResponseBuilder rb) {
    super(location, invocation, rb);
  }

  public TResponseHandle execute(TCommandStatement cmd, String character, String schema) throws TAccessorException {
    TTimekeeper tk = timeLogger.getTopTimekeeper("execute");
    try {
      return super.execute(cmd, character, schema);
    } finally {
      tk.end();
    }
  }

  /**
   * Passes null for both character and schema and calls this class's three-argument execute, so
   * timing happens in that override and is not repeated here.
   */
  public TResponseHandle execute(TCommandStatement cmd) throws TAccessorException {
    return execute(cmd, null, null);
  }

}
