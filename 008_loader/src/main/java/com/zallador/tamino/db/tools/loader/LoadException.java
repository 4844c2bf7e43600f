package com.zallador.tamino.db.tools.loader;

import org.xml.sax.SAXException;

/**
 * LATIN tamino loader exception.
 */

public class LoadException
    extends SAXException
{
    /**
     * Instantiates and fills a new exception.
     * @param message the error message
     */

    public LoadException (String message)
    { super (message);
    }

    /**
     * Gives the bare message, without the class name prefix that the inherited toString adds.
     */
    public String toString()
    { return getMessage();
    }
}
