/*
 * Times schema and collection lookups and the schema define and undefine calls. Each of the six
 * overrides takes a timekeeper named after the method from the static time logger, delegates to
 * the inherited implementation, and ends the timekeeper in finally, so exceptions still close the
 * timing. Every override is synchronized on the accessor, so at most one of these calls runs on an
 * instance at once. Because the lock is taken before the method body runs, the timed span starts
 * after any wait for the lock.
 */
package com.zallador.tamino.db.api.accessor.logging;

import com.zallador.tamino.db.api.accessor.TDefineException;
import com.zallador.tamino.db.api.accessor.TQueryException;
import com.zallador.tamino.db.api.accessor.TSchemaDefinition2AccessorImpl;
import com.zallador.tamino.db.api.accessor.TStreamAccessor;
import com.zallador.tamino.db.api.accessor.TUndefineException;
import com.zallador.tamino.db.api.logging.TTimeLogger;
import com.zallador.tamino.db.api.logging.TTimekeeper;
import com.zallador.tamino.db.api.objectModel.TXMLObject;
import com.zallador.tamino.db.api.response.TResponse;
import com.zallador.tamino.db.api.response.TResponseBuilder;

import java.util.Iterator;

public class TSchemaDefinition2AccessorTimeLoggingImpl extends TSchemaDefinition2AccessorImpl {

  private static TTimeLogger timeLogger = TTimeLogger.getInstance();
  
  public TSchemaDefinition2AccessorTimeLoggingImpl(TStreamAccessor accessor, TResponseBuilder rb) {
    super(accessor, rb);
  }

  /**
   * Returns the iterator from the inherited method as is; the timing ends when it is returned, so
   * any later iteration falls outside this timekeeper.
   */
  public synchronized Iterator getCollectionNames() throws TQueryException {
    TTimekeeper tk = timeLogger.getTopTimekeeper("getCollectionNames");
    try {
      return super.getCollectionNames();
    } finally {
      tk.end();
    }
  }
  
  public synchronized Iterator getSchemaNames(String Collection) throws TQueryException {
    TTimekeeper tk = timeLogger.getTopTimekeeper("getSchemaNames");
    try {
      return super.getSchemaNames(Collection);
    } finally {
      tk.end();
    }
  }

  public synchronized TResponse getCollection(String Collection) throws TQueryException{
    TTimekeeper tk = timeLogger.getTopTimekeeper("getCollection");
    try {
      return super.getCollection(Collection);
    } finally {
      tk.end();
    }
  }

  public synchronized TResponse getSchema(String Collection, String Schema) throws TQueryException {
    TTimekeeper tk = timeLogger.getTopTimekeeper("getSchema");
    try {
      return super.getSchema(Collection, Schema);
    } finally {
      tk.end();
    }
  }

  public synchronized TResponse define(TXMLObject schema) throws TDefineException {
    TTimekeeper tk = timeLogger.getTopTimekeeper("define");
    try {
      return super.define(schema);
    } finally {
      tk.end();
    }
  }

  public synchronized TResponse undefine(String Collection, String Schema) throws TUndefineException {
    TTimekeeper tk = timeLogger.getTopTimekeeper("undefine");
    try {
      return super.undefine(Collection, Schema);
    } finally {
      tk.end();
    }
  }

}
