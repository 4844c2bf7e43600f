package com.zallador.tamino.db.protocols.wsl;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

/**
 * Creates a connection (<code>WslURLConnection</code>) for a wsl protocol
 * handler.
 * 
 * @see WslURLConnection
 */
public class Handler extends URLStreamHandler {
    /**
     * Returns a connection to a wsl protocol handler for a given URL.
     * 
     * @param url
     *            URL to be connected
     * @return connection to the Handler which was created
     * @exception java.io.IOException
     *                connection creation failed
     */
    @Override
    protected URLConnection openConnection(URL url) throws IOException {
        // Each call builds a fresh connection object that only holds the URL, so no I/O happens
        // here and this line never throws the declared IOException.
        return new WslURLConnection(url);
    }
}
