package com.zallador.tamino.db.api.invocation.http;

import com.zallador.tamino.db.api.common.TString;
import com.zallador.tamino.db.api.invocation.TCommunicationException;
import com.zallador.tamino.db.api.message.TResourceId;

import java.util.Locale;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * THTTPCommunicationException.
 * HTTP communication exception. 
 * <p>
 * Use this exception in order to pass a HTTP response code.
 * </p>
 */

public class THTTPCommunicationException extends TCommunicationException
{
	/**
	 *  Constructor
     * @param aResponseCode The HTTP response code for which the exception is generated.
	 * @param aMessageText The text to be attached to the HTTP response code.
     * @param aLocale Locale.
	 */
    public THTTPCommunicationException(int aResponseCode, String aMessageText, Locale aLocale )
    {
        // The message has to be built by a static helper, because nothing may run before the super
        // call.
        super(getMessage(aResponseCode, aMessageText, aLocale), aLocale);
        
        thisResponseCode = aResponseCode;
		thisMessageText = TString.stringize(aMessageText);
    }

	
    /**
	 *  Constructor
     * @param aResponseCode The HTTP response code for which the exception is generated.
	 * @param aMessageText The text to be attached to the HTTP response code.
     * @param aNestedException is the causing exception.
     * @param aLocale Locale.
	 */
    public THTTPCommunicationException(int aResponseCode, String aMessageText, Exception aNestedException, Locale aLocale )
    {
        super(getMessage(aResponseCode, aMessageText, aLocale), aNestedException, aLocale);
        
        thisResponseCode = aResponseCode;
		thisMessageText = TString.stringize(aMessageText);
    }
    
    /**
     * Constructor.
     * @param aResourceId a resource id.
     * @param aLocale Locale.
     */
    public THTTPCommunicationException(TResourceId aResourceId, Locale aLocale)
    {
        // The resource-id constructors leave the response code at 0 and the text at "", so
        // matchesResponseCode(0) is true for them.
        super(aResourceId.getResourceMessage().getMessageContent(), aLocale);
    }
    
    /**
     * Constructor.
     * @param aResourceId a resource id.
     * @param aNestedException the cause.
     * @param aLocale Locale.
     */
    public THTTPCommunicationException(TResourceId aResourceId, Exception aNestedException, Locale aLocale)
    {
        super(aResourceId.getResourceMessage().getMessageContent(), aNestedException, aLocale);
    }
	
	
	/**
	 *  Returns the HTTP response code.
	 */
	public int getReponseCode()
	{
		return thisResponseCode;
	}
	
	
	/**
	 *  Returns the text attached to the HTTP response code.
	 */
	public String getMessageText()
	{
		return thisMessageText;
	}

    
	/**
	 *  Returns true if the specified code matches the HTTP response code.
	 */
	public boolean matchesResponseCode(int aMatchValue)
	{
		return (thisResponseCode == aMatchValue);
	}




	/**
	 *  Returns true if the code falls into the range.
	 */
	public boolean matchesResponseCode(int aStartValue, int anEndValue)
	{
		// Both bounds are inclusive: (400, 499) matches 400 and 499 alike.
		return (thisResponseCode >= aStartValue && thisResponseCode <= anEndValue);
	}
    
    /**
     * Add the optional element.
     * @param aDocument the document.
     * @return the new element.
     */
    @Override
    protected Element getAdditionalXMLMessageContent(Document aDocument)
    {
        // Produces <additional><responseCode>404</responseCode><text>...</text></additional> for
        // code 404.
        Element theAdditional = aDocument.createElement("additional");
        
        Element theResponseCode = aDocument.createElement("responseCode");
        theResponseCode.appendChild(aDocument.createTextNode(Integer.toString(thisResponseCode)));
        theAdditional.appendChild(theResponseCode);

        Element theText = aDocument.createElement("text");
        theText.appendChild(aDocument.createTextNode(thisMessageText));
        theAdditional.appendChild(theText);
        
        return theAdditional;
    }

    
    /**
     * Create the message.
     * @param aResponseCode the response code.
     * @param aMessageText
     * @param aLocale
     * @return the message
     */
    private static String getMessage(int aResponseCode, String aMessageText, Locale aLocale )
    {
       THTTPInvocationMessages theMessages = new THTTPInvocationMessages();
       TResourceId theResource = theMessages.createTResourceId(aLocale, "TAJHTE0408");
       // The message parameters are ordered: the code as a string first, then the text.
       theResource.setParams(new Object[] {String.valueOf(aResponseCode), aMessageText});
       return theResource.getResourceMessage().getMessageContent();
    }
    
	private String thisMessageText = "";
	private int thisResponseCode = 0;
    
    
    private static final long serialVersionUID = 1L;
}
