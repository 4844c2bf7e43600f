package com.zallador.tamino.db.api.response.dom;

import com.zallador.tamino.db.api.common.TPreference;
import com.zallador.tamino.db.api.io.TInputStream;
import com.zallador.tamino.db.api.io.TStreamHeader;
import com.zallador.tamino.db.api.namespace.TInoNamespace;
import com.zallador.tamino.db.api.namespace.TXQLNamespace;
import com.zallador.tamino.db.api.namespace.TXQNamespace;
import com.zallador.tamino.db.api.objectModel.TXMLObject;
import com.zallador.tamino.db.api.objectModel.dom.TDOMReader;
import com.zallador.tamino.db.api.response.TCursorContentItem;
import com.zallador.tamino.db.api.response.TInputStreamInterpreter;
import com.zallador.tamino.db.api.response.TMessageContentItem;
import com.zallador.tamino.db.api.response.TMessageLineContentItem;
import com.zallador.tamino.db.api.response.TMessageTextContentItem;
import com.zallador.tamino.db.api.response.TObjectContentItem;
import com.zallador.tamino.db.api.response.TPreparedQueryContentItem;
import com.zallador.tamino.db.api.response.TQueryContentItem;
import com.zallador.tamino.db.api.response.TResponseContentItemFactory;
import com.zallador.tamino.db.api.response.TResponseInfoContent;
import com.zallador.tamino.db.api.response.TResponseQueryContent;
import com.zallador.tamino.db.api.response.TSessionContentItem;
import com.zallador.tamino.db.api.response.TStreamInterpretException;
import com.zallador.tamino.db.api.response.TTimeContentItem;
import com.zallador.tamino.db.api.response.TWarningContentItem;
import com.zallador.tamino.db.api.response.TWarningLineContentItem;
import com.zallador.tamino.db.api.response.TWarningTextContentItem;
import com.zallador.tamino.db.api.response.TXQueryContentItem;

import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * TDOMInputStreamInterpreter interprets the Tamino response stream in
 * accordance with In-line Namespace Option and delivers a TResponse
 * object which provides access to the TXQLNamespace.RESULT according
 * to TXQLNamespace.XQL_RESULT_XML and to the response info following
 * the TInoNamespace.INO_RESPONSE schema.
 *
 * @see TResponse
 */
public class TDOMInputStreamInterpreter extends TInputStreamInterpreter
{
	/**
	 * field for in-line-namespace
	 */
	private String inoNamespace = null;
	
	/**
	 * field for xql-namespace
	 */
	private String xqlNamespace = null;

	/**
	 * field for xq-namespace
	 */
	private String xqNamespace = null;

	/**
	 * field for document reference
	 */
	private Document document = null;

	/**
	 * field for response-content item - factory
	 */
	private TResponseContentItemFactory responseContentItemFactory = null;

	/**
	 * No-Arg-Constructor
	 */
	public TDOMInputStreamInterpreter()
	{
		// initialize runs after the superclass constructor so the namespace URIs and factory are
		// set before any interpretation.
		super();
		initialize();
	}
	
	/**
	 * Sets the property for given key to given value.<br>
	 * 
	 * Method is used to provide implementation-specific configuration options at runtime<br>
	 * 
	 * 
	 * @param key key the property key
	 * @param value value is the property value
	 */
	public void setProperty(String key, Object value)
	{
	}
	
