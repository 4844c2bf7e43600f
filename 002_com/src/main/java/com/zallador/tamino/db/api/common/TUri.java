package com.zallador.tamino.db.api.common;

import java.net.MalformedURLException;

/**
 * URI class as foundation for TUrl class
 * 
 */
public class TUri {

    private String thisUri = null;
    private String thisScheme = null;


    /**
     * Creates an internal representation of the passed uri
     * 
     * @param uri
     *            The uri to use
     */
    public TUri(String uri) throws MalformedURLException {
        thisUri = TString.stringize(uri);
        parse(thisUri);
    }


    /**
     * Returns the uri
     */
    public String getUri() {
        return thisUri;
    }


    /**
     * Returns the scheme of the uri
     */
    public String getScheme() {
        return thisScheme;
    }


    private void parse(String uri) throws MalformedURLException {
        int snameEnd = uri.indexOf(":", 0);
        if (snameEnd == -1) {
            TCommonMessages.TAJCME0101.setParams(new Object[] { uri });
            throw new MalformedURLException(TCommonMessages.TAJCME0101.getResourceMessage().getMessageContent());
        }
        
        thisScheme = uri.substring(0, snameEnd);
    }

}
