package com.zallador.tamino.db.api.common;

import com.zallador.common.resourceutilities.message.Message;
import com.zallador.common.resourceutilities.message.ResourceMessage;
import com.zallador.tamino.db.api.message.TResourceId;
import com.zallador.tamino.db.api.objectModel.dom.TDOMWriter;

import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Base exception of the Tamino API, carrying an optional resource message and an optional cause.
 */
public class TException extends Exception
{

  /** Holds a corresponding message object underlying this message as long as we have no subclasses
   * defining the interface of their specific messages.
   * @see #getExceptionMessage()
   */
  private Message thisMessage = null;

  /**
   * Stores a possible cause of this exception
   */
  private Throwable thisCause = null;

  private Locale locale = null;

  /**
   * Read by both printStackTrace overloads. While it is set they print only this exception's own
   * trace, so the XML stack trace capture holds a single trace.
   */
  private boolean originalStackTraceRequiered = false;

  /**
   * Object constructor: builds a fresh object: it can be thrown as an exception.
   */
  public TException()
  {
  }

  /**
   * Object constructor: builds a fresh object: it can be thrown as an exception.
   *
   * @param msg  the message
   */
  public TException( String msg )
  {
    super( msg );
  }

  /**
   * Object constructor: builds a fresh object: it can be thrown as an exception.
   *
   * @param    msg	                    the message
   * @param    cause					          the cause (a nested exception)
   */
  public TException( String msg, Throwable cause )
  {
    // Only this class's field keeps the cause. Throwable's own cause is left unset, and getCause
    // below returns this field.
    super( msg );

    thisCause = cause;
  }

  /**
   * Object constructor: builds a fresh object from a resource id for a message.
   * This is the current default constructor defined for and uses within the TAPI.
   *
   * @param    msgResourceId          the resource id for the message
   */
  public TException( TResourceId msgResourceId )
  {
    // The message text is fixed at construction from the resource. getMessageCode and
    // getMessageContent read the kept resource message.
    super( msgResourceId.getResourceMessage().getMessageContent() );

    thisMessage = msgResourceId.getResourceMessage();
  }

  /**
   * Object constructor: builds a fresh object from a resource id for a message.
   *
   * @param    msgResourceId                the resource id for the message
   * @param    cause				              the cause (a nested exception)
   */
  public TException( TResourceId msgResourceId, Throwable cause )
  {
    super( msgResourceId.getResourceMessage().getMessageContent() );

    thisCause   = cause;
    thisMessage = msgResourceId.getResourceMessage();
  }

  /**
   * Object constructor: builds a fresh object.
   *
   * @param    cause				          the cause (a nested exception)
   */
  public TException( Throwable cause )
  {
    // No message is passed, so getMessage() stays null. The XML message then holds no text element
    // unless a subclass adds one.
    thisCause = cause;
  }

  /**
   * Object constructors of the Locale based callers: as the ones above, and keep the Locale
   * the exception is associated with (see getLocale()).
   */
  public TException( TResourceId msgResourceId, Locale locale )
  {
    this( msgResourceId );
    this.locale = locale;
  }

  public TException( String msg, Locale locale )
  {
    this( msg );
    this.locale = locale;
  }

  public TException( TResourceId msgResourceId, Throwable cause, Locale locale )
  {
    this( msgResourceId, cause );
    this.locale = locale;
  }

  public TException( Throwable cause, Locale locale )
  {
    this( cause );
    this.locale = locale;
  }

  public TException( String msg, Throwable cause, Locale locale )
  {
    this( msg, cause );
    this.locale = locale;
  }

  /**
   * Defines the locale for this exception.
   *
   * @param    newLocale    locale
   */
  public synchronized void setLocale( Locale newLocale )
  {
    this.locale = newLocale;
  }

  /**
   * Returns the locale this exception is associated with.
   *
   * @return       <code>Locale</code>    the locale or null
   */
  public Locale getLocale()
  {
    return( locale );
  }

  /**
   * Returns the message code as a string.
   *
   * @return       <code>String</code>    containing the message code
   */
  public String getMessageCode()
  {
    if( thisMessage != null )
    {
      return( thisMessage.getMessageCode().toString() );
    }

    // A question mark stands in when the exception was built without a resource id.
    return( "?" );
  }

  /**
   * Returns the message content.
   *
   * @return       <code>String</code>    containing the message content
   */
  public String getMessageContent()
  {
    if( thisMessage != null )
    {
      return( thisMessage.getMessageContent() );
    }

    return( "?" );
  }

