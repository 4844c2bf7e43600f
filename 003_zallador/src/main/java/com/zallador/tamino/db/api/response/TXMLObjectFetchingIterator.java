/*
 * Walks the results of a database query a block at a time through a server-side cursor, and
 * presents them as one iterator that can move both ways. The base iterator holds the block that is
 * currently loaded. When a step leaves that block, the class sends a CURSOR FETCH through the
 * accessor for the block holding the target, passes the reply to the shared stream interpreter,
 * and swaps the new objects into the base. currentLogicalIndex tracks the position across the
 * whole result, while the base index tracks the position inside the block, and every move keeps
 * the two in step. Replies are kept in two slots: TRAVELLING for fetches that change the loaded
 * block, and CHECKING for zero-quantity probes that only test a position.
 */
package com.zallador.tamino.db.api.response;

import com.zallador.common.instrumentation.contract.Postcondition;
import com.zallador.common.instrumentation.contract.Precondition;
import com.zallador.common.instrumentation.logging.Level;
import com.zallador.common.instrumentation.logging.Logger;
import com.zallador.common.instrumentation.logging.LoggerFactory;
import com.zallador.common.instrumentation.logging.LoggerUtil;
import com.zallador.tamino.db.api.accessor.TAbstractAccessor;
import com.zallador.tamino.db.api.command.TCommand;
import com.zallador.tamino.db.api.command.TCommandParameter;
import com.zallador.tamino.db.api.command.TCommandParameterValue;
import com.zallador.tamino.db.api.command.TCommandStatement;
import com.zallador.tamino.db.api.command.TCommandValue;
import com.zallador.tamino.db.api.common.TAccessFailureException;
import com.zallador.tamino.db.api.common.TException;
import com.zallador.tamino.db.api.invocation.TInvocationException;
import com.zallador.tamino.db.api.io.TInputStream;
import com.zallador.tamino.db.api.objectModel.TIteratorException;
import com.zallador.tamino.db.api.objectModel.TNoSuchXMLObjectException;
import com.zallador.tamino.db.api.objectModel.TXMLObject;

/**
 * Block size, handle and count come from the cursor item of the first response. If that response
 * has none, next() and previous() never fetch and stay inside the initial block.
 */
public class TXMLObjectFetchingIterator extends TXMLObjectIteratorImpl
{
    /**
     * Shared by every fetch, close and probe. Each interpret call overwrites its response content,
     * so interpret copies the info content into a slot at once, and fetchBlockAt reads the query
     * content straight after.
     */
    private TInputStreamInterpreter inputStreamInterpreter = null;
    /**
     * Selector values passed to interpret and to the getters, choosing which reply slot is written
     * or read.
     */
    private static int TRAVELLING = 1;
    private static int CHECKING = 2;
    /**
     * Info content of the latest reply that changed the loaded block. It starts as the first
     * response and is refreshed on every TRAVELLING interpret, so the cursor item read by
     * hasNextCursorObject and hasPreviousCursorObject describes the last block loaded.
     */
    private TResponseInfoContent travellingResponseInfoContent = null;
    /**
     * Info content of the latest position probe. It stays null until isCursorPossibleAt has run,
     * and it is read only after such a probe.
     */
    private TResponseInfoContent checkingResponseInfoContent = null;
    private TCommandStatement commandStatement = null;
    private TAbstractAccessor abstractAccessor = null;
    /**
     * Taken from the first returned object and sent with every cursor command. It stays null when
     * the first response holds no objects.
     */
    private String collection = null;
    /**
     * Block size: the quantity asked for on each fetch and the divisor that maps a logical index
     * to its block. It stays 0 without a cursor item, which makes fetchBlockWith's division throw.
     */
    private int primaryQuantity = 0;
    /**
     * -1 means the response gave no total count.
     */
    private int count = -1;
    private String cursorHandle = "";
    /**
     * Zero-based position of the next object across the whole result. It is independent of the
     * index inside the loaded block.
     */
    private int currentLogicalIndex = 0;

