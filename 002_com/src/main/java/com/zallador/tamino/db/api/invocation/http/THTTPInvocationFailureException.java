package com.zallador.tamino.db.api.invocation.http;

import com.zallador.tamino.db.api.common.TString;
import com.zallador.tamino.db.api.invocation.TInvocationException;
import com.zallador.tamino.db.api.message.TResourceId;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 *  Thrown when an HTTP communication error has occurred.
 *
 *  @xrefitem com.zallador.tamino.db.api.invocation "Invocation"
 */
public class THTTPInvocationFailureException extends TInvocationException
{

   /**
    *  Local variable for message text.
    */
   private String thisMessageText = "";

   /**
    *  Local variable for response code.
    */
   private int thisResponseCode = 0;


   /**
    *  Construct a THTTPInvocationFailureException instance.
    *
    *  @param  responseCode  reponse code of the HTTP access to Tamino.
    *  @param  textMessage  message text of the HTTP response code.
    */
   public THTTPInvocationFailureException
      (int responseCode,
      String textMessage
   )
   {

      // The base message is fixed. The response code and text are only available through the
      // getters and the additional XML content.
      super("HTTP invocation failure.");

      thisResponseCode = responseCode;
      thisMessageText = TString.stringize(textMessage);
   }


   /**
    *  Construct a THTTPInvocationFailureException instance.
    *
    *  @param  responseCode  reponse code of the HTTP access to Tamino.
    *  @param  textMessage  message text of the HTTP response code.
    *  @param  cause  the exception that cased this one to happen
    */
   public THTTPInvocationFailureException
      (int responseCode,
      String textMessage, Exception cause
   )
   {

      // The raw text goes into the message. Example: 404 and "Not Found" give "HTTP invocation
      // failure (404, Not Found)".
      super("HTTP invocation failure (" + responseCode + ", " + textMessage +
         ")",
         cause);

      thisResponseCode = responseCode;
      thisMessageText = TString.stringize(textMessage);
   }


   /**
    *  Construct a THTTPInvocationFailureException instance.
    *  Simply calls super(resourceID.getResourceMessage().getMessageContent()).
    *
    *  @param  resourceID  resource ID for exception
    */
   public THTTPInvocationFailureException

      (TResourceId resourceID)
   {

      // The resource-ID constructors leave the response code at 0 and the text at "", so
      // matchesResponseCode(0) is true for them.
      super(resourceID.getResourceMessage().getMessageContent());
   }


   /**
    *  Construct a THTTPInvocationFailureException instance with initialized
    *  cause exception.
    *  Simply calls super(resourceID.getResourceMessage().getMessageContent(),
    *  cause).
    *
    *  @param  resourceID  resource ID for exception
    *  @param  cause  the exception that cased this one to happen
    */
   public THTTPInvocationFailureException

      (TResourceId resourceID, Exception cause)
   {

      super(resourceID.getResourceMessage().getMessageContent(), cause);
   }


   /**
    *  Returns the response code of the HTTP access to Tamino.
    *
    *  @return  The corresponding response code.
    */
   public int getReponseCode()
   {

      return thisResponseCode;
   }


   /**
    *  Returns the message string of the HTTP response code.
    *
    *  @return  The corresponding message text.
    */
   public String getMessageText()
   {

      return thisMessageText;
   }


   /**
    *  Returns {@code true} whether this instance holds matches the given
    *  response code, {@code false} otherwise.
    *
    *  @param  responseCode  for which the result is checked
    *  @return {@code true} whether this instance matches the given
    *          response code, {@code false} otherwise.
    */
   public boolean matchesResponseCode

      (int responseCode)
   {

      return thisResponseCode == responseCode;
   }


   /**
    *  Returns {@code true} whether this instance holds responseCodes
    *  complies with [min, max], {@code false} otherwise.
    *
    *  @param  minResponseCode  for which the result is checked
    *  @param  maxResponseCode  for which the result is checked
    *  @return {@code true} whether this instance responseCodes
    *          complies with [min, max], {@code false} otherwise.
    */
   public boolean matchesResponseCode

      (int minResponseCode,
      int maxResponseCode)
   {

      // Both bounds are inclusive, so (400, 499) matches any 4xx status. If min is greater than
      // max, nothing matches.
      return (thisResponseCode >= minResponseCode &&
         thisResponseCode <= maxResponseCode);
   }


   /**
    *  Returns the XML Message Content accordingly to the
    *  xml schema definition of the exception processor. Should
    *  hold the information of the wrapped exceptions in the appropriate
    *  elements, in order to enable logging and displaying of the error messages.
    *
    *  @param  document  DOM Document, serving as factory for the creation of
    *                    DOM Elements and linking.
    *  @return  The DOM Element of "additional" message content.
    */
   protected Element getAdditionalXMLMessageContent(Document document)
   {

      // Builds <additional> containing <responseCode> and <text>. An instance built from a
      // resource ID yields "0" and empty text.
      Element additionalElement = document.createElement("additional");

      Node responseCodeNode = document.createElement("responseCode");
      responseCodeNode.appendChild(document.createTextNode(Integer.toString(
            thisResponseCode)));
      additionalElement.appendChild(responseCodeNode);

      Node textElement = document.createElement("text");
      textElement.appendChild(document.createTextNode(thisMessageText));
      additionalElement.appendChild(textElement);

      return additionalElement;
   }
}
