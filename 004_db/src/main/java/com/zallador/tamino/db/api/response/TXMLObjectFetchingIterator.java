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
import com.zallador.tamino.db.api.message.TResourceId;
import com.zallador.tamino.db.api.objectModel.TIteratorException;
import com.zallador.tamino.db.api.objectModel.TNoSuchXMLObjectException;
import com.zallador.tamino.db.api.objectModel.TXMLObject;

/**
 * Extends the {@link TXMLObjectIteratorImpl}. Allows working with big result sets by initialy only
 * holding one block of objects of the result set of a query and by successively reading
 * further blocks using a cursor. <br>
 * When the end of the current block is reached, the block containing the requested logical index
 * is fetched from the server by a fetch cursor command. <br>
 * The hasNext(), next(), hasPrevious() and previous() methods keep the basic method arguments and semantics
 * of the superclass.
 * The logical index gives the logical position in the total result set.
 * 
 **/
class TXMLObjectFetchingIterator extends TXMLObjectIteratorImpl {

    /**
     * To use for the state define if the travelling response info content is used.
     */
    private static int TRAVELLING = 1;

    /**
     * To use for the state define if the checking response info content is used.
     */
    private static int CHECKING = 2;

    /**
     * The travelling response info content of the provided stream interpreter.
     */
    private TResponseInfoContent travellingResponseInfoContent = null;

    /**
     * The checking response info content of the provided stream interpreter.
     */
    private TResponseInfoContent checkingResponseInfoContent = null;

    /**
     * Command statement that is used to invoke a command using Tamino.
     */
    private TCommandStatement commandStatement = null;

    /**
     * The accessor used for accessing the database.
     */
    private TAbstractAccessor abstractAccessor = null;

    /**
     * The collection to be addressed if using cursor request.
     */
    private String collection = null;

    /**
     * Contains the primary quantity of the currently fetched block.
     */
    private int primaryQuantity = 0;

    /**
     * Logical index for the current response query content object within the whole result set.
     * This may exceed the current list size, because further blocks of response items may be
     * fetched.
     * This value is the current position of the iterator 
     * within the whole result set NOT within the current sub list.
     */
    private int currentLogicalIndex;

    /**
     * The count of the objects in the result set as reported by the server.
     */
    private int count = -1;

    /**
     * The unique handle for the cursor associated to the iterator (fetching more elements
     * after the first block.
     */
    private String cursorHandle = "";

    /**
     * Creates a new TXMLObjectFetchingIterator for the response content that the 
     * provided input stream interpreter has interpreted. Collection, primary quantity,
     * cursor handle and count are taken from the cursor content item of that response.
     */
    public TXMLObjectFetchingIterator(TInputStreamInterpreter streamInterpreter, TAbstractAccessor accessor) {
        // The superclass copies the first block into its own content. It substitutes an empty
        // content when the interpreter returns null.
        super(streamInterpreter.getResponseQueryContent());
        
        // init the logical index
        currentLogicalIndex = 0;
        
        this.abstractAccessor = accessor;
        // Field initializers run before this body, so the null initializer declared further down
        // does not reset this assignment.
        this.inputStreamInterpreter = streamInterpreter;
        // This must be set before the check below, because getCursorContentItem reads this info
        // content and would dereference null otherwise.
        travellingResponseInfoContent = streamInterpreter.getResponseInfoContent();
        // With an empty first block nothing is read from the cursor item. Collection then stays
        // null, primaryQuantity 0, cursorHandle empty and count -1.
        if (getResponseQueryContent() != null
                && getResponseQueryContent().size() > 0
                && getCursorContentItem(TRAVELLING) != null) {
            // The collection of the first object becomes the target of every later fetch cursor
            // and close cursor command.
            collection = getResponseQueryContent().get(0).getCollection();
            // Integer.parseInt throws NumberFormatException if the quantity is missing or not
            // numeric. This block size fixes how logical indexes map onto cursor positions.
            primaryQuantity = Integer.parseInt(getCursorContentItem(TRAVELLING).getQuantity());
            cursorHandle = getCursorContentItem(TRAVELLING).getHandle();
            String countStr = getCursorContentItem(TRAVELLING).getCount();
            // A missing or empty count leaves count at -1, so hasCount() reports false.
            if (countStr != null && !countStr.equals("")) {
                count = Integer.parseInt(countStr);
            }

            Precondition
                    .check(collection != null && !collection.equals(""),
                            "Illegal state, no collection given!");
        }
    }