	/**
	 * 1. reads an input stream<br>
	 * 2. extracts the info content of the response<br>
	 * 3. sets the response query content together with the X-INO-Collection and X-INO-Doctype metadata
	 *
	 * @see TDOMReader
	 */
	protected void doInterpret( TInputStream inputStream )
		throws TStreamInterpretException
	{
		try
		{			
			// create and initialize dom reader
			TDOMReader reader = new TDOMReader();

			// reads an input stream
			document = reader.read( (TInputStream) inputStream );

			// get stream header
			TStreamHeader header = inputStream.getHeader();

			// set response info content
			setResponseInfoContent( document );

			// set response query content (result)
			Element root = document.getDocumentElement();
			// Result content is read only when exactly one result element exists in either
			// namespace; zero or several matches leave the query content untouched. The two
			// collection and doctype header values are passed on as they are.
			if( root.getElementsByTagNameNS( xqlNamespace, TXQLNamespace.RESULT.getName() ).getLength() == 1 ||
				root.getElementsByTagNameNS( xqNamespace, TXQNamespace.RESULT.getName() ).getLength() == 1  )
					setResponseQueryContent( document, header.getValue( "X-INO-Collection" ), header.getValue( "X-INO-Doctype" ) );

		}
		catch( Exception e )
		{
			// Any exception raised while reading or walking the DOM, including a missing text
			// child below, surfaces as this single stream interpret exception.
			throw new TStreamInterpretException( TResponseDomMessages.TAJRDE1201, e );
		}
	}
	
	/**
	 * initializes the field values
	 *
	 */
	private void initialize()
	{
		// The namespace URIs are fetched once per interpreter and reused for every lookup.
		inoNamespace = TInoNamespace.getInstance().getUri();
		xqlNamespace = TXQLNamespace.getInstance().getUri();
		xqNamespace = TXQNamespace.getInstance().getUri();;
		responseContentItemFactory = TResponseContentItemFactory.getInstance();
	}

	/**
	 * extracts and sets the info content from the given document
	 */
	private void setResponseInfoContent( Document document )
	{
		// Info content is filled before the query content, and the items are looked up
		// independently of one another.
		TResponseInfoContent responseInfoContent = getResponseInfoContent();

		// call setter for each item
		setMessageContentItem( responseInfoContent, document );
		setWarningContentItem( responseInfoContent, document );
		setQueryContentItem( responseInfoContent, document );
		setSessionContentItem( responseInfoContent, document );
		setObjectContentItem( responseInfoContent, document );
		setCursorContentItem( responseInfoContent, document );
		setTimeContentItem( responseInfoContent, document );
		setPrepareQueryContentItem( responseInfoContent, document );
	}

	/**
	 * sets prepare statement handle item
	 */
	private void setPrepareQueryContentItem( TResponseInfoContent responseInfoContent, Document document )
	{
		// This reads the document field rather than the parameter, so doInterpret must assign the
		// field before calling setResponseInfoContent.
		Element queryElement = (Element) this.document.getDocumentElement().getElementsByTagNameNS( inoNamespace, TInoNamespace.QUERY.getName() ).item( 0 );

		if( queryElement != null )
		{
			// put handle attribute value into item
			String handle = queryElement.getAttributeNS( inoNamespace, TInoNamespace.HANDLE.getName() );
			
			// create new prepared statement item and add to info content
			TPreparedQueryContentItem preparedQueryContentItem = responseContentItemFactory.newPreparedQueryContentItem( handle );
			responseInfoContent.putItem( TPreparedQueryContentItem.SPECIFIER, preparedQueryContentItem );
		}
	}

