package com.zallador.tamino.db.api.objectModel;

import com.zallador.tamino.db.api.message.TResourceId;

import java.util.Locale;

/**
 * This class contains the resource ids for message documents, used to describe the errors of the object model.
 * 
 */
public class TObjectModelMessages {
    /**
     * Helper method to create a new TResourceId object using the internal resource bundle.
     * 
     * @param messageID The name of the message to retrieve.
     * @param locale	The locale for which a resource bundle is desired.
     * @return The TResourceId object.
     */
    public TResourceId createTResourceId(Locale locale, String messageID)
    {
    	// Builds a new TResourceId on every call, with this class's bundle name, and nothing is
    	// cached. messageID should be one of the constants below, each of which equals its own
    	// name.
    	return new TResourceId(resourceBundle, locale, messageID);
    }

	//The resource bundle for this class.
	private static final String resourceBundle = 
		"com.zallador.tamino.db.api.objectModel.TObjectModelMessages";
	
	// ********************************** just some identifiers of message documents ***********************************
	// TAJOME0601: IOException while writing a TNonXMLObject to an OutputStream.
	public static final String TAJOME0601 = "TAJOME0601";
	// TAJOME0602: IOException while writing a TNonXMLObject to a Writer.
	public static final String TAJOME0602 = "TAJOME0602";
	// TAJOME0603: Error reading from stream.
	public static final String TAJOME0603 = "TAJOME0603";
}
