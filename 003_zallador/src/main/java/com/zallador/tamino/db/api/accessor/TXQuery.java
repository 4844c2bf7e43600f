package com.zallador.tamino.db.api.accessor;

import com.zallador.common.instrumentation.contract.Precondition;
import com.zallador.tamino.db.api.common.EscapeChars;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Set;
import java.util.StringTokenizer;

import javax.xml.namespace.QName;

import org.apache.xerces.impl.dv.util.Base64;
import org.apache.xerces.impl.dv.util.HexBin;

/**
 * This class implements a XQuery expression for the Tamino server.
 * 
 */
public class TXQuery
   implements TXQDynamicContext, Serializable

{

   /**
    * Uses for serialization.
    */
   private static final long serialVersionUID = 1L;

   /**
    * Constructor
    * 
    * @param expression
    */

   public  TXQuery(String expression) {
      // Field initializers run before this body, so the values setExpression assigns are not
      // overwritten by the defaults.
      setExpression(expression);
   }

   /**
    * Creates a new TXQuery-instance with the given expression.
    * 
    * @param expression
    *           The expression
    * @return New TXQuery-instance with the given expression
    */
   public static TXQuery newInstance(String expression)
   {
      return new TXQuery(expression);
   }


   /**
    * Serialization spec. class.
    * 
    */
   private class TSerializationSpec

   {

      /**
       * Constructs empty TSerializationSpec-instaance.
       */
      private TSerializationSpec()
      {

         // Starts with no parameters, so getSerializationSpec then yields {?serialization ?}.
         parameters = new HashMap<String, String>();
      }

      /**
       * Constructs TSerializationSpec-instaance with the given expression. Expression has to be a
       * valid serialization spec.
       * 
       * @param serializationSpec
       */
      private TSerializationSpec(String serializationSpec)
      {

         // The delimiters are '=', both quote marks and the space, so each name and value becomes
         // its own token and the quotes are dropped. Example: {?serialization method='xml' ?}
         // yields the tokens {?serialization, method, xml and ?}. A value that holds a space, a
         // quote or '=' is split into several tokens, and those tokens then pair up as further
         // names and values.
         StringTokenizer tokenizer = new StringTokenizer(serializationSpec, "=\"' ");
         parameters = new HashMap<String, String>();
         String parameterName;

         while (tokenizer.hasMoreTokens()) {

            parameterName = tokenizer.nextToken();

            // The markers are matched ignoring case and only as whole tokens. A "?}" glued to an
            // unquoted value, as in method=xml?}, stays part of that value.
            if (parameterName.equalsIgnoreCase(SERIALIZATION_SPEC_START) || parameterName.equalsIgnoreCase(SERIALIZATION_SPEC_END)) {
               continue;
            }

            // Tokens are taken in name/value pairs. If a name has no token after it, nextToken
            // throws NoSuchElementException, so the spec must not end on a bare name.
            String parameterValue = tokenizer.nextToken();

            if (parameterValue != null && !parameterValue.equals("")) {

               parameters.put(parameterName, parameterValue);

            }

         }
      }

      /**
       * Searches for serialization spec parameters in parameters. Returns serialization spec.
       * 
       * @return Serialization spec
       */
      private String getSerializationSpec()
      {

         StringBuffer serializationSpec = new StringBuffer();
         serializationSpec.append(SERIALIZATION_SPEC_START);
         serializationSpec.append(" ");

         // method and media-type are written back first, in that order, followed by every other
         // parsed parameter. With only method set, the result is
         // {?serialization method='xml' ?}. With no parameters it is {?serialization ?}.
         Set<String> keys = parameters.keySet();

         if (keys.contains("method")) {
            serializationSpec.append("method='" + parameters.get("method") + "' ");
         }

         if (keys.contains("media-type")) {
            serializationSpec.append("media-type='" + parameters.get("media-type") + "' ");
         }

         for (String key : keys) {
            if (!key.equals("method") && !key.equals("media-type")) {
               serializationSpec.append(key + "='" + parameters.get(key) + "' ");
            }
         }

         serializationSpec.append(SERIALIZATION_SPEC_END);

         return serializationSpec.toString();
      }

      /**
       * Sets the given serialization spec. parameter to parameters.
       * 
       * @param key
       */
      private void setParameter(String key, String value)
      {

         // Any earlier value for the key is overwritten.
         parameters.put(key, value);

      }

      /**
       * Returns the set value for the given serialization spec. parameter.
       * 
       * @param key
       * @return
       */
      private String getParameter(String key)
      {

         return (String) parameters.get(key);
      }

      /**
       * These markers must match the literals the outer class searches for. The outer search is
       * case-sensitive, while the comparison in the constructor ignores case.
       */
      private final String SERIALIZATION_SPEC_START = new String("{?serialization");
      private final String SERIALIZATION_SPEC_END = new String("?}");
      private HashMap<String, String> parameters = null;

   }

   /**
    * Sets the XQuery expression. If expression contains serialization spec, parameters will be
    * filled in.
    * 
    * @param expression
    *           XQuery expression.
    */
   protected void setExpression(String expression)
   {

      // expression must not be null, because containsSerializationSpec calls indexOf on it first.
      // The check also reads a flag that stays true once set, so an expression without a spec can
      // still take this branch. In that case the extracted spec is empty and both parameters come
      // back null.
      if (containsSerializationSpec(expression)) {
         TSerializationSpec serializationSpec = new TSerializationSpec(getSerializationSpec(expression));
         // getParameter returns null when the spec lacks that key, and the null is passed to the
         // constructor unchanged. When this branch is skipped, outputMethod and mediaType keep
         // their earlier values.
         outputMethod = new TOutputMethod(serializationSpec.getParameter("method"));
         mediaType = new TMediaType(serializationSpec.getParameter("media-type"));

      }

      this.expression = expression;
   }

   /**
    * Extract and return the serialization spec. out of the expression. If expression doesn't
    * contain serialization spec, empty string will be returned.
    * 
    * @param expression
    *           XQuery expression
    * @return Extracted serialization spec.
    */
   private String getSerializationSpec(String expression)
   {

      try {
         // The spec runs from the first "{?serialization" to the first "?}" inclusive, which is
         // why 2 is added. Example: in "{?serialization method='xml' ?} 1+1" the two indexes are 0
         // and 29, so characters 0 to 30 are returned.
         return expression.substring(expression.indexOf("{?serialization"), expression.indexOf("?}") + 2);
      } catch (Exception e) {
         // If the start marker is missing, or a "?}" comes before it, substring throws and the
         // empty string is returned.
         return "";
      }
   }

   /**
    * Gets the XQuery expression.
    * 
    * @return the XQuery expression.
    */
   public String getExpression()
   {

      return expression;

   }

   /**
    * Sets the sensitive property. If the given parameter <tt>sensitive</tt> is <tt>null</tt> the
    * value <tt>TSensitive.NO</tt> will be assumed.
    * 
    * @param sensitive
    *           Sensitive
    */
   public void setSensitive(TSensitive sensitive)
   {

      if (sensitive != null) {
         this.sensitive = sensitive;
      } else {
         // A null argument falls back to TSensitive.NO, so getSensitive never returns null and
         // equals can call equals on it.
         this.sensitive = TSensitive.NO;
      }

   }

   /**
    * Gets the sensitive property.
    * 
    * @return the sensitive property.
    */
   public TSensitive getSensitive()
   {

      return sensitive;

   }

   /**
    * Sets the output_methode. If serialization spec. not alread exists, new serialization spec.
    * will be set.
    * 
    * @param outputMethod
    *           Output methode.
    */
   public void setOutputMethod(TOutputMethod outputMethod)
   {
      // outputMethod must not be null, because its toString is written into the spec.
      if (containsSerializationSpec(expression)) {

         String sSpec = getSerializationSpec(expression);

         // The existing spec is parsed, its method is replaced and the spec is rebuilt with all of
         // its parameters.
         TSerializationSpec serializationSpec = new TSerializationSpec(sSpec);

         serializationSpec.setParameter("method", outputMethod.toString());

         String newSerializationSpec = serializationSpec.getSerializationSpec();

         // Text after the first occurrence of the old spec is kept and text before it is dropped,
         // so the spec is expected at the very start of the expression.
         expression = newSerializationSpec.concat(expression.substring(expression.indexOf(sSpec) + sSpec.length()));

      } else {

         // Setting the flag makes later setters take the replace branch for the spec prepended
         // here.
         containsSerializationSpec = true;
         TSerializationSpec serializationSpec = new TSerializationSpec();
         serializationSpec.setParameter("method", outputMethod.toString());
         // A new spec holding only method is put in front, with no space before the query text.
         // Example: "1+1" becomes "{?serialization method='m' ?}1+1", where m is
         // outputMethod.toString().
         expression = serializationSpec.getSerializationSpec().concat(expression);
      }
      this.outputMethod = outputMethod;
   }

   /**
    * Gets the output_method.
    * 
    * @return the output_method.
    */

   public TOutputMethod getOutputMethod()
   {

      return outputMethod;
   }

   /**
    * Sets the media-type. If serialization spec. not alread exists, new serialization spec. will be
    * set.
    * 
    * @param mediaType
    *           Media-type.
    */
   public void setMediaType(TMediaType mediaType)
   {

      // mediaType must not be null. The steps are the same as in setOutputMethod but keyed by
      // media-type, so a method already in the spec is kept along with any other keys.
      if (containsSerializationSpec(expression)) {

         String sSpec = getSerializationSpec(expression);

         TSerializationSpec serializationSpec = new TSerializationSpec(sSpec);

         serializationSpec.setParameter("media-type", mediaType.toString());

         String newSerializationSpec = serializationSpec.getSerializationSpec();

         expression = newSerializationSpec.concat(expression.substring(expression.indexOf(sSpec) + sSpec.length()));

      } else {

         containsSerializationSpec = true;
         TSerializationSpec serializationSpec = new TSerializationSpec();
         serializationSpec.setParameter("media-type", mediaType.toString());
         expression = serializationSpec.getSerializationSpec().concat(expression);
      }

      this.mediaType = mediaType;

   }

   /**
    * Gets the media-type.
    * 
    * @return the media-type.
    */

   public TMediaType getMediaType()
   {

      return mediaType;

   }

   /**
    * 
    * Describes <tt>true</tt> if the XQuery expression contains a serialization spec.
    * 
    * @param expression
    *           XQuery expression
    * @return <tt>true</tt> if XQuery expression contains a serialization spec.
    */
   private boolean containsSerializationSpec(String expression)
   {

      // indexOf is case-sensitive. The flag is never reset here, so once any expression has had a
      // spec, this returns true for every later expression.
      if (expression.indexOf("{?serialization") >= 0) {
         containsSerializationSpec = true;
      }
      return containsSerializationSpec;
   }

   /**
    * Binds a given boolean value to the given variable
    * 
    * @param varname
    *           QName variablename without dollar
    * @param value
    *           boolean value
    * @throws TXQTypeException
    */
   @Override
   public void bindBoolean(QName varname, boolean value)
      throws TXQTypeException
   {
      // Each bind method stores the text of an XQuery constructor call under the variable's key,
      // and binding the same name again replaces the earlier entry. Example: true gives
      // xs:boolean('true').
      Precondition.check((varname != null), "No External variable name given!"); //$NON-NLS-1$ 

      StringBuffer buffer = new StringBuffer("xs:boolean('");
      buffer.append(value);
      buffer.append("')");

      extVarialbles.put(qNameToString(varname), buffer.toString());
   }

   /**
    * Binds a given byte-value to the given variable
    * 
    * @param varname
    *           QName variablename without dollar
    * @param value
    *           byte
    * @throws TXQTypeException
    */
   @Override
   public void bindByte(QName varname, byte value)
      throws TXQTypeException
   {
      Precondition.check((varname != null), "No External variable name given!"); //$NON-NLS-1$

      StringBuffer buffer = new StringBuffer("xs:byte('");
      buffer.append(value);
      buffer.append("')");

      extVarialbles.put(qNameToString(varname), buffer.toString());

   }

   /**
    * Binds a given short-value to the given variable
    * 
    * @param varname
    *           QName variablename without dollar
    * @param value
    *           short
    * @throws TXQTypeException
    */
   @Override
   public void bindShort(QName varname, short value)
      throws TXQTypeException
   {

      // varname is not checked here, so a null fails in qNameToString with NullPointerException.
      StringBuffer buffer = new StringBuffer("xs:short('");
      buffer.append(value);
      buffer.append("')");

      extVarialbles.put(qNameToString(varname), buffer.toString());
   }

   /**
    * Binds a given int-value to the given variable
    * 
    * @param varname
    *           QName variablename without dollar
    * @param value
    *           int
    * @throws TXQTypeException
    */
   @Override
   public void bindInt(QName varname, int value)
      throws TXQTypeException
   {

      // varname is not checked here, so a null fails in qNameToString with NullPointerException.
      // Example: 42 gives xs:int('42').
      StringBuffer buffer = new StringBuffer("xs:int('");
      buffer.append(value);
      buffer.append("')");

      extVarialbles.put(qNameToString(varname), buffer.toString());
   }

   /**
    * Binds a given long-value to the given variable
    * 
    * @param varname
    *           QName variablename without dollar
    * @param value
    *           long
    * @throws TXQTypeException
    */
   @Override
   public void bindLong(QName varname, long value)
      throws TXQTypeException
   {

      // varname is not checked here, so a null fails in qNameToString with NullPointerException.
      StringBuffer buffer = new StringBuffer("xs:long('");
      buffer.append(value);
      buffer.append("')");

      extVarialbles.put(qNameToString(varname), buffer.toString());

   }

   /**
    * Binds a given float-value to the given variable
    * 
    * @param varname
    *           QName variablename without dollar
    * @param value
    *           float
    * @throws TXQTypeException
    */
   @Override
   public void bindFloat(QName varname, float value)
      throws TXQTypeException
   {

      // varname is not checked here. The text comes from Java's float-to-string conversion, so
      // 1.5f gives xs:float('1.5').
      StringBuffer buffer = new StringBuffer("xs:float('");
      buffer.append(value);
      buffer.append("')");

      extVarialbles.put(qNameToString(varname), buffer.toString());

   }

   /**
    * Binds a given double-value to the given variable
    * 
    * @param varname
    *           QName variablename without dollar
    * @param value
    *           double
    * @throws TXQTypeException
    */
   @Override
   public void bindDouble(QName varname, double value)
      throws TXQTypeException
   {

      // varname is not checked here. The text comes from Java's double-to-string conversion.
      StringBuffer buffer = new StringBuffer("xs:double('");
      buffer.append(value);
      buffer.append("')");

      extVarialbles.put(qNameToString(varname), buffer.toString());
   }

   /**
    * Binds a given BigInteger-value to the given variable
    * 
    * @param varname
    *           QName variablename without dollar
    * @param value
    *           BigInteger
    * @throws TXQTypeException
    */
   @Override
   public void bindInteger(QName varname, BigInteger value)
      throws TXQTypeException
   {

      Precondition.check((varname != null), "No External variable name given!"); //$NON-NLS-1$ 
      Precondition.check((value != null), "No Integer value given!"); //$NON-NLS-1$ 

      // The numeric text holds no quote, so it is appended without escaping.
      StringBuffer buffer = new StringBuffer("xs:integer('");
      buffer.append(value.toString());
      buffer.append("')");

      extVarialbles.put(qNameToString(varname), buffer.toString());
   }

   /**
    * Binds a given BigDecimal-value to the given variable
    * 
    * @param varname
    *           QName variablename without dollar
    * @param value
    *           BigDecimal
    * @throws TXQTypeException
    */
   @Override
   public void bindDecimal(QName varname, BigDecimal value)
      throws TXQTypeException
   {

      Precondition.check((varname != null), "No External variable name given!"); //$NON-NLS-1$ 
      Precondition.check((value != null), "No Decimal value given!"); //$NON-NLS-1$ 

      StringBuffer buffer = new StringBuffer("xs:decimal('");
      buffer.append(value.toString());
      buffer.append("')");

      extVarialbles.put(qNameToString(varname), buffer.toString());
   }

   /**
    * Binds a given String-value to the given variable
    * 
    * @param varname
    *           QName variablename without dollar
    * @param value
    *           String
    * @throws TXQTypeException
    */
   @Override
   public void bindString(QName varname, String value)
      throws TXQTypeException
   {

      Precondition.check((varname != null), "No External variable name given!"); //$NON-NLS-1$ 
      Precondition.check((value != null), "No String value given!"); //$NON-NLS-1$ 

      StringBuffer buffer = new StringBuffer("xs:string('");
      // The value sits inside single quotes, so it is passed through EscapeChars.forXML before it
      // is appended.
      buffer.append(EscapeChars.forXML(value));
      buffer.append("')");

      extVarialbles.put(qNameToString(varname), buffer.toString());

   }

   /**
    * Binds a given dateTime-value to the given variable
    * 
    * @param varname
    *           QName variablename without dollar
    * @param value
    *           Calendar
    * @param format
    *           date-format
    * @throws TXQTypeException
    */
   @Override
   public void bindDateTime(QName varname, Calendar value, String format)
      throws TXQTypeException
   {
      Precondition.check((varname != null), "No External variable name given!"); //$NON-NLS-1$ 
      Precondition.check((value != null), "No DateTime value given!"); //$NON-NLS-1$ 
      Precondition.check((format != null), "No DateTime format given!"); //$NON-NLS-1$

      StringBuffer buffer = new StringBuffer("xs:dateTime('");
      // A new SimpleDateFormat is built on every call. It formats the Calendar's instant in the
      // Calendar's own time zone. An invalid pattern makes the
      // constructor throw IllegalArgumentException.
      SimpleDateFormat formatter = new SimpleDateFormat(format);
      formatter.setTimeZone(value.getTimeZone());
      buffer.append(EscapeChars.forXML(formatter.format(value.getTime())));
      buffer.append("')");

      extVarialbles.put(qNameToString(varname), buffer.toString());

   }

   /**
    * Binds a given Base64Binary-value to the given variable
    * 
    * @param varname
    *           QName variablename without dollar
    * @param value
    *           Base64Binary
    * @throws TXQTypeException
    */
   @Override
   public void bindBase64Binary(QName varname, byte[] value)
      throws TXQTypeException

   {
      Precondition.check((varname != null), "No External variable name given!"); //$NON-NLS-1$ 
      Precondition.check((value != null), "No base64Binary value given!"); //$NON-NLS-1$ 

      StringBuffer buffer = new StringBuffer("xs:base64Binary('");
      // The Xerces encoder turns the bytes into base64 text, which holds no quote and so needs no
      // escaping.
      buffer.append(Base64.encode(value));
      buffer.append("')");

      extVarialbles.put(qNameToString(varname), buffer.toString());

   }

   /**
    * Binds a given HexBinary-value to the given variable
    * 
    * @param varname
    *           QName variablename without dollar
    * @param value
    *           HexBinary
    * @throws TXQTypeException
    */
   @Override
   public void bindHexBinary(QName varname, byte[] value)
      throws TXQTypeException

   {
      Precondition.check((varname != null), "No External variable name given!"); //$NON-NLS-1$ 
      Precondition.check((value != null), "No hexBinary value given!"); //$NON-NLS-1$ 

      StringBuffer buffer = new StringBuffer("xs:hexBinary('");
      // The Xerces encoder turns the bytes into hex digits, which need no escaping.
      buffer.append(HexBin.encode(value));
      buffer.append("')");

      extVarialbles.put(qNameToString(varname), buffer.toString());

   }

   /**
    * Binds a given Duration-value to the given variable
    * 
    * @param varname
    *           QName variablename without dollar
    * @param value
    *           String
    * @throws TXQTypeException
    */
   @Override
   public void bindDuration(QName varname, String value)
      throws TXQTypeException
   {
      Precondition.check((varname != null), "No External variable name given!"); //$NON-NLS-1$ 
      Precondition.check((value != null), "No duration value given!"); //$NON-NLS-1$

      StringBuffer buffer = new StringBuffer("xs:duration('");
      buffer.append(EscapeChars.forXML(value));
      buffer.append("')");

      extVarialbles.put(qNameToString(varname), buffer.toString());

   }

   /**
    * Binds a given Time-value to the given variable
    * 
    * @param varname
    *           QName variablename without dollar
    * @param value
    *           Calendar
    * @param format
    *           Date-format
    * @throws TXQTypeException
    */
   @Override
   public void bindTime(QName varname, Calendar value, String format)
      throws TXQTypeException
   {
      Precondition.check((varname != null), "No External variable name given!"); //$NON-NLS-1$ 
      Precondition.check((value != null), "No Time value given!"); //$NON-NLS-1$ 

      StringBuffer buffer = new StringBuffer("xs:time('");
      // format is not checked here, and a null pattern makes the SimpleDateFormat constructor
      // throw NullPointerException. As with bindDateTime, the Calendar's own time zone is used.
      SimpleDateFormat formatter = new SimpleDateFormat(format);
      formatter.setTimeZone(value.getTimeZone());
      buffer.append(EscapeChars.forXML(formatter.format(value.getTime())));
      buffer.append("')");

      extVarialbles.put(qNameToString(varname), buffer.toString());

   }

   /**
    * Binds a given Date-value to the given variable
    * 
    * @param varname
    *           QName variablename without dollar
    * @param value
    *           Calendar
    * @param format
    *           Date-format
    * @throws TXQTypeException
    */
   @Override
   public void bindDate(QName varname, Calendar value, String format)
      throws TXQTypeException
   {
      Precondition.check((varname != null), "No External variable name given!"); //$NON-NLS-1$ 
      Precondition.check((value != null), "No Date value given!"); //$NON-NLS-1$ 

      StringBuffer buffer = new StringBuffer("xs:date('");
      // format is not checked here, and a null pattern makes the SimpleDateFormat constructor
      // throw NullPointerException. As with bindDateTime, the Calendar's own time zone is used.
      SimpleDateFormat formatter = new SimpleDateFormat(format);
      formatter.setTimeZone(value.getTimeZone());
      buffer.append(EscapeChars.forXML(formatter.format(value.getTime())));
      buffer.append("')");

      extVarialbles.put(qNameToString(varname), buffer.toString());

   }

   /**
    * Binds a given gYearMonth-value to the given variable
    * 
    * @param varname
    *           QName variablename without dollar
    * @param value
    *           String
    * @throws TXQTypeException
    */
   @Override
   public void bindGYearMonth(QName varname, String value)
      throws TXQTypeException
   {
      Precondition.check((varname != null), "No External variable name given!"); //$NON-NLS-1$ 
      Precondition.check((value != null), "No gYearMonth value given!"); //$NON-NLS-1$

      StringBuffer buffer = new StringBuffer("xs:gYearMonth('");
      buffer.append(EscapeChars.forXML(value));
      buffer.append("')");

      extVarialbles.put(qNameToString(varname), buffer.toString());

   }

   /**
    * Binds a given gYear-value to the given variable
    * 
    * @param varname
    *           QName variablename without dollar
    * @param value
    *           String
    * @throws TXQTypeException
    */
   @Override
   public void bindGYear(QName varname, String value)
      throws TXQTypeException
   {
      Precondition.check((varname != null), "No External variable name given!"); //$NON-NLS-1$ 
      Precondition.check((value != null), "No gYear value given!"); //$NON-NLS-1$

      StringBuffer buffer = new StringBuffer("xs:gYear('");
      buffer.append(EscapeChars.forXML(value));
      buffer.append("')");

      extVarialbles.put(qNameToString(varname), buffer.toString());

   }

   /**
    * Binds a given gMonthDay-value to the given variable
    * 
    * @param varname
    *           QName variablename without dollar
    * @param value
    *           String
    * @throws TXQTypeException
    */
   @Override
   public void bindGMonthDay(QName varname, String value)
      throws TXQTypeException
   {
      Precondition.check((varname != null), "No External variable name given!"); //$NON-NLS-1$ 
      Precondition.check((value != null), "No gMonthDay value given!"); //$NON-NLS-1$

      StringBuffer buffer = new StringBuffer("xs:gMonthDay('");
      buffer.append(EscapeChars.forXML(value));
      buffer.append("')");

      extVarialbles.put(qNameToString(varname), buffer.toString());

   }

   /**
    * Binds a given gDay-value to the given variable
    * 
    * @param varname
    *           QName variablename without dollar
    * @param value
    *           String
    * @throws TXQTypeException
    */
   @Override
   public void bindGDay(QName varname, String value)
      throws TXQTypeException
   {
      Precondition.check((varname != null), "No External variable name given!"); //$NON-NLS-1$ 
      Precondition.check((value != null), "No gDay value given!"); //$NON-NLS-1$

      StringBuffer buffer = new StringBuffer("xs:gDay('");
      buffer.append(EscapeChars.forXML(value));
      buffer.append("')");

      extVarialbles.put(qNameToString(varname), buffer.toString());

   }

   /**
    * Binds a given gMonth-value to the given variable
    * 
    * @param varname
    *           QName variablename without dollar
    * @param value
    *           String
    * @throws TXQTypeException
    */
   @Override
   public void bindGMonth(QName varname, String value)
      throws TXQTypeException
   {
      Precondition.check((varname != null), "No External variable name given!"); //$NON-NLS-1$ 
      Precondition.check((value != null), "No gMonth value given!"); //$NON-NLS-1$ 

      StringBuffer buffer = new StringBuffer("xs:gMonth('");
      buffer.append(EscapeChars.forXML(value));
      buffer.append("')");

      extVarialbles.put(qNameToString(varname), buffer.toString());

   }

   /**
    * Binds a given URI-value to the given variable
    * 
    * @param varname
    *           QName variablename without dollar
    * @param value
    *           URI
    * @throws TXQTypeException
    */
   @Override
   public void bindURI(QName varname, URI value)
      throws TXQTypeException
   {
      Precondition.check((varname != null), "No External variable name given!"); //$NON-NLS-1$ 
      Precondition.check((value != null), "No URI value given!"); //$NON-NLS-1$ 

      StringBuffer buffer = new StringBuffer("xs:anyURI('");
      buffer.append(EscapeChars.forXML(value.toString()));
      buffer.append("')");

      extVarialbles.put(qNameToString(varname), buffer.toString());

   }

   /**
    * Binds a given Token-value to the given variable
    * 
    * @param varname
    *           QName variablename without dollar
    * @param value
    *           String
    * @throws TXQTypeException
    */
   @Override
   public void bindToken(QName varname, String value)
      throws TXQTypeException

   {
      Precondition.check((varname != null), "No External variable name given!"); //$NON-NLS-1$ 
      Precondition.check((value != null), "No token value given!"); //$NON-NLS-1$ 

      StringBuffer buffer = new StringBuffer("xs:token('");
      buffer.append(EscapeChars.forXML(value));
      buffer.append("')");

      extVarialbles.put(qNameToString(varname), buffer.toString());

   }

   /**
    * Binds a given normalizedString-value to the given variable
    * 
    * @param varname
    *           QName variablename without dollar
    * @param value
    *           String
    * @throws TXQTypeException
    */
   @Override
   public void bindNormalizedString(QName varname, String value)
      throws TXQTypeException

   {
      Precondition.check((varname != null), "No External variable name given!"); //$NON-NLS-1$ 
      Precondition.check((value != null), "No normalizedString value given!"); //$NON-NLS-1$ 

      StringBuffer buffer = new StringBuffer("xs:normalizedString('");
      buffer.append(EscapeChars.forXML(value));
      buffer.append("')");

      extVarialbles.put(qNameToString(varname), buffer.toString());

   }
   
      /**
       * Binds a given notation-value to the given variable
       * 
       * @param varname
       *           QName variablename without dollar
       * @param value
       *           String
       * @throws TXQTypeException
       */
      public void bindNotation(QName varname, String value)
         throws TXQTypeException

      {
         Precondition.check((varname != null), "No External variable name given!"); //$NON-NLS-1$ 
         Precondition.check((value != null), "No normalizedString value given!"); //$NON-NLS-1$ 

         StringBuffer buffer = new StringBuffer("xs:NOTATION('");
         buffer.append(EscapeChars.forXML(value));
         buffer.append("')");

         extVarialbles.put(qNameToString(varname), buffer.toString());

      }


   /**
    * Binds a given language-value to the given variable
    * 
    * @param varname
    *           QName variablename without dollar
    * @param value
    *           String
    * @throws TXQTypeException
    */
   @Override
   public void bindLanguage(QName varname, String value)
      throws TXQTypeException
   {
      Precondition.check((varname != null), "No External variable name given!"); //$NON-NLS-1$ 
      Precondition.check((value != null), "No language value given!"); //$NON-NLS-1$ 

      StringBuffer buffer = new StringBuffer("xs:language('");
      buffer.append(EscapeChars.forXML(value));
      buffer.append("')");

      extVarialbles.put(qNameToString(varname), buffer.toString());

   }

   /**
    * Binds a given Name-value to the given variable
    * 
    * @param varname
    *           QName variablename without dollar
    * @param value
    *           String
    * @throws TXQTypeException
    */
   @Override
   public void bindName(QName varname, String value)
      throws TXQTypeException
   {
      Precondition.check((varname != null), "No External variable name given!"); //$NON-NLS-1$ 
      Precondition.check((value != null), "No Name value given!"); //$NON-NLS-1$ 

      StringBuffer buffer = new StringBuffer("xs:Name('");
      buffer.append(EscapeChars.forXML(value));
      buffer.append("')");

      extVarialbles.put(qNameToString(varname), buffer.toString());

   }

   /**
    * Binds a given NMToken-value to the given variable
    * 
    * @param varname
    *           QName variablename without dollar
    * @param value
    *           String
    * @throws TXQTypeException
    */
   @Override
   public void bindNMToken(QName varname, String value)
      throws TXQTypeException
   {
      Precondition.check((varname != null), "No External variable name given!"); //$NON-NLS-1$ 
      Precondition.check((value != null), "No NMTOKEN value given!"); //$NON-NLS-1$ 

      StringBuffer buffer = new StringBuffer("xs:NMTOKEN('");
      buffer.append(EscapeChars.forXML(value));
      buffer.append("')");

      extVarialbles.put(qNameToString(varname), buffer.toString());

   }

   /**
    * Binds a given NCName-value to the given variable
    * 
    * @param varname
    *           QName variablename without dollar
    * @param value
    *           String
    * @throws TXQTypeException
    */
   @Override
   public void bindNCName(QName varname, String value)
      throws TXQTypeException
   {
      Precondition.check((varname != null), "No External variable name given!"); //$NON-NLS-1$ 
      Precondition.check((value != null), "No NCName value given!"); //$NON-NLS-1$ 

      StringBuffer buffer = new StringBuffer("xs:NCName('");
      buffer.append(EscapeChars.forXML(value));
      buffer.append("')");

      extVarialbles.put(qNameToString(varname), buffer.toString());

   }

   /**
    * Binds a given ID-value to the given variable
    * 
    * @param varname
    *           QName variablename without dollar
    * @param value
    *           String
    * @throws TXQTypeException
    */
   @Override
   public void bindID(QName varname, String value)
      throws TXQTypeException

   {
      Precondition.check((varname != null), "No External variable name given!"); //$NON-NLS-1$ 
      Precondition.check((value != null), "No ID value given!"); //$NON-NLS-1$ 

      StringBuffer buffer = new StringBuffer("xs:ID('");
      buffer.append(EscapeChars.forXML(value));
      buffer.append("')");

      extVarialbles.put(qNameToString(varname), buffer.toString());

   }

   /**
    * Binds a given IDREF-value to the given variable
    * 
    * @param varname
    *           QName variablename without dollar
    * @param value
    *           String
    * @throws TXQTypeException
    */
   @Override
   public void bindIDRef(QName varname, String value)
      throws TXQTypeException

   {
      Precondition.check((varname != null), "No External variable name given!"); //$NON-NLS-1$ 
      Precondition.check((value != null), "No IDREF value given!"); //$NON-NLS-1$ 

      StringBuffer buffer = new StringBuffer("xs:IDREF('");
      buffer.append(EscapeChars.forXML(value));
      buffer.append("')");

      extVarialbles.put(qNameToString(varname), buffer.toString());

   }

   /**
    * Binds a given ENTITY-value to the given variable
    * 
    * @param varname
    *           QName variablename without dollar
    * @param value
    *           String
    * @throws TXQTypeException
    */
   @Override
   public void bindEntity(QName varname, String value)
      throws TXQTypeException
   {
      Precondition.check((varname != null), "No External variable name given!"); //$NON-NLS-1$ 
      Precondition.check((value != null), "No ENTITY value given!"); //$NON-NLS-1$ 

      StringBuffer buffer = new StringBuffer("xs:ENTITY('");
      buffer.append(EscapeChars.forXML(value));
      buffer.append("')");

      extVarialbles.put(qNameToString(varname), buffer.toString());

   }

   /**
    * Binds a given NonPositiveInteger-value to the given variable
    * 
    * @param varname
    *           QName variablename without dollar
    * @param value
    *           BigInteger
    * @throws TXQTypeException
    */
   @Override
   public void bindNonPositiveInteger(QName varname, BigInteger value)
      throws TXQTypeException
   {
      Precondition.check((varname != null), "No External variable name given!"); //$NON-NLS-1$ 
      Precondition.check((value != null), "No NonPositiveInteger value given!"); //$NON-NLS-1$ 

      // The sign is not checked here, so the value is written as it stands.
      StringBuffer buffer = new StringBuffer("xs:nonPositiveInteger('");
      buffer.append(value.toString());
      buffer.append("')");

      extVarialbles.put(qNameToString(varname), buffer.toString());

   }

   /**
    * Binds a given NonNegativeInteger-value to the given variable
    * 
    * @param varname
    *           QName variablename without dollar
    * @param value
    *           BigInteger
    * @throws TXQTypeException
    */
   @Override
   public void bindNonNegativeInteger(QName varname, BigInteger value)
      throws TXQTypeException
   {
      Precondition.check((varname != null), "No External variable name given!"); //$NON-NLS-1$ 
      Precondition.check((value != null), "No NonNegativeInteger value given!"); //$NON-NLS-1$ 

      StringBuffer buffer = new StringBuffer("xs:nonNegativeInteger('");
      buffer.append(value.toString());
      buffer.append("')");

      extVarialbles.put(qNameToString(varname), buffer.toString());

   }

   /**
    * Binds a given NegativeInteger-value to the given variable
    * 
    * @param varname
    *           QName variablename without dollar
    * @param value
    *           BigInteger
    * @throws TXQTypeException
    */
   @Override
   public void bindNegativeInteger(QName varname, BigInteger value)
      throws TXQTypeException
   {
      Precondition.check((varname != null), "No External variable name given!"); //$NON-NLS-1$ 
      Precondition.check((value != null), "No NegativeInteger value given!"); //$NON-NLS-1$ 

      StringBuffer buffer = new StringBuffer("xs:negativeInteger('");
      buffer.append(value.toString());
      buffer.append("')");

      extVarialbles.put(qNameToString(varname), buffer.toString());

   }

   /**
    * Binds a given UnsignedLong-value to the given variable
    * 
    * @param varname
    *           QName variablename without dollar
    * @param value
    *           BigInteger
    * @throws TXQTypeException
    */
   @Override
   public void bindUnsignedLong(QName varname, BigInteger value)
      throws TXQTypeException
   {
      Precondition.check((varname != null), "No External variable name given!"); //$NON-NLS-1$ 
      Precondition.check((value != null), "No UnsignedLong value given!"); //$NON-NLS-1$ 

      // The range is not checked here, so a negative value is written as it stands.
      StringBuffer buffer = new StringBuffer("xs:unsignedLong('");
      buffer.append(value.toString());
      buffer.append("')");

      extVarialbles.put(qNameToString(varname), buffer.toString());

   }

   /**
    * Binds a given PositiveInteger-value to the given variable
    * 
    * @param varname
    *           QName variablename without dollar
    * @param value
    *           BigInteger
    * @throws TXQTypeException
    */
   @Override
   public void bindPositiveInteger(QName varname, BigInteger value)
      throws TXQTypeException
   {
      Precondition.check((varname != null), "No External variable name given!"); //$NON-NLS-1$ 
      Precondition.check((value != null), "No PositiveInteger value given!"); //$NON-NLS-1$ 

      StringBuffer buffer = new StringBuffer("xs:positiveInteger('");
      buffer.append(value.toString());
      buffer.append("')");

      extVarialbles.put(qNameToString(varname), buffer.toString());

   }

   /**
    * Binds a given UnsignedInt-value to the given variable
    * 
    * @param varname
    *           QName variablename without dollar
    * @param value
    *           Long
    * @throws TXQTypeException
    */
   @Override
   public void bindUnsignedInt(QName varname, long value)
      throws TXQTypeException
   {
      // The value is a long because unsignedInt reaches 4294967295, which is beyond int. The range
      // is not checked here.
      Precondition.check((varname != null), "No External variable name given!"); //$NON-NLS-1$ 

      StringBuffer buffer = new StringBuffer("xs:unsignedInt('");
      buffer.append(value);
      buffer.append("')");

      extVarialbles.put(qNameToString(varname), buffer.toString());

   }

   /**
    * Binds a given UnsignedShort-value to the given variable
    * 
    * @param varname
    *           QName variablename without dollar
    * @param value
    *           Integer
    * @throws TXQTypeException
    */
   @Override
   public void bindUnsignedShort(QName varname, int value)
      throws TXQTypeException
   {
      // An int covers unsignedShort up to 65535. The range is not checked here.
      Precondition.check((varname != null), "No External variable name given!"); //$NON-NLS-1$ 

      StringBuffer buffer = new StringBuffer("xs:unsignedShort('");
      buffer.append(value);
      buffer.append("')");

      extVarialbles.put(qNameToString(varname), buffer.toString());

   }

   /**
    * Binds a given UnsignedByte-value to the given variable
    * 
    * @param varname
    *           QName variablename without dollar
    * @param value
    *           Short
    * @throws TXQTypeException
    */
   @Override
   public void bindUnsignedByte(QName varname, short value)
      throws TXQTypeException
   {
      // A short covers unsignedByte up to 255. The range is not checked here.
      Precondition.check((varname != null), "No External variable name given!"); //$NON-NLS-1$ 

      StringBuffer buffer = new StringBuffer("xs:unsignedByte('");
      buffer.append(value);
      buffer.append("')");

      extVarialbles.put(qNameToString(varname), buffer.toString());

   }

   /**
    * Binds a given QName-value to the given variable
    * 
    * @param varname
    *           QName variablename without dollar
    * @param value
    *           QName
    * @throws TXQTypeException
    */
   @Override
   public void bindQName(QName varname, QName value)
      throws TXQTypeException
   {
      Precondition.check((varname != null), "No External variable name given!"); //$NON-NLS-1$ 
      Precondition.check((value != null), "No QName value given!"); //$NON-NLS-1$ 

      StringBuffer buffer = new StringBuffer("xs:QName('");
      // QName.toString gives "{namespaceURI}localPart", or just the local part when the URI is
      // empty. The prefix is not included.
      buffer.append(EscapeChars.forXML(value.toString()));
      buffer.append("')");

      extVarialbles.put(qNameToString(varname), buffer.toString());

   }

   /**
    * Binds a given untyped Atomic-values array to the given variable. The values have to fit the
    * given target datatype.
    * 
    * @param varname
    *           QName variablename without dollar
    * @param type
    *           TXQType
    * @param sequence
    *           String Array
    * @throws TXQTypeException
    */
   @Override
   public void bindSequence(QName varname, TXQTypes type, String[] sequence)
      throws TXQTypeException
   {
      Precondition.check((varname != null), "No External variable name given!"); //$NON-NLS-1$ 
      // sequence must not be null, since reading its length throws NullPointerException. Every
      // element is checked before the text is built.
      for (int i = 0; i < sequence.length; i++) {
         Precondition.check((sequence[i] != null), "Sequence contains NULL value!"); //$NON-NLS-1$ 
      }

      StringBuffer buffer = new StringBuffer("(");

      for (int i = 0; i < sequence.length; i++) {
         // With a type, each item becomes a call of that type on the escaped value. Without a
         // type, the item is copied raw and must already be valid XQuery text. Example: items a
         // and b with type T give (T('a'),T('b')), where T is type.toString(). An empty array
         // gives ().
         if (type != null) {
            buffer.append(type.toString());
            buffer.append("('");
            buffer.append(EscapeChars.forXML(sequence[i]));
            buffer.append("')");
         } else {
            buffer.append(sequence[i]);
         }

         // Commas go only between items, never after the last one.
         if (i < sequence.length - 1) {
            buffer.append(",");
         }
      }
      buffer.append(")");

      extVarialbles.put(qNameToString(varname), buffer.toString());

   }

   /**
    * Binds a given untyped Atomic-values array to the given variable. Every value gets a target
    * datatype to fit with.
    * 
    * @param varname
    *           QName variablename without dollar
    * @param type
    *           TXQType Array
    * @param sequence
    *           String Array
    * @throws TXQTypeException
    */
   public void bindSequence(QName varname, TXQTypes[] type, String[] sequence)
      throws TXQTypeException
   {
      Precondition.check((varname != null), "No External variable name given!"); //$NON-NLS-1$ 
      // type must not be null and must have at least as many entries as sequence, or
      // ArrayIndexOutOfBoundsException is thrown.
      for (int i = 0; i < sequence.length; i++) {
         Precondition.check((sequence[i] != null), "Sequence contains NULL value!"); //$NON-NLS-1$ 
      }

      StringBuffer buffer = new StringBuffer("(");

      for (int i = 0; i < sequence.length; i++) {
         // A null entry leaves the matching item raw, so that item must already be valid XQuery
         // text.
         if (type[i] != null) {
            buffer.append(type[i].toString());
            buffer.append("('");
            buffer.append(EscapeChars.forXML(sequence[i]));
            buffer.append("')");
         } else {
            buffer.append(sequence[i]);
         }

         if (i < sequence.length - 1) {
            buffer.append(",");
         }
      }
      buffer.append(")");

      extVarialbles.put(qNameToString(varname), buffer.toString());

   }

   /**
    * Sets the query_search_mode. A <tt>null</tt> value is ignored.
    * 
    * @param querySearchMode
    *           Query_search_mode.
    */
   public void setQuerySearchMode(TQuerySearchMode querySearchMode)
   {
      if (querySearchMode != null) {
         this.querySearchMode = querySearchMode;
      }
   }

   /**
    * Gets the query_search_methode.
    * 
    * @return query_search_methode.
    */

   public TQuerySearchMode getQuerySearchMode()
   {

      return querySearchMode;

   }


   /**
    * The key is prefix:local, or just local when the prefix is empty. The namespace URI is not
    * part of the key, so two names with the same prefix and local part share one binding. A QName
    * built without a prefix reports "" rather than null.
    */
   private String qNameToString(QName varname){
      
      String varNamePrefix = varname.getPrefix();
      String varName = varname.getLocalPart();
      
      if(varNamePrefix != null && !varNamePrefix.equals("")){
         return varNamePrefix + ":" + varName;
      } else {
         return varName;
      }
   }
   
   /**
    * Returns the XQuery expression.
    * 
    * @see java.lang.Object#toString()
    * @return the XQuery expression.
    */
   @Override
   public String toString()
   {
      return expression;
   }

   /**
    * Compares two TXQuery objects. Also compares the expression and sensitive property.
    * 
    * @see java.lang.Object#equals(java.lang.Object)
    */
   @Override
   public boolean equals(Object obj)
   {

      if (this == obj)
         return true;

      if (obj == null)
         return false;

      if (obj.getClass() != getClass())
         return false;

      if (!getExpression().equals(((TXQuery) obj).getExpression()))
         return false;

      // Bound variables and the search mode take no part in equality, so queries that differ only
      // in those compare equal.
      if (!getSensitive().equals(((TXQuery) obj).getSensitive()))
         return false;

      return true;

   }

   /**
    * Returns a hashcode of the expression.
    * 
    * @see java.lang.Object#hashCode()
    */
   @Override
   public int hashCode()
   {
      // Only the expression is hashed. This stays consistent with equals, because equal objects
      // always share the same expression.
      return getExpression().hashCode();

   }
 
   
   private String expression = "";

   private TSensitive sensitive = TSensitive.NO;

   /**
    * Once this flag is true it stays true. See containsSerializationSpec.
    */
   private boolean containsSerializationSpec = false;

   /**
    * Stays null until a setter or a serialization spec in the expression assigns it.
    */
   private TOutputMethod outputMethod = null;

   private TMediaType mediaType = null;

   /**
    * Maps variable keys of the form prefix:local to XQuery constructor text. Rebinding a key
    * overwrites its entry.
    */
   protected HashMap<String, String> extVarialbles = new HashMap<String, String>();

   /**
    * Stays null until setQuerySearchMode receives a non-null mode.
    */
   private TQuerySearchMode querySearchMode = null;

}