    private static final boolean PRE_CHECK = Precondition.isEnabled(TXMLObjectFetchingIterator.class);
    private static final boolean POST_CHECK = Postcondition.isEnabled(TXMLObjectFetchingIterator.class);
    private static final String LOG_NAME = LoggerUtil.getThisClassName();
    private static Logger logger = LoggerFactory.getLogger(LOG_NAME, "$Revision: 1.42 $");
    
    public TXMLObjectFetchingIterator(TInputStreamInterpreter inputStreamInterpreter, TAbstractAccessor abstractAccessor)
    {
        // The base iterator starts with the objects of the initial response, which form the first
        // block.
        super(inputStreamInterpreter.getResponseQueryContent());
        if (logger.isLoggable(Level.FINE))
          logger.entering(LOG_NAME, "Constructor");

        this.currentLogicalIndex = 0;
        this.abstractAccessor = abstractAccessor;
        this.inputStreamInterpreter = inputStreamInterpreter;
        
        // handle information of current FETCH response query
        this.travellingResponseInfoContent = inputStreamInterpreter.getResponseInfoContent();

        // Without a cursor item, quantity, handle and count keep their defaults.
        if (getCursorContentItem(TRAVELLING) != null)
        {
            // Integer.parseInt throws NumberFormatException if the quantity text is not a decimal
            // integer.
            this.primaryQuantity = Integer.parseInt(getCursorContentItem(TRAVELLING).getQuantity());
            this.cursorHandle = getCursorContentItem(TRAVELLING).getHandle();

            String countText=getCursorContentItem(TRAVELLING).getCount();

            // A missing or empty count leaves -1, so hasCount() reports false.
            if (countText!=null&&!countText.equals(""))
                this.count = Integer.parseInt(countText);
            
            if(getResponseQueryContent() != null && getResponseQueryContent().size() > 0)
            {
                collection = getResponseQueryContent().get(0).getCollection();
                Precondition.check( collection != null && ! collection.equals(""),  "Illegal state, no collection given!" );
                
            }
        }

        if (logger.isLoggable(Level.FINE))
          logger.fine(LOG_NAME, "Constructor exit", "primaryQuantity="+primaryQuantity+" count="+count+" currentLogicalIndex="+currentLogicalIndex+" cursorHandle="+cursorHandle+" nextIndex="+getCurrentIndex());
    }
    
    public boolean hasNext()
    {
        if (logger.isLoggable(Level.FINE))
          logger.fine(LOG_NAME, "hasNext", "currentLogicalIndex="+currentLogicalIndex+" cursorHandle="+cursorHandle+" nextIndex="+getCurrentIndex());

        // A next object exists either later in the loaded block or, according to the latest cursor
        // item, beyond it.
        return super.hasNext() || hasNextCursorObject();
    }
    
    protected boolean hasNextCursorObject()
    {
        if (logger.isLoggable(Level.FINE))
          logger.fine(LOG_NAME, "hasNextCursorObject", "currentLogicalIndex="+currentLogicalIndex+" cursorHandle="+cursorHandle+" nextIndex="+getCurrentIndex());

        if (getCursorContentItem(TRAVELLING) != null)
        {
            if (logger.isLoggable(Level.FINE))
              logger.fine(LOG_NAME, "hasNextCursorObject", "return="+getCursorContentItem(TRAVELLING).hasNext());

            // Because TRAVELLING is refreshed on each fetch, this answer follows the block last
            // loaded, not the first response.
            return getCursorContentItem(TRAVELLING).hasNext();
        }
        
        if (logger.isLoggable(Level.INFO))
          logger.info("No cursor content item in hasNextCursorObject() ");

        return false;
    }
    
