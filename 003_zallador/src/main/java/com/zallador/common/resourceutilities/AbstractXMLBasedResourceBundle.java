package com.zallador.common.resourceutilities;

import java.io.IOException;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Abstract class implementing a user readable XML resource bundle.
 * In order to compile an <code>AbstractXMLBasedResourceBundle</code> this class has to
 * be extended. <code>AbstractXMLBasedResourceBundle</code> handles localized resource lookup.
 * The user's sole responsibility is to provide the implementation for the SAX default handler
 * by implementing {@link #getDefaultHandler} and to use a <code>Map</code> to  maintain any
 * entries created during parsing. 
 */
public abstract class AbstractXMLBasedResourceBundle extends ResourceBundle {

	/** The name of this class as which is used as category */
	private static final String LOG_NAME = AbstractXMLBasedResourceBundle.class.getName();

	/** The logger used for diagnostical output */
	private static Logger logger = Logger.getLogger(LOG_NAME);		
	
    /**
     * Cache for loaded resource bundles
     */	
	protected static SoftCache<ResourceLocator.ResourceLocation, AbstractXMLBasedResourceBundle> cache = null;

    /**
     * The <code>Map</code> containing the <resource> entries
     */
    protected Map<String,String> resourceMap = null;
    
    /**
     * The Locale of this resource bundle.
     * <code>null</code> if this resource bundle does not have any locale
     */
    protected Locale locale = null;
    
    /**
     * URL of the resource from which the resources in this file were loaded.
     */
    protected URL resourceURL = null;

	/**
	 * Default constructor for manual instantiation of resource bundles.
	 * This constructor does <b>not</b> parse the resource! It's only purpose
	 * is using the functionality, e.g. mechanism for localized resource lookup, without the
	 * effort of implementing the SAX event handler.
	 * Users have to set the contents of the resource manually by using the
	 * {@link #put(String,String)} and the {@link #remove(String)} methods.
	 */
    protected AbstractXMLBasedResourceBundle() {
    	// nothing to do
    }

	/**
	 * Constructor for automatic instantiation of resource bundles.
	 * Invoked during automatic resource bundle instantiation the constructor will
	 * parse the complete XML resource file. <b>Please note:</b> Any SAX event handler
	 * extending this class needs to invoke the superclass executing the automatic resource
	 * loading <b>after</b> the event handler is initialized.
	 * 
	 * @param resourceURL	the URL of the resource for which to create a resource bundle
	 * @param locale		the <code>Locale</code> of the resource or <code>null</code> if no <code>Locale</code>
	 * 
	 * @throws	SAXException                    if any SAX error occurs during parsing a resource  
	 * 			ParserConfigurationException	if SAX is not appropriately configured
	 *			IOException						if an I/O error occurs
	 */
    protected AbstractXMLBasedResourceBundle(URL resourceURL, Locale locale)
    	throws SAXException, ParserConfigurationException, IOException {
		
		super();
		
    	// Both fields are assigned before parseResource, because parsing reads getResourceURL()
    	// and the handler may read getLocale(). This runs inside the superclass constructor, so
    	// subclass field initializers and constructor bodies have not run yet; getDefaultHandler
    	// must not depend on them.
    	this.resourceURL = resourceURL;
    	this.locale = locale;
    	parseResource();
    }

    /**
     * Returns the Locale of this resource bundle.
     *
     * @return	the <code>Locale</code> of this resource bundle or <code>null</code> if this
     *			resource bundle is not localized
     */
    public Locale getLocale() {
    	// This is null for bundles built with the default constructor unless a subclass assigns
    	// the field.
    	return locale;
    }

    /**
     * Returns the URL of the resource from which the contents of this bundle were loaded.
     *
     * @return	url of the resource from which this bundle was loaded
     */
    public URL getResourceURL() {
    	return resourceURL;
    }

    /**
     * Retrieves an object from the resource bundle.
     */
    public Object handleGetObject(String key) {
    	
    	Object object = null;
    	// resourceMap stays null until put, getKeys, toString or a subclass creates it, so a
    	// bundle with no entries falls through to its parent.
    	if (resourceMap != null) {
    		object = resourceMap.get(key);
    	}
    	// The cast requires every parent in the chain to be an AbstractXMLBasedResourceBundle; any
    	// other ResourceBundle parent raises ClassCastException. The recursion walks the whole
    	// chain, so an entry here shadows the same key in any parent.
    	AbstractXMLBasedResourceBundle parentBundle = (AbstractXMLBasedResourceBundle)parent;
    	if (object == null && parentBundle != null) {
    		object = parentBundle.handleGetObject(key);
    	}

    	// This is null when no bundle in the chain has the key; ResourceBundle.getObject turns
    	// that into a MissingResourceException.
    	return object;
    }
    
    /**
     * Returns the list of available resource keys.
     *
     * @return	the list of available resource keys
     */
    public Enumeration<String> getKeys() {
    	// Only this bundle's own keys are listed, not those of parents. The map is created lazily
    	// so the enumeration is never built from null.
    	if (resourceMap == null) {
    		resourceMap = new HashMap<String,String>();
    	}
    	return Collections.enumeration(resourceMap.keySet());
    }
    
    /**
     * Puts <code>value</code> indexed by <code>key</code> into the resource bundle.
     * By setting <code>value</code> to <code>null</code> this resource is removed.
     * Clients have to invoke this method in order to set the content of this resource bundle
     * in case this resource bundle has been instantiated manually.
     * 
     * @param	key		the key to use for indexing.
     * @param	value	the value to store in this resource bundle.
     *                  By setting this parameter to <code>null</code> the resource is removed.
     */
    protected void put(String key, String value) {
    	if (resourceMap == null) {
    		resourceMap = new HashMap<String,String>();
    	}
    	// A null value deletes the key instead of being stored, so the map never holds null values
    	// and handleGetObject can treat null as absent.
    	if (value == null) {
    		remove(key);
    	}
    	else {
    		resourceMap.put(key, value);
    	}
    }
    
    /**
     * Removes the mapping for this key from this map if present.
     * Clients have to invoke this method in order to set the content of this resource bundle
     * in case this resource bundle has been instantiated automatically.
     * 
     * @param	key			the key of the resource entry to remove from this resource bundle.
     * @return	the removed entry or <code>null</code> if there is no such entry.
     */
    protected String remove(String key) {
    	String removedObject = null;
    	// Before the first put the map is null and nothing is removed.
    	if (resourceMap != null) {
    		removedObject = resourceMap.remove(key);
    	}
    	return removedObject;
    }
    
  	// CONVENIENCE METHODS

    /**
     * Returns an XML resource bundle of a given type.
     * Resource bundles loaded using this method
     * must extend the class {@link com.zallador.common.resourceutilities.AbstractXMLBasedResourceBundle}.
     * Subclasses have to create a {@link AbstractXMLBasedResourceBundle.XMLBasedResourceBundleFactory}
     * and invoke this method in order to provide automatic resource bundle creation.
     * 
     * <p>The standard lookup mechanism is applied, meaning the
     * <code><i>(VName)</i>.xml</code> file for the default locale is loaded as parent for the bundle, if
     * present. Multiple levels of localization can be handled by using localized file
     * names, e.g. <code><i>(VName)_en.xml</i></code>. The <code><i>(VName)</i>.xml</code>
     * will be used as parent of the children specified.
     * 
     * @param baseName  	the base name of the resource bundle, a fully qualified class name
     * @param locale    	the locale for which a resource bundle is desired or <code>null</code> in which case
     *						<code>Locale.getDefault()</code> will be used.
     * @param loader    	the <code>ClassLoader</code> to use for the lookup
     *                  	or <code>null</code> in which case the class loader of <code>ResourceLocator</code> will be used
     * @param failureHandler	the <code>XMLResourceBundleFailureHandler</code> used to handle errors during resource loading
     * @param resourceBundleFactory the factory creating resources at runtime
     * @return              a resource bundle for the given base name and locale.
     * @throws	MissingResourceException if no resource bundle for the specified base name can be found or
     *                                   a failure occurs during loading the resource bundle
     */
    protected static ResourceBundle getBundle(String baseName, Locale locale, ClassLoader loader,
                                              XMLResourceBundleFailureHandler failureHandler,
                                              XMLBasedResourceBundleFactory resourceBundleFactory)
    	throws MissingResourceException {
    	
		// The assert only runs with assertions enabled; otherwise a null factory fails with
		// NullPointerException on the first load that misses the cache.
		assert resourceBundleFactory != null : "Parameter 'resourceBundleFactory' must not be null";

		// Attempt to load the resource and any parents specified
    	AbstractXMLBasedResourceBundle bundle = null;
    	// Locations come most specific first and end with the unlocalized file, e.g.
    	// com/x/Msgs_de_DE.xml, com/x/Msgs_de.xml, com/x/Msgs.xml.
    	Iterator<ResourceLocator.ResourceLocation> resourceLocationIterator = (ResourceLocator.getAllResourceLocations(baseName, "xml", locale, loader)).iterator();
		if (resourceLocationIterator.hasNext()) {
			// This is null when loading failed and the failure handler returned normally. The loop
			// below then does not run, and null is returned.
			bundle = getBundle(resourceLocationIterator.next(), failureHandler, resourceBundleFactory);
			AbstractXMLBasedResourceBundle parentBundle = null;
			AbstractXMLBasedResourceBundle currentBundle = bundle;
			// Stop at the first bundle not have a parent assigned, as it is assumed that the specified
			// parents have themselves a parent assigned, which will be followed by exactly this algorithm
			while (currentBundle != null && currentBundle.parent == null && resourceLocationIterator.hasNext()) {
				// Each following location becomes the parent of the previous bundle. The chain
				// stops early when a bundle already has a parent from an earlier call, or when a
				// load yields null. Bundles come from a shared cache, so setParent changes the
				// instance every other holder sees.
				parentBundle = getBundle(resourceLocationIterator.next(), failureHandler, resourceBundleFactory);
				currentBundle.setParent(parentBundle);
				currentBundle = parentBundle;
			}
		}
		else {
			// This branch runs when neither a localized nor an unlocalized file is visible through
			// the class loader.
			if (logger.isLoggable(Level.FINE)) {
				logger.fine("Resource '" + baseName + "' could not be found");
			}
			if (failureHandler != null) {
				// If the handler returns instead of throwing, the caller receives null and must
				// allow for it.
				failureHandler.handleResourceBundleNotFound(baseName, locale, loader);	
			}	
		}

    	return bundle;
    }
  
	/**
	 * Returns the bundle for the given <code>resourceLocation</code>.
	 * Resource bundles that have been loaded here before will be cached using
	 * a <code>SoftReference</code>.
	 * 
	 * @param resourceLocation	the location of the resource to load
	 * @param failureHandler	the handler notified of parse failures or <code>null</code>
	 * @param resourceBundleFactory	the factory creating the resource bundle
	 * @return	the <code>AbstractXMLBasedResourceBundle</code> for the given <code>resourceLocation</code>,
	 *			<code>null</code> if there is no resource bundle for <code>resourceLocation</code>
	 * @throws	MissingResourceException	if errors occur while parsing the resource
	 */
	private static AbstractXMLBasedResourceBundle getBundle(
		ResourceLocator.ResourceLocation resourceLocation,
    	XMLResourceBundleFailureHandler failureHandler,
    	XMLBasedResourceBundleFactory resourceBundleFactory)
			throws MissingResourceException {
	
		// A null location yields null without touching the cache or the factory.
		AbstractXMLBasedResourceBundle bundle = null;
		if (resourceLocation != null) {
		   
			// try to load the desired resource from the cache
			if (cache != null) {
				// The cache is null until the first successful load creates it.
				bundle = cache.get(resourceLocation);
			}
			// if the resource was not found in cache load it
			if (bundle == null) {
				try {
					// The factory's constructor parses the whole file before this returns.
					bundle = resourceBundleFactory.createXMLResourceBundle(resourceLocation.getURL(),
					                                                 resourceLocation.getLocale());
					// put the loaded resource bundle into cache
					if (cache == null) {
						cache = new SoftCache<ResourceLocator.ResourceLocation, AbstractXMLBasedResourceBundle>();
					}
					// Only successful loads are cached. A location that failed is parsed again on
					// every later request.
					cache.put(resourceLocation, bundle);
				}
				// catch any exceptions to enable call of failure handler
				catch (SAXException e) {
					// signal failure to failure handler
					if (logger.isLoggable(Level.FINE)) {
						logger.throwing(LOG_NAME, "Failed parsing resource file " + resourceLocation.getURL(), e);
					}
					if (failureHandler != null) {
						// The separate catch blocks select the matching handleParseException
						// overload. If the handler returns, bundle stays null.
						failureHandler.handleParseException(e, resourceLocation);
					}
				}
				catch (ParserConfigurationException e) {
					// signal failure to failure handler
					if (logger.isLoggable(Level.FINE)) {
						logger.throwing(LOG_NAME, "Failed parsing resource file " + resourceLocation.getURL(), e);
					}
					if (failureHandler != null) {
						failureHandler.handleParseException(e, resourceLocation);
					}
				}
				catch (IOException e) {
					// signal failure to failure handler
					if (logger.isLoggable(Level.FINE)) {
						logger.throwing(LOG_NAME, "Failed parsing resource file " + resourceLocation.getURL(), e);
					}
					if (failureHandler != null) {
						failureHandler.handleParseException(e, resourceLocation);
					}
				}
			}
		}

		return bundle;
	}
    
    /**
     * Convenience method executing the SAX event handler.
     * Users extending <code>AbstractXMLBasedResourceBundle</code> have to <b>invoke this
     * method as soon as their constructor is prepared to do so</b>.<br>
     * The configuration of the SAX parser should be compatible with the
     * J<small>AX</small>P specification (J2SE 1.4.x) and JDK/JRE 1.4.x.
     * 
	 * @exception ParserConfigurationException if SAX is not appropriately configured
	 * @exception SAXException if any SAX error occurs during parsing a resource
	 * @exception IOException if an I/O error occurs
     */
	protected void parseResource()
    	throws SAXException, ParserConfigurationException, IOException {

		SAXParser parser = null;

		SAXParserFactory factory = SAXParserFactory.newInstance();
		// Parsing is plain, with no DTD or schema validation and no namespace processing, so the
		// handler sees raw qualified names.
		factory.setNamespaceAware(false);
		factory.setValidating(false);
		// do not resolve external entities
		try {
			// These features turn off external entity expansion. A parser that does not recognise
			// a feature throws, which is caught below and leaves its defaults in force.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		}
		catch (SAXException | ParserConfigurationException e) {
			// parser does not support these features, keep its defaults
		}
		// A new factory and parser are made per call, so no parser state is shared between
		// bundles.
		parser = factory.newSAXParser();

		// The URL string serves as the system id. A null resourceURL fails here with
		// NullPointerException. The handler is responsible for filling the bundle via put.
		parser.parse(getResourceURL().toString(), getDefaultHandler());
    }

    /**
     * Users extending <code>AbstractXMLBasedResourceBundle</code> have to implement this method
     * so that a valid SAX default handler is available when needed.
     * 
     * @return	the default handler to use for parsing the resource
     */
    protected abstract DefaultHandler getDefaultHandler();
    
    /**
     * Returns a String representation of this object.
     *
     * @return	a String representation of this object
     */
    public String toString() {
    	// An empty map is created so the output is never based on null, e.g.
    	// "x.MsgsBundle{greeting=Hello}".
    	if (resourceMap == null) {
    		resourceMap = new HashMap<String,String>();
    	}
    	StringBuffer buffer = new StringBuffer(this.getClass().getName());
    	buffer.append(resourceMap.toString());
    	return buffer.toString();
    }

    /**
     * <code>XMLBasedResourceBundleFactory</code> is needed in order to provide
     * resource bundle loading based on the XML standard. Subclasses extending
     * this class have to implement this interface and invoke the method
     * {@link AbstractXMLBasedResourceBundle#getBundle(String, Locale, ClassLoader, XMLResourceBundleFailureHandler, XMLBasedResourceBundleFactory)}
     * within their own <code>getBundle</code> method
     * in order to achieve automatic loading of localized resources.
     */
    public interface XMLBasedResourceBundleFactory {
    	
		/**
		 * Invoked by the automatic resource bundle loading mechanism in order
		 * to load a given XML resource.
		 * 
		 * @param	resourceURL		the URL of the resource file to load
		 * @param	locale			the <code>Locale</code> of the resource
		 */
    	AbstractXMLBasedResourceBundle createXMLResourceBundle(URL resourceURL, Locale locale)
    		throws SAXException, ParserConfigurationException, IOException;
    }
}