    /**
     * Returns <code>true</code> if the current block or the cursor yields more objects.
     */
    public boolean hasNext() {
        // The local block is checked first. The cursor item is only asked once that block is
        // exhausted.
        return super.hasNext() || hasNextCursorObject();
    }
    
   
    /**
     * If a cursor is present, checks if the cursor yielded at least one more object.
     */
    protected boolean hasNextCursorObject() {
        // The cursor item comes from the latest travelling response, so it reflects the block
        // fetched last.
        if (getCursorContentItem(TRAVELLING) != null) {
            return getCursorContentItem(TRAVELLING).hasNext();
        }

        if (logger.isLoggable(Level.WARNING)) {
            logger.warning("No cursor content item in hasNextCursorObject() ");
        }
        return false;
    }

    /**
     * Returns the next element in the iteration.
     */
    public TXMLObject next() throws TNoSuchXMLObjectException, TIteratorException {
        TXMLObject nextObject = null;

        if (super.hasNext()) {
            nextObject = super.next();
        }
        else if (hasNextCursorObject()) {
            // fetch the block containing the current logical index
            fetchBlockWith(currentLogicalIndex, NEXT, false);
            // With offset NEXT the index is set to the logical index inside the block. With
            // primaryQuantity 10 and logical index 10, positions 11 to 20 are fetched and
            // super.next() returns block index 0.
            nextObject = super.next();
        }
        else {
            throw new TNoSuchXMLObjectException(TResponseMessages.TAJRPE1105);
        }

        // The index is incremented only after an object was obtained, so a thrown exception leaves
        // it unchanged.
        currentLogicalIndex++;
        return nextObject;
    }

    /**
     * Returns <code>true</code> if this fetching iterator contains more elements in the reverse direction.
     */
    public boolean hasPrevious() {
        return super.hasPrevious() || hasPreviousCursorObject();
    }

    /**
     * If a cursor is present, checks if the cursor yielded at least one previous object.
     */
    protected boolean hasPreviousCursorObject() {
        if (getCursorContentItem(TRAVELLING) != null) {
            return getCursorContentItem(TRAVELLING).hasPrevious();
        }

        if (logger.isLoggable(Level.WARNING)) {
            logger.warning("No cursor content item in hasPreviousCursorObject() ");
        }
        return false;
    }

    /**
     * Returns the previous element in this fetching iterator.
     */
    public TXMLObject previous() throws TNoSuchXMLObjectException, TIteratorException {
        TXMLObject previousObject = null;
        // The index is decremented first because the object to return sits at the new logical
        // index, which the fetch below must address.
        currentLogicalIndex--;

        if (super.hasPrevious()) {
            // backward one step
            previousObject = super.previous();
        }
        else if (hasPreviousCursorObject()) {
            // fetch the block containing the new logical index
            fetchBlockWith(currentLogicalIndex, PREVIOUS, false);
            // The PREVIOUS offset places the index one past the wanted element, so
            // super.previous() steps back onto it. With primaryQuantity 10, going from logical 10
            // to 9 fetches positions 1 to 10, sets index 9 + 1 = 10 and returns element 9.
            previousObject = super.previous();
        }
        else {
            currentLogicalIndex++;
            throw new TNoSuchXMLObjectException(TResponseMessages.TAJRPE1106);
        }
        return previousObject;
    }

    /**
     * Returns <code>true</code> if the count property is set.
     */
    public boolean hasCount() {
        // A negative count means the server reported none.
        if (count < 0) {
            return false;
        }
        else {
            return true;
        }
    }

