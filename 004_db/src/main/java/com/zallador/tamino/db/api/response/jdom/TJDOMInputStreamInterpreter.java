package com.zallador.tamino.db.api.response.jdom;

import com.zallador.tamino.db.api.io.TInputStream;
import com.zallador.tamino.db.api.io.TStreamHeader;
import com.zallador.tamino.db.api.namespace.TInoNamespace;
import com.zallador.tamino.db.api.namespace.TXQLNamespace;
import com.zallador.tamino.db.api.namespace.TXQNamespace;
import com.zallador.tamino.db.api.objectModel.TXMLObject;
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

import java.io.StringReader;
import java.util.Iterator;
import java.util.List;

import org.jdom.CDATA;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.Namespace;
import org.jdom.Text;
import org.jdom.input.SAXBuilder;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * A TInputStreamInterpreter implementation using the JDOM parser interface for interpreting Tamino
 * API responses.
 * <p>
 * The response is interpreted by constructing several response content components for each response section.
 * When queries are evaluated a {@link TResponseQueryContent response query content} object is filled.
 * <p>
 * In order to locate the content items, the interpreter uses the Namespace objects built from the
 * {@link TInoNamespace}, {@link TXQNamespace}, and {@link TXQLNamespace} singletons at construction time.
 */
public class TJDOMInputStreamInterpreter extends TInputStreamInterpreter
{
    /**
     * Constructs a TJDOMInputStreamInterpreter
     * @param parserName The name of the parser to be specified.
     */
    public TJDOMInputStreamInterpreter(String parserName)
    {
        // Namespaces and the item factory are set up once here. Java runs the field initializers
        // below first, so parserName's empty default is replaced by this argument.
        initialize(parserName);
    }

    /**
     * Constructs a TJDOMInputStreamInterpreter using the default parser
     */
    public TJDOMInputStreamInterpreter()
    {
        // A null name makes doInterpret use the SAXBuilder default parser, exactly as an empty
        // name would.
        initialize(null);
    }

    /**
     * Set property (no properties supported yet).
     * @param key The name of a property.
     * @param value The value of a property.
     */
    public void setProperty(String key, Object value)
    {
        //no properties supported yet
    }

    /**
     * Interprets the input stream.
     *
     * @param inputStream InputStream object to interpret
     * @throws com.zallador.tamino.db.api.response.TStreamInterpretException TStreamInterpretException
     */
    protected void doInterpret(TInputStream inputStream) throws TStreamInterpretException
    {
        // JDOM parse failures are reported as TAJRJE1301 and every other exception as TAJRJE1302.
        // The original exception is kept as the cause.
        try
        {
            SAXBuilder saxBuilder;

            // A non-empty name is passed to SAXBuilder as the SAX driver class to use.
            if	(parserName==null || parserName.equals(""))
                saxBuilder = new SAXBuilder();
            else
                saxBuilder = new SAXBuilder(parserName);

            //external entities and DTDs are not resolved
            saxBuilder.setEntityResolver(new EntityResolver()
            {
                // Every external entity or DTD reference resolves to empty input, so parsing never
                // reads its content from a file or the network.
                public InputSource resolveEntity(String publicId, String systemId)
                {
                    return new InputSource(new StringReader(""));
                }
            });

            // Replaces the document kept from any earlier call.
            document = saxBuilder.build(inputStream);

            TStreamHeader header = inputStream.getHeader();

            // Response info is filled first. Query content follows only when the test below
            // passes.
            setResponseInfoContent(document);

            // if result content is expected for a query
            if (document.getRootElement().getChild(TXQLNamespace.QUERY.getName(), xqlNamespace)!=null
                ||
                document.getRootElement().getChild(TXQNamespace.XQUERY.getName(), xqNamespace)!=null)
            {
                // The test above looks for an XQL query or XQuery element as a direct child of the
                // root, not for a result element. The headers supply collection and doctype for
                // every result object.
                setResponseQueryContent (document, header.getValue("X-API-Collection"), header.getValue("X-API-Doctype"));

            }
        }
        catch (JDOMException jde)
        {
            // This catch must precede the general one: JDOMException is an Exception, and Java
            // rejects a catch that can never be reached.
            throw new TStreamInterpretException(TResponseJDomMessages.TAJRJE1301, jde);
        }
        catch (Exception ex)
        {
            throw new TStreamInterpretException(TResponseJDomMessages.TAJRJE1302, ex);
        }
    }


