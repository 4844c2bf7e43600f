package com.zallador.tamino.db.api.accessor;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.URI;
import java.util.Calendar;

import org.apache.xml.utils.QName;

/**
 * Binds Java values to external XQuery variables or function parameters named by a QName, with one
 * method per XML Schema type. Every method declares TXQTypeException for a value that does not fit
 * the named type.
 */
public interface TXQDynamicContext {
	public void bindBoolean(QName varName, boolean value) throws TXQTypeException; // xs:boolean values
																				   
	/**
	 * Java byte spans -128 to 127, exactly the xs:byte range, so every argument is already in
	 * range. The same holds for short, int and long below.
	 */
	public void bindByte(QName varName, byte value) throws TXQTypeException; // xs:byte values 
	
	public void bindShort(QName varName, short value) throws TXQTypeException; // xs:short values

	public void bindInt(QName varName, int value) throws TXQTypeException; // xs:int values

	public void bindLong(QName varName, long value) throws TXQTypeException; // xs:long values
																			
	/**
	 * Java float and double are IEEE single and double precision, the same value spaces as
	 * xs:float and xs:double, including NaN and the infinities.
	 */
	public void bindFloat(QName varName, float value) throws TXQTypeException; // xs:float values
																			   
	public void bindDouble(QName varName, double value) throws TXQTypeException; // xs:double values

	/**
	 * xs:integer has no upper or lower bound, so the value is a BigInteger. A long would cap it at
	 * 9223372036854775807.
	 */
	public void bindInteger(QName varName, BigInteger value) throws TXQTypeException; // xs:integer values

	/**
	 * BigDecimal keeps decimal digits exactly, whereas a double would hold 0.1 only as a binary
	 * approximation.
	 */
	public void bindDecimal(QName varName, BigDecimal value) throws TXQTypeException; // xs:decimal values
																				  	
	public void bindString(QName varName, String value) throws TXQTypeException; // xs:string values
	
	public void bindDateTime(QName varName, Calendar value, String locytime) throws TXQTypeException; // xs:dateTime value

	/**
	 * Binds byte array = xs:base64Binary
	 */
	public void bindBase64Binary(QName varName, byte[] value) throws TXQTypeException;

	/**
	 * Binds byte array = xs:hexBinary
	 */
	public void bindHexBinary(QName varName, byte[] value) throws TXQTypeException;
	
	/**
	 * A duration mixes months, whose length varies, with days and seconds, so P1M10D has no fixed
	 * length in days. It is passed as a String in lexical form rather than as a single numeric
	 * amount.
	 */
	public void bindDuration(QName varName, String value) throws TXQTypeException; // xs:duration values (PnYnMnDTnHnMnS pattern, e.g. -PT12H for 12 hours, P40D or P1M10D  40 days or 1 month and 10 days)
																	   
	public void bindTime(QName varName, Calendar value, String locytime) throws TXQTypeException; // xs:time values
																				 	    	   
	public void bindDate(QName varName, Calendar value, String locydate) throws TXQTypeException; // xs:date values
	
	/**
	 * @param value 
	 *   This is a complete year+month value. Format: pattern: yyyy-mm
	 */
	public void bindGYearMonth(QName varName, String value) throws TXQTypeException; // xs:gYearMonth values

	/**
	 * @param value 
	 *   This is a complete year value. Format: pattern: yyyy
	 */
	public void bindGYear(QName varName, String value) throws TXQTypeException; // xs:gYear

	/**
	 * @param value 
	 *   This is a complete month+day value. Format: pattern: --mm-dd
	 */
	public void bindGMonthDay(QName varName, String value) throws TXQTypeException; // xs:gMonthDay

	/**
	 * @param value 
	 *   This is a complete day value. Format: pattern: ---dd
	 */
	public void bindGDay(QName varName, String value) throws TXQTypeException; // xs:gDay

	/**
	 * @param value 
	 *   This is a complete month value. Format: pattern: --mm
	 */
	public void bindGMonth(QName varName, String value) throws TXQTypeException; // xs:gMonth

	/**
	 * Binds a URI value to (external) XQuery variable or function parameter
	 */
	public void bindURI(QName varName, URI value) throws TXQTypeException; // xs:anyURI
	
