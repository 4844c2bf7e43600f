package com.zallador.tamino.db.api.message;

import com.zallador.common.instrumentation.logging.Level;
import com.zallador.common.instrumentation.logging.Logger;
import com.zallador.common.instrumentation.logging.LoggerFactory;
import com.zallador.common.instrumentation.logging.LoggerUtil;
import com.zallador.common.resourceutilities.message.DefaultMessage;
import com.zallador.common.resourceutilities.message.Message;
import com.zallador.common.resourceutilities.message.MessageCode;
import com.zallador.common.resourceutilities.message.MessageRetrieveException;
import com.zallador.common.resourceutilities.message.ResourceMessage;
import com.zallador.common.resourceutilities.message.XMLMessageResourceBundle;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Encapsulation of a message id together with the resource bundle it is retrieved from.
 * This way, the message engine always knows where to retrieve a message.
 */
public class TResourceId {
	/** 
	 * Constructor for message id with a given Locale.
	 * @param aMessageBundle	the message bundle
	 * @param aLocale			the Locale
	 * @param aMessageId		the message id
	 */
	public TResourceId(String aMessageBundle, Locale aLocale, String aMessageId) {
		// The bundle is looked up once here and reused by every later getResourceMessage call;
		// only the id is kept as a plain string.
		resourceBundle = XMLMessageResourceBundle.getBundle(aMessageBundle, aLocale, (ClassLoader) null);
		thisMessageId = aMessageId;
	}

	/**
	 * Constructor for message id with the default locale, i.e. all messages will be retrieved in the local machine
	 * Locale
	 * @see TResourceId
	 * @param	aMessageBundle	the message bundle
	 * @param	aMessageId	message id
	 */
	public TResourceId(String aMessageBundle, String aMessageId) {
		// Same lookup as the Locale constructor, but a null Locale and a null ClassLoader are
		// passed through unchanged.
		resourceBundle = XMLMessageResourceBundle.getBundle(aMessageBundle, null, (ClassLoader) null);
		thisMessageId = aMessageId;
	}

	/** 
	 * Constructor for message id with parameters for fields inside the
	 * message.
	 * @param aMessageBundle	the message bundle
	 * @param	aMessageId	message id
	 * @param	parameters	parameters for message retrieval
	 */
	public TResourceId(String aMessageBundle, String aMessageId, Object[] parameters) {
		// The array reference is stored, not copied, so later changes to its elements show up in
		// messages retrieved afterwards.
		thisParams = parameters;
		resourceBundle = XMLMessageResourceBundle.getBundle(aMessageBundle, null, (ClassLoader) null);
		thisMessageId = aMessageId;
	}

	/**
	 * Retrieves the message from the resource bundle; falls back to a default message
	 * if it cannot be retrieved.
	 * @return	message in the current Locale set
	 */
	public Message getResourceMessage() {
		try {
			// A null parameter array selects the plain constructor, and setParams(null) restores
			// that path. An empty array still takes the parameter path.
			if (thisParams == null) {
				return new ResourceMessage(resourceBundle, thisMessageId);
			}
			return new ResourceMessage(resourceBundle, thisMessageId, thisParams);
		} catch (MessageRetrieveException e) {
			// 200 is the severe log level
			if (logger.isLoggable(Level.SEVERE))
				logger.severe("Message could not be retrieved:" + e.toString());
			// A MessageRetrieveException is not passed on. The caller gets a DefaultMessage whose
			// code is the id, and the failure appears only in the severe log.
			return new DefaultMessage(new MessageCode(thisMessageId), null,
				"Could not retrieve the message code " + thisMessageId);
		}
	}

	/**
	 * Array with the object parameters (if any) for the message
	 * @param	o	array with the message parameters
	 */
	public void setParams(
			Object[] o) {
			// This replaces any parameters given at construction and affects only messages
			// retrieved after this call.
			thisParams = o;
		}
	
	/** Resource bundle for this message */
	private ResourceBundle resourceBundle = null;
	/** Message id */
	private String thisMessageId = null;
	/** Parameters for the message (if any) */
	private Object[] thisParams = null;
	
	/** Logger name */	
	private final static String LOG_NAME = LoggerUtil.getThisClassName();
	/** Logger for this class */
	private static Logger logger = LoggerFactory.getLogger(LOG_NAME, "$Revision: 1.7 $");
}
