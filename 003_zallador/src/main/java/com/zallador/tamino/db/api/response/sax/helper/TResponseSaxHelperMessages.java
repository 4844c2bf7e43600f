/*
 * Declares the two message identifiers that the SAX helper stream interpreter passes to its
 * exceptions, both resolved from one shared resource bundle.
 */
package com.zallador.tamino.db.api.response.sax.helper;

import com.zallador.tamino.db.api.message.TResourceId;

/**
 * This class holds the message resources.
 */
public class TResponseSaxHelperMessages {

	private static final String resourceBundle = "com.zallador.tamino.db.api.response.jdom.TResponseJDomMessages";

	public static final TResourceId TAJRJE1301 = new TResourceId (resourceBundle, "TAJRJE1301");

	public static final TResourceId TAJRJE1302 = new TResourceId (resourceBundle, "TAJRJE1302");

}