    //initialize data
    private void initialize(String parserName)
    {
        // A null or empty name selects the default parser in doInterpret.
        this.parserName = parserName;

        //get namespace for TAMINO from namespace singleton
        inoNamespace = Namespace.getNamespace(TInoNamespace.getInstance().getPrefix(), TInoNamespace.getInstance().getUri());

        //get namespace for XQL from XQL namespace singleton
        xqlNamespace = Namespace.getNamespace(TXQLNamespace.getInstance().getPrefix(), TXQLNamespace.getInstance().getUri());

        //get namespace for XQuery from XQuery namespace singleton
        xqNamespace = Namespace.getNamespace(TXQNamespace.getInstance().getPrefix(), TXQNamespace.getInstance().getUri());

        //get response content item factory singleton
        responseContentItemFactory = TResponseContentItemFactory.getInstance();
    }


    //set ResponseInfo content
    private void setResponseInfoContent(Document document)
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
    private void setMessageContentItem(TResponseInfoContent responseInfoContent, Document document)
    {
        Element re = document.getRootElement();

        // getChildren returns only direct children of the root in this namespace, in document
        // order.
        List messageList = re.getChildren(TInoNamespace.MESSAGE.getName(),inoNamespace);

        Iterator messageIter = messageList.iterator();

        while(messageIter.hasNext())
        {
            Element message = (Element)messageIter.next();

            //set return-value attribute string
            String returnValue = message.getAttributeValue(TInoNamespace.RETURN_VALUE.getName(),inoNamespace);

            // JDOM returns null for an absent attribute. This retries the same name with no
            // namespace.
            if (returnValue==null || returnValue.equals(""))
            {
                //handles default namespace instance documents
                returnValue = message.getAttributeValue(TInoNamespace.RETURN_VALUE.getName());
            }

            //set array of message-line components
            TMessageLineContentItem[] messageLineContentArray = null;

            List messageLineList = message.getChildren(TInoNamespace.MESSAGE_LINE.getName(),inoNamespace);

            //message-line components
            if (messageLineList.size()>0)
            {
                //create a message-line component array of needed size
                messageLineContentArray = new TMessageLineContentItem[messageLineList.size()];

                // The index advances once per iterated line, and the array was sized from the same
                // list, so it never runs past the end.
                int index = 0; //array index

                Iterator messageLineIter = messageLineList.iterator();

                while(messageLineIter.hasNext())
                {
                    //set message-line component and add it to array
                    Element messageLine = (Element)messageLineIter.next();

                    String subject = messageLine.getAttributeValue(TInoNamespace.SUBJECT.getName(),inoNamespace);
                    String unit = messageLine.getAttributeValue(TInoNamespace.UNIT.getName(),inoNamespace);
                    // getText returns an empty string, never null, for an element without text.
                    String text = messageLine.getText();

                    //set message line component
                    TMessageLineContentItem messageLineContentItem = responseContentItemFactory.newMessageLineContentItem(subject, text);

                    if (unit!=null && !unit.equals(""))
                    {
                        //add unit attribute if needed
                        messageLineContentItem.addAttribute(TInoNamespace.UNIT.getQualifiedName(), unit);
                    }
                    //add message-line component to message-line component array
                    messageLineContentArray[index++] = messageLineContentItem;
				}
			}
            //end message-line components


            //set message-text component

            TMessageTextContentItem messageTextContent = null;

            // getChild returns the first matching direct child, so later message-text elements are
            // ignored.
            Element messageText = message.getChild(TInoNamespace.MESSAGE_TEXT.getName(), inoNamespace);

            if (messageText!=null)
            {
                //set message-text component
                String code = messageText.getAttributeValue(TInoNamespace.CODE.getName(),inoNamespace);

                String text = messageText.getText();

                messageTextContent = responseContentItemFactory.newMessageTextContentItem(code, text);
            }
            //end  messageTextContent

            //set message component
            TMessageContentItem messageContent = responseContentItemFactory.newMessageContentItem(returnValue, messageLineContentArray, messageTextContent);

            //add message component
            responseInfoContent.putItem(TMessageContentItem.SPECIFIER, messageContent);


        }
        //end message loop
	}

