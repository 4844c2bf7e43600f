/*
 * Percent-encodes a path for a URL. The string becomes UTF-8 bytes, and each byte that is a space,
 * one of < > # % " ?, or 127 and above is written as %XX in upper-case hex; every other byte is
 * kept as a character, so "a b" gives "a%20b". A lazily created shared instance is handed out by
 * getInstance.
 */
package com.zallador.tamino.db.api.invocation.http;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class TURLPathEncoder {
  private static TURLPathEncoder singleton = null;
  private static final char[] HEX_TAB = { '0','1','2','3','4','5','6','7','8','9','A','B','C','D','E','F' };

  protected TURLPathEncoder() {
  }

  public static synchronized TURLPathEncoder getInstance() {
    if (singleton == null)
      singleton = new TURLPathEncoder();
    return singleton;
  }
  
  public String encode(String path) {
    ByteArrayOutputStream value = new ByteArrayOutputStream(path.length()*2);
    DataOutputStream out = new DataOutputStream(value);
	try {
		StringBuffer buffer = new StringBuffer(path.length()*2);
		// The path is written as standard UTF-8 bytes, without a length prefix.
		out.write(path.getBytes("UTF-8"));
		byte[] ba = value.toByteArray();
	    for (int i=0;i < ba.length;i++) {
		  // A byte of 0x80 or more sign-extends to a char of 0xFF80 or above, so it passes ch >=
		  // 127. toHexString keeps only the low eight bits, so é (UTF-8 C3 A9) becomes %C3%A9.
		  char ch = (char)ba[i];
		  if (ch==0x20 ||
			  ch==0x3c ||
			  ch==0x3e ||
			  ch==0x23 ||
			  ch==0x25 ||
			  ch==0x22 ||
			  ch==0x3f ||
			  ch >= 127) {
		    buffer.append(toHexString(ch));
	      }
		  else	      
		    buffer.append(ch);
	    }
		return buffer.toString();	      
	} catch (IOException e) {
		return path;
	} 
  }

  private String toHexString(char hex) {
	int v = (int)hex;
    char[] ch = new char[3];
	ch[0] = '%';
	ch[1] = HEX_TAB[(v >> 4) & 0xf];
	ch[2] = HEX_TAB[v & 0xf];
    return new String(ch);
  }
}
