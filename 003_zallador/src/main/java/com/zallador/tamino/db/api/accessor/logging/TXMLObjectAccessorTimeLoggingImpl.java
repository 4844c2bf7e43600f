/*
 * Wraps every operation of the XML object accessor in timing while leaving its behaviour to the
 * superclass. Each overridden method is synchronized, so calls on one accessor instance run one at
 * a time, and each measured span covers only its own call. The two delete overloads report under
 * the same name, as do the two query overloads and the two xquery overloads, so their timings are
 * not told apart by name.
 */
package com.zallador.tamino.db.api.accessor.logging;

import com.zallador.tamino.db.api.accessor.TDeleteException;
import com.zallador.tamino.db.api.accessor.TInsertException;
import com.zallador.tamino.db.api.accessor.TQuery;
import com.zallador.tamino.db.api.accessor.TQueryException;
import com.zallador.tamino.db.api.accessor.TRetrieveException;
import com.zallador.tamino.db.api.accessor.TStreamAccessor;
import com.zallador.tamino.db.api.accessor.TUpdateException;
import com.zallador.tamino.db.api.accessor.TXMLObjectAccessorImpl;
import com.zallador.tamino.db.api.accessor.TXQuery;
import com.zallador.tamino.db.api.accessor.TXQueryException;
import com.zallador.tamino.db.api.logging.TTimeLogger;
import com.zallador.tamino.db.api.logging.TTimekeeper;
import com.zallador.tamino.db.api.objectModel.TXMLObject;
import com.zallador.tamino.db.api.response.TResponse;
import com.zallador.tamino.db.api.response.TResponseBuilder;

/**
 * Time-logging variant of the XML object accessor. Each operation takes a timekeeper named after
 * the operation, calls super, and ends the timekeeper in finally. The timekeeper covers the
 * request and the building of the response, so the parser time is counted under it.
 */
public class TXMLObjectAccessorTimeLoggingImpl extends TXMLObjectAccessorImpl {

  /**
   * Obtained once when the class loads and shared by all instances, so every accessor of this kind
   * reports to the same time logger.
   */
  private static TTimeLogger timeLogger = TTimeLogger.getInstance();

  public TXMLObjectAccessorTimeLoggingImpl(TStreamAccessor streamAccessor, TResponseBuilder rb) {
    super(streamAccessor, rb);
  }

  @Override
  public synchronized TResponse insert(TXMLObject object) throws TInsertException {
    // Taken before the try, so the finally block ends a keeper that exists, and ends it also when
    // super.insert throws TInsertException.
    TTimekeeper tk = timeLogger.getTopTimekeeper("insert");
    try {
      return super.insert(object);
    } finally {
      tk.end();
    }
  }

  @Override
  public synchronized TResponse update(TXMLObject object) throws TUpdateException {
    TTimekeeper tk = timeLogger.getTopTimekeeper("update");
    try {
      return super.update(object);
    } finally {
      tk.end();
    }
  }

  @Override
  public synchronized TResponse delete(TXMLObject object) throws TDeleteException {
    TTimekeeper tk = timeLogger.getTopTimekeeper("delete");
    try {
      return super.delete(object);
    } finally {
      tk.end();
    }
  }

  @Override
  public synchronized TResponse delete(TQuery query) throws TDeleteException {
    // Uses the same name as the delete by object, so deletes by query and by object are timed
    // under one name.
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
  public synchronized TResponse query(TQuery query, int quantity) throws TQueryException {
    // The quantity goes to super unchanged; the timing lands under "query" just as for the
    // overload without a quantity.
    TTimekeeper tk = timeLogger.getTopTimekeeper("query");
    try {
      return super.query(query, quantity);
    } finally {
      tk.end();
    }
  }

  @Override
  public synchronized TResponse xquery(TXQuery query) throws TXQueryException {
    TTimekeeper tk = timeLogger.getTopTimekeeper("xquery");
    try {
      return super.xquery(query);
    } finally {
      tk.end();
    }
  }

  @Override
  public synchronized TResponse xquery(TXQuery query, int quantity) throws TXQueryException {
    // Timed under "xquery", the same name as the overload without a quantity.
    TTimekeeper tk = timeLogger.getTopTimekeeper("xquery");
    try {
      return super.xquery(query, quantity);
    } finally {
      tk.end();
    }
  }

  @Override
  public synchronized TXMLObject retrieve(TXMLObject object) throws TRetrieveException {
    // Unlike the other operations, this one returns the retrieved object rather than a TResponse,
    // but it is timed the same way.
    TTimekeeper tk = timeLogger.getTopTimekeeper("retrieve");
    try {
      return super.retrieve(object);
    } finally {
      tk.end();
    }
  }

}
