package com.zallador.tamino.db.api.response;

import com.zallador.tamino.db.api.objectModel.TXMLObject;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.ListIterator;

/**
 * TResponseQueryContent instances are returned by the client API in response to a
 * 	TCommandValue.QUERY command and represent the results of a query in a collection.
 * 	These results consist of zero (if no object matches the query) or more
 * 	TXMLObject data objects.
 * 	<p>
 * 	If such indices have been defined on an XML schema for text/attribute-based indexing
 * 	the text/attribute portions of objects instantiated from that schema which match the
 * 	query are returned together with the TXMLObject instances.
 * @see TXMLObject
 * @see TFieldContentItem
 */
public class TResponseQueryContentImpl implements TResponseQueryContent
{
	/**
	 Empty constructor.
	 **/
	public TResponseQueryContentImpl()
	{
	}

	/**
	 Constructor for internal usage (not part of the API).
	 **/
	public TResponseQueryContentImpl(Enumeration xmlObjects)
	{
		// A null enumeration gives an empty result instead of an exception.
		if (xmlObjects == null)
		{
			return;
		}

		while (xmlObjects.hasMoreElements())
		{
			// Every element must be a TXMLObject; any other type fails with ClassCastException,
			// and the objects added before it stay in the list.
			TXMLObject xmlObject = (TXMLObject) xmlObjects.nextElement();
			add(xmlObject);
		}
	}

  	/**
  	 Constructor for internal usage (not part of the API).
   	 **/
  	public TResponseQueryContentImpl(Iterator xmlObjectIterator)
  	{
  	    // Same rule as the Enumeration constructor: a null iterator gives an empty result.
  	    if (xmlObjectIterator == null)
  	    {
  	        return;
  	    }
  	    while (xmlObjectIterator.hasNext())
  	    {
  	        TXMLObject xmlObject = (TXMLObject) xmlObjectIterator.next();
  	        add(xmlObject);
  	    }
  	}

  	/**
  	 Adds a data object as contained in the results of a query.
  	 @param xmlObject data object as contained in the results of a query
  	 **/
  	public void add(TXMLObject xmlObject)
  	{
	    xmlObjectList.add(xmlObject);
	}

	/**
	 * Add all the elements of an iterator.
	 */
	public void addAll(Iterator xmlObjectIterator)
	{
	
	    while (xmlObjectIterator.hasNext())
	    {
	        // Elements are cast to TXMLObject, so a foreign element stops the loop with
	        // ClassCastException after the earlier ones were added.
	        xmlObjectList.add(((TXMLObject) xmlObjectIterator.next()));
	    }
	}

	/**
	 Sets a new data object at the given index.
	 @param index Indicates the position where the new data object shall be put. Allowed index range
	                is 0 &lt;= index &lt; size()
	 @param xmlObject new data object to be put
     **/
	public void set(int index, TXMLObject xmlObject) throws IndexOutOfBoundsException
	{
		xmlObjectList.set(index, xmlObject);
	}

	/**
	 Set text. <b>NEVER</b> call directly.
	 **/
	public void setText(String text)
	{
		// null-tolerant
		this.text = (text != null) ? text: "";
	}

	/**
	 Check if the content item has text.
	 **/
	public boolean hasText()
	{
		// setText and clear never store null, so this is true only for a non-empty string.
		return text != null && text.length() > 0;
	}

	/**
	 Reverses the sequence of returned data objects. Returned and passed iterators start with
	 	index 0.
	 **/
	public void reverse()
	{
	    // Walks the iterator to the end, then back to the start, so [a, b, c] becomes [c, b, a].
	    ArrayList reversedList = new ArrayList();
	    ListIterator iter = xmlObjectList.listIterator();
	    // position iterater to the end
	    while (iter.hasNext())
	    {
	        iter.next();
	    }
	    while (iter.hasPrevious())
	    {
	        reversedList.add(iter.previous());
	    }
	    // change reference;
	    xmlObjectList.clear();
	    // Iterators obtained before reverse() belong to the old list, which is now empty.
	    xmlObjectList = reversedList;
	}
	/**
	     Returns an interator for reading data objects.
	     @return an iterator for reading returned data objects; all data objects are of type TXMLObject
	**/

	public Iterator iterator()
	{
		return xmlObjectList.iterator();
	}

    /**
	 Get a data object.
	  
	**/
	public TXMLObject get(int index) throws IndexOutOfBoundsException
	{
	    return (TXMLObject) xmlObjectList.get(index);
	}

	/**
	 Get text.
	 **/
	public String getText()
	{
		return text;
	}

	/**
	 Clear the data objects from the response.
	 **/
	public void clear()
	{
		xmlObjectList.clear();
		text = "";

	}

	/**
	 Returns the number of data objects returned.
	 **/
	public int size()
	{
		return xmlObjectList.size();
	}

	/**
	 Writes the data objects to a writer.
	 **/
	public void writeTo(Writer writer)
	{

		try
		{
			// Any text is written before the object elements.
			if (text != null && text.length() > 0)
			{
				writer.write(text);
			}

    		Iterator iter = iterator();
    		while (iter.hasNext())
    		{
    		    TXMLObject xmlObject = (TXMLObject) iter.next();

    		    // Each object becomes an empty element named by its doctype, with ino:id and
    		    // ino:docname only when present, e.g. <book ino:id="3"/> on its own line.
    		    writer.write("<" + xmlObject.getDoctype());
    		    if (xmlObject.hasId())
    		    {
    		        writer.write(" ino:id=\"" + xmlObject.getId() + "\"");
    		    }
    		    if (xmlObject.hasDocname())
    		    {
    		        writer.write(" ino:docname=\"" + xmlObject.getDocname() + "\"");
    		    }
    		    writer.write("/>" + "\n");
    		    // Flushing after every element pushes each line out as soon as it is complete.
    		    writer.flush();
    		}
		}
		catch (IOException ioe)
		{
		    throw new RuntimeException(ioe);
		}
	}
	private ArrayList xmlObjectList = new ArrayList();

	private String text = "";

}
