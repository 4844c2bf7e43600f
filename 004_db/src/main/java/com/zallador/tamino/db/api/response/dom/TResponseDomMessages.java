package com.zallador.tamino.db.api.response.dom;

import com.zallador.tamino.db.api.message.TResourceId;

/**
 * Resource access for the TDOMInputStreamInterpreter class.
 */
public class TResponseDomMessages
{
    /**
     * Bundle base name shared by the keys below. It equals this class's fully qualified name.
     */
    private static final String resourceBundle = "com.zallador.tamino.db.api.response.dom.TResponseDomMessages";


    /**
     * Message key for a failed interpretation of a response stream.
     */
    public static final TResourceId
        TAJRDE1201 = new TResourceId(resourceBundle, "TAJRDE1201");



} // end of class.
