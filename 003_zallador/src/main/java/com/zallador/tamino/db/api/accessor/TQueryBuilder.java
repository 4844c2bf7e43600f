package com.zallador.tamino.db.api.accessor;

import com.zallador.tamino.db.api.namespace.TInoNamespace;

/**
 * TQueryBuilder is a utility class which creates ready to use query statements,
 * e.g. for selecting a single document by its id or docname.
 * 
 * @see TInoNamespace
 */
public class TQueryBuilder {

    protected TQueryBuilder() {
    }

    /**
     * Default singleton implementation.
     * @return TQueryBuilder
     *      the internal TQueryBuilder instance to call non-static builder methods.
     */
    public synchronized static TQueryBuilder getInstance() {
        // Lazily created under the class lock, so concurrent callers get the same instance.
        if (singleton==null) 
            singleton = new TQueryBuilder();
        return singleton;
    }
    
    /**
     * Creates a query expression string for the given doctype and id.
     * 
     * @param doctype
     *      the document type name
     * @param id
     *      the document id
     * @return TQuery
     *      the constructed query expression
     */
    public TQuery buildFromId(String doctype, String id) {
        // The id is inserted as given between double quotes. For example, doctype "Doc" and id "5"
        // give Doc[@ + TInoNamespace.ID's qualified name + ="5"].
        String expression = doctype + "[@" + TInoNamespace.ID.getQualifiedName() + "=\"" + id + "\"]";
        return TQuery.newInstance(expression);
    }
    /**
     * Creates a query expression string for the given doctype and doc name.
     * <p>
     * If the doc name <code>docname</code> contains double quotes, it 
     * will be escaped.
     * <p> 
     * @param doctype
     *      the document type name
     * @param docname
     *      the document name
     * @return TQuery
     *      the constructed query expression
     */
    public TQuery buildFromDocname(String doctype, String docname) {
        // replaceAll takes a regex, but a double quote has no regex meaning. "&quot;" holds no $
        // or \, so it is inserted literally: a"b becomes a&quot;b.
        docname = docname.replaceAll("\"","&quot;");
        String expression = doctype + "[@" + TInoNamespace.DOCNAME.getQualifiedName() + "=\"" + docname + "\"]";
        return TQuery.newInstance(expression);
    }

    /**
     * Wraps the given query expression into an ino:explain call
     * without an explain level.
     * 
     * @param query
     *      the xquery expression string
     * @return TQuery
     *      the explained query expression
     */
    public TQuery explain(String query) {
        return explain(query,TExplainLevel.NO);
    }

    /**
     * Wraps the given query expression into an ino:explain call.
     * The explain level is passed as second argument unless it is
     * {@link TExplainLevel#NO}.
     * 
     * @param query
     *      the xquery expression string
     * @param level
     *      explanation level to be used 
     * @return TQuery
     *      the explained query expression
     */
    public TQuery explain(String query, TExplainLevel level)
    {
  		StringBuffer expression = new StringBuffer("ino:explain(");
  		expression.append(query);
  		// NO is compared by identity, which holds because the constructor is private. explain("q",
  		// TREE) gives ino:explain(q,"tree"); with NO it gives ino:explain(q).
  		if (level != TExplainLevel.NO) {
  			expression.append(",\"");
  			expression.append(level.toString());
  			expression.append('"');
  		}
  		expression.append(')');
  		return TQuery.newInstance(expression.toString());
  	}  
    
    private static TQueryBuilder singleton = null;

    /**
     * Enumeration of the explain levels used when building
     * an explain statement.
     * 
     * @see TQueryBuilder#explain
     */
    public static class TExplainLevel
    {
    	/**
    	 * Private constructor, so NO, PATH and TREE are the only levels.
    	 */
    	private TExplainLevel(String level)
    	{
    		this.level = level;
    	}

    	public String toString()
    	{
    		return (level);
    	}
    	
    	/**
    	 * No explain level is passed
    	 */
    	public static final TExplainLevel NO = new TExplainLevel("");	
    	
    	/**
    	 * Explain level "path"
    	 */
    	public static final TExplainLevel PATH = new TExplainLevel("path");
    	
    	/**
    	 * Explain level "tree"
    	 */
    	public static final TExplainLevel TREE = new TExplainLevel("tree");
    	
    	/**
    	 * String representation of this enumeration element   	
    	 */
    	private String level = null;
    }

}
