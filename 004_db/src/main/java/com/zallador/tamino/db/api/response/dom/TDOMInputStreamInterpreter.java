package com.zallador.tamino.db.api.response.dom;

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
import com.zallador.tamino.db.api.response.TQueryContentItem;
import com.zallador.tamino.db.api.response.TResponseContentItemFactory;
import com.zallador.tamino.db.api.response.TResponseInfoContent;
import com.zallador.tamino.db.api.response.TResponseQueryContent;
import com.zallador.tamino.db.api.response.TSessionContentItem;
import com.zallador.tamino.db.api.response.TStreamInterpretException;
import com.zallador.tamino.db.api.response.TXQueryContentItem;

/**
 * A TInputStreamInterpreter implementation using the W3C DOM parser interface for interpreting Tamino
 * API responses.
 * <p>
 * This TInputStreamInterpreter implementation constructs response DOM objects that can be traversed by the client application.
 */
public class TDOMInputStreamInterpreter extends TInputStreamInterpreter
{
    /**
     * Constructs a TDOMInputStreamInterpreter.
     *
     */
    public TDOMInputStreamInterpreter()
    {
        // Resolves the three namespace URIs and the item factory once per instance. Java runs the
        // field initializers declared below before this body, so their null defaults do not
        // overwrite the values set here.
        initialize();
    }

    /**
     * Set (sets properties).  No properties supported yet.
     * @param key The name of a property.
     * @param value The value of a property.
     */
    public void setProperty(String key, Object value)
    {
        //no properties supported yet
    }


    /**
     * Interprets the TInputStream object.
     *
     * @param inputStream InputStream object to interpret
     * @throws com.zallador.tamino.db.api.response.TStreamInterpretException TStreamInterpretException
     */
    protected void doInterpret(TInputStream inputStream ) throws TStreamInterpretException
    {
        // Every failure inside, whether from parsing or from walking the tree, leaves this method
        // as a TStreamInterpretException keyed TAJRDE1201.
        try
        {
            // A fresh reader is created for each call.
            TDOMReader domReader = new TDOMReader();

            // The parsed tree is kept in the instance field, so each call replaces the document of
            // the previous one.
            document = domReader.read(inputStream);

            TStreamHeader header = inputStream.getHeader();

            // Response info is always filled. Query content is added afterwards, and only when the
            // result test below passes.
            setResponseInfoContent(document);

            // getElementsByTagNameNS searches all descendants. The test below proceeds only when
            // an XQL or an XQuery result element occurs exactly once, so zero or several of a kind
            // do not count.
            org.w3c.dom.Element documentElement = document.getDocumentElement();

            // if result content for a query is present
            if	(documentElement.getElementsByTagNameNS(xqlNamespace, TXQLNamespace.RESULT.getName()).getLength()==1
                ||
                documentElement.getElementsByTagNameNS(xqNamespace, TXQNamespace.RESULT.getName()).getLength()==1)
            {
                // Collection and doctype come from the stream headers, not from the document, and
                // are stamped onto every result object.
                setResponseQueryContent (document, header.getValue("X-API-Collection"),
                header.getValue("X-API-Doctype"));
            }

		}
        catch (Exception ex)
        {
            // One message key covers all failures, and the original exception is kept as the
            // cause.
            throw new TStreamInterpretException(TResponseDomMessages.TAJRDE1201, ex);
        }
	}

    //initialize data
    private void initialize()
    {
        //get namespace for TAMINO from namespace singleton
        inoNamespace = TInoNamespace.getInstance().getUri();

        //get namespace for XQL from XQL namespace singleton
        xqlNamespace = TXQLNamespace.getInstance().getUri();

        //get namespace for XQuery from XQuery namespace singleton
        xqNamespace = TXQNamespace.getInstance().getUri();

        //get response content item factory singleton
        responseContentItemFactory = TResponseContentItemFactory.getInstance();
    }


    //set ResponseInfo content
    private void setResponseInfoContent(org.w3c.dom.Document document)
    {
        TResponseInfoContent responseInfoContent = getResponseInfoContent();

        //a response document can have more than one content item componentes
        setMessageContentItem(responseInfoContent, document);
        setQueryContentItem(responseInfoContent, document);
        setSessionContentItem(responseInfoContent, document);
        setObjectContentItem(responseInfoContent, document);
        setCursorContentItem(responseInfoContent, document);
    }

