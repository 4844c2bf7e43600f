package com.zallador.tamino.db.api.invocation.http;

import com.zallador.tamino.db.api.common.TString;
import com.zallador.tamino.db.api.invocation.TInvocationException;
import com.zallador.tamino.db.api.message.TResourceId;

import java.util.Locale;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Failure caught in HTTP invocation.
 *
 */
public class THTTPInvocationFailureException extends TInvocationException
{
  /** Create a new instance with the specified error message.<p>
   * @param lc HTTP response code
   * @param txt HTTP response message
   * @param loc locale that is used to create the localized message
   */
  public THTTPInvocationFailureException(int lc, String txt, Locale loc) {
    // The message comes from a fixed resource without the code or text, so those two values show
    // up only through the getters and the XML content.
    super((new THTTPInvocationMessages()).createTResourceId(loc, "TAJHTE0409").getResourceMessage().getMessageContent(), loc);
    thisResponseCode = lc;
    thisMessageText = TString.stringize(txt);
  }

  /** Create a new instance with the specified error message and nested exception.<p>
   * @param lc HTTP response code
   * @param txt HTTP response message
   * @param cause the other exception
   * @param loc the locale
   */
  public THTTPInvocationFailureException(int lc, String txt, Exception cause, Locale loc)
  {
    // getMessage is static because it runs inside the super call, before any instance fields
    // exist.
    super(getMessage(lc, txt, loc), cause, loc);
    thisResponseCode = lc;
    thisMessageText = TString.stringize(txt);
  }
  
  /** Creates a THTTPInvocationFailureException for the specified message code.<p>
   * This constructor is intended to be used with messages taken
   * from a resource file, for which parameter substitution already has been taken place.
   * @param id the message resource id
   * @param loc the locale to get the message in
   */
  public THTTPInvocationFailureException(TResourceId id, Locale loc) { 
    // The resource-id constructors leave the response code at 0 and the text empty.
    super(id.getResourceMessage().getMessageContent(), loc);
  }

  /** Creates a THTTPInvocationFailureException.<p>
   * This constructor is intended to be used with messages taken
   * from a resource file, for which parameter substitution already has been taken place.
   * @param id the message resource id
   * @param nested an exception indicating the cause of this error
   * @param loc the locale to get the message in
   */
  public THTTPInvocationFailureException(TResourceId id, Exception nested, Locale loc){
    super(id.getResourceMessage().getMessageContent(), nested, loc);
  }

  /**
   * Retrieve HTTP response code.<p>
   * @return the HTTP response code
   */
  public int getReponseCode() { return thisResponseCode; }

  /**
   * Retrieve HTTP response message text.<p>
   * @return the HTTP response message
   */
  public String getMessageText(){ return thisMessageText; }

  /** Checks if response code matches.<p>
   * @param aVal HTTP response code
   * @return true if response code matches
   */
  public boolean matchesResponseCode(int aVal){
    return thisResponseCode == aVal;
  }

  /**
   * Checks if response code matches.<p>
   * @param from HTTP response code min bound 
   * @param to HTTP response code max bound
   * @return true if response code matches
   */
  public boolean matchesResponseCode(int from, int to){
    // Both bounds are inclusive, e.g. (400, 499) matches 404 and also 499.
    return thisResponseCode >= from && thisResponseCode <= to;
  }

  /**
   * Creates additional XML message content.<p>
   * @param doc - the XML Element Document used to construct XML Elements / TagsNames.
   * @return Element - the filled "additional" XML Element.
   */
  protected Element getAdditionalXMLMessageContent(Document doc) {
    // Produces an additional element containing a responseCode child with the numeric code and a
    // text child with the response message.
    Element addElement = doc.createElement("additional");
    Element rc = doc.createElement("responseCode");
    rc.appendChild(doc.createTextNode(Integer.toString(thisResponseCode)));
    addElement.appendChild(rc);
    Element mt = doc.createElement("text");
    mt.appendChild(doc.createTextNode(thisMessageText));
    addElement.appendChild(mt);
    return addElement;
  }

  private static String getMessage(int lc, String txt, Locale loc){
    TResourceId id = (new THTTPInvocationMessages()).createTResourceId(loc, "TAJHTE0410");
    // The code is substituted as a string first, then the response text, in that order.
    id.setParams(new Object[] { String.valueOf(lc), txt });
    return id.getResourceMessage().getMessageContent();
  }

  private String thisMessageText = "";
  private int thisResponseCode = 0;

  private static final long serialVersionUID = 1L;
}
