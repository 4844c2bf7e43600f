/*
 * Times the schema accessor's lookups for collections, schemas, doctypes and root elements, and
 * its define and undefine calls. Each timed override takes a timekeeper named after the operation
 * from the static time logger, calls the inherited method, and ends the timekeeper in finally so a
 * thrown exception still closes it. The boolean define overload only builds a define mode and
 * routes through the mode-based define, so that path is timed once, there.
 */
package com.zallador.tamino.db.api.accessor.logging;

import com.zallador.tamino.db.api.accessor.TDefineException;
import com.zallador.tamino.db.api.accessor.TDefineMode;
import com.zallador.tamino.db.api.accessor.TQueryException;
import com.zallador.tamino.db.api.accessor.TSchemaDefinition3AccessorImpl;
import com.zallador.tamino.db.api.accessor.TStreamAccessor;
import com.zallador.tamino.db.api.accessor.TUndefineException;
import com.zallador.tamino.db.api.logging.TTimeLogger;
import com.zallador.tamino.db.api.logging.TTimekeeper;
import com.zallador.tamino.db.api.objectModel.TXMLObject;
import com.zallador.tamino.db.api.response.TResponse;
import com.zallador.tamino.db.api.response.TResponseBuilder;

import java.util.Iterator;

public class TSchemaDefinition3AccessorTimeLoggingImpl extends TSchemaDefinition3AccessorImpl {

  private static TTimeLogger timeLogger = TTimeLogger.getInstance();
  
  public TSchemaDefinition3AccessorTimeLoggingImpl(TStreamAccessor accessor, TResponseBuilder rb) {
    super(accessor, rb);
  }

  public synchronized Iterator getCollectionNames() throws TQueryException {
    TTimekeeper tk = timeLogger.getTopTimekeeper("getCollectionNames");
    try {
      return super.getCollectionNames();
    } finally {
      tk.end();
    }
  }
  
  public synchronized Iterator getSchemaNames(String Collection) throws TQueryException  {
    TTimekeeper tk = timeLogger.getTopTimekeeper("getSchemaNames");
    try {
      return super.getSchemaNames(Collection);
    } finally {
      tk.end();
    }
  }

  /**
   * Both names are passed through unchanged, and the iterator is returned as produced by the
   * inherited method.
   */
  public synchronized Iterator getDoctypeNames(String Collection, String Schema) throws TQueryException {
    TTimekeeper tk = timeLogger.getTopTimekeeper("getDoctypeNames");
    try {
      return super.getDoctypeNames(Collection, Schema);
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

  public synchronized Iterator getRootElementNames(String Schema) throws TQueryException {
    TTimekeeper tk = timeLogger.getTopTimekeeper("getRootElementNames");
    try {
      return super.getRootElementNames(Schema);
    } finally {
      tk.end();
    }
  }
  
  public synchronized Iterator getUndefinedRootElementNames(String Schema) throws TQueryException {
    TTimekeeper tk = timeLogger.getTopTimekeeper("getUndefinedRootElementNames");
    try {
      return super.getUndefinedRootElementNames(Schema);
    } finally {
      tk.end();
    }
  }

  /**
   * Wraps allow_overwrite as the first argument of a new define mode with false as the second,
   * then calls this class's mode-based define; this overload is not synchronized and does no
   * timing of its own.
   */
  public TResponse define(TXMLObject schema, boolean allow_overwrite) throws TDefineException {
    return define(schema, new TDefineMode(allow_overwrite, false));
  }

  /**
   * Unlike most overrides here, not synchronized, so this class does not serialize concurrent
   * define calls that pass a mode.
   */
  public TResponse define(TXMLObject schema, TDefineMode mode) throws TDefineException {
    TTimekeeper tk = timeLogger.getTopTimekeeper("define");
    try {
      return super.define(schema, mode);
    } finally {
      tk.end();
    }
  }

  /**
   * Calls the inherited single-argument define directly rather than the mode-based override, so it
   * is timed here under the same define label.
   */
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
