/*
 * Rebuilds a TDataSource from the JNDI Reference written by TDataSource.getReference, copying the
 * string addresses dbname, user, password and taminoURL into the matching package-visible fields.
 * Reference.get returns null for an absent address, so the following getContent call throws
 * NullPointerException. That exception is caught and leaves the field null. Each address has its
 * own try, so one missing entry does not skip the rest.
 */
package com.zallador.tamino.db.api.ejb.datasource;

import com.zallador.common.instrumentation.logging.Level;
import com.zallador.common.instrumentation.logging.Logger;
import com.zallador.common.instrumentation.logging.LoggerFactory;
import com.zallador.common.instrumentation.logging.LoggerUtil;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.Reference;
import javax.naming.spi.ObjectFactory;

/**
 * Implements {@linkplain ObjectFactory} for {@link TDataSource}. There is a {@code getObjectInstance()} method which allows the creation of a
 * {@linkplain TDataSource} object from a JNDI lookup.
 */
public class TDataSourceFactory implements ObjectFactory 
{
  // logging declarations
  private static final String LOG_NAME = LoggerUtil.getThisClassName();
  private static Logger logger = LoggerFactory.getLogger(LOG_NAME,"$Revision: 1.2 $");
  
  /* (non-Javadoc)
   * @see javax.naming.spi.ObjectFactory#getObjectInstance(java.lang.Object, javax.naming.Name, javax.naming.Context, java.util.Hashtable)
   */
  public Object getObjectInstance(Object obj,
                                  Name name,
                                  Context ctx,
                                  Hashtable env) throws Exception  
  {
    trace("in getObjectInstance");
    // obj must not be null: toString is called on it before any field is read.
    trace("in getObjectInstance: obj is:" + obj.toString());
    trace("in getObjectInstance: obj class is:" + obj.getClass().toString());
    
    // obj must be a Reference; any other object makes this cast throw ClassCastException.
    Reference ref = (Reference) obj;
    TDataSource dataSource = new TDataSource();

    try 
    {
      // The content is cast to String, and a ClassCastException from an address with other content
      // is not caught here, so it leaves the method.
      dataSource.dbname = (String) ref.get("dbname").getContent();
      trace("in getObjectInstance(): got dbname:" + dataSource.dbname);
    } 
    catch (NullPointerException ne) 
    {
      // skip
      trace("in getObjectInstance(): caught NullpointerException");
    }

    try
    {
        dataSource.user = (String) ref.get("user").getContent();
        trace("in getObjectInstance(): got user:" + dataSource.user);
    }
    catch (NullPointerException ne)
    {
        // skip
        trace("in getObjectInstance(): caught NullpointerException");
    }

    try
    {
        dataSource.password = (String) ref.get("password").getContent();
        trace("in getObjectInstance(): got password:***");
    }
    catch (NullPointerException ne)
    {
        // skip
        trace("in getObjectInstance(): caught NullpointerException");
    }

    try
    {
        dataSource.taminoURL = (String) ref.get("taminoURL").getContent();
        trace("in getObjectInstance(): got taminoURL:" + dataSource.taminoURL);
    }
    catch (NullPointerException ne)
    {
        // skip
        trace("in getObjectInstance(): caught NullpointerException");
    }

	trace("now return newly created datasource");
    // Returned even when every address was missing, leaving all four fields null.
    return dataSource;    
  }      
  
  private void trace (String message)
  {
    // Logs at warning level only when the logger accepts that level.
    if (logger.isLoggable(Level.WARNING))
    {
      logger.warning(message);
    }
  }  
}