	/**
	 * sets message (info) item
	 */
	private void setMessageContentItem( TResponseInfoContent responseInfoContent, Document document )
	{
		// getElementsByTagNameNS searches every descendant of the root, not only direct children,
		// and every match yields its own message item.
		NodeList messageElements = document.getDocumentElement().getElementsByTagNameNS( inoNamespace, TInoNamespace.MESSAGE.getName() );

		for( int i = 0; i < messageElements.getLength(); i++ )
		{
			// get message element
			Element messageElement = (Element) messageElements.item(i);

			// put return-value attribute value into item
			String returnValue = messageElement.getAttributeNS( inoNamespace, TInoNamespace.RETURN_VALUE.getName() );

			// check optional elements and their attributes
			
			// message-line
			TMessageLineContentItem messageLineContentItem[] = null;
			// The lookup is scoped to the current message element, so lines from other messages
			// are not mixed in.
			NodeList messageLineElements = messageElement.getElementsByTagNameNS( inoNamespace, TInoNamespace.MESSAGE_LINE.getName() );

			if( messageLineElements.getLength() > 0 )
			{
				// create new message item
				messageLineContentItem = new TMessageLineContentItem[ messageLineElements.getLength() ];
				for( int j = 0; j < messageLineElements.getLength(); j++ )
				{
					// get message-line element
					Element messageLineElement = (Element) messageLineElements.item(j);

					// put attributes values into item
					String subject = messageLineElement.getAttributeNS( inoNamespace, TInoNamespace.SUBJECT.getName() );
					String unit = messageLineElement.getAttributeNS( inoNamespace, TInoNamespace.UNIT.getName() );
					// A message line without a child node becomes an empty string instead of
					// failing.
					String message = messageLineElement.getFirstChild() != null ? messageLineElement.getFirstChild().getNodeValue() : "";

					// create new message item
					TMessageLineContentItem contentItem = responseContentItemFactory.newMessageLineContentItem( subject, message );
					// getAttributeNS yields an empty string for an absent attribute, so unit is
					// added only when it carries a value.
					if ( unit != null && !unit.equals("") )
					{
						contentItem.addAttribute( TInoNamespace.UNIT.getQualifiedName(), unit );
					}
					messageLineContentItem[j] = contentItem;
				}
			}

			// message-text
			TMessageTextContentItem messageTextContentItem = null;
			// Only the first message-text below this message is used; further ones are ignored.
			Node messageTextElement = messageElement.getElementsByTagNameNS( inoNamespace, TInoNamespace.MESSAGE_TEXT.getName() ).item(0);

			if( messageTextElement != null )
			{
				// put code-attribute value into item
				String code = ((Element)messageTextElement).getAttributeNS( inoNamespace, TInoNamespace.CODE.getName() );
				// As for message lines, a message-text element without a child node gives "".
				String message = messageTextElement.getFirstChild() != null ? messageTextElement.getFirstChild().getNodeValue() : "";

				// create new message content item
				messageTextContentItem = responseContentItemFactory.newMessageTextContentItem( code, message );
			}

			// put message item to info content
			TMessageContentItem messageContentItem = responseContentItemFactory.newMessageContentItem( returnValue, messageLineContentItem, messageTextContentItem );
			responseInfoContent.putItem( TMessageContentItem.SPECIFIER, messageContentItem );
		}
	}

	/**
	 * sets warning item
	 */
	private void setWarningContentItem( TResponseInfoContent responseInfoContent, Document document )
	{
		NodeList warningElements = document.getDocumentElement().getElementsByTagNameNS( inoNamespace, TInoNamespace.WARNING.getName() );

		for( int i = 0; i < warningElements.getLength(); i++ )
		{
			// get warning element
			Element warningElement = (Element) warningElements.item(i);

			// put return-value attribute value into item
			String returnValue = warningElement.getAttributeNS( inoNamespace, TInoNamespace.RETURN_VALUE.getName() );

			// check optional elements and their attributes

			// warning-text
			TWarningTextContentItem warningTextContentItem = null;
			// Only the first warning-text and warning-line of each warning are used.
			Node warningTextElement = warningElement.getElementsByTagNameNS( inoNamespace, TInoNamespace.WARNING_TEXT.getName() ).item(0);

			if( warningTextElement != null )
			{
				// put code-attribute value into item
				String code = ((Element)warningTextElement).getAttributeNS( inoNamespace, TInoNamespace.CODE.getName() );
				String message = warningTextElement.getFirstChild() != null ? warningTextElement.getFirstChild().getNodeValue() : "";

				// create new message item
				warningTextContentItem = responseContentItemFactory.newWarningTextContentItem( code, message );
			}

			// warning-line
			TWarningLineContentItem warningLineContentItem = null;
			Node warningLineElement = warningElement.getElementsByTagNameNS( inoNamespace, TInoNamespace.WARNING_LINE.getName() ).item(0);
			if( warningLineElement != null )
			{
				// put attributes values into item
				String message = warningLineElement.getFirstChild() != null ? warningLineElement.getFirstChild().getNodeValue() : "";

				// create new message item
				warningLineContentItem = responseContentItemFactory.newWarningLineContentItem( message );
			}

			// put warning item to info content
			TWarningContentItem warningContentItem = responseContentItemFactory.newWarningContentItem( returnValue, warningTextContentItem, warningLineContentItem );
			responseInfoContent.putItem( TWarningContentItem.SPECIFIER, warningContentItem );
		}
	}

