package com.zallador.tamino.db.api.accessor;

import com.zallador.tamino.db.api.command.TCommandValue;

/**
 * A factory for the creation of XQuery/XUpdate expressions.
 */
public class TXQueryBuilder
{

  /**
   * Construct a TXQueryBuilder independent from TXMLObject.
   */
  protected TXQueryBuilder()
  {
  }

  /**
   * Gets a single instance of this class.
   *
   * @return A single instance of this class.
   */
  public synchronized static TXQueryBuilder getInstance()
  {
    // Created on first use. The static method is synchronized, so concurrent first calls still get
    // one instance.
    if (singleton == null)
      singleton = new TXQueryBuilder();

    return singleton;
  }

  /**
   * Builds the XUpdate expression used as the one of the parameters of XUPDATE command.
   *
   * @param xupdateString The xupdate expression without XUPDATE command.
   * @return The XUpdate expression as a <code>TXQuery</code> instance.
   */
  public TXQuery buildUpdate(String xupdateString)
  {
    // The UPDATE_FRAGMENT command value is prepended with one space. For "x", the expression
    // becomes that value followed by " x".
    String xUpdate = new StringBuffer(TCommandValue.UPDATE_FRAGMENT.toString()).append(" ").append(xupdateString).toString();
    return new TXQuery(xUpdate);
  }

  // Singleton instance
  private static TXQueryBuilder singleton = null;
}


// End of file TXQueryBuilder.java