    public TXMLObject next() throws TNoSuchXMLObjectException, TIteratorException
    {
        if (logger.isLoggable(Level.FINE))
            logger.fine(LOG_NAME, "next", "currentLogicalIndex="+currentLogicalIndex+" cursorHandle="+cursorHandle+" nextIndex="+getCurrentIndex());

        TXMLObject nextXMLObject = null;
        
        if (super.hasNext()) // next object in last block?
        {
            nextXMLObject = super.next();
        } // next block?
        else if (hasNextCursorObject())
        {
            // Loads the block holding currentLogicalIndex and points the in-block index at it, so
            // super.next() returns that object. Example: primaryQuantity 10 and logical index 10
            // give cursor position 11 and in-block index 0.
            fetchBlockWith(this.currentLogicalIndex, 0, false);
            nextXMLObject = super.next();
        }
        else
        {
            if (logger.isLoggable(Level.FINE))
              logger.fine(LOG_NAME, "next", "TNoSuchXMLObjectException");

            throw new TNoSuchXMLObjectException(TResponseMessages.TAJRPE1105);
        }

        // Incremented only after an object was returned; the exception path leaves the logical
        // index unchanged.
        this.currentLogicalIndex++;

        if (logger.isLoggable(Level.FINE))
          logger.fine(LOG_NAME, "next exit", "currentLogicalIndex="+currentLogicalIndex+" nextIndex="+getCurrentIndex()+" objectInoId="+nextXMLObject.getId());

        return nextXMLObject;
    }

    public boolean hasPrevious()
    {
        if (logger.isLoggable(Level.FINE))
          logger.fine(LOG_NAME, "hasPrevious", "currentLogicalIndex="+currentLogicalIndex+" cursorHandle="+cursorHandle+" nextIndex="+getCurrentIndex());

        return super.hasPrevious() || hasPreviousCursorObject();
    }
    
    protected boolean hasPreviousCursorObject()
    {
        if (logger.isLoggable(Level.FINE))
          logger.fine(LOG_NAME, "hasPreviousCursorObject", "currentLogicalIndex="+currentLogicalIndex+" cursorHandle="+cursorHandle+" nextIndex="+getCurrentIndex());

        if (getCursorContentItem(TRAVELLING) != null)
        {
            if (logger.isLoggable(Level.FINE))
              logger.fine(LOG_NAME, "hasPreviousCursorObject", "return="+getCursorContentItem(TRAVELLING).hasPrevious());

            return getCursorContentItem(TRAVELLING).hasPrevious();
        }

        if (logger.isLoggable(Level.INFO))
          logger.info("No cursor content item in hasPreviousCursorObject() ");

        return false;
    }
    
    public TXMLObject previous()  throws TNoSuchXMLObjectException, TIteratorException
    {
                
        if (logger.isLoggable(Level.FINE))
          logger.fine(LOG_NAME, "previous", "currentLogicalIndex="+currentLogicalIndex+" cursorHandle="+cursorHandle+" nextIndex="+getCurrentIndex());

        TXMLObject previousXMLObject = null;
        // Decremented first because the target is the object before the current position. The
        // failure branch restores it at 188.
        this.currentLogicalIndex--;

        if (super.hasPrevious())
        {
            previousXMLObject = super.previous();
        } // previous block?
        else if (hasPreviousCursorObject())
        {                    
            // indexOffset 1 sets the in-block index one past the target before super.previous()
            // steps back. Example: primaryQuantity 10 and logical index 10 decremented to 9 fetch
            // position 1 and set the in-block index to 9 + 1 = 10.
            fetchBlockWith(this.currentLogicalIndex, 1, false);
            previousXMLObject = super.previous();
        }
        else
        {
            if (logger.isLoggable(Level.FINE))
              logger.fine(LOG_NAME, "previous", "TNoSuchXMLObjectException");

            this.currentLogicalIndex++;
            throw new TNoSuchXMLObjectException(TResponseMessages.TAJRPE1106);
        }
        if (logger.isLoggable(Level.FINE))
            logger.fine(LOG_NAME, "previous exit", " currentLogicalIndex="+currentLogicalIndex+" nextIndex="+getCurrentIndex()+" objectInoId="+previousXMLObject.getId());

        return previousXMLObject;
    }

    public boolean hasCount()
    {
        // Any negative value, including the default -1, counts as no count.
        if (this.count < 0)
            return false;
        else
            return true;
    }

    /**  
     * Returns -1 if count is not preset.
      */
    public int getCount()
    {
        if (!hasCount())
            return -1;
        else
            return this.count;
    }

