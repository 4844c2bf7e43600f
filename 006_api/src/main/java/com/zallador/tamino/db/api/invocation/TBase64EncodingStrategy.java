package com.zallador.tamino.db.api.invocation;

/**
 *  TBase64EncodingStrategy is a concrete encoding strategy using base64 encoding/
 *  decoding which is part of the MIME standard.
 *
 *  Since the concrete encoding strategy is independent of the encoding of the 
 *  data to be encoded/decoded only one instance of this class can be used
 *  by all objects for which a TEncodingStrategy is set.
 *
 * @see         TEncodingStrategy
 */

public class TBase64EncodingStrategy implements TEncodingStrategy {

	/**
	 * The Base64 encoding map is used to encode the array of bytes.
	 */
	private static final byte[] BASE64_ENCODING_MAP = {
		// A-Z
		65, 66, 67, 68, 69, 70, 71, 72, 73, 74, 75, 76, 77, 78, 79, 80,
		81, 82, 83, 84, 85, 86, 87, 88, 89, 90,
		// a-z
		97, 98, 99, 100, 101, 102,
		103, 104, 105, 106, 107, 108, 109, 110, 111, 112, 113, 114, 115, 116, 117, 118,
		119, 120, 121, 122,
		// 0-9, +, /
		48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 43, 47
	};

	/**
	 * The Base64 decoding map is used to decode the array of bytes.
	 */
	private static final byte[] BASE64_DECODING_MAP = new byte[128];

	/**
	 *  The singleton instance of this class.
	 */
	private static TBase64EncodingStrategy singleton = null;

	static {
		for (int i = 0; i < BASE64_ENCODING_MAP.length; i++) {
			// Indexes the table by the encoded byte to give its 6-bit value. Bytes outside the
			// alphabet stay mapped to 0.
			BASE64_DECODING_MAP[ BASE64_ENCODING_MAP[i]] = (byte)i;
		}
	}

	/**
	 * Constructor protected to prevent external instantation of the object.
	 */
	protected TBase64EncodingStrategy () {}


	/**
	 * Returns an instance of the base64 encoding strategy.
	 *
	 * @return instance of TBase64EncodingStrategy
	 */
	public static synchronized TBase64EncodingStrategy getInstance () {
		// Created lazily under the class lock, so every caller shares a single instance.
		if (singleton == null) {
			singleton = new TBase64EncodingStrategy();
		}
		return singleton;
	}

	/**
	 * Base64 encode a string using the preferred encoding of the singleton
	 * instance of TPreference.
	 *
	 * First a byte array is obtained from the string and then this byte array is
	 * Base64 encoded. Finally the Base64 encoded byte array is again interpreted
	 * with the preferred encoding.
	 *
	 * @param in the string to be encoded.
	 * @return the Base64 encoded input string (null if input string is null,
	 *                                          or if encoding fails).
	 *
	 */
	public String encode (String in) {
		if (in == null) {
			return null;
		}
		try {
			// first get the byte representation of the input string from the
			// unicode representation from the string by using the preferred encoding
			byte[] buf = in.getBytes (com.zallador.tamino.db.api.common.TPreference.getInstance().getEncoding());
			// encode the input string buffer into a new buffer before returninging
			// the new encoded buffer
			return new String (encode(buf), com.zallador.tamino.db.api.common.TPreference.getInstance().getEncoding());
		} catch (Exception ex) {
			// Any failure, including an unsupported preferred encoding, yields null.
			return null;
		}
	}

	/**
	 * BASE64 encode the array of bytes and return the encoded array.
	 *
	 * @param in the array of bytes to be encoded
	 * @return the BASE64 encoded array of bytes (null is input byte array is null)
	 */
	public byte[] encode (byte[] in) {
		int bytesOutputLength = 0;
		int inpos = 0;
		int outpos = 0;
		byte[] out = null;

		if (in == null) {
			return null;
		}

		// calculate the length of the output buffer
		// 3 bytes -> 4 bytes barrier
		bytesOutputLength = ((in.length + 2) / 3) * 4;
		// Each started group of 3 bytes gives 4 output bytes. For example, 4 bytes give ((4 + 2) /
		// 3) * 4 = 8, and 0 bytes give 0.
		out = new byte[bytesOutputLength];

		// Handles only complete 3-byte groups; the bound keeps inpos + 2 inside the array.
		for (inpos = 0; inpos < in.length - 2; inpos = inpos + 3) {
			// Bytes are sign-extended to int before shifting, so the mask is what keeps exactly 6
			// bits.
			out[outpos++] = BASE64_ENCODING_MAP[ (in[inpos] >>> 2) & 0x3F];
			out[outpos++] = BASE64_ENCODING_MAP[ ( (in[inpos] << 4) & 0x3F) | ( (in[inpos + 1] >>> 4) & 0x0F)];
			out[outpos++] = BASE64_ENCODING_MAP[ ( (in[inpos + 1] << 2) & 0x3F) | ( (in[inpos + 2] >>> 6) & 0x03)];
			out[outpos++] = BASE64_ENCODING_MAP[ in[inpos + 2] & 0x3F];
		}

		// encode the remaining one or two bytes
		if (inpos < in.length) {
			out[outpos++] = BASE64_ENCODING_MAP[ (in[inpos] >>> 2) & 0x3F];
			if (inpos < in.length - 1) {
				out[outpos++] = BASE64_ENCODING_MAP[ ( (in[inpos] << 4) & 0x3F)
					| ( (in[inpos + 1] >>> 4) & 0x0F)];
				out[outpos++] = BASE64_ENCODING_MAP[ (in[inpos + 1] << 2) & 0x3F];
			} else {
				out[outpos++] = BASE64_ENCODING_MAP[ (in[inpos] << 4) & 0x3F];
			}
		}

		// fills the array with padding if necessary
		while (outpos < out.length) {
			out[outpos++] = 0x3D;
		}
		return out;
	}