  /**
   * Converts this exception to an XML message.
   *
   * @return                                  the converted message
   */
  public synchronized String getXMLMessage()
  {
    // Never throws on a document or writing failure. In that case it returns a resource text with
    // the exception appended instead of XML.
    String      xmlMessage = null;

    try
    {
      Document doc     = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();

      doc.appendChild( getXMLMessage( doc ) );

      TDOMWriter      xmlDocWriter = new TDOMWriter();
      StringWriter    sw           = new StringWriter();

      xmlDocWriter.write( doc, sw );
      xmlMessage                   = sw.toString();
    }
    catch( ParserConfigurationException pce )
    {
      xmlMessage = TCommonMessages.TAJCME0105.getResourceMessage().getMessageContent() + pce;
    }
    catch( IOException ioe )
    {
      xmlMessage = TCommonMessages.TAJCME0106.getResourceMessage().getMessageContent() + ioe;
    }

    return( xmlMessage );
  }

  /**
   * Builds the XML content of this TException as an xml element and returns it.
   *
   * @param        doc                          the base form of a document
   * @return       <code>Element</code>         the xml element
   *
   * <!ELEMENT exception(message, stacktrace, exception?) >
   * <!ATTLIST exception
   *    name   CDATA   #REQUIRED
   * >
   */
  protected Element getXMLMessage( Document doc )
  {
    Element exception = doc.createElement( "exception" );

    exception.setAttribute( "name", getClass().getName() );
    exception.setAttribute( "tag", TIdentity.getInstance().getCVSTagName() );
    exception.setAttribute( "java", TIdentity.getInstance().getJavaVersion() );
    exception.setAttribute( "os", TIdentity.getInstance().getOSNameAndVersion() );

    // Order follows the DTD: message, stacktrace, then an optional nested exception.
    exception.appendChild( getXMLMessageContent( doc ) );
    exception.appendChild( getXMLStacktrace( this, doc ) );

    Element nestedException = getXMLNestedException( doc );

    if( nestedException != null )
    {
      exception.appendChild( nestedException );
    }

    return( exception );
  }

  /**
   * Returns the message content of this TException as an xml element.
   *
   * @param        doc                          the base form of a document
   * @return       the xml element               the xml element
   *
   * <!ELEMENT message  (text, additional?)  >
   * <!ELEMENT  text  (#PCDATA)              >
   * <!ELEMENT  additional  ANY              >
   */
  private Element getXMLMessageContent( Document doc )
  {
    Element message = doc.createElement( "message" );

    // A resource message wins over the plain message. Plain text is only written when no resource
    // id was given.
    if( thisMessage != null )
    {
      message.appendChild( thisMessage.toXML( doc ) );
    }
    else if( super.getMessage() != null )
    {
      Element text = doc.createElement( "text" );

      text.appendChild( doc.createTextNode( super.getMessage() ) );
      message.appendChild( text );
    }

    // Hook for subclasses; null means no additional element.
    Element additional = getAdditionalXMLMessageContent( doc );

    if( additional != null )
    {
      message.appendChild( additional );
    }

    return( message );
  }

  /**
   * Returns the additional XML content of this TException as an xml element.
   * The document is provided from the super class.
   *
   * @return                the additional message as an xml element
   */
  protected Element getAdditionalXMLMessageContent( Document doc )
  {
    return( null );
  }

  /**
   * Returns the {@link Throwable} content of <code>throwable</code> as an XML element.
   *
   * @param        throwable                     the exception to be converted to XML; the base for the stack trace dump
   * @return       <code>Element</code>          the xml element
   *
   * <!ELEMENT stacktrace (at)*  >
   * <!ELEMENT at (#PCDATA)      >
   */
  private Element getXMLStacktrace( Throwable throwable, Document doc )
  {
    Element stacktrace = doc.createElement( "stacktrace" );

    try
    {
      StringWriter stackTraceOutPutWriter = new StringWriter();

      // The flag is set and cleared under the same lock that printStackTrace takes, so a
      // concurrent print on another thread never sees it. During capture, printStackTrace leaves
      // out the pre-1.4 cause dump.
      synchronized( this )
      {
        // notifies the printStackTrace() method that the original stack trace is required
        originalStackTraceRequiered = true;

        throwable.printStackTrace( new PrintWriter( stackTraceOutPutWriter ) );

        originalStackTraceRequiered = false;
      }

      String output     = stackTraceOutPutWriter.toString();
      int    startIndex = 0;
      int    endIndex   = 0;

      // Each tab followed by "at " starts one frame. The text after it, up to the next newline and
      // trimmed, becomes one at element, e.g. "\tat a.B.c(B.java:5)\r\n" yields "a.B.c(B.java:5)".
      // An empty or reversed range gives an empty element.
      while( ( startIndex = output.indexOf( "\tat ", endIndex ) ) != -1 )
      {
        // After the last frame endIndex can be -1. indexOf with a negative start searches from 0,
        // so without this break the loop would start over endlessly.
        if( endIndex == -1 )
        {
          break;
        }

        endIndex = output.indexOf( '\n', startIndex + 1 );

        if( endIndex == -1 )
        {
          // Without a further newline, the frame ends at the next closing parenthesis.
          endIndex = output.indexOf( ')', startIndex + 1 );
        }

        Element at = doc.createElement( "at" );

        stacktrace.appendChild( at );
        at.appendChild( doc.createTextNode( ( startIndex + 4 ) < endIndex
                                            ? output.substring( startIndex + 4, endIndex ).trim()
                                            : "" ) );
      }
    }
    catch( Throwable t )
    {
      // Any failure leaves a warning text node instead of frames; the stacktrace element is always
      // returned.
      stacktrace.appendChild( doc.createTextNode( " Warning! Could not retrieve the stacktrace because of " + t ) );
    }

    return( stacktrace );
  }

