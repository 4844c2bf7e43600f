package com.zallador.tamino.db.api.common;

import com.zallador.tamino.db.api.message.TResourceId;
import com.zallador.tamino.db.api.namespace.TInoNamespace;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 *
 * This exception indicates an access failure on a lower level, below Tamino API. 
 * It occurs on application level whenever e.g. Document Engine or dispatcher reports an internal error
 * back to the client. In that case the Tamino API returns a TAccessFailureException with the according
 * error text, line and code that were provided by the lower level components.
 */
public class TAccessFailureException extends TException implements TAccessFailureMessage
{
  private String returnValue = "";
  private String code        = "";
  private String text        = "";
  private String line        = "";

  /**
   * Object constructor: builds a fresh object containing all information about an access failure.
   * 
   * @param    returnValue       the return value of an access failure
   * @param    code              the code
   * @param    text              the description of the access failure
   * @param    line              the line of the access failure
   */
  public TAccessFailureException( String returnValue, String code, String text, String line )
  {
    // The static overload is used because fields cannot be read before super returns. The instance
    // getMessage() below rebuilds the same text from the fields each time it is asked.
    super( getMessage( returnValue, code, text, line ) );
    this.returnValue = TString.stringize( returnValue );
    this.code        = TString.stringize( code );
    this.text        = TString.stringize( text );
    this.line        = TString.stringize( line );
  }

  /**
   * Object constructor: builds a fresh object containing all information about an access failure.
   * 
   * @param    errorResponseXMLStream  a stream with an XML code of the error message
   */
  public TAccessFailureException( InputStream errorResponseXMLStream )
  {
    // The text passed here is only a placeholder. getMessage() is overridden and reports the
    // details that the parse below fills in.
    super( TCommonMessages.TAJCME0104 );
    retrieveAccessFailureDetails( errorResponseXMLStream );
  }

  /**
   * Get the message content.
   * 
   * @return         <B><CODE>String</CODE></B>         the message content of this message
   */
  public String getMessage()
  {
    // Formats returnValue, code, text and line into the TAJCME0103 resource message. A non-empty
    // line gets a leading separator, e.g. line "12" becomes ", 12"; a null or empty line adds
    // nothing.
    TCommonMessages.TAJCME0103
                        .setParams( new Object[] { returnValue,
                                                   code,
                                                   text,
                                                   ( ( line != null ) && ( line.length() > 0 ) ) ? ", " + line : "" } );

    return( TCommonMessages.TAJCME0103.getResourceMessage().getMessageContent() );
  }

