package com.zallador.tamino.db.api.common;

import com.zallador.tamino.db.api.message.TResourceId;
import com.zallador.tamino.db.api.namespace.TInoNamespace;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * The TAccessFailureException signals a failure reported by the Tamino server.
 * @see com.zallador.tamino.db.api.common.TException
 */
public class TAccessFailureException extends TException implements TAccessFailureMessage {

    private static final long serialVersionUID = 1L;

  /**
   * Create an TAccessFailureException.
   */
  public TAccessFailureException(String returnValue, String code, String messageText, String messageLine, Locale locale) {
    // A throwaway instance builds the localized text because instance methods cannot run before
    // super(). It contributes only the locale, so the text comes from the arguments and not from
    // any field.
    super(new TAccessFailureException(locale).getMessage(returnValue, code, messageText, messageLine), locale);
    // The fields are set only after super() returns. The overridden getMessage() reads them, not
    // the string passed to super.
    this.returnValue = TString.stringize(returnValue);
    this.code = TString.stringize(code);
    this.text = TString.stringize(messageText);
    this.line = TString.stringize(messageLine);

  }

    /**
     * Create an TAccessFailureException with default parameter
     * for unset parameter returnValue, code, textMessage or line.
     * The exact meaning of these parameters depends on the operation that in
     * run time chain signals the TAccessFailureException.
     *
     * @param locale locale you want the TAccessFailureException be created
     */
    public TAccessFailureException(Locale locale) {
        super(locale);
    }

    /**
     * Create an TAccessFailureException with error details fetched from an error stream.
     *
     * <br>Precondition: the stream must support mark/reset.
     *
     * @param errorStream error stream
     * @param locale      the locale you want the TAccessFailureException be created
     */
    public TAccessFailureException(InputStream errorStream, Locale locale) {
        // The TAJCME0104 text becomes only the Throwable detail. getMessage() is overridden and
        // builds its text from the parsed fields.
        super(new TCommonMessages().createTResourceId(locale, TCommonMessages.TAJCME0104), locale);
        // Must run after super(), so getLocale() already returns the given locale when the default
        // details are looked up.
        retrieveAccessFailureDetails(errorStream);
    }

    /**
     * Get the full access failure exception message, composed of
     * return value, code, message text and message line.
     *
     * @return string representation of the exception
     */
    public String getMessage() {
      // A fresh resource id per call, so parameters are never shared between calls. The line gets
      // a ", " prefix only when it is non-empty: "12" becomes ", 12", and an empty or null line
      // adds nothing.
      TResourceId res = new TCommonMessages().createTResourceId(getLocale(), TCommonMessages.TAJCME0103);
            res.setParams(
        new Object[] {
          returnValue,
          code,
          text,
          (line != null && line.length() > 0) ? ", " + line : ""});

      String accMessageString = res.getResourceMessage().getMessageContent();

      return accMessageString;
    }

    /**
     * Get details of an access failure from a given error stream.
     *
     * @param errorStream input stream delivered by the operation caused the access failure
     */
    private void retrieveAccessFailureDetails(InputStream errorStream) {
        // The TAJCME0102 defaults keep all four fields filled when the stream holds no message
        // element or parsing fails.
        TResourceId res = new TCommonMessages().createTResourceId(getLocale(), TCommonMessages.TAJCME0102);
        this.returnValue = res.getResourceMessage().getMessageCode().getNumber();
        this.code = res.getResourceMessage().getMessageCode().toString();
        this.text = res.getResourceMessage().getMessageContent();
        this.line = res.getResourceMessage().getMessageTitle();

        try {
              // The 2048-byte mark lets the SAXException branch reread the raw response. If the
              // parser consumed more than that, or the stream ignores mark, reset throws and only
              // the line field records the failure.
              errorStream.mark(2048);

            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // Namespace awareness is required; without it getElementsByTagNameNS and
            // getAttributeNS find nothing.
            dbf.setNamespaceAware(true);
            // external entities and DTDs of the response are not resolved
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            // A setFeature above that the parser does not support throws
            // ParserConfigurationException. It is handled below, and the defaults stay.
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document doc = db.parse(errorStream);
            Element el = doc.getDocumentElement();
            String iNs = TInoNamespace.getInstance().getUri();
            NodeList list = el.getElementsByTagNameNS(iNs, TInoNamespace.MESSAGE.getName());
            // With several message elements each one overwrites the fields. The last one wins for
            // returnValue, and code and text come from the last one that has a message text.
            for (int i = 0; i < list.getLength(); i++) {
                el = (Element) list.item(i);
                // getAttributeNS yields "" when the attribute is absent, which replaces the
                // default return value.
                this.returnValue = el.getAttributeNS(iNs, TInoNamespace.RETURN_VALUE.getName());
                NodeList list2 = el.getElementsByTagNameNS(iNs, TInoNamespace.MESSAGE_LINE.getName());
                if (list2.getLength() > 0) {
                    // Only the last message line of a message is kept; an empty line element sets
                    // "".
                    for (int j = 0; j < list2.getLength(); j++) {
                        Element lineEl = (Element) list2.item(j);
                        this.line = (lineEl.getFirstChild() != null) ? lineEl.getFirstChild().getNodeValue() : "";
                    }
                }
                // Only the first message text of each message is read.
                Node nd = el.getElementsByTagNameNS(iNs, TInoNamespace.MESSAGE_TEXT.getName()).item(0);
                if (nd != null) {
                    el = (Element) nd;
                    this.code = el.getAttributeNS(iNs, TInoNamespace.CODE.getName());
                    this.text = (nd.getFirstChild() != null) ? nd.getFirstChild().getNodeValue() : "";
                }
            }
        } catch (ParserConfigurationException pce) {
            this.line =  "ParserConfigurationException: " + pce.getMessage();
        } catch (SAXException saxe) {
      /* if the xml parsing has failed the rest of the stream contents is appended to message text */
            try {
                // Rewinds to the mark so that the whole response, not only the unread rest, is
                // appended after the default text.
                errorStream.reset();
                String s = getContent(errorStream);
                this.text = this.text +  " " + s;
                errorStream.close();
            } catch (IOException ioe) {}
            // Set even when reset failed, so the parse failure is always reported in line.
            this.line = "SAXException: " + saxe.getMessage();
        } catch (IOException ioe) {
            this.line =   "IOException: " + ioe.getMessage();
        }
    }

