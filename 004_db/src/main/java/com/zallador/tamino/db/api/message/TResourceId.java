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

import java.util.ResourceBundle;

/**
 <br/>
 Identifies a resource message by specifying the resource file and
 message id.
 */
public class TResourceId {

    private static final String LOG_NAME = LoggerUtil.getThisClassName();
    private static Logger logger = LoggerFactory.getLogger(LOG_NAME, "$Revision: 1.5 $");

    private ResourceBundle resourceBundle = null;

    private ResourceMessage resourceMessage = null;

    private String thisMessageId = null;

    private Object[] thisParams = null;

    /**
     Constructor
     @param messageBundle Name of bundle.
     @param messageId     ID of the message to access.
     */
    public TResourceId(final String messageBundle,
                       final String messageId) {
        thisParams = null;
        // The bundle is looked up once here; the message itself is built anew on every
        // getResourceMessage() call.
        resourceBundle = XMLMessageResourceBundle.getBundle(messageBundle,
                                                            null,
                                                            null);
        thisMessageId = messageId;
    }

    /**
     Constructor
     @param messageBundle Name of bundle.
     @param messageId     ID of the message to access.
     @param params        Parameters required by message.
     */
    public TResourceId(final String messageBundle,
                       final String messageId,
                       final Object[] params) {
        // The array is stored as given, so later changes to its elements show up in messages built
        // afterwards.
        thisParams = params;
        resourceBundle = XMLMessageResourceBundle.getBundle(messageBundle,
                                                            null,
                                                            null);
        thisMessageId = messageId;
    }

    /**
     <br/>
     Gets a message object based on the message bundle, message Id and params.
     @return Resulting message object.
     */
    public Message getResourceMessage() {
        try {
            // A null parameter array selects the constructor without arguments.
            if (thisParams == null) {
                return new ResourceMessage(resourceBundle, thisMessageId);
            } else {
                return new ResourceMessage(resourceBundle, thisMessageId, thisParams);
            }
        } catch (MessageRetrieveException resourceException) {
            // Checked first so that the log text is only built when SEVERE is logged.
            if (logger.isLoggable(Level.SEVERE)) {
                logger.severe("Message could not be retrieved:" + resourceException.toString());
            }
            // Falls back to a placeholder message carrying the id, so callers always get a Message
            // and never see the retrieval exception.
            return new DefaultMessage(new MessageCode(thisMessageId), null,
                    "Could not retrieve the message code " +
                    thisMessageId);
            
        }
    }

    /**
     Sets the parameters
     @param params Parameters required by message.
     */
    public void setParams(final Object[] params) {
        // Takes effect on the next getResourceMessage() call; null switches back to the form
        // without parameters.
        thisParams = params;
    }
}
