/*
 * Parses a response stream into a DOM document and turns its namespaced elements into response
 * content items. doInterpret drives the work: it reads the document, fills the inherited response
 * info content with message, query, session, object and cursor items, then fills the inherited
 * response query content from a result element. The namespace URIs and the item factory are
 * resolved once by initialize in the constructor and are shared by every helper method. Any
 * exception raised while interpreting is rethrown as a TStreamInterpretException.
 */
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

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Supplies the DOM-based doInterpret step for the base interpreter, which provides the info and
 * query content objects that this class fills.
 */
public class TDOMInputStreamInterpreter
    extends TInputStreamInterpreter
{
    /**
     * Namespace URIs used in every getElementsByTagNameNS and getAttributeNS lookup below; they
     * stay null until initialize runs.
     */
    private String                 inoNamespace              = null;
    private String                 xqlNamespace              = null;
    private String                 xqNamespace               = null;
    /**
     * Holds the most recently parsed document; each doInterpret call replaces it.
     */
    private Document               document                  = null;
    /**
     * Factory that builds every content item this class puts into the response contents.
     */
    private TResponseContentItemFactory responseContentItemFactory = null;

    /** Default constructor. */
    public TDOMInputStreamInterpreter()
    {
        super();

        // for response interpreter:
        initialize();
    }

    /**
     * Ignores every key and value, since this interpreter has no settings.
     */
    public void setProperty(String key, Object value) {
        // no properties needed
    }

    protected void doInterpret(TInputStream inputStream)
        throws TStreamInterpretException
    {
        try
        {
            // Parses the whole stream first, so every later step works on the complete tree; a
            // parse failure ends in the catch block below.
            document = new TDOMReader().read(inputStream);

            // Only the collection and doctype header values are read, and only when query content
            // is filled.
            TStreamHeader header = inputStream.getHeader();

            // response info: message(s), query, session, object, cursor

            setResponseInfoContent(document);

            // response query content
            Element documentElement = document.getDocumentElement();

            // Query content is filled only when exactly one result element exists in the xql
            // namespace or exactly one in the xq namespace, counted at any depth. For example, two
            // xql results and no xq result give counts 2 and 0, so no query content is set.
            if ( documentElement.getElementsByTagNameNS(
                    xqlNamespace, TXQLNamespace.RESULT.getName()).getLength() == 1 ||
                    documentElement.getElementsByTagNameNS(
                    xqNamespace, TXQNamespace.RESULT.getName()).getLength() == 1)
            {
                    // The header values act as the default collection and doctype for every object
                    // built from the result.
                    setResponseQueryContent(
                        document,
                        header.getValue("X-API-Collection"),
                        header.getValue("X-API-Doctype"));

            }

        }
        catch (Exception e)
        {
            // Every exception, including a failed cast or a null dereference inside the helpers,
            // is wrapped with message code TAJRDE1201 and kept as the cause.
            throw new TStreamInterpretException(
                TResponseDomMessages.TAJRDE1201, e);
        }

    }

    /**
     * Initialize the namespace URIs and the content item factory.
     */
    private void initialize()
    {
        // Each namespace singleton is asked once for its URI, and the URIs are cached in fields
        // for the helpers.
        TInoNamespace inoNS = TInoNamespace.getInstance();
        inoNamespace = inoNS.getUri();

        TXQLNamespace xqlNS = TXQLNamespace.getInstance();
        xqlNamespace = xqlNS.getUri();

        TXQNamespace xqNS = TXQNamespace.getInstance();
        xqNamespace = xqNS.getUri();


        responseContentItemFactory = TResponseContentItemFactory.getInstance();
    }

    /**
     * Fill content object with information from input stream.
     */
    private void setResponseInfoContent(Document document)
    {
        // Items go into the content object held by the base class, so callers read them from there
        // after interpretation.
        TResponseInfoContent content = this.getResponseInfoContent();

        // message contentItem
        setMessageContentItem(content,document);

        // query contentItem
        setQueryContentItem(content, document);

        // session contentItem
        setSessionContentItem(content, document);

        // object contentItem
        setObjectContentItem(content, document);

        // cursor contentItem
        setCursorContentItem(content, document);


    }


    /**
     * Builds one message item for each message element found anywhere under the root, and puts
     * each of them under the same specifier key in the order they appear in the document.
     */
    private void setMessageContentItem(
            TResponseInfoContent content, Document document)
    {
        Element docElement = document.getDocumentElement();

        // get all message elements
        NodeList
            nodeList = docElement.getElementsByTagNameNS(
                inoNamespace, TInoNamespace.MESSAGE.getName());

        // create MessageContentItem objects and add them
        for (int i=0; i<nodeList.getLength(); i++) {

            // The cast holds because getElementsByTagNameNS returns only Element nodes.
            Element
                messageElement = (Element) nodeList.item(i);

            // get return code from message element
            String
                returnValue =
                    messageElement.getAttributeNS(
                        inoNamespace, TInoNamespace.RETURN_VALUE.getName());

            // get MessageLineContentItems
            TMessageLineContentItem[]
                messageLineContentItems = null;

            // Message lines are searched in the whole subtree of this message element, not only
            // among its direct children.
            NodeList
                messageLines = messageElement.getElementsByTagNameNS(
                    inoNamespace, TInoNamespace.MESSAGE_LINE.getName());
            // With no message lines the array stays null, so the factory receives null rather than
            // an empty array.
            if ( messageLines.getLength() > 0 ) {
                messageLineContentItems =
                    new TMessageLineContentItem[messageLines.getLength()];
                for (int j=0; j<messageLines.getLength(); j++) {
                    Element
                        messageLine = (Element) messageLines.item(j);

                    String
                        subject =
                            messageLine.getAttributeNS(
                                inoNamespace, TInoNamespace.SUBJECT.getName()),
                        unit =
                            messageLine.getAttributeNS(
                                inoNamespace, TInoNamespace.UNIT.getName()),
                        text = (messageLine.getFirstChild() != null ?
                            messageLine.getFirstChild().getNodeValue() : "");

                    TMessageLineContentItem
                        messageLineContentItem =
                            responseContentItemFactory.newMessageLineContentItem(
                                subject, text);

                    // A missing unit attribute reads as "", so the unit attribute is added only
                    // when the element actually carries a value; it is stored under the qualified
                    // name.
                    if ( unit != null && !unit.equals("") ) {
                        messageLineContentItem.addAttribute(
                            TInoNamespace.UNIT.getQualifiedName(), unit);
                    }
                    // Index j matches the document order of the message lines.
                    messageLineContentItems[j] = messageLineContentItem;
                }


            }

            // get MessageTextContentItem
            TMessageTextContentItem
                messageTextContentItem = null;
            // Only the first message text element inside this message is used; any further ones
            // are ignored.
            Node
                messageText =
                    messageElement.getElementsByTagNameNS(
                        inoNamespace, TInoNamespace.MESSAGE_TEXT.getName()).item(0);
            if ( messageText != null ) {

                String
                    code =
                        ((Element) messageText).
                            getAttributeNS(
                                inoNamespace, TInoNamespace.CODE.getName()),
                    text =
                        (messageText.getFirstChild() != null ?
                            messageText.getFirstChild().getNodeValue() : "");

                // The code attribute is "" when absent, and the text is "" when the element has no
                // children.
                messageTextContentItem =
                    responseContentItemFactory.newMessageTextContentItem(
                        code, text);

            }

            // create MessageContentItem
            TMessageContentItem
                messageContentItem =
                    responseContentItemFactory.newMessageContentItem(
                        returnValue, messageLineContentItems,
                        messageTextContentItem);

            // add to content
            content.putItem(TMessageContentItem.SPECIFIER, messageContentItem);

        }
    }

    /**
     * At most one query item is stored: an xq xquery element takes priority, and the xql query
     * element is consulted only when no xquery element exists.
     */
    private void setQueryContentItem(
            TResponseInfoContent content, Document document)
    {
        Element docElement = document.getDocumentElement();

        Element         xquery =
            (Element)  docElement.getElementsByTagNameNS(
                xqNamespace, TXQNamespace.XQUERY.getName()).item(0);

        if ( xquery != null ) {
            TXQueryContentItem
                xqueryContentItem =
                    responseContentItemFactory.newXQueryContentItem(
                        (xquery.getFirstChild() != null ?
                            xquery.getFirstChild().getNodeValue() : ""));
            content.putItem(TXQueryContentItem.SPECIFIER, xqueryContentItem);

        } else {

            Element  query =
                (Element)   docElement.getElementsByTagNameNS(
                    xqlNamespace, TXQLNamespace.QUERY.getName()).item(0);

            if ( query != null ) {
                TQueryContentItem
                    queryContentItem =
                        responseContentItemFactory.newQueryContentItem(
                            (query.getFirstChild() != null ?
                                query.getFirstChild().getNodeValue() : ""));
                content.putItem(TQueryContentItem.SPECIFIER, queryContentItem);
            }
        }

    }

    private void setSessionContentItem(
            TResponseInfoContent content, Document document)
    {
        // Session id and key are read as attributes of the root element itself, not of a nested
        // element.
        Element docElement = document.getDocumentElement();

        String
            sessionId =
                docElement.getAttributeNS(
                    inoNamespace, TInoNamespace.SESSION_ID.getName()),
            sessionKey =
                docElement.getAttributeNS(
                    inoNamespace, TInoNamespace.SESSION_KEY.getName());

        // A session item is created only when both the session id and the session key are
        // non-empty.
        if ( sessionId != null && sessionKey != null &&
                sessionId.length() > 0 && sessionKey.length() > 0 ) {
            TSessionContentItem
                sessionContentItem =
                    responseContentItemFactory.newSessionContentItem(
                        sessionId, sessionKey);
            content.putItem(TSessionContentItem.SPECIFIER, sessionContentItem);
        }
    }

    private void setObjectContentItem(
            TResponseInfoContent content, Document document)
    {
        Element docElement = document.getDocumentElement();

        // Only the first object element is used; its attributes pass through as "" when absent,
        // since no check is made here.
        Element
            object = (Element)
                docElement.getElementsByTagNameNS(
                    inoNamespace, TInoNamespace.OBJECT.getName()).item(0);

        if ( object != null ) {

            String
                collection =
                    object.getAttributeNS(
                        inoNamespace, TInoNamespace.COLLECTION.getName()),
                doctype =
                    object.getAttributeNS(
                        inoNamespace, TInoNamespace.DOCTYPE.getName()),
                id =
                    object.getAttributeNS(
                        inoNamespace, TInoNamespace.ID.getName());

            TObjectContentItem
                objectContentItem =
                    responseContentItemFactory.newObjectContentItem(
                        collection, doctype, id);

            content.putItem(TObjectContentItem.SPECIFIER, objectContentItem);
        }
    }

    private void setCursorContentItem(
            TResponseInfoContent content, Document document)
    {
        Element docElement = document.getDocumentElement();

        // Only the first cursor element is used, and its current, next and previous children are
        // each the first match within its subtree.
        Element
            cursor = (Element)
                docElement.getElementsByTagNameNS(
                    inoNamespace, TInoNamespace.CURSOR.getName()).item(0);

        if ( cursor != null ) {
            String
                handle =
                    cursor.getAttributeNS(inoNamespace, TInoNamespace.HANDLE.getName()),
                count =
                    cursor.getAttributeNS(inoNamespace, TInoNamespace.COUNT.getName());

            Element
                current =
                    (Element)cursor.getElementsByTagNameNS(
                        inoNamespace, TInoNamespace.CURRENT.getName()).item(0),
                next =
                    (Element)cursor.getElementsByTagNameNS(
                        inoNamespace, TInoNamespace.NEXT.getName()).item(0),
                previous =
                    (Element)cursor.getElementsByTagNameNS(
                        inoNamespace, TInoNamespace.PREVIOUS.getName()).item(0);

            // Positions and quantity are null when their child element is missing but "" when the
            // element exists without the attribute; for example, a cursor with a next element but
            // no previous element gives a next position and a null previous position.
            String
                currentPosition =
                (current != null ?current.getAttributeNS(inoNamespace, TInoNamespace.POSITION.getName()) : null),
                currentQuantity =
                (current != null ?current.getAttributeNS(inoNamespace, TInoNamespace.QUANTITY.getName())	: null),
                nextPosition =
                (next != null ?next.getAttributeNS(inoNamespace, TInoNamespace.POSITION.getName()) : null),
                previousPosition =
                (previous != null ?previous.getAttributeNS(inoNamespace, TInoNamespace.POSITION.getName()) : null);

            // The factory receives handle first and count last, which differs from the order in
            // which they were read.
            TCursorContentItem
                cursorContentItem =
                    responseContentItemFactory.newCursorContentItem(
                        handle, currentPosition, currentQuantity, nextPosition,
                        previousPosition, count);

           content.putItem(TCursorContentItem.SPECIFIER, cursorContentItem);

       }
    }
    /**
     * Turns the children of the result element into query content, passing the header values as
     * each object's collection and doctype.
     */
    private void setResponseQueryContent(Document document,
            String defaultCollection, String defaultDocType)
    {
        Element docElement = document.getDocumentElement();
        // find result element with xq or xql namespace
        Element         result =
            (Element)  docElement.getElementsByTagNameNS(
                xqNamespace, TXQNamespace.RESULT.getName()).item(0);
        if (result == null)
        {
            result =
                (Element)   docElement.getElementsByTagNameNS(
                    xqlNamespace, TXQLNamespace.RESULT.getName()).item(0);
        }

        if ( result != null )
        {
            NodeList childNodes = result.getChildNodes();
            // An empty result element leaves the query content object untouched.
            if (childNodes.getLength() != 0)
            {
                // get the TResponseQueryContent object to fill
                TResponseQueryContent responseQueryContent =
                    this.getResponseQueryContent();

                for (int i=0; i< childNodes.getLength(); ++i)
                {
                    // get the child node
                    Node node = childNodes.item(i);
                    // Element children become XML objects added in document order, while text and
                    // other non-element children are passed to setText one by one in document
                    // order.
                    if (node.getNodeType() == Node.ELEMENT_NODE)
                    {
                        // element nodes
                        TXMLObject xmlObject = TXMLObject.newInstance(childNodes.item(i));
                        xmlObject.setCollection(defaultCollection);
                        // The defaults are set on every object, so each object carries the
                        // header's collection and doctype values.
                        xmlObject.setDoctype(defaultDocType);
                        responseQueryContent.add(xmlObject);
                    }
                    else
                    {
                        // non-element nodes, e.g. text
                        responseQueryContent.setText(node.getNodeValue());
                    }
                }
            }
        }
    }


}
