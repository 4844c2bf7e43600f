package com.zallador.common.resourceutilities;

import java.io.IOException;
import java.util.Locale;
import java.util.MissingResourceException;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * The standard implementation for handling errors during lookup and loading
 * of <code>ResourceBundle</code>s. The standard behavior is throwing a new
 * <code>MissingResourceException</code>, which represents the default behavior of
 * <code>ResourceBundle</code>s.
 */
public class DefaultXMLResourceBundleFailureHandler implements XMLResourceBundleFailureHandler {
	
	/**
	 * Handles the failure of not finding a valid resource bundle with the desired name
	 * for the given <code>Locale</code>. The standard behavior is throwing a new
	 * <code>MissingResourceException</code>.
	 * 
	 * @param	baseName	the name of the resource bundle to be loaded
	 * @param	locale		the <code>Locale</code> for which the resource bundle should be loaded
	 * @param	classLoader the <code>ClassLoader</code> used for loading the resource bundle
	 * @throws	MissingResourceException	thrown if there is no resource bundle with the specified name
	 */
	public void handleResourceBundleNotFound(String baseName, Locale locale, ClassLoader classLoader) {
		// This always throws, so with this handler getBundle never returns null for a missing
		// resource. The class name and key arguments are empty because neither is known here.
		throw new MissingResourceException("The resource '" + baseName + "' could not be found.", "", "");
	}

	/**
	 * Handles failures during parsing the resource.
	 * 
	 * @param ex 		    the thrown ParserConfigurationException
	 * @param resourceLocation the <code>ResourceLocation</code> for which parsing was attempted
	 */
	public void handleParseException(ParserConfigurationException ex, ResourceLocator.ResourceLocation resourceLocation) {
		// This always throws, and the exception leaves getBundle and aborts the whole lookup,
		// including any parent linking still pending. Example message: "Parsing file:/x/Msgs.xml
		// failed: ...".
		throw new MissingResourceException("Parsing " + resourceLocation.getURL() + " failed: " + ex.getMessage(), "", "");
	}
		
	/**
	 * Handles failures during parsing the resource.
	 * 
	 * @param ex 		    the thrown SAXException
	 * @param resourceLocation the <code>ResourceLocation</code> for which parsing was attempted
	 */
	public void handleParseException(SAXException ex, ResourceLocator.ResourceLocation resourceLocation) {
		throw new MissingResourceException("Parsing " + resourceLocation.getURL() + " failed: " + ex.getMessage(), "", "");
	}

	/**
	 * Handles failures during parsing the resource.
	 * 
	 * @param ex 		    the thrown IOException
	 * @param resourceLocation the <code>ResourceLocation</code> for which parsing was attempted
	 */
	public void handleParseException(IOException ex, ResourceLocator.ResourceLocation resourceLocation) {
		throw new MissingResourceException("Parsing " + resourceLocation.getURL() + " failed: " + ex.getMessage(), "", "");
	}
}
