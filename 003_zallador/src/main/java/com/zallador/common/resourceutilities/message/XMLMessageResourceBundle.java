/*
 * Builds a resource bundle from an XML message file by running a SAX handler over it and storing
 * the text of elements inside message-info under keys derived from that element's id attribute.
 * The static getBundle methods pass the shared factory to the parent's getBundle, and the factory
 * creates instances of this class. getDefaultHandler returns a SAXHandler bound to this bundle.
 * The handler keeps the key, the value buffer and the element name of each open element on three
 * parallel stacks, pushing on every start tag and popping on every end tag, so text of a nested
 * element never mixes into its parent's value.
 */
package com.zallador.common.resourceutilities.message;

import com.zallador.common.resourceutilities.AbstractXMLBasedResourceBundle;
import com.zallador.common.resourceutilities.XMLResourceBundleFailureHandler;

import java.io.IOException;
import java.net.URL;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Stack;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * For a description of the generic principles behind an XML-based resource
 * bundle implementation and how to use it see the documentation of class
 * <code>com.zallador.common.resourceutilities.AbstractXMLBasedResourceBundle</code>
 * . This class uses the generic XML resource bundle features of the
 * AbstractXMLBasedResourceBundle class to extract the content of the
 * message-info element of TAF message files so that messages can be accessed by
 * their message identifiers.
 */
public class XMLMessageResourceBundle extends AbstractXMLBasedResourceBundle implements MessageConstants {

    /**
     * One factory shared by every getBundle call; it is handed to the parent so that bundles built
     * there are XMLMessageResourceBundle instances.
     */
    protected static XMLMessageResourceBundleFactory factory = new XMLMessageResourceBundleFactory();

    protected XMLMessageResourceBundle(URL resourceFileUrl, Locale locale) throws SAXException, ParserConfigurationException, IOException {
        super(resourceFileUrl, locale);
    }

    public static ResourceBundle getBundle(String resourceFileBaseName, Locale locale, ClassLoader aclassloader) {
        // The cast on null picks the four-argument overload rather than an ambiguous call.
        return getBundle(resourceFileBaseName, locale, aclassloader, (XMLResourceBundleFailureHandler) null);
    }

    public static ResourceBundle getBundle(String resourceFileBaseName, Locale locale, ClassLoader aclassloader, XMLResourceBundleFailureHandler handler)
            throws MissingResourceException {
        return AbstractXMLBasedResourceBundle.getBundle(resourceFileBaseName, locale, aclassloader, handler, factory);
    }

    /**
     * @see com.zallador.common.resourceutilities.AbstractXMLBasedResourceBundle#getDefaultHandler()
     */
    protected DefaultHandler getDefaultHandler() {
        // A new handler per call, so each parse starts with empty stacks and no id.
        return new SAXHandler(this);
    }

    /**
     * <code>SAXHandler</code> adds message properties to the resource bundle.
     */
    protected static class SAXHandler extends DefaultHandler {
        public static final String MESSAGE_INFO_TAG = "message-info";

        public static final String MESSAGE_TAG = "message";

        public static final String MESSAGE_TEXT_TAG = "mess-text";

        public static final String MESS_EXPL_TAG = "mess-expl";

        public static final String P_TAG = "p";

        public static final String TITLE_TAG = "title";

        public static final String GUI_TITLE_TAG = "gui-title";

        public static final String ACTION_TAG = "action";

        public static final String ID_ATTRIBUTE = "id";

        public static final String EMPTY_STRING = "";

        protected XMLMessageResourceBundle resourceBundle = null;

        /**
         * Key of the element now open; the constant EMPTY_STRING itself marks "do not store", and
         * it is tested by reference, so unmatched elements must get this exact constant.
         */
        protected String propertyKey = EMPTY_STRING;

        /**
         * propertyKeyStack, propertyValueStack and elementNameStack grow and shrink together: one
         * push each per start tag inside message-info, one pop each per end tag.
         */
        protected Stack propertyKeyStack = new Stack();

        protected StringBuffer propertyValue = new StringBuffer();

        protected Stack propertyValueStack = new Stack();

        protected Stack elementNameStack = new Stack();

        /**
         * Pushed at the next start tag, so a peek at elementNameStack yields the parent of the
         * element being opened.
         */
        protected String elementName = EMPTY_STRING;

        /**
         * Set from the latest message-info start tag, or null when that tag has no id; it is not
         * cleared when message-info ends.
         */
        protected String id = null;

        /**
         * True from the message-info start tag through its end tag; elements outside it are
         * ignored.
         */
        protected boolean isMessageInfo = false;

        /**
         * Contructor
         * 
         * @param aresourceBundle the resource bundle where the messages are added
         *            to
         */
        public SAXHandler(XMLMessageResourceBundle aresourceBundle) {
            super();
            resourceBundle = aresourceBundle;
        }