    public boolean canMoveBy(int offset) throws TIteratorException
    {
        if (logger.isLoggable(Level.FINE))
          logger.entering(LOG_NAME, "canMoveBy(offset="+offset+")");

        if (logger.isLoggable(Level.FINE))
          logger.fine(LOG_NAME, "canMoveBy", " currentLogicalIndex="+currentLogicalIndex+" cursorHandle="+cursorHandle+" nextIndex="+getCurrentIndex());

        if (super.canMoveBy(offset))
            return true;
        else
            return isCursorPossibleAt(this.currentLogicalIndex + offset + 1); // offset 0 -> index(currentLogicalIndex + 1)
    }

    public void moveBy(int offset) throws TNoSuchXMLObjectException, TIteratorException
    {
        if (logger.isLoggable(Level.FINE))
          logger.entering(LOG_NAME, "moveBy(offset="+offset+")");

        if (logger.isLoggable(Level.FINE))
            logger.fine(LOG_NAME, "moveBy", " currentLogicalIndex="+currentLogicalIndex+" cursorHandle="+cursorHandle+" nextIndex="+getCurrentIndex());

        // Committed before the block checks. The failure path undoes it at 272.
        this.currentLogicalIndex += offset;

        // index in current block?
        if (super.canMoveBy(offset))
        {
            super.moveBy(offset);
            if (logger.isLoggable(Level.FINE))
              logger.fine(LOG_NAME, "moveBy exit", "currentLogicalIndex="+currentLogicalIndex+" nextIndex="+getCurrentIndex());

            return;
        }

        // fetch block
        int size = fetchBlockWith(currentLogicalIndex, 0, true);
        // <= lets the position sit just past the last object of a full block.
        if (size > 0 && getCurrentIndex() <= size) // next block
        {
            if (logger.isLoggable(Level.FINE))
              logger.fine(LOG_NAME, "moveBy exit", "currentLogicalIndex="+currentLogicalIndex+" nextIndex="+getCurrentIndex());

            return;
        }
        // Covers a target one past the end of the earlier block. Example: primaryQuantity 10, 20
        // objects, target 20. Fetching for index 20 (position 21) gives no objects; index 19 loads
        // position 11 with in-block index 9 and size 10, and the increment leaves the index at 10,
        // after the block's last object.
        size = fetchBlockWith(currentLogicalIndex - 1, 0, true);
        if (size > 0 && getCurrentIndex() < size) // previous block
        {
            setCurrentIndex(getCurrentIndex() + 1);
            if (logger.isLoggable(Level.FINE))
              logger.fine(LOG_NAME, "moveBy exit", "currentLogicalIndex="+currentLogicalIndex+" nextIndex="+getCurrentIndex());

            return;
        }

        if (logger.isLoggable(Level.FINE))
          logger.fine(LOG_NAME, "moveBy", "TNoSuchXMLObjectException");

        // Restores the logical position and reloads the block holding it the same way as the
        // previous-block case, so the iterator is left usable before the exception is thrown.
        this.currentLogicalIndex -= offset;
        // reload the block holding the restored position
        if (fetchBlockWith(currentLogicalIndex - 1, 0, true) > 0)
            setCurrentIndex(getCurrentIndex() + 1);
        throw new TNoSuchXMLObjectException(TResponseMessages.TAJRPE1107);
    }
    
    public void reset() throws TIteratorException
    {
        if (logger.isLoggable(Level.FINE))
          logger.fine(LOG_NAME, "reset", "primaryQuantity="+primaryQuantity+" currentLogicalIndex="+currentLogicalIndex+" cursorHandle="+cursorHandle+" nextIndex="+getCurrentIndex());

        // With no block size, or a position still below the block size, only the base index is
        // rewound and nothing is fetched.
        if (this.primaryQuantity == 0 || this.currentLogicalIndex < this.primaryQuantity)
        {
            // index in first block
            super.reset();
        }
        else
        {
            // first index in first block
            fetchBlockWith(0, 0, true);
        }

        this.currentLogicalIndex = 0;

        if (logger.isLoggable(Level.FINE))
          logger.fine(LOG_NAME, "reset exit", "currentLogicalIndex="+currentLogicalIndex+" nextIndex="+getCurrentIndex());
    }
    
