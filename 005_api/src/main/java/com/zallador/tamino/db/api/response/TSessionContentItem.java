/*
 * Holds a session ID and key and renders them as one empty XML element that carries both as
 * qualified-name attributes.
 */
package com.zallador.tamino.db.api.response;

import com.zallador.tamino.db.api.namespace.TInoNamespace;

public class TSessionContentItem implements TResponseContentItem
{
 	private String sessionId = "";
 	private String sessionKey = "";
 	
 	
    protected TSessionContentItem(String sessionId, String sessionKey)
	{
 		// A null argument stays null and replaces the "" initializer, so toString then prints the
 		// word "null".
 		this.sessionId = (sessionId != null) ? sessionId : null;
 		this.sessionKey = (sessionKey != null) ? sessionKey : null;
	}
    
    public String getSessionId()
    {
        return sessionId;
    }

    public String getSessionKey()
    {
        return sessionKey;
    }    
	
	public String toString()
	{
		StringBuffer buffer = new StringBuffer();
		
		// The ID and key are inserted into the quoted attribute values exactly as they are stored.
		buffer.append("<" + TInoNamespace.SESSION_INFO );
		buffer.append(" " + TInoNamespace.SESSION_ID.getQualifiedName() + "=\"" + sessionId + "\"" );
		buffer.append(" " + TInoNamespace.SESSION_KEY.getQualifiedName() + "=\"" + sessionKey + "\"" );
		buffer.append("/>");
		
		return buffer.toString();
	}
    
    /**
     * The content item specifier of this content item.
     */
    public final static String SPECIFIER = TSessionContentItem.class.getName();
    
}
