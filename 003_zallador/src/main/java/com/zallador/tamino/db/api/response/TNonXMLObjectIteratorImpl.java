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
 * <p>
 * Iterator implementation over non XML objects of a response from TAMINO.
 * It works on an XML object iterator and retrieves the non XML object
 * for each proxy object delivered by it.
 *
 */
public class TNonXMLObjectIteratorImpl implements TNonXMLObjectIterator {
	/**
	 * Constructor for an empty iterator.
	 */
	public TNonXMLObjectIteratorImpl() {
		// Starts on an empty XML object iterator with no accessor, so hasNext and hasPrevious are
		// false from the start.
		this(new TXMLObjectIteratorImpl(), null);
	}
	
	/**
	 * Constructor for an iterator.
	 *
	 * @param xo The XML object iterator to work on
	 * @param abstractAccessor The accessor doing the first retrieval
	 */
	public TNonXMLObjectIteratorImpl(TXMLObjectIterator xo, TAbstractAccessor abstractAccessor) {
		this.xmlObjectIterator = xo;
		this.abstractAccessor = abstractAccessor;
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean hasNext() {
		// Position and bounds come entirely from the wrapped XML object iterator.
		return xmlObjectIterator.hasNext();
	}

	/**
	 * {@inheritDoc}
	 * <p>
	 * This forward iterator must move to the next defined and readable
	 * document. Each document is fetched with a regular Retrieve call.
	 */
	public TNonXMLObject next() throws TNoSuchNonXMLObjectException, TIteratorException {
		// Fails before any retrieval when the wrapped iterator is exhausted.
		if (!hasNext()) {
			throw new TNoSuchNonXMLObjectException(new TResponseMessages().createTResourceId((abstractAccessor != null) ? abstractAccessor.getLocale() : null, "TAJRPE1101"), (abstractAccessor != null) ? abstractAccessor.getLocale() : null);
		}
		TException e = null;
		TNonXMLObject no = null;
		// Keeps advancing past proxies whose document cannot be retrieved until one succeeds or
		// the proxies run out.
		while ((no == null) && hasNext()) {
			try {
				no = retrieveNonXMLObject(xmlObjectIterator.next());
				// A later success clears an earlier failure, so only a failure on the last proxy
				// tried is reported.
				e = null;
			}
			catch (TNoSuchXMLObjectException noxe) {
				e = noxe;
			}
			catch (TInvocationException ie) {
				e = ie;
			}
		}
		if (e != null) {
			// A missing XML object is reported as a missing non XML object; an invocation failure
			// becomes an iterator exception.
			if (e instanceof TNoSuchXMLObjectException)
				throw new TNoSuchNonXMLObjectException(new TResponseMessages().createTResourceId(abstractAccessor.getLocale(), "TAJRPE1102"), e, abstractAccessor.getLocale());
			else
				throw new TIteratorException(new TResponseMessages().createTResourceId(abstractAccessor.getLocale(), "TAJRPE1101"), e, abstractAccessor.getLocale());
		}
		return no;
	}
	
	/**
	 * {@inheritDoc}
	 */
	public boolean hasPrevious() {
		return xmlObjectIterator.hasPrevious();
	}
	
	/**
	 * {@inheritDoc}
	 * <p>
	 * The full logic of {@link #next()} is realized, i.e.
	 * looping backward until found a valid document.
	 */
	public TNonXMLObject previous() throws TNoSuchNonXMLObjectException, TIteratorException {
		if (!hasPrevious()) {
			throw new TNoSuchNonXMLObjectException(new TResponseMessages().createTResourceId((abstractAccessor != null) ? abstractAccessor.getLocale() : null, "TAJRPE1112"), (abstractAccessor != null) ? abstractAccessor.getLocale() : null);
		}
		TException e = null;
		TNonXMLObject no = null;
		// Same skipping rule as next, but moving backward.
		while ((no == null) && hasPrevious()) {
			try {
				no = retrieveNonXMLObject(xmlObjectIterator.previous());
				// Clears an earlier failure once a document is retrieved.
				e = null;
			}
			catch (TNoSuchXMLObjectException noxe) {
				e = noxe;
			}
			catch (TInvocationException ie) {
				e = ie;
			}
		}
		if (e != null) {
			if (e instanceof TNoSuchXMLObjectException)
				throw new TNoSuchNonXMLObjectException(new TResponseMessages().createTResourceId(abstractAccessor.getLocale(), "TAJRPE1113"), e, abstractAccessor.getLocale());
			else
				throw new TIteratorException(new TResponseMessages().createTResourceId(abstractAccessor.getLocale(), "TAJRPE1112"), e, abstractAccessor.getLocale());
		}
		return no;
	}
	
	/**
	 * {@inheritDoc}
	 */
	public boolean canMoveBy(int delta) throws TIteratorException {
		// No documents are retrieved here, so a later next may still skip over proxies whose
		// retrieval fails.
		return xmlObjectIterator.canMoveBy(delta);
	}

	/**
	 * {@inheritDoc}
	 * <p>
	 * Forwarded to the internal XML object iterator.
	 */
	public void moveBy(int count) throws TNoSuchNonXMLObjectException, TIteratorException {
		// Only the position moves; no document is retrieved.
		try {
			xmlObjectIterator.moveBy(count);
		}
		catch (TNoSuchXMLObjectException noe) {
			// Only the missing-object case is translated; iterator exceptions pass through
			// unchanged.
			throw new TNoSuchNonXMLObjectException(noe, abstractAccessor.getLocale());
		}
	}

	/**
	 * {@inheritDoc}
	 * <p>
	 * Forwarded to the internal XML object iterator.
	 */
	public void reset() throws TIteratorException {
		xmlObjectIterator.reset();
	}
	
	/**
	 * {@inheritDoc}
	 * <p>
	 * Calls the internal iterators close.
	 */
	public void close() throws TIteratorException {
		xmlObjectIterator.close();
	}

	/*
	 * Retrieves the non XML document the given proxy object refers to by its id.
	 */
	TNonXMLObject retrieveNonXMLObject(TXMLObject nonXmlObjectProxy)
		throws TInvocationException {
		// One server retrieve per proxy, so each step of the iteration costs a round trip.
		TCommandStatement command = new TCommandStatement(TCommand.RETRIEVE, new TCommandValue("*"));
		// The document is addressed by its id, not by name; an id of "5" gives "@5".
		String docname = "@" + nonXmlObjectProxy.getId();
		TInputStream inputStream = abstractAccessor.invoke(command, nonXmlObjectProxy.getCollection(), nonXmlObjectProxy.getDoctype(), docname);
		// The content type is read from the response header before the object is built from the
		// stream.
		String contentType = inputStream.getHeader().getValue("Content-Type");
		// The object keeps the proxy's docname, and the id is copied over separately below.
		TNonXMLObject nonXMLObject = TNonXMLObject.newInstance(inputStream, nonXmlObjectProxy.getCollection(),
										nonXmlObjectProxy.getDoctype(), nonXmlObjectProxy.getDocname(), contentType);
		nonXMLObject.setId(nonXmlObjectProxy.getId());
		// Sets the last modified and content type from the same stream header.
		headerEnlister.enlistAll(inputStream, nonXMLObject);
		return nonXMLObject;
	 }

	private  TXMLObjectIterator xmlObjectIterator = null;
	private  TAbstractAccessor abstractAccessor = null;
	/**
	 * Taken at construction, so every iterator shares the one enlister instance.
	 */
	private THeaderEnlister headerEnlister = THeaderEnlister.getInstance();
}