	/**
	 * BASE64 decodes a string using the preferred encoding of the singleton
	 * instance of TPreference.
	 *
	 * First a byte array is obtained from the string and then this byte array is
	 * decoded to a new array of bytes. Finally this new byte array is
	 * again interpreted with the preferred encoding.
	 *
	 * @param in the string to be decoded
	 * @return the decoded string, or null if input is null or if decoding fails
	 */
	public String decode (String in) {
		if (in == null) {
			return null;
		}
		try {
			byte[] buf = in.getBytes (com.zallador.tamino.db.api.common.TPreference.getInstance().getEncoding());
			return new String (decode(buf), com.zallador.tamino.db.api.common.TPreference.getInstance().getEncoding());
		} catch (Exception ex) {
			return null;
		}
	}

	/**
	 * Base64 decode the array of bytes and return the decoded array.
	 * The input array is overwritten during decoding.
	 *
	 * @param in the array of bytes to be decoded
	 * @return the new decoded array of bytes (null if input byte array is null)
	 */
	public byte[] decode (byte[] in) {
		int bytesInputLength = 0;
		int bytesOutputLength = 0;
		int inpos = 0;
		int outpos = 0;
		byte[] out = null;

		if (in == null) {
			return null;
		}

		// calculate the size of the output buffer
		bytesInputLength = in.length;
		// Trailing padding bytes are not counted as data.
		for (inpos = bytesInputLength - 1; inpos >= 0 && in[inpos] == 0x3D; inpos--) {
			bytesInputLength--;
		}
		// Each group of 4 input bytes loses one byte. For example, 8 bytes with 2 padding give 6 -
		// 8 / 4 = 4. This assumes the input length is a multiple of 4.
		bytesOutputLength = bytesInputLength - (in.length / 4);
		out = new byte[bytesOutputLength];

		// map the input characters to their 6-bit values
		for (int i = 0; i < in.length; i++) {
			// Overwrites the caller's array. A byte of 128 or more is negative in Java and indexes
			// outside the table, so it throws; decode(String) turns that into null.
			in[i] = BASE64_DECODING_MAP[in[i]];
		}
		// read the input buffer in blocks of 4 bytes
		inpos = 0;
		// Fills the output 3 bytes at a time from each complete group of 4.
		for (outpos = 0; outpos < out.length - 2; outpos = outpos + 3) {
			out[outpos] = (byte) (
				(byte)( (in[inpos]     << 2) & 0xFF) // 0xFF is the bit-mask for byte
				|                                  // or '|' is here a binary-or
				(byte)( (in[inpos + 1] >>> 4) & 0x03) // 0x03 is the bit-mask for 2 bits
				);
			out[outpos + 1] = (byte) (
				(byte)( (in[inpos + 1] << 4) & 0xFF) | // 0xFF is the bit-mask for byte
				(byte)( (in[inpos + 2] >>> 2) & 0x0F)   // 0x0F is the bit-mask for 4 bits
				);
			out[outpos + 2] = (byte) (
				(byte)( (in[inpos + 2] << 6) & 0xFF) | // 0xFF is the bit-mask for byte
				(byte)( (in[inpos + 3]) & 0x3F)          // 0x3F is the bit-mask for 6 bits
				);
			inpos += 4;
		}

		// fill in the last 2 bytes
		if (outpos < out.length) {
			out[outpos] = (byte) (
				(byte)( (in[inpos]     << 2) & 0xFF) | // 0xFF is the bit-mask for byte
				(byte)( (in[inpos + 1] >>> 4) & 0x03) // 0x03 is the bit-mask for 2 bits
				);
		}
		outpos++;
		if (outpos < out.length) {
			out[outpos] = (byte) (
				(byte)( (in[inpos + 1] << 4) & 0xFF) | // 0xFF is the bit-mask for byte
				(byte)( (in[inpos + 2] >>> 2) & 0x0F)   // 0x0F is the bit-mask for 4 bits
				);
		}
		return out;
	}
}
