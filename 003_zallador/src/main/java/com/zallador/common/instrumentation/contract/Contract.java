package com.zallador.common.instrumentation.contract;

import com.zallador.common.instrumentation.logging.Level;
import com.zallador.common.instrumentation.logging.Logger;
import com.zallador.common.instrumentation.logging.LoggerFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.AccessControlException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

/**
 * The Contract class holds the properties for the Precondition and Postcondition checks.
 * 
 *  
 * @see Precondition
 * @see Postcondition
 * @filesource
 */
public class Contract
{
    /**
     * Instance in which to write logging messages.
     */
	private static final Logger logger = LoggerFactory.getLogger( Contract.class.getName());

	/**
     * <p>Value returned for an option string that is not recognised.</p>
     */
	private static final int UNDEFINED = -1;
	
	/**
     * <p>Checks for this name and everything below it are switched off.</p>
     */
	private static final int DISABLED = 1;
	
	/**
     * <p>Checks are off unless a more specific entry enables them.</p>
     */
	private static final int DISABLED_BY_DEFAULT =2;
	
	/**
     * <p>Checks are on unless a more specific entry disables them.</p>
     */
	private static final int ENABLED_BY_DEFAULT =3;
	
	/**
     * <p>Checks for this name and everything below it are switched on.</p>
     */
	private static final int ENABLED =4;
	
	/**
     * Name of the property determining the configuration file for the contract.
     */
	private static String configFileProperty = "com.zallador.common.instrumentation.contract.ConfigFileName";
	
	/**
     * As an alternative to specifying a properties file, the filename 
     * used to search for a locale-specific resource bundle.
     */
	private static String baseName = "contract";
	
	
	/**
     * A Map from class or package names to their check level.
     */
    private static Map<Object, Object> configMap = null;
    
    /**
     * Constant used in the trace statements of this class as the method name.
     */
    private static final String STATIC_CODE = "static code";
	
    /**
     * Constant used in the trace statements of this class as the class name.
     */
    private static final String CONTRACT = "Contract";	
	
    /**
     * Creates the Map with the definitions for the assertions.
     * 
     */	
	static
	{
		// Runs once when the class is loaded. configMap is only assigned inside doInit, so the map
		// that isEnabled reads does not change after that.
		doInit();
	}
	
	/**
     * Initializes the properties for the assertions.
     * 
     */
	private static void doInit()
	{
		logger.fine( CONTRACT, STATIC_CODE, "started!!");
		
		String configFileName = null;
		
		// Any path that does not build a map leaves this null, and the block at the end then turns
		// it into the GLOBAL fallback.
		configMap = null;
		
		try
		{
			// Under a security manager, this read and the file checks can throw
			// AccessControlException. The last catch then falls back to the defaults.
			configFileName = System.getProperty(configFileProperty);
		
			// A null or empty value selects the resource bundle named by baseName. Any other value
			// is taken as a file path.
			if( configFileName == null || configFileName.equals(""))
			{
				// no property with properties file was defined 
				// read default builtin resource bundle
				ResourceBundle bundle = PropertyResourceBundle.getBundle(baseName);
				
				Enumeration<?> allKeys = bundle.getKeys();
				
				configMap = new HashMap<Object, Object>();
				
				while( allKeys.hasMoreElements())
				{
					String key = (String)allKeys.nextElement();
					
					// Values from a properties bundle are strings. They are replaced by Integer
					// levels further down.
					configMap.put(key, bundle.getObject(key));
				}
				
				if( logger.isLoggable(Level.CONFIG ))
				{
					logger.fine(CONTRACT, STATIC_CODE, "Properties read from resource bundle");
				}									
			}
			else
			{
				// if the property propertiesFile was set
				// read the properties from the given file
				File propFile = new File( configFileName );
				
				if( !propFile.exists() )
				{
					// A missing file is not an error. Checks fall back to GLOBAL
					// disabledByDefault.
					if( logger.isLoggable(Level.CONFIG ))
					{
						logger.fine(CONTRACT, STATIC_CODE, "File '" + configFileName + "' does not exist");
					}
					
					configMap = null;
				}																	
				else 		
				if ( !propFile.isFile() )
				{
					if( logger.isLoggable(Level.SEVERE ))
					{
						logger.severe(CONTRACT, STATIC_CODE, "File '" + configFileName +"' is not a file");
					}
										
					// A path that exists but is not a regular file, such as a directory, gets the
					// same fallback.
					configMap = null;
				} 
				else
				{	    		
					Properties preProp = new Properties();
					
					FileInputStream propStream = new FileInputStream(new File(configFileName));
					try
					{
						preProp.load(propStream);
					}
					finally
					{
						propStream.close();
					}
					
					// Properties is a Map<Object, Object>, so it serves as configMap directly. Its
					// string values are replaced in place below.
					configMap = preProp;

					if( logger.isLoggable(Level.CONFIG ))
					{
						logger.fine(CONTRACT, STATIC_CODE, "Properties read from file:" + configFileName + " specified by -D option");
					}					
				}
			}
	    	
			// if a confgiuration Map was read
	    	if ( configMap != null )
	    	{
	    		// convert its values to integers
	    		Iterator<Object> it = configMap.keySet().iterator();
	    		
	    		// Replacing the value of an existing key is not a structural change, so the key
	    		// iterator stays valid. Removal has to go through it.remove().
	    		while( it.hasNext())
	    		{
					String key = (String) it.next();
	    			String checkOption = (String) configMap.get(key); 
	    			
					// Only the exact, case-sensitive strings enabled, enabledByDefault,
					// disabledByDefault and disabled are accepted. Any other entry is dropped, and
					// that name inherits from its parent level.
					int checkValue = getCheckValue(checkOption);
	    			
	    			if ( checkValue == UNDEFINED )
	    			{
			    		if( logger.isLoggable(Level.CONFIG ))
			    		{
			    			logger.fine(CONTRACT, STATIC_CODE, "Undefined precondition option '" + checkOption + "' for entry '"+key +"'" );
			    		}
	    				// remove undefined entry
	    				it.remove();
	    			}
	    			else
	    			{
			    		if( logger.isLoggable(Level.CONFIG))
			    		{
			    			logger.fine(CONTRACT, STATIC_CODE,"Entry '" + key +"' converted to '" + checkOption + "::" + checkValue+"'" );
			    		}	    				
	    				
			    		// replace value by int value
	    				configMap.put(key, Integer.valueOf(checkValue));
	    			}
	    		}//while
	    	} // if
		}
		catch(FileNotFoundException fne )
		{
    		if( logger.isLoggable(Level.SEVERE ))
    		{
    			logger.severe(CONTRACT, STATIC_CODE, "Could not open properties file '" + configFileName + "'");
    		}
    		
			configMap = null;
		}
		catch(MissingResourceException mre )
		{
    		if( logger.isLoggable(Level.SEVERE ))
    		{
    			logger.severe(CONTRACT, STATIC_CODE, "Could not find the resource bundle: Exception: " + mre );
    		}
			configMap = null;
		}
		catch(IOException ioe )
		{
    		if( logger.isLoggable(Level.SEVERE ))
    		{
    			logger.severe(CONTRACT, STATIC_CODE, "Cannot load the properties from file: '"+configFileName+"'; error: "+ ioe );
    		}
    		
			configMap = null;
		}
		catch(AccessControlException ace )
		{
			// No rights to access properties files
			// use default entries!!!
			configMap = null;
		}		
		
		// A readable but empty file or bundle still yields an empty map with no GLOBAL key.
		// isEnabled then uses disabledByDefault.
		if ( configMap == null )
		{
			// if anything failed fall back to checks disabled by default
			configMap = new HashMap<Object, Object>(1);
			
			configMap.put("GLOBAL", DISABLED_BY_DEFAULT);
		}		
	}
	
