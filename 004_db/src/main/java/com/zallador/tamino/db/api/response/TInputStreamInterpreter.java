package com.zallador.tamino.db.api.response;

import com.zallador.common.instrumentation.logging.Level;
import com.zallador.common.instrumentation.logging.Logger;
import com.zallador.common.instrumentation.logging.LoggerFactory;
import com.zallador.common.instrumentation.logging.LoggerUtil;
import com.zallador.tamino.db.api.io.TInputStream;

import java.io.IOException;

/**E
 *
 * The class represents a uniform way to interpret any (DOM) input stream
 * sent by the Tamino server. Based on <tt>TInputStream</tt> the acquired
 * information is converted into content items and there to be mapped into
 * the internal representation of a response object. Thus a client application
 * gets an easy access to the response details. 
 *
 */
/**F*
 *
 * Die Klasse realisiert eine einheitliche Interpretation aller (DOM) 
 * Datenströme, die vom Server an den Client zurückgeschickt werden. 
 * Auf Basis von <tt>TInputStream</tt> werden die gelieferten Informationen
 * über Contentitems in eine interne Reponsedarstellung eingetragen und dort
 * verwaltet, so dass die Client-Anwendung einen einfachen Zugriff auf die Details erhält.
 *
 */
	
public abstract class TInputStreamInterpreter {
	
	/**
	 * The shared header enlister is fetched once. Contents are built right away, so the getters
	 * return factory-made contents even before the first interpret call.
	 */
	protected TInputStreamInterpreter () {
		this.headerEnlister = THeaderEnlister.getInstance();	
		this.resetInterpretState();	
	}
	
    /**F*
     *
     * Führt die Interpretation des/der übergebenen Input-Stream(s) durch.
     * Bevor die Interpretation aber tatsächlich stattfindet, wird der Intepreter 
     * instanzspezifisch gelöscht. Alle Informationen um InfoContent und QueryContent
     * werden deshalb verworfen. Der Stream wird danach in jedem Fall geschlossen.
     *
     * @param TInputStream in, <tt>TInputStream</tt>, Stream zur Interpretation
     *        [frei]
     *
     *F*/
    /**E*
     *
     * Performs the actual interpretation of the DOM inputstream sent by server.
     * Before the interpretation really takes place the interpreter is cleared 
     * instance specific. All information about the InfoContent and QueryContent
     * are discarded. The stream is closed afterwards in any case.
     *
     * @param TInputStream in, <tt>TInputStream</tt>, Stream to be interpreted 
     *        [freely]
     *
     *E*/
	 public void interpret(TInputStream in) throws TStreamInterpretException {
		// The order matters. Reset comes first, so a reused interpreter never carries contents
		// from an earlier stream into this one. The stream header is then copied into the info
		// content. Next doInterpret fills the contents, and last-modified enlistment runs last.
		try {
			this.resetInterpretState();
			// set response header content, of this from input stream header
			this.responseInfoContent.setHeader(in.getHeader());
			// continue with interpretation
			this.doInterpret(in);
			// if a single document is given in response -> enlist header fields of last modification time,
			// specific to the current operation
			TResponseQueryContent currentResponseQueryItem = this.getResponseQueryContent();
			// Enlistment happens only when exactly one document resulted, and it goes to the
			// document at index 0. A missing query content, or zero or several documents, gets no
			// last-modified fields.
			if (currentResponseQueryItem != null && currentResponseQueryItem.size() == 1){
				//delegate header enlistment of the only document to header enlister
				this.headerEnlister.enlistLastModified(in, currentResponseQueryItem.get(0));
			}
		} finally {
			// This runs in finally, so the stream is closed whether doInterpret succeeds or
			// throws. A failure to close is only logged and never replaces the result or the
			// interpretation exception.
			try {
				in.close();
			} catch (IOException e) {
				if (logger.isLoggable(Level.WARNING))
					logger.warning("Error closing input stream.");
			}	
		}			
	}
	
	/**F*
	 *
	 * Gibt die interne Darstellung des meta info contents einer Response zurück.
	 * @return <tt>TResponseInfoContet</tt>, interne Darstellung des meta info contents 
	 *         einer Response
	 *         [frei]
	 *F*/
	
	/**E*
	 *
	 * Returns the internal representation of a response's meta info content.
	 * @return <tt>TResponseInfoContet</tt>, internal representation of the response's 
	 *         meta into content
	 *         [freely]
	 *F*/
	public TResponseInfoContent getResponseInfoContent() {
		return this.responseInfoContent;
	}
	
	/**F*
	 *
	 * Gibt die interne Darstellung des query contents einer Response zurück.
	 * @return <tt>TResponseQueryContet</tt>, interne Darstellung des query 
	 *         contents einer Response
	 *         [frei]
	 *
	 *F*/

	/**E*
	 *
	 * Returns the internal representation of a response's query content.
	 * @return <tt>TResponseQueryContet</tt>, internal representation of the response's 
	 *         query content
	 *         [freely]
	 *
	 *F*/
	public TResponseQueryContent getResponseQueryContent() {
		return this.responseQueryContent;
	}

	/**F*
	 *
	 * Ermöglicht das Setzen einer implementationsspezifischen Property für den Intepreter.
	 * @param name, <tt>String</tt>, Name der zu setztenden Property [frei]
	 * @param value, <tt>Object</tt>, Wert der zu setzenden Property [frei]
	 *
	 *F*/

	/**E*
	 *
	 * Allows to set a property of an interpreter specific implementation.
	 * @param name, <tt>String</tt>, name of property to be set [freely]
	 * @param value, <tt>Object</tt>, value of property to be set [freely] 
	 *
	 *F*/	
	public abstract void setProperty(String name, Object value);

	/**F*
	 *
	 * Konkrete Darstellung des inputstreams, ggf. abstrakt für einen Interpreter
	 * der tatsächlichen Implementierung durch die Subklassen
	 * @param in, <tt>TInputStream</tt>, zu interpretierender Stream [frei]
	 *
	 *F*/

	/**E*
	 *
	 * Concrete representation of the inputstream, maybe abstract 
	 * to be implemented by the subclasses
	 * @param in, <tt>TInputStream</tt>, stream to be interpreted [freely]
	 *
	 *F*/	
	protected abstract void doInterpret(TInputStream in) throws TStreamInterpretException;

	/**F*
	 *
	 * Setzt internen Zustand des Interpreters zurück
	 *
	 *F*/
	/**E*
	 *
	 * Resets the interpreter's state.
	 *
	 *F*/
	private void resetInterpretState(){
		//reset response content
		TResponseContentFactory RCFactory = TResponseContentFactory.getInstance();
		// Both contents are taken anew from the factory rather than cleared in place.
		this.responseInfoContent = RCFactory.newResponseInfoContent();
		this.responseQueryContent = RCFactory.newResponseQueryContent();
	}
	
    private TResponseInfoContent responseInfoContent = null;
    private TResponseQueryContent responseQueryContent = null;
    private THeaderEnlister headerEnlister = null;
    private static final String LOG_NAME = LoggerUtil.getThisClassName();
	/**
	 * The logger is named after this class.
	 */
	private static Logger logger = LoggerFactory.getLogger(LOG_NAME,"$Revision: 1.12 $");
    
}