	/**
	 * sets query item
	 */
	private void setQueryContentItem( TResponseInfoContent responseInfoContent, Document document )
	{
		Element rootElement = document.getDocumentElement();

		// check xquery element
		Element xQueryElement = (Element) rootElement.getElementsByTagNameNS( xqNamespace, TXQNamespace.XQUERY.getName() ).item(0);
		
		// An XQuery element takes precedence, so at most one query item, XQuery or XQL, is stored.
		if( xQueryElement != null )
		{
			// put xquery into item
			TXQueryContentItem xQueryContentItem = responseContentItemFactory.newXQueryContentItem( xQueryElement.getFirstChild() != null ? xQueryElement.getFirstChild().getNodeValue() : "" );
			responseInfoContent.putItem( TXQueryContentItem.SPECIFIER, xQueryContentItem );
		}
		else
		{
			// check query element
			Element queryElement = (Element) rootElement.getElementsByTagNameNS( xqlNamespace, TXQLNamespace.QUERY.getName() ).item(0);

			if( queryElement != null )
			{
				// put query into item
				TQueryContentItem queryContentItem = responseContentItemFactory.newQueryContentItem( queryElement.getFirstChild() != null ? queryElement.getFirstChild().getNodeValue() : "" );
				responseInfoContent.putItem( TQueryContentItem.SPECIFIER, queryContentItem );
			}	
		}
	}

	/**
	 * sets session item
	 */
	private void setSessionContentItem( TResponseInfoContent responseInfoContent, Document document )
	{
		// get session data (id, key) from root element
		Element rootElement =  document.getDocumentElement();
		String session_id = rootElement.getAttributeNS( inoNamespace, TInoNamespace.SESSION_ID.getName() );
		String session_key = rootElement.getAttributeNS( inoNamespace, TInoNamespace.SESSION_KEY.getName() );

		// if a session id and key was found
		if( session_id != null && session_key != null && !session_id.equals("") && !session_key.equals("") )
		{
			// put session data to item
			TSessionContentItem sessionContentItem = responseContentItemFactory.newSessionContentItem( session_id, session_key );
			responseInfoContent.putItem( TSessionContentItem.SPECIFIER, sessionContentItem );
		}
	}

	/**
	 * sets object item
	 */
	private void setObjectContentItem( TResponseInfoContent responseInfoContent, Document document )
	{
		Element objectElement = (Element) document.getDocumentElement().getElementsByTagNameNS( inoNamespace, TInoNamespace.OBJECT.getName() ).item(0);

		if( objectElement != null )
		{
			// put attributes values into item
			String collection = objectElement.getAttributeNS( inoNamespace, TInoNamespace.COLLECTION.getName() );
			String doctype = objectElement.getAttributeNS( inoNamespace, TInoNamespace.DOCTYPE.getName() );
			String id = objectElement.getAttributeNS( inoNamespace, TInoNamespace.ID.getName() );

			// create new object content item
			TObjectContentItem objectContentItem = responseContentItemFactory.newObjectContentItem( collection, doctype, id );
			responseInfoContent.putItem( TObjectContentItem.SPECIFIER, objectContentItem );
		}
	}

