/*
 * Holds the resource id for the message that TNamespaceObject uses when it rejects an unknown
 * type.
 */
package com.zallador.tamino.db.api.namespace;

import com.zallador.tamino.db.api.message.TResourceId;

public class TNamespaceMessages {

    private static final String resourceBundle =
        "com.zallador.tamino.db.api.namespace.TNamespaceMessages";

    public static final TResourceId TAJNSE0501 =
        new TResourceId(resourceBundle, "TAJNSE0501");

}
