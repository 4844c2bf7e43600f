package com.zallador.tamino.db.api.response;

import com.zallador.tamino.db.api.accessor.TAbstractAccessor;
import com.zallador.tamino.db.api.command.TCommand;
import com.zallador.tamino.db.api.command.TCommandStatement;
import com.zallador.tamino.db.api.command.TCommandValue;
import com.zallador.tamino.db.api.common.TException;
import com.zallador.tamino.db.api.invocation.TInvocationException;
import com.zallador.tamino.db.api.io.TInputStream;
import com.zallador.tamino.db.api.objectModel.TIteratorException;
import com.zallador.tamino.db.api.objectModel.TNoSuchNonXMLObjectException;
import com.zallador.tamino.db.api.objectModel.TNoSuchXMLObjectException;
import com.zallador.tamino.db.api.objectModel.TNonXMLObject;
import com.zallador.tamino.db.api.objectModel.TNonXMLObjectIterator;
import com.zallador.tamino.db.api.objectModel.TXMLObject;
import com.zallador.tamino.db.api.objectModel.TXMLObjectIterator;

/**
 * Wraps an XML object iterator. Each next or previous fetches the non-XML document behind an XML
 * object with its own RETRIEVE call through the accessor. hasNext, hasPrevious, canMoveBy, moveBy,
 * reset and close are passed straight to the wrapped iterator.
 */
public class TNonXMLObjectIteratorImpl implements TNonXMLObjectIterator {
	/**E*
	 *
	 * Creates a new TNonXMLObjectIteratorImpl
	 *
	 *F*/

	/**F*
	 *
	 * Erzeugt ein neues, leeres TNonXMLObjectIteratorImpl-Objekt.
	 *
	 *F*/
	public TNonXMLObjectIteratorImpl() {
		// Wraps a new XML object iterator with no accessor. TResponseBody keeps such an instance
		// as its shared default.
		this(new TXMLObjectIteratorImpl(), null);
	}
	
	/**F*
	 *
	 * Erzeugt einen neuen TNonXMLObjectIteratorImpl, der zu der gegebenen TXMLObjectIterator-Instanz
	 * mit dem Hilfs-Accessor einen Iterator erzeugt und die Positionseigenschaften dieses 
	 * zugrunde liegenden Iterators übernimmt.
	 * @param xmlObjectIterator, <tt>TXMLObjectIterator</tt>, hiervon auszugehender Iterator [frei]
	 * @param abstractAccessor, <tt>TAbstractAccessor</tt>, Accessor wird für das Nachladen
	 *        der Objekte benötigt [HFS]
	 *F*/

	/**E*
	 *
	 * Creates a new TNonXMLObjectIteratorImpl which will use an existing TXMLObjectIterator instance
	 * to obtain the non-XML objects wrapped by XMLObjects. An abstract accessor is needed to
	 * retrieve each non-XML object lazily.
	 * @param xmlObjectIterator, <tt>TXMLObjectIterator</tt>, iterator to use [free]
	 * @param abstractAccessor, <tt>TAbstractAccessor</tt> is needed when lazy, sub-sequential
	 *        calls are performed [HFS]
	 *
	 *F*/
	public TNonXMLObjectIteratorImpl(TXMLObjectIterator xmlObjectIterator, TAbstractAccessor abstractAccessor) {
		this.xmlObjectIterator = xmlObjectIterator;
		this.abstractAccessor = abstractAccessor;
	}

	//Precondition: none
	//Postcondition: returns value of last set fields
	public boolean hasNext() {
		return this.xmlObjectIterator.hasNext();
	}

	//Precondition: none
	//Postcondition: returns value of last set fields, invokes actual next method
	public TNonXMLObject next() throws TNoSuchNonXMLObjectException, TIteratorException {
		if (this.hasNext()) {
			TNonXMLObject result = null;
			TException exception = null;
			
			//lazily fetch the next non-XML object by walking the underlying XMLObjectIterator
			//until a non-XML object could be obtained or the iterator is exhausted.
			//Only the exception of the last failed attempt is reported.
			while (result == null && this.hasNext()) {
				try {
					result = this.retrieveNonXMLObject(this.xmlObjectIterator.next());
					// A success clears the failure recorded for earlier elements. Those elements
					// are skipped silently, and the wrapped iterator stays advanced past them.
					exception = null;
				} catch (TNoSuchXMLObjectException tNoSuchXMLObjectException) {
					exception = tNoSuchXMLObjectException;
				} catch (TInvocationException tInvocationException) {
					exception = tInvocationException;
				}
			}
			
			// Reached only when the last element tried failed and no next element remains. A
			// missing XML object becomes TNoSuchNonXMLObjectException, and an invocation failure
			// becomes TIteratorException.
			if (exception != null) {
				if (exception instanceof TNoSuchXMLObjectException) {
					throw new TNoSuchNonXMLObjectException(TResponseMessages.TAJRPE1102, exception);
				} else {
					throw new TIteratorException(TResponseMessages.TAJRPE1101, exception);
				}
			} else {
				return result;
			}
		} else {
			// With no next element this throws; it never returns null.
			throw new TNoSuchNonXMLObjectException(TResponseMessages.TAJRPE1101);
		}
	}

