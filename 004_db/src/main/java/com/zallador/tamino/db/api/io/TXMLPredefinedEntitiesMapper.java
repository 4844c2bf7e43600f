package com.zallador.tamino.db.api.io;

/**
 * <p>Provides the mapping-function for the characters represented by the five predifined xml-entities
 *    to the appropriate entity-references.</p>
 * <p>The following exemplifies the returned mapping-results of the method <code>getEntityReference()</code>
 *    for some input strings:</p>
 *    <ul>
 *       <li><code>getEntityReference("999999878&Ixt,,X8IXv €~~fdf<-&\"6t6;y,,::89689oi");</code><br>
 *           would return the string <code>"999999878&amp;Ixt,,X8IXv €~~fdf&lt;-&amp;&quot;6t6;y,,::89689oi"</code></li>
 *       <li><code>getEntityReference(")&(/&870ugtjn6598");</code><br>
 *           would return the string <code>")&amp;(/&amp;870ugtjn6598"</code></li>
 *       <li><code>getEntityReference("9455");</code><br>
 *           would return the string <code>"9455"</code></li>
 *   </ul>
 *   <p>An instance of this class may be obtained by calling <code>getInstance()</code>.</p>
 *
 */
public class TXMLPredefinedEntitiesMapper {


    /**
     * Returns the singleton instance of <code>TXMLPredefinedEntitiesMapper</code>.
     */
    public static TXMLPredefinedEntitiesMapper getInstance() {
    	return singleton;
    }


    /**
     * Returns a string where the five predifined xml entities are replaced with the entity-reference.
     * @param str string that should be mapped
     * @return string where the predifined xml entities are represented by the entity-references.
     */
    public String getEntityReference (String str) {
        // Sized for the input and grown as references are appended, e.g. "a<b" (3 chars) becomes
        // "a&lt;b" (6). A null str throws; an empty one gives an empty string.
        StringBuffer strBuffer = new StringBuffer(str.length());
        char[] refStrCharArray;

        // A single pass over the input, so the '&' inside an inserted reference is never escaped
        // again: "&" gives "&amp;", not "&amp;amp;".
        for (int allCount = 0; allCount < str.length(); allCount++) {
            refStrCharArray = getEntityReference(str.charAt(allCount));
            if (refStrCharArray != null) {
                strBuffer.append(refStrCharArray);
            } else {
                strBuffer.append(str.charAt(allCount));
            }
        }
        return strBuffer.toString();
    }

    /**
     * Returns the entity-reference for one of the five predifined xml entities.
     * @param character character that should be mapped
     * @return the entity-reference, or null if the character is not a predifined xml entity.
     */
    public char[] getEntityReference (char character) {

        if (character == '&') return AMPERSAND;
        else if (character == '<') return LESS_THAN;
        else if (character == '>') return GREATER_THAN;
        else if (character == '\'') return APOSTROPHE;
        else if (character == '\"') return QUOTATION;
        else return null;
    }

    //
    // private part


    private TXMLPredefinedEntitiesMapper() { }


    /**
     * Created when the class loads; the mapper holds no state, so one instance serves all callers.
     */
    private static TXMLPredefinedEntitiesMapper singleton =
                                                   new TXMLPredefinedEntitiesMapper();

    /**
     * These arrays are shared by every call; callers of getEntityReference(char) must not modify
     * them, or later mappings change too.
     */
    private static final char[] LESS_THAN     = "&lt;".toCharArray();
    private static final char[] GREATER_THAN  = "&gt;".toCharArray();
    private static final char[] AMPERSAND     = "&amp;".toCharArray();
    private static final char[] APOSTROPHE    = "&apos;".toCharArray();
    private static final char[] QUOTATION     = "&quot;".toCharArray();


}
