package com.zallador.tamino.db.api.common;

import com.zallador.common.resourceutilities.message.Message;
import com.zallador.common.resourceutilities.message.ResourceMessage;
import com.zallador.tamino.db.api.connection.TServerNotAvailableException;
import com.zallador.tamino.db.api.message.TResourceId;
import com.zallador.tamino.db.api.objectModel.dom.TDOMWriter;

import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Base class for all exceptions in the Tamino Java Layer (TJL).
 * It provides some common functionality for all TJL exceptions:
 * <br>1. Produce XML representation of the exception and its stacktrace.
 * <br>2. Messages are localized, depending on the requested locale defined by TException.
 *
 * <pre>
 * Simple example:
 *
 * &nbsp;&nbsp;popup a message box with the catched exceptions message
 *
 * catch (TException e) {
 * &nbsp;JOptionPane.showMessageDialog(null, e.getMessage());
 * }
 *
 * Note:
 * In addition to getting the errors message (getMessage() and getMessageContent()) a you
 * may want to alter the behaviour according to the individual exception.
 * This can be done by multiple catch clauses:
 *
 * try {
 * }
 * catch (TAccessFailureException afE) {
 * }
 * catch (TCommunicationException coE) {
 * }
 * catch (TAuthenticationException autE) {
 * }
 * catch (TException e) {
 * }
 * </pre>
 * @see com.zallador.tamino.db.api.common.TAccessFailureException
 */
