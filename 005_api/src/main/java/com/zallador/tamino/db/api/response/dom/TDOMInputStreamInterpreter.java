package com.zallador.tamino.db.api.response.dom;

import com.zallador.tamino.db.api.io.TInputStream;
import com.zallador.tamino.db.api.io.TStreamHeader;
import com.zallador.tamino.db.api.namespace.TInoNamespace;
import com.zallador.tamino.db.api.namespace.TXQLNamespace;
import com.zallador.tamino.db.api.objectModel.TXMLObject;
import com.zallador.tamino.db.api.objectModel.dom.TDOMReader;
import com.zallador.tamino.db.api.response.TCursorContentItem;
import com.zallador.tamino.db.api.response.TInputStreamInterpreter;
import com.zallador.tamino.db.api.response.TMessageContentItem;
import com.zallador.tamino.db.api.response.TMessageLineContentItem;
import com.zallador.tamino.db.api.response.TMessageTextContentItem;
import com.zallador.tamino.db.api.response.TObjectContentItem;
import com.zallador.tamino.db.api.response.TQueryContentItem;
import com.zallador.tamino.db.api.response.TResponseContentItemFactory;
import com.zallador.tamino.db.api.response.TResponseInfoContent;
import com.zallador.tamino.db.api.response.TResponseQueryContent;
import com.zallador.tamino.db.api.response.TSessionContentItem;
import com.zallador.tamino.db.api.response.TStreamInterpretException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The interpreter parses the given <code>TInputStream</code> using <code>TDOMReader</code>.
 *
 */

public class TDOMInputStreamInterpreter extends TInputStreamInterpreter
{

//---------------------------------------------------------------------------
// Private variables
//---------------------------------------------------------------------------

 /**
  * Holds the namespace of the Ino-internal elements (i.e. response messsages
  * and objects).
  */
  private    String     inoNamespace   = null;
 /**
  * Holds the namespace of the XQL query result set.
  */
  private    String     xqlNamespace   = null;
 /**
  * Holds the DOM representation of the <code>TInputStream</code>.
  */
  private    Document   document       = null;
 /**
  * Factory for creating the response items to be contained by the
  * <code>TResponseInfo</code> container.
  */
  private    TResponseContentItemFactory   responseContentItemFactory = null;


//---------------------------------------------------------------------------
// Constructors and Initialization
//---------------------------------------------------------------------------

 /**
  * Allocates a new <code>TDOMInputStreamInterpreter</code> and initializes
  * the namespace names and the content item factory.
  */
  public TDOMInputStreamInterpreter()
  {
    super();
    // The namespace URIs and the item factory must be set before doInterpret, because every
    // element and attribute lookup uses them.
    initialize();
  } // TDOMInputStreamInterpreter()

	/**
	 * Properties are ignored by this interpreter.
	 */
	public void setProperty(String propertyName, Object propertyValue){
		// Nothing to do
	}
 
//---------------------------------------------------------------------------
// Implemented Methods
//---------------------------------------------------------------------------

   /**
    * doInterpret
    *
    *       Delegate method for interpreting the given TInputStream.
    *       Produces the following actions
    *       1. Read given TInputStream into internal Document
    *       2. Interpreting newly readed TInputStream document
    *
    *
    *@param  inputStream
    */
    protected void doInterpret(TInputStream inputStream)
      throws TStreamInterpretException
    {
      try
      {
        // read input stream into document structure
        TDOMReader reader = new TDOMReader();
        // The parsed document is kept in a field and replaced on each call.
        document = reader.read( inputStream );
		// The header is read after parsing; its collection and doctype values are attached to
		// every result object.
		TStreamHeader streamHeader = inputStream.getHeader();
        // set response info content
        setResponseInfoContent( document );
        // if contains a query result set, set the query result

        Element root = document.getDocumentElement();

        // getElementsByTagNameNS searches all descendants, not just the root's children.
        NodeList requestList = root.getElementsByTagNameNS( xqlNamespace, TXQLNamespace.RESULT.getName() );
        // Query content is filled only when exactly one result element exists. Zero or several
        // leave it unchanged.
        if ( requestList.getLength() == 1 )
        {
			//Attaching the meta information to assign a collection and doctype
        	setResponseQueryContent( document, streamHeader.getValue( "X-API-Collection" ), streamHeader.getValue( "X-API-Doctype" ) ); //$NON-NLS-1$ //$NON-NLS-2$
        }
      }
      catch ( Exception e )
      {
        // Any exception, including runtime ones from the DOM calls, is wrapped with its cause. The
        // info items already put before the failure stay in the info content.
        throw new TStreamInterpretException( "Interpreting the input stream failed!", e ); //$NON-NLS-1$
      }
    } // doInterpret(TInputStream)


//---------------------------------------------------------------------------
// Private methods
//---------------------------------------------------------------------------

