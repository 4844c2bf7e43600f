package com.zallador.common.resourceutilities;

import java.io.IOException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.sax.SAXResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * This class provides an XML-based resource bundle. It is based on the
 * properties behavior provided by the {@link ResourceBundle} class and includes
 * some additional structuring and typing behavior specific to XML.
 * 
 */
public class XMLResourceBundle extends AbstractXMLBasedResourceBundle {
	/** The tag name of the properties element. */
	public static final String PROPERTIES_TAG = "properties";

	/** The tag name of the property element. */
	public static final String PROPERTY_TAG = "property";

	/** The key attribute name for the property element. */
	public static final String KEY_ATTRIBUTE = "key";

	/** Error message for a missing key attribute. */
	public static final String KEY_ATTRIBUTE_MISSING = "Attribute 'key' of element <property> must be set";

	/** Error message for a wrong root element. */
	public static final String ROOT_MUST_BE_PROPERTIES = "The first node must be  a <properties> element";

	/**
	 * This class implements the XMLBasedResourceBundleFactory interface. An
	 * instance of the factory is recorded in the resource bundle cache.
	 */
	@SuppressWarnings("javadoc")
	protected static class XMLResourceBundleFactory implements
			XMLBasedResourceBundleFactory {
		/**
		 * The shared factory below builds each bundle through the protected URL and locale
		 * constructor, so every bundle that getBundle creates is an XMLResourceBundle loaded from
		 * its URL.
		 */
		@Override
		public AbstractXMLBasedResourceBundle createXMLResourceBundle(
				URL resourceURL, Locale locale) throws SAXException,
				ParserConfigurationException, IOException {
			return new XMLResourceBundle(resourceURL, locale);
		}
	}

	/**
	 * An instance of the default factory for this resource bundle type.
	 */
	protected static final XMLResourceBundleFactory factory = new XMLResourceBundleFactory();

	/**
	 * Initialized by the first call to the
	 * {@link #getDocumentBuilderFactory()} method and reused for later calls.
	 * This value must be accessed using the getDocumentBuilderFactory() method
	 * because it will only be initialized on the first access.
	 */
	protected static DocumentBuilderFactory documentBuilderFactory = null;

	/**
	 * Initialized by the first call to the {@link #getTransformerFactory()}
	 * method and reused for later calls. This value must be accessed using the
	 * getTransformerFactory() method because it will only be initialized on
	 * the first access.
	 */
	protected static TransformerFactory transformerFactory = null;

	/**
	 * Creates a new XML properties object.
	 */
	public XMLResourceBundle() {
		// Leaves the bundle empty; entries are added later with put, or by a handler from
		// getDefaultHandler.
		super();
	}

	/**
	 * Creates an XML properties object with the given resource URL and loads
	 * the contents of the properties from it.
	 * 
	 * @param resourceURL
	 *            the resource URL
	 * 
	 * @throws SAXException
	 *             the parsing has failed with an error.
	 * @throws ParserConfigurationException
	 *             the parsing could not be properly configured.
	 * @throws IOException
	 *             the read operation failed.
	 */
	public XMLResourceBundle(URL resourceURL) throws SAXException,
			ParserConfigurationException, IOException {
		this(resourceURL, null);
	}

	/**
	 * Creates an XML properties object with the given Source to be converted
	 * and loads the contents of the properties from it.
	 * 
	 * @param source
	 *            the source to be transformed.
	 * 
	 * @throws SAXException
	 *             the parsing has failed with an error.
	 * @throws ParserConfigurationException
	 *             the parsing could not be properly configured.
	 * @throws IOException
	 *             the read operation failed.
	 * @throws TransformerConfigurationException
	 *             the transformation could not be properly configured.
	 * @throws TransformerException
	 *             other transformation errors.
	 */
	public XMLResourceBundle(Source source) throws SAXException,
			ParserConfigurationException, IOException,
			TransformerConfigurationException, TransformerException {
		// An identity transform turns any Source kind, whether stream, DOM or SAX, into SAX events
		// for a fresh handler. Every input therefore passes the same element rules and put calls
		// as a parsed file, and entries are added to this instance as the events arrive.
		newTransformer().transform(source,
				new SAXResult(getDefaultHandler()));
	}

