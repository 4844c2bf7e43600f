/*
 * Builds message resource ids against this class's bundle name; the two constants are the keys
 * doInterpret uses for JDOM parse failures and for all other interpretation failures.
 */
package com.zallador.tamino.db.api.response.jdom;

import com.zallador.tamino.db.api.message.TResourceId;

import java.util.Locale;

public class TResponseJDomMessages {

    private static final String resourceBundle = "com.zallador.tamino.db.api.response.jdom.TResponseJDomMessages";

    /** Creates a resource id for the given message of this bundle.
    */

    public TResourceId createTResourceId(Locale locale, String messageId) {
        return new TResourceId(resourceBundle, locale, messageId);
    }    

    public static final String TAJJME1301 = "TAJJME1301";

    public static final String TAJJME1302 = "TAJJME1302";
}
