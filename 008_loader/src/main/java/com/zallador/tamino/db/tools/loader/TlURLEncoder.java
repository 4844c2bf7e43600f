package com.zallador.tamino.db.tools.loader;

//-------------------------------------------------------------------
// Escapes the XML blocks that TlHTTPrequest posts as the value of
// _process or _define in an application/x-www-form-urlencoded body.
//-------------------------------------------------------------------
public final class TlURLEncoder {

    private static final String HEX = "0123456789ABCDEF";

    private TlURLEncoder() {
    }

    //-------------------------------------------------------------------
    // Used for servers with API version 1.1 and higher: a space becomes
    // '+', letters, digits and "-_.*" stay, other characters up to 0xFF
    // become %XX and all others %uXXXX.
    //-------------------------------------------------------------------
    static public String encodeUniCode(String s) {
        StringBuffer sb = new StringBuffer(s.length() * 2);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c > 0xFF) {
                sb.append("%u");
                appendHex(sb, c >> 8);
                appendHex(sb, c & 0xFF);
            } else {
                appendEscaped(sb, c);
            }
        }
        return sb.toString();
    }

    //-------------------------------------------------------------------
    // Used for servers below API version 1.1, which know no %uXXXX: a
    // character above 0xFF is written as the character reference
    // "&#N;", escaped in turn. Everything else as in encodeUniCode.
    //-------------------------------------------------------------------
    static public String encodeEscape(String s) {
        StringBuffer sb = new StringBuffer(s.length() * 2);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c > 0xFF) {
                int code = Character.codePointAt(s, i);
                i += Character.charCount(code) - 1;
                sb.append("%26%23").append(code).append("%3B");
            } else {
                appendEscaped(sb, c);
            }
        }
        return sb.toString();
    }

    private static void appendEscaped(StringBuffer sb, char c) {
        if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
                || c == '-' || c == '_' || c == '.' || c == '*') {
            sb.append(c);
        } else if (c == ' ') {
            sb.append('+');
        } else {
            sb.append('%');
            appendHex(sb, c);
        }
    }

    private static void appendHex(StringBuffer sb, int b) {
        sb.append(HEX.charAt((b >> 4) & 0xF)).append(HEX.charAt(b & 0xF));
    }
}