	private void initialize()
	{
	  // set namespace name
	  inoNamespace   = TInoNamespace.getInstance().getUri();
	  xqlNamespace   = TXQLNamespace.getInstance().getUri();
      responseContentItemFactory = TResponseContentItemFactory.getInstance();
	  return;
	} // initialize


 /**
  * Sets all required <code>TResponseContentItem</code> objects to the given
  * <code>TReponseInfoContent</code> from the relevant information from
  * the incoming DOM <code>Document</code>.
  */
  private void setResponseInfoContent( Document aXMLDocument )
  {
    // Items are added in a fixed order: messages, query, session, object, cursor.
    TResponseInfoContent responseInfoContent = getResponseInfoContent();
	setMessageContentItem( responseInfoContent, aXMLDocument );
    setQueryContentItem( responseInfoContent, aXMLDocument );
	setSessionContentItem( responseInfoContent, aXMLDocument );
	setObjectContentItem( responseInfoContent, aXMLDocument );
	setCursorContentItem( responseInfoContent, aXMLDocument );
  } // setResponseInfoContent( Document )

 /**
  * Sets the <code>TMessageContentItem</code>s to the given
  * <code>TReponseInfoContent</code> from the relevant information from
  * the incoming DOM <code>Document</code>.
  */
  private void setMessageContentItem( TResponseInfoContent aResponseInfoContent, Document aXMLDocument )
  {
    // initialize
    Element documentElement = aXMLDocument.getDocumentElement();

    // get all messages within response
    NodeList messageList = documentElement.getElementsByTagNameNS( inoNamespace, TInoNamespace.MESSAGE.getName() );

    // Every message element is put under the same SPECIFIER key, one call per message in document
    // order.
    for( int i = 0; i < messageList.getLength(); i++ )
    {
      // collect attributes and elements from the current message element
      Element message      = (Element) messageList.item( i );
      // Under DOM, an absent attribute reads as an empty string, so returnValue may be "".
      String  returnValue  = message.getAttributeNS( inoNamespace, TInoNamespace.RETURN_VALUE.getName() );

      // get all message lines
      TMessageLineContentItem[] messageLineContentArray = null;
      // This also finds message lines nested deeper inside the message, not only direct children.
      NodeList messageLineList = message.getElementsByTagNameNS( inoNamespace, TInoNamespace.MESSAGE_LINE.getName() );
      // A message without lines passes a null array, not an empty one, to the factory.
      if( messageLineList.getLength() > 0 )
      {
        messageLineContentArray = new TMessageLineContentItem[messageLineList.getLength()];
        for( int j = 0; j < messageLineList.getLength(); j++ )
        {
          // collect attributes and element from current sub-element
          Element messageLine      = ( Element ) messageLineList.item( j );
          String  subject          = messageLine.getAttributeNS( inoNamespace, TInoNamespace.SUBJECT.getName() );
          String  unit             = messageLine.getAttributeNS( inoNamespace, TInoNamespace.UNIT.getName() );
		  // Only the first child's value is taken, so text split over several nodes keeps just its
		  // first part. An empty line yields "".
		  String text = messageLine.getFirstChild() != null ? messageLine.getFirstChild().getNodeValue() : ""; //$NON-NLS-1$
          // create new TMessageLineContentItem
          TMessageLineContentItem messageLineContentItem = responseContentItemFactory.newMessageLineContentItem( subject, text );
          // The unit attribute is added only when present and non-empty.
          if( (unit != null) && (!unit.equals("")) )  //$NON-NLS-1$
            messageLineContentItem.addAttribute( TInoNamespace.UNIT.getQualifiedName(), unit );
          messageLineContentArray[j] = messageLineContentItem;
        } // for( ... ) - j -selected MESSAGE LINE element
      } // if( messageLineList.getLength() > 0 )

      // get the only one message text (optional)
      TMessageTextContentItem messageTextContent = null;
      // Only the first message text within the message is used; any others are ignored.
      Node messageText = message.getElementsByTagNameNS( inoNamespace, TInoNamespace.MESSAGE_TEXT.getName() ).item( 0 );
      if( messageText != null )
      {
        Element messageTextElement = (Element) messageText;
        String  code               = messageTextElement.getAttributeNS( inoNamespace, TInoNamespace.CODE.getName() );
        String  text               = messageText.getFirstChild() != null ? messageText.getFirstChild().getNodeValue() : ""; //$NON-NLS-1$
        messageTextContent = responseContentItemFactory.newMessageTextContentItem( code, text );
      } // if( messageText != null )

      //	create message content object
      TMessageContentItem messageContent =
      			responseContentItemFactory.newMessageContentItem( returnValue, messageLineContentArray, messageTextContent );

      // add message content to response info container
      aResponseInfoContent.putItem( TMessageContentItem.SPECIFIER, messageContent );

    } // for( ... ) - i -selected MESSAGE element
  } // setMessageContentItem( TResponseInfoContent, Document )


