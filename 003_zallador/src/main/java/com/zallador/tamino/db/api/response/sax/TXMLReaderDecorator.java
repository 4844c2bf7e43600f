package com.zallador.tamino.db.api.response.sax;

import com.zallador.common.instrumentation.contract.Postcondition;
import com.zallador.common.instrumentation.contract.Precondition;
import com.zallador.common.instrumentation.logging.Logger;
import com.zallador.common.instrumentation.logging.LoggerFactory;
import com.zallador.common.instrumentation.logging.LoggerUtil;
import com.zallador.tamino.db.api.logging.TTimeLogger;
import com.zallador.tamino.db.api.logging.TTimekeeper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.ContentHandler;
import org.xml.sax.DTDHandler;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;
import org.xml.sax.XMLReader;
import org.xml.sax.ext.DeclHandler;
import org.xml.sax.ext.LexicalHandler;

/**
 * Wraps a parser-supplied XMLReader so that content, declaration and lexical events pass through
 * dispatching handlers. setContentHandler and the two handler properties register an extra "info"
 * target instead of replacing a dispatcher.
 */
public class TXMLReaderDecorator implements XMLReader {
	private XMLReader xmlReader = null;
	private TSAXDispatchingDefaultHandler dispatchingDefaultHandler = null;
	private TSAXDispatchingDeclHandler dispatchingDeclHandler = null;
	private TSAXDispatchingLexicalHandler dispatchingLexicalHandler = null;

	/**
	 * Shared by all instances. The static synchronized methods below change it under the class
	 * monitor.
	 */
	private static List xmlReaderListeners = new ArrayList();

	private static final String LOG_NAME = LoggerUtil.getThisClassName();
	private static Logger logger = LoggerFactory.getLogger(LOG_NAME, "$Revision: 1.9 $");
	private static TTimeLogger timeLogger = TTimeLogger.getInstance();

	/** Lazily resolved class object of this class, used for the contract checks. */
	static Class decoratorClass;

	/**
	 * The conditional assigns decoratorClass on first use, so POST_CHECK reuses the same Class
	 * object instead of loading it again.
	 */
	private static final boolean PRE_CHECK = Precondition.isEnabled(decoratorClass == null
			? (decoratorClass = classForName("com.zallador.tamino.db.api.response.sax.TXMLReaderDecorator"))
			: decoratorClass);
	private static final boolean POST_CHECK = Postcondition.isEnabled(decoratorClass == null
			? (decoratorClass = classForName("com.zallador.tamino.db.api.response.sax.TXMLReaderDecorator"))
			: decoratorClass);

	/**
	 * Creates a <code>TXMLReaderDecorator</code> object by loading an <code>XMLReader</code>
	 * with an instance of <code>javax.xml.parsers.SAXParserFactory</code> defined as a system property.
	 * The dispatching handlers are set as property or feature of the loaded XMLReader.
	 * Inform all registered listeners, that an instantiation has occurred.
	 */
	public TXMLReaderDecorator() {
		super();
		try {
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser parser = spf.newSAXParser();
			xmlReader = parser.getXMLReader();

			// Created first because the declaration and lexical dispatchers are constructed with
			// it.
			dispatchingDefaultHandler = new TSAXDispatchingDefaultHandler(null, null);
			dispatchingDeclHandler = new TSAXDispatchingDeclHandler(dispatchingDefaultHandler, null, null);
			dispatchingLexicalHandler = new TSAXDispatchingLexicalHandler(dispatchingDefaultHandler, null, null);
			xmlReader.setContentHandler(dispatchingDefaultHandler);
			xmlReader.setDTDHandler(dispatchingDefaultHandler);
			xmlReader.setEntityResolver(dispatchingDefaultHandler);
			xmlReader.setErrorHandler(dispatchingDefaultHandler);
			// Installs the dispatchers under the standard SAX2 property names. setProperty below
			// intercepts these same names, so callers of this class never replace them.
			xmlReader.setProperty("http://xml.org/sax/properties/declaration-handler", dispatchingDeclHandler);
			xmlReader.setProperty("http://xml.org/sax/properties/lexical-handler", dispatchingLexicalHandler);

			// Listeners are notified only after every handler and property is wired, and they
			// receive the fully set-up reader.
			List listeners;
			synchronized (TXMLReaderDecorator.class) {
				listeners = new ArrayList(xmlReaderListeners);
			}
			for (Iterator itr = listeners.iterator(); itr.hasNext();
				((TXMLReaderDecoratorListener) itr.next()).instantiationOccurred(this));
		} catch (Exception e) {
			// Any failure in creating the factory or parser, or in setting the properties, ends in
			// a precondition check with false. The reader fields may then be left partly set.
			Precondition.check(false, "SAXParserFactory could not be instantiated!");
		}
	}

	/**
	 * Register the <code>ContentHandler</code> as <code>queryContentHandler</code>
	 * @param contentHandler  A queryContentHandler to be registered at the XMLReader.
	 */
	public void setQueryContentHandler(ContentHandler contentHandler) {
		dispatchingDefaultHandler.setQueryContentHandler(contentHandler);
	}

	/**
	 * Register the <code>DeclHandler</code> as <code>queryDeclHandler</code>
	 * @param declHandler  A queryDeclHandler to be registered at the XMLReader.
	 */
	public void setQueryDeclHandler(DeclHandler declHandler) {
		dispatchingDeclHandler.setQueryDeclHandler(declHandler);
	}

