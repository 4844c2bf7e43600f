package com.zallador.tamino.db.protocols.wsl;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

/**
 * Stream methods are not overridden, so URLConnection's default getInputStream and getOutputStream
 * apply.
 */
public class WslURLConnection extends URLConnection {
	
	public WslURLConnection (URL u) {
		super (u);
		
	}				
  
	/** Required by URLConnection; no connection is actually opened.
 	*/
	public synchronized void connect () throws IOException {
		if (!connected) {
        }
	}
}