	/**
	 * This constructor is for internal purpose. It is used by the cached
	 * version of the factory.
	 * 
	 * @param resourceURL
	 *            the cached URL.
	 * @param locale
	 *            the resource locale.
	 * 
	 * @throws SAXException
	 *             the parsing has failed with an error.
	 * @throws ParserConfigurationException
	 *             the parsing could not be properly configured.
	 * @throws IOException
	 *             the read operation failed.
	 */
	protected XMLResourceBundle(URL resourceURL, Locale locale)
			throws SAXException, ParserConfigurationException, IOException {
		super(resourceURL, locale);
	}

	/**
	 * Returns an XML resource bundle for the named bundle, using the given
	 * locale and class loader.
	 * 
	 * @param baseName
	 *            the bundle base name.
	 * @param locale
	 *            resource locale
	 * @param loader
	 *            the class loader to locate and load the bundle.
	 * 
	 * @return an XMLResourceBundle object for the specified bundle.
	 * 
	 * @exception MissingResourceException
	 *                There was an error when retrieving the resource.
	 */
	public static ResourceBundle getBundle(String baseName, Locale locale,
			ClassLoader loader) {
		// The cast binds the null to the failure-handler overload below rather than to another
		// four-argument getBundle.
		return getBundle(baseName, locale, loader, (XMLResourceBundleFailureHandler) null);
	}

	/**
	 * Returns an XML resource bundle for the named bundle, using the given
	 * locale, the class loader and the failure handler.
	 * 
	 * @param baseName
	 *            the bundle base name.
	 * @param locale
	 *            resource locale
	 * @param loader
	 *            the class loader to locate and load the bundle.
	 * @param failureHandler
	 *            a failure handler called when an error occurs when retrieving
	 *            the resource.
	 * 
	 * @return an XMLResourceBundle object for the specified bundle.
	 * 
	 * @exception MissingResourceException
	 *                There was an error when retrieving the resource.
	 */
	public static ResourceBundle getBundle(String baseName, Locale locale,
			ClassLoader loader, XMLResourceBundleFailureHandler failureHandler)
			throws MissingResourceException {
		// Hands in the shared factory so that bundles built during the lookup are instances of
		// this class.
		return getBundle(baseName, locale, loader, failureHandler, factory);
	}

	/**
	 * Returns a new default handler for the specific content handler
	 * capabilities of this class.
	 * 
	 * @return a new default handler for the specific content handler
	 *         capabilities of this class.
	 */
	protected DefaultHandler getDefaultHandler() {
		// A new handler per call keeps parse state (open elements, current key, value buffer) from
		// carrying over between two loads into the same bundle.
		return new SAXHandler(this);
	}

	/**
	 * Gets a property as a String.
	 * 
	 * @param key
	 *            the key of the property.
	 * @param defaultValue
	 *            default value to return on error.
	 * 
	 * @return a string for the given key
	 * 
	 */
	public String getString(String key, String defaultValue) {
		// Only a missing key falls back to defaultValue; any other exception from getString still
		// propagates.
		try {
			return super.getString(key);
		} catch (MissingResourceException e) {
			return defaultValue;
		}
	}

	/**
	 * Gets a property as an integer.
	 * 
	 * @param key
	 *            the key of the property.
	 * 
	 * @return an integer for the given key
	 * 
	 * @exception MissingResourceException
	 *                There was an error when retrieving the resource.
	 * @exception NumberFormatException
	 *                The value could not be converted to an integer.
	 */
	public int getInteger(String key) throws MissingResourceException,
			NumberFormatException {
		// Surrounding whitespace is trimmed before parsing, so " 42 " gives 42; "0x10", "4.0" or a
		// value beyond the int range throw NumberFormatException.
		return Integer.parseInt(getString(key).trim());
	}

