/*
 * Times each data operation on non-XML objects by overriding insert, update, both delete forms,
 * query and retrieve. Every override gets a timekeeper labelled with the operation name from the
 * static time logger, delegates to the inherited method, and ends the timekeeper in finally, so a
 * thrown insert, update, delete, query or retrieve exception still closes the timing. All six
 * overrides are synchronized on the accessor instance, so one accessor runs only one of these
 * calls at a time.
 */
package com.zallador.tamino.db.api.accessor.logging;

import com.zallador.tamino.db.api.accessor.TAccessLocation;
import com.zallador.tamino.db.api.accessor.TDeleteException;
import com.zallador.tamino.db.api.accessor.TInsertException;
import com.zallador.tamino.db.api.accessor.TNonXMLObjectAccessorImpl;
import com.zallador.tamino.db.api.accessor.TQuery;
import com.zallador.tamino.db.api.accessor.TQueryException;
import com.zallador.tamino.db.api.accessor.TRetrieveException;
import com.zallador.tamino.db.api.accessor.TUpdateException;
import com.zallador.tamino.db.api.invocation.TInvocation;
import com.zallador.tamino.db.api.logging.TTimeLogger;
import com.zallador.tamino.db.api.logging.TTimekeeper;
import com.zallador.tamino.db.api.objectModel.TNonXMLObject;
import com.zallador.tamino.db.api.response.TResponse;
import com.zallador.tamino.db.api.response.TResponseBuilder;

public class TNonXMLObjectAccessorTimeLoggingImpl extends TNonXMLObjectAccessorImpl {

  /**
   * Static, so every instance of this class reports through the one logger fetched when the class
   * is initialised.
   */
  private static TTimeLogger timeLogger = TTimeLogger.getInstance();
  
  public TNonXMLObjectAccessorTimeLoggingImpl(TAccessLocation location, TInvocation invocation, TResponseBuilder rb) {
    super(location, invocation, rb);
  }
  
  @Override
  public synchronized TResponse insert(TNonXMLObject nonxmlobject)
      throws TInsertException {
    TTimekeeper tk = timeLogger.getTopTimekeeper("insert");
    try {
      return super.insert(nonxmlobject);
    } finally {
      tk.end();
    }
  }

  @Override
  public synchronized TResponse update(TNonXMLObject nonxmlobject)
      throws TUpdateException {
    TTimekeeper tk = timeLogger.getTopTimekeeper("update");
    try {
      return super.update(nonxmlobject);
    } finally {
      tk.end();
    }
  }

  @Override
  public synchronized TResponse delete(TNonXMLObject nonxmlobject)
      throws TDeleteException {
    TTimekeeper tk = timeLogger.getTopTimekeeper("delete");
    try {
      return super.delete(nonxmlobject);
    } finally {
      tk.end();
    }
  }

  /**
   * Shares the delete label with the object-based delete, so the two overloads cannot be told
   * apart by label in the timings.
   */
  @Override
  public synchronized TResponse delete(TQuery query) throws TDeleteException {
    TTimekeeper tk = timeLogger.getTopTimekeeper("delete");
    try {
      return super.delete(query);
    } finally {
      tk.end();
    }
  }

  @Override
  public synchronized TResponse query(TQuery query) throws TQueryException {
    TTimekeeper tk = timeLogger.getTopTimekeeper("query");
    try {
      return super.query(query);
    } finally {
      tk.end();
    }
  }

  @Override
  public synchronized TNonXMLObject retrieve(TNonXMLObject nonxmlobject)
      throws TRetrieveException {
    TTimekeeper tk = timeLogger.getTopTimekeeper("retrieve");
    try {
      return super.retrieve(nonxmlobject);
    } finally {
      tk.end();
    }
  }
}
