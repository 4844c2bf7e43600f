package com.zallador.tamino.db.api.connection;

import java.io.Serializable;
import java.util.ResourceBundle;

/**
 * The class <code>TConnectionMessageHandler</code> defines the message
 * handler functions for the Logging output.
 *
 * <p>
 */
public class TConnectionMessageHandler implements Serializable {

  private static ResourceBundle messages = null;

  /**
   * Gets the message for the given code, prefixed with "BOL" and the code.
   *
   * @param code The key of the message in the resource bundle.
   * @return The composed message.
   */
  public static String getMessage(String code) {

    String currentMessage = null;
    String result = null;

    // load the messages for this local if not done yet
    if (messages == null) {
      // The bundle, named after TConnectionMessages, is loaded on first use and cached for later
      // calls. An unknown code makes getString throw MissingResourceException.
      messages = ResourceBundle.getBundle(TConnectionMessages.class.getName());
    }

    // get specific messages
    currentMessage = messages.getString(code);


    // Compose the final message
    result = new String(new StringBuffer()
                               .append("BOL")
                               .append(code)
                               .append(": ")
                               .append(currentMessage)
                               .toString()
                       );

     // Example: code "1" with the bundle text "Closed" gives "BOL1: Closed".
     return result;
   }

}
