package com.zallador.common.instrumentation.logging;

/**
 * The LogParmsObjArray class parses the objects passed in the methods and formats it for these to be printed to the logs.
 * 
 *  
 * @filesource
 */
public class LogParmsObjArray
{
	/**
     * Object representing the augmented fields for the log to be printed.
     */
	private Object[] parms;
	
	/**
     * Sets up the stored parameters.
     * 
     * @param parmsValue the parameters to be formatted.
     */
	protected LogParmsObjArray( Object[] parmsValue )
	{
		this.parms = parmsValue;
	}

	/**
     * Formats the fields to be printed for the augmented parameters.
     * 
     * @return result.
     */
	@Override
	public String toString()
	{
		String result = "";
		
		// A null array throws NullPointerException. An empty array gives the empty string.
		for (int i =0; i < parms.length; i++)
		{
			if (i >0)
			{
				result = result.concat(", ");
			}

			// Null elements, and elements whose toString returns null, both print as null, e.g.
			// {1, null, "x"} gives "1, null, x".
			if (parms[i] != null && parms[i].toString() != null)
			{
				result = result.concat(parms[i].toString());
			}
			else
			{
				result = result.concat("null");
			}	
		}
		
		return result;
	}
}