	/**
     * Gets the value of a decision string.
     * 
     * @param option decision string.
     * @return certainty level.
     */
	static int getCheckValue(String option)
    {
		int result = UNDEFINED;
		
        // Matching is exact and case-sensitive. A null option throws NullPointerException.
        if( option.equals( "enabled" ))
        {
        	result = ENABLED;
        }
        else
        if( option.equals( "enabledByDefault" ))
        {
        	result = ENABLED_BY_DEFAULT;
        }
        else
        if( option.equals( "disabledByDefault" ))
        {
        	result = DISABLED_BY_DEFAULT;
        }
        else
        if( option.equals( "disabled" ))
        {
        	result = DISABLED;
        }
        
        return result;
    }


	/**
     * Looks up the class in the Contract Map.
     * 
     * @param aClass the class to test.
     * @return true when the checks are enabled for the class, otherwise false.
     */
	public static boolean isEnabled(Class<?> aClass)
	{
		// A null class becomes the empty name, which consults only the GLOBAL entry.
		String className = ( aClass == null ? "" : aClass.getName());
		
		// Starting at UNDEFINED (-1) makes the first level the GLOBAL entry. disabledByDefault
		// applies when GLOBAL is absent.
		int eval = isEnabled( className, UNDEFINED, DISABLED_BY_DEFAULT);

		// Values above 2 are enabledByDefault (3) and enabled (4).
		boolean result = eval > 2;

		if( logger.isLoggable(Level.CONFIG ))
		{
			logger.fine(CONTRACT, "isEnabled()", className + ": result: " + result);
		}
		
		return result;
	}
	
	/**
     * Checks if the assertion for the name is enabled or not.
     * 
     * @param name is a string containing the name of class.method.
     * @param startIndex where to start checking. 
     * @param defaultValue to use if there is no entry 
     * @return returns the level to use
     */
	static int isEnabled(String name, int startIndex, int defaultValue )
	{
		// Walks the dotted prefixes from GLOBAL downwards, e.g. for com.foo.Bar it looks up
		// GLOBAL, com, com.foo, then com.foo.Bar. enabled or disabled stop the walk at once. The
		// ByDefault values only set the default for deeper levels, so the deepest entry found
		// wins.
		int nextIndex = 0;
		Integer mapValue = null;
		boolean fullNameChecked = false;
		int nextOption = defaultValue;
		
		if( startIndex < 0 || name.length() <= 0)
		{
			mapValue = (Integer)configMap.get("GLOBAL");
			
			if ( mapValue != null )
			{
				nextOption = (int)mapValue;
			}
		}
		else
		{
			// check existence of the assesrtion at the current level
			mapValue = (Integer)configMap.get(name.substring(0,startIndex));
			
			if ( mapValue != null )
			{
				// came across internal level entry
				// set default for following checks
				nextOption = (int)mapValue;
			}
		}
		
		// Recursion ends once the full name has been looked up. The depth is the number of dots
		// plus two, e.g. 4 calls for com.foo.Bar.
		if( startIndex >= name.length())
		{
			fullNameChecked = true;
		}
		else
		{
			// prepare next index level
			nextIndex = name.indexOf('.', startIndex + 1);
			
			// Only dots separate levels, so for a nested class a.B$C the prefix a.B is never
			// looked up.
			if ( nextIndex < 0 )
			{
				nextIndex = name.length();
			}
		}
		
		int result = nextOption;
		
		if( nextOption != DISABLED && nextOption != ENABLED && !fullNameChecked)
		{
			// for option not ENABLED or DISABLED and
			// not fully processed try next level
			result = isEnabled( name, nextIndex, nextOption);
		}

		return result;
	}
}
