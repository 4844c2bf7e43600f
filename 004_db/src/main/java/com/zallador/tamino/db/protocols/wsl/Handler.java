/*
 * Supplies a URL stream handler that opens each URL as a new WslURLConnection.
 */
package com.zallador.tamino.db.protocols.wsl;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

public class Handler extends URLStreamHandler {

	/**
	 * URL.openConnection calls this, and the returned connection is not yet connected.
	 */
	protected URLConnection openConnection (URL url) 
		throws IOException { 
		return (new WslURLConnection(url));
	}
}
