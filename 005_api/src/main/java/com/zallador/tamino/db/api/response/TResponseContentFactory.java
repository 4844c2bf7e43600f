/*
 * An eagerly created singleton that keeps callers away from the concrete response classes. The
 * three newResponse overloads map one to one onto the TResponseBody constructors. The remaining
 * methods create info and query content implementations for interpreters to fill.
 */
package com.zallador.tamino.db.api.response;

import com.zallador.tamino.db.api.objectModel.TNonXMLObjectIterator;
import com.zallador.tamino.db.api.objectModel.TXMLObjectIterator;

import java.util.Collection;
import java.util.Iterator;

/**
 * This factory provides methods for the concrete TInputStreamInterpreters to
 * fill in response content classes such as TResponseInfoContent and
 * TResponseQueryContent.
 * @see TResponseInfoContent
 * @see TResponseQueryContent
 * @see TInputStreamInterpreter
 */
public class TResponseContentFactory
{

  public static TResponseContentFactory getInstance()
  {
    return singleton;
  }

  public TResponse newResponse(TInputStreamInterpreter inputStreamInterpreter)
    throws TResponseBuildException
  {
    return
      new TResponseBody(inputStreamInterpreter);
  }

  /**
   * Overload resolution goes by the static type of the iterator argument, so a bare null literal
   * passed here would be ambiguous between the XML and non-XML versions.
   */
  public TResponse newResponse(
    TInputStreamInterpreter inputStreamInterpreter,
    TXMLObjectIterator xmlObjectIterator)
    throws TResponseBuildException
  {
    return
      new TResponseBody(inputStreamInterpreter, xmlObjectIterator);
  }

  public TResponse newResponse(
    TInputStreamInterpreter inputStreamInterpreter,
    TNonXMLObjectIterator nonXMLObjectIterator)
    throws TResponseBuildException
  {
    return
      new TResponseBody(inputStreamInterpreter, nonXMLObjectIterator);
  }

  public TResponseInfoContent newResponseInfoContent()
  {
    return new TResponseInfoContentImpl();
  }

  public TResponseInfoContent newResponseInfoContent(
    Collection headerFieldKeys, Collection headerFieldValues)
  {
    // Keys and values are paired by position; TResponseInfoContentImpl.setHeader decides what
    // happens when either is null or they differ in length.
    return new TResponseInfoContentImpl(
      headerFieldKeys, headerFieldValues);
  }


  public TResponseQueryContent newResponseQueryContent(Iterator xmlObjectTextIterator)
  {
    return new TResponseQueryContentImpl(xmlObjectTextIterator);
  }

  public TResponseQueryContent newResponseQueryContent()
  {
    return new TResponseQueryContentImpl();
  }


  protected TResponseContentFactory()
  {
  }

  private static TResponseContentFactory singleton = new TResponseContentFactory();

}
