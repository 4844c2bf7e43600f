package com.zallador.tamino.db.api.response;

import com.zallador.tamino.db.api.objectModel.TIteratorException;
import com.zallador.tamino.db.api.objectModel.TNoSuchXMLObjectException;
import com.zallador.tamino.db.api.objectModel.TXMLObject;
import com.zallador.tamino.db.api.objectModel.TXMLObjectIterator;

import java.util.Iterator;

/**
 * Iterator over {@link com.zallador.tamino.db.api.objectModel.TXMLObject} instances.
 * The objects are contained in the response content's query content.
 *
 * <p>
 * The iterator is created in the <i>before first element </i> state. This  means that there is no current element in
 * the iterator and that the next element is the first element from the iterator.
 * </p>
 * <p>
 * The element <code>null</code> can be part of the iterator and considered to be a valid element. <code>null</code>
 * is returned by <code>next()</code> just like any other array cell.
 * </p>
 * <p>
 * Iterator returns the original objects in the sequence they are available and does not make a copy
 * of the content.
 * </p>
 * <p>
 * Users who want to use the iterator must ensure themselves that it is meaningful
 * to do so. The iterator fetches its objects from an array
 * of objects. If the array changes because the user changes the objects,
 * the changes will be reflected in the iterator immediately after changing
 * the object. The common sense should be used.
 * </p>
 * <p>
 * In addition to removing the last object, the need to extend
 * the functionality of the iterator object must be analyzed. The
 * responsibility of this simple and lightweight decorator shall
 * not be extended.
 * </p>
 *
 *
 */
public class TXMLObjectIteratorImpl
        implements TXMLObjectIterator {

    protected static final int START_AT_BEGIN = 1;
    protected static final int START_AT_END = 2;

    protected static final int NEXT = 0;
    protected static final int PREVIOUS = 1;

    /**
     * Direction of the last move, either NEXT or PREVIOUS.
     */
     protected int lastMoveDirection = START_AT_BEGIN;

     private TResponseQueryContent responseQueryContent = null;

     // index of next query content.
     private int size = 0;
     /**
      * nextIndex is the position of the object next() returns, and previous() returns the one
      * before it; it stays within 0 to size. size is cached by initIndex, so changes to the
      * content are not seen until initIndex runs again.
      */
     private int nextIndex = 0;

     /**
      * Instantiates an iterator over an empty query content.
      */
     public TXMLObjectIteratorImpl() {
          this(null);
     }

     /**
      * Instantiates an iterator over an internal copy of the given query content.
      * Note that this constructor makes a shallow copy of the given
      * instance of <code>TResponseQueryContent</code> by calling iterator().
      * Thus, for any concurrent modifications, these will not be affecting
      * the iterated objects in this implementation and this object will not
      * be a so-called live-view onto the source query content.
      *
      * @param responseQueryContent the given query content is used to recreate
      *            the response set and will not become part of the iterator.
     */
     public TXMLObjectIteratorImpl(TResponseQueryContent responseQueryContent) {

          if (responseQueryContent == null) {
               // Null is treated as an empty query content.
               responseQueryContent = TResponseContentFactory.getInstance().newResponseQueryContent();
          }
          // Objects are copied through the iterator into this iterator's own content object.
          this.setResponseQueryContent(responseQueryContent.iterator(), START_AT_BEGIN);
     }

     public boolean hasNext() {
          return this.nextIndex < this.size;
     }

     public TXMLObject next()
             throws TNoSuchXMLObjectException,
                 TIteratorException {

          if (this.hasNext()) {
               this.lastMoveDirection = NEXT;
               return this.responseQueryContent.get(this.nextIndex++);
          }

          throw new TNoSuchXMLObjectException(TResponseMessages.TAJRPE1105);
     }

     public boolean hasPrevious() {
          return this.nextIndex > 0;
     }

     public TXMLObject previous()
             throws TNoSuchXMLObjectException,
                 TIteratorException {

          if (this.hasPrevious()) {
               this.lastMoveDirection = PREVIOUS;
               // Pre-decrement, so previous() right after next() returns the same object again.
               return this.responseQueryContent.get(--this.nextIndex);
          }

          throw new TNoSuchXMLObjectException(TResponseMessages.TAJRPE1106);
     }

     /**
      * Does nothing for this iterator.
      *
      * @return false
      *
      */
     public boolean hasCount() {
          return false;
     }

     /**
      * Does nothing for this iterator.
      *
      * @return -1
      *
      */
     public int getCount() {
          return -1;
     }

     public boolean canMoveBy(int index)
             throws TIteratorException {

          int currentIndex = this.nextIndex + index;

          // The upper bound is inclusive: nextIndex == size is the after-last position. Example
          // with size 5 and nextIndex 2: moveBy(3) is allowed, moveBy(4) is not.
          return (currentIndex >= 0 && currentIndex <= this.size);
     }

     public void moveBy(int index)
             throws TNoSuchXMLObjectException,
                 TIteratorException {

          if (! this.canMoveBy(index)) {
               TResponseMessages.TAJRPE1107.setParams(new Object[] { new Integer(index) });
               throw new TNoSuchXMLObjectException(TResponseMessages.TAJRPE1107);
          }

          this.nextIndex += index;

          // A move by 0 keeps the previous direction.
          if (index < 0) {
               this.lastMoveDirection = PREVIOUS;
          } else
          if (index > 0) {
               this.lastMoveDirection = NEXT;
          }
     }

     /**
      * This iterator iterates over objects that will not change because of
      * other events in the system. Thus, calling reset leaves the objects
      * unchanged and no exception can be thrown.
      *
     */
     public void reset()
             throws TIteratorException {

          this.initIndex(START_AT_BEGIN);
     }

     protected final int getCurrentIndex(){
          return this.nextIndex;
     }

     /**
      * No range check; the index methods assume callers keep the value within 0 to size.
      */
     protected final void setCurrentIndex(int currentIndex){
          this.nextIndex = currentIndex;
     }

     /**
      * Closes nothing for this iterator.
      */
     public void close()
             throws TIteratorException {
         //isn't anything to be closed
      }

     protected void setResponseQueryContent(Iterator responseQueryContentIterator, int positionMode) {

          if (this.responseQueryContent == null) {
               this.responseQueryContent = TResponseContentFactory.
                                           getInstance().
                                           newResponseQueryContent();
          }

          // The existing content object is cleared and refilled rather than replaced, so a
          // reference from getResponseQueryContent sees the new objects.
          this.responseQueryContent.clear();

          while (responseQueryContentIterator.hasNext()) {
               // Every element must be a TXMLObject; anything else throws ClassCastException.
               this.responseQueryContent.add((TXMLObject)responseQueryContentIterator.next());
          }

          this.initIndex(positionMode);
     }

     protected TResponseQueryContent getResponseQueryContent() {

          return this.responseQueryContent;
     }

     protected void initIndex(int positionMode) {

          if (this.responseQueryContent == null) {
               this.nextIndex = 0;
               this.size = 0;

               return;
          }

          this.size = this.responseQueryContent.size();

          // Also sets lastMoveDirection: after a START_AT_END load the iterator counts as having
          // last moved backwards.
          switch (positionMode) {
               case START_AT_BEGIN:
                    this.nextIndex = 0;
                    this.lastMoveDirection = NEXT;
                    break;
               case START_AT_END:
                    this.nextIndex = this.responseQueryContent.size();
                    this.lastMoveDirection = PREVIOUS;
                    break;
               default:
                    throw new IllegalArgumentException(TResponseMessages.TAJRPE1111.getResourceMessage().getMessageContent());
          }
     }
}