  /**
   * Translates a possible nested exception including the original message as an xml element.
   *
   * @param        doc                          the base form of a document
   * @return       <code>Element</code>         the xml element
   *
   * <!ELEMENT exception(message, stacktrace, exception?) >
   * <!ATTLIST exception
   *    name   CDATA   #REQUIRED
   * >
   */
  private Element getXMLNestedException( Document doc )
  {
    if( thisCause != null )
    {
      // A TException cause brings its own full XML, so the chain is followed recursively. Any
      // other Throwable gets its name, message and stack trace, but not its own cause.
      if( thisCause instanceof TException )
      {
        return( ( ( TException ) thisCause ).getXMLMessage( doc ) );
      }

      Element exception = doc.createElement( "exception" );

      exception.setAttribute( "name", thisCause.getClass().getName() );

      Element message = doc.createElement( "message" );
      Element text    = doc.createElement( "text" );
      Element content = getXMLStacktrace( thisCause, doc );

      text.appendChild( doc.createTextNode( TString.stringize( thisCause.getMessage() ) ) );
      message.appendChild( text );
      exception.appendChild( message );
      exception.appendChild( content );

      return( exception );
    }

    return( null );
  }

  /**
   * Always null in this class.
   */
  public ResourceMessage getResourceMessage()
  {
    return( null );
  }

  public Message getExceptionMessage()
  {
    return( thisMessage );
  }

  /**
   * @deprecated has been replaced by {@link TException#hasCause}
   */
  public boolean hasNestedException()
  {
    return hasCause();
  }

  /**
   * @return <code>true</code> if this TException has been created on top of a cause
   */
  public boolean hasCause()
  {
    return( thisCause != null );
  }

  /**
   * Check type of the cause
   *
   * @return <code>true</code> if the root cause of this exception is a {@link TAccessFailureException}
   */
  public boolean hasAccessFailureException()
  {
    // getRootTCause returns this when there is no TException cause, so an access failure without a
    // cause also answers true.
    return getRootTCause() instanceof TAccessFailureException;

  }

  /**
   * Returns the nested exception, i.e. the cause of this exception.
   *
   * @return       <code>Throwable</code>          the nested exception
   *
   * @deprecated has been replaced by {@link TException#getCause}
   */
  public Throwable getNestedException()
  {
    return getCause();
  }

  /**
   * Returns the cause of this exception. Note: only one cause (nested excpetion) can be
   * supported at a time.

   * @return       <code>Throwable</code>          the cause, i.e. the nested exception, or <code>null</code> if no cause is assigned to this exception
   */
  public Throwable getCause()
  {
    // Overrides Throwable.getCause, so Java 1.4+ "Caused by" printing uses this field. A cause set
    // only through initCause is not returned here.
    return thisCause;
  }

  /**
   * Returns the deepest nested exception.  If this
   * exception has nested exceptions, the cascade is followed
   * until the nested exception is found that has no
   * further nested exceptions.
   *
   * @return the deepest <code>Throwable</code> in a list of
   * nested <code>Throwable</code> objects, otherwise
   * the <code>Throwable</code> itself
   * @deprecated has been replaced by {@link TException#getRootCause}
   */
  public Throwable getDeepestException()
  {
    return getRootCause();
  }

  /**
   * Returns the deepest cause of this exception.  If this
   * exception has nested exceptions, the cascade is followed
   * until the nested exception is found that has no
   * further nested exceptions and thus is in the "root" of this exception.
   *
   * @return the deepest {@link Throwable} in a list of
   * nested <code>Throwable</code> objects, otherwise
   * the <code>Throwable</code> is returned from this object
   */
  public Throwable getRootCause()
  {
    // Returns null when there is no cause. TException links are followed until one has no cause or
    // the cause is not a TException. E.g. A caused by B (a TException) caused by an IOException
    // returns the IOException.
    Throwable result = null;

    if( thisCause != null )
    {
      result = thisCause;

      if( ( result instanceof TException ) && ( ( ( TException ) result ).getCause() != null ) )
      {
        result = ( ( TException ) result ).getRootCause();
      }
    }

    return result;
  }

