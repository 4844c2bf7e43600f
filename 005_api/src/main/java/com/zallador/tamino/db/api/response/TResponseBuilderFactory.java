package com.zallador.tamino.db.api.response;

import com.zallador.tamino.db.api.common.TContractVerifier;
import com.zallador.tamino.db.api.invocation.TInvocation;
import com.zallador.tamino.db.api.objectModel.TXMLObjectModel;

/**
 * The response builder factory is a singleton to create an object implementing
 * the TResponseBuilder interface for a given XML object model.
 * @see TXMLObjectModel
 * @see TResponseBuilder
 */
public class TResponseBuilderFactory
{

  /**
   * Returns the single instance, created when the class is loaded.
   */
  public static synchronized TResponseBuilderFactory getInstance()
  {
    return singleton;
  }

  public TResponseBuilder newResponseBuilder(Object xmlObjectModel, TInvocation invocation)
  {
    // instanceof is false for null, so a null model fails this precondition, like any object not
    // implementing TXMLObjectModel.
    TContractVerifier.precondition(xmlObjectModel instanceof TXMLObjectModel,
      "Invalid XML object model specified. Provide object model " +
      "that implements TXMLObjectModel!");
    return new TResponseBuilderImpl((TXMLObjectModel) xmlObjectModel, invocation);
  }

  /**
   * Protected: instances come from getInstance or subclasses.
   */
  protected TResponseBuilderFactory()
  {
  }

  private static TResponseBuilderFactory singleton = new TResponseBuilderFactory();

}
