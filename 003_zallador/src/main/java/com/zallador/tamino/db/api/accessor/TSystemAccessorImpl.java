/*
 * Answers system diagnostic requests (ping, echo, short, full and API version, server time) by
 * sending DIAGNOSE command statements through the generic accessor given to the constructor. Each
 * public method logs at FINE, calls diagnose with one command value, then reads only item 0 of the
 * response's info content as a message item and, for string or boolean results, only its first
 * message line. A missing item or line gives false, null or "" rather than an exception, while
 * execution errors propagate as TAccessorException. getServerVersion may skip the server by using
 * a version cache keyed by the database URI, and getAPIVersion never contacts the server.
 */
package com.zallador.tamino.db.api.accessor;

import com.zallador.common.instrumentation.logging.Level;
import com.zallador.common.instrumentation.logging.Logger;
import com.zallador.common.instrumentation.logging.LoggerFactory;
import com.zallador.common.instrumentation.logging.LoggerUtil;
import com.zallador.tamino.db.api.command.TCommand;
import com.zallador.tamino.db.api.command.TCommandStatement;
import com.zallador.tamino.db.api.command.TCommandValue;
import com.zallador.tamino.db.api.common.TDatabaseVersionCache;
import com.zallador.tamino.db.api.common.TPreference;
import com.zallador.tamino.db.api.common.TUri;
import com.zallador.tamino.db.api.response.TMessageContentItem;
import com.zallador.tamino.db.api.response.TMessageLineContentItem;
import com.zallador.tamino.db.api.response.TResponseHandle;
import com.zallador.tamino.db.api.response.TServerEcho;
import com.zallador.tamino.db.api.response.TServerEchoImpl;
import com.zallador.tamino.db.api.response.TServerTime;
import com.zallador.tamino.db.api.response.TServerTimeImpl;

public class TSystemAccessorImpl extends TAbstractAccessor implements TSystemAccessor {

  // --------------------------------------------------------------------------
  // --- Constructor
  // --------------------------------------------------------------------------

  /**
   * constructor
   */
  public TSystemAccessorImpl(TGenericAccessor genericAccessor) {
    // The argument is cast for the superclass constructor, so a TGenericAccessor that is not also
    // a TAbstractAccessor fails here with a ClassCastException.
    super((TAbstractAccessor) genericAccessor);
    // Kept under its interface type because diagnose, and thus every server-side query, sends
    // commands through its execute method.
    this.genericAccessor = genericAccessor;
  }

  // --------------------------------------------------------------------------
  // --- Interface
  // --------------------------------------------------------------------------

  /**
   * execute ping()-function.
   * 
   * @return true if the server is alive; otherwise false.
   * @throws TAccessorException if any error occurs
   */

  public boolean isServerAlive() throws TAccessorException { 
    // 500: fine trace level
    if (logger.isLoggable(Level.FINE)) {
      logger.fine("isServerAlive");
    }

    // Any TAccessorException from the DIAGNOSE execution leaves this method unchanged; only a
    // successfully returned response is inspected.
    final TResponseHandle responseHandle = diagnose(TCommandValue.PING);
    final TMessageContentItem info = (TMessageContentItem)responseHandle.getInfoContent().getItem(0, TMessageContentItem.SPECIFIER);
    if (info != null) {
      final TMessageLineContentItem messageLine = info.getMessageLine(0);
      if (messageLine != null) {
        // The match is exact and case-sensitive on both parts, so a subject of "Server" with any
        // other text still reports the server as not alive.
        if (messageLine.getSubject().equals("Server") && messageLine.getText().equals("is alive")) {
          return true;
        }
        else {
          return false;
        }
      }
    }
    return false;
  }

  /**
   * execute echo()-function.
   * 
   * @return the server echo, or null if the response contains no message
   * @throws TAccessorException if any error occurs
   */

  public TServerEcho getServerEcho() throws TAccessorException {
    if (logger.isLoggable(Level.FINE)) {
      logger.fine("getServerEcho");
    }

    final TResponseHandle responseHandle = diagnose(TCommandValue.ECHO);
    final TMessageContentItem info = (TMessageContentItem)responseHandle.getInfoContent().getItem(0, TMessageContentItem.SPECIFIER);
    if (info != null) {
      // Unlike the version methods, the echo wraps the whole message item, not just its first
      // line, and no subject is checked.
      return new TServerEchoImpl(info);
    }
    return null;
  }

  /**
   * execute version()-function.
   * 
   * @return the version of the server in short format
   * @throws TAccessorException if any error occurs
   */