 /**
  * Sets the <code>TQueryContentItem</code> to the given
  * <code>TReponseInfoContent</code> from the relevant information from
  * the incoming DOM <code>Document</code>.
  */
  private void setQueryContentItem( TResponseInfoContent aResponseInfoContent, Document aXMLDocument )
  {
    // at most one query description
    Element documentElement = aXMLDocument.getDocumentElement();

    // search (optional) query element
    Element query = (Element) documentElement.getElementsByTagNameNS( xqlNamespace, TXQLNamespace.QUERY.getName() ).item( 0 );
    if ( query != null )
    {
      TQueryContentItem queryContentItem = responseContentItemFactory.newQueryContentItem( query.getFirstChild() != null ? query.getFirstChild().getNodeValue() : "" ); //$NON-NLS-1$
      // put to content
      aResponseInfoContent.putItem( TQueryContentItem.SPECIFIER, queryContentItem );
    }
    else
    {
      // no Query element available
    }
  } // setQueryContentItem( TResponseInfoContent, Document )


 /**
  * Sets the <code>TSessionContentItem</code> to the given
  * <code>TReponseInfoContent</code> from the relevant information from
  * the incoming DOM <code>Document</code>.
  */
  private void setSessionContentItem( TResponseInfoContent aResponseInfoContent, Document aXMLDocument )
  {
    // at most one session description
    Element documentElement = aXMLDocument.getDocumentElement();

    // get session attributes (optional)
    String sessionID  = documentElement.getAttributeNS( inoNamespace, TInoNamespace.SESSION_ID.getName() );
    String sessionKEY = documentElement.getAttributeNS( inoNamespace, TInoNamespace.SESSION_KEY.getName() );
    // if one of both doesn't exist, all session ino attributes must be ignored !
    if( documentElement.hasAttributeNS( inoNamespace, TInoNamespace.SESSION_ID.getName() ) && documentElement.hasAttributeNS( inoNamespace, TInoNamespace.SESSION_KEY.getName() ) )
    {
      TSessionContentItem sessionContentItem = responseContentItemFactory.newSessionContentItem( sessionID, sessionKEY );
      // put to content
      aResponseInfoContent.putItem( TSessionContentItem.SPECIFIER, sessionContentItem );
    }
    else
    {
      // no session information available
    }
  } // setSessionContentItem( TResponseInfoContent, Document )


 /**
  * Sets the <code>TObjectContentItem</code> to the given
  * <code>TReponseInfoContent</code> from the relevant information from
  * the incoming DOM <code>Document</code>.
  */
  private void setObjectContentItem( TResponseInfoContent aResponseInfoContent, Document aXMLDocument )
  {
    // initialize
    Element documentElement = aXMLDocument.getDocumentElement();

    // at most one object description
    Element object = (Element) documentElement.getElementsByTagNameNS( inoNamespace, TInoNamespace.OBJECT.getName() ).item( 0 );
    // Only the first object element anywhere in the document is used.
    if ( object != null )
    {
      String collection = object.getAttributeNS( inoNamespace, TInoNamespace.COLLECTION.getName() );
      String doctype    = object.getAttributeNS( inoNamespace, TInoNamespace.DOCTYPE.getName() );
      // Missing attributes reach the factory as empty strings under DOM, not as null.
      String id         = object.getAttributeNS( inoNamespace, TInoNamespace.ID.getName() );
      // create object content
      TObjectContentItem objectContentItem = responseContentItemFactory.newObjectContentItem( collection, doctype, id );
      // put to content
      aResponseInfoContent.putItem( TObjectContentItem.SPECIFIER, objectContentItem );
    }
    else
    {
      // no object content available
    }
  } // setObjectContentItem( TResponseInfoContent, Document )


