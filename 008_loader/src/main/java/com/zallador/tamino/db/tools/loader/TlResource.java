package com.zallador.tamino.db.tools.loader;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/** utility class to read the messages out of the StringBundle resource
 *
 */
public class TlResource
{
	private static final String MY_PACKAGE	= "com.zallador.tamino.db.tools.loader";
	private static final String MY_RESOURCE 	= MY_PACKAGE + ".resource.StringBundle";

	public static ResourceBundle myStrings;

	static
		{
		try
			{
			// A missing bundle is ignored and leaves myStrings null.
			myStrings = ResourceBundle.getBundle(MY_RESOURCE);
			}
		catch (MissingResourceException e)
			{
			
			}
		}
	
	/**
	 * method for returning a constant string, as defined by the string bundle;
	 * returns the key itself if it is not defined
	 */
	public static String getMessage(String key)
	{
	  try
	  {
		if (myStrings == null)
			return key;
		return myStrings.getString(key);
		}
	  catch (MissingResourceException e)
		{
		// An unknown key is returned unchanged, so the key name is printed instead.
		return key;
	  }
	}
}
