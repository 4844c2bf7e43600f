/*
 * Defines a fixed set of XQuery atomic type constants, each wrapping its xs:-prefixed type name,
 * which toString returns. TXQDynamicContext.bindSequence takes one of these constants to state the
 * type of the string values it binds. Because the constructor is private, the constants declared
 * here are the only instances, and equality and hashing both go through the stored name.
 */
package com.zallador.tamino.db.api.accessor;

/**
 * This class contains a definition of XQuery types such as the xs:integer
 */
public class TXQTypes {
	
	/**
	 * Each constant's description string is exactly what toString returns, so BOOLEAN prints as
	 * xs:boolean.
	 */
	public static final TXQTypes BOOLEAN = new TXQTypes("xs:boolean");
	
	public static final TXQTypes BYTE = new TXQTypes("xs:byte");

	public static final TXQTypes SHORT = new TXQTypes("xs:short");

	public static final TXQTypes INT = new TXQTypes("xs:int");

	public static final TXQTypes LONG = new TXQTypes("xs:long");

	public static final TXQTypes FLOAT = new TXQTypes("xs:float");

	public static final TXQTypes DOUBLE = new TXQTypes("xs:double");

	public static final TXQTypes INTEGER = new TXQTypes("xs:integer");

	public static final TXQTypes DECIMAL = new TXQTypes("xs:decimal");

	public static final TXQTypes STRING = new TXQTypes("xs:string");

	public static final TXQTypes DATETIME = new TXQTypes("xs:dateTime");

	public static final TXQTypes BASE64BINARY = new TXQTypes("xs:base64Binary");

	public static final TXQTypes HEXBINARY = new TXQTypes("xs:hexBinary");
																		 
	public static final TXQTypes DURATION = new TXQTypes("xs:duration"); // xs:duration values (PnYnMnDTnHnMnS pattern, e.g. -PT12H for 12 hours, P40D or P1M10D  40 days or 1 month and 10 days)
																	   
	public static final TXQTypes TIME = new TXQTypes("xs:time"); // xs:time values
																 
	public static final TXQTypes DATE = new TXQTypes("xs:date"); // xs:date values
	
	public static final TXQTypes GYEARMONTH = new TXQTypes("xs:gYearMonth"); // xs:gYearMonth values

	public static final TXQTypes GYEAR = new TXQTypes("xs:gYear"); // xs:gYear
	
	public static final TXQTypes GMONTHDAY = new TXQTypes("xs:gMonthDay"); // xs:gMonthDay

	public static final TXQTypes GDAY = new TXQTypes("xs:gDay"); // xs:gDay
	
	public static final TXQTypes GMONTH = new TXQTypes("xs:gMonth"); // xs:gMonth

	/**
	 * The field is named URI, but its description is "xs:anyURI", so toString yields xs:anyURI
	 * rather than xs:URI.
	 */
	public static final TXQTypes URI = new TXQTypes("xs:anyURI"); // xs:anyURI
	
	public static final TXQTypes TOKEN = new TXQTypes("xs:token");
	
	public static final TXQTypes NORMALIZEDSTRING = new TXQTypes("xs:normalizedString");
	
	public static final TXQTypes LANGUAGE = new TXQTypes("xs:language");
	
	public static final TXQTypes NAME = new TXQTypes("xs:Name");
	
	public static final TXQTypes NMTOKEN = new TXQTypes("xs:NMTOKEN");

	public static final TXQTypes NCNAME = new TXQTypes("xs:NCName");
																		 
	public static final TXQTypes ID = new TXQTypes("xs:ID");
	
	public static final TXQTypes IDREF = new TXQTypes("xs:IDREF");
	
	public static final TXQTypes ENTITY = new TXQTypes("xs:ENTITY");
	
	public static final TXQTypes NONPOSITIVEINTEGER = new TXQTypes("xs:nonPositiveInteger");
	
	public static final TXQTypes NONNEGATIVEINTEGER = new TXQTypes("xs:nonNegativeInteger");
	
	public static final TXQTypes NEGATIVEINTEGER = new TXQTypes("xs:negativeInteger");

	public static final TXQTypes UNSIGNEDLONG = new TXQTypes("xs:unsignedLong");

	public static final TXQTypes POSITIVEINTEGER = new TXQTypes("xs:positiveInteger");

	public static final TXQTypes UNSIGNEDINT = new TXQTypes("xs:unsignedInt");

	public static final TXQTypes UNSIGNEDSHORT = new TXQTypes("xs:unsignedShort");
	
	public static final TXQTypes UNSIGNEDBYTE = new TXQTypes("xs:unsignedByte");

	public static final TXQTypes QNAME = new TXQTypes("xs:QName");

	// LIST derived types not implemented
	
	private String description;

	/**
	 * Private, so no code outside this class can create new type values. Every call passes a
	 * non-null literal, which is why equals and hashCode can dereference description without a
	 * null check.
	 */
	private TXQTypes(String description) {
		this.description = description;
	}

	public String toString() {
		return this.description;
	}
	
	/**
	 * Compares by name rather than by identity: INT equals any TXQTypes whose description is
	 * "xs:int". A null or non-TXQTypes argument fails instanceof and gives false.
	 */
	public boolean equals(Object o) {
		if (o instanceof TXQTypes) {
			return this.description.equals(((TXQTypes)o).description);
		}
		else {
			return false;
		}
	}
	
	/**
	 * Hashing the same string that equals compares keeps equal objects on equal hash codes, so
	 * these work as HashMap or HashSet keys.
	 */
	public int hashCode() {
		return this.description.hashCode();
	}
}
