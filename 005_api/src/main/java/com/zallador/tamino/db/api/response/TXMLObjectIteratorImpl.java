package com.zallador.tamino.db.api.response;

import com.zallador.tamino.db.api.objectModel.TIteratorException;
import com.zallador.tamino.db.api.objectModel.TNoSuchXMLObjectException;
import com.zallador.tamino.db.api.objectModel.TXMLObject;
import com.zallador.tamino.db.api.objectModel.TXMLObjectIterator;

import java.util.Iterator;

/**
 *
 * Default implementation of the interface <code>TXMLObjectIterator</code>.
 * herefore see description of interface <code>TXMLObjectIterator</code>.
 *
 */



public class TXMLObjectIteratorImpl implements TXMLObjectIterator
{


  /**
   * Start positions (1, 2) and move directions (0, 1) are separate value sets that overlap
   * numerically: PREVIOUS equals START_AT_BEGIN, so passing a direction to initIndex is accepted
   * without error.
   */
  protected static final int START_AT_BEGIN     = 1;
  protected static final int START_AT_END       = 2;
  protected static final int NEXT               = 0;
  protected static final int PREVIOUS           = 1;
 /**
  * Indicates the type of the last move:
  * NEXT (forward) or PREVIOUS (backwards).
  */
  protected       int lastMoveDirection         = PREVIOUS;

//---------------------------------------------------------------------------
// Private variables
//---------------------------------------------------------------------------

 /**
  * Holds the internal <code>TResponseQueryContent</code> object.
  */
  private TResponseQueryContent responseQueryContent = null;

 /**
  * Holds the size of the iterator, i.e. the number of <code>TXMLObject</code>
  * instances the iterator can provide.
  */
  private int   size          = 0;

 /**
  * Holds the next index of the iterator, i.e. the index of the next
  * <code>TXMLObject</code> instance within the container.
  */
  private int   nextIndex     = 0;



//---------------------------------------------------------------------------
// Constructors and Initialization
//---------------------------------------------------------------------------


  /**
   * Allocates a new <code>TXMLObjectIteratorImpl</code>
   * with an empty <code>TResponseQueryContent</code> object.
   */
  public TXMLObjectIteratorImpl()
  {
    // A null content makes the other constructor create an empty container, so hasNext() is false
    // right away.
    this( null );
  }


  /**
   * Allocates a new <code>TXMLObjectIteratorImpl</code>.
   * @param aResponseQueryContent	The <code>TResponseQueryContent</code> object
   *          containing the <code>TXMLObject</code> instances to iterate over.
   */
  public TXMLObjectIteratorImpl(TResponseQueryContent aResponseQueryContent)
  {
    // A null argument is replaced by an empty container so that iterator() below can be called.
    // The elements are copied into the internal container, and the index starts before the first
    // element.
    if (aResponseQueryContent == null)
      aResponseQueryContent = TResponseContentFactory.getInstance().newResponseQueryContent();
    // set new iterator
    setResponseQueryContent(aResponseQueryContent.iterator(), START_AT_BEGIN);
  }



//---------------------------------------------------------------------------
//  Implemented Methods
//---------------------------------------------------------------------------


// actions on the collection of XML objects --------------------------------

  /**
   * Returns true if this TXMLObjectIterator has more elements when traversing
   * the collection in the forward direction.
   */
  public boolean hasNext()
  {
    // nextIndex points at the gap before the element next() would return, and ranges from 0 to
    // size. With size 3 and nextIndex 3, hasNext() is false but hasPrevious() is true.
    return (nextIndex < size);
  }

  /**
   * Returns the next XMLObject in the container.
   * @return              The next XMLObject in the container.
   *
   * @exception TNoSuchXMLObjectException Thrown if there are no more XMLObjects to iterate.
   * @exception TIteratorException         Thrown if operation fails from iterations error.
   */
  public TXMLObject next()
    throws TNoSuchXMLObjectException, TIteratorException
  {
    if( hasNext() )
    {
      lastMoveDirection = NEXT;
      // index not increased yet !
      return responseQueryContent.get(nextIndex++);
    }
    else
    {
      throw new TNoSuchXMLObjectException( "No next TXMLObject available!" );
    }
  } // next()
	

  /**
   * Returns true if this TXMLObjectIterator has more elements when traversing
   * the collection in the reverse direction.
   */
  public boolean hasPrevious()
  {
    return (nextIndex > 0);
  }

  /**
   * Returns the previous XMLObject in the container.
   * @return              The previous XMLObject in the container.
   * @exception TNoSuchXMLObjectException Thrown if there are no more previous XMLObjects.
   * @exception TIteratorException         Thrown if operation fails from iterations error.
   */
  public TXMLObject previous()
    throws TNoSuchXMLObjectException, TIteratorException
  {
    if( hasPrevious() )
    {
      lastMoveDirection = PREVIOUS;
      // index already decreased !
      return responseQueryContent.get(--nextIndex);
    }
    else
    {
      throw new TNoSuchXMLObjectException( "No previous TXMLObject available!" );
    }
  } // previous()
	

  /**
   * Returns true if the TXMLObjectIterator can move relatively to instances 
   * in the TResponseQueryContent container.
   * @param offset    Distance to the next starting object. If it is greater 
   *                  than zero, the enlargement is meant, otherwise the lessening (negative value).
   *
   * @return	true - if movement is possible.
   *			false - otherwise.
   */
  public boolean canMoveBy( int offset )
  	throws TIteratorException
  {
    int currentPosition = nextIndex + offset;
    // The target may equal size, which is the gap after the last element. With size 3 and
    // nextIndex 1, offset 2 gives 3 (allowed) and offset 3 gives 4 (rejected). An int overflow
    // from a very large positive offset yields a negative sum, so it is rejected too.
    return ((currentPosition >= 0) && (currentPosition <= size));
  } // canMoveBy(int)
	