  /**
   * Parses an XML error response stream to retrieve the actual message details.
   * 
   * @param    errorResponseXMLStream    a stream with an XML code of the error message
   */
  private void retrieveAccessFailureDetails( InputStream errorResponseXMLStream )
  {
    // Defaults from TAJCME0102 come first, so every field holds a value even when parsing fails or
    // the response lacks the expected elements.
    returnValue           = TCommonMessages.TAJCME0102.getResourceMessage().getMessageCode().getNumber();
    code                  = TCommonMessages.TAJCME0102.getResourceMessage().getMessageCode().toString();
    text                  = TCommonMessages.TAJCME0102.getResourceMessage().getMessageContent();
    line                  = TCommonMessages.TAJCME0102.getResourceMessage().getMessageTitle();

    try
    {
      // Marks the start so the SAXException handler can rewind and append the raw response. Per
      // the InputStream contract, reset works only if the stream supports marks and no more than
      // 2048 bytes were read since the mark. Otherwise reset throws and the raw text is not
      // appended.
      errorResponseXMLStream.mark( 2048 );
      DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
      // Required for the getElementsByTagNameNS and getAttributeNS lookups against the Tamino
      // namespace to match.
      documentBuilderFactory.setNamespaceAware( true );
      // do not resolve external entities of the response
      documentBuilderFactory.setFeature( "http://xml.org/sax/features/external-general-entities", false );
      // setFeature throws ParserConfigurationException if the parser lacks a feature. The handler
      // below then records it in line and keeps the defaults.
      documentBuilderFactory.setFeature( "http://xml.org/sax/features/external-parameter-entities", false );
      DocumentBuilder parser = documentBuilderFactory.newDocumentBuilder();
      Element root = parser.parse( errorResponseXMLStream ).getDocumentElement();
      String uri   = TInoNamespace.getInstance().getUri();

      NodeList messageList = root.getElementsByTagNameNS( uri, TInoNamespace.MESSAGE.getName() );

      // Every message element is visited and each one overwrites the fields, so the last message
      // in the response decides the result. A missing attribute yields an empty string, as DOM
      // specifies.
      for( int i = 0; i < messageList.getLength(); i++ )
      {
        Element messageNode = ( Element ) messageList.item( i );
        returnValue         = messageNode.getAttributeNS( uri, TInoNamespace.RETURN_VALUE.getName() );

        NodeList lineList = messageNode.getElementsByTagNameNS( uri, TInoNamespace.MESSAGE_LINE.getName() );

        if( lineList.getLength() > 0 )
        {
          // Only the last line element is kept; an empty one gives an empty line.
          for( int j = 0; j < lineList.getLength(); j++ )
          {
            Element lineNode = ( Element ) lineList.item( j );
            line             = ( lineNode.getFirstChild() != null ) ? lineNode.getFirstChild().getNodeValue() : "";
          }
        }

        NodeList textList = messageNode.getElementsByTagNameNS( uri, TInoNamespace.MESSAGE_TEXT.getName() );

        // Only the first text element counts. Without one, code and text keep the values from the
        // defaults or from an earlier message.
        Node textNode = textList.item( 0 );

        if( textNode != null )
        {
          code          = ( ( Element ) textNode ).getAttributeNS( uri, TInoNamespace.CODE.getName() );
          text          = ( textNode.getFirstChild() != null ) ? textNode.getFirstChild().getNodeValue() : "";
        }
      }
    }
    catch( ParserConfigurationException e )
    {
      line = "ParserConfigurationException: " + e.getMessage();
    }
    catch( SAXException e )
    {
      try
      {
        // Rewinds to the mark so that a body which is not XML is appended to the default text and
        // can be read in the message.
        errorResponseXMLStream.reset();
        text = text + " " + getContent( errorResponseXMLStream );
        errorResponseXMLStream.close();
      }
      catch( IOException ioe )
      {
        // nothing to do here-ignore it
      }

      // Set whether or not the rewind succeeded.
      line = "SAXException: " + e.getMessage();
    }
    catch( IOException e )
    {
      line = "IOException: " + e.getMessage();
    }
  }

  /**
   * Read the content out of the stream and returns it as a string.
   * 
   * @param    stream           an input stream
   * @return                    the contents string
   * @exception IOException     if there is a problem reading {@link InputStream}
   */
  private static String getContent( InputStream stream ) throws IOException
  {
    StringBuffer    sb  = new StringBuffer( 2048 );
    // Decodes as UTF-8, one character at a time, until end of stream. The reader is not closed
    // here; the caller closes the stream.
    InputStreamReader isr = new InputStreamReader( stream, "UTF-8" ); 

    int r = 0;

    while( r > -1 )
    {
      r = isr.read();

      if( r > -1 )
      {
        sb.append( (char) r );
      }
    }

    return( sb.toString() );
  }

  /**
   * Returns the returnValue of this access failure.
   *
   * @return                <code>String</code>      returnValue of this access failure
   */
  public String getReturnValue()
  {
    return( returnValue );
  }

  /**
   * Returns the error code of this access failure.
   *
   * @return                <code>String</code>      Error code of this access failure
   */
  public String getCode()
  {
    return( code );
  }
  
