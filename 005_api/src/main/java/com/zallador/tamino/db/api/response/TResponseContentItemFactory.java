/*
 * A singleton factory with one method per content item type, each passing its arguments straight
 * to that item's constructor. TResponseBody uses it to build its default message item with return
 * value "0".
 */
package com.zallador.tamino.db.api.response;

/**
 * A factory to create content item classes.
 */
public class TResponseContentItemFactory
{

  public static TResponseContentItemFactory getInstance()
  {
    // The instance is created on the first call, and the same one is returned afterwards.
    if (singleton == null)
    {
      singleton = new TResponseContentItemFactory();
    }
    return singleton;
  }


  public TMessageContentItem newMessageContentItem(String returnValue,
    TMessageLineContentItem[] messageLineContentItemArray,
    TMessageTextContentItem messageTextContentItem)
  {
    return
      new TMessageContentItem(returnValue, messageLineContentItemArray, messageTextContentItem);
  }

  public TMessageLineContentItem newMessageLineContentItem(String subject, String text)
  {
    return
      new TMessageLineContentItem(subject, text);
  }

  public TMessageTextContentItem newMessageTextContentItem(String code, String text)
  {
    return
      new TMessageTextContentItem(code, text);
  }

  public TQueryContentItem newQueryContentItem(String expression)
  {
    return
      new TQueryContentItem(expression);
  }

  public TSessionContentItem newSessionContentItem(String sessionId, String sessionKey)
  {
    return
      new TSessionContentItem(sessionId, sessionKey);
  }

  public TObjectContentItem newObjectContentItem(String collection, String doctype, String id)
  {
    return
      new TObjectContentItem(collection, doctype, id);
  }

  public TCursorContentItem newCursorContentItem(String handle, String current, String quantity,
    String next, String prev)
  {
    return
      new TCursorContentItem(handle, current, quantity,
      next, prev);
  }


  /**
   * Protected so that other code goes through getInstance, while subclasses can still extend the
   * factory.
   */
  protected TResponseContentItemFactory()
  {
  }

  private static TResponseContentItemFactory singleton = null;
}