	/**
	 * sets cursor item
	 */
	private void setCursorContentItem( TResponseInfoContent responseInfoContent, Document document )
	{
		Element cursorElement = (Element) document.getDocumentElement().getElementsByTagNameNS( inoNamespace, TInoNamespace.CURSOR.getName() ).item(0);
		
		if( cursorElement != null )
		{
			// put attributes values into item
			String handle = cursorElement.getAttributeNS( inoNamespace, TInoNamespace.HANDLE.getName() );
			String count = cursorElement.getAttributeNS( inoNamespace, TInoNamespace.COUNT.getName() );

			// check current, next, previous elements
			Element current = (Element) cursorElement.getElementsByTagNameNS( inoNamespace, TInoNamespace.CURRENT.getName() ).item(0);
			Element next = (Element) cursorElement.getElementsByTagNameNS( inoNamespace, TInoNamespace.NEXT.getName() ).item(0);
			Element previous = (Element) cursorElement.getElementsByTagNameNS( inoNamespace, TInoNamespace.PREVIOUS.getName() ).item(0);

			// A missing current, next or previous child leaves its value null, while absent
			// attributes on a present child give empty strings.
			String currentPosition = current != null ? current.getAttributeNS( inoNamespace, TInoNamespace.POSITION.getName() ) : null;
			String currentQuantity = current != null ? current.getAttributeNS( inoNamespace, TInoNamespace.QUANTITY.getName() ) : null;
			String nextPosition = next != null ? next.getAttributeNS( inoNamespace, TInoNamespace.POSITION.getName() ) : null;
			String previousPosition = previous != null ? previous.getAttributeNS( inoNamespace, TInoNamespace.POSITION.getName() ) : null;

			// create new cursor content item
			TCursorContentItem cursorContentItem = responseContentItemFactory.newCursorContentItem( handle, currentPosition, currentQuantity, nextPosition, previousPosition, count );
			responseInfoContent.putItem( TCursorContentItem.SPECIFIER, cursorContentItem );
		}
	}

	/**
	 * sets time item
	 */
	private void setTimeContentItem( TResponseInfoContent responseInfoContent, Document document )
	{
		Element timeElement = (Element) document.getDocumentElement().getElementsByTagNameNS( inoNamespace, TInoNamespace.TIME.getName() ).item(0);

		if( timeElement != null )
		{
			// put attributes values into item
			String date = timeElement.getAttributeNS( inoNamespace, TInoNamespace.DATE.getName() );
			// The TIME name serves both as element name and as attribute name on that element.
			String time = timeElement.getAttributeNS( inoNamespace, TInoNamespace.TIME.getName() );
			String duration = timeElement.getAttributeNS( inoNamespace, TInoNamespace.DURATION.getName() );

			// create new time content item
			TTimeContentItem timeContentItem = responseContentItemFactory.newTimeContentItem( date, time, duration );
			responseInfoContent.putItem( TTimeContentItem.SPECIFIER, timeContentItem );
		}
	}