	//set ResponseInfo's query content
    private void setQueryContentItem(TResponseInfoContent responseInfoContent, Document document)
    {
        Element re = document.getRootElement();

        //search first for xquery element
        Element xqueryElement = re.getChild(TXQNamespace.XQUERY.getName(),xqNamespace);

        //handles default namespace instance documents
        if (xqueryElement==null)
        {
            // The unqualified lookup matches an xquery element that is in no namespace.
            xqueryElement = re.getChild(TXQNamespace.XQUERY.getName());
        }

        // When an XQuery element is found, no XQL query item is recorded.
        if (xqueryElement!=null)
        {
            TXQueryContentItem xqueryContentItem = responseContentItemFactory.newXQueryContentItem(xqueryElement.getText());
            //add xquery component
            responseInfoContent.putItem(TXQueryContentItem.SPECIFIER, xqueryContentItem);
        }
        else
        {
            //search for query element
            Element queryElement = re.getChild(TXQLNamespace.QUERY.getName(),xqlNamespace);

            //handles default namespace instance documents
            if (queryElement==null)
            {
                queryElement = re.getChild(TXQLNamespace.QUERY.getName());
            }

            if (queryElement!=null)
            {
                TQueryContentItem queryContentItem = responseContentItemFactory.newQueryContentItem(queryElement.getText());
                //add query component
                responseInfoContent.putItem(TQueryContentItem.SPECIFIER, queryContentItem);
            }

        }
	}

    //set ResponseInfo's session content
    private void setSessionContentItem(TResponseInfoContent responseInfoContent, Document document)
    {
        Element re = document.getRootElement();

        String sessionId = re.getAttributeValue(TInoNamespace.SESSION_ID.getName(),inoNamespace);

        String sessionKey = re.getAttributeValue(TInoNamespace.SESSION_KEY.getName(),inoNamespace);

        // Both attributes must be present on the root, since JDOM returns null for an absent one.
        // Otherwise no session item is added.
        if (sessionId!=null && sessionKey!=null)
        {

            TSessionContentItem sessionContentItem = responseContentItemFactory.newSessionContentItem(sessionId, sessionKey);
            //add session component
            responseInfoContent.putItem(TSessionContentItem.SPECIFIER, sessionContentItem);
        }
    }

    //set ResponseInfo's object content
    private void setObjectContentItem(TResponseInfoContent responseInfoContent, Document document)
    {
        Element re = document.getRootElement();

        //search for object element
        Element obj = re.getChild(TInoNamespace.OBJECT.getName(),inoNamespace);

        // Only the first object element directly under the root is read.
        if (obj!=null)
        {

            //get object component attributes
            String collection = obj.getAttributeValue(TInoNamespace.COLLECTION.getName(),inoNamespace);
            String doctype = obj.getAttributeValue(TInoNamespace.DOCTYPE.getName(),inoNamespace);
            String id = obj.getAttributeValue(TInoNamespace.ID.getName(),inoNamespace);

            //set object component
            TObjectContentItem objectContentItem = responseContentItemFactory.newObjectContentItem(collection, doctype, id);

            //add object component
            responseInfoContent.putItem(TObjectContentItem.SPECIFIER, objectContentItem);

        }
    }

