package com.zallador.tamino.db.api.accessor;

/**
 * a simple builder for an TPreparedXQuery implementation
 * using the singleton pattern.
 *
 * @see com.zallador.tamino.db.api.accessor.TPreparedXQuery
 */
public class TPreparedXQueryBuilder {
    
    /**
     * a singleton instance
     */
    private static TPreparedXQueryBuilder singleton = null;
    
    /**
     * returns the singleton instance of the TPreparedXQueryBuilder.
     * The method is synchronized for multi-threading access.
     * @return the singleton instance of the builder.
     */
    public synchronized static TPreparedXQueryBuilder getInstance() {
        // The method is synchronized, so concurrent first calls still create only one builder.
        if (singleton == null) {
            singleton = new TPreparedXQueryBuilder();
        }
        return singleton;
    }
    
    /**
     * simple protected default constructor
     */
    protected TPreparedXQueryBuilder() {
    }
    
    
    /**
     * factory method for a prepared xquery
     * @param expression the query expression to be set
     * @return the created query instance.
     */
    public TPreparedXQuery buildPreparedXQuery(String expression) {
        // Every call returns a new query whose handle is empty.
        return new TPreparedXQuery(expression);
    }
    
}
