package com.zallador.tamino.db.api.response;

import com.zallador.common.instrumentation.logging.Level;
import com.zallador.common.instrumentation.logging.Logger;
import com.zallador.common.instrumentation.logging.LoggerFactory;
import com.zallador.common.instrumentation.logging.LoggerUtil;
import com.zallador.tamino.db.api.message.TResourceId;
import com.zallador.tamino.db.api.objectModel.TIteratorException;
import com.zallador.tamino.db.api.objectModel.TNoSuchXMLObjectException;
import com.zallador.tamino.db.api.objectModel.TXMLObject;
import com.zallador.tamino.db.api.objectModel.TXMLObjectIterator;

import java.util.Iterator;
import java.util.Locale;

/**
 * The iterator interface for Tamino XML objects. This default implementation iterates
 * on a response query content.
 * <br/>
 * <br/>
 * To keep the iteration consistent and secure, all next/previous operations
 * should be packaged with synchronized(iterator){}
 * <br/>
 * 
 */
public class TXMLObjectIteratorImpl
    implements
    TXMLObjectIterator
{
    // /////////////////////////////////////////////
    // Constants
    // /////////////////////////////////////////////
  /**
   * Create TXMLObjectIteratorImpl which starts at the begin of the iteration.
   */
  protected final static int START_AT_BEGIN  = 0x00000001;
   /**
   * Create TXMLObjectIteratorImpl which starts at the end of the iteration.
   */
  protected final static int START_AT_END    = 0x00000002;
    
    // /////////////////////////////////////////////
    // Constructors
    // /////////////////////////////////////////////
    /**
     * Create an TXMLObjectIteratorImpl with an empty response query content.
     */
    public TXMLObjectIteratorImpl()
        throws
        IllegalArgumentException
    {
        // A null content is treated as an empty result, so this iterator starts with size 0 and
        // hasNext() false.
        this(null);
    }  // TXMLObjectIteratorImpl()
      
    /**
     * Create an TXMLObjectIteratorImpl on the given response query content.
     * 
     * @param responseQueryContent the response content to be used.
     *        If responseQueryContent is null the iterator <code>TXMLObjectIterator</code> is empty
     */
    public TXMLObjectIteratorImpl(TResponseQueryContent responseQueryContent)
        throws
        IllegalArgumentException
    {
        super();
        if (logger.isLoggable(Level.FINE))
        {
            logger.entering(LOG_NAME, "Constructor");
        }
        if(responseQueryContent == null)
        {
             // An empty content from the factory stands in for null, so the iterator() call below
             // always has a target.
             responseQueryContent = TResponseContentFactory.getInstance().newResponseQueryContent();
        }
                
        // The elements are added one by one into this iterator's own content, which the factory
        // creates on the first call, rather than keeping the caller's object. The cursor starts
        // before the first element.
        setResponseQueryContent(responseQueryContent.iterator(), START_AT_BEGIN);
        if (logger.isLoggable(Level.FINE))
        {
            logger.fine(LOG_NAME, "Constructor exit", "size=" + size + " nextIndex=" + nextIndex);
        }
    }  // TXMLObjectIteratorImpl(TResponseQueryContent)
    
   /**
     * Returns true if iteration has more elements.
     * @return true if iterator has more elements.
     */
    public boolean hasNext()
    {
        if (logger.isLoggable(Level.FINE))
        {
            logger.fine(LOG_NAME, "hasNext", "nextIndex=" + nextIndex + " return=" + (nextIndex < size));
        }
        // The cursor sits between elements: nextIndex is the index the next call to next()
        // returns, and ranges from 0 to size. Size is the count taken by the last initIndex, not a
        // live count.
        return nextIndex < size;
    }  // hasNext()
    
    /**
     * Returns the next element in the iteration.
     * @return the next element in the iteration.
     * @throws TNoSuchXMLObjectException if the iterator has no more elements.
     * @throws TIteratorException if a value cannnot be returned because
     *         of an underlying error.
     */
    public TXMLObject next()
        throws
        TNoSuchXMLObjectException,
        TIteratorException
    {
        if (logger.isLoggable(Level.FINE))
        {
            logger.fine(LOG_NAME, "next", "nextIndex=" + nextIndex);
        }
        if (hasNext())
        {
            if (logger.isLoggable(Level.FINE))
            {
                logger.fine(LOG_NAME, "next", "nextIndex=" + (nextIndex + 1));
            }
            try
            {
                // The post-increment is evaluated before get runs, so the cursor has already moved
                // on when get throws.
                return responseQueryContent.get(nextIndex++);
            }
            catch(IndexOutOfBoundsException e)
            { 
                // This is reached when the content holds fewer elements than the cached size, for
                // example after it was changed without calling initIndex again.
                throw new TIteratorException("TAJRPE1116",e,getLocale());
            }
       }
       else
       {
            if (logger.isLoggable(Level.FINE))
            {
                logger.fine(LOG_NAME, "next", "TNoSuchXMLObjectException");
            }
            throw new TNoSuchXMLObjectException("TAJRPE1105",getLocale());
       }
    }  // next()
	
    /**
     * Returns true if iteration has more elements in reverse direction.
     * @return true if iteration has more elements in reverse direction.
     */
    public boolean hasPrevious()
    {
        if (logger.isLoggable(Level.FINE))
        {
            logger.fine(LOG_NAME, "hasPrevious", "nextIndex=" + nextIndex + " return=" + (nextIndex > 0));
        }
        // Moving backwards is possible whenever the cursor is past index 0. With nextIndex ==
        // size, previous() returns the last element.
        return nextIndex > 0;
    }  // hasPrevious()
 
    /**
     * Returns previous element in iteration.
     * @return the previous element in the iteration.
     * @throws TNoSuchXMLObjectException if the iteration has no more elements.
     * @throws TIteratorException if a value cannnot be returned due to an underlying error.
     */
    public TXMLObject previous()
        throws
        TNoSuchXMLObjectException,
        TIteratorException
    {
        if (logger.isLoggable(Level.FINE))
        {
            logger.fine(LOG_NAME, "previous", "nextIndex=" + nextIndex);
        }
        if (hasPrevious())
        {
            if (logger.isLoggable(Level.FINE))
            {
                logger.fine(LOG_NAME, "previous", "nextIndex=" + (nextIndex - 1));
            }
            try
            {
                // The cursor is decremented before the get. A following next() returns the same
                // element again.
                return responseQueryContent.get(--nextIndex);
            }
            catch(IndexOutOfBoundsException e)
            {
                throw new TIteratorException("TAJRPE1116",e,getLocale());
            }
        }
        else
        {
            if (logger.isLoggable(Level.FINE))
            {
                logger.fine(LOG_NAME, "previous", "TNoSuchXMLObjectException");
            }
            throw new TNoSuchXMLObjectException("TAJRPE1106",getLocale());                        
        }
    }  // previous()
	
    /**
     * Returns true if iteration has a count, otherwise false.
     * <br/>
     * The default implementation returns always false.
     * @return true if iterator has a count, otherwise false.
     */
    public boolean hasCount()
    {
        // Subclasses that know their total can override this together with getCount().
        return false;
    }  // hasCount()
    
    /**
     * Returns the count of the iterator elements from the current position.
     * <br/>
     * The default implementation returns always -1.
     * @return -1 if there is no max count, otherwise the count of elements of the iterator
     *         from the current position.
     */
    public int getCount()
    {
        // A value of -1 means the count is unknown, which matches hasCount() returning false.
        return -1;
    }  // getCount()   
  
    /**
     * Returns true if the iterator can move relative to the current position
     * defined by <code>p_delta</code>.
     * 
     * @param p_delta the relative position value:<br/> 
     *        delta==0 -> stays at the same position<br/> 
     *        delta<0 -> backward the amount indicated (if available)<br/> 
     *        delta>0 -> forward the amount indicated (if available).
     *      
     * @return true for moveable positions.
     * @throws TIteratorException if an internal error occurs.
     */
    public boolean canMoveBy(
        int p_delta
    )
        throws
        TIteratorException
    {
        if (logger.isLoggable(Level.FINE))
        {
            logger.entering(LOG_NAME, "canMoveBy offset=" + p_delta);
        }
       // The cursor may land anywhere from 0 to size inclusive. For example, with size=3 and
       // nextIndex=1, a delta of 2 gives 3 and is allowed, a delta of 3 gives 4 and is refused,
       // and a delta of -1 gives 0 and is allowed.
       int iNewIndex = nextIndex + p_delta;
        if (logger.isLoggable(Level.FINE))
        {
            logger.fine(LOG_NAME, "canMoveBy",
                               "nextIndex=" + nextIndex + " return=" + (iNewIndex >= 0 && iNewIndex <= size));
        }
        // It is acceptable to have nextIndex==size to support hasPrevious==true.
        return iNewIndex >= 0 && iNewIndex <= size;
    }  // canMoveBy(int)
    
    /**
     * Moves cursor relative to the current position
     * defined by <code>p_delta</code>.
     *
     * @param p_delta the relative position value:<br/> 
     *        delta==0 -> stays at the same position<br/> 
     *        delta<0 -> backward the amount indicated (if available)<br/> 
     *        delta>0 -> forward the amount indicated (if available).
     *      
     * @throws TNoSuchXMLObjectException      if the iterator cannot move to the indicated position.
     * @throws TIteratorException             if an internal error occurs.
     * @see #canMoveBy(int)
     */
    public void moveBy(
        int p_delta
    )
        throws
        TNoSuchXMLObjectException,
        TIteratorException
    {
        if (logger.isLoggable(Level.FINE))
        {
            logger.entering(LOG_NAME, "moveBy offset=" + p_delta);
        }
        if (logger.isLoggable(Level.FINE))
        {
            logger.fine(LOG_NAME, "moveBy", "nextIndex=" + nextIndex);
        }
        // The bounds check runs before nextIndex changes, so a refused move leaves the cursor
        // where it was.
        if(!canMoveBy(p_delta))
        {
            if (logger.isLoggable(Level.FINE))
            {
                logger.fine(LOG_NAME, "moveBy", "TNoSuchXMLObjectException");
            }
            TResourceId resourceId = (new TResponseMessages()).createTResourceId( getLocale() , "TAJRPE1107" ); 
            resourceId.setParams(new Object[]{new Integer(p_delta)});
            throw new TNoSuchXMLObjectException("TAJRPE1107",getLocale());
        }
        // Moving only sets the cursor and reads no element. The next next() returns the element at
        // the new index.
        nextIndex += p_delta;
        if (logger.isLoggable(Level.FINE))
        {
            logger.fine(LOG_NAME, "moveBy exit", "nextIndex=" + nextIndex);
        }
    }  // moveBy(int)

    /**
     * Sets the iterator to its initial position at the begin.
     * @throws TIteratorException
     */
    public void reset() 
        throws 
        TIteratorException
    {
        if (logger.isLoggable(Level.FINE))
        {
            logger.fine(LOG_NAME, "reset", "size=" + size + " nextIndex=" + nextIndex);
        }
        // The cursor always goes back to index 0, even for an iterator started at the end. The
        // size is also read again from the content.
        initIndex(START_AT_BEGIN);
        if (logger.isLoggable(Level.FINE))
        {
            logger.fine(LOG_NAME, "reset exit", "size=" + size + " nextIndex=" + nextIndex);
        }        
    } // reset()
    
    /**
     * Get the current index of the iterator.
     * @return the current index of the iterator.
     */
    protected final int getCurrentIndex()
    {
        return nextIndex;
    } // getCurrentIndex()
    
    /**
     * Set the current index of the iterator.
     * @param newIndex the current index of the iterator.
     */
    protected final void setCurrentIndex(int newIndex)
    {
        // The index is stored without a range check. Callers must keep it within 0 to size, or
        // next() and previous() fail with TIteratorException.
        if (logger.isLoggable(Level.FINE))
        {
            logger.entering(LOG_NAME, "setCurrentIndex newIndex=" + newIndex);
        }
        if (logger.isLoggable(Level.FINE))
        {
            logger.fine(LOG_NAME, "setCurrentIndex", "nextIndex=" + nextIndex);
        }
        nextIndex = newIndex;
        if (logger.isLoggable(Level.FINE))
        {
            logger.fine(LOG_NAME, "setCurrentIndex exit", "nextIndex=" + nextIndex);
        }   
    } // setCurrentIndex()
    
    /**
     * Close the iterator to release all underlying resources.
     * The default implementation does nothing.
     * @throw TIteratorException if the iteration cannnot be closed because
     *        of an underlying error.
     */
    public void close()
    throws
    TIteratorException
    {
        // do nothing
    } // close()
    
    /**
     * Set the response query content iterator.
     *
     * @param it      the iterator to use.
     * @param startAt where to startup the iterator:<style="font-weight: normal">
     *                START_AT_BEGIN, START_AT_END</style>
     */
    protected void setResponseQueryContent(Iterator it, int startAt)
    {
        // Each element returned by the iterator must be a TXMLObject, or the cast in the loop
        // throws ClassCastException.
        if (logger.isLoggable(Level.FINE))
        {
            logger.entering(LOG_NAME, "setResponseQueryContent proceedIteration=" + startAt);
        }
        if (logger.isLoggable(Level.FINE))
        {
            logger.fine(LOG_NAME, "setResponseQueryContent", "nextIndex=" + nextIndex);
        }
         if(responseQueryContent == null)
        {
             responseQueryContent = TResponseContentFactory.getInstance().newResponseQueryContent();
        }
        // Clearing happens before the iterator is read. An iterator over this object's own content
        // would therefore find nothing left to copy.
        responseQueryContent.clear();
        while (it.hasNext())
        {
            responseQueryContent.add((TXMLObject)it.next());
        }
        // The index and size are set only after all elements are added, so size matches the new
        // content.
        initIndex(startAt);
        if (logger.isLoggable(Level.FINE))
        {
            logger.fine(LOG_NAME, "setResponseQueryContent exit", "nextIndex=" + nextIndex);
        }
    } // setResponseQueryContent(Iterator)
     
     /**
     * Sets the locale.
     * @param locale    specifies the locale.
     * @see #getLocale()
     */
    public synchronized void setLocale(Locale locale)
    {
        // A locale set here is used for the messages of exceptions thrown afterwards.
        this.locale = locale;
    } // setLocale()

    // /////////////////////////////////////////////
    // Public methods
    // /////////////////////////////////////////////
     /**
     * Returns the locale as specified via {@link #setLocale}
     * @return        a <code>Locale</code> object
     *                with the locale
     *                or the default locale if no locale was specified via {@link #setLocale}.
     * @see #setLocale
     */
    public Locale getLocale()
    {
        // Until setLocale is called, this returns the default locale that was current when the
        // object was built.
        return locale;
    } // getLocale()
    
    // ///////////////////////////////////////////
    // Protected methods
    // ///////////////////////////////////////////
    
    /**
     * Returns the response query content.
     * @return the response query content.
     */
    protected TResponseQueryContent getResponseQueryContent()
    {
        // The live content is returned, not a copy. Changes made through it are reflected in size
        // only after the next initIndex.
        return responseQueryContent;
    } // getResponseQueryContent()

    /**
     * Initialize the index iterator and the size.
     * @param startAt where to startup the iterator:<style="font-weight: normal">
     *                START_AT_BEGIN, START_AT_END</style>
     */
    protected void initIndex(int startAt)
    {
        if (logger.isLoggable(Level.FINE))
        {
            logger.entering(LOG_NAME, "initIndex startAt=" + startAt);
        }
        if (logger.isLoggable(Level.FINE))
        {
            logger.fine(LOG_NAME, "initIndex", "size=" + size + " nextIndex=" + nextIndex);
        }
        // With no content yet, the iterator behaves as empty whatever startAt asks for.
        if (responseQueryContent == null)
        {
            nextIndex = 0;
            size = 0;
            if (logger.isLoggable(Level.FINE))
            {
                logger.fine(LOG_NAME, "initIndex exit", "size=" + size + " nextIndex=" + nextIndex);
            }
            return;
        }

        // The size is cached here and read by hasNext, canMoveBy and next until initIndex runs
        // again.
        size = responseQueryContent.size();
        switch(startAt)
        {
            case START_AT_BEGIN:
                nextIndex = 0;
                break;
            case START_AT_END:
                // The nextIndex is always the next to return index, we indicate
                // the end of the iteration with the position == size.
                nextIndex = responseQueryContent.size();
                break;
            // Only START_AT_BEGIN and START_AT_END are accepted. Any other value throws
            // IllegalArgumentException, which is why the constructors declare it.
            default:
                throw new IllegalArgumentException((new TResponseMessages())
                                                   .createTResourceId( getLocale() , "TAJRPE1111" ).getResourceMessage().getMessageContent());
        }
        if (logger.isLoggable(Level.FINE))
        {
            logger.fine(LOG_NAME, "initIndex exit", "size=" + size + " nextIndex=" + nextIndex);
        }
    }  // initIndex(int)

    // ///////////////////////////////////////////
    // Attributes
    // ///////////////////////////////////////////
    /** The response content */
    private TResponseQueryContent responseQueryContent                      = null;
    /** The number of elements of the iteration. */
    private int size                                                        = 0;
    /** The position (index) of the iteration. */
    private int nextIndex                                                   = 0;
    
    /** Java standard logging messages. */
    private final static String LOG_NAME                                    = LoggerUtil
                                                                                .getThisClassName();
    /** Java standard logger. */
    private static Logger logger                                      = LoggerFactory.getLogger(LOG_NAME,
                                                                                               "$Revision: 1.29 $"); //$NON-NLS-1$
    /** The locale indicating how error messages will be localized. */
    private Locale locale                                                  = Locale.getDefault();
}  // TXMLObjectIteratorImpl