    public void close() throws TIteratorException
    {
        if (logger.isLoggable(Level.FINE))
          logger.fine(LOG_NAME, "close", "currentLogicalIndex="+currentLogicalIndex+" cursorHandle="+cursorHandle+" nextIndex="+getCurrentIndex());

        // A close is sent only when the first or latest fetch reply carried a cursor item.
        if (getCursorContentItem(TRAVELLING) != null)
        {
            try
            {
                interpret(invokeCloseCursor(cursorHandle), TRAVELLING);
                TMessageContentItem messageContentItem = getMessageContentItem(TRAVELLING);
                // Any return value other than "0" is turned into an iterator exception carrying
                // the server message.
                if (messageContentItem != null && ! messageContentItem.getReturnValue().equals("0"))
                    throw newIteratorException(messageContentItem);
            }
            catch(TException e)
            {
                if (logger.isLoggable(Level.FINE))
                  logger.fine(LOG_NAME, "close", "TIteratorException");

                throw new TIteratorException(TResponseMessages.TAJRPE1108, e);
            }
        }

        if (logger.isLoggable(Level.FINE))
          logger.fine(LOG_NAME, "close exit", "currentLogicalIndex="+currentLogicalIndex+" cursorHandle="+cursorHandle+" nextIndex="+getCurrentIndex());
    }

    // helper
    private int fetchBlockWith(int index, int indexOffset, boolean ignore8306) throws TIteratorException
    {
        if (logger.isLoggable(Level.FINE))
          logger.entering(LOG_NAME, "fetchBlockWith(index="+index+" indexOffset="+indexOffset+" ignore8306="+ignore8306+")");

        if (logger.isLoggable(Level.FINE))
          logger.fine(LOG_NAME, "fetchBlockWith", "primaryQuantity="+primaryQuantity+" currentLogicalIndex="+currentLogicalIndex+" nextIndex="+getCurrentIndex());

        try
        {
            // fetch new block and reset index to corresponding index in the block
            int position = index / this.primaryQuantity * this.primaryQuantity + 1;
            int returnResult = fetchBlockAt(position, this.primaryQuantity, ignore8306);
            // Example: index 23 gives in-block index 3, or 4 with indexOffset 1.
            setCurrentIndex(index % this.primaryQuantity + indexOffset);

            if (logger.isLoggable(Level.FINE))
              logger.fine(LOG_NAME, "fetchBlockWith", " currentLogicalIndex="+currentLogicalIndex+" nextIndex="+getCurrentIndex()+"return="+returnResult);

            return returnResult;
        }
        catch(ArithmeticException e)
        {
            // With ignore8306 false the divide error becomes a TIteratorException. With true it
            // returns 0, which moveBy treats as no block found.
            if (! ignore8306)
            {
                if (logger.isLoggable(Level.FINE))
                  logger.fine(LOG_NAME, "fetchBlockWith", "TIteratorException");

                throw new TIteratorException(TResponseMessages.TAJRPE1116, e);
            } // else

            if (logger.isLoggable(Level.FINE))
              logger.exiting(LOG_NAME, "fetchBlockWith return=0");

            return 0;
        }
    }
    