	/**
	 * Binds a string containing no tab, line feed and carriage return, and containing no 	
	 * sequences of spaces to the corresponding (external) XQuery variable or function parameter
	 */
	public void bindToken(QName varName, String value) throws TXQTypeException; // xs:token

	/**
	 * Binds a string that does not contain tab, line feed, or carriage return to the 
	 * corresponding (external) XQuery variable or function parameter
	 */
	public void bindNormalizedString(QName varName, String value) throws TXQTypeException; // xs:normalizedString

	/**
	 * Binds a valid language tag to the corresponding (external) XQuery 
	 * variable or function parameter
	 */
	public void bindLanguage(QName varName, String value) throws TXQTypeException; // xs:language

	/**
	 * Binds a valid XML Name to the corresponding (external) XQuery variable or function 
	 * parameter
	 */
	public void bindName(QName varName, String value) throws TXQTypeException; // xs:Name

	/**
	 * Binds a valid XML NMTOKEN to the corresponding (external) XQuery variable or function 
	 * parameter
	 */
	public void bindNMToken(QName varName, String value) throws TXQTypeException; // xs:NMTOKEN

	/**
	 * Binds a valid XML NCName to the corresponding (external) XQuery variable or function 
	 * parameter
	 */
	public void bindNCName(QName varName, String value) throws TXQTypeException; // xs:NCName

	/**
	 * Binds a valid XML ID to the corresponding (external) XQuery variable or function 
	 * parameter
	 */
	public void bindID(QName varName, String value) throws TXQTypeException; // xs:ID

	/**
	 * Binds a valid value of the XML IDREF type to a identifier representing the 
	 * corresponding (external) XQuery variable or function parameter.
	 */
	public void bindIDRef(QName varName, String value) throws TXQTypeException; // xs:IDREF

	/**
	 * Binds a valid XML ENTITY to the corresponding (external) XQuery variable or function 
	 * parameter
	 */
	public void bindEntity(QName varName, String value) throws TXQTypeException; // xs:ENTITY

	/**
	 * Binds integral expressions whose value is less than or equal to 0 (i.e., zero or 
	 * negative) to the corresponding (external) XQuery variable or function parameter
	 */
	public void bindNonPositiveInteger(QName varName, BigInteger value) throws TXQTypeException; // xs:nonPositiveInteger

	/**
	 * Binds integral expressions whose value is greater than or equal to 0 (i.e., zero or positive) to 
	 * the corresponding (external) XQuery variable or function parameter
	 */
	public void bindNonNegativeInteger(QName varName, BigInteger value) throws TXQTypeException; // xs:nonNegativeInteger

	/**
	 * Binds integral expressions whose value is less than 0.
	 */
	public void bindNegativeInteger(QName varName, BigInteger value) throws TXQTypeException; // xs:negativeInteger

	/**
	 * Binds unsigned long values.
	 */
	public void bindUnsignedLong(QName varName, BigInteger value) throws TXQTypeException; // xs:unsignedLong

	/**
	 * Binds integral expressions whose value is greater than 0.
	 */
	public void bindPositiveInteger(QName varName, BigInteger value) throws TXQTypeException; // xs:positiveInteger

	/**
	 * Binds unsigned int values.
	 */
	public void bindUnsignedInt(QName varName, long value) throws TXQTypeException; // xs:unsignedInt

	/**
	 * Binds unsigned short values.
	 */
	public void bindUnsignedShort(QName varName, int value) throws TXQTypeException; // xs:unsignedShort

	/**
	 * Binds unsigned byte values.
	 */
	public void bindUnsignedByte(QName varName, short value) throws TXQTypeException; // xs:unsignedByte

	/**
	 * Binds valid XML QName to the corresponding (external) XQuery variable or function parameter
	 */
	public void bindQName(QName varName, QName value) throws TXQTypeException; // xs:QName

	/**
	 * Binds a sequence of values of the given type to the corresponding (external) XQuery variable or function parameter
	 */
	public void bindSequence(QName varName, TXQTypes valueType, String[] sequenceValues) throws TXQTypeException;
}
