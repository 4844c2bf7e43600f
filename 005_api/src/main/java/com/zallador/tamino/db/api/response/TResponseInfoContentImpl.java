/*
 * Holds the non-query part of a response in two maps: header field names to values, and content
 * item specifiers to lists of items kept in the order they were put. Interpreters add items with
 * putItem, and readers such as TResponseBody fetch them by specifier and index with getItem, where
 * index 0 is the first item put under that specifier.
 */
package com.zallador.tamino.db.api.response;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * This class is used to encapsulate the content of the response that is not
 * the query result, see interface TResponseInfoContent: </br>
 * <ul><li>header fields of the response</li>
 * <li>content items such as message, session or cursor items, grouped by specifier.</li></ul>
 */
public class TResponseInfoContentImpl implements TResponseInfoContent
{

  public TResponseInfoContentImpl()
  {
    this(null, null);
  }

  public TResponseInfoContentImpl(Collection headerFieldKeys, Collection headerFieldValues)
  {
    headerFieldMap = new HashMap();
    itemMap = new HashMap();
    // Headers are set only when both collections are given; otherwise the header map starts empty.
    if (headerFieldKeys != null && headerFieldValues != null)
    {
      setHeader(headerFieldKeys, headerFieldValues);
    }
  }

  public void setHeader(Collection headerFieldKeys, Collection headerFieldValues)
  {
    headerFieldMap.clear();
    Iterator keyIter = headerFieldKeys.iterator();
    Iterator valIter = headerFieldValues.iterator();
    // Pairing stops at the shorter collection, so with three keys and two values the third key is
    // dropped. A repeated key keeps its last value.
    while (keyIter.hasNext() && valIter.hasNext())
    {
      headerFieldMap.put(keyIter.next(), valIter.next());
    }
  }

  public Collection getHeaderFieldKeys()
  {
    // These are live views of the HashMap, with iteration order set by the map rather than by the
    // order given to setHeader.
    return headerFieldMap.keySet();
  }

  public Collection getHeaderFieldValues()
  {
    return headerFieldMap.values();
  }

  public String getHeaderFieldValue(String key)
  {
    return (String)headerFieldMap.get(key);
  }

  public void putItem(String specifier, TResponseContentItem responseContentItem)
  {
    // Null items are dropped, so they never count toward getItemSize or appear through getItem.
    if (responseContentItem == null)
    {
      return;
    }
    if (hasItem(specifier))
    {
      getItemList(specifier).add(responseContentItem);
    }
    else
    {
      List itemList = new ArrayList();
      itemList.add(responseContentItem);
      itemMap.put(specifier, itemList);
    }
  }

  public TResponseContentItem getItem(int index, String specifier)
  {
    TResponseContentItem contentItem = null;
    try
    {
      if (!hasItem(specifier))
      {
        return null;
      }
      // An index outside the list makes get throw; the exception is swallowed and null is
      // returned, just as for an unknown specifier.
      contentItem = (TResponseContentItem)getItemList(specifier).get(index);
    }
    catch (Exception exception)
    {
    }
    return contentItem;
  }

  public int getItemSize(String specifier)
  {
    if (!hasItem(specifier))
    {
      return 0;
    }
    return getItemList(specifier).size();
  }

  public void clear()
  {
    headerFieldMap.clear();
    // clear all content item lists and then the itemMap in a loop
    Collection keys = itemMap.keySet();
    if (keys != null && keys.size() > 0)
    {
      Iterator keyIterator = keys.iterator();
      while (keyIterator.hasNext())
      {
        String key = (String)keyIterator.next();
        List itemList = getItemList(key);
        itemList.clear();
      }
      itemMap.clear();
    }
  }

  public boolean hasItem(String specifier)
  {
    return itemMap.containsKey(specifier);
  }

  private List getItemList(String specifier)
  {
    if (hasItem(specifier))
    {
      return (List)itemMap.get(specifier);
    }
    return null;
  }

  private HashMap headerFieldMap = null;
  private HashMap itemMap = null;

}