    /**
     * Returns the count property.
     */
    public int getCount() {
        if (!hasCount()) {
            return -1;
        }

        return count;
    }

    /**
     * Returns <code>true</code> if this iterator can be moved by the given offset without an error to occur.
     */
    public boolean canMoveBy(int offset) throws TIteratorException {
        // first, check if this superclass can move to the given offset
        if (super.canMoveBy(offset)) {
            return true;
        }

        // second, check, if the server can move to the given offset
        // therefore we have to take the logical index and to check, if a fetch cursor call for this index
        // does return 8306
        int destIndex = currentLogicalIndex + offset;
        // Logical indexes start at 0 and cursor positions at 1, hence the +1. On 8306,
        // isCursorPossibleAt retries one position lower, so the place just after the last object
        // also counts as reachable. With 25 objects, destination 25 checks position 26, then 25.
        return isCursorPossibleAt(destIndex + 1);
    }

    /**
     * Moves this iterator by the given offset. Use positive values to move forward, a negative value to
     * move backwards in this iterator. A value of <code>0</code> will let this iterator on its current position.
     *
     * @param offset the number of elements to move in this iterator.
     * @exception TNoSuchXMLObjectException
     * @exception TIteratorException
     */
    public void moveBy(int offset) throws TNoSuchXMLObjectException, TIteratorException {
        // logical movement
        currentLogicalIndex += offset;
        // first, try to move within super class
        if (super.canMoveBy(offset)) {
            // do the move. This also sets the lastMoveDirection
            super.moveBy(offset);
            return;
        }
        // second, try to move by fetching the block containing the current logical index from the server
        int returnValue = fetchBlockWith(currentLogicalIndex, NEXT, true);
        // Only a non-empty block holding the destination counts as reached. A range error 8306
        // does not throw here and falls through to the next attempt.
        if (returnValue > 0 && getCurrentIndex() >= 0 && getCurrentIndex() <= returnValue) {
            return;
        }
        // third, try to fetch the block containing the index before the destination
        returnValue = fetchBlockWith(currentLogicalIndex - 1, NEXT, true);
        if (returnValue > 0) {
            // step behind the element before the destination
            setCurrentIndex(getCurrentIndex() + 1);
            if (getCurrentIndex() >= 0 && getCurrentIndex() <= returnValue) {
                return;
            }
        }
        // restore the logical index and a block containing it
        currentLogicalIndex -= offset;
        if (fetchBlockWith(currentLogicalIndex - 1, NEXT, true) > 0) {
            setCurrentIndex(getCurrentIndex() + 1);
        }
        // so far we could not reach the given destination: in this case, we can only throw an exception
        TResourceId resourceId = TResponseMessages.TAJRPE1107;
        // The offset is set as parameter of the shared resource id before it is thrown.
        resourceId.setParams(new Object[] { new Integer(offset) });
        throw new TNoSuchXMLObjectException(TResponseMessages.TAJRPE1107);
    }

        /**
     * Resets the iterator to the first element of the result set. If the current position is not within
     * the first block, the first block is fetched from the server.
     */
    public void reset() throws TIteratorException {
        // check if the start lies within the first block
        // it calculates from 0 to primaryQuantity-1. Both inclusively
        if (primaryQuantity == 0 || currentLogicalIndex < primaryQuantity) {
            super.reset();
            currentLogicalIndex = 0;
            return;
        }
        // fetch the block at index 0 to primaryQuantity-1
        fetchBlockWith(0, NEXT, true);
        currentLogicalIndex = 0;
    }

