package com.zallador.common.resourceutilities;

import java.io.IOException;
import java.util.Locale;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Handles errors during lookup and loading of XML based <code>ResourceBundle</code>s.
 * 
 * @see DefaultXMLResourceBundleFailureHandler
 */
public interface XMLResourceBundleFailureHandler {

	/**
	 * Handles the failure of not finding a resource bundle with the desired name
	 * for the given <code>Locale</code>.
	 */
	public void handleResourceBundleNotFound(String baseName, Locale locale, ClassLoader classLoader);

	/**
	 * Handles failures during parsing the resource.
	 */
	public void handleParseException(ParserConfigurationException ex, ResourceLocator.ResourceLocation resourceLocation);

	/**
	 * Handles failures during parsing the resource.
	 */
	public void handleParseException(SAXException ex, ResourceLocator.ResourceLocation resourceLocation);

	/**
	 * Handles failures during parsing the resource.
	 */
	public void handleParseException(IOException ex, ResourceLocator.ResourceLocation resourceLocation);
}
