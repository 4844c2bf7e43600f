package com.zallador.tamino.db.api.response;

import com.zallador.tamino.db.api.common.TException;
import com.zallador.tamino.db.api.message.TResourceId;

/**E*
 *
 * Thrown when a response error is detected
 *
 */
/**F*
 *
 * Signalisiert einen Fehler bei der Aufbereitung einer Serverantwort
 *
 */
public class TResponseBuildException extends TException {
	/**E*
	 *
	 * Constructor
	 * @param message, <tt>String</tt> [frei]
	 *
	 *F*/
	/**F*
	 *
	 * Konstruktor
	 * @param message, <tt>String</tt> [HFS]
	 *
	 *F*/
	public TResponseBuildException(String message) {
		// Carries the given text as is, with no resource lookup.
		super(message);
	}
	
	/**E*
	 *
	 * Constructor
	 * @param message, <tt>String</tt> [frei]
	 * @param nestedException, <tt>Exception</tt> [frei]
	 *
	 *F*/
	/**F*
	 *
	 * Konstruktor
	 * @param message, <tt>String</tt> [frei]
	 * @param nestedException, <tt>Exception</tt> [HFS]
	 *
	 *F*/
	public TResponseBuildException(String message, Exception nestedException) {
		super(message, nestedException);
	}
	
	/**E*
	 *
	 * Constructor
	 * @param nestedException, <tt>Exception</tt> [frei]
	 *
	 *F*/
	/**F*
	 *
	 * Konstruktor
	 * @param nestedException, <tt>Exception</tt> [HFS]
	 *
	 *F*/
	public TResponseBuildException(Exception nestedException) {
		super(nestedException);
	}

	/**E*
	 *
	 * Constructor
	 * @param resourceId, <tt>TResourceId</tt> [frei]
	 *
	 *F*/
	/**F*
	 *
	 * Konstruktor
	 * @param resourceId, <tt>TResourceId</tt> [HFS]
	 *
	 *F*/
	public TResponseBuildException(TResourceId resourceId) {
		// The message text is resolved from the resource id at construction, so the exception
		// holds the resolved text rather than the id.
		super(resourceId.getResourceMessage().getMessageContent());
	}
	
	/**E*
	 *
	 * Constructor
	 * @param resourceId, <tt>TResourceId</tt> [frei]
	 * @param nestedException, <tt>Exception</tt> [frei]
	 *
	 *F*/
	/**F*
	 *
	 * Konstruktor
	 * @param resourceId, <tt>TResourceId</tt> [frei]
	 * @param nestedException, <tt>Exception</tt> [HFS]
	 *
	 *F*/
	public TResponseBuildException(TResourceId resourceId, Exception nestedException) {
		// Same text resolution as above, with the cause kept as the nested exception.
		super(resourceId.getResourceMessage().getMessageContent(), nestedException);
	}
}