    /**
     * Does all necessary closing operations on the Tamino server.
     */
    public void close() throws TIteratorException {
        // Do a close only when a cursor content item is present
        if (getCursorContentItem(TRAVELLING) != null) {
            // The close uses the handle read in the constructor. Any return value other than "0"
            // becomes an exception.
            try {
                // Call the invoke close cursor method
                TInputStream inStream = invokeCloseCursor(cursorHandle);

                interpret(inStream, TRAVELLING);
                TMessageContentItem messageItem = getMessageContentItem(TRAVELLING);
                if (messageItem != null
                        && !messageItem.getReturnValue().equals("0")) {
                    throw newIteratorException(messageItem);
                }
            } catch (TException e) {
                // a TException is converted into a TIteratorException
                throw new TIteratorException(TResponseMessages.TAJRPE1108, e);
            }
        }
    }

    /**
     * Fetches the block containing the provided logical index. After the block is fetched, the currentIndex
     * is set to the position of the logical index inside the block, moved by indexMoveOffset.
     *
     * @return size of the fetched block
     *
     * @param indexMoveOffset defines the offset added to the position inside the fetched block to use as new
     * current index.
     * @exception TIteratorException
     */
    private int fetchBlockWith(
            int logicalIndex,
            int indexMoveOffset,
            boolean suppressServerExceptionOnFail)
            throws TIteratorException {
        int currentBlockIndex;
        // Integer division maps a 0-based logical index to a 1-based cursor start. With
        // primaryQuantity 10, logical index 23 gives block 2, positions 21 to 30 and block index 3
        // plus the offset. Division truncates toward zero, so -1 maps to block 0 and block index
        // -1. A primaryQuantity of 0 raises ArithmeticException.
        try {
            // the current block index, starting with 0
            currentBlockIndex = logicalIndex / primaryQuantity;
            // get the block
            int blockSize =
                    fetchBlockAt(
                            currentBlockIndex * primaryQuantity + 1,
                            primaryQuantity,
                            suppressServerExceptionOnFail);
            // set the current index inside the block as current index
            // % = modulo
            setCurrentIndex((logicalIndex % primaryQuantity) + indexMoveOffset);
            // The index is set after fetchBlockAt because that call leaves the new block
            // positioned at its end. It is not checked against the fetched size.
            return blockSize;
        } catch (ArithmeticException exeption) {
            // Only a division by zero reaches here. With suppression it is reported as an empty
            // block instead of an exception.
            if (suppressServerExceptionOnFail) {
                // in this case, the primary quantity is zero
                return 0;
            }
            throw new TIteratorException(TResponseMessages.TAJRPE1116, exeption);
        }
    }

    /**
     * Fetchs at the given start position of the cursor. If the quantity is bigger then the rest of the
     * cursor, the list will have be size of the rest. The cursor must be open. The current index has to be
     * set by the caller after this call.
     *
     * @return size of the fetched block
     * @param logicalStartPosition the cursor position used for the fetch call, starting with 1.
     * @param suppressServerException if set, the return value 8306 (cursor range error) is not treated as
     * an error.
     * @exception TIteratorException
     */
    private int fetchBlockAt(int logicalStartPosition, int quantity, boolean suppressServerException)
            throws TIteratorException {
        try {
            // Call the fetch in the cursor class to invoke the fetch cursor command
            TInputStream inStream = invokeFetchCursor(cursorHandle, logicalStartPosition, quantity);

            // Call the interpret in this cursor class for the return value stream
            interpret(inStream, TRAVELLING);
        } catch (TException e) {
            throw new TIteratorException(TResponseMessages.TAJRPE1109, e);
        }
        // Check for the return value of the 'fetch cursor' command.
        // If the return value is not '0' , a TIteratorException is thrown.
        TMessageContentItem messageItem = getMessageContentItem(TRAVELLING);
        // A response without a message item is treated as success.
        if (messageItem != null) {
            if (suppressServerException) {
                // 8306 is the cursor range error. When suppressed it passes, and the block is
                // still replaced by whatever the response carried.
                if (!messageItem.getReturnValue().equals("8306")
                        && !messageItem.getReturnValue().equals("0")) {
                    throw newIteratorException(messageItem);
                }
            }
            else {
                if (!messageItem.getReturnValue().equals("0")) {
                    throw newIteratorException(messageItem);
                }
            }
        }
        // The local block is replaced by the newly interpreted objects, positioned at its end.
        // Callers must set the current index afterwards.
        setResponseQueryContent(inputStreamInterpreter.getResponseQueryContent().iterator(), START_AT_END);
        return getResponseQueryContent().size();
    }