    //set ResponseInfo's message content
    private void setMessageContentItem(TResponseInfoContent responseInfoContent, org.w3c.dom.Document document)
    {
        org.w3c.dom.Element re = document.getDocumentElement();

        // getElementsByTagNameNS matches at any depth below the root, in document order, not only
        // among direct children.
        org.w3c.dom.NodeList messageList = re.getElementsByTagNameNS(inoNamespace, TInoNamespace.MESSAGE.getName());

        for (int i = 0; i < messageList.getLength(); i++)
        {
            // The cast holds because a namespace-qualified tag-name search returns only elements.
            org.w3c.dom.Element message = (org.w3c.dom.Element)messageList.item(i);

                //set return-value attribute string
                String returnValue = message.getAttributeNS(inoNamespace, TInoNamespace.RETURN_VALUE.getName());

                //set array of message-line components
                TMessageLineContentItem[] messageLineContentArray = null;

                // Message lines are taken from anywhere inside this message. The array below gets
                // exactly one slot per match, so every slot is filled.
                org.w3c.dom.NodeList messageLineList = message.getElementsByTagNameNS(inoNamespace, TInoNamespace.MESSAGE_LINE.getName());

                //message-line components
                if (messageLineList.getLength()>0)
                {
                    //create a message-line component array of needed size
                    messageLineContentArray = new TMessageLineContentItem[messageLineList.getLength()];

                    for (int j = 0; j < messageLineList.getLength(); j++)
                    {
                        //set message-line component and add it to array
                        org.w3c.dom.Element messageLine = (org.w3c.dom.Element)messageLineList.item(j);

                        // DOM getAttributeNS returns an empty string, not null, when the attribute
                        // is absent.
                        String subject = messageLine.getAttributeNS(inoNamespace, TInoNamespace.SUBJECT.getName());
                        String unit = messageLine.getAttributeNS(inoNamespace, TInoNamespace.UNIT.getName());

                        //message line text
                        String text = "";
                        // An empty message-line element has no child, so its text stays the empty
                        // string rather than null.
                        if (messageLine.getFirstChild()!=null)
                        {
                            //here we get the first text node's value
                            text = messageLine.getFirstChild().getNodeValue();
                        }

                        //set message line component
                        TMessageLineContentItem messageLineContentItem = responseContentItemFactory.newMessageLineContentItem(subject, text);

                        // An absent unit attribute comes back as an empty string, so no unit
                        // attribute is added then.
                        if (unit!=null && !unit.equals(""))
                        {
                            //add unit attribute if needed
                            messageLineContentItem.addAttribute(TInoNamespace.UNIT.getQualifiedName(), unit);
                        }
                        //add message-line component to message-line component array
                        messageLineContentArray[j] = messageLineContentItem;
                    }
                }
                //end message-line components


                //set message-text component

                TMessageTextContentItem messageTextContent = null;

                // This search also reaches any depth inside this message.
                org.w3c.dom.NodeList messageTextList = message.getElementsByTagNameNS(inoNamespace, TInoNamespace.MESSAGE_TEXT.getName());

                //only the first message-text node is used
                org.w3c.dom.Node messageText = messageTextList.item(0);

                // NodeList.item returns null past the end, so this is false when the message has
                // no message-text element.
                if (messageText!=null)
                {
                    //set message-text component
                    String code = ((org.w3c.dom.Element)messageText).getAttributeNS(inoNamespace, TInoNamespace.CODE.getName());

                    String text = "";
                    if (messageText.getFirstChild()!=null)
                    {
                        text = messageText.getFirstChild().getNodeValue();
                    }

                    messageTextContent = responseContentItemFactory.newMessageTextContentItem(code, text);
                }
                //end  messageTextContent

                //set message component
                TMessageContentItem messageContent = responseContentItemFactory.newMessageContentItem(returnValue, messageLineContentArray, messageTextContent);

                //add message component
                responseInfoContent.putItem(TMessageContentItem.SPECIFIER, messageContent);

        }
        //end (messageList, for-loop)
	}

