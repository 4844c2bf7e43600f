package com.zallador.tamino.db.api.connection;

import com.zallador.tamino.db.api.message.TResourceId;

/** TServerNotAvailableException is thrown if the server is permanently not available
due to bad network connection or network connection down.
 *
 */
public class TServerNotAvailableException extends TConnectionException
    {

///////////////////////////////////////////////////////////////////////////
// taking over the constructors of TConnectionException
    public TServerNotAvailableException(String message)
        {
        // Same constructors as TConnectionException; the resource-id forms pass on the message
        // text of the resource.
        super(message);
        }
    public TServerNotAvailableException(String message, Exception cause)
        {
        super(message, cause);
        }
    public TServerNotAvailableException(Exception cause)
        {
        super(cause);
        }
    public TServerNotAvailableException(TResourceId templ)
        {
        // The message is resolved from the resource id at construction time.
        super(templ.getResourceMessage().getMessageContent());
        }
    public TServerNotAvailableException(TResourceId templ, Exception cause)
        {
        super(templ.getResourceMessage().getMessageContent(), cause);
        }
    }
