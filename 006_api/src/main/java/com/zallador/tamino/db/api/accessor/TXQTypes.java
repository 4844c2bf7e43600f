/*
 * Defines a closed set of XQuery datatype constants, using a private constructor and public static
 * instances. Each instance holds its name as the `xs` prefix joined to a local name by a colon,
 * for example `"xs:boolean"`. `toString` returns that string, and `equals` and `hashCode` both use
 * it, so two instances with the same string compare equal. The namespace and prefix strings are
 * kept alongside for code that needs to declare them. `TXQDynamicContext.bindSequence` uses these
 * constants to name the item type of a sequence.
 */
package com.zallador.tamino.db.api.accessor;

/**
 * XQuery datatypes.
 */
public class TXQTypes {
   /**
    * The prefix for the xml schema namespace.
    */
   public final static String xmlSchemaPrefix = "xs";

   /**
    * The xml schema namespace.
    */
   public final static String xmlSchemaNS = "http://www.w3.org/2001/XMLSchema";

   /**
    * The prefix for the xsi namespace.
    */
   public final static String xmlSchema_instancePrefix = "xsi";

   /**
    * The xsi namespace.
    */
   public final static String xmlSchema_instanceNS = "http://www.w3.org/2001/XMLSchema-instance";

   /**
    * The prefix for the xpath data types namespace.
    */
   public final static String xpathdatatypesPrefix = "xdt";

   /**
    * The xpath data types namespace.
    */
   public final static String xpathdatatypesNS = "http://www.w3.org/2005/xpath-datatypes";

   /**
    * Every constant is built by concatenating `xmlSchemaPrefix`, so changing that prefix renames
    * all of them.
    */
   public final static TXQTypes BOOLEAN =    new TXQTypes(xmlSchemaPrefix+":boolean");
   public final static TXQTypes BYTE =       new TXQTypes(xmlSchemaPrefix+":byte");
   public final static TXQTypes SHORT =      new TXQTypes(xmlSchemaPrefix+":short");
   public final static TXQTypes INT =        new TXQTypes(xmlSchemaPrefix+":int");
   public final static TXQTypes LONG =       new TXQTypes(xmlSchemaPrefix+":long");
   public final static TXQTypes FLOAT =      new TXQTypes(xmlSchemaPrefix+":float");
   public final static TXQTypes DOUBLE =     new TXQTypes(xmlSchemaPrefix+":double");
   public final static TXQTypes INTEGER =    new TXQTypes(xmlSchemaPrefix+":integer");
   public final static TXQTypes DECIMAL =    new TXQTypes(xmlSchemaPrefix+":decimal");
   public final static TXQTypes STRING =     new TXQTypes(xmlSchemaPrefix+":string");
   public final static TXQTypes DATETIME =   new TXQTypes(xmlSchemaPrefix+":dateTime");
   public final static TXQTypes BASE64BINARY = new TXQTypes(xmlSchemaPrefix+":base64Binary");
   public final static TXQTypes HEXBINARY =  new TXQTypes(xmlSchemaPrefix+":hexBinary");
   public final static TXQTypes DURATION =   new TXQTypes(xmlSchemaPrefix+":duration");
   public final static TXQTypes TIME =       new TXQTypes(xmlSchemaPrefix+":time");
   public final static TXQTypes DATE =       new TXQTypes(xmlSchemaPrefix+":date");
   public final static TXQTypes GYEARMONTH = new TXQTypes(xmlSchemaPrefix+":gYearMonth");
   public final static TXQTypes GYEAR =      new TXQTypes(xmlSchemaPrefix+":gYear");
   public final static TXQTypes GMONTHDAY =  new TXQTypes(xmlSchemaPrefix+":gMonthDay");
   public final static TXQTypes GDAY =       new TXQTypes(xmlSchemaPrefix+":gDay");
   public final static TXQTypes GMONTH =     new TXQTypes(xmlSchemaPrefix+":gMonth");
   /**
    * The constant is named `URI`, but its string is `"xs:anyURI"`, the schema type that `bindURI`
    * targets.
    */
   public final static TXQTypes URI =        new TXQTypes(xmlSchemaPrefix+":anyURI");

   // derived xs types
   public final static TXQTypes TOKEN =      new TXQTypes(xmlSchemaPrefix+":token");
   public final static TXQTypes NORMALIZEDSTRING=  new TXQTypes(xmlSchemaPrefix+":normalizedString");
   public final static TXQTypes LANGUAGE =   new TXQTypes(xmlSchemaPrefix+":language");
   public final static TXQTypes NAME =       new TXQTypes(xmlSchemaPrefix+":Name");
   public final static TXQTypes NMTOKEN =    new TXQTypes(xmlSchemaPrefix+":NMTOKEN");
   public final static TXQTypes NCNAME =     new TXQTypes(xmlSchemaPrefix+":NCName");
   public final static TXQTypes ID =         new TXQTypes(xmlSchemaPrefix+":ID");
   public final static TXQTypes IDREF =      new TXQTypes(xmlSchemaPrefix+":IDREF");
   public final static TXQTypes ENTITY =     new TXQTypes(xmlSchemaPrefix+":ENTITY");
   public final static TXQTypes NONPOSITIVEINTEGER= new TXQTypes(xmlSchemaPrefix+":nonPositiveInteger");
   public final static TXQTypes NONNEGATIVEINTEGER= new TXQTypes(xmlSchemaPrefix+":nonNegativeInteger");
   public final static TXQTypes NEGATIVEINTEGER=    new TXQTypes(xmlSchemaPrefix+":negativeInteger");
   public final static TXQTypes UNSIGNEDLONG=       new TXQTypes(xmlSchemaPrefix+":unsignedLong");
   public final static TXQTypes POSITIVEINTEGER=    new TXQTypes(xmlSchemaPrefix+":positiveInteger");
   public final static TXQTypes UNSIGNEDINT=        new TXQTypes(xmlSchemaPrefix+":unsignedInt");
   public final static TXQTypes UNSIGNEDSHORT=      new TXQTypes(xmlSchemaPrefix+":unsignedShort");
   public final static TXQTypes UNSIGNEDBYTE=       new TXQTypes(xmlSchemaPrefix+":unsignedByte");
   
   /**
    * `QNAME` matches the value kind bound by `bindQName`.
    */
   public final static TXQTypes QNAME =        new TXQTypes(xmlSchemaPrefix+":QName");
   public final static TXQTypes NOTATION =    new TXQTypes(xmlSchemaPrefix+":NOTATION");

   /**
    * The prefixed type name; it is set once in the constructor and is the sole basis for equality,
    * hashing and `toString`.
    */
   private String description;
   /**
    * Private, so the static fields above are the only instances that can exist.
    */
   private TXQTypes(String descriptionPar){
      description = descriptionPar;
   }
   public String toString(){
      // Returns the prefixed name, for example `"xs:int"` for `INT`.
      return description;
   }
   public boolean equals(Object other){
      // A null or a non-`TXQTypes` argument fails the `instanceof` test and yields false.
      if(other instanceof TXQTypes){
         return description.equals(((TXQTypes)other).description);
      }
      return false;
   }
   public int hashCode(){
      // Hashes the same string that `equals` compares, so equal constants always share a hash
      // code.
      return description.hashCode();
   }
}