	/**
	 * sets response query content
	 */
	private void setResponseQueryContent( Document document, String collection, String doctype )
	{
		Element rootElement = document.getDocumentElement();

		// get result element
		Element resultElement = (Element)rootElement.getElementsByTagNameNS( xqNamespace, TXQNamespace.RESULT.getName() ).item(0);
		// A result in the XQuery namespace takes precedence; the XQL result is used only when none
		// is found.
		if( resultElement == null )
			resultElement = (Element)rootElement.getElementsByTagNameNS( xqlNamespace, TXQLNamespace.RESULT.getName() ).item(0);

		// if result element exists
		if( resultElement != null )
		{
			// get child nodes
			NodeList nodeList = resultElement.getChildNodes();

			// An empty result element adds nothing, and the query content is not even fetched.
			if( nodeList.getLength() != 0 )
			{
				// get response query content
				TResponseQueryContent responseQueryContent = getResponseQueryContent();

				// going through all result elements
				for( int i= 0; i < nodeList.getLength(); i++ )
				{
					// These are reset for every child so an id or docname from one result object
					// never carries over to the next.
					String id = "";
					String docname = "";
					
					// The node is cast to Element below only on paths where it has attributes,
					// which only elements do.
					Node element = nodeList.item(i);
					boolean hasInoAttributes = false;
					// set hasInoAttributes if any attribute name starts with "ino:"
					NamedNodeMap helpAttributes = element.getAttributes();
					// getAttributes returns null for non-element nodes such as text, so those
					// children are never marked as having ino attributes.
					for ( int j = 0 ; ( helpAttributes != null ) && (j < helpAttributes.getLength()); j++)
					{
						// Attributes are matched by the literal "ino:" prefix in their qualified
						// name, not by namespace URI.
						if (helpAttributes.item(j).getNodeName().startsWith("ino:")) {
							hasInoAttributes = true;
						}
					}
					// with DisableINO set or for ino:nonXML elements, every ino:* attribute is removed,
					// otherwise the ino namespace is declared on the element
					if (hasInoAttributes){
						// This is reached only when the child has an attribute whose name starts
						// with "ino:", so the Element casts here hold. All ino attributes are
						// stripped when the DisableINO preference is set or the node name contains
						// "ino:nonXML"; otherwise the element keeps them.
						if (hasInoAttributes && TPreference.getInstance().getDisableINO() || ((Element) element).getNodeName().indexOf("ino:nonXML") > -1) {
					

						NamedNodeMap attributes = ((Element) element).getAttributes();
						// Attribute names are collected first and removed in a second pass,
						// because removing from the live NamedNodeMap while indexing it would
						// shift later entries down and skip some of them.
						Vector toDelete = new Vector();
					    for ( int j = 0 ; j < attributes.getLength() ; j++)
					    {
					    	Node n = attributes.item(j);
							// This matches "ino:" anywhere in the name, while the check above
							// requires it at the start.
							if (n.getNodeName().indexOf("ino:") > -1)
							{
								//extract the origin attribute-values
								if (!TPreference.getInstance().getDisableINO() && n.getNodeName().equals("ino:id"))
								{
									id = n.getNodeValue();
								}
								if (!TPreference.getInstance().getDisableINO() && n.getNodeName().equals("ino:docname"))
								{
									docname = n.getNodeValue();
								}
								
								//schedule the ino attributes for removal
								toDelete.add(n.getNodeName());
							}
							
					    }
					    
					    //remove the ino attributes
					    for ( int j = 0; j < toDelete.size(); j++)
					    {
					    	attributes.removeNamedItem((String) toDelete.get(j));
					    }                               
						}
						else {
							// declare the ino namespace taken from the response root element
							final String inoUri = element.getParentNode().getParentNode().getNamespaceURI();
							( ( Element ) element ).setAttribute( "xmlns:ino", inoUri );
						}
					}
					
					// Children that are not elements, such as text, are handed to setText instead
					// of becoming objects.
					if(element.getNodeType() == Node.ELEMENT_NODE)
					{
					  // The object is built after the ino attributes are removed, so it wraps the
					  // already stripped element.
					  TXMLObject xmlObject = TXMLObject.newInstance( nodeList.item( i ) );
                      xmlObject.setCollection( collection );
                      xmlObject.setDoctype( doctype );
                      // Docname and id are applied only when non-blank; an empty value leaves the
                      // object's own setting untouched.
                      if (docname != null && (!docname.trim().equals("")))
                      {
                      	xmlObject.setDocname( docname );
                      }
                      if (id != null && (!id.trim().equals("")))
                      {
                      	xmlObject.setId( id );
                      }
                       responseQueryContent.add( xmlObject );
				}
					else
					{
						responseQueryContent.setText(element.getNodeValue());
					}
				  		
				}
			}
		}
	}
}
