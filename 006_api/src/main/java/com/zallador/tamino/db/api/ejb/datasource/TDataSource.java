package com.zallador.tamino.db.api.ejb.datasource;

import com.zallador.common.instrumentation.logging.Level;
import com.zallador.common.instrumentation.logging.Logger;
import com.zallador.common.instrumentation.logging.LoggerFactory;
import com.zallador.common.instrumentation.logging.LoggerUtil;

import java.io.PrintWriter;
import java.io.Serializable;
import java.sql.Connection;
import java.sql.SQLException;

import javax.naming.Reference;
import javax.naming.Referenceable;
import javax.naming.StringRefAddr;
import javax.sql.DataSource;

/**
 * TDataSource implements the DataSource interface of Java SQL.
 * It allows connections to Tamino X-Machine
 */
public class TDataSource implements DataSource, javax.naming.Referenceable, java.io.Serializable 
{
  // logging declarations
  private static final String LOG_NAME = LoggerUtil.getThisClassName();
  private static Logger logger = LoggerFactory.getLogger(LOG_NAME,"$Revision: 1.4 $");

  /**
   * Their names match the address types written by getReference and read back by
   * TDataSourceFactory.
   */
  String dbname, password, user, taminoURL;
  int loginTimeout = 0;
  
  public Connection getConnection() throws SQLException
  {
    trace("in getConnection()");    
    return getConnection(getUser(), getPassword());
  }

  public Connection getConnection(String user, String password)  throws SQLException
  {    
    Object tamino = null;
    Object impCon = null;
    trace("getConnection( "+user+", ***)");
    
    String url =  getUrl();
    if (url == null)
    {
      trace( "getConnection(): return null, url was null");
      return null;
    }
    trace("getConnection(): connect "+url);

    if (url.toLowerCase().startsWith("http://")) 
    {

      int slash = url.lastIndexOf('/');
      String dataBaseName = url.substring(slash + 1);
      String taminoHost = url.substring(0, slash);
      trace("getConnection(): connect taminoHost:" + taminoHost);
      trace("getConnection(): connect dataBaseName:" + dataBaseName);
      // A null driver makes getDriverName on the result return an empty string; a failed connect
      // surfaces as the SQLException thrown by the TConnection constructor.
      impCon = new TConnection(url, null, user, password, null);
      trace("getConnection(): return connection"+((TConnection) impCon).toString());
      return (Connection) impCon;
      
    }
    else
    {
      trace("getConnectiong(): return null, url was wrong");
      return null;
    }
  }

  public java.io.PrintWriter getLogWriter() throws java.sql.SQLException
  {
    trace("setLogWriter()");
    // No log writer is kept: this returns null and setLogWriter discards its argument.
    return null;
  }
  
  public void	setLogWriter(java.io.PrintWriter out) throws java.sql.SQLException 
  {
    trace("setLogWriter(): do nothing");
  }
  
  public void setLoginTimeout(int seconds) throws java.sql.SQLException
  {
    trace("setLoginTimeout(): set to "+seconds);
    // Only stored and returned; getConnection does not pass it on.
    loginTimeout = seconds;
  }
  
  public int getLoginTimeout() throws java.sql.SQLException
  {
    trace("getLoginTimeout(): return " +loginTimeout);    
    return loginTimeout;
  }

  public void setUrl(String taminoURL)
  {
    trace("setUrl(): set to" + taminoURL);
    this.taminoURL = taminoURL;
  }

  public String getUrl()
  {
      trace("getUrl(): return " + taminoURL);
      return taminoURL;
  }

  public void setDbname(String dbname)
  {
    trace("setDbname(): set to" + dbname);
    this.dbname = dbname;
  }

  public String getDbname()
  {
    trace("getDbname(): return " + dbname);
    return dbname;
  }

  public void setUser(String user)
  {
    trace("setUser(): set to " + user);
    this.user = user;
  }

  public String getUser()
  {
      trace("getUser(): return " + user);
      return user;
  }

  public void setPassword(String password)
  {
    trace("setPassword(): set to ***");
    this.password = password;
  }

  public String getPassword()
  {
      trace("getPassword(): return ***");
      return password;
  }
  
  public javax.naming.Reference getReference()
  {    
    trace("getReference(): classname is:" + getClass().getName() );    
    // Names TDataSourceFactory as the factory, so a JNDI lookup of this reference goes through its
    // getObjectInstance.
    Reference ref = new Reference(getClass().getName(), "com.zallador.tamino.db.api.ejb.datasource.TDataSourceFactory", null);
    trace("getReference(): ref is:" + ref.toString());

    // Only non-null settings are added, so the factory must cope with missing addresses.
    if (dbname != null) 
    {
      trace("getReference(): set dbname:" + dbname );
      ref.add(new StringRefAddr("dbname", dbname));      
    }
    if (password != null) 
    {
      trace("getReference(): set password:***");
      ref.add(new StringRefAddr("password", password));      
    }
    if (user != null) 
    {
      trace("getReference(): set user:" + user);
      ref.add(new StringRefAddr("user", user));      
    }
    if (taminoURL != null) 
    {
      trace("getReference(): set taminoURL:" + taminoURL);
      ref.add(new StringRefAddr("taminoURL", taminoURL));      
    }
       
    return ref;
  }  
  
  public java.util.logging.Logger getParentLogger() throws java.sql.SQLFeatureNotSupportedException
  {
    // No java.util.logging parent is offered; the call always throws.
    throw new java.sql.SQLFeatureNotSupportedException();
  }

  public <T> T unwrap(Class<T> iface) throws SQLException
  {
    throw new SQLException(iface.getName());
  }

  public boolean isWrapperFor(Class<?> iface) throws SQLException
  {
    return false;
  }

  private void trace(String message)
  {
    if (logger.isLoggable(Level.WARNING))
    {
      logger.warning(message);
    }
  }
}
