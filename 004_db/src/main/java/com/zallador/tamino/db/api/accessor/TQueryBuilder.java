package com.zallador.tamino.db.api.accessor;

import com.zallador.tamino.db.api.namespace.TInoNamespace;

/**
 * The TQueryBuilder class provides methods for the creation of common Tamino queries.<br>
 * <br>
 * The builder is a singleton and is returned by the static method getInstance().<br>
 * <br>
 */
public class TQueryBuilder
{

    //~ Constructors -----------------------------------------------------------

    /**
     * Protected singleton constructor.
     */
    protected TQueryBuilder()
    {
    }

    /**
     * Returns the singleton TQueryBuilder instance.
     * @return Returns the static instance.
     */
    public static synchronized TQueryBuilder getInstance()
    {
        // The method is synchronized, so concurrent first calls still create only one instance.
        if (singleton == null)
        {
            singleton = new TQueryBuilder();
        }

        return singleton;
    }

    /**
     * Builds a query using an id.
     * @param id The id as String.
     * @param doctype The doctype as String.
     * @return Returns a TQuery instance.
     * 
     * xpath[@ino:id="id"]
     * 
     */
    public TQuery buildFromId(String doctype, String id)
    {
        // For example doctype "Item" and id "7" give Item[@<name>="7"]. Here name is the qualified
        // name of TInoNamespace.ID.
        String queryExpression = doctype + "[@" + TInoNamespace.ID.getQualifiedName() + "=" + toStringLiteral(id) + "]";
        return TQuery.newInstance(queryExpression);
    }

    /**
     * Builds a query using a docname.
     * @param doctype   doctype
     * @param docname   docname
     * @return Returns a TQuery instance.
     * 
     * xpath[@ino:docname="docname"]
     * 
     */
    public TQuery buildFromDocname(String doctype, String docname)
    {
        // Same shape as buildFromId, using the qualified docname attribute name.
        String queryExpression = doctype + "[@" + TInoNamespace.DOCNAME.getQualifiedName() + "=" +  toStringLiteral(docname) + "]";
        return TQuery.newInstance(queryExpression);
    }

    /**
     * Returns the given value as a string literal of the query language.
     * @param value the literal value
     * @return the quoted literal
     */
    private static String toStringLiteral(String value)
    {
        // String.valueOf turns a null value into the text "null".
        String text = String.valueOf(value);
        // Double quotes are used first. Single quotes are used only when the value contains a
        // double quote, e.g. a"b gives 'a"b'.
        if (text.indexOf('"') < 0) {
            return "\"" + text + "\"";
        }
        if (text.indexOf('\'') < 0) {
            return "'" + text + "'";
        }
        // When the value contains both quote kinds, it is split into double-quoted parts. Each
        // double quote is inserted as '"', e.g. a"b'c gives concat("a",'"',"b'c").
        StringBuffer buf = new StringBuffer("concat(\"");
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '"') {
                buf.append("\",'\"',\"");
            }
            else {
                buf.append(c);
            }
        }
        buf.append("\")");
        return buf.toString();
    }

    /* Returns an Explain query for the given query using the level "no" */
    public TQuery explain(String query) {
        return explain(query, TExplainLevel.NO);
    }

    /* Returns an Explain query for the given query using the given level */
    public TQuery explain(String query, TExplainLevel explainLevel) {
        // The query is inserted verbatim, not quoted as a literal.
        StringBuffer buf = new StringBuffer("ino:explain(");
        buf.append(query);
        // NO omits the second argument. For example explain("/Item", PATH) gives
        // ino:explain(/Item,"path").
        if (explainLevel != TExplainLevel.NO) {
            buf.append(",\"");
            buf.append(explainLevel.toString());
            buf.append('\"');
        }
        buf.append(')');
        return TQuery.newInstance(buf.toString());
    }
    
    //~ Static fields ----------------------------------------------------------

    private static TQueryBuilder singleton = null;

    //~ Inner Classes ----------------------------------------------------------

    /**
     * The TExplainLevel class gives the opportunity to choose an explanation level for an explain query.
     * @see com.zallador.tamino.db.api.accessor.TQueryBuilder#explain(String, TExplainLevel)
     * @see com.zallador.tamino.db.api.accessor.TQueryBuilder#explain(String)
     */
    public static class TExplainLevel
    {
    	
    	/**
    	 * @param level  the level of the explain
    	 */
        private TExplainLevel(String level)
        {
            // Only the three constants exist. explain compares them by identity.
            this.level = level;
        }
        
        public String toString() {
            return level;
        }

        //~ Fields -------------------------------------------------------------

        public static final TExplainLevel NO = new TExplainLevel("");
        public static final TExplainLevel PATH = new TExplainLevel("path");
        public static final TExplainLevel TREE = new TExplainLevel("tree");

        private String level = null;
    }
}
