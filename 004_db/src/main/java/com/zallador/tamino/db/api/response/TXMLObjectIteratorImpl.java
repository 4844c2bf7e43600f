package com.zallador.tamino.db.api.response;

import com.zallador.tamino.db.api.message.TResourceId;
import com.zallador.tamino.db.api.objectModel.TIteratorException;
import com.zallador.tamino.db.api.objectModel.TNoSuchXMLObjectException;
import com.zallador.tamino.db.api.objectModel.TXMLObject;
import com.zallador.tamino.db.api.objectModel.TXMLObjectIterator;

import java.util.Iterator;

/**
 * This class implements the interface {@link TXMLObjectIterator}. It provides access to the content of the
 * result of a TQL query via bidirectional iteration over the elements contained in the result.
 * Per default there is no connection to the Tamino server when iterating over the result (usefully for
 * small result sets)
 * For implementation, this class implements iterator over a list of TResponseQueryContent items.
 * 
 **/
public class TXMLObjectIteratorImpl implements TXMLObjectIterator {

    /**
     * Start positions and directions of iterator movement, as used in protected methods
     */
    protected static final int START_AT_BEGIN = 1;
    /**
     * NEXT and PREVIOUS also serve as index offsets 0 and 1 in the fetching iterator's
     * fetchBlockWith, so their values must stay as they are.
     */
    protected static final int START_AT_END = 2;
    protected static final int NEXT = 0;
    protected static final int PREVIOUS = 1;

    /**
     * Creates a new iterator at the defined list of TXMLObjects. The objects of the list are copied into
     * the response query content of this iterator.
     * @see TResponseQueryContent
     */
    public TXMLObjectIteratorImpl(TResponseQueryContent queryContent) {
        // A null content yields an empty iterator rather than an exception.
        if (queryContent == null) {
            // create a queryContent with no content
            queryContent = TResponseContentFactory.getInstance().newResponseQueryContent();
        }
        // References to the objects are copied into this iterator's own content, so later
        // additions to queryContent are not seen here.
        setResponseQueryContent(queryContent.iterator(), START_AT_BEGIN);
    }

    /**
     * Creates a new iterator
     */
    public TXMLObjectIteratorImpl() {
        this(null);
    }

    /**
     * Returns <code>true</code> if this iterator contains more elements.
     */
    public boolean hasNext() {
        // nextIndex lies between elements and ranges from 0 to size. size is the value cached by
        // initIndex.
        return nextIndex < size;
    }

    /**
     * Returns the next element in the iteration.
     * @exception TNoSuchXMLObjectException iteration has no more elements.
     * @exception TIteratorException
     */
    public TXMLObject next() throws TNoSuchXMLObjectException, TIteratorException {
        if (hasNext()) {
            lastMoveDirection = NEXT;
            // The post-increment returns the element at nextIndex and moves past it. previous()
            // pre-decrements, so alternating calls return the same element.
            return responseQueryContent.get(nextIndex++);
        }
        else {
            throw new TNoSuchXMLObjectException(TResponseMessages.TAJRPE1105);
        }
    }

    /**
     * Returns <code>true</code> if this iterator contains more elements in the reverse direction.
     */
    public boolean hasPrevious() {
        return nextIndex > 0;
    }

    /**
     * Returns the previous element in the iteration.
     *
     * @exception TNoSuchXMLObjectException iteration has no more elements.
     * @exception TIteratorException
     */
    public TXMLObject previous() throws TNoSuchXMLObjectException, TIteratorException {
        if (hasPrevious()) {
            lastMoveDirection = PREVIOUS;
            return responseQueryContent.get(--nextIndex);
        }
        else {
            throw new TNoSuchXMLObjectException(TResponseMessages.TAJRPE1106);
        }
    }

    /**
     * Returns <code>true</code> if the count property is set. The default implementation return <code>false
     * </code>.
     */
    public boolean hasCount() {
        return false;
    }

    /**
     * Returns the count property. The default implementation returns <code>-1</code>.
     */
    public int getCount() {
        return -1;
    }