	/**
	 * Register the <code>LexicalHandler</code> as <code>queryLexicalHandler</code>
	 * @param lexicalHandler  A queryLexicalHandler to be registered at the XMLReader.
	 */
	public void setQueryLexicalHandler(LexicalHandler lexicalHandler) {
		dispatchingLexicalHandler.setQueryLexicalHandler(lexicalHandler);
	}

	public boolean getFeature(String name) throws SAXNotRecognizedException, SAXNotSupportedException {
		return xmlReader.getFeature(name);
	}

	public void setFeature(String name, boolean value) throws SAXNotRecognizedException, SAXNotSupportedException {
		xmlReader.setFeature(name, value);
	}

	public Object getProperty(String name) throws SAXNotRecognizedException, SAXNotSupportedException {
		return xmlReader.getProperty(name);
	}

	/**
	 * The two handler property names become info handlers on the dispatchers, and the wrapped
	 * reader keeps the dispatchers. A value of the wrong type fails with ClassCastException.
	 */
	public void setProperty(String name, Object value) throws SAXNotRecognizedException, SAXNotSupportedException {
		if (name.equals("http://xml.org/sax/properties/declaration-handler"))
			dispatchingDeclHandler.setInfoDeclHandler((DeclHandler) value);
		else if (name.equals("http://xml.org/sax/properties/lexical-handler"))
			dispatchingLexicalHandler.setInfoLexicalHandler((LexicalHandler) value);
		else
			xmlReader.setProperty(name, value);
	}

	public void setEntityResolver(EntityResolver resolver) {
		xmlReader.setEntityResolver(resolver);
	}

	public EntityResolver getEntityResolver() {
		return xmlReader.getEntityResolver();
	}

	public void setDTDHandler(DTDHandler handler) {
		xmlReader.setDTDHandler(handler);
	}

	public DTDHandler getDTDHandler() {
		return xmlReader.getDTDHandler();
	}

	/**
	 * Only the info target changes; the wrapped reader keeps the dispatcher as its content
	 * handler. getContentHandler returns this info handler, not the dispatcher.
	 */
	public void setContentHandler(ContentHandler handler) {
		dispatchingDefaultHandler.setInfoContentHandler(handler);
	}

	public ContentHandler getContentHandler() {
		return dispatchingDefaultHandler.getInfoContentHandler();
	}

	/**
	 * Unlike setContentHandler, this replaces the dispatcher on the wrapped reader.
	 * setEntityResolver and setDTDHandler do the same.
	 */
	public void setErrorHandler(ErrorHandler handler) {
		xmlReader.setErrorHandler(handler);
	}

	public ErrorHandler getErrorHandler() {
		return xmlReader.getErrorHandler();
	}

	/**
	 * Timing runs only while time logging is on. The finally ends the timekeeper even when parse
	 * throws.
	 */
	public void parse(InputSource input) throws IOException, SAXException {
		if (timeLogger.isLoggingOn()) {
			TTimekeeper parserTimekeeper = timeLogger.getParserTimekeeper();
			try {
				xmlReader.parse(input);
			} finally {
				parserTimekeeper.end();
			}
		} else {
			xmlReader.parse(input);
		}
	}

	public void parse(String systemId) throws IOException, SAXException {
		if (timeLogger.isLoggingOn()) {
			TTimekeeper parserTimekeeper = timeLogger.getParserTimekeeper();
			try {
				xmlReader.parse(systemId);
			} finally {
				parserTimekeeper.end();
			}
		} else {
			xmlReader.parse(systemId);
		}
	}

	/**
	 * Synchronize all access to the static list of <code>TXMLReaderDecoratorListener</code> objects
	 * @return An object to be used as a monitor for all synchronizations.
	 */
	static synchronized Object getLock() {
		// The listener list itself serves as the monitor object.
		return xmlReaderListeners;
	}

	/**
	 * Register a <code>TXMLReaderDecoratorListener</code> at this decorator.
	 * @param listener The listener to be registered.
	 */
	static synchronized void registerXMLReaderListener(TXMLReaderDecoratorListener listener) {
		xmlReaderListeners.add(listener);
	}

	/**
	 * De-Register a <code>TXMLReaderDecoratorListener</code> at this decorator.
	 * @param listener The listener to be de-registered.
	 */
	static synchronized void deregisterXMLReaderListener(TXMLReaderDecoratorListener listener) {
		xmlReaderListeners.remove(listener);
	}

	/**
	 * Returns the <code>Class</code> object associated with the class or interface
	 * with the given string name in the context of the corresponding class.
	 * This method behaves like <code>Class.forName()</code> but catches the <code>ClassNotFoundException</code>.
	 * It converts it into a <code>java.lang.NoClassDefFoundError</code>.
	 * @param className The fully qualified name of the desired class.
	 * @return The <code>Class</code> object for the class with the specified name in the context of the class.
	 */
	static Class classForName(final String className) {
		Class result = null;
		try {
			result = Class.forName(className);
		} catch (ClassNotFoundException e) {
			// Converted to an unchecked error so the method can be called from static field
			// initializers.
			throw new NoClassDefFoundError(e.getMessage());
		}
		return result;
	}
}