    // helper
    private int fetchBlockAt(int position, int quantity, boolean ignore8306) throws TIteratorException
    {
        if (logger.isLoggable(Level.FINE))
          logger.entering(LOG_NAME, "fetchBlockAt(position="+position+" quantity="+quantity+" ignore8306="+ignore8306+")");

        try
        {
            // The reply goes to the TRAVELLING slot, replacing the cursor item the hasNext and
            // hasPrevious checks read.
            interpret(invokeFetchCursor(cursorHandle, position, quantity), TRAVELLING);
        }
        catch (TException e)
        {
            if (logger.isLoggable(Level.FINE))
              logger.fine(LOG_NAME, "fetchBlockAt", "TIteratorException");

            throw new TIteratorException(TResponseMessages.TAJRPE1109, e);
        }

        TMessageContentItem messageContentItem = getMessageContentItem(TRAVELLING);

        if (messageContentItem != null)
        {
            // Accepted return values are 0 and 7935, plus 8306 when ignore8306 is set. Anything
            // else throws, and the loaded block stays unchanged.
            if (ignore8306) // return value 8306 is accepted as well
            {                    
                if (    !messageContentItem.getReturnValue().equals("8306")
                     && !messageContentItem.getReturnValue().equals("0")
                     && !messageContentItem.getReturnValue().equals("7935"))
                {
                    if (logger.isLoggable(Level.FINE))
                      logger.fine(LOG_NAME, "fetchBlockAt", "TIteratorException");

                    throw newIteratorException(messageContentItem);
                }
            }
            else if (    !messageContentItem.getReturnValue().equals("0")
                      && !messageContentItem.getReturnValue().equals("7935"))
            {
                if (logger.isLoggable(Level.FINE))
                  logger.fine(LOG_NAME, "fetchBlockAt", "TIteratorException");

                throw newIteratorException(messageContentItem);
            }
        }

        // The base iterator's content is replaced by the objects of the new reply.
        setResponseQueryContent(inputStreamInterpreter.getResponseQueryContent().iterator(), 2);

        if (logger.isLoggable(Level.FINE))
          logger.fine(LOG_NAME, "fetchBlockAt", " currentLogicalIndex="+currentLogicalIndex+" nextIndex="+getCurrentIndex());

        // Size of the new block, which may be 0.
        return getResponseQueryContent().size();
    }

    // helper
    private boolean isCursorPossibleAt(int position) throws TIteratorException
    {
        if (logger.isLoggable(Level.FINE))
          logger.entering(LOG_NAME, "isCursorPossibleAt(position="+position+")");
            
        return isCursorPossibleAt(position, true);
    }
    
    // helper
    private boolean isCursorPossibleAt(int position, boolean retryLesser) throws TIteratorException
    {
        if (logger.isLoggable(Level.FINE))
          logger.entering(LOG_NAME, "isCursorPossibleAt(position="+position+" retryLesser="+retryLesser+")");

        if (logger.isLoggable(Level.FINE))
          logger.fine(LOG_NAME, "isCursorPossibleAt", "currentLogicalIndex="+currentLogicalIndex+" nextIndex="+getCurrentIndex());

        // Skips the server call for positions that cannot exist. Example: logical index 0 with
        // offset -2 gives position -1.
        if (position < 1) // cursor starts at 1
        {
            if (logger.isLoggable(Level.FINE))
              logger.fine(LOG_NAME, "isCursorPossibleAt", "return false");

            return false;
        }

        try
        {
            // Quantity 0 with the CHECKING slot tests the position without loading objects or
            // replacing the TRAVELLING cursor data.
            interpret(invokeFetchCursor(cursorHandle, position, 0), CHECKING);
        }
        catch (TException e)
        {
            if (logger.isLoggable(Level.FINE))
              logger.fine(LOG_NAME, "isCursorPossibleAt", "TIteratorException");

            throw new TIteratorException(TResponseMessages.TAJRPE1110, e);
        }

        TMessageContentItem messageContentItem = getMessageContentItem(CHECKING);

        if (messageContentItem != null)
        {
            // on 8306 retry once at the preceding position
            if (messageContentItem.getReturnValue().equals("8306") && retryLesser)
                return isCursorPossibleAt(position - 1, false);
            else if (! messageContentItem.getReturnValue().equals("0"))
            {
                if (logger.isLoggable(Level.INFO))
                  logger.info("isCursorPossibleAt(): returnValue=false");

                return false;
            }
            else            
            {
                if (logger.isLoggable(Level.INFO))
                  logger.info("isCursorPossibleAt(): returnValue=true");

                return true;
            }
        }
        else if (messageContentItem == null)
            return true;
        else
            return messageContentItem.getReturnValue().equals("0");        
    }
    
    private void interpret(TInputStream inputStream, int infoResponseType) throws TStreamInterpretException
    {
        if (logger.isLoggable(Level.FINE))
          logger.entering(LOG_NAME, "interpret(infoResponseType="+infoResponseType+")");


        // Must run before the slot is filled, because the info content is read from the
        // interpreter's latest result.
        this.inputStreamInterpreter.interpret(inputStream);
        
        if (infoResponseType == TRAVELLING)
            travellingResponseInfoContent = inputStreamInterpreter.getResponseInfoContent();
        else
            checkingResponseInfoContent = inputStreamInterpreter.getResponseInfoContent();
    }

