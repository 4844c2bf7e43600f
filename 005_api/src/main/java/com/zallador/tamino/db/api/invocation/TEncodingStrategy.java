package com.zallador.tamino.db.api.invocation;

/**
 * The <code>TEncodingStrategy</code> interface encapsulates encoding and decoding logic
 * for strings and byte arrays.
 */
public interface TEncodingStrategy {
	/**
	 * Encodes the given string
	 * @param url - the string to be encoded
	 * @return encoded string
	 */	public String encode(String url);
	
	/**
	 * Decodes the given string
	 * @param encodedURL - an encoded string
	 * @return decoded string
	 */ public String decode(String encodedURL);
	
	/**
	 * Encodes the given byte array
	 * @param url - the bytes to be encoded
	 * @return encoded bytes
	 */ public byte[] encode(byte[] url);
	
	/**
	 * Decodes the given byte array
	 * @param encodedURL - encoded bytes
	 * @return decoded bytes
	 */ public byte[] decode(byte[] encodedURL);
}
