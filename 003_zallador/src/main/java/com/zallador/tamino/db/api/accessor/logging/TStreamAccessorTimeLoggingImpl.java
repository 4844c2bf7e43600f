/*
 * Times the accessor's stream operations: insert, update, delete, retrieve, query, define,
 * undefine, the cursor calls, xquery and admin. Each timed override gets a timekeeper named after
 * the operation from the static time logger, calls the inherited method, and ends the timekeeper
 * in finally so failures still close it. The two shorter define overloads only build a define mode
 * and forward to the mode-based define, which does the timing. Most overrides are synchronized on
 * the accessor; the boolean and mode define forms, the two TXQuery cursor openings and admin are
 * not.
 */
package com.zallador.tamino.db.api.accessor.logging;

import com.zallador.tamino.db.api.accessor.TAbstractAccessor;
import com.zallador.tamino.db.api.accessor.TAccessLocation;
import com.zallador.tamino.db.api.accessor.TAdminException;
import com.zallador.tamino.db.api.accessor.TCursorException;
import com.zallador.tamino.db.api.accessor.TDefineException;
import com.zallador.tamino.db.api.accessor.TDefineMode;
import com.zallador.tamino.db.api.accessor.TDeleteException;
import com.zallador.tamino.db.api.accessor.TInsertException;
import com.zallador.tamino.db.api.accessor.TQuery;
import com.zallador.tamino.db.api.accessor.TQueryException;
import com.zallador.tamino.db.api.accessor.TRetrieveException;
import com.zallador.tamino.db.api.accessor.TStreamAccessorImpl;
import com.zallador.tamino.db.api.accessor.TUndefineException;
import com.zallador.tamino.db.api.accessor.TUpdateException;
import com.zallador.tamino.db.api.accessor.TXQuery;
import com.zallador.tamino.db.api.accessor.TXQueryException;
import com.zallador.tamino.db.api.invocation.TInvocation;
import com.zallador.tamino.db.api.io.TInputStream;
import com.zallador.tamino.db.api.logging.TTimeLogger;
import com.zallador.tamino.db.api.logging.TTimekeeper;
import com.zallador.tamino.db.api.objectModel.TDataObject;

public class TStreamAccessorTimeLoggingImpl extends TStreamAccessorImpl {
  
  /**
   * Static, so all instances share the logger fetched at class initialisation.
   */
  private static TTimeLogger timeLogger = TTimeLogger.getInstance();

  public TStreamAccessorTimeLoggingImpl(TAccessLocation accessLocation, TInvocation invocation) {
    super(accessLocation, invocation);
  }

  /**
   * Builds from an existing accessor instead of a location and invocation; both constructors hand
   * their arguments straight to the superclass.
   */
  public TStreamAccessorTimeLoggingImpl(TAbstractAccessor accessor) {
    super(accessor);
  }

  @Override
  public synchronized TInputStream insert(TDataObject object) throws TInsertException {
    TTimekeeper tk = timeLogger.getTopTimekeeper("insert");
    try {
      return super.insert(object);
    } finally {
      tk.end();
    }
  }

  @Override
  public synchronized TInputStream update(TDataObject object) throws TUpdateException {
    TTimekeeper tk = timeLogger.getTopTimekeeper("update");
    try {
      return super.update(object);
    } finally {
      tk.end();
    }
  }

  @Override
  public synchronized TInputStream delete(TDataObject object) throws TDeleteException {
    TTimekeeper tk = timeLogger.getTopTimekeeper("delete");
    try {
      return super.delete(object);
    } finally {
      tk.end();
    }
  }

  /**
   * Uses the same delete label as the object-based delete, so timings for the two overloads are
   * recorded under one name.
   */
  @Override
  public synchronized TInputStream delete(TQuery query) throws TDeleteException {
    TTimekeeper tk = timeLogger.getTopTimekeeper("delete");
    try {
      return super.delete(query);
    } finally {
      tk.end();
    }
  }

  @Override
  public synchronized TInputStream query(TQuery query) throws TQueryException {
    TTimekeeper tk = timeLogger.getTopTimekeeper("query");
    try {
      return super.query(query);
    } finally {
      tk.end();
    }
  }