public class TException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * Creates an <code>TException</code> with a resource message.
     *
     * @param res resource message
     */
    public TException (TResourceId res, Locale l) {
        // The message text is resolved once, here. A later setLocale does not change getMessage().
        super(res.getResourceMessage().getMessageContent());
        this.thisMessage = res.getResourceMessage();
        this.locale = l;
    }

    /**
     * Creates an <code>TException</code> for the given locale, only.
     *
     * @param l locale of the exception
     */
    public TException(Locale l) {
      // No detail message is set, so getMessage() returns null unless a subclass overrides it.
      this.locale = l;
    }

    /**
     * Creates an <code>TException</code> with a dedicated message, only.
     *
     * @param aString message content
     */
    public TException(String aString, Locale l) {
        super(aString);
        this.locale = l;
    }

    /**
     * Creates an <code>TException</code>.
     *
     * @param res resource message
     * @param aThrowable root cause of exception
     */
    public TException (TResourceId res, Throwable aThrowable, Locale l) {
        super(res.getResourceMessage().getMessageContent());
        // aThrowable must not be null, because setCause dereferences it.
        setCause(aThrowable);
        this.thisMessage = res.getResourceMessage();
        this.locale = l;
    }

    /**
     * Creates an <code>TException</code> with a nested exception.
     *
     * @param aThrowable nested exception
     */
    public TException (Throwable aThrowable, Locale l) {
        // Throwable's own cause is never set; getCause() is overridden to return thisCause
        // instead.
        setCause(aThrowable);
        this.locale = l;
    }

    /**
     * Creates an <code>TException</code> with a nested exception.
     *
     * @param aThrowable nested exception
     */
    public TException (String aString, Throwable aThrowable, Locale l) {
        super(aString);
        setCause(aThrowable);
        this.locale = l;
    }

    /**
     * Get message code of <code>TException</code>.
     *
     * @return the code of used message
     */
    public String getMessageCode() {
        // "?" marks an exception built without a resource message.
        if (this.thisMessage != null) {
            return this.thisMessage.getMessageCode().toString();
        }
        return "?";
    }

    /**
     * Get message contents of TException message.
     * Without messageCode, title or nested exception's messages.
     *
     * @see com.zallador.common.resourceutilities.message.ResourceMessage#getMessageContent
     * @return message content, or "?" if there is no resource message
     */
    public String getMessageContent() {
        if (this.thisMessage != null) {
            return this.thisMessage.getMessageContent();
        }
        return "?";
    }

    /**
     * Generates a XML representation of the exception object.
     *
     * @return XML representation of exception object
     */
    public synchronized String getXMLMessage() {

        String message = null;

        try {
            // A new document is built on each call, and the method is synchronized on this
            // exception.
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document doc = db.newDocument();


            // build message body and append it to document
            doc.appendChild(getXMLMessage(doc));

            // now transform document into XML string
            TDOMWriter droot = new TDOMWriter();
            StringWriter res = new StringWriter();
            droot.write(doc, res);
            message = res.toString();

        } catch (ParserConfigurationException pce) {
            // On failure a localized text with the caught exception appended is returned, so a
            // string comes back even then.
            message = new TCommonMessages().createTResourceId( getLocale(), TCommonMessages.TAJCME0105).getResourceMessage().getMessageContent() + pce;
        } catch (IOException ioe) {
            message = new TCommonMessages().createTResourceId(getLocale(), TCommonMessages.TAJCME0106).getResourceMessage().getMessageContent() + ioe;
        }
        return message;
    }

    /**
     * Create XML representation of exception message.
     *
     * @param document target xml document
     * @return XML representation of exception message
     */
    protected Element getXMLMessage(Document document) {

      /* enable version info in product messages */
      TIdentity.getInstance().setLocale(locale);
      // The version attributes come from the shared TIdentity, whose locale was just set to this
      // exception's locale.
      Element root = document.createElement("exception");
    root.setAttribute("name", this.getClass().getName());
    root.setAttribute("version", TIdentity.getInstance().getProductVersion());
      root.setAttribute("java", TIdentity.getInstance().getJavaVersion());
      root.setAttribute("os", TIdentity.getInstance().getOSNameAndVersion());
      root.appendChild(getXMLMessageContent(document));
      // This exception's own trace comes first, then the nested chain.
      root.appendChild(getXMLStacktrace(this, document));
      // Null when there is no cause, in which case nothing is appended.
      Element element = getXMLNestedException(document);
      if (element != null)
        root.appendChild(element);

      return root;
    }

    /**
     * Generates the xml representation of the message content of the exception
     * (for now: exception message and additional message part if present).
     *
     * @return xml representation of the message content of the exception.
     */
    private Element getXMLMessageContent(Document document) {

        Element messageElement = document.createElement("message");

        // A resource message takes precedence. super.getMessage() bypasses subclass overrides, so
        // the text element appears only when a plain detail string was given.
        if (this.thisMessage != null) {
          messageElement.appendChild(thisMessage.toXML(document));
        }
        else {
            if (super.getMessage() != null) {
                Element textElement = document.createElement("text");
                textElement.appendChild(document.createTextNode(super.getMessage()));
                messageElement.appendChild(textElement);
            }
        }

    /* optional additional message part */
    Element additional = getAdditionalXMLMessageContent(document);
    // Subclasses return null to add nothing.
    if (additional != null) {
      messageElement.appendChild(additional);
    }

        return messageElement;
    }

  /**
   * Delivers additional sections of the contents to be appended to the xml
   * representation of <code>TException</code>. This default delivers nothing.
   * When a subclass wants to add additinal content, this method is overwritten
   * an subclasses deliver their own additional content sections here.
   *
   * @return xml document fragment
   */
  protected Element getAdditionalXMLMessageContent(Document doc) {
     return null;
  }

    /**
     * Generates a line by line XML representation of the actual stacktrace.
     *
     * @param aThrowable throwable whose stacktrace is represented
     * @param document target xml document
     * @return XML representation of the exception message
     */
    private Element getXMLStacktrace(Throwable aThrowable, Document document) {
        Element stacktrace = document.createElement("stacktrace");
        try {
            // get stacktrace using common printStackTrace method
            // redirected to string
            StringWriter sw = new StringWriter();
              // The flag, guarded by this, makes the overridden printStackTrace print only this
              // trace on old JVMs instead of adding its "caused by" block; the nested cause is
              // rendered separately. It affects aThrowable only when aThrowable is this.
              synchronized(this) {
              originalStackTraceRequiered = true;
              aThrowable.printStackTrace(new PrintWriter(sw));
              originalStackTraceRequiered = false;
              }
            String z = sw.toString();

            int at1, at2;
            int i = 0;
            int j = 0;

            // Each tab and "at " starts a frame. Its text runs from after them to the line end,
            // without a carriage return: "\tat p.C.m(C.java:5)\r\n" gives "p.C.m(C.java:5)".
            while ((i = z.indexOf("\tat ", j)) != -1) {

                // j is -1 when the last frame has neither ')' nor a line end. indexOf from -1
                // searches from the start again, so without this check the loop would not end.
                if (j == -1) break;

                at1 = z.indexOf(')', i+1);
                at2 = z.indexOf('\n', i+1);
                // line end, or the closing parenthesis if there is none
        j = ( at2 != -1) ? at2 : at1;

        Element note = document.createElement("at");
        stacktrace.appendChild(note);
        String nodeText = "";
        // Segments too short to hold any text yield an empty at element.
        int end = (j > 0 && z.charAt(j-1) == '\r') ? j-1 : j;
        if ( i+4 < end ) {
                  nodeText = z.substring(i+4, end);
                }
                note.appendChild(document.createTextNode(nodeText));
            }

        } catch (Throwable t) {
            // Any failure, including a runtime one, becomes a warning text in the stacktrace
            // element instead of propagating.
            stacktrace.appendChild(document.createTextNode(" Warning! Could not retrieve the stacktrace because of " + t));
        }
        return stacktrace;
    }


    /**
     * Generates an XML representation of a actual nested exception.
     * If actual nested exception is an instance of TException method
     * getXMLMessage() is called, else the exception is coded in
     * a new exception element.
     *
     * @return XML representation of the exception message
     */
    private Element getXMLNestedException(Document document) {

        if (thisCause != null) {
            if (thisCause instanceof TException) {
                // A TException cause contributes its full exception element, which recursively
                // includes its own causes.
                return ((TException)thisCause).getXMLMessage(document);
            }
            else {
                Element exception = document.createElement("exception");
                exception.setAttribute("name", thisCause.getClass().getName());

                Element message = document.createElement("message");
                Element text = document.createElement("text");
                Element trace = getXMLStacktrace(thisCause, document);

                // A null cause message passes through TString.stringize.
                text.appendChild(document.createTextNode(TString.stringize(thisCause.getMessage())));

                message.appendChild(text);
                exception.appendChild(message);
                exception.appendChild(trace);
                return exception;
            }
        }
        else {
            return null;
        }
    }

    /**
     * Get the resource message for the exception message.
     *
     * @return always null
     */
    public com.zallador.common.resourceutilities.message.ResourceMessage getResourceMessage() {
      return null;
    }

    /**
     * Get the exception message for the exception message.
     *
     * @return resource message or null, if none was given
     */
    public com.zallador.common.resourceutilities.message.Message getExceptionMessage() {
        return this.thisMessage;
    }

    /**
     * Define the locale for this exception.
     * Associated locale can be retrieved by getLocale().
     *
     * @param newLocale locale
     */
    public synchronized void setLocale(Locale newLocale) {
        // Affects only lookups made afterwards, such as the XML version info or a subclass's
        // composed getMessage(). The detail text fixed at construction stays.
        this.locale = newLocale;
    }

    /**
     * Get locale this exception is associated with.
     *
     * @return locale of this exception
     */
    public Locale getLocale() {
        return this.locale;
    }

    /**
     * Returns true if there is a nested exception.
     *
     * @return true if a cause for this exception exists
     */
    public boolean hasNestedException() {
        return hasCause();
    }

    /**
     * Returns true if there is a cause for this exception.
     *
     * @return true if a cause for this exception exists
     */
    public boolean hasCause() {
        return thisCause != null;
    }

    /**
     * Checks if the rootCause of this exception is an <code>TAccessFailureException</code>.
     *
     * @return true if the deepest TException is a TAccessFailureException
     */
    public boolean hasAccessFailureException() {
      TException rootTException = getRootTCause();
      return (rootTException instanceof TAccessFailureException);
    }

    /**
     * Get nested exception of this <code>TException</code>.
     *
     * @return the nested exception that caused this exception
     */
    public Throwable getNestedException() {
        return getCause();
    }

    /**
     * Get the cause of this exception.
     *
     * @return cause of this exception, or null
     */
    public Throwable getCause() {
        return thisCause;
    }

    /**
     * Sets a cause for this exception.
     * If the cause was itself caused by a TServerNotAvailableException,
     * that one is used instead.
     */
    private void setCause(Throwable aCause) {
        // Only one level is skipped. A wrapper whose direct cause is a
        // TServerNotAvailableException is dropped, and that exception becomes the cause.
        if (aCause.getCause() instanceof TServerNotAvailableException) {
            thisCause = aCause.getCause();
        }
        else {
            thisCause = aCause;
        }
    }

    /**
     * Returns the deepest exception that caused this TJL exception in general,
     * normally this is NOT a TJL exception (TException or subclass).
     * See also <b>{@link #getRootTCause}</b>
     *
     * @return class of innermost (root) exception thrown
     */
    public Throwable getDeepestException() {
        return getRootCause();
    }

    /**
     * Returns the deepest exception that caused this TJL exception.
     * See also {@link #getRootTCause}.
     *
     * @return class of innermost (root) exception thrown
     */
    public Throwable getRootCause() {
        if (this.thisCause != null) {
            // Follows only TException links. A non-TException cause is returned as is, even if it
            // has its own cause. A TException cause without a cause of its own is returned itself.
            if (this.thisCause instanceof TException && ((TException)this.thisCause).getCause() != null) {
                return ((TException)this.thisCause).getRootCause();
            }
            else {
                return this.thisCause;
            }
        }
        else {
            return null; // this has no cause
        }
    }

    /**
     * Returns the deepest TException in the chain of causes.
     * See also {@link #getDeepestException}.
     *
     * @return innermost TException, possibly this exception
     */
    public TException getDeepestTException() {
        return getRootTCause();
    }

    /**
     * Returns the deepest TException in the chain of causes.
     * See also {@link #getRootCause}.
     *
     * @return innermost TException, possibly this exception
     */
    public TException getRootTCause() {
        // Stops at the first cause that is not a TException: A caused by TException B caused by an
        // IOException gives B.
        if (this.thisCause != null && this.thisCause instanceof TException) {
            return ((TException)this.thisCause).getDeepestTException();
        }
      return this;
    }

    /**
     * Returns the deepest TException in the chain of causes if it is
     * a {@link TAccessFailureException}.
     *
     * @return innermost TAccessFailureException, or null
     */
    public TAccessFailureException getAccessFailureException() {
      TException rootTException = getRootTCause();
    if (rootTException instanceof TAccessFailureException)
      return (TAccessFailureException)rootTException;
      else
        return null;
    }

  /**
   * Prints the stacktrace of this <code>TException</code>.
   */
  public void printStackTrace() {
    printStackTrace(System.err);
  }

  /**
   * Prints the stacktrace of this <code>TException</code>, using the specified stream.
   *
   * @param stream the <code>PrintStream</code> to use for output
   */
  public void printStackTrace(PrintStream stream) {
    // Locks the stream first, then this, so the output does not interleave with other writers and
    // the flag cannot change while printing.
    synchronized (stream) {
      synchronized (this) {
        // Before Java 1.4 Throwable printed no causes, so the cause is appended by hand. From 1.4
        // on, super.printStackTrace follows the overridden getCause() by itself.
        if (TIdentity.getInstance().isJavaVersionBelow14() && this.thisCause != null && !originalStackTraceRequiered) {
          super.printStackTrace(stream);
          stream.print("\ncaused by: ");
          this.thisCause.printStackTrace(stream);
        }
        else {
          super.printStackTrace(stream);
        }
      }
    }
  }

  /**
   * Prints the stacktrace of this <code>TException</code>, using the specified writer.
   *
   * @param writer the <code>PrintWriter</code> to use for output
   */
  public void printStackTrace(PrintWriter writer) {
    synchronized (writer) {
      synchronized (this) {
        // Same rule as the PrintStream variant, applied to a writer.
        if (TIdentity.getInstance().isJavaVersionBelow14() && this.thisCause != null && !originalStackTraceRequiered)
        {
          super.printStackTrace(writer);
          writer.print("\ncaused by: ");
          this.thisCause.printStackTrace(writer);
            }
        else {
            super.printStackTrace(writer);
        }
      }
    }
  }

    /**
     * Generates an information string about the exception.
     *
     * @return string representation of exception information.
     */
    private String getExceptionInformation() {
        /* enable version info in product messages */
        TIdentity.getInstance().setLocale(this.locale);

    // This string is what toString() returns, and therefore the first line Throwable prints in a
    // stack trace. getMessage() here may be a subclass override.
    StringBuffer result = new StringBuffer(200);

    result.append(getClass().getName());
    result.append("( ");
    result.append("message: ");
    result.append(getMessage());
    result.append(", ");
    result.append("version: ");
    result.append(TIdentity.getInstance().getProductVersion());
    result.append(", ");
        result.append("java: ");
    result.append(TIdentity.getInstance().getJavaVersion());
    result.append(", ");
        result.append("os: ");
    result.append(TIdentity.getInstance().getOSNameAndVersion());
    result.append(" ");
        result.append(")");
        result.append(":\n");

    return result.toString();
  }

  /**
   * Generates a XML representation of actual object.
   *
   * @return XML representation of exception object
   */
  public String toXMLString() {
    // Same result as getXMLMessage(), including its synchronization on this.
    return getXMLMessage();
  }

    /**
     * @see #getExceptionInformation()
     *
     * @return exception information
     */
    public String toString()
    {
        return getExceptionInformation();
    }

    /**
     * Message from a resource message object.
     */
    private Message thisMessage = null;
    /**
     * Cause of this error; it can itself be a <code>TException</code>.
     */
    private Throwable thisCause = null;

  /**
   * A flag indicting if for printStackTrace the original stack trace printing method
   * of Throwable is called (for the output on XML stack trace)
   * instead of the redefined printStackTrace methods for Java versions below 1.4.
   */
  private boolean originalStackTraceRequiered = false;

    /**
     * Locale of this exception.
     */
    private Locale locale = Locale.getDefault();
}