    private TInputStream invokeFetchCursor(String cursorHandle, int cursorPosition, int fetchQuantity) throws TInvocationException
    {
        if (logger.isLoggable(Level.FINE))
          logger.entering(LOG_NAME, "invokeFetchCursor(cursorHandle="+cursorHandle+" cursorPosition="+cursorPosition+" fetchQuantity="+fetchQuantity+")");

        // CURSOR FETCH with handle, one-based start position and number of objects.
        TCommandStatement statement = new TCommandStatement(TCommand.CURSOR, TCommandValue.FETCH);
        statement.addCommandParameter(TCommandParameter.HANDLE, new TCommandParameterValue(cursorHandle));
        statement.addCommandParameter(TCommandParameter.POSITION, new TCommandParameterValue(cursorPosition));
        statement.addCommandParameter(TCommandParameter.QUANTITY, new TCommandParameterValue(fetchQuantity));

        return abstractAccessor.invoke(statement, collection);
    }

    private TInputStream invokeCloseCursor(String cursorHandle) throws TInvocationException
    {
        if (logger.isLoggable(Level.FINE))
          logger.entering(LOG_NAME, "invokeCloseCursor(cursorHandle="+cursorHandle+")");

        TCommandStatement statement = new TCommandStatement(TCommand.CURSOR, TCommandValue.CLOSE);
        statement.addCommandParameter(TCommandParameter.HANDLE, new TCommandParameterValue(cursorHandle));

        return abstractAccessor.invoke(statement, collection);
    }
        
    private TIteratorException newIteratorException(TMessageContentItem messageContentItem)
    {
        // A missing message item still yields an exception, with a generic message.
        if (messageContentItem == null)
            return new TIteratorException(TResponseMessages.TAJRPE1114);

        String returnValue = messageContentItem.getReturnValue();
        String messageCode = "";
        
        // When the return value is empty, the code, text and line all stay "".
        if ( !returnValue.equals("") )
        {
            TMessageTextContentItem messageTextContentItem = messageContentItem.getMessageText();
            messageCode = (messageTextContentItem != null) ? messageTextContentItem.getCode() : "";
        }

        String messageText = "";
        if ( !returnValue.equals("") )
        {
            TMessageTextContentItem messageTextContentItem = messageContentItem.getMessageText();
            messageText = (messageTextContentItem != null) ? messageTextContentItem.getText() : "";
        }

        String messageLineText = "";
        if ( !returnValue.equals("") ) 
        {
            // Only the first message line goes into the access failure.
            TMessageLineContentItem messageLineContentItem = messageContentItem.getMessageLine(0);
            messageLineText = (messageLineContentItem != null) ? messageLineContentItem.getText() : "";
        }
        
        return new TIteratorException( TResponseMessages.TAJRPE1115,
                                        new TAccessFailureException(returnValue, messageCode, messageText, messageLineText));
    }      

    private TMessageContentItem getMessageContentItem(int infoResponseType)
    {
        // First message item of the chosen reply.
        TMessageContentItem messageItem = (TMessageContentItem) getResponseInfoContent(infoResponseType).getItem(0, TMessageContentItem.SPECIFIER);
        
        // if the first message reports "0", a second message item takes precedence
        if (messageItem != null && messageItem.getReturnValue().equals("0"))
        {
            TMessageContentItem messageItem0 = (TMessageContentItem) getResponseInfoContent(infoResponseType).getItem(1, TMessageContentItem.SPECIFIER);
            if (messageItem0 != null)
                messageItem = messageItem0;
        }

        return messageItem;
    }

    private TResponseInfoContent getResponseInfoContent( int infoResponseType )
    {
        // Selecting CHECKING before any probe returns null.
        return (infoResponseType == TRAVELLING) ? travellingResponseInfoContent : checkingResponseInfoContent;
    }
    
    private TCursorContentItem getCursorContentItem( int infoResponseType )
    {
        // Only the first cursor item of the chosen reply is used.
        return (TCursorContentItem) getResponseInfoContent(infoResponseType).getItem(0, TCursorContentItem.SPECIFIER);
    }
}
