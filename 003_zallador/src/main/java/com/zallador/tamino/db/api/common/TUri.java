package com.zallador.tamino.db.api.common;

import com.zallador.tamino.db.api.message.TResourceId;

import java.net.MalformedURLException;
import java.util.Locale;

/**
 * TI's UNIFORM RESOURCE Identifier for use in TI requests.
 */
public class TUri
{

    /**
     * Creates new instance of TUri.
     *
     * @param uri  <BR>
     */
    public TUri (final String uri) throws MalformedURLException
    {
        // The stored string, not the argument, is what gets parsed, compared and hashed.
        thisUri = TString.stringize (uri);

        // Parsing happens only here, so every TUri has a scheme; locale is still
        // Locale.getDefault() at this point, since field initializers run first and setLocale
        // cannot yet be called.
        parse (thisUri);
    }


    /**
     * Yields the uri.
     *
     * @return the uri
     */
    public String getUri ()
    {
        return thisUri;
    }


    /**
     * Yields the scheme.
     * s.a. java.net.URL
     *
     * @return the scheme
     */
    public String getScheme ()
    {
        return thisScheme;
    }


    /**
     * Is present for compatibility with TUrl.
     * Same as getUri.
     * @return same as getUri
     */
    public String getAsString() {
    	return thisUri;
    }

    /**
     * Overwrites method of Object.
     * For further details s.a. java.lang.Object
     *
     * @return hashCode
     */
    public int hashCode ()
    {
        return thisUri.hashCode();
    }


    /**
     * Overwrites method of Object.
     * For further details s.a. java.lang.Object
     *
     * @return equals
     */
    public boolean equals (final Object object)
    {
        if (object instanceof TUri) {
            return thisUri.equals (((TUri) object).thisUri);
        } else {
            return false;
        }
    }


    /**
     * Overwrites method of Object.
     * For further details s.a. java.lang.Object
     *
     * @return string representation of this object
     */
    public String toString ()
    {
        return thisUri;
    }

    /**
     * Sets the value to be returned by {@link #getLocale}.
     * 
     * @param locale
     */
    public synchronized void setLocale(final Locale locale) {
    	// Does not re-parse; as parsing only runs in the constructor, only later calls to
    	// getLocale see the new value.
    	this.locale = locale;
    }

    /**
     * Gets the the locale used for messages.
     * Default value is obtained by {@link java.util.Locale#getDefault}
     * 
     * @return value set by {@link #setLocale} or Locale.getDefault
     */
    public Locale getLocale() {
    	return locale;
    }

	/**
     * Parses the passed URI.
     *
     */
    private void parse (final String uri) throws MalformedURLException
    {
        int schemeEnd = uri.indexOf (":", 0);

        if (schemeEnd == -1) {
        	// MessageNumber: TAJCME0101
            final TResourceId resourceId =
                new TCommonMessages().createTResourceId (locale, "TAJCME0101");
            resourceId.setParams (new Object[] { uri });
            throw new MalformedURLException (resourceId.getResourceMessage().getMessageContent());
        }

        thisScheme = uri.substring (0, schemeEnd);
    }


    // the URI
    private String thisUri = null;

    // the scheme of the URI
    private String thisScheme = null;

    // the locale used
    private Locale locale = Locale.getDefault();
}
