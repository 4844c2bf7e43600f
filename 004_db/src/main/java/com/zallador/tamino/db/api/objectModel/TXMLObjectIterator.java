package com.zallador.tamino.db.api.objectModel;

/**
 * The interface TXMLObjectIterator is returned by a TResultSet and enables
 * the traversal of the XML object representations within the result set from
 * beginning to end before or behind to the current position.
 * 
 * <br /><br /><i><b>Example:</b> for changing the cursor to XML object 5
 * within the result set:</i>
<pre>
void iteratorExample (TXMLObjectIterator xmlObjectIter)
{
   // current position of the iterator is expected to be at the beginning another
   // prior XML object has been processed.
   xmlObjectIter.hasNext();

   // moves the cursor to the last XML object. Retrieves the 
   // XML object by using the previous() method.
   xmlObjectIter.moveBy(+3);
   TXMLObject txmlObject = xmlObjectIter.previous();

   // moves the cursor to the last XML object.
   xmlObjectIter.moveBy(+2);
}
</pre> 
 */
public interface TXMLObjectIterator {

    /**
     * Tests if there are more XML objects in the iteration
     * 
     * @return true, if one more XML object exists.
     */
    public boolean hasNext();

    /**
     * Returns the next XML object in the iteration. Each successive call
     * leads to the next XML object until all XML objects have been consumed.
     * 
     * @return the returned XML object in the iteration.
     * 
     * @exception TNoSuchXMLObjectException
     *                if no more XML objects exist.
     * @exception TIteratorException
     *                if there has been wrong usage of the iterator.
     */
    public TXMLObject next() throws TNoSuchXMLObjectException,
            TIteratorException;

    /**
     * Tests if there are more previous XML objects in the iteration
     * 
     * @return true, if one more previous XML object exists.
     */
    public boolean hasPrevious();

    /**
     * Returns the previous XML object in the iteration. Each successive call
     * leads to the previous XML object until all XML objects have been
     * consumed.
     * 
     * @return the returned previous XML object in the iteration.
     * 
     * @exception TNoSuchXMLObjectException
     *                if no more XML objects exist.
     * @exception TIteratorException
     *                if there has been wrong usage of the iterator.
     */
    public TXMLObject previous() throws TNoSuchXMLObjectException,
            TIteratorException;

    /**
     * Tells whether this TXMLObjectIterator can return the number of XML
     * objects available.
     * <br><br><b>Note:</b> Some implementation will not support this feature and
     * should thus call getCount() only if the method hasCount() before
     * returns <code>true</code>.
     * 
     * @return true, if the TXMLObjectIterator supports calling getCount()
     */
    public boolean hasCount();

    /**
     * This method will try to determine how many XML objects are available
     * within this TXMLObjectIterator. Depending on the implementation, the
     * execution of this method might be very time consuming and thus should be
     * used with care. Be aware that moving the cursor on this
     * TXMLObjectIterator if not affect the result of this method. Furthermore,
     * the concept of the Iterator is destroyed when you call this method, since
     * it reads and counts all XML objects and then closes the result.
     * <br><br><b>Note:</b> Some implementation will not support this feature and
     * will thus throw a TUnsupportedOperationException. You should thus call
     * getCount() only if the method hasCount() before returns
     * <code>true</code>.
     * 
     * @return the number of elements in the underlying result.
     * 
     * @exception TUnsupportedOperationException
     *                if there is no such feature.
     */
    public int getCount();

    /**
     * Can be used to determine whether the cursor would be within the boundaries
     * of the result set.
     * 
     * @param offset
     *            the 'offset' the cursor should be moved.
     * 
     * @return <code>true</code> if the cursor is moved to the specified XML
     *         object, <code>false</code> otherwise
     * 
     * @exception TIteratorException
     *                if there has been wrong usage of the iterator.
     */
    public boolean canMoveBy(int offset) throws TIteratorException;

    /**
     * Moves the cursor of the current position to the specified offset.
     * 
     * @param offset
     *            the 'offset' the cursor should be moved.
     * 
     * @exception TNoSuchXMLObjectException
     *                if the cursor could not rolled by the specified 'offset'.
     * @exception TIteratorException
     *                if there has been wrong usage of the iterator.
     */
    public void moveBy(int offset) throws TNoSuchXMLObjectException,
            TIteratorException;

    /**
     * Sets the cursor to the very same position as at the time it was created.
     * 
     * @exception TIteratorException
     *                if there has been wrong usage of the iterator.
     */
    public void reset() throws TIteratorException;

    /**
     * Closes this TXMLObjectIterator. The iterator should not be used any more
     * after close has been called.
     * 
     * @throws TIteratorException
     *             if there is a problem closing the underlying query processor
     */
    public void close() throws TIteratorException;
}
