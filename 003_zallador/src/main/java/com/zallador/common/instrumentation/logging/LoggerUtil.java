package com.zallador.common.instrumentation.logging;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;

/**
 * The LoggerUtil class provides helpers for logging.
 * 
 *  
 * @filesource
 */
public class LoggerUtil
{
	
    /**
     * Returns the stack trace of the throwable as a string.
     * 
     * @param e The throwable whose stack is traced.
     * @return sw
     */
    public static String getStackTrace( Throwable e )
    {
        final StringWriter sw = new StringWriter() ;
        final PrintWriter pw = new PrintWriter( sw ) ;
        // A null throwable throws NullPointerException here.
        e.printStackTrace( pw ) ;
        return sw.toString() ;
    }
    
    /**
     * Reads the public static CVS_ID field of the named class and returns it.
     * @param className Name of the class to be traced.
     * @return cvsId 
     */
    public static String getCvsId( String className )
    {
    	String cvsId = "";
    	
    	try
    	{
    		// Class.forName initialises the class, which runs its static initialisers. Any
    		// failure, such as a missing class, no public CVS_ID field, a non-static field or a
    		// non-String value, leaves the result empty.
    		Class<?> clazz = Class.forName(className);
    		Field field = clazz.getField("CVS_ID");
    		cvsId = (String)field.get(null);
    	}
    	catch (Exception e)
    	{
    		// no ID
    	}
    	
    	return cvsId;
    }
    
    /**
     *  returns the current clas name
     *  @return result.
     */ 
    public static String getThisClassName()
    {
        String result = "";

        String st = getStackTrace(new Throwable());

        try
        {
            // check previous function
            int atIndex = 0;
            int endIndex = 0;
            int stIndex = 0;
            
            // Frame 0 is this method and frame 1 (stIndex 1) is its caller. A frame ends at '\r'
            // if present, otherwise at ')'.
            while( (atIndex = st.indexOf( "at ", endIndex )) != -1 && endIndex != -1 )
            {
                // string pointer is different to -1
                // check if indexOf returns something not -1
                endIndex = st.indexOf( '\r', atIndex + 1);
                endIndex = ( endIndex != -1 ? endIndex : st.indexOf( ')', atIndex + 1 ) );
                            
                if ( atIndex+3 < endIndex - 1 )
                {
                    // For "at a.B.m(B.java:10)" ending at ')', this yields "a.B.m(B.java:1".
                    // Cutting at '(' and then at the last '.' leaves "a.B".
                    result  = st.substring( atIndex +3, endIndex - 1 );
                    
                    if ( stIndex  == 1 )
                    {
                        // name of the previous function
                        break;
                    }
                }
                else
                {
                    result = "";
                }
                
                stIndex++;
            }
            
            if ( result.length() > 0 )
            {
                // function with parameters
                // cut parameter list away
                int pos = result.indexOf( '(' );
                
		result = result.substring(0,pos);
                
                // find position of the function name
                pos = result.lastIndexOf( '.' );
                // cut class name away from function name
                result = result.substring( 0, pos );
            }
    	}
        catch(Throwable se)
        {
            // Unexpected trace text, e.g. a frame without '(' or '.', makes substring throw, and
            // the result becomes the empty string.
            result = "";
        }
        
        return result;
    }	

}
