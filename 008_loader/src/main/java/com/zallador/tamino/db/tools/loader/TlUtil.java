package com.zallador.tamino.db.tools.loader;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

//-------------------------------------------------------------------
// Utilities for Tamino Load
//-------------------------------------------------------------------
public final class TlUtil {

    //-------------------------------------------------------------------
    static public String dirFromPath(String s, String seperator) {
        // return the directory portion of the path (null for a bare "file:" prefix)
        int sep2 = s.lastIndexOf(seperator);
        int sep1 = s.indexOf(seperator);
        // With separator "/", "file:/c.xml" has one separator and gives null, "c.xml" gives "",
        // and "file:/a/b/c.xml" gives "a/b".
        if (sep2 == sep1) {
            String tmp = s.substring(0, (sep2 == -1 ? 0 : sep2));
            if (tmp.toUpperCase().equals("FILE:")) {
                return null;
            }
            return tmp;
        }
        return s.substring((sep1 == -1 ? 0 : sep1 + 1), (sep2 == -1 ? 0 : sep2));
    }

    //-------------------------------------------------------------------
    static public String fileFromPath(String s, String seperator) {
        // return the name of the file from an url
        int sep1 = s.lastIndexOf(seperator);
        // With no separator the whole string is returned as the file name.
        return s.substring((sep1 == -1 ? 0 : sep1 + 1));
    }


    //-------------------------------------------------------------------
    static public URL fileToURL(File file) {
        String path = file.getAbsolutePath();
        String fSep = TlVars.sFileSeparator;
        if (fSep != null && fSep.length() == 1)
            path = path.replace(fSep.charAt(0), '/');

        // A leading slash is added so a drive path becomes "/C:/d/x.xml" and the URL reads
        // file:/C:/d/x.xml.
        if (path.length() > 0 && path.charAt(0) != '/')
            path = '/' + path;

        try {
            return new URL("file", null, path);
        } catch (java.net.MalformedURLException e) {
            // According to the spec this could only happen if the file
            // protocol were not recognized.
            throw new Error("unexpected MalformedURLException");
        }
    }

    //-------------------------------------------------------------------
    static public String unicodeToEscape(String doc) {
        StringBuffer sb = new StringBuffer();
        Character tmpChar = null;
        char x;
        for (int i = 0; i < doc.length(); i++) {
            tmpChar = new Character(doc.charAt(i));
            x = tmpChar.charValue();
            // Characters from 256 upward become decimal references, e.g. U+20AC becomes "&#8364;";
            // lower characters, including & and <, are copied unchanged.
            if (Character.isHighSurrogate(x) && i + 1 < doc.length()
                    && Character.isLowSurrogate(doc.charAt(i + 1))) {
                sb.append("&#" + doc.codePointAt(i) + ";");
                i++;
            } else if ((int) x >= 256) {
                sb.append("&#" + (int) x + ";");

            } else
                sb.append(tmpChar);
        }
        return sb.toString();
    }
}
