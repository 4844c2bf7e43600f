/*
 * Turns a server response stream into a TResponse. The constructor creates the input stream
 * interpreter class named by the XML object model and copies the model's properties into it. Each
 * build call interprets the stream with that same interpreter and hands it to the new response.
 * The response shape depends on whether the interpreted info content holds a query item, a cursor
 * item or both, and the access type picks XML or non-XML iterators for plain query results. The
 * invocation is kept only to pass to the non-XML and cursor-fetching iterators.
 */
package com.zallador.tamino.db.api.response;

import com.zallador.tamino.db.api.common.TContractVerifier;
import com.zallador.tamino.db.api.common.TTrace;
import com.zallador.tamino.db.api.invocation.TInvocation;
import com.zallador.tamino.db.api.io.TInputStream;
import com.zallador.tamino.db.api.objectModel.TNonXMLObjectIterator;
import com.zallador.tamino.db.api.objectModel.TXMLObjectIterator;
import com.zallador.tamino.db.api.objectModel.TXMLObjectModel;

import java.util.Iterator;

public class TResponseBuilderImpl implements TResponseBuilder
{
  private static final int XML_ACCESS = 1;
  private static final int NON_XML_ACCESS = 2;

  public TResponseBuilderImpl(TXMLObjectModel xmlObjectModel, TInvocation invocation)
  {
    this.invocation = invocation;
    contentFactory = TResponseContentFactory.getInstance();
    inputStreamInterpreter = newInputStreamInterpreter(xmlObjectModel);
  }

  public TResponse buildForXML(TInputStream is) throws TResponseBuildException
  {
    return doBuild(XML_ACCESS, is);
  }

  public TResponse buildForNonXML(TInputStream is) throws TResponseBuildException
  {
    return doBuild(NON_XML_ACCESS, is);
  }

  private TResponse doBuild(int accessType, TInputStream is) throws TResponseBuildException
  {
    TResponse response = null;
    try
    {
      inputStreamInterpreter.interpret(is);
      // A query item without a cursor item means the objects are read from the query content. With
      // a cursor item as well, objects are fetched through the cursor and the access type is
      // ignored.
      boolean queryCommand = inputStreamInterpreter.getResponseInfoContent().hasItem(TQueryContentItem.SPECIFIER);
      boolean cursorCommand
        = inputStreamInterpreter.getResponseInfoContent().hasItem(TCursorContentItem.SPECIFIER);
      if (queryCommand && ! cursorCommand)
      { //return response for XMLObjects / nonXMLObjects of the query content
        if (accessType == XML_ACCESS)
        {
          response =
            contentFactory.newResponse(
              inputStreamInterpreter,
              newXMLObjectIterator(inputStreamInterpreter.getResponseQueryContent()));
        }
        else
        {
          response =
            contentFactory.newResponse(
              inputStreamInterpreter,
              newNonXMLObjectIterator(inputStreamInterpreter.getResponseQueryContent()));
        }
      }
      else if (queryCommand && cursorCommand)
      { // return response for XMLObjects fetched through a cursor
        response =
          contentFactory.newResponse(
            inputStreamInterpreter, newXMLObjectFetchingIterator());
      }
      else if (! queryCommand && cursorCommand)
      {
        // A cursor item without a query item is reported as a failed contract precondition instead
        // of building a response.
        TContractVerifier.precondition(
          false, "Cursor command other than open not yet implemented.");
      }
      else
      { // no query: return response without object iterators
        response = contentFactory.newResponse(inputStreamInterpreter);
      }
    }
    catch (Exception exception)
    {
      // Exceptions from interpretation or response construction are wrapped, so callers receive
      // TResponseBuildException.
      throw new TResponseBuildException("Response could not be built for " +
        "XML access.", exception);
    }
    return response;
  }


  /**
   * The concrete object model determines the concrete TInputStreamInterpreter.
   * @param xmlObjectModel an object implementing TXMLObjectModel
   * @return a TInputStreamInterpreter
   */
  private TInputStreamInterpreter newInputStreamInterpreter(TXMLObjectModel xmlObjectModel)
  {
    TInputStreamInterpreter inputStreamInterpreter = null;
    Class cls = xmlObjectModel.getInputStreamInterpreterClass();
    try
    {
      // newInstance needs an accessible no-argument constructor on the interpreter class. A
      // failure to instantiate or cast reaches the catch below.
      Object obj = cls.newInstance();
      inputStreamInterpreter = (TInputStreamInterpreter)obj;
      Iterator keyIter = xmlObjectModel.getPropertyKeyIterator();
      Iterator valIter = xmlObjectModel.getPropertyIterator();
      // Keys and values are walked in step, so the model must supply them in the same order. A
      // value iterator shorter than the key iterator makes next() throw, which also reaches the
      // catch.
      while (keyIter.hasNext())
      {
        String key = keyIter.next().toString();
        Object val = valIter.next();
        TTrace.trace(this, "Key:" + key + " Value:" + val);
        inputStreamInterpreter.setProperty(key, val);
      }
    }
    catch (Exception exception)
    {
      TContractVerifier.precondition(false,
        "Problem instantiating concrete TInputStreamInterpreter. " +
        "Check XML object model " + xmlObjectModel.toString());
    }
    return inputStreamInterpreter;
  }

  private TXMLObjectIterator newXMLObjectIterator(TResponseQueryContent responseQueryContent)
  {
    return new TXMLObjectIteratorImpl(responseQueryContent);
  }

  private TXMLObjectIterator newXMLObjectFetchingIterator()
  {
    return new TXMLObjectFetchingIterator(inputStreamInterpreter, invocation);
  }

  private TNonXMLObjectIterator newNonXMLObjectIterator(TResponseQueryContent responseQueryContent)
  {
    // The non-XML iterator wraps an XML iterator over the same query content and also receives the
    // invocation.
    return new TNonXMLObjectIteratorImpl(
      newXMLObjectIterator(responseQueryContent), invocation);
  }

  private TInvocation invocation = null;
  private TResponseContentFactory contentFactory = null;
  private TInputStreamInterpreter inputStreamInterpreter = null;
}
