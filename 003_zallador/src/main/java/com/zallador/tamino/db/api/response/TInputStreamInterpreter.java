package com.zallador.tamino.db.api.response;

import com.zallador.common.instrumentation.logging.Level;
import com.zallador.common.instrumentation.logging.Logger;
import com.zallador.common.instrumentation.logging.LoggerFactory;
import com.zallador.common.instrumentation.logging.LoggerUtil;
import com.zallador.tamino.db.api.io.TInputStream;
import com.zallador.tamino.db.api.logging.TTimeLogger;

import java.io.IOException;
import java.util.Locale;

/**
 * <p>
 * This class represents an interpreter for an input stream that
 * is provided by the TAMINO server and should be interpreted 
 * thereby remembering the result data from this interpretation 
 * (so that these data can be retrieved later on).
 * <br/>
 * The input is provided with a single input stream and results
 * can be easily retrieved from the two result component objects.
 *
 */
public abstract class TInputStreamInterpreter {
	/**
	 * Constructor initializing the result component objects which are remembered
	 * during the interpretation of the TAMINO response input stream which is
	 * processed with {@link #interpret(TInputStream)} method.
	 *
	 * @see #getResponseInfoContent()
	 * @see #getResponseQueryContent()
	 */
	protected TInputStreamInterpreter() {
		// The shared enlister is fetched once; resetting the state later never replaces it.
		headerEnlister = THeaderEnlister.getInstance();
		// Field initializers have already run, so these assignments are not overwritten
		// afterwards.
		resetInterpretState();
	}
	
	/**
	 * Interprets the given input stream. Each of the response component elements
	 * is put into the objects {@link #getResponseInfoContent} and 
	 * {@link #getResponseQueryContent} as it gets recognized during parsing.
	 * <br>
	 * This implementation will also evaluate the header fields received in the
	 * input stream and take over into the info response content.
	 *
	 * @param is The stream to be interpreted
	 * @throws TStreamInterpretException In case interpretation of the input stream throws
	 * an exception.
	 * @throws NullPointerException In case no input stream was specified at all
	 */
	public void interpret(TInputStream is) throws TStreamInterpretException {
		try {
			// Fresh content objects for every call, so results of an earlier interpretation never
			// mix with this one.
			resetInterpretState();
			// Enlist HTTP header!
			responseInfoContent.setHeader(is.getHeader());
			// Do the interpretation
			doInterpret(is);
			// Take over also all necessary header information as you already know this
			TResponseQueryContent qc = getResponseQueryContent();
			// Only a single result object gets the last modified header; with zero or several
			// objects the one header value is not assigned to any of them.
			if ((qc != null) && (qc.size() == 1)) 
				headerEnlister.enlistLastModified(is, qc.get(0));
			// the server time duration is only evaluated if time logging is enabled
			if (TTimeLogger.getInstance().isLoggingOn()) {
				// Only the first time item is used; no item means no server duration to record.
				TTimeContentItem timeInfo = (TTimeContentItem)getResponseInfoContent().getItem(
					0, TTimeContentItem.SPECIFIER);
				if (timeInfo != null)
					TTimeLogger.getInstance().getServerTimekeeper(timeInfo.getDuration()).end();
			}
		}
		finally {
			try {
				// Runs on success and on failure, so the stream is closed even when doInterpret
				// throws.
				is.close();
			}
			catch (IOException e) {
				// A failed close is only logged and does not replace an exception from the
				// interpretation.
				if (logger.isLoggable(Level.WARNING))
					logger.warning("Error closing input stream.");
			}
		}
	}

	/**
	 * Gets the info content of the parsed response.
	 *
	 * @return The response info content
	 */
	public TResponseInfoContent getResponseInfoContent() {
		return responseInfoContent;
	}

	/**
	 * Gets the kept query content of the parsed tree.
	 *
	 * @return The query content
	 */
	public TResponseQueryContent getResponseQueryContent() {
		return responseQueryContent;
	}
	
	/**
	 * Sets the locale to be used for messages.
	 *
	 * @param locale The locale
	 */
	public synchronized void setLocale(Locale locale) {
		this.locale = locale;
	}
	
	/**
	 * Gets the locale used for messages.
	 *
	 * @return The locale
	 */
	public Locale getLocale() {
		return locale;
	}
	
	/**
	 * Sets a property in the parser.
	 *
	 * @param key The property key, XML feature name
	 * @param value The property value, XML feature value
	 */
	abstract public void setProperty(String key, Object value);

	/**
	 * Template method to actually handle the interpretation of the input
	 * stream. Should populate the response content.
	 *
	 * @param is The input stream to be interpreted
	 * @throws TStreamInterpretException In case interpretation of the input stream throws
	 * an exception.
	 */
	abstract protected void doInterpret(TInputStream is) throws TStreamInterpretException;
	
	/*
	 * Resets the internal state as to start a new interpretation run.
	 */
	private  void resetInterpretState() {
		TResponseContentFactory factory = TResponseContentFactory.getInstance();
		responseInfoContent = factory.newResponseInfoContent();
		responseQueryContent = factory.newResponseQueryContent();
		// don't reset the enlister, it's just behavior...
	}
	
	private TResponseInfoContent responseInfoContent = null;
	private TResponseQueryContent responseQueryContent = null;
	private THeaderEnlister headerEnlister = null;

	private static final String LOG_NAME = LoggerUtil.getThisClassName();
	private static Logger logger = LoggerFactory.getLogger(LOG_NAME, "$Revision: 1.17 $");
	protected static TTimeLogger timeLogger = TTimeLogger.getInstance();
	private Locale locale=Locale.getDefault();		// default locale
}