        /**
         * Derives the key from id, the element name and its parent, e.g. id "ABC001" with title
         * under mess-expl gives "ABC001_EXPLANATION_TITLE", and p under action gives
         * "ABC001_ACTION"; with no id or no matching rule it returns EMPTY_STRING.
         */
        protected String getPropertyKeyForElement(String aelementName) {
            String propertyKey = EMPTY_STRING;

            if (id != null) {
                if (aelementName.equals(MESSAGE_TEXT_TAG)) {
                    propertyKey = id;
                } else if (aelementName.equals(TITLE_TAG) || aelementName.equals(GUI_TITLE_TAG)) {
                    // The stack is never empty here because startElement pushed the current
                    // elementName, the parent's name, just before this call.
                    String parentElementTagName = (String) elementNameStack.peek();

                    if (MESSAGE_TAG.equals(parentElementTagName)) {
                        propertyKey = new StringBuffer().append(id).append("_TITLE").toString();
                    } else if (MESS_EXPL_TAG.equals(parentElementTagName)) {
                        propertyKey = new StringBuffer().append(id).append("_EXPLANATION_TITLE").toString();
                    } else if (ACTION_TAG.equals(parentElementTagName)) {
                        propertyKey = new StringBuffer().append(id).append("_ACTION_TITLE").toString();
                    }
                } else if (aelementName.equals(P_TAG)) {
                    String parentElementTagName = (String) elementNameStack.peek();

                    if (MESS_EXPL_TAG.equals(parentElementTagName)) {
                        propertyKey = new StringBuffer().append(id).append("_EXPLANATION").toString();
                    } else if (ACTION_TAG.equals(parentElementTagName)) {
                        propertyKey = new StringBuffer().append(id).append("_ACTION").toString();
                    }
                }
            }
            return propertyKey;
        }

        protected void processAttributes(String aelementName, Attributes attributes) {

            if (aelementName.equals(MESSAGE_INFO_TAG)) {
                // getValue returns null when the attribute is absent, which leaves every element
                // of this message-info without a key.
                id = attributes.getValue(ID_ATTRIBUTE);
                if (id != null) {
                    // Stores the id under id + "_HELP_ID", e.g. "ABC001_HELP_ID" maps to "ABC001".
                    resourceBundle.put(new StringBuffer().append(id).append("_HELP_ID").toString(), id);
                }
            }
        }

        public void startElement(String auri, String alocalName, String aqualifiedName, Attributes attributes) throws SAXException {
            // The flag is set before the push, so the message-info element itself is pushed and
            // its end tag pops in balance.
            if (aqualifiedName.equals(MESSAGE_INFO_TAG)) {
                isMessageInfo = true;
            }

            if (isMessageInfo) {
                propertyKeyStack.push(propertyKey);
                propertyValueStack.push(propertyValue);
                elementNameStack.push(elementName);

                /*
                 * reset for the new element
                 */
                propertyKey = EMPTY_STRING;
                // A fresh buffer is needed because the parent's buffer now sits on the stack and
                // must keep only its own text.
                propertyValue = new StringBuffer();
                elementName = aqualifiedName;

                // Attributes go first so that id is set before the key is derived for a
                // message-info element.
                processAttributes(aqualifiedName, attributes);
                propertyKey = getPropertyKeyForElement(aqualifiedName);

                // Message text values start with the id and a space, e.g. id "ABC001" and text
                // "Failed" give "ABC001 Failed"; a null id never matches.
                if (propertyKey.equals(id)) {
                    propertyValue.append(id);
                    propertyValue.append(" ");
                }
            }
        }

        public void endElement(String uri, String lname, String qname) throws SAXException {
            if (isMessageInfo) {
                /*
                 * elements without a property key are not stored.
                 */
                if (propertyKey != EMPTY_STRING) {
                    resourceBundle.put(propertyKey, propertyValue.toString());
                }
                /*
                 * restore the state of the parent element
                 */
                propertyKey = (String) propertyKeyStack.pop();
                propertyValue = (StringBuffer) propertyValueStack.pop();
                elementName = (String) elementNameStack.pop();
            }
            if (qname.equals(MESSAGE_INFO_TAG)) {
                isMessageInfo = false;
            }
        }

        public void characters(char[] ch, int start, int length) throws SAXException {
            // SAX may deliver one text run in several calls; each chunk is appended to the same
            // buffer, and text of unkeyed elements is dropped.
            if (isMessageInfo && propertyKey != EMPTY_STRING) {
                propertyValue.append(ch, start, length);
            }
        }

        public void warning(SAXException exception) throws SAXException {
            // Rethrowing makes any warning stop the parse.
            throw exception;
        }

        public void error(SAXException exception) throws SAXException {
            throw exception;
        }

        public void warning(SAXParseException exception) throws SAXException {
            // Overrides the DefaultHandler callback and routes the parse warning to the rethrowing
            // overload above.
            warning((SAXException) exception);
        }

        public void error(SAXParseException exception) throws SAXException {
            // Same routing for recoverable errors, so they also end the parse.
            error((SAXException) exception);
        }

        public void fatalError(SAXException exception) throws SAXException {
            throw exception;
        }
    }

    /**
     * This factory offers a method to create an instance of any subclass of this
     * class which is used by the abstract parent.
     */
    protected static class XMLMessageResourceBundleFactory implements AbstractXMLBasedResourceBundle.XMLBasedResourceBundleFactory {
        /**
         * @see AbstractXMLBasedResourceBundle.XMLBasedResourceBundleFactory#createXMLResourceBundle(URL,
         *      Locale)
         */
        public AbstractXMLBasedResourceBundle createXMLResourceBundle(URL resourceFileUrl, Locale locale)
                throws SAXException, ParserConfigurationException, IOException {
            // Only the constructor is needed; the parent drives loading.
            return new XMLMessageResourceBundle(resourceFileUrl, locale);
        }
    }
}
