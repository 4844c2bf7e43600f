/*
 * Declares how a caller binds external values to XQuery variables named by `QName`, with one
 * method per XML Schema type and `TXQTypeException` declared on each. Most methods take a Java
 * value of a matching type. Date and time bindings take a `Calendar` plus a separate timezone
 * string, and the `g*` and duration types take their lexical string form. `bindSequence` takes the
 * item type as a `TXQTypes` constant and the items as strings.
 */
package com.zallador.tamino.db.api.accessor;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.URI;
import java.util.Calendar;

import javax.xml.namespace.QName;

/** XQuery Dynamic Context
 *  Allows to bind values to the XQuery/XPath expression.
 */
public interface TXQDynamicContext {
   /** Binds a simple value to the XQuery
    * @param varName the QName of the variable
    * @param externalValue the external value
    * @throws TXQTypeException 
    */
   void bindBoolean(QName varName, boolean externalValue)
         throws TXQTypeException;

   /**
    * Java primitive types carry the value range of the schema type of the same name.
    */
   void bindByte(QName varName, byte externalValue) throws TXQTypeException;

   void bindShort(QName varName, short externalValue) throws TXQTypeException;

   void bindInt(QName varName, int externalValue) throws TXQTypeException;

   void bindLong(QName varName, long externalValue) throws TXQTypeException;

   void bindFloat(QName varName, float externalValue) throws TXQTypeException;

   void bindDouble(QName varName, double externalValue) throws TXQTypeException;

   /**
    * `BigInteger` and `BigDecimal` carry schema integers and decimals, whose range is not limited
    * to `long` or `double`.
    */
   void bindInteger(QName varName, BigInteger externalValue) throws TXQTypeException;

   void bindDecimal(QName varName, BigDecimal externalValue) throws TXQTypeException;

   void bindString(QName varName, String externalValue) throws TXQTypeException;

   /**
    * The timezone is passed as a separate string, apart from the zone held by the `Calendar`.
    */
   void bindDateTime(QName varName, Calendar externalValue, String timezone) throws TXQTypeException;

   /**
    * Both binary bindings take raw bytes; only the target schema type differs.
    */
   void bindBase64Binary(QName varName, byte[] byteArray) throws TXQTypeException;
   
   void bindHexBinary(QName varName, byte[] byteArray) throws TXQTypeException;
   
   /**
    * Duration and the partial-date types are passed as their lexical strings rather than as parsed
    * values.
    */
   void bindDuration(QName varName, String duration) throws TXQTypeException;
   void bindTime(QName varName, Calendar time, String timezone) throws TXQTypeException;
   void bindDate(QName varName, Calendar date, String timezone) throws TXQTypeException;
   void bindGYearMonth(QName varName, String gYearMonth) throws TXQTypeException;
   void bindGYear(QName varName, String gYear) throws TXQTypeException;
   void bindGMonthDay(QName varName, String gMonthDay) throws TXQTypeException;
   void bindGDay(QName varName, String gDay) throws TXQTypeException;
   void bindGMonth(QName varName, String gMonth) throws TXQTypeException;
   /**
    * Binds an `xs:anyURI` value from a `java.net.URI`.
    */
   void bindURI(QName varName, URI uri) throws TXQTypeException;

   /**
    * Each derived string type takes a plain Java `String`; the method chosen fixes the schema
    * type.
    */
   void bindToken(QName varName, String externalValue) throws TXQTypeException;
   
   void bindNormalizedString(QName varName, String externalValue) throws TXQTypeException;
   
   void bindLanguage(QName varName, String externalValue) throws TXQTypeException;
   
   void bindName(QName varName, String externalValue) throws TXQTypeException;
   
   void bindNMToken(QName varName, String externalValue) throws TXQTypeException;
   
   void bindNCName(QName varName, String externalValue) throws TXQTypeException;
   
   void bindID(QName varName, String externalValue) throws TXQTypeException;
   
   void bindIDRef(QName varName, String externalValue) throws TXQTypeException;
   
   void bindEntity(QName varName, String externalValue) throws TXQTypeException;
   
   /**
    * The sign-restricted integer types use `BigInteger`, because their range has no fixed size.
    */
   void bindNonPositiveInteger(QName varName, BigInteger externalValue) throws TXQTypeException;
   void bindNonNegativeInteger(QName varName, BigInteger externalValue) throws TXQTypeException;
   void bindNegativeInteger(QName varName, BigInteger externalValue) throws TXQTypeException;
   /**
    * `xs:unsignedLong` can reach 18446744073709551615, which exceeds `Long.MAX_VALUE`, so a
    * `BigInteger` is needed.
    */
   void bindUnsignedLong(QName pQName, BigInteger value) throws TXQTypeException;
   void bindPositiveInteger(QName varName, BigInteger externalValue) throws TXQTypeException;
   /**
    * `xs:unsignedInt` reaches 4294967295, which is above the `int` maximum of 2147483647, so a
    * `long` is taken.
    */
   void bindUnsignedInt(QName pQName, long value) throws TXQTypeException;
   /**
    * `xs:unsignedShort` reaches 65535, which is above the `short` maximum of 32767, so an `int` is
    * taken.
    */
   void bindUnsignedShort(QName pQName, int value) throws TXQTypeException;
   /**
    * `xs:unsignedByte` reaches 255, which is above the `byte` maximum of 127, so a `short` is
    * taken.
    */
   void bindUnsignedByte(QName pQName, short value) throws TXQTypeException;
   
   /**
    * @param varName the QName of the (sequence) variable
    * @param type the item type of the sequence
    * @param values valueSet the String array of externalValues
    * @throws TXQTypeException
    */
   void bindSequence(QName varName, TXQTypes type, String[] values)throws TXQTypeException;
   /**
    * Binds the qname which will be returned by fn:node-name($node) or computed constructors like
    * element <varName>{}.
    */
   void bindQName(QName pQName, QName value) throws TXQTypeException;
}
