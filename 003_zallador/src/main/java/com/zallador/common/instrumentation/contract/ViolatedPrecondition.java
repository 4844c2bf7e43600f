package com.zallador.common.instrumentation.contract;

/**
 * <p>
 * If a method expects some conditions before it starts executing
 * and these conditions is not fullfilled an error is thrown.
 * This class implements the generated error when a precondition is violated.
 * 
 *  
 * @see Precondition
 * @see Postcondition
 * @see ViolatedPostcondition
 * @filesource
 */
public class ViolatedPrecondition extends Error
{
    /**
     * Serial UID. You can use this to write objects to disk and read them back to the java environment.
     */
	private static final long serialVersionUID = 1386837116438569842L;
	
	/**
	 * Uses the label to return an error message to the precondition.
	 * 
	 * @param label name of precondition.
	 */
	ViolatedPrecondition( String label )
	{
		// The message is the fixed prefix plus the label, e.g. label "x != null" gives "Violated
		// Precondition: x != null". A null label prints as null.
		super( "Violated Precondition: " + label );
	}	

}