    /**
     * Returns <code>true</code> if this iterator can be moved by the given offset without an error to occur.
     */
    public boolean canMoveBy(int offset) throws TIteratorException {
        int destIndex = nextIndex + offset;
        // size itself is a valid destination, the position after the last element.
        return destIndex >= 0 && destIndex <= size;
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
        if (canMoveBy(offset)) {
            nextIndex += offset;
            // An offset of 0 leaves lastMoveDirection unchanged.
            if (offset < 0) {
                lastMoveDirection = PREVIOUS;
            }
            else if (offset > 0) {
                lastMoveDirection = NEXT;
            }
        }
        else {
            TResourceId resourceId = TResponseMessages.TAJRPE1107;
            resourceId.setParams(new Object[] { new Integer(offset)});
            throw new TNoSuchXMLObjectException(TResponseMessages.TAJRPE1107);
        }

    }

    /**
     * Resets the iterator to the first element in the reults.
     */
    public void reset() throws TIteratorException {
        initIndex(START_AT_BEGIN);
    }

    /**
     * Returns the current index
     */
    protected final int getCurrentIndex() {
        return nextIndex;
    }

    /**
     * There is no bounds check and size is not changed. Callers must keep the value between 0 and
     * size.
     */
    protected final void setCurrentIndex(int currentIndex) {
        this.nextIndex = currentIndex;
    }

    /**
     * Does all necessary closing operations on the Tamino server. The default implementation does nothing.
     */
    public void close() throws TIteratorException {
    }

    //** END of published interface to the user: methods for subclasses are below

    /**
     * Replaces the content of this iterator by the objects of the given iterator and resets the starting
     * position of this iterator. The parameter where has two possible values:<br>
     * - START_AT_BEGIN: Initializes the iterator to start at its begin<br>
     * - START_AT_END: Initializes the iterator to start at its end<br>
     *
     * @param where determines whether to initialize the cursor at the end our at the beginning as described
     * above.
     *
     */
    protected void setResponseQueryContent(Iterator queryContentIterator, int where) {
        // The content is created lazily because this method already runs from the constructor,
        // while the field is still null.
        if (responseQueryContent == null) {
            responseQueryContent = TResponseContentFactory.getInstance().newResponseQueryContent();
        }
        responseQueryContent.clear();
        while (queryContentIterator.hasNext()) {
            responseQueryContent.add((TXMLObject) queryContentIterator.next());
        }
        // initIndex must follow every content change, since size is cached there.
        initIndex(where);
    }

    protected TResponseQueryContent getResponseQueryContent() {
        return responseQueryContent;
    }

    /**
     * Initializes the index. Therefore the containersize has to be set.
     */
    protected void initIndex(int where) {
        if (responseQueryContent == null) {
            nextIndex = 0;
            size = 0;
            return;
        }

        // hasNext and canMoveBy rely on this cached size rather than on the content.
        size = responseQueryContent.size();

        switch (where) {
            case START_AT_BEGIN :
                nextIndex = 0;
                lastMoveDirection = NEXT;
                break;
            case START_AT_END :
                nextIndex = responseQueryContent.size();
                lastMoveDirection = PREVIOUS;
                break;
            default :
                // Any value other than START_AT_BEGIN or START_AT_END is rejected.
                throw new IllegalArgumentException(
                        TResponseMessages.TAJRPE1111.getResourceMessage().getMessageContent());
        }
    }

    //** Protected values

    /**
     * The nature of the last move, either NEXT or PREVIOUS. A value of NEXT means, that the last movement
     * was moving forward, a value of PREVIOUS means, the last movement was moving backwards.
     */
    protected int lastMoveDirection = PREVIOUS;

    /**
     * The content of this iterator
     */
    private TResponseQueryContent responseQueryContent = null;

    /**
     * Size of the list iterated
     */
    private int size = 0;

    /**
     * The index of the object returned by the next call to next(). It is changed by the next/ previous
     * and moveBy calls.
     */
    private int nextIndex = 0;

}