    //set ResponseInfo's cursor content
    private void setCursorContentItem(TResponseInfoContent responseInfoContent, Document document)
    {
        Element re = document.getRootElement();

        //search first for cursor
        Element ce = re.getChild(TInoNamespace.CURSOR.getName(),inoNamespace);

        // Only the first cursor element directly under the root is read.
        if (ce!=null)
        {

            //get cursor node attributes
            String handleValue = ce.getAttributeValue(TInoNamespace.HANDLE.getName(), inoNamespace);
            String countValue = ce.getAttributeValue(TInoNamespace.COUNT.getName(),inoNamespace);

            //search for current node
            Element current = ce.getChild(TInoNamespace.CURRENT.getName(), inoNamespace);

            //search for next node
            Element next = ce.getChild(TInoNamespace.NEXT.getName(), inoNamespace);

            //search for prev node
            Element prev = ce.getChild(TInoNamespace.PREVIOUS.getName(), inoNamespace);

            // A missing current, next or previous child yields null. In JDOM a present child
            // without the attribute yields null as well.
            String currentValue = current != null ? current.getAttributeValue(TInoNamespace.POSITION.getName(), inoNamespace) : null;
            String quantityValue = current != null ? current.getAttributeValue(TInoNamespace.QUANTITY.getName(), inoNamespace) : null;
            String nextValue = next != null ? next.getAttributeValue(TInoNamespace.POSITION.getName(), inoNamespace) : null;
            String prevValue = prev != null ? prev.getAttributeValue(TInoNamespace.POSITION.getName(), inoNamespace) : null;

            //set cursor component
            TCursorContentItem cursorContentItem = responseContentItemFactory.newCursorContentItem(handleValue, currentValue, quantityValue, nextValue, prevValue, countValue);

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
    private void setResponseQueryContent(Document document, String collection, String doctype)
    {
        Element re = document.getRootElement();

        // The XQuery result is preferred. The XQL result is used only when no XQuery result is a
        // direct child of the root.
        Element qc = re.getChild(TXQNamespace.RESULT.getName(),xqNamespace);

        if (qc==null)
            qc = re.getChild(TXQLNamespace.RESULT.getName(),xqlNamespace);

        // A response without either result element adds no query content.
        if (qc==null)
            return;

        // getContent returns every child node in document order, including whitespace text,
        // comments and processing instructions.
        List list = qc.getContent();

        // An empty result element returns before the query content object is fetched.
        if (list.size()==0)
            return;

        TResponseQueryContent responseQueryContent = getResponseQueryContent();

        Iterator iter = list.iterator();

        while(iter.hasNext())
        {
            Object item = iter.next();

            if (item instanceof Element)
            {
                // Each element child becomes its own result object and is added in document order.
                TXMLObject xmlObject = TXMLObject.newInstance(item);

                xmlObject.setCollection(collection);
                xmlObject.setDoctype(doctype);

                responseQueryContent.add(xmlObject);
            }
            else
            {
                //text part of the response
                if (item instanceof Text)
                {
                    responseQueryContent.setText(((Text)item).getText());
                }
                else
                    if (item instanceof CDATA)
                    {
                        responseQueryContent.setText(((CDATA)item).getText());
                    }
                    else //set as text
                    {
                        // Any other content, such as a comment or processing instruction, is
                        // passed in its toString() form.
                        responseQueryContent.setText(item.toString());
                    }
            }
        }
    }


    // embedded namespace variables
    private Namespace inoNamespace = null;
    private Namespace xqlNamespace = null;
    private Namespace xqNamespace = null;

    // parser name
    private String parserName = "";

    //JDOM document object
    private Document document = null;

    //TResponseContentItemFactory object
    private TResponseContentItemFactory responseContentItemFactory = null;

}
