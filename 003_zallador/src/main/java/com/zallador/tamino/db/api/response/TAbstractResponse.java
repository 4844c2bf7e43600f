package com.zallador.tamino.db.api.response;

import com.zallador.tamino.db.api.io.TInputStream;
import com.zallador.tamino.db.api.objectModel.TNonXMLObject;
import com.zallador.tamino.db.api.objectModel.TNonXMLObjectIterator;
import com.zallador.tamino.db.api.objectModel.TXMLObject;
import com.zallador.tamino.db.api.objectModel.TXMLObjectIterator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

/**
 * <p>
 * An abstract base implementation for {@link TResponseHandle}. This implementation does nothing but
 * provide the API method's implementation to be overridden with 
 * {@link com.zallador.tamino.db.api.response.TResponseHandle TResponseHandle} implementation
 * specific logic. 
 *
 */
public abstract class TAbstractResponse implements TResponseHandle {

	/**
	 * {@inheritDoc}
	 * <p>
	 * The default implementation returns "0" as return vlaue.
	 */
	public String getReturnValue() {
		// Subclasses override this; the base value "0" is returned when no message item was
		// received.
		return "0";
	}

	/**
	 * {@inheritDoc}
	 * <p>
	 * The default implementation does not have any message lines.
	 */
	public String getMessageLine() {
		return "";
	}

	/**
	 * {@inheritDoc}
	 * <p>
	 * The default implementation returns an empty message text.
	 */
	public String getMessageText() {
		return "";
	}

	/**
	 * {@inheritDoc}
	 * <p>
	 * The default implementation has initially empty as code. 
	 */
	public String getMessageCode() {
		return "";
	}

	/**
	 * The default implementation returns null.
	 * @return The info content of the repsonse
	 */
	public TResponseInfoContent getInfoContent() {
		// Returns null, so callers that read header fields through the info content need a
		// subclass that overrides this.
		return null;
	}

	/**
	 * {@inheritDoc}
	 */
	public TXMLObjectIterator getXMLObjectIterator() {
		// A new empty iterator is built on every call, so callers never share iteration state.
		return new TXMLObjectIteratorImpl();
	}
	
	/**
	 * {@inheritDoc}
	 * <p>
	 * The default implementation returns null.
	 * 
	 * @see #hasFirstXMLObject()
	 */
	public TXMLObject getFirstXMLObject() {
		return null;
	}

	/**
	 * {@inheritDoc}
	 * <p>
	 * Does use {@link TAbstractResponse#getFirstXMLObject()} to implement this default
	 * function. 
	 * @see #getFirstXMLObject()
	 */
	public boolean hasFirstXMLObject() {
		return getFirstXMLObject() != null;
	}

	/**
	 * {@inheritDoc}
	 */
	public TNonXMLObjectIterator getNonXMLObjectIterator() {
		return new TNonXMLObjectIteratorImpl();
	}

	/**
	 * {@inheritDoc}
	 * <p>
	 * The default implementation does not exhibit a non XML object.
	 * 
	 * @see #hasFirstNonXMLObject()
	 */
	public TNonXMLObject getFirstNonXMLObject() {
		return null;
	}

	/**
	 * {@inheritDoc}
	 * <p>
	 * The default implementation calls {@link #getFirstNonXMLObject()}.
	 * 
	 * @see #getFirstNonXMLObject()
	 */
	public boolean hasFirstNonXMLObject() {
		// True only when a subclass overrides getFirstNonXMLObject to return an object.
		return getFirstNonXMLObject() != null;
	}

	/**
	 * Determines if the response contains a query content. Uses the 
	 * result of {@link #getQueryContentAsString()} to determine 
	 * if there is (or is not) a query result. 
	 * @return True in case there is a valid query content.
	 */
	public boolean hasQueryContent() {
		String content = getQueryContentAsString();
		// Null and the empty string both count as no query content, so subclasses may return
		// either.
		return ((content != null) && !content.equals(""));
	}
	
	/**
	 * {@inheritDoc}
	 * <p>
	 * The default implementation does not have (or return) a query content.
	 * <br>
	 * Use {@link #hasQueryContent()} to determine if there
	 * is query response content.
	 * 
	 * @see #hasQueryContent()
	 */
	public String getQueryContentAsString() {
		return "";
	}

	/**
	 * {@inheritDoc}
	 * <p>
	 * This default implementation returns null.
	 */
	public TInputStream getQueryContentAsStream() {
		return null;
	}

	/**
	 * {@inheritDoc}.
	 * <p>
	 * This default implementation returns false.
	 * 
	 * @return False.
	 * @see #getWarnings()
	 */
	public boolean hasWarnings() {
		return false;
	}

	/**
	 * {@inheritDoc}.
	 * <p>
	 * This default implementation returns an empty iterator.
	 * 
	 * @return An empty iterator.
	 * @see #hasWarnings()
	 * @see java.util.Iterator
	 */
	public Iterator getWarnings() {
		// A fresh empty iterator on every call, so callers may consume it without affecting later
		// calls.
		return new ArrayList().iterator();
	}

	/**
	 * Sets the locale to be used for all messages covered by various
	 * exceptions that may be thrown.
	 *
	 * @param locale The locale.
	 */
	public synchronized void setLocale(Locale locale) {
		this.locale=locale;
	}
	
	/**
	 * Gets the locale used for various exception messages.
	 *
	 * @return The locale.
	 */
	public Locale getLocale() {
		return locale;
	}

	/**
	 * Returns the representative string for this instance.
	 *
	 * @return Always empty string
	 */
	public String toString() {
		return "";
	}

	/**
	 * Takes the JVM default locale at construction time; later changes to the default do not reach
	 * existing instances.
	 */
	private  Locale locale = Locale.getDefault();
}
