/*
 * Builds TResourceId values from a fixed bundle name, a locale and a key; the DOM adapter uses
 * them for its error messages.
 */
package com.zallador.tamino.db.api.objectModel.dom;

import com.zallador.tamino.db.api.message.TResourceId;

import java.util.Locale;

/**
 * Message ids of the DOM object model.
 */
public class TDomMessages {
    private static final String resourceBundle = "com.zallador.tamino.db.api.objectModel.dom.TDomMessages";

    /**
     * TAJODE0701 is used for failed reads; 0702 and 0703 are used for failed object-stream writes
     * and reads.
     */
    public static final String TAJODE0701 = "TAJODE0701";
    public static final String TAJODE0702 = "TAJODE0702";
    public static final String TAJODE0703 = "TAJODE0703";

    public TResourceId createTResourceId(Locale locale, String key) {
        return new TResourceId(resourceBundle, locale, key);
    }
}
