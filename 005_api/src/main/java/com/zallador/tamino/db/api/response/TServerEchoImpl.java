package com.zallador.tamino.db.api.response;

import java.util.HashMap;
import java.util.Map;

public class TServerEchoImpl implements TServerEcho
{
    /** 
     * Creates a representation of a TMessageContentItem to serverecho response.
     * If a message line is missing in the response, the corresponding getter method
     * returns <code>null</code>.
     */
    public TServerEchoImpl(TMessageContentItem messageContentItem)
    {
        // Lines are keyed by subject; if two lines share a subject, the later one wins.
        messageLines = new HashMap();
        for (int i=0; i<messageContentItem.getMessageLineSize();i++)
        {
            TMessageLineContentItem messageLineContentItem = messageContentItem.getMessageLine(i);
            messageLines.put(messageLineContentItem.getSubject(),messageLineContentItem);
        }
    }

    // docu in interface
    public String getAuthenticatedUserID()
    {
        // The subject keys must match the server's line subjects exactly, including case, spaces
        // and apostrophes; an unmatched key makes the getter return null.
        return getMessageText("Authenticated User ID");
    }
    
    // docu in interface
    public String getAuthenticationType()
    {
        return getMessageText("Authentication Type");
    }
    
    // docu in interface
    public String getRequestMethod()
    {
        return getMessageText("Request Method");
    }
    
    // docu in interface
    public String getClientsIPAddress()
    {
        return getMessageText("Client's IP address");
    }

    // docu in interface
    public String getClientsDNSName()
    {
        return getMessageText("Client's DNS name");
    }
    
    // docu in interface
    public String getWebserversHostname()
    {
        return getMessageText("Webserver's hostname");
    }
    
    // docu in interface
    public String getServerSoftware()
    {
        return getMessageText("Server Software");
    }
    
    // docu in interface
    public String getAcceptCharset()
    {
        return getMessageText("Accept-Charset");
    }
    
    // docu in interface
    public String getAcceptLanguage()
    {
        return getMessageText("Accept-Language");
    }
    
    private String getMessageText(String subject)
    {
        // A missing subject gives null rather than an exception.
        TMessageLineContentItem messageLine = (TMessageLineContentItem)(messageLines.get(subject));
        return (messageLine != null) ? messageLine.getText() : null;
    }
     
    /**
     * Will contain (Subjectname, TMessageLineContentItem)
     */
    private Map messageLines = null;

    
   
}