  /**
   * Fetches and and returns the content of an InputStream.
   *
   * @return content
   */
  private static String getContent(InputStream in) throws IOException
  {
    // Decodes as UTF-8 whatever the response declares, one char at a time until end of stream.
    StringBuffer content = new StringBuffer(2048);
    InputStreamReader r = new InputStreamReader(in, "UTF-8");

    int i=0;
    while (i>-1)
    {
      i = r.read();
      if (i>-1)
        content.append((char)i);
    }
    return content.toString();
  }

    /**
     * Returns the return value from the Tamino (command status)
     *
     * @return value of the return-value-attribute
     */
    public String getReturnValue() {
        return this.returnValue;
    }

    /**
     * Returns the code from the tamino messages.
     *
     * @return code of the last tamino message carrying a message text
     */
    public String getCode() {
        return this.code;
    }

    /**
     * Returns the error message text from the tamino error messages.
     *
     * @return text of the last tamino message carrying a message text
     */
    public String getMessageText() {
        return this.text;
    }

    /**
     * Returns the error location info from the tamino error messages.
     *
     * @return error location
     */
    public String getMessageLine() {
        return this.line;
    }

  /**
   * Delivers additional sections of the contents to be appended to the xml
   * representation of <code>TException</code>.
   *
   * @return xml document fragment
   */
  protected Element getAdditionalXMLMessageContent(Document doc) {
    // Null fields become placeholder text, so every child element gets a text node.
    Element element = doc.createElement("additional");
    Element subElement = null;

    subElement = doc.createElement("returnValue");
    subElement.appendChild(doc.createTextNode(returnValue != null ? returnValue : "No return value"));
    element.appendChild(subElement);

    subElement = doc.createElement("code");
    subElement.appendChild(doc.createTextNode( code != null ? code : "No code"));
    element.appendChild(subElement);

    subElement = doc.createElement("text");
    subElement.appendChild(doc.createTextNode( text != null ? text : "No text"));
    element.appendChild(subElement);

    subElement = doc.createElement("line");
    subElement.appendChild(doc.createTextNode(line != null ? line : "no line"));
    element.appendChild(subElement);

    return element;
  }

    /**
     * Checks whether the given string matches the return value of the TAccessFailureMessage.
     *
     * @param returnValue string to be compared
     * @return true if returnValue matches
     */
    public boolean matchesReturnValue(String returnValue) {
        // Exact, case-sensitive comparison: "010" does not match "10".
        return this.returnValue.equals(returnValue);
    }

    /**
     * Checks whether the given range matches the return value of the TAccessFailureMessage.
     *
     * @param from lower bound of range
     * @param upto upper bound of range
     * @return true if returnValue matches
     */
    public boolean matchesReturnValue(String from, String upto) {

        // Bounds are inclusive and compared numerically: from "8000" upto "8999" matches "8300".
        // Any unparsable or null argument, or a non-numeric return value such as "", gives false.
        try {
            int intFrom = Integer.parseInt(from);
            int intUpto = Integer.parseInt(upto);
            int intValue = Integer.parseInt(this.returnValue);
            return (intValue >= intFrom && intValue <= intUpto);
        } catch (NumberFormatException e) {
            // parse error -> return no match
            return false;
        }
    }

    /**
     * Create message.
     */
    private String getMessage(String returnValue, String code, String messageText, String line) {
      /* create TResourceId for exception message */
      TResourceId res = new TCommonMessages().createTResourceId(getLocale(), TCommonMessages.TAJCME0103);
      res.setParams(
        new Object[] {
          returnValue,
          code,
          messageText,
          (line != null
            && line.length() > 0)
            ? ", " + line
            : ""});

      /* create message */
      String message = res.getResourceMessage().getMessageContent();

      return message; 
    }

    /**
     * Fields start empty and are replaced only by the constructors.
     */
    private String returnValue = "";
    private String code = "";
    private String text = "";
    private String line = "";
}