	//set ResponseInfo's query content
    private void setQueryContentItem(TResponseInfoContent responseInfoContent, org.w3c.dom.Document document)
    {
        org.w3c.dom.Element re = document.getDocumentElement();

        //search first for xquery element
        org.w3c.dom.Element xqe = (org.w3c.dom.Element)re.getElementsByTagNameNS(xqNamespace, TXQNamespace.XQUERY.getName()).item(0);

        // XQuery takes precedence. When an XQuery element exists, any XQL query element is not
        // recorded.
        if (xqe!=null)
        {
            // Only the value of the element's first child node is used as the query text.
            TXQueryContentItem xqueryContentItem = responseContentItemFactory.newXQueryContentItem(xqe.getFirstChild()!=null ? xqe.getFirstChild().getNodeValue() : "");
            //add query component
            responseInfoContent.putItem(TXQueryContentItem.SPECIFIER, xqueryContentItem);
        }
        else
        {
            //search for query element
            org.w3c.dom.Element qe = (org.w3c.dom.Element)re.getElementsByTagNameNS(xqlNamespace, TXQLNamespace.QUERY.getName()).item(0);

            if (qe!=null)
            {
                TQueryContentItem queryContentItem = responseContentItemFactory.newQueryContentItem(qe.getFirstChild()!=null ? qe.getFirstChild().getNodeValue() : "");
                //add query component
                responseInfoContent.putItem(TQueryContentItem.SPECIFIER, queryContentItem);
            }

        }
	}

    //set ResponseInfo's session content
    private void setSessionContentItem(TResponseInfoContent responseInfoContent, org.w3c.dom.Document document)
    {
        org.w3c.dom.Element re = document.getDocumentElement();

        // Session data is read from attributes of the root element itself, not from a child
        // element.
        String sessionId = re.getAttributeNS(inoNamespace, TInoNamespace.SESSION_ID.getName());

        String sessionKey = re.getAttributeNS(inoNamespace, TInoNamespace.SESSION_KEY.getName());
                

        if (sessionId!=null && !sessionId.equals("") && sessionKey!=null && !sessionKey.equals(""))
        {

            TSessionContentItem sessionContentItem = responseContentItemFactory.newSessionContentItem(sessionId, sessionKey);

            //add session component
            responseInfoContent.putItem(TSessionContentItem.SPECIFIER, sessionContentItem);
        }
    }

    //set ResponseInfo's object content
    private void setObjectContentItem(TResponseInfoContent responseInfoContent, org.w3c.dom.Document document)
    {
        org.w3c.dom.Element re = document.getDocumentElement();

        //object component
        TObjectContentItem objectContentItem;

        //search for object element
        org.w3c.dom.Element obj = (org.w3c.dom.Element)re.getElementsByTagNameNS(inoNamespace, TInoNamespace.OBJECT.getName()).item(0);

        // Only the first object element in document order is read.
        if (obj!=null)
        {

                //get object component attributes
                String collection = obj.getAttributeNS(inoNamespace, TInoNamespace.COLLECTION.getName());
                String doctype = obj.getAttributeNS(inoNamespace, TInoNamespace.DOCTYPE.getName());
                String id = obj.getAttributeNS(inoNamespace, TInoNamespace.ID.getName());

                //set object component
                objectContentItem = responseContentItemFactory.newObjectContentItem(collection, doctype, id);

                //add object component
                responseInfoContent.putItem(TObjectContentItem.SPECIFIER, objectContentItem);

        }
    }