    /**
     * Checks, if the cursor can be set at the given position. If the position is out of range, the
     * server returns the error "8306".
     */
    private boolean isCursorPossibleAt(int position) throws TIteratorException {
        return isCursorPossibleAt(position, true);
    }

    /**
     * Checks the given position. If the server returns the error 8306 and repeadOnError is set, the check
     * is repeated once for the position before.
     */
    private boolean isCursorPossibleAt(int position, boolean repeadOnError) throws TIteratorException {
        // Cursor positions start at 1, so lower positions fail without a server call.
        if (position < 1) {
            return false;
        }
        try {
            // Call the fetch in the cursor class to invoke the fetch cursor command
            TInputStream inStream = invokeFetchCursor(cursorHandle, position, 0);
            // Call the interpret in this cursor class for the return value stream
            interpret(inStream, CHECKING);
        } catch (TException e) {
            throw new TIteratorException(TResponseMessages.TAJRPE1110, e);
        }
        TMessageContentItem messageItem = getMessageContentItem(CHECKING);
        if (messageItem != null) {
            if (messageItem.getReturnValue().equals("8306")
                    && repeadOnError) {
                // The check is retried once with repeating switched off, so the recursion stops
                // after one step back. Position 1 retried becomes 0 and yields false.
                return isCursorPossibleAt(position - 1, false);
            }
            else if (!messageItem.getReturnValue().equals("0")) {
                if (logger.isLoggable(Level.WARNING)) {
                    logger.warning("isCursorPossibleAt(): returnValue=" + messageItem.getReturnValue());
                }
                return false;
            }
            else {
                return true;
            }
        }
        // no return value found: assume it's ok
        if (messageItem == null) {
            return true;
        }
        else {
            return messageItem.getReturnValue().equals("0");
        }
    }

    /**
     * Interpret the given TInputStream. If the stream does not contain the correct format, an
     * TStreamInterpretException is thrown.
     */
    private void interpret(TInputStream inputStream, int state) throws TStreamInterpretException {
        // Any state other than TRAVELLING updates the checking info content.
        inputStreamInterpreter.interpret(inputStream);
        if (state == TRAVELLING) {
            travellingResponseInfoContent = inputStreamInterpreter.getResponseInfoContent();
        }
        else {
            checkingResponseInfoContent = inputStreamInterpreter.getResponseInfoContent();
        }
    }

    /**
     * Invokes a cursor fetch command and returns the resulting input stream.
     */
    private TInputStream invokeFetchCursor(String cursorHandle, int position, int quantity)
            throws TInvocationException {
        // Fill the TCommandStatement
        TCommandStatement commandStatement =
                new TCommandStatement(TCommand.CURSOR, TCommandValue.FETCH);
        commandStatement.addCommandParameter(
                TCommandParameter.HANDLE,
                new TCommandParameterValue(cursorHandle));
        commandStatement.addCommandParameter(
                TCommandParameter.POSITION,
                new TCommandParameterValue(position));
        commandStatement.addCommandParameter(
                TCommandParameter.QUANTITY,
                new TCommandParameterValue(quantity));

        // The collection comes from the first object of the initial block. The local
        // commandStatement hides the field of the same name.
        return abstractAccessor.invoke(commandStatement, collection);
    }

    /**
     * Invokes a cursor close command and returns the resulting input stream.
     */
    private TInputStream invokeCloseCursor(String cursorHandle) throws TInvocationException {
        // Fill the TCommandStatement
        TCommandStatement commandStatement =
                new TCommandStatement(TCommand.CURSOR, TCommandValue.CLOSE);
        commandStatement.addCommandParameter(
                TCommandParameter.HANDLE,
                new TCommandParameterValue(cursorHandle));

        return abstractAccessor.invoke(commandStatement, collection);
    }

