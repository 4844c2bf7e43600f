/*
 * Hands out pooled connections built from the settings of the base data source:
 * getPooledConnection copies trace, opt, language and the optional user, password and connection
 * attribute into Properties and creates a TPooledConnection for databaseName. The no-argument form
 * reuses the stored user and password. The two-argument form overwrites them with any non-null
 * value, so a later no-argument call reuses the last credentials given. Log writer and login
 * timeout are only stored and returned.
 */
package com.zallador.tamino.db.api.ejb.datasource;

import com.zallador.common.instrumentation.logging.Level;
import com.zallador.common.instrumentation.logging.Logger;
import com.zallador.common.instrumentation.logging.LoggerFactory;
import com.zallador.common.instrumentation.logging.LoggerUtil;

import java.io.PrintWriter;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Properties;

import javax.naming.Context;
import javax.sql.ConnectionPoolDataSource;
import javax.sql.PooledConnection;

public class TConnPoolDataSource extends TBaseDataSource
                                 implements ConnectionPoolDataSource 
{
  // logging declarations
  private static final String LOG_NAME = LoggerUtil.getThisClassName();
  private static Logger logger = LoggerFactory.getLogger(LOG_NAME,"$Revision: 1.3 $");
  
  private transient PrintWriter log = null;
  private int timeout = 0;

  private Context context = null;

  private Hashtable hashtable = null;

  
  public PooledConnection getPooledConnection() throws SQLException 
  {
    trace("getPooledConnection() with no user or password");
    return getPooledConnection (this.user, this.password);    
  }
  
  public PooledConnection getPooledConnection(java.lang.String user, 
                                             java.lang.String password) throws java.sql.SQLException
  {
    trace("getPooledConnection(): databaseName = " + this.databaseName + " user = " + user);
    // Properties rejects null values, so trace, opt and language must be set before this call; the
    // optional entries below are guarded by null checks for the same reason.
    Properties props = new Properties();
    props.put("trace", this.trace);
    props.put("opt", this.opt);
    props.put("language", this.language);
    if (user != null)
    {
      props.put("user", user);
      this.user = user;
    }
    if (password != null) 
    {
      props.put("password", password);
      this.password = password;
    }
    if (connectionAttribute != null)
      props.put("connectionAttribute", this.connectionAttribute);
    return new TPooledConnection(this.databaseName, props);
  }
  
  public java.io.PrintWriter getLogWriter() throws java.sql.SQLException
  {
    return this.log;
  }
  
  public void setLogWriter(java.io.PrintWriter out) throws java.sql.SQLException
  {
    this.log = out;
  }
  
  public int getLoginTimeout() throws java.sql.SQLException
  {
    return this.timeout;
  }
  
  public void setLoginTimeout(int seconds) throws java.sql.SQLException
  {
    this.timeout = seconds;
  }

  protected void setProperties(Hashtable props)
  {
    // Keeps the caller's table itself, not a copy, so later changes to it show here.
    this.hashtable = props;
  }

  protected void setContext(Context context)
  {
    this.context = context;
  }

  
  private void trace(String message)
  {
    if (logger.isLoggable(Level.WARNING))
    {
      logger.warning(message);
    }
  }
}