  /**
   * Moves the TXMLObjectIterator relatively to instances from the
   * TResponseQueryContent container.
   * @param offset offset value to move by. If it is greater zero,
   *               the enlargement is meant, otherwise the lessening (negative value).
   *
   * @exception TNoSuchXMLObjectException Thrown if there are no objects in the appropriate range.
   * @exception TIteratorException         Thrown if operation fails from iterations error.
   */
  public void moveBy(int offset)
    throws TNoSuchXMLObjectException, TIteratorException
  {
    if( canMoveBy(offset) )
    {
      // An offset of 0 succeeds but keeps the previous lastMoveDirection.
      nextIndex = nextIndex + offset;
      if( offset < 0 )
      {
        // moved backwards
        lastMoveDirection = PREVIOUS;
      }
      else if( offset > 0 )
      {
        // moved forwards
        lastMoveDirection = NEXT;
      }
      else
      {
        // not moved
        //nothing to do
      }
    }
    else
    {
      throw new TNoSuchXMLObjectException( "No such TXMLObject for move by " + offset + " instances!" ); //$NON-NLS-1$ //$NON-NLS-2$
    }
  } // moveBy(int)


  /**
   * Resets the TXMLObjectIterator and moves it to the starting position.
   * @exception TIteratorException   Thrown if operation fails from iterations error.
   */
  public void reset()
    throws TIteratorException
  {
    // This re-reads size from the container and sets lastMoveDirection to NEXT.
    initIndex( START_AT_BEGIN );
  } // reset()
	
 /**
  * Returns the current index of the iterator.
  */
  protected final int getCurrentIndex()
  {
    return nextIndex;
  } // getCurrentIndex()

 /**
  * Sets the current index of the iterator.
  */
  protected final void setCurrentIndex(int anIndex)
  {
    // There is no range check. Callers must keep the value within 0..size, because hasNext(),
    // hasPrevious() and get() rely on that range.
    nextIndex = anIndex;
  } // setCurrentIndex()


// close TXMLObjectIterator ------------------------------------------------

  /**
   * Closes the TXMLObjectIterator and releases all resources and locks.
   *
   * @exception TIteratorException Thrown if close operation failed unexpectedly.
   * May be thrown by implementation only (necessary to comply with interface definition). 
   */
  public void close()
    throws TIteratorException
  {
   /*
    * correct implementation NOT required since no buffers, locks, connections etc.
    */
  }


 /**
  * Sets the <code>TResponseQueryContent</code> and resets the iterator to the
  * given index.<br>
  * Note: 	<br>
  * The default implementation creates a new <code>TResponseQueryContent</code>
  * if none exists yet, clears it (!), fills it with the <code>TXMLObject</code>s
  * from the incoming iterator and sets the index to START_AT_BEGIN or START_AT_END
  * regarding to the specified parameter value.
  * @param iterator	Iterator to provide a list of <code>TXMLObject</code> values.
  * @param startAt	Indicates where to set the new index, at the beginning (START_AT_BEGIN)
  *			or at the end (START_AT_END) of the list.
  */
  protected void setResponseQueryContent( Iterator iterator, int startAt )
  {
    // The container is cleared before refilling, so this replaces the elements rather than
    // appending to them.
    if( responseQueryContent == null )
      responseQueryContent = TResponseContentFactory.getInstance().newResponseQueryContent();
    // clear existing content
    responseQueryContent.clear();
    // refresh TXMLObjectIterator
    while( iterator.hasNext() )
    {
      // Every element of the iterator must be a TXMLObject; anything else raises a
      // ClassCastException partway through, after the old content has already been cleared.
      responseQueryContent.add( (TXMLObject) iterator.next() );
    } // while
    // fill index etc.
    initIndex( startAt );
  } // setResponseQueryContent( Iterator, int )

  protected TResponseQueryContent getResponseQueryContent()
  {
    // This returns the internal container itself. Elements added through it are not seen by
    // hasNext() or canMoveBy() until initIndex() re-reads size.
    return responseQueryContent;
  } // getResponseQueryContent()


//---------------------------------------------------------------------------
//  Protected Methods
//---------------------------------------------------------------------------


 /**
  * Initializes the index and the last move direction.
  */
  protected void initIndex( int startAt )
  {
    // With no container, the index and size are zeroed but lastMoveDirection keeps its old value.
    if( responseQueryContent == null )
    {
      nextIndex = 0;
      size      = 0;
    }
    else
    {
      // initialize
      size                      = responseQueryContent.size();
      switch( startAt )
      {
        case START_AT_BEGIN:
        {
          nextIndex = 0;
          lastMoveDirection         = NEXT;
          break;
        }
        case START_AT_END:
        {
          // The index is placed after the last element: hasNext() is false and previous() returns
          // the last element.
          nextIndex = responseQueryContent.size();
          lastMoveDirection         = PREVIOUS;
          break;
        }
        default:
        {
          // Only START_AT_BEGIN and START_AT_END are accepted. size has already been updated when
          // this is thrown.
          throw new IllegalArgumentException( "TXMLObjectIteratorImpl.initIndex has been called with an inappopiate startAt indicator!" );
        }
      } // switch
    }
  } // initIndex()


} // class TXMLObjectIteratorImpl
