package com.zallador.tamino.db.protocols.wsl;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

/**
 * URL connection for the wsl protocol.
 */
public class WslURLConnection extends URLConnection {
    
  /**
   * Constructor which creates a new URL connection to a wsl resource.
   * @param u the URL to be resolved
   */
    public WslURLConnection(URL u) {
        super(u);
    }

  /**
   * Does nothing; no connection is opened.
   *
   * @exception java.io.IOException
   * declared by URLConnection
   */
    @Override
    public synchronized void connect() throws IOException {
        // Nothing here sets connected to true, so every call returns without opening any resource
        // or stream.
        if (connected) return;
    }
}
