/*
 * Looks up error message text by key in one XML message resource bundle, loaded once with the
 * default locale when the class is initialised. Loading goes through getResourceBundle, which
 * catches any exception, prints its stack trace and leaves the shared static bundle null on
 * failure. getMessage and resourceBundleContentToString both read that shared bundle, so they
 * depend on the load having succeeded. Each step is logged through trace at warning level.
 */
package com.zallador.tamino.db.api.ejb.common;

import com.zallador.common.instrumentation.logging.Level;
import com.zallador.common.instrumentation.logging.Logger;
import com.zallador.common.instrumentation.logging.LoggerFactory;
import com.zallador.common.instrumentation.logging.LoggerUtil;
import com.zallador.common.resourceutilities.DefaultXMLResourceBundleFailureHandler;
import com.zallador.common.resourceutilities.message.XMLMessageResourceBundle;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class ErrorHandler implements Serializable 
{
  // logging declarations
  private static final String LOG_NAME = LoggerUtil.getThisClassName();
  private static Logger logger = LoggerFactory.getLogger(LOG_NAME,"$Revision: 1.4 $");

  private static final String RESOURCE = "com.zallador.tamino.db.api.ejb.common.ErrorMessages";
  /**
   * Must stay declared after logger: static fields initialise in text order, and getResourceBundle
   * calls trace, which reads logger.
   */
  private static ResourceBundle bundle = getResourceBundle(RESOURCE);  
  
  public static String getMessage(String key)
  {
    String value = new String();
    // ResourceBundle.getString throws MissingResourceException for a key the bundle lacks, and it
    // is not caught here, so it reaches the caller.
    value =  bundle.getString(key);
    
    trace(" got error message, so return: " +  value);
    return value;
  }  
  
  public static String resourceBundleContentToString()
  {
    StringBuffer buf = new StringBuffer();
    
    // Builds one key=value line per key, in the bundle's enumeration order, each ended by a
    // newline; keys A and B with values x and y give A=x, newline, B=y, newline.
    Enumeration keys = bundle.getKeys();
    while (keys.hasMoreElements()) 
    {
      String key = (String) keys.nextElement();
      buf.append(key + "=");
      buf.append(bundle.getString(key));
      buf.append("\n");
    }    
    
    return buf.toString();
  }
  
  
  /**
   * Load a resource bundle.
   * @param resource the base name of the bundle
   * @return the ResourceBundle defined by <code>resource</code>
   */
  private static ResourceBundle getResourceBundle(String resource)
  {
    ResourceBundle bundle = null;
    
    // MissingResourceException is caught before Exception, its superclass, because the reverse
    // order would not compile; in both cases bundle stays null and is returned as such.
    try 
    {
    	trace(" before load resource bundle: " + resource);
      bundle = XMLMessageResourceBundle.getBundle(resource, java.util.Locale.getDefault(),
                       (ClassLoader)null, new DefaultXMLResourceBundleFailureHandler());

      if(bundle == null)
      {
      	trace(" bundle is null");
      }
    } 
    catch (MissingResourceException e) 
    {
      trace(" resource not found");      	
      e.printStackTrace();
    } 
    catch (Exception e) 
    {
      trace(" io error");
      e.printStackTrace();
    }

    trace(" return bundle:" + bundle);
    return bundle;
  }
  
  
  private static void trace(String message)
  {
    if (logger.isLoggable(Level.WARNING))
    {
      logger.warning(message);
    }
  }
}
