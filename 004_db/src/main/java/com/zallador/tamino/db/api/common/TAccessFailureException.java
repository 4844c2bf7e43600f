package com.zallador.tamino.db.api.common;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * TAccessFailureException is thrown whenever a Tamino Access Failure Message
 * is received.
 *
 * @see "Tamino XML Server"
 */
public class TAccessFailureException extends TException implements TAccessFailureMessage
{
  /**
   * Constructor
   */
  public TAccessFailureException
    (String returnValue, String code, String messageText, String messageLine)
  {
    // The message uses the raw arguments; the line part is left out when null or empty, e.g. code
    // ABCD, text t and no line give "Tamino access failure (ABCD, t)".
    super(
      "Tamino access failure ("
        + code
        + ", "
        + messageText
        + ((messageLine != null) && (messageLine.length() > 0) ? ", " + messageLine : "")
        + ")");
    // The getters and the XML content use these stringized copies, not the raw arguments.
    thisReturnValue = TString.stringize(returnValue);
    thisCode = TString.stringize(code);
    thisText = TString.stringize(messageText);
    thisLine = TString.stringize(messageLine);
  }

  /**
   * Returns the return value of the Access Failure.
   */
  public String getReturnValue()
  {
    return thisReturnValue;
  }

  /**
   * Returns the code the Access Failure.
   */
  public String getCode()
  {
    return thisCode;
  }

  /**
   * Returns the text the Access Failure.
   */
  public String getMessageText()
  {
    return thisText;
  }

  /**
   * Returns the line of the Access Failure.
   */
  public String getMessageLine()
  {
    return thisLine;
  }

  /**
   * Creates XML code describing the Tamino part of this message.
   *
   * @param document accesses the DOM Factory methods.
   * @return the additional part of the Tamino caller input element.
   */
  protected Element getAdditionalXMLMessageContent(Document document)
  {
    //  <returnValue></returnValue>
    //  <code></code>
    //  <text></text>
    //  <line></line>

    // the additional element to be filled
    Element additionalElement = document.createElement("additional");

    // add the return value subelement
    Element returnValueElement = document.createElement("returnValue");
    // Subelements are always appended in the order returnValue, code, text, line, each holding one
    // text node.
    returnValueElement.appendChild(document.createTextNode(thisReturnValue));
    additionalElement.appendChild(returnValueElement);

    // add the code subelement
    Element codeElement = document.createElement("code");
    codeElement.appendChild(document.createTextNode(thisCode));
    additionalElement.appendChild(codeElement);

    // add the text subelement
    Element textElement = document.createElement("text");
    textElement.appendChild(document.createTextNode(thisText));
    additionalElement.appendChild(textElement);

    // add the line subelement
    Element lineElement = document.createElement("line");
    lineElement.appendChild(document.createTextNode(thisLine));
    additionalElement.appendChild(lineElement);

    // return the additional subelement
    return additionalElement;
  }

  /**
   * Tells whether the return value matches the given string.
   */
  public boolean matchesReturnValue(String returnValueToMatch)
  {
    // Plain string comparison, so "08" does not match "8"; use the range form for numeric
    // matching.
    return (thisReturnValue.equals(returnValueToMatch));
  }

  /**
   * Returns whether the return value is in the given range.
   *
   * @param first the begin of the range.
   * @param last the end of the range.
   * @return if first and last are valid numbers and if the return value is in the range
   */
  public boolean matchesReturnValue(String first, String last)
  {
    try
    {
      // Both bounds are inclusive, e.g. first "1", last "10" and return value "08" match; first
      // above last never matches.
      int firstInt = Integer.parseInt(first);
      int lastInt = Integer.parseInt(last);
      // A null or non-numeric return value also lands in the catch below and yields false.
      int returnValueInt = Integer.parseInt(thisReturnValue);
      return ((returnValueInt >= firstInt) && (returnValueInt <= lastInt));
    }
    catch (NumberFormatException numberFormatExceptionCaught)
    {
      // not in range if first, last or the return value is no valid number
      return false;
    }
  }

  /**
   * Copy of the corresponding member.
   */
  private String thisReturnValue = "";
  /**
   * Copy of the corresponding member.
   */
  private String thisCode = "";
  /**
   * Copy of the corresponding member.
   */
  private String thisText = "";
  /**
   * Copy of the corresponding member.
   */
  private String thisLine = "";
}