	//Precondition: none
	//Postcondition: returns value of last set fields
	public boolean hasPrevious() {
		return this.xmlObjectIterator.hasPrevious();
	}

	//Precondition: none
	//Postcondition: returns value of last set fields, invokes actual previous method
	public TNonXMLObject previous() throws TNoSuchNonXMLObjectException, TIteratorException {
		if (this.hasPrevious()) {
			TNonXMLObject result = null;
			TException exception = null;

			//lazily fetch the previous non-XML object by walking the underlying XMLObjectIterator
			//backwards until a non-XML object could be obtained or the iterator is exhausted.
			//Only the exception of the last failed attempt is reported.
			while (result == null && this.hasPrevious()) {
				try {
					result = this.retrieveNonXMLObject(this.xmlObjectIterator.previous());
					exception = null;
				} catch (TNoSuchXMLObjectException tNoSuchXMLObjectException) {
					exception = tNoSuchXMLObjectException;
				} catch (TInvocationException tInvocationException) {
					exception = tInvocationException;
				}
			}

			// Same mapping as in next, but with the messages for the backward direction.
			if (exception != null) {
				if (exception instanceof TNoSuchXMLObjectException) {
					throw new TNoSuchNonXMLObjectException(TResponseMessages.TAJRPE1113, exception);
				} else {
					throw new TIteratorException(TResponseMessages.TAJRPE1112, exception);
				}
			} else {
				return result;
			}
		} else {
			throw new TNoSuchNonXMLObjectException(TResponseMessages.TAJRPE1112);
		}
	}

	//precondition: none
	//postcondition: returns value of last set fields
	public boolean canMoveBy(int offset) throws TIteratorException {
		return this.xmlObjectIterator.canMoveBy(offset);
	}

	//Precondition: offset has to be in the range of current position of underlying XMLObjectIterator
	//plus lowerbound and upperbound of underlying XMLObjectIterator
	//Postcondition: returns value of last set fields, invokes actual moveBy method
	public void moveBy(int offset) throws TNoSuchNonXMLObjectException, TIteratorException {
		// This only moves the position and fetches no non-XML object. The XML not-found exception
		// is rewrapped, so callers see only non-XML exception types.
		try{
			this.xmlObjectIterator.moveBy(offset);
		} catch (TNoSuchXMLObjectException tNoSuchXMLObjectException) {
			throw new TNoSuchNonXMLObjectException(tNoSuchXMLObjectException);
		}
	}

	//Precondition: none
	//Postcondition: returns value of last set fields, invokes actual reset method
	public void reset() throws TIteratorException {
		this.xmlObjectIterator.reset();
	}

	//Precondition: none
	//Postcondition: returns value of last set fields, invokes actual close method
	public void close() throws TIteratorException {
		this.xmlObjectIterator.close();
	}

	//obtains the non-XML object from the data that was wrapped by the XMLObject by invoking
	//an abstract accessor. The given xmlObject is used to derive the collection, doctype
	//and document id needed to delegate the request.
	TNonXMLObject retrieveNonXMLObject (TXMLObject xmlObject) throws TInvocationException {
		//the query has to be RETRIEVE with object value ? (section @ to be contained in documentName argument)
		TCommandStatement command = new TCommandStatement(TCommand.RETRIEVE, new TCommandValue("?"));
		//the document name consists of the @ section followed by the numeric id
		String documentName = "@" + xmlObject.getId();

		// One server round trip per object. It retrieves "@" plus the XML object's id within the
		// XML object's collection and doctype.
		TInputStream in = this.abstractAccessor.invoke(command, xmlObject.getCollection(), xmlObject.getDoctype(), documentName);
		// The Content-Type header of the reply becomes the content type of the new non-XML object.
		String contentType = in.getHeader().getValue("Content-Type").toString();
		// The object is built from the reply stream and keeps the XML object's collection, doctype
		// and document name.
		TNonXMLObject nonXMLObject = TNonXMLObject.newInstance(in, xmlObject.getCollection(), xmlObject.getDoctype(), xmlObject.getDocname(), contentType);
		//the numeric id of the XML object is taken over by the non-XML object
		nonXMLObject.setId(xmlObject.getId());
		//enlist the content of the response header to the non-XML object
		this.headerEnlister.enlistAll(in, nonXMLObject);
		//return the resulting non-XML object
		return nonXMLObject;
	}

	//member variables needed for internal operation
	private TXMLObjectIterator xmlObjectIterator = null;
	private TAbstractAccessor abstractAccessor = null;
	private THeaderEnlister headerEnlister = THeaderEnlister.getInstance();
	
}