  public String getServerVersion() throws TAccessorException {
    if (logger.isLoggable(Level.FINE)) {
      logger.fine("getServerVersion");
    }

    final TUri dbUri = getDatabaseUri();
    String dbVersion = TDatabaseVersionCache.getInstance().getVersion(dbUri);
    // The cached value is used only when it is non-empty and the preference does not force a
    // server query; for example, a cached "X" with the preference false returns "X" without a
    // round trip, while an empty cache or a true preference falls into the else branch.
    if (dbVersion.length() > 0 && !TPreference.getInstance().getGetServerVersion()) {
      // 400: info trace level
      if (logger.isLoggable(Level.INFO)) {
        logger.info("TSystemAccessor getServerVersion from Cache: " + dbVersion);
      }
    }
    else {
      // Reset so that a response lacking a "Version" line returns "" instead of the cached value
      // that the preference chose to bypass.
      dbVersion = "";

      final TResponseHandle responseHandle = diagnose(TCommandValue.VERSION);
      final TMessageContentItem info = (TMessageContentItem)responseHandle.getInfoContent().getItem(0, TMessageContentItem.SPECIFIER);
      if (info != null) {
        final TMessageLineContentItem messageLine = info.getMessageLine(0);
        if (messageLine != null) {
          if (messageLine.getSubject().equals("Version")) {
            dbVersion = messageLine.getText();
          }
        }
      }
    }
    // The value obtained from the server is returned but not written into the cache by this
    // method.
    return dbVersion;
  }

  /**
   * execute "version full"-function.
   * 
   * @return the version of the server in long format
   * @throws TAccessorException if any error occurs
   */

  public String getFullServerVersion() throws TAccessorException {
    if (logger.isLoggable(Level.FINE)) {
      logger.fine("getFullServerVersion");
    }

    final TResponseHandle responseHandle = diagnose(TCommandValue.FULL_VERSION);
    final TMessageContentItem info = (TMessageContentItem)responseHandle.getInfoContent().getItem(0, TMessageContentItem.SPECIFIER);
    if (info != null) {
      final TMessageLineContentItem messageLine = info.getMessageLine(0);
      if (messageLine != null) {
        // Only an exact "Full Version" subject is accepted; any other first line yields "".
        if (messageLine.getSubject().equals("Full Version")) {
          return messageLine.getText();
        }
      }
    }
    return "";
  }

  /**
   * execute "api version"-function.
   * 
   * @return the API version of the server
   * @throws TAccessorException if any error occurs
   */

  public String getServerAPIVersion() throws TAccessorException {
    if (logger.isLoggable(Level.FINE)) {
      logger.fine("getServerAPIVersion");
    }

    final TResponseHandle responseHandle = diagnose(TCommandValue.API_VERSION);
    final TMessageContentItem info = (TMessageContentItem)responseHandle.getInfoContent().getItem(0, TMessageContentItem.SPECIFIER);
    if (info != null) {
      final TMessageLineContentItem messageLine = info.getMessageLine(0);
      if (messageLine != null) {
        // The subject checked here is "apiVersion", spelled differently from the other subjects,
        // and a mismatch yields "".
        if (messageLine.getSubject().equals("apiVersion")) {
          return messageLine.getText();
        }
      }
    }
    return "";
  }

  /**
   * execute "time"-function.
   * 
   * @return the time of the server, or null if the response contains no message
   * @throws TAccessorException if any error occurs
   */

  public TServerTime getServerTime() throws TAccessorException { 
    if (logger.isLoggable(Level.FINE)) {
      logger.fine("getServerTime");
    }
    final TResponseHandle responseHandle = diagnose(TCommandValue.TIME);
    final TMessageContentItem info = (TMessageContentItem)responseHandle.getInfoContent().getItem(0, TMessageContentItem.SPECIFIER);
    if (info != null) {
      // As with the echo, the whole message item is handed to the time wrapper, which parses it.
      return new TServerTimeImpl(info);
    }
    return null;
  }

  /**
   * returns the client's API version.
   * 
   * @return API version of the client
   */
  public String getAPIVersion() {
    if (logger.isLoggable(Level.FINE)) {
      logger.fine("getAPIVersion");
    }
    // Reads the client's own package metadata; getSpecificationVersion returns null when the
    // manifest declares no specification version, so null can come from either branch.
    final Package p = TSystemAccessorImpl.class.getPackage();
    if (p != null) {
      return p.getSpecificationVersion();
    }
    return null;
  }

  /**
   * Builds a DIAGNOSE statement carrying the given value and executes it with null for the two
   * further arguments; every public server query in this class funnels through here.
   */
  protected TResponseHandle diagnose(TCommandValue value) throws TAccessorException {
    final TCommandStatement command = new TCommandStatement(TCommand.DIAGNOSE, value);
    return genericAccessor.execute(command, null, null);
  }

  // --------------------------------------------------------------------------
  // --- Attributes
  // --------------------------------------------------------------------------

  private TGenericAccessor genericAccessor = null;

  /**
   * The logger name is derived from this class, and both logging fields are static, so all
   * instances share one logger.
   */
  private static final String LOG_NAME = LoggerUtil.getThisClassName();
  private static Logger logger = LoggerFactory.getLogger(LOG_NAME, "$Revision: 1.22 $");

}
