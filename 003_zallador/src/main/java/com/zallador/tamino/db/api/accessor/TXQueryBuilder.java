package com.zallador.tamino.db.api.accessor;

import com.zallador.tamino.db.api.command.TCommandValue;

/**
 * Creates <tt>TXQuery</tt> instances. The service is provided as a singleton
 * object.
 * 
 */
public class TXQueryBuilder {

      /**
       * Created lazily on first use. The protected constructor still lets subclasses and classes
       * in this package create more instances.
       */
      private static TXQueryBuilder singleton = null;

      //--- constructors

    protected TXQueryBuilder() { }
    
    //--- methods

    /**
     * Returns the instance of the singleton.
     */
    public static synchronized TXQueryBuilder getInstance() {
      // getInstance is synchronized, so concurrent first calls cannot create two instances through
      // this method.
      if (singleton == null) {
            singleton = new TXQueryBuilder();
      }
      return singleton;
    }

    /**
     * Creates a {@link TXQuery} object for an update, consisting of the
     * update fragment command value followed by a blank and the given
     * updating expression.
     * @param expr     the XQuery <em>Updating Expression</em>
     * @return         the generated <tt>TXQuery</tt> object.
     */
    public TXQuery buildUpdate ( String expr ) {
      //---- build the expression string
      StringBuffer buffer = new StringBuffer();
      // For example, buildUpdate("x") gives the UPDATE_FRAGMENT text, a blank, then "x". A null
      // expr appends "null".
      buffer.append(TCommandValue.UPDATE_FRAGMENT.toString());
      buffer.append(" ");
      buffer.append(expr);

      return new TXQuery(buffer.toString());
    }

}
