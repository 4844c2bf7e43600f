package com.zallador.tamino.db.api.response.jdom;

import com.zallador.tamino.db.api.message.TResourceId;

/**
 * Resource access for the TJDOMInputStreamInterpreter class.
 */
public class TResponseJDomMessages
{
    /**
     * Bundle base name given to both keys below. It equals this class's fully qualified name.
     */
    private static final String resourceBundle = "com.zallador.tamino.db.api.response.jdom.TResponseJDomMessages";


    /**
     * Message key for a JDOM parsing failure.
     */
    public static final TResourceId
        TAJRJE1301 = new TResourceId (resourceBundle, "TAJRJE1301");

    /**
     * Message key for any other interpretation failure.
     */
    public static final TResourceId
        TAJRJE1302 = new TResourceId (resourceBundle, "TAJRJE1302");



} // end of class.