 /**
  * Sets the <code>TCursorContentItem</code> to the given
  * <code>TReponseInfoContent</code> from the relevant information from
  * the incoming DOM <code>Document</code>.
  */
  private void setCursorContentItem( TResponseInfoContent aResponseInfoContent, Document aXMLDocument )
  {
    // initialize
    Element documentElement = aXMLDocument.getDocumentElement();

    // at most one cursor may exist
    Element cursor = (Element) documentElement.getElementsByTagNameNS( inoNamespace, TInoNamespace.CURSOR.getName() ).item( 0 );
    if( cursor != null )
    {
      // collect information from Cursor element
      String handle     = cursor.getAttributeNS( inoNamespace, TInoNamespace.HANDLE.getName() );
      // Only the first current, next and previous element inside the cursor is read.
      Element current   = (Element) cursor.getElementsByTagNameNS( inoNamespace, TInoNamespace.CURRENT.getName()  ).item( 0 );
      Element next      = (Element) cursor.getElementsByTagNameNS( inoNamespace, TInoNamespace.NEXT.getName()     ).item( 0 );
      Element previous  = (Element) cursor.getElementsByTagNameNS( inoNamespace, TInoNamespace.PREVIOUS.getName() ).item( 0 );
      // A missing child element gives null for its values, while a missing attribute on a present
      // element gives "" under DOM. Positions and quantity stay unparsed strings.
      String currentPosition  = ((current != null)  ? current.getAttributeNS( inoNamespace, TInoNamespace.POSITION.getName() ) : null);
      String currentQuantity  = ((current != null)  ? current.getAttributeNS( inoNamespace, TInoNamespace.QUANTITY.getName() ) : null);
      String nextPosition     = ((next != null)     ? next.getAttributeNS( inoNamespace, TInoNamespace.POSITION.getName() )    : null);
      String previousPosition = ((previous != null) ? previous.getAttributeNS( inoNamespace, TInoNamespace.POSITION.getName()) : null);
      // create cursor description
      TCursorContentItem cursorContentItem = responseContentItemFactory.newCursorContentItem( handle, currentPosition, currentQuantity, nextPosition, previousPosition );
      // put to response info content
      aResponseInfoContent.putItem( TCursorContentItem.SPECIFIER, cursorContentItem );
    }
    else
    {
      // no cursor element
    }
    // all Ino cursor elements readed
  } // setCursorContentItem( TResponseInfoContent, Document )

	
 /**
  * Sets all <code>org.w3c.dom.Element</code>s to the given
  * <code>TResponseQueryContent</code> from the relevant information from
  * the incoming DOM <code>Document</code>.
  * Also adds collection and doctype to the XMLObject as a meta-information.
  */
	private void setResponseQueryContent(Document aXMLDocument, String collection, String doctype)
	{
		Element documentElement 		= aXMLDocument.getDocumentElement();
		// This is the first result element anywhere below the root; doInterpret has already
		// required exactly one.
		Element queryContentElement	= (Element) documentElement.getElementsByTagNameNS(xqlNamespace, TXQLNamespace.RESULT.getName()).item( 0 );

		if (queryContentElement != null){
	
		// Unlike the descendant search above, getChildNodes returns only direct children, so
		// nested elements stay inside their parent's TXMLObject.
		NodeList queryElementList = queryContentElement.getChildNodes();
	
		// An empty result element leaves the query content as it was.
		if (queryElementList.getLength() != 0){

			// Objects are appended to the existing container; this method does not clear it first.
			TResponseQueryContent responseQueryContent = getResponseQueryContent();

			// only text and element children are taken over:
			// - text into Query Output
			// - xml document


			// iterate over all all elements from the query object element
			short nodeType = 0;
			Node child = null;
			for ( int i=0; i < queryElementList.getLength(); ++i )
			{
				child = queryElementList.item( i );
				nodeType = child.getNodeType();
				switch ( nodeType )
				{
					case Node.TEXT_NODE:
						// setText is called for every text child, including whitespace between
						// result elements if the parser keeps it.
						responseQueryContent.setText( child.getNodeValue() );
					break;
	
					case Node.ELEMENT_NODE:
						// set the element reference to the org.w3c.dom.Document
						Element curElement = (Element) queryElementList.item( i );
						// Each top-level element becomes its own TXMLObject built on a node of the
						// parsed document.
						TXMLObject newXMLObject = TXMLObject.newInstance(curElement);
						// Collection and doctype come from the stream header and are the same for
						// every object in the result.
						newXMLObject.setCollection(collection);
						newXMLObject.setDoctype(doctype);
						// add to query content
						responseQueryContent.add(newXMLObject);
					break;
					
					// CDATA sections, comments and processing instructions have their own node
					// types and are skipped here.
					default:
						// other node types: nothing to do
					break;
				} // switch ( nodeType )
			}
		} // if (queryElementList.getLength() != 0)
		} // if (queryContentElement != null)
		return;
	} // setResponseQueryContent(Document aXMLDocument, String collection, String doctype)

} // class TDOMInputStreamInterpreter
