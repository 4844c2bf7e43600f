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
 *  An iterator used to iterate over Tamino objects. Distinct from
 *  {@link TXMLObjectIteratorImpl} this iterator has the possibility to
 *  fetch the objects and bypass the result query content of the
 *  response object.
 *
 *
 **/
class TXMLObjectFetchingIterator
        extends TXMLObjectIteratorImpl {

    /**
     * The same interpreter is reused for every fetch, probe and close. After each fetch its query
     * content is copied into the superclass, so the superclass holds exactly one block at a time.
     */
    private TInputStreamInterpreter inputStreamInterpreter = null;

    /**
     * Selects which info content an interpreted response goes to. Probes land in CHECKING, so the
     * cursor item read by hasNext, hasPrevious and close keeps coming from the last real fetch.
     */
    private static int TRAVELLING = 1;
    private static int CHECKING = 2;
    private TResponseInfoContent travellingResponseInfoContent = null;
    /**
     * Null until the first probe; only isCursorPossibleAt reads the CHECKING context, and only
     * after interpreting into it.
     */
    private TResponseInfoContent checkingResponseInfoContent = null;
    private TCommandStatement commandStatement = null;
    private TAbstractAccessor abstractAccessor = null;
    private String collection = null;
    private int primaryQuantity = 0; // the page size: number of query results in between each invocation
    private int count = -1; // -1 means undefined

    private String cursorHandle = "";
    private int currentLogicalIndex = 0; // the logical iterator index -- never wraps

    private static final boolean PRE_CHECK = Precondition.isEnabled(TXMLObjectFetchingIterator.class);

    private static final boolean POST_CHECK = Postcondition.isEnabled(TXMLObjectFetchingIterator.class);

    private static final String LOG_NAME = LoggerUtil.getThisClassName();

    private static Logger logger = LoggerFactory.getLogger(LOG_NAME, "$Revision: 1.34 $");

    /**
     *  Instantiates an iterator over the given query content. Such a
     *  method is used in case a query result has already been fetched,
     *  the result will be used to recreate the iterator. The cursor
     *  stream is then used when a next, previous etc. is called and
     *  the desired object is already in the cursor stream.
     *
     * @param inputStreamInterpreter  the given query content is used to hold the current query results.
     * @param abstractAccessor  the abstractAccessor is only needed for re-fetching cursors later
     */
    public TXMLObjectFetchingIterator(
                                      TInputStreamInterpreter inputStreamInterpreter,
                                      TAbstractAccessor abstractAccessor) {
        // The superclass starts on the block the interpreter already holds, positioned before its
        // first object.
        super(inputStreamInterpreter.getResponseQueryContent());

        this.currentLogicalIndex = 0;
        this.abstractAccessor = abstractAccessor;

        this.inputStreamInterpreter = inputStreamInterpreter;
        travellingResponseInfoContent = inputStreamInterpreter.getResponseInfoContent();

        // Without a cursor item the handle stays empty and primaryQuantity stays 0, so any block
        // fetch divides by zero in fetchBlockWith.
        if (this.getCursorContentItem(TRAVELLING) != null){
            // Integer.parseInt throws NumberFormatException if the quantity is missing or not
            // numeric.
            this.primaryQuantity = Integer.parseInt(this.getCursorContentItem(TRAVELLING).getQuantity());
            this.cursorHandle = this.getCursorContentItem(TRAVELLING).getHandle();

            // get count if possible
            String cnt = this.getCursorContentItem(TRAVELLING).getCount();
            // A missing or empty count leaves -1, so hasCount reports false.
            if (cnt != null && !cnt.equals("")) {
                this.count = Integer.parseInt(cnt);
            }

            // The collection for all later cursor commands is taken from the first object, and
            // only when the first block holds at least one.
            if (this.getResponseQueryContent() != null && this.getResponseQueryContent().size() > 0) {
                this.collection = this.getResponseQueryContent().get(0).getCollection();
                Precondition.check(this.collection != null && !this.collection.equals(""), "Illegal state, no collection given!");
            }
        }
    }

    /**
     *  Returns true if the underlying TXMLObjectIteratorImpl::hasNext() OR
     *  if in the cursor stream a next object is available.
     *
     * @return  true if a next object of any kind in the iterator exists available false otherwise.
     */
    public boolean hasNext() {

        // Objects still in the loaded block come first; only then is the server cursor consulted.
        boolean result = super.hasNext() || hasNextCursorObject();

        return result;
    }

    /**
     *  Checks if the cursor in the stream has a next object.
     *
     * @return  true if a next cursor object is available, false otherwise.
     */
    protected boolean hasNextCursorObject() {

        boolean result = false;

        // actually, this is sort of unnecessary extra work; we would only
        // need to check next on relative data possibly available in the
        // result. Until wrap-around, this boils down to counting and we might
        // as well just test currentIndex + 1 > primaryQuantity.
        if (this.getCursorContentItem(TRAVELLING) != null) {
            // Reads the cursor item of the most recently interpreted travelling response, so after
            // every fetch it describes that fetched block.
            result = this.getCursorContentItem(TRAVELLING).hasNext();

        } else {
            if (logger.isLoggable(Level.INFO)) {
                logger.info("No cursor content item in " + "hasNextCursorObject() ");
            }
        }

        return result;
    }

    /**
     *  This will not only return the next objects of the current available response, but will
     *  also (if the current response cursor stream is exhausted or not available) address
     *  the underlying {@link TAbstractAccessor} object to get a new response with the desired
     *  objects.
     *
     * @return  the next object.
     *
     * @exception  {@link TNoSuchXMLObjectException}  if no such object is available.
     * @exception  {@link TIteratorException}  if iterator error occurs.
     */
    public TXMLObject next()
            throws TNoSuchXMLObjectException,
                       TIteratorException {

        TXMLObject result = null;

        // Both branches end by advancing currentLogicalIndex, which counts every object returned.
        // Example with primaryQuantity 10: after objects 0 to 9, the fetch for logical index 10
        // loads cursor positions 11 to 20 with local index 0, so super.next() returns logical
        // object 10.
        if (super.hasNext()) {
            result = super.next();
        } else {
            // The server is only asked for a new block when the cursor reports more objects;
            // otherwise the end is reported without a round trip.
            if (this.hasNextCursorObject() == false) {
                throw new TNoSuchXMLObjectException(TResponseMessages.TAJRPE1105);
            }
            // here we always start at the beginning of the iterator block
            this.fetchBlockWith(this.currentLogicalIndex,
                                0, // relative shift for next !
                                false);

            // finally call the next again
            // to receive the now existing object
            result = super.next();
        }

        // increase the current pointer !
        ++this.currentLogicalIndex;

        return result;
    }

    /**
     *  Returns true if the underlying TXMLObjectIteratorImpl::hasPrevious() OR
     *  if in the cursor stream a previous object is available.
     *
     * @return  true if a previous object of any kind in the iterator exists available false otherwise.
     */
    public boolean hasPrevious() {

        boolean result = super.hasPrevious() || hasPreviousCursorObject();

        return result;
    }

    /**
     *  Checks if the cursor in the stream has a previous object.
     *
     * @return  true if a previous cursor object is available, false otherwise.
     */
    protected boolean hasPreviousCursorObject() {

        boolean result = false;

        if (this.getCursorContentItem(TRAVELLING) != null) {
            result = this.getCursorContentItem(TRAVELLING).hasPrevious();
        } else {
            if (logger.isLoggable(Level.INFO)) {
                logger.info(
                            "No cursor content item in " + "hasPreviousCursorObject() ");
            }
        }

        return result;
    }

    /**
     *  This will not only return the previous objects of the current available response, but will
     *  also (if the current response cursor stream is exhausted or not available) address
     *  the underlying {@link TAbstractAccessor} object to get a new response with the desired
     *  objects.
     *
     * @return  the previous object.
     *
     * @exception  {@link TNoSuchXMLObjectException}  if no such object is available.
     * @exception  {@link TIteratorException}  if iterator error occurs.
     */
    public TXMLObject previous()
            throws TNoSuchXMLObjectException,
                       TIteratorException {

        TXMLObject result = null;

        // The object about to be returned is at currentLogicalIndex - 1. With primaryQuantity 10
        // and logical index 10 that is 9: the block at cursor positions 1 to
        // 10 is fetched, the local index set to 9 % 10 + 1 = 10, and super.previous() steps back
        // to local 9.
        if (super.hasPrevious()) {
            result = super.previous();
        } else {
            if (hasPreviousCursorObject() == false) {
                throw new TNoSuchXMLObjectException(TResponseMessages.TAJRPE1106);
            }
            // here we always start at the beginning of the iterator block
            this.fetchBlockWith(this.currentLogicalIndex - 1,
                                1, // relative shift for previous !
                                false);

            // finally call the previous again to receive the now existing object !
            result = super.previous();
        }

        --this.currentLogicalIndex;

        return result;
    }

    /**
     *
     *  If the number of objects remaining in a result collection can be determined, the
     *  method hasCount returns true; otherwise, the method returns false.
     *
     * @return  true if number of objects remaining in a result collection can be determined, false otherwise.
     */
    public boolean hasCount() {
        // A negative count means the server sent none for this cursor.
        if (this.count < 0) {
            return false;
        }

        return true;
    }

    /**
     *  The method returns the number of objects remaining in a result collection if the
     *  number can be determined without an invocation of the server; otherwise, the result
     *  is undefined; it is possible, but not required, to return -1.
     *
     * @return  number of objects remaining in a result collection if the number can be determined without an invocation of the server; -1 otherwise.
     */
    public int getCount() {

        if (! hasCount()) { return -1; }

        return this.count;
    }

    /**
     *  The method checks whether the iterator can move by a given number of positions.
     *
     * @param index  an integer indicating the number of positions by which to move the iterator. The value may be positive (move forwards) or negative (move backwards).
     *
     * @return  true if the index denotes a valid position for the iterator to move false otherwise.
     *
     * @exception  {@link TIteratorException}  (unchecked exception) if an error occurs.
     */
    public boolean canMoveBy(int index)
            throws TIteratorException {

        if (super.canMoveBy(index)) {
            return true;
        } else {
            // currentLogicalIndex + index is the zero-based target; adding 1 turns it into the
            // one-based cursor position. This check may send a request to the server.
            return this.isCursorPossibleAt(this.currentLogicalIndex + index + 1);
        }
    }

    /**
     *  The method moves the iterator by a given number of positions.
     *
     * @param index  an integer indicating the number of positions by which to move the iterator. The value may be positive (move forwards) or negative (move backwards).
     *
     * @exception  {@link TNoSuchXMLObjectException}  if the index does not denote a valid position for the iterator.
     * @exception  {@link TIteratorException}  if an error occurs.
     */
    public void moveBy(int index)
            throws TNoSuchXMLObjectException,
                       TIteratorException {

        this.currentLogicalIndex += index;

        if (super.canMoveBy(index)) {
            super.moveBy(index);
        } else {
            // With allowEnd, a target past the last object yields an empty block instead of an
            // exception; x is the number of objects fetched.
            int x = this.fetchBlockWith(this.currentLogicalIndex,
                                        0, // relative shift for next !
                                        true);
            if (x > 0 && this.getCurrentIndex() <= x) {
                // great, we have it !
                return;
            } else {
                // An empty block comes back when the target is exactly one past the last object
                // and would start a new block. Example with primaryQuantity 10 and 20 objects:
                // target 20 finds nothing at position 21, so the block 11 to 20 is loaded for
                // logical 19 with local index 9, and the increment below moves it to 10, after the
                // last object.
                int y = this.fetchBlockWith(this.currentLogicalIndex - 1,
                                            0, // relative shift for next !
                                            true);
                if (y > 0 && this.getCurrentIndex() < y) {
                    // now we have the previous one; switch to it
                    this.setCurrentIndex(this.getCurrentIndex() + 1);
                    return;
                }
            }

            // restore the logical index and the block holding it
            this.currentLogicalIndex -= index;
            if (this.fetchBlockWith(this.currentLogicalIndex - 1, 0, true) > 0) {
                this.setCurrentIndex(this.getCurrentIndex() + 1);
            }
            TResponseMessages.TAJRPE1107.setParams(new Object[] { new Integer(index) });
            throw new TNoSuchXMLObjectException(TResponseMessages.TAJRPE1107);
        }
    }

    /**
     *  Moves the iterator to the initial state. The handling of
     *  transactions is currently not available. An exception is
     *  thrown in case of error.
     *
     * @exception  {@link TIteratorException}  if iterator error occurs.
     */
    public void reset()
            throws TIteratorException {

        //return cursor to first position
        if (this.primaryQuantity == 0 || this.currentLogicalIndex < this.primaryQuantity) {

            // we can simply run the super method on the current response
            // to move to first position if it is still mapped
            super.reset();

        } else {

            // position = 1 because cursors start counting from 1 !
            this.fetchBlockWith(0, 0, true);
        }

        // The logical index returns to 0 on both paths, matching local index 0 in the first block.
        this.currentLogicalIndex = 0;
    }

    /**
     *  The methods closes the underlying server cursor.
     *
     * @exception  {@link TIteratorException}  if the underlying server cursor has the empty handle, i.e. is null.
     */
    public void close()
            throws TIteratorException {

        // Without a cursor item there is no server cursor to close and close does nothing.
        if (this.getCursorContentItem(TRAVELLING) != null) {
            // this means we have a cursor open in the stream !
            try {
                // invoke close !
                TInputStream inputStream = this.invokeCloseCursor(this.cursorHandle);
                // process results
                this.interpret(inputStream, TRAVELLING);
                // A missing message item counts as success; any return value other than "0"
                // becomes a TIteratorException.
                TMessageContentItem messageContentItem = this.getMessageContentItem(TRAVELLING);
                if (messageContentItem != null) {
                    if (!messageContentItem.getReturnValue().equals("0")) {
                        throw this.newIteratorException(messageContentItem);
                    }
                }
            } catch (TException e) {
                throw new TIteratorException(TResponseMessages.TAJRPE1108, e);
            }
        }
    }

    /////////////////////////////////////////////////////////////////////////
    ///////////////////////// Private Methods ///////////////////////////////
    /////////////////////////////////////////////////////////////////////////

    /**
     *  Fetches the correct block containing the index desired into
     *  the underlying TAbstractIterable's responseQueryContent tree.
     *  <p>
     *  The iterator will calculate the potential block by rounding the
     *  logical index requested by the user to <code>a * primaryQuantity +
     *  1 </code>.
     * @parameter index
     * @parameter rel relative addition to index after fetching ()
     * @parameter allowEnd set equal to true when an Errror 8306 is to be accepted(End of cursor)
     */
    private int fetchBlockWith(int index,
                               int rel,
                               boolean allowEnd)
            throws TIteratorException {

        int result = 0;

        try{
            // Rounds down to the start of the block holding index, on one-based cursor positions.
            // Example with primaryQuantity 10: index 23 gives y = 21 and a local index of 3 + rel.
            // A primaryQuantity of 0 throws ArithmeticException here, which yields 0 when allowEnd
            // is set.
            int y = (index / this.primaryQuantity) * this.primaryQuantity + 1;

            int x = this.fetchBlockAt(y,
                                      this.primaryQuantity,
                                      allowEnd);
            result = x;
            this.setCurrentIndex((index % this.primaryQuantity) + rel);
        } catch(ArithmeticException e){ if(!allowEnd) throw new TIteratorException(TResponseMessages.TAJRPE1116, e); }

        return result;
    }

    /**
     * The implied index begins with 1 at the very first object in the cursor.
     * This is used as a low level method to fetch one exact block of size specified
     * in it's primary quantity.
     * @parameter index
     * @parameter numberOfElements number of objects to fetch
     * @parameter allowEnd set equal to true when an Errror 8306 is to be accepted(End of cursor)
     *
     */
    private int fetchBlockAt(int index,
                             int numberOfElements,
                             boolean allowEnd)
            throws TIteratorException {

        try{
            // invoke !
            TInputStream inputStream = this.invokeFetchCursor(this.cursorHandle,
                                                              index,
                                                              numberOfElements);

            // process results
            this.interpret(inputStream, TRAVELLING);
        } catch (TException e) {
            throw new TIteratorException(TResponseMessages.TAJRPE1109, e);
        }

        // Read from the response just interpreted, which has already replaced the travelling info
        // content even when it reports an error.
        TMessageContentItem messageContentItem = this.getMessageContentItem(TRAVELLING);

        // An error return throws before the local block is replaced, so the superclass keeps the
        // previous block while the cursor item already describes the failed response.
        if (messageContentItem != null) {
            if (allowEnd) {
                if((!messageContentItem.getReturnValue().equals("8306"))
                   && (!messageContentItem.getReturnValue().equals("0")))
                    throw this.newIteratorException(messageContentItem);
            } else {
                if(!messageContentItem.getReturnValue().equals("0")){
                    throw this.newIteratorException(messageContentItem);
                }
            }
        }

        // finally the fetched loop to the proper queryResultList
        this.setResponseQueryContent(inputStreamInterpreter.
                                     getResponseQueryContent().iterator(),
                                     START_AT_END);

        // START_AT_END is provisional; fetchBlockWith overwrites the local index right after.
        // Returns the number of objects now loaded.
        return this.getResponseQueryContent().size();
    }

    /**
     *  This is an important query method to check if the current cursor underlying this
     *  iterator actually <i> can </i> hold a specific index position. Returns false
     *  in case of an error code anything but 8306 (which is an illegal position) or 0 (perfect !);
     *  otherwise true.
     *
     * @params index  the desired position.
     *
     *
     * @return  true if the desired position exists or can be 'scrolled' to, false otherwise.
     */
    private boolean isCursorPossibleAt(int index)
            throws TIteratorException {

        return isCursorPossibleAt(index,
                                  true);
    }

    /**
     * On the 8306 return value the position one before is tried once, so a target just past the
     * last object still counts as reachable, in line with the superclass allowing a move to the
     * after-last position.
     */
    private boolean isCursorPossibleAt(int index, boolean try_before)
            throws TIteratorException {

        boolean result = false;

        // Cursor positions start at 1, so anything below is rejected without contacting the
        // server.
        if (index < 1) {
            return false;
        }

        // Quantity 0 asks for the position without transferring objects, and interpreting into
        // CHECKING leaves the travelling info content and the objects copied into the superclass
        // untouched.
        try {
            // invoke !
            TInputStream inputStream = this.invokeFetchCursor(this.cursorHandle,
                                                              index,
                                                              0 // using no cursors at all !
                          );
            // process results
            this.interpret(inputStream, CHECKING);
        } catch (TException e) {
            throw new TIteratorException(TResponseMessages.TAJRPE1110, e);
        }

        TMessageContentItem messageContentItem = this.getMessageContentItem(CHECKING);

        if (messageContentItem != null) {
            if (messageContentItem.getReturnValue().equals("8306") && try_before){
                return this.isCursorPossibleAt(index - 1, false);
            }else if (messageContentItem.getReturnValue().equals("0")) {
                result = true;
            } else {
                if (logger.isLoggable(Level.INFO)) {
                    logger.info("isCursorPossibleAt(): returnValue=" + messageContentItem.getReturnValue());
                }
                result = false;
            }
        } else {
            //MessageContentItem always present, except when server does not send a Message at all -> sample sax
            if (messageContentItem == null) {
                // A response without any message item is treated as a reachable position.
                return true;
            } else {
                return messageContentItem.getReturnValue().equals("0");
            }
        }
        return result;
    }

    /////////////////////////////////////////////////////////////////////////
    ////////////////////////// Private Helpers //////////////////////////////
    /////////////////////////////////////////////////////////////////////////

    private void interpret(TInputStream stream, int context)
            throws TStreamInterpretException {

        this.inputStreamInterpreter.interpret(stream);

        // Only travelling responses update the content behind hasNext, hasPrevious, close and the
        // message checks of fetchBlockAt.
        if (context == TRAVELLING ) {
            this.travellingResponseInfoContent = this.inputStreamInterpreter.getResponseInfoContent();
        } else { //check or CHECKING
            this.checkingResponseInfoContent = this.inputStreamInterpreter.getResponseInfoContent();
        }
    }

    private TInputStream invokeFetchCursor(String handle,
                                           int position,
                                           int quantity)
            throws TInvocationException {

        TCommandStatement commandStatement = new TCommandStatement(TCommand.CURSOR,
                                                                   TCommandValue.FETCH);
        commandStatement.addCommandParameter(TCommandParameter.HANDLE,
                                             new TCommandParameterValue(handle));
        commandStatement.addCommandParameter(TCommandParameter.POSITION,
                                             new TCommandParameterValue(position));
        commandStatement.addCommandParameter(TCommandParameter.QUANTITY,
                                             new TCommandParameterValue(quantity));

        // Every cursor command goes to the collection taken from the first object in the
        // constructor.
        TInputStream result = this.abstractAccessor.invoke(commandStatement,
                                                           this.collection);

        return result;
    }

    private TInputStream invokeCloseCursor(String handle)
            throws TInvocationException {

        TCommandStatement commandStatement = new TCommandStatement(TCommand.CURSOR,
                                                                   TCommandValue.CLOSE);
        commandStatement.addCommandParameter(TCommandParameter.HANDLE,
                                             new TCommandParameterValue(handle));

        TInputStream result = this.abstractAccessor.invoke(commandStatement,
                                                           this.collection);

        return result;
    }

    /**
     * A null item gives TAJRPE1114 without detail; an empty return value leaves code, text and
     * line text empty. Only the first message line is used.
     */
    private TIteratorException newIteratorException(TMessageContentItem item) {

        TIteratorException result = null;
        if (item == null) {
            return new TIteratorException(TResponseMessages.TAJRPE1114);
        }
        //ReturnValue
        String returnValue = item.getReturnValue();
        //MessageCode
        String messageCode = "";
        if (!returnValue.equals("")) {
            TMessageTextContentItem messageTextContentItem = item.getMessageText();
            messageCode = (messageTextContentItem != null) ? messageTextContentItem.getCode() : "";
        }
        //MessageText
        String messageText = "";
        if (!returnValue.equals("")) {
            TMessageTextContentItem messageTextContentItem = item.getMessageText();
            messageText = (messageTextContentItem != null) ? messageTextContentItem.getText() : "";
        }
        //LineText
        String lineText = "";
        if (!returnValue.equals("")) {
            TMessageLineContentItem messageLineContentItem = item.getMessageLine(0);
            lineText = (messageLineContentItem != null) ? messageLineContentItem.getText() : "";
        }

        result = new TIteratorException(TResponseMessages.TAJRPE1115,
                                        new TAccessFailureException(returnValue,
                                                                    messageCode,
                                                                    messageText,
                                                                    lineText)
                     );

        return result;
    }

    private TMessageContentItem getMessageContentItem(int context) {

        // Item 0 is the first message of the response; when it reports "0", a second message item,
        // if any, takes its place, so its return value and text are what callers check.
        TMessageContentItem result = (TMessageContentItem)
                                     getResponseInfoContent(context).getItem(0, TMessageContentItem.SPECIFIER);

        // if no Message(0000) and a Echo / MessageInsert Tag is present -> get it from TMessageContentItem
        if (result != null && result.getReturnValue().equals("0")) {
            TMessageContentItem resultTemp = (TMessageContentItem)
                                             getResponseInfoContent(context).getItem(1, TMessageContentItem.SPECIFIER);

            if (resultTemp != null) {
                result = resultTemp;
            }

        }

        return result;
    }

    private TResponseInfoContent getResponseInfoContent(int context) {

        TResponseInfoContent result = null;

        if (context == TRAVELLING) {
            result = this.travellingResponseInfoContent;
        } else {
            result = this.checkingResponseInfoContent;
        }

        return result;
    }

    /**
     * Null when the response of that context carries no cursor item. Only TRAVELLING is passed
     * here, since the CHECKING content may still be null.
     */
    private TCursorContentItem getCursorContentItem(int context) {

        TCursorContentItem result = (TCursorContentItem)this.getResponseInfoContent(context).
                                    getItem(0, TCursorContentItem.SPECIFIER);

        return result;
    }
}
