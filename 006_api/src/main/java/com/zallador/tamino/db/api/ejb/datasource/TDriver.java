package com.zallador.tamino.db.api.ejb.datasource;

import com.zallador.common.instrumentation.logging.Level;
import com.zallador.common.instrumentation.logging.Logger;
import com.zallador.common.instrumentation.logging.LoggerFactory;
import com.zallador.common.instrumentation.logging.LoggerUtil;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.util.Properties;

/*
 * This is the top level Driver class. 
 * It implements the java.sql.Driver interface.
 * Use 
 * Class.forName("com.zallador.tamino.db.api.ejb.datasource.TDriver") 
 * to get a new Driver instance and to register TaminoDriver
 * in the DriverManager.
 */
public class TDriver implements Driver {

  private static final String LOG_NAME = LoggerUtil.getThisClassName();
  private static Logger logger = LoggerFactory.getLogger(LOG_NAME, "$Revision: 1.11 $");

  static final int majorVersion = 1;
  static final int minorVersion = 0;

  /**
   * The single registered instance is shared, and every connect call overwrites these fields, so
   * taminoURL, driverName and currentConnection describe only the most recent connection.
   */
  String taminoURL;
  String driverName;
  Connection currentConnection;
  private boolean verbose = true;
  private DriverPropertyInfo[] driverPropertyInfo;

  /*
   * The static block is executed at the time the class 
   * gets loaded. It registers a new Driver instance
   * in the DriverManager. 
   */
  static {
    // Runs once per class load. A registration failure is only printed, so the class still loads
    // but no driver is in DriverManager.
    strace("!!! in static initializer !!!");

    try {
      DriverManager.registerDriver(new TDriver());
    } catch (SQLException ex) {
      System.out.println("Unable to register Tamino datasource driver!");
      ex.printStackTrace();
    }
    strace("!!! leave static initializer !!!");
  }

  /*
   * Perform the connect and get a new connection to the taminoUrl.
   * Supports user and password and opt as property pairs
   */
  public Connection connect(String taminoURL, Properties props) throws SQLException {

    String username = null;
    String password = null;
    String opt = null;
    // Set before the prefix check, so it holds the URL even when the URL is rejected.
    this.taminoURL = taminoURL;

    // Without props, user, password and opt stay null and are passed on as null.
    if (props != null) {
      username = props.getProperty("user");
      password = props.getProperty("password");
      opt = props.getProperty("opt");
    }

    // accept both Urls, with and without prepended 'jdbc:'
    String checkUrl = taminoURL;
    // Per the JDBC Driver contract, returning null instead of throwing tells DriverManager that
    // this driver does not handle the URL, so it can try the next one. The prefix test ignores
    // case.
    if (!checkUrl.toLowerCase().startsWith("http://") && !checkUrl.toLowerCase().startsWith("jdbc:http://")) {
      return null;
    }

    // for getDriverName, so shorten the URL
    driverName = checkUrl.substring(0, checkUrl.lastIndexOf('/'));

    // for all other operations, chop only if 'jdbc:' is prepended
    String connectURL = taminoURL;
    if (checkUrl.toLowerCase().startsWith("jdbc:http://")) {
      connectURL = taminoURL.substring(5);
      this.taminoURL = connectURL;
    }

    trace("connect to taminoUrl: " + connectURL);

    Connection connection = new TConnection(connectURL, this, username, password, opt);
    currentConnection = connection;
    return connection;

  }

  /*
   * Checks if driver accepts provided taminoUrl. A taminoUrl will be accepted
   * if it starts with 'jdbc:http://' or 'http://' only.
   */
  public boolean acceptsURL(String taminoURL) throws SQLException {
    trace("acceptsURL called: "+taminoURL);
    String checkUrl = taminoURL;
    if (!checkUrl.toLowerCase().startsWith("http://")
      && !checkUrl.toLowerCase().startsWith("jdbc:http://")) {
      trace(taminoURL + " not accepted. It Must start with jdbc:http:// or http://");
      return false;
    }
    trace("URL starts correctly with [jdbc:]http://");
    return true;
  }

  /*
   * Provides property information for user and password.
   */
  public DriverPropertyInfo[] getPropertyInfo(String taminoURL, Properties props) throws SQLException {

    trace("DriverPropertyInfo called: ");
    
    DriverPropertyInfo[] driverPropertyInfo = new DriverPropertyInfo[2];
    
    DriverPropertyInfo usrdpi = new DriverPropertyInfo("user", "");
    usrdpi.required = false;
    usrdpi.description = "Getting a connection to Tamino DB may require user and password";
    driverPropertyInfo[0] = usrdpi;
    
    DriverPropertyInfo pwddpi = new DriverPropertyInfo("password", "");
    pwddpi.required = false;
    pwddpi.description = "Getting a connection to Tamino DB may require user and password";
    driverPropertyInfo[1] = pwddpi;
    
    return driverPropertyInfo;
  }

  /* 
   * Get the driver's major version number. Initially this should be 1.
   */
  public int getMajorVersion() {
    trace("getMajorVersion called: return "+majorVersion);
    return majorVersion;
  }

  /* 
   * Get the driver's minor version number. Initially this should be 0.
   */
  public int getMinorVersion() {
    trace("getMinorVersion called: return "+minorVersion);
    return minorVersion;
  }

  /*
   * The driver is not JDBC compliant, so this returns false. 
   */
  public boolean jdbcCompliant() {
    trace("jdbcCompliant called: return false");
    return false;
  }

  /*
   * return the driver name
   */
  public String getDriverName() {
    trace("getDriverName called: return "+driverName);
    return driverName;
  }
  
  public java.util.logging.Logger getParentLogger() throws java.sql.SQLFeatureNotSupportedException {
    throw new java.sql.SQLFeatureNotSupportedException();
  }

  /**
   * Every trace message is logged at WARNING level.
   */
  private void trace(final String message) {
    if (logger.isLoggable(Level.WARNING)) {
      logger.warning(message);
    }
  }
  
  private static void strace(final String message) {
    if (logger.isLoggable(Level.WARNING)) {
      logger.warning(message);
    }
  }
}