  /**
   * Returns the deepest nested TException.  If this
   * TException has nested TExceptions, the cascade is followed
   * until the nested TException is found that has no
   * further nested TException.
   *
   * @return the deepest <code>TException</code> in a list of
   * nested <code>TException</code> objects, otherwise
   * the <code>TException</code> itself
   */
  public TException getDeepestTException()
  {
    return getRootTCause();
  }

  /**
   * Returns the deepest cause of this TException.  If this
   * TException has causes, the cascade is followed
   * until the cause is found that has no
   * further causes and thus it is
   * the root of all other causes.
   *
   * @return the deepest <code>TException</code> in a list of
   * nested <code>TException</code> objects, otherwise
   * this <code>TException</code> itself
   */
  public TException getRootTCause()
  {
    // Only TException links are followed, and the first non-TException cause ends the walk at the
    // TException holding it. With no TException cause, this is returned.
    TException result = this;


    if( ( thisCause != null ) && ( thisCause instanceof TException ) )
    {
      // getDeepestTException delegates back to getRootTCause, so this recurses down the chain.
      result = ( ( TException )thisCause ).getDeepestTException();
    }

    return result;
  }

  /**
   * Returns the {@link TAccessFailureException} or <code>null</code> if there is none;
   * this method checks whether this {@link TException} or one of it's nested exceptions is
   * an instance of {@link TAccessFailureException} and if so returns it.
   *
   * @return the {@link TAccessFailureException} if there was one in the nested exception chain, <code>null</code> otherwise
   */
  public TAccessFailureException getAccessFailureException()
  {
    TAccessFailureException found = null;

    for( Throwable t = this; t instanceof TException; t = ( ( TException )t ).thisCause )
    {
      if( t instanceof TAccessFailureException )
      {
        found = ( TAccessFailureException )t;
      }
    }

    return( found );
  }

  /**
   * Prints a stack trace of this exception. See {@link TException#printStackTrace} for details about the dump
   */
  public void printStackTrace()
  {
    printStackTrace( System.err );
  }

  /**
   * Prints a stack trace of this exception. See {@link TException#printStackTrace} for details about the dump
   */
  public void printStackTrace( PrintStream s )
  {
    // Both overloads lock the target first and then this, in the same order.
    synchronized( s )
    {
      synchronized( this )
      {
        // Before Java 1.4, Throwable printing does not show a cause, so it is printed here after
        // the own trace. From 1.4 on, Throwable prints it itself through the overridden getCause.
        // The flag suppresses the extra dump while getXMLStacktrace captures.
        if( TIdentity.getInstance().isJavaVersionBelow14() && ( thisCause != null ) && !originalStackTraceRequiered )
        {
          // we are in Java below 1.4 and have a cause, so we could not directly output the call stack of the cause.
          // lets print out both (us and our cause/nested exception)
          super.printStackTrace( s );
          s.print( "\ncaused by: " );
          thisCause.printStackTrace( s );
        }
        else
        {
          // just a normal print out of the call stack
          super.printStackTrace( s );
        }
      }
    }
  }

  /**
   * Prints a stack trace of this exception. See {@link TException#printStackTrace} for details about the dump
   */
  public void printStackTrace( PrintWriter w )
  {
    synchronized( w )
    {
      synchronized( this )
      {
        if( TIdentity.getInstance().isJavaVersionBelow14() && ( thisCause != null ) && !originalStackTraceRequiered )
        {
          // we are in Java below 1.4 and have a cause, so we could not directly output the call stack of the cause.
          // lets print out both (us and our cause/nested exception)
          super.printStackTrace( w );
          w.print( "\ncaused by: " );
          thisCause.printStackTrace( w );
        }
        else
        {
          // just a normal print out of the call stack
          super.printStackTrace( w );
        }
      }
    }
  }

  private String getExceptionInformation()
  {

    // Uses getMessage(), which a subclass may override. Throwable.printStackTrace starts with
    // toString(), so every trace header carries the tag, java and os details.
    return( new StringBuffer( 200 ).append( getClass().getName() )
                                   .append( "( message: " )
                                   .append( getMessage() )
                                   .append( ", tag: " )
                                   .append( TIdentity.getInstance().getCVSTagName() )
                                   .append( ", java: " )
                                   .append( TIdentity.getInstance().getJavaVersion() )
                                   .append( ", os: " )
                                   .append( TIdentity.getInstance().getOSNameAndVersion() )
                                   .append( " ):\n" )
                                   .toString() );
  }

  /**
   * Returns this exception as an XML string.
   */
  public String toXMLString()
  {
    return( getXMLMessage() );
  }

  /**
   * Returns a header string of this exception object.
   */
  public String toString()
  {
    return( getExceptionInformation() );
  }
}