    /**
     * Creates a new TIteratorException based on a message item.
     */
    private TIteratorException newIteratorException(TMessageContentItem messageItem) {
        if (messageItem == null) {
            return new TIteratorException(TResponseMessages.TAJRPE1114);
        }
        else {
            // An empty return value leaves the error code and both texts empty.
            String returnValue = messageItem.getReturnValue();
            String errorCode = "";
            if (!returnValue.equals("")) {
                TMessageTextContentItem messageTextContentItem = messageItem.getMessageText();
                if (messageTextContentItem == null) {
                    errorCode = "";
                }
                else {
                    errorCode = messageTextContentItem.getCode();
                }
            }
            String generalMessageText = "";
            if (!returnValue.equals("")) {
                TMessageTextContentItem messageTextContentItem = messageItem.getMessageText();
                if (messageTextContentItem == null) {
                    generalMessageText = "";
                }
                else {
                    generalMessageText = messageTextContentItem.getText();
                }
            }
            String specificMessageText = "";
            if (!returnValue.equals("")) {
                // Only the first message line is used as the specific text.
                TMessageLineContentItem messageLineContentItem = messageItem.getMessageLine(0);
                if (messageLineContentItem == null) {
                    specificMessageText = "";
                }
                else {
                    specificMessageText = messageLineContentItem.getText();
                }
            }
            return new TIteratorException(
                    TResponseMessages.TAJRPE1115,
                    new TAccessFailureException(
                            returnValue,
                            errorCode,
                            generalMessageText,
                            specificMessageText));
        }
    }

    /**
     * Gets the TMessageContentItem of a specific state.
     */
    private TMessageContentItem getMessageContentItem(int state) {
        // take the first message item
        TMessageContentItem messageItem =
                (TMessageContentItem) getResponseInfoContent(state).getItem(
                        0,
                        TMessageContentItem.SPECIFIER);

        // On success a second message, if present, replaces the first. Callers then judge success
        // by that message's return value.
        if (messageItem != null && messageItem.getReturnValue().equals("0")) {
            // In case of success (return value 0) a second message may be available
            // that contains additional information. Therefore check for such a 2nd message.
            TMessageContentItem messageItem2 =
                    (TMessageContentItem) getResponseInfoContent(state).getItem(
                            1,
                            TMessageContentItem.SPECIFIER);
            if (messageItem2 != null) {
                messageItem = messageItem2;
            }
        }

        return messageItem;
    }

    /**
     * Gets the response info content of a specific state.
     */
    private TResponseInfoContent getResponseInfoContent(int state) {
        // Any state other than TRAVELLING returns the checking content.
        if (state == TRAVELLING) {
            return travellingResponseInfoContent;
        }
        return checkingResponseInfoContent;
    }

    /**
     * Gets the TCursorContentItem from the response info content of a specific state.
     */
    private TCursorContentItem getCursorContentItem(int state) {
        // The info content for the state must already be set; the checking one stays null until
        // the first position check. Only the first cursor item is used.
        return (TCursorContentItem) getResponseInfoContent(state).getItem(0, TCursorContentItem.SPECIFIER);
    }

    /**
     * The stream interpreter used to interpret the input stream received from the server.
     */
    private TInputStreamInterpreter inputStreamInterpreter = null;

    /**
     * Used to determine if the precondition constraints should be checked
     */
    private static final boolean PRE_CHECK =
            Precondition.isEnabled(TXMLObjectFetchingIterator.class);

    /**
     * Used to determine if the postcondition constraints should be checked
     */
    private static final boolean POST_CHECK =
            Postcondition.isEnabled(TXMLObjectFetchingIterator.class);

    /**
     * The name of this class.
     */
    private static final String LOG_NAME = LoggerUtil.getThisClassName();
    /**
     * Logging field for the class
     */
    private static Logger logger = LoggerFactory.getLogger(LOG_NAME, "$Revision: 1.32 $");

}