  @Override
  public synchronized TInputStream retrieve(TDataObject object) throws TRetrieveException {
    TTimekeeper tk = timeLogger.getTopTimekeeper("retrieve");
    try {
      return super.retrieve(object);
    } finally {
      tk.end();
    }
  }

  /**
   * Same as define(object, false): false is passed for both define-mode arguments, and because
   * this method is synchronized the lock is held through the timed mode-based define.
   */
  @Override
  public synchronized TInputStream define(TDataObject object) throws TDefineException {
    return define(object, new TDefineMode(false, false));
  }

  /**
   * Places allow_overwrite in the first define-mode argument, the same position define(object)
   * fills with false.
   */
  @Override
  public TInputStream define(TDataObject object, boolean allow_overwrite) throws TDefineException {
    return define(object, new TDefineMode(allow_overwrite, false));
  }

  @Override
  public TInputStream define(TDataObject object, TDefineMode defineMode) throws TDefineException {
    TTimekeeper tk = timeLogger.getTopTimekeeper("define");
    try {
      return super.define(object, defineMode);
    } finally {
      tk.end();
    }
  }

  @Override
  public synchronized TInputStream undefine(String schemaName, String rootName) throws TUndefineException {
    TTimekeeper tk = timeLogger.getTopTimekeeper("undefine");
    try {
      return super.undefine(schemaName, rootName);
    } finally {
      tk.end();
    }
  }

  @Override
  public synchronized TInputStream openCursor(TQuery query) throws TCursorException {
    TTimekeeper tk = timeLogger.getTopTimekeeper("openCursor");
    try {
      return super.openCursor(query);
    } finally {
      tk.end();
    }
  }

  /**
   * All four openCursor overloads report under the openCursor label; the TXQuery forms are not
   * synchronized, so this class does not serialize them with the synchronized calls.
   */
  @Override
  public TInputStream openCursor(TXQuery query) throws TCursorException  {
    TTimekeeper tk = timeLogger.getTopTimekeeper("openCursor");
    try {
      return super.openCursor(query);
    } finally {
      tk.end();
    }
  }

  /**
   * Offset and size are passed through unchanged; this override applies no check of its own to
   * them.
   */
  @Override
  public synchronized TInputStream openCursor(TQuery query, int offset, int size) throws TCursorException {
    TTimekeeper tk = timeLogger.getTopTimekeeper("openCursor");
    try {
      return super.openCursor(query, offset, size);
    } finally {
      tk.end();
    }
  }

  @Override
  public TInputStream openCursor(TXQuery query, int offset, int size) throws TCursorException {
    TTimekeeper tk = timeLogger.getTopTimekeeper("openCursor");
    try {
      return super.openCursor(query, offset, size);
    } finally {
      tk.end();
    }
  }

  /**
   * Passes session, offset and size through unchanged; each call is timed as one fetchCursor
   * entry.
   */
  @Override
  public synchronized TInputStream fetchCursor(String session, int offset, int size) throws TCursorException {
    TTimekeeper tk = timeLogger.getTopTimekeeper("fetchCursor");
    try {
      return super.fetchCursor(session, offset, size);
    } finally {
      tk.end();
    }
  }

  /**
   * Timed under its own label, so a cursor's open, fetch and close steps are timed under three
   * different labels.
   */
  @Override
  public synchronized TInputStream closeCursor(String session) throws TCursorException {
    TTimekeeper tk = timeLogger.getTopTimekeeper("closeCursor");
    try {
      return super.closeCursor(session);
    } finally {
      tk.end();
    }
  }

  @Override
  public synchronized TInputStream xquery(TXQuery xquery) throws TXQueryException {
    TTimekeeper tk = timeLogger.getTopTimekeeper("xquery");
    try {
      return super.xquery(xquery);
    } finally {
      tk.end();
    }
  }

  /**
   * Not synchronized, so admin commands can run alongside the synchronized operations on the same
   * accessor.
   */
  @Override
  public TInputStream admin(String command) throws TAdminException {
    TTimekeeper tk = timeLogger.getTopTimekeeper("admin");
    try {
      return super.admin(command);
    } finally {
      tk.end();
    }
  }

}