    //set ResponseInfo's cursor content
    private void setCursorContentItem(TResponseInfoContent responseInfoContent, org.w3c.dom.Document document)
    {
        org.w3c.dom.Element re = document.getDocumentElement();

        //cursor component
        TCursorContentItem cursorContentItem;

        //search first for cursor
        org.w3c.dom.Element ce = (org.w3c.dom.Element)re.getElementsByTagNameNS(inoNamespace, TInoNamespace.CURSOR.getName()).item(0);

        // Only the first cursor element in document order is read. Later ones are ignored.
        if (ce!=null)
        {

            //get cursor node attributes
            String handleValue = ce.getAttributeNS(inoNamespace, TInoNamespace.HANDLE.getName());
            String countValue = ce.getAttributeNS(inoNamespace, TInoNamespace.COUNT.getName());

            //search for current node
            org.w3c.dom.Element current = (org.w3c.dom.Element)ce.getElementsByTagNameNS(inoNamespace, TInoNamespace.CURRENT.getName()).item(0);

            //search for next node
            org.w3c.dom.Element next = (org.w3c.dom.Element)ce.getElementsByTagNameNS(inoNamespace, TInoNamespace.NEXT.getName()).item(0);

            //search for prev node
            org.w3c.dom.Element prev = (org.w3c.dom.Element)ce.getElementsByTagNameNS(inoNamespace, TInoNamespace.PREVIOUS.getName()).item(0);

            // A missing current, next or previous element yields null for its value. A present
            // element lacking the attribute yields an empty string instead.
            String currentValue = current != null ? current.getAttributeNS(inoNamespace, TInoNamespace.POSITION.getName()) : null;
            String quantityValue = current != null ? current.getAttributeNS(inoNamespace, TInoNamespace.QUANTITY.getName()) : null;
            String nextValue = next != null ? next.getAttributeNS(inoNamespace, TInoNamespace.POSITION.getName()) : null;
            String prevValue = prev != null ? prev.getAttributeNS(inoNamespace, TInoNamespace.POSITION.getName()) : null;

            //set cursor component
            cursorContentItem = responseContentItemFactory.newCursorContentItem(handleValue, currentValue, quantityValue, nextValue, prevValue, countValue);

            //add cursor component
            responseInfoContent.putItem(TCursorContentItem.SPECIFIER, cursorContentItem);

        }
    }


    /**
     * Sets response query-result content.
     * Fills the TResponseQueryContent object with the contents of the XQuery or XQL result element.
     *
     * @param document Document object to be set as a TResponseQueryContent object
     * @param collection String Tamino collection
     * @param doctype String Tamino DOCTYPE
     */
    private void setResponseQueryContent(org.w3c.dom.Document document, String collection, String doctype)
    {
        org.w3c.dom.Element re = document.getDocumentElement();

        // The XQuery result element is preferred. The XQL one is used only when no XQuery result
        // exists anywhere below the root.
        org.w3c.dom.Element qc = (org.w3c.dom.Element)re.getElementsByTagNameNS(xqNamespace, TXQNamespace.RESULT.getName()).item(0);

        if (qc==null)
            qc = (org.w3c.dom.Element)re.getElementsByTagNameNS(xqlNamespace, TXQLNamespace.RESULT.getName()).item(0);

        if (qc!=null)
        {
            org.w3c.dom.NodeList list = qc.getChildNodes();

            // An empty result element returns before the query content object is fetched.
            if (list.getLength()==0)
                return ;

            TResponseQueryContent responseQueryContent = getResponseQueryContent();

            // Children are visited in document order, so result objects are added in the order
            // they appear.
            for (int i = 0; i < list.getLength(); i++)
            {
                org.w3c.dom.Node node = list.item(i);
                short nodeType = node.getNodeType(); //types acc. W3C DOM Doc.

                // Type 1 is Node.ELEMENT_NODE. Text, CDATA, comment and all other child types take
                // the else branch.
                if (nodeType==1) //element node
                {
                    TXMLObject xmlObject = TXMLObject.newInstance(list.item(i));

                    // Every element receives the same collection and doctype, taken from the
                    // headers.
                    xmlObject.setCollection(collection);
                    xmlObject.setDoctype(doctype);

                    responseQueryContent.add(xmlObject);
                }
                else
                {
                    //all other node types are set as text
                    responseQueryContent.setText(node.getNodeValue());
                }
            }
        }
    }


    // embedded namespace string variables
    private String inoNamespace = null;
    private String xqlNamespace = null;
    private String xqNamespace = null;

    //DOM document object
    private org.w3c.dom.Document document = null;

    //TResponseContentItemFactory object
    private TResponseContentItemFactory responseContentItemFactory = null;

}
