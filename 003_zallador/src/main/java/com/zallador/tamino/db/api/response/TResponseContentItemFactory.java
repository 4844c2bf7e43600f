/*
 * Factory for response content items, created as a singleton on the first getInstance call. Each
 * method passes its arguments unchanged to the matching item constructor and returns a new item on
 * every call, so items are never shared between callers. The cursor and time items take their
 * values as strings, in the form given.
 */
package com.zallador.tamino.db.api.response;

public class TResponseContentItemFactory
{

	/**
	 * Null until the first getInstance call.
	 */
	private static TResponseContentItemFactory singleton = null;


	/**
	 * Creates the instance on the first call and returns the same one afterwards.
	 */
	public static TResponseContentItemFactory getInstance()
	{
		if (singleton == null)
		{
			singleton = new TResponseContentItemFactory();
		}
		return singleton;
	}


	public TMessageContentItem newMessageContentItem(
		String restNames,
		TMessageLineContentItem[] restLineItems,
		TMessageTextContentItem textItem)
	{
		return new TMessageContentItem(restNames,restLineItems,textItem);
	}


	public TMessageLineContentItem newMessageLineContentItem(String lineNumber, String lineText)
	{
		return new TMessageLineContentItem(lineNumber,lineText);
	}


	public TMessageTextContentItem newMessageTextContentItem(String messageClass, String messageNumber)
	{
		return new TMessageTextContentItem(messageClass,messageNumber);
	}


	public TWarningContentItem newWarningContentItem(String lineNumber, TWarningTextContentItem warningText, TWarningLineContentItem warningLine)
	{
		return new TWarningContentItem(lineNumber,warningText,warningLine);
	}


	public TWarningTextContentItem newWarningTextContentItem(String warningClass, String warningNumber)
	{
		return new TWarningTextContentItem(warningClass,warningNumber);
	}


	public TWarningLineContentItem newWarningLineContentItem(String lineNumber)
	{
		return new TWarningLineContentItem(lineNumber);
	}


    /**
     * The argument goes to the constructor unchanged; this factory does not inspect it.
     */
    public TQueryContentItem newQueryContentItem(String dummy)
    {
        return new TQueryContentItem(dummy);
    }


	public TXQueryContentItem newXQueryContentItem(String dummy)
	{
		return new TXQueryContentItem(dummy);
	}


    public TSessionContentItem newSessionContentItem(String id, String timeout)
    {
        return new TSessionContentItem(id, timeout);
    }


    public TObjectContentItem newObjectContentItem(String status, String path, String oid)
    {
        return new TObjectContentItem(status, path, oid);
    }


	/**
	 * All six cursor attributes are passed as strings, flags included.
	 */
	public TCursorContentItem newCursorContentItem(String fullPathName, String contentPathName, String hasNext, String incomplete, String mergeAttributes, String withSiblings)
	{
		return new TCursorContentItem(fullPathName, contentPathName, hasNext, incomplete, mergeAttributes, withSiblings);
	}


	/**
	 * Length, parse and count are passed as strings, in the form given.
	 */
	public TTimeContentItem newTimeContentItem(String length, String parse, String count )
	{
		return new TTimeContentItem(length, parse, count);
	}


	/**
	 * The handle is passed on as given, null included.
	 */
	public TPreparedQueryContentItem newPreparedQueryContentItem(String handle)
	{
		return new TPreparedQueryContentItem(handle);
	}


    /**
     * Protected, so only subclasses and same-package code can create further instances besides the
     * singleton.
     */
    protected TResponseContentItemFactory()
    {
    }

}
