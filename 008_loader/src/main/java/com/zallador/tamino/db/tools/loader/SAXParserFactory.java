package com.zallador.tamino.db.tools.loader;

import org.xml.sax.SAXException;

/*
 * The SAXParserFactory class will be used in order to
 *  - provide a common interface to SAX2 drivers,
 *  - implement a factory design pattern which affords a convenient
 *    configuration of SAX 2 drivers.
 */
public class SAXParserFactory {

    private boolean nameSpaceAware = false;
    private boolean validating = false;

    /**
     * Shared by every factory, so setSaxImplementation changes the class used by all parsers
     * created afterwards, not just by one factory.
     */
    private static String saxImplementation = null;

    /*
     * Creates a new instance of a SAXParser using the currently configured
     * factory parameters.
     */
    public SAX2Driver newSAXParser() throws SAXException,
	    java.lang.ClassNotFoundException, java.lang.IllegalAccessException,
	    java.lang.InstantiationException {
	try {
	    // The class name is handed to SAX2Driver through a static field before construction, so
	    // the value last set when this runs is the one that applies.
	    SAX2Driver.saxImplementation = saxImplementation;
	    return (new SAX2Driver(isNamespaceAware(), isValidating()));
	} catch (SAXException ex) {
	    System.out.println(new String("ERROR! " + ex.getMessage()));
	    // The message is printed here and the same exception is still passed to the caller.
	    throw ex;
	}
    }

    /*
     * Creates a new instance of this class.
     */
    public static SAXParserFactory newInstance() {
	return new SAXParserFactory();
    }

    /*
     * For changing the default XML parser implementation, the class name of
     * the SAX implementation to use.
     */
    public static void setSaxImplementation(String parserName) {
	saxImplementation = parserName;
    }

    /*
     * Specify whether or not the parsers produced by this factory will provide
     * support for XML namespaces.
     */
    public void setNamespaceAware(boolean awareness) {
	this.nameSpaceAware = awareness;
    }

    /*
     * Specify whether or not the parsers produced by this factory will be
     * validating.
     */
    public void setValidating(boolean validating) {
	this.validating = validating;
    }

    /*
     * Indicates whether or not the factory is configured to produced parsers
     * which are namespace aware.
     */
    public boolean isNamespaceAware() {
	return nameSpaceAware;
    }

    /*
     * Indicates whether or not the factory is configured to produced parsers
     * which validate the XML content during parse.
     */
    public boolean isValidating() {
	return validating;
    }

    /**
     * Instances come only from newInstance, each with namespace awareness and validation off.
     */
    private SAXParserFactory() {
	super();
    }

}
