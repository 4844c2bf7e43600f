package com.zallador.tamino.db.api.ejb.datasource;

import java.io.Serializable;
import java.sql.SQLFeatureNotSupportedException;

import javax.naming.Reference;
import javax.naming.Referenceable;
import javax.naming.StringRefAddr;

/**
 * Base of the data sources in this package: keeps the settings a subclass hands on to its
 * connections (databaseName is the Tamino URL), and refers to them in JNDI by a reference that
 * TConnectionPoolDataSourceFactory rebuilds the data source from.
 */
public abstract class TBaseDataSource implements Referenceable, Serializable
{
  /**
   * Properties rejects null values, so trace, opt and language start non-null. Only opt "on" is
   * read by the connection.
   */
  protected String databaseName = null;
  protected String user = null;
  protected String password = null;
  protected String trace = "off";
  protected String opt = "off";
  protected String language = "";
  protected String connectionAttribute = null;

  public void setDatabaseName(String databaseName)
  {
    this.databaseName = databaseName;
  }

  public void setUser(String user)
  {
    this.user = user;
  }

  public void setPassword(String password)
  {
    this.password = password;
  }

  public void setTrace(String trace)
  {
    this.trace = trace;
  }

  public void setOpt(String opt)
  {
    this.opt = opt;
  }

  public void setLanguage(String language)
  {
    this.language = language;
  }

  public void setConnectionAttribute(String connectionAttribute)
  {
    this.connectionAttribute = connectionAttribute;
  }

  public java.util.logging.Logger getParentLogger() throws SQLFeatureNotSupportedException
  {
    throw new SQLFeatureNotSupportedException();
  }

  /**
   * Carries the "databaseName" address, the one TConnectionPoolDataSourceFactory reads.
   */
  public Reference getReference()
  {
    Reference ref = new Reference(getClass().getName(),
                                  "com.zallador.tamino.db.api.ejb.datasource.TConnectionPoolDataSourceFactory", null);
    ref.add(new StringRefAddr("databaseName", databaseName));
    return ref;
  }
}