  /**
   * Returns the text message of this access failure.
   *
   * @return                <code>String</code>      text message of this access failure
   */
  public String getMessageText()
  {
    return( text );
  }

  /**
   * Returns the line description of this access failure.
   *
   * @return                <code>String</code>      line description of this access failure
   */
  public String getMessageLine()
  {
    return( line );
  }
  
  /**
   * Returns the additional XML content of this TException as an xml element.
   * The document is provided from the super class.
   * 
   * @return                the additional message as an xml element
   */
  protected Element getAdditionalXMLMessageContent( Document doc )
  {
    // Called by TException.getXMLMessageContent and appended under the message element. Each null
    // field gets a fixed placeholder text.
    Element additional = doc.createElement( "additional" );
  
    Element returnValueField = doc.createElement( "returnValue" );
    returnValueField.appendChild( doc.createTextNode( ( returnValue != null ) ? returnValue : "No return value" ) );
    additional.appendChild( returnValueField );

    Element codeField = doc.createElement( "code" );
    codeField.appendChild( doc.createTextNode( ( code != null ) ? code : "No code" ) );
    additional.appendChild( codeField );

    Element textField = doc.createElement( "text" );
    textField.appendChild( doc.createTextNode( ( text != null ) ? text : "No text" ) );
    additional.appendChild( textField );

    Element lineField = doc.createElement( "line" );
    lineField.appendChild( doc.createTextNode( ( line != null ) ? line : "no line" ) );
    additional.appendChild( lineField );
    
    return( additional );
  } 

  /**
   * Returns a boolean that indicates the matching of a certain return value with the return value of the access failure.
   * 
   * @return                <code>boolean</code>   <code>true</code>     if the specific return code matches
   *                                              <code>false</code>    if the return code does not match    
   */
  public boolean matchesReturnValue( String returnValue )
  {
    // Exact, case-sensitive string comparison; a null argument gives false.
    return( this.returnValue.equals( returnValue ) );
  }
 
  /**
   * Returns a boolean that indicates the matching of a the access failure's return value with a certain return value range.
   * 
   * @return                <code>boolean</code>   <code>true</code>     if the access failure's return value 
   *                                              is inside the given range borders
   *                                              <code>false</code>    if the access failure's return value 
   *                                              lies outside the given range borders
   */
  public boolean matchesReturnValue( String lower, String upper )
  {
    try
    {
      // Both bounds are inclusive: lower "8000", upper "8999" and a return value of "8999" give
      // true. Any of the three that is not a plain decimal int gives false instead of an
      // exception.
      int lowerValue  = Integer.parseInt( lower );
      int upperValue  = Integer.parseInt( upper );
      int returnValue = Integer.parseInt( this.returnValue );

      return( ( returnValue >= lowerValue ) && ( returnValue <= upperValue ) );
    }
    catch( NumberFormatException nfe )
    {
      return( false );
    }
  }

  /**
   * Returns the formated full message based on a paramter list.
   * 
   * @param          returnValue  the return value of an access failure
   * @param          code         the code
   * @param          text         the description of the access failure
   * @param          line         the line of the access failure
   * @return        <B><CODE>String</CODE></B>         the message content of the formatted message
   */
  private static String getMessage( String returnValue, String code, String text, String line )
  {
    // Same formatting as the instance getMessage(), but taken from arguments, because the
    // constructor needs the text before the fields are set.
    TCommonMessages.TAJCME0103
                        .setParams( new Object[] { returnValue,
                                                   code,
                                                   text,
                                                   ( ( line != null ) && ( line.length() > 0 ) ) ? ", " + line : "" } );

    return( TCommonMessages.TAJCME0103.getResourceMessage().getMessageContent() );
  }

  /**
   * Constructor for the callers that pass their locale.
   */
  public TAccessFailureException( InputStream errorResponseXMLStream, java.util.Locale locale )
  {
    this( errorResponseXMLStream );
    setLocale( locale );
  }
}