	/**
	 * Gets a property as an integer.
	 * 
	 * @param key
	 *            the key of the property.
	 * @param defaultValue
	 *            default value for return on error.
	 * 
	 * @return an integer for the given key
	 * 
	 */
	public int getInteger(String key, int defaultValue) {
		// A missing key and text that is not a decimal int both yield defaultValue, so the caller
		// cannot tell a present "abc" from an absent key.
		try {
			return getInteger(key);
		} catch (MissingResourceException e) {
			return defaultValue;
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	/**
	 * Gets a property as a boolean. The property value is a String, true if it
	 * equals (ignoring case) string "true", "yes" or "on" after trimming.
	 * 
	 * @param key
	 *            the key of the property.
	 * 
	 * @return a boolean value for the given key.
	 * 
	 * @exception MissingResourceException
	 *                There was an error when retrieving the resource.
	 */
	public boolean getBoolean(String key) throws MissingResourceException {
		// Any text other than the three words gives false, including "false", "1" and the empty
		// string; "  YES " gives true.
		String string = getString(key).trim().toLowerCase();
		return (string.equals("true") || string.equals("yes") || string
				.equals("on"));
	}

	/**
	 * Gets a property as a boolean. The property value is a String, true if it
	 * equals (ignoring case) string "true", "yes" or "on" after trimming.
	 * 
	 * @param key
	 *            the key of the property.
	 * @param defaultValue
	 *            default value for return on error.
	 * 
	 * @return a boolean value for the given key.
	 * 
	 */
	public boolean getBoolean(String key, boolean defaultValue) {
		// Only a missing key yields defaultValue; a present but unrecognized value such as "maybe"
		// returns false, not defaultValue.
		try {
			return getBoolean(key);
		} catch (MissingResourceException e) {
			return defaultValue;
		}
	}

	/**
	 * Internal accessor method to make the parsing work. The keys are inserted
	 * into the list of keys managed by this resource bundle.
	 * 
	 * @param key
	 *            the key to be placed into this bundle.
	 * @param value
	 *            the value for this key.
	 */
	public void put(String key, String value) {
		// Public entry point used by SAXHandler while parsing; it also lets callers add entries
		// after loading.
		super.put(key, value);
	}

	/**
	 * Removes a key/value pair from this resource bundle.
	 * 
	 * @param key
	 *            the key that needs to be removed.
	 * @return the value to which the key had been mapped in this resource
	 *         bundle, or null if the key did not have a mapping.
	 * 
	 */
	public String remove(String key) {
		return super.remove(key);
	}

	/**
	 * Writes the resource bundle in a generic XML format, which can be parsed
	 * using the parsing transformation chain. The generic XML format is: <xmp>
	 * <?xml version="1.0" encoding="ISO-8859-1"?> <properties> <property
	 * key="key1">value1</property> <property key="key2">value2</property>
	 * </properties> </xmp>
	 * 
	 * The output is not indented.
	 * 
	 * @param result
	 *            the resource to write.
	 * 
	 * @throws ParserConfigurationException
	 *             The parser configuration is not allowed.
	 * @throws TransformerConfigurationException
	 *             The transformer configuration is not allowed.
	 * @throws TransformerException
	 *             The transformation could not be performed.
	 */
	public void writeTo(Result result) throws ParserConfigurationException,
			TransformerConfigurationException, TransformerException {
		writeTo(result, false);
	}

	/**
	 * Writes the resource bundle in a generic XML format, which can be parsed
	 * using the parsing transformation chain. The generic XML format is: <xmp>
	 * <?xml version="1.0" encoding="ISO-8859-1"?> <properties> <property
	 * key="key1">value1</property> <property key="key2">value2</property>
	 * </properties> </xmp>
	 * 
	 * @param result
	 *            the resource to write.
	 * @param indent
	 *            if set to true, the generated source tree is indented.
	 *            Otherwise, the text-output is formatted on one-line.
	 * 
	 * @throws ParserConfigurationException
	 *             The parser configuration is not allowed.
	 * @throws TransformerConfigurationException
	 *             The transformer configuration is not allowed.
	 * @throws TransformerException
	 *             The transformation could not be performed.
	 */
	public void writeTo(Result result, boolean indent)
			throws ParserConfigurationException,
			TransformerConfigurationException, TransformerException {
		writeTo(result, null, indent);
	}

	/**
	 * Writes the resource bundle in a generic XML format, which can be parsed
	 * using the parsing transformation chain. The generic XML format is: <xmp>
	 * <?xml version="1.0" encoding="ISO-8859-1"?> <properties> <property
	 * key="key1">value1</property> <property key="key2">value2</property>
	 * </properties> </xmp>
	 * 
	 * The output is not indented.
	 * 
	 * @param result
	 *            the resource to write.
	 * @param encoding
	 *            the specific encoding to be used. If this parameter is set to
	 *            <code>null</code>, then the transformer's default encoding
	 *            is used.
	 * 
	 * @throws ParserConfigurationException
	 *             The parser configuration is not allowed.
	 * @throws TransformerConfigurationException
	 *             The transformer configuration is not allowed.
	 * @throws TransformerException
	 *             The transformation could not be performed.
	 */
	public void writeTo(Result result, String encoding)
			throws ParserConfigurationException,
			TransformerConfigurationException, TransformerException {
		writeTo(result, encoding, false);
	}

	/**
	 * Writes the resource bundle in a generic XML format, which can be parsed
	 * using the parsing transformation chain. The generic XML format is: <xmp>
	 * <?xml version="1.0" encoding="ISO-8859-1"?> <properties> <property
	 * key="key1">value1</property> <property key="key2">value2</property>
	 * </properties> </xmp>
	 * 
	 * @param result
	 *            the resource to write.
	 * @param encoding
	 *            the specific encoding to be used. If this parameter is set to
	 *            <code>null</code>, then the transformer's default encoding
	 *            is used.
	 * @param indent
	 *            if set to true, the generated source tree is indented.
	 *            Otherwise, the text-output is format on one-line.
	 * 
	 * @throws ParserConfigurationException
	 *             The parser configuration is not allowed.
	 * @throws TransformerConfigurationException
	 *             The transformer configuration is not allowed.
	 * @throws TransformerException
	 *             The transformation could not be performed.
	 */
	public void writeTo(Result result, String encoding, boolean indent)
			throws ParserConfigurationException,
			TransformerConfigurationException, TransformerException {
		Node parentNode = null;

		// DOM nodes must be created by the document that owns the node they are appended to, so a
		// DOMResult target node decides which document builds the elements.
		if (result instanceof DOMResult) {
			parentNode = ((DOMResult) result).getNode();
		}

		// Any other Result, or a DOMResult without a node, gets a new scratch document that only
		// carries the tree for the transform.
		if (parentNode == null) {
			DocumentBuilder builder = newDocumentBuilder();
			parentNode = builder.newDocument();
		}

		Document document = null;

		if (parentNode instanceof Document) {
			document = (Document) parentNode;
		} else {
			// A Document returns null from getOwnerDocument, hence the split; any other node
			// yields the document that owns it.
			document = parentNode.getOwnerDocument();
		}

		Element propertiesElement = document.createElement(PROPERTIES_TAG);
		parentNode.appendChild(propertiesElement);
		Enumeration<String> keysEnum = getKeys();
		Element propertyElement = null;
		String key = null;
		Object value = null;

		// Entries are written in the order getKeys enumerates them, not sorted, with one property
		// element per key.
		while (keysEnum.hasMoreElements()) {
			key = keysEnum.nextElement();
			value = getObject(key);
			propertyElement = document.createElement(PROPERTY_TAG);
			propertyElement.setAttribute(KEY_ATTRIBUTE, key);
			// Values are written as their toString text, so a non-String value is read back later
			// as a String.
			propertyElement.appendChild(document.createTextNode(value
					.toString()));
			propertiesElement.appendChild(propertyElement);
		}

		// A DOMResult target node already holds the appended tree; only other results need the
		// transform.
		if (result instanceof DOMResult
				&& ((DOMResult) result).getNode() == parentNode)
			return;

		// A new transformer per call keeps the encoding and indent settings of one write from
		// reaching the next.
		Transformer transformer = newTransformer();
		// A null encoding leaves the transformer's own default in place.
		if (encoding != null)
			transformer.setOutputProperty(OutputKeys.ENCODING, encoding);
		if (indent)
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
		// Only the properties element is the source, so for a stream result the output has
		// properties as its root element.
		transformer.transform(new DOMSource(propertiesElement), result);
	}

	/**
	 * Creates a transformer instance.
	 * 
	 * @return a transformer instance.
	 * 
	 * @throws TransformerConfigurationException
	 *             The creation can't be properly configured.
	 * @throws TransformerFactoryConfigurationError
	 *             The transformer factory could not be properly configured.
	 *             The factory is obtained from {@link #getTransformerFactory()}.
	 */
	protected Transformer newTransformer()
			throws TransformerFactoryConfigurationError,
			TransformerConfigurationException {
		// With no stylesheet the factory returns an identity transformer, which copies the source
		// to the result unchanged.
		return getTransformerFactory().newTransformer();
	}

	/**
	 * Creates a document builder instance.
	 * 
	 * @return a document builder instance.
	 * 
	 * @throws ParserConfigurationException
	 *             The parser configuration is not allowed.
	 * @throws FactoryConfigurationError
	 *             the document builder factory could not be properly
	 *             configured. The factory is obtained from
	 *             {@link #getDocumentBuilderFactory()}.
	 */
	protected DocumentBuilder newDocumentBuilder()
			throws ParserConfigurationException, FactoryConfigurationError {
		return getDocumentBuilderFactory().newDocumentBuilder();
	}

	/**
	 * Returns the factory to instantiate transformers.
	 * 
	 * @return the factory to instantiate transformers.
	 * 
	 * @throws TransformerFactoryConfigurationError
	 *             The transformer factory could not be properly configured.
	 */
	protected static TransformerFactory getTransformerFactory()
			throws TransformerFactoryConfigurationError {
		// Created on first use and then shared by all instances; if newInstance throws, the field
		// stays null and the next call tries again.
		if (transformerFactory == null) {
			transformerFactory = TransformerFactory.newInstance();
		}
		return transformerFactory;
	}

	/**
	 * Returns the factory to instantiate document builders.
	 * 
	 * @return the factory to instantiate document builders.
	 * 
	 * @throws FactoryConfigurationError
	 *             the document builder factory could not be properly
	 *             configured.
	 */
	protected static DocumentBuilderFactory getDocumentBuilderFactory()
			throws FactoryConfigurationError {
		// Follows the same lazy rule as the transformer factory: one shared instance, retried on
		// the next call when creation fails.
		if (documentBuilderFactory == null) {
			documentBuilderFactory = DocumentBuilderFactory.newInstance();
		}
		return documentBuilderFactory;
	}

	/**
	 * This SAX Handler populates the resource bundle from an XML stream. The
	 * XML stream must conform to the generic XML properties format.
	 * 
	 */
	protected static class SAXHandler extends DefaultHandler {
		/**
		 * The empty string, used as the marker of an unset property key.
		 */
		public static final String EMPTY_STRING = "";

		/**
		 * The resource bundle populated by this handler.
		 */
		protected XMLResourceBundle resourceBundle = null;

		/**
		 * Stores the key of the recently created property.
		 */
		protected String propertyKey = EMPTY_STRING;

		/**
		 * Stores the value of the recently created property.
		 */
		protected StringBuffer propertyValue = new StringBuffer();

		/**
		 * Tells that a property element is currently open.
		 */
		protected boolean propertyElementStarted = false;

		/**
		 * Tells that the currently parsed properties element is started.
		 */
		protected boolean propertiesElementStarted = false;

		/**
		 * Creates a new handler and associates it to the given resource bundle.
		 * 
		 * @param resourceBundle
		 *            the currently parsed resource bundle.
		 */
		public SAXHandler(XMLResourceBundle resourceBundle) {
			this.resourceBundle = resourceBundle;
		}

		/**
		 * Starts the properties element or a property element.
		 * 
		 * @param namespaceURI
		 *            The Namespace URI, or the empty string if the element has
		 *            no Namespace URI or if Namespace processing is not being
		 *            performed.
		 * @param localName
		 *            The local name (without prefix), or the empty string if
		 *            Namespace processing is not being performed.
		 * @param qualifiedName
		 *            The qualified name (with prefix), or the empty string if
		 *            qualified names are not available.
		 * @param attributes
		 *            The attributes attached to the element. If there are no
		 *            attributes, it shall be an empty Attributes object.
		 * 
		 * @exception SAXException
		 *                Any SAX exception, possibly wrapping another
		 *                exception.
		 */
		public void startElement(String namespaceURI, String localName,
				String qualifiedName, Attributes attributes)
				throws SAXException {
			// Elements are matched by qualified name only, so a prefixed name such as p:property
			// is not recognized. Other elements are ignored, though their text inside an open
			// property still joins its value.
			if (PROPERTIES_TAG.equals(qualifiedName)) {
				propertiesElementStarted = true;
			} else if (PROPERTY_TAG.equals(qualifiedName)) {
				// A property element before the properties element opens, or after it closes,
				// aborts the parse.
				if (!propertiesElementStarted) {
					throw new SAXException(ROOT_MUST_BE_PROPERTIES);
				}
				propertyElementStarted = true;
				propertyKey = attributes.getValue(KEY_ATTRIBUTE);
				// A missing or empty key aborts the whole load, so every stored entry has a
				// non-empty key.
				if (propertyKey == null || propertyKey.length() == 0) {
					throw new SAXException(KEY_ATTRIBUTE_MISSING);
				}
				// The buffer is reused across properties and must be cleared at each start;
				// otherwise a value would include the previous property's text.
				propertyValue.setLength(0);
			}
		}

		/**
		 * Terminates the properties element or a property element, storing the
		 * completed property into the resource bundle.
		 * 
		 * @param namespaceURI
		 *            The Namespace URI, or the empty string if the element has
		 *            no Namespace URI or if Namespace processing is not being
		 *            performed.
		 * @param localName
		 *            The local name (without prefix), or the empty string if
		 *            Namespace processing is not being performed.
		 * @param qualifiedName
		 *            The qualified name (with prefix), or the empty string if
		 *            qualified names are not available.
		 * 
		 * @exception SAXException
		 *                Any SAX exception, possibly wrapping another
		 *                exception.
		 */
		public void endElement(String namespaceURI, String localName,
				String qualifiedName) throws SAXException {
			if (PROPERTIES_TAG.equals(qualifiedName)) {
				propertiesElementStarted = false;
			} else if (PROPERTY_TAG.equals(qualifiedName)) {
				// The value is stored as collected, untrimmed: <property key="a"> x </property>
				// stores " x ", and an empty element stores "".
				propertyElementStarted = false;
				if (propertyKey != EMPTY_STRING) {
					resourceBundle.put(propertyKey, propertyValue.toString());
				}
			}
		}

		/**
		 * Appends characters to the current property value if it is valid.
		 * 
		 * @param ch
		 *            The characters.
		 * @param start
		 *            The start position in the character array.
		 * @param length
		 *            The number of characters to use from the character array.
		 * 
		 * @exception SAXException
		 *                Any SAX exception, possibly wrapping another
		 *                exception.
		 */
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			// The parser may split one text run over several calls, hence the appending. Text
			// outside a property element, such as whitespace between properties, is dropped.
			if (propertyElementStarted && propertyKey != EMPTY_STRING) {
				propertyValue.append(ch, start, length);
			}
		}

		/**
		 * Rethrows the given exception.
		 * 
		 * @param e
		 *            The error information encapsulated in a SAX exception.
		 * 
		 * @exception SAXException
		 *                Any SAX exception, possibly wrapping another
		 *                exception.
		 */
		public void warning(SAXException e) throws SAXException {
			throw e;
		}

		/**
		 * Rethrows the given exception.
		 * 
		 * @param e
		 *            The error information encapsulated in a SAX exception.
		 * 
		 * @exception SAXException
		 *                Any SAX exception, possibly wrapping another
		 *                exception.
		 */
		public void error(SAXException e) throws SAXException {
			throw e;
		}

		public void warning(SAXParseException e) throws SAXException {
			warning((SAXException) e);
		}

		public void error(SAXParseException e) throws SAXException {
			error((SAXException) e);
		}

		/**
		 * Rethrows the given exception.
		 * 
		 * @param e
		 *            The error information encapsulated in a SAX exception.
		 * 
		 * @exception SAXException
		 *                Any SAX exception, possibly wrapping another
		 *                exception.
		 */
		public void fatalError(SAXException e) throws SAXException {
			throw e;
		}
	}
}
