package com.zallador.tamino.db.api.objectModel;

/**
 * Iterates over the non-XML objects of a response, in the same way as
 * <code>TXMLObjectIterator</code> iterates over XML objects.
 */
public interface TNonXMLObjectIterator {

    /**
     * @return true if there is a next non-XML object
     */
    public boolean hasNext();

    /**
     * @return the next non-XML object
     */
    public TNonXMLObject next() throws TNoSuchNonXMLObjectException,
            TIteratorException;

    /**
     * @return true if there is a previous non-XML object
     */
    public boolean hasPrevious();

    /**
     * @return the previous non-XML object
     */
    public TNonXMLObject previous() throws TNoSuchNonXMLObjectException,
            TIteratorException;

    /**
     * @return true if the cursor can be moved by the given offset
     */
    public boolean canMoveBy(int offset) throws TIteratorException;

    /**
     * Moves the cursor by the given offset.
     */
    public void moveBy(int offset) throws TNoSuchNonXMLObjectException,
            TIteratorException;

    /**
     * Moves the cursor before the first non-XML object.
     */
    public void reset() throws TIteratorException;

    /**
     * Closes the iterator and frees its resources.
     */
    public void close() throws TIteratorException;
}
