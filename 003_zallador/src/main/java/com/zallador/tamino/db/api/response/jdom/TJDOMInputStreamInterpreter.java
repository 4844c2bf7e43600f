/*
 * Parses a Tamino response stream into a JDOM tree and sorts its parts into the interpreter's
 * response info content and response query content. doInterpret builds the tree with build and
 * then calls setResponseInfoContent. That method runs a fixed sequence of extractors over children
 * and attributes of the root: messages, warnings, query text, session, object, cursor, time and
 * prepared query. Each extractor creates its items through the shared factory and stores them
 * under that item type's SPECIFIER. setResponseQueryContent then runs only when the root holds an
 * XQL query or XQuery child; it adds result elements as TXMLObjects after adjusting their ino
 * attributes and namespace declarations. Either constructor calls initialize, which sets up the
 * namespaces and the factory, and every failure surfaces as a TStreamInterpretException carrying
 * one of two message ids.
 */
package com.zallador.tamino.db.api.response.jdom;

import com.zallador.tamino.db.api.common.TPreference;
import com.zallador.tamino.db.api.io.TInputStream;
import com.zallador.tamino.db.api.io.TStreamHeader;
import com.zallador.tamino.db.api.logging.TTimeLogger;
import com.zallador.tamino.db.api.logging.TTimekeeper;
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

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.jdom.Attribute;
import org.jdom.CDATA;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.Namespace;
import org.jdom.Text;
import org.jdom.input.SAXBuilder;

/**
* Analyzes the Tamino XML response and 
* recognizes the special structure elements.
* @see com.zallador.tamino.db.api.response.TInputStreamInterpreter
*/
public class TJDOMInputStreamInterpreter extends TInputStreamInterpreter {

    /**
    * Constructor.
    * @param parser a qualified class name of XML parser used for building of the JDOM tree. 
    */
    public TJDOMInputStreamInterpreter(String parser) {
        // Stores the given parser class name; build uses it only when it is non-null and
        // non-empty, and otherwise falls back to SAXBuilder's default parser.
        initialize(parser);
    }

    /**
    * Default Constructor.
    */
    public TJDOMInputStreamInterpreter() {
        // Passing null means build will always create a default SAXBuilder.
        initialize(null);
    }

    /**
    * Ignored; this interpreter has no settable properties.
    * @param key property key.
    * @param value value of property.
    */
    public void setProperty(String key, Object value) {
        
    }
    

    /**
    * TInputStreamInterpreter template method.
    */
    protected void doInterpret(TInputStream in) throws TStreamInterpretException  {
        try{
            // The tree is also kept in the document field, because setPrepareQueryContentItem
            // reads that field rather than its parameter, so it must be assigned before
            // setResponseInfoContent runs.
            document = build(in);
            // The header supplies the collection and doctype that setResponseQueryContent stamps
            // on every result object.
            TStreamHeader header = in.getHeader();

            // Info content is filled for every response, while query content is added only in the
            // case tested below.
            setResponseInfoContent(document);
            // Only namespaced children count here, so a result element whose query or xquery
            // sibling lacks its namespace adds no TXMLObjects, even though setQueryContentItem
            // still accepts the un-namespaced form.
            if(document.getRootElement().getChild(TXQLNamespace.QUERY.getName(), xqlNamespace)!=null
                || document.getRootElement().getChild(TXQNamespace.XQUERY.getName(), xqNamespace)!=null){
                setResponseQueryContent(document, header.getValue("X-INO-Collection"), header.getValue("X-INO-Doctype"));
            }
        } catch(JDOMException e) {
            // JDOM parse errors map to message TAJJME1301, with the original exception kept as the
            // cause.
            throw new TStreamInterpretException(new TResponseJDomMessages().createTResourceId(getLocale(), TResponseJDomMessages.TAJJME1301), e, getLocale());
        } catch(Exception e) {
            // Every other failure maps to TAJJME1302, including I/O errors while reading the
            // stream and runtime exceptions thrown inside the extractors or while reading the
            // header.
            throw new TStreamInterpretException(new TResponseJDomMessages().createTResourceId(getLocale(), TResponseJDomMessages.TAJJME1302), e, getLocale());
        }
    }

    /**
    * This method builds an XML-Document using a JDOM parser.
    */
    private Document build(TInputStream in) throws JDOMException, IOException {
        Document doc = null;
        SAXBuilder sax = null;
        // Both branches parse the same way; the timed branch wraps the parse so the parser
        // timekeeper is ended in finally even when building the parser or parsing throws.
        if(timeLogger.isLoggingOn()) {
            TTimekeeper parserTimekeeper = timeLogger.getParserTimekeeper();
            try {
                // A null or empty parserName gives JDOM's default SAXBuilder; otherwise the named
                // SAX parser class is loaded.
                sax = (parserName != null && !parserName.equals("") ? new SAXBuilder(parserName) : new SAXBuilder());
                // Both SAX external-entity features are switched off before parsing, so external
                // general and parameter entities referenced by the response are not fetched.
                sax.setFeature("http://xml.org/sax/features/external-general-entities", false);
                sax.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                doc = sax.build(in);
            } finally {
                parserTimekeeper.end();
            }
        } else {
            sax = (parserName != null && !parserName.equals("") ? new SAXBuilder(parserName) : new SAXBuilder());
            sax.setFeature("http://xml.org/sax/features/external-general-entities", false);
            sax.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            doc = sax.build(in);
        }
        return doc;
    }

    /**
    * Stores the parser name, sets up the ino, XQL and XQuery namespaces 
    * and obtains the content item factory.
    * @param parser a qualified class name of XML parser used for building of the JDOM tree. 
    */
    private void initialize(String parser) {
        parserName = parser;
        // Each JDOM Namespace is built from the prefix and URI of the matching namespace
        // singleton, and every child and attribute lookup below matches on these.
        inoNamespace = Namespace.getNamespace(TInoNamespace.getInstance().getPrefix(), 
            TInoNamespace.getInstance().getUri());
        xqlNamespace=Namespace.getNamespace(TXQLNamespace.getInstance().getPrefix(), 
            TXQLNamespace.getInstance().getUri());
        xqNamespace=Namespace.getNamespace(TXQNamespace.getInstance().getPrefix(), 
            TXQNamespace.getInstance().getUri());
        // Shared factory that creates every content item the extractors store.
        responseContentItemFactory = TResponseContentItemFactory.getInstance();
    }


    /**
    * Separates the ContentItems like a TSessionContentItem, a TObjectContentItem or a TCursorContentItems. 
    * @param doc the JDOM tree of the response.
    * @see TResponseInfoContent
    */  
    private void setResponseInfoContent(Document doc){  
        // The extractors look only at the root's attributes and its direct children, and each one
        // stores nothing when its element or attributes are absent.
        TResponseInfoContent responseInfoContent = getResponseInfoContent();
        setMessageContentItem(responseInfoContent, doc);
        setWarningContentItem(responseInfoContent, doc);
        setQueryContentItem(responseInfoContent, doc);
        setSessionContentItem(responseInfoContent, doc);
        setObjectContentItem(responseInfoContent, doc);
        setCursorContentItem(responseInfoContent, doc);
        setTimeContentItem(responseInfoContent, doc);
        setPrepareQueryContentItem(responseInfoContent, doc);
    }
    
    /**
    * Generates the TPreparedQueryContentItem with the data of the response.
    * @param responseInfoContent The TResponseInfoContent that will have the TPreparedQueryContentItem.
    * @param doc the JDOM tree of the response.
    * @see TResponseInfoContent
    */   
    private void setPrepareQueryContentItem(TResponseInfoContent responseInfoContent, Document doc) {
        // This reads the document field, not doc; doInterpret assigns the field before calling
        // setResponseInfoContent, so both name the same tree.
        Element re = document.getRootElement();
        Element qe = re.getChild(TInoNamespace.QUERY.getName(), inoNamespace);
        if(qe != null) {
            // The handle attribute may be absent, in which case null is passed to the factory.
            String handle = qe.getAttributeValue(TInoNamespace.HANDLE.getName(), inoNamespace);
            TPreparedQueryContentItem prepareQueryContentItem = responseContentItemFactory.newPreparedQueryContentItem(handle);
            responseInfoContent.putItem(TPreparedQueryContentItem.SPECIFIER, prepareQueryContentItem);
        }
    }

    /**
    * Generates the TMessageContentItem with the data of the response.
    * @param responseInfoContent The TResponseInfoContent that will have the TMessageContentItems.
    * @param document the JDOM tree of the response.
    * @see TResponseInfoContent
    */   
    private void setMessageContentItem(TResponseInfoContent responseInfoContent, Document document) { 
        Element re = document.getRootElement();
        // One message item is created per ino:message child of the root; an empty list leaves the
        // content untouched.
        List messageList = re.getChildren(TInoNamespace.MESSAGE.getName(), inoNamespace);
        Element message, messageLine, messageText;
        TMessageContentItem messageContent;
        TMessageLineContentItem messageLineContent;
        TMessageLineContentItem messageLineContentArray[];
        TMessageTextContentItem messageTextContent;
        Iterator messageIter=messageList.iterator();
        while(messageIter.hasNext()){
            message =(Element)messageIter.next();
            String returnValue = message.getAttributeValue(TInoNamespace.RETURN_VALUE.getName(), inoNamespace);
            // The namespaced return value is preferred; when it is missing or empty, the
            // unprefixed attribute of the same name is used, so both forms in a response are
            // accepted.
            if(returnValue==null || returnValue.equals(""))
                returnValue = message.getAttributeValue(TInoNamespace.RETURN_VALUE.getName());
                // Despite its indentation, this runs for every message, so a message without lines
                // passes null instead of the previous message's array.
                messageLineContentArray=null;
            List messageLineList = message.getChildren(TInoNamespace.MESSAGE_LINE.getName(), inoNamespace);
            if(messageLineList.size()>0){
                // The array is sized to the line count and filled in document order; for example,
                // three message lines land at indexes 0, 1 and 2.
                messageLineContentArray = new TMessageLineContentItem[messageLineList.size()];
                Iterator messageLineIter =messageLineList.iterator();
                int index=0;
                while(messageLineIter.hasNext()){
                    messageLine = (Element)messageLineIter.next();
                    String subject = messageLine.getAttributeValue(TInoNamespace.SUBJECT.getName(), inoNamespace);
                    String unit = messageLine.getAttributeValue(TInoNamespace.UNIT.getName(), inoNamespace);
                    String text = messageLine.getText();
                    messageLineContent = responseContentItemFactory.newMessageLineContentItem(subject, text);
                    // The unit is attached under its qualified name only when it is present and
                    // non-empty; subject is passed even when null.
                    if (unit != null && !unit.equals("")) {
                        messageLineContent.addAttribute(TInoNamespace.UNIT.getQualifiedName(), unit);
                    }
                    messageLineContentArray[index++]=messageLineContent;
                }
            }
            // Reset for each message so that a message without a text child passes null.
            messageTextContent = null;
            messageText = message.getChild(TInoNamespace.MESSAGE_TEXT.getName(), inoNamespace);
            if (messageText!=null) {
                String code = messageText.getAttributeValue(TInoNamespace.CODE.getName(), inoNamespace);
                String text = messageText.getText();
                messageTextContent = responseContentItemFactory.newMessageTextContentItem(code, text);
            }
            // Every message is stored under the same SPECIFIER key, with one putItem call per
            // ino:message element.
            messageContent = responseContentItemFactory.newMessageContentItem(returnValue, 
                messageLineContentArray, messageTextContent);
            responseInfoContent.putItem(TMessageContentItem.SPECIFIER, messageContent);
        }
    }

    /**
    * Generates the TWarningContentItem with the data of the response.
    * @param responseInfoContent The TResponseInfoContent that will have the TWarningContentItems.
    * @param document the JDOM tree of the response.
    * @see TResponseInfoContent
    */   
    private void setWarningContentItem(TResponseInfoContent responseInfoContent, Document document) { 
        Element re = document.getRootElement();
        // One warning item is created per ino:warning child, in document order.
        List warningList = re.getChildren(TInoNamespace.WARNING.getName(), inoNamespace);
        Element warning, warningText, warningLine;
        TWarningContentItem warningContent;
        TWarningTextContentItem warningTextContent;
        TWarningLineContentItem warningLineContent;
        Iterator warningIter=warningList.iterator();
        while(warningIter.hasNext()){
            warning=(Element)warningIter.next();
            String returnValue = warning.getAttributeValue(TInoNamespace.RETURN_VALUE.getName(), inoNamespace);
            // Same fallback as for messages: the namespaced return value first, then the
            // unprefixed one when missing or empty.
            if(returnValue==null || returnValue.equals(""))
                returnValue = warning.getAttributeValue(TInoNamespace.RETURN_VALUE.getName());
            warningTextContent = null;
            // getChild returns the first match only, so just the first warning text and first
            // warning line are read, and each is null when absent.
            warningText = warning.getChild(TInoNamespace.WARNING_TEXT.getName(), inoNamespace);
            if (warningText!=null) {
                String code = warningText.getAttributeValue(TInoNamespace.CODE.getName(), inoNamespace);
                String text = warningText.getText();
                warningTextContent = responseContentItemFactory.newWarningTextContentItem(code, text);
            }
            warningLineContent = null;
            warningLine = warning.getChild(TInoNamespace.WARNING_LINE.getName(), inoNamespace);
            if(warningLine!=null){
                String line = warningLine.getText();
                warningLineContent = responseContentItemFactory.newWarningLineContentItem(line);
            }
            warningContent = responseContentItemFactory.newWarningContentItem(returnValue, 
                warningTextContent, warningLineContent);
            responseInfoContent.putItem(TWarningContentItem.SPECIFIER, warningContent);
        }
    }

    /**
    * Generates the TQueryContentItem or TXQueryContentItem with the data of the response.
    * @param responseInfoContent The TResponseInfoContent that will have the TQueryContentItem.
    * @param document the JDOM tree of the response.
    * @see TResponseInfoContent
    */  
    private void setQueryContentItem(TResponseInfoContent responseInfoContent, Document document) {
        Element re = document.getRootElement();
        // XQuery takes priority: when an xquery child exists, namespaced or not, only a
        // TXQueryContentItem is stored and any XQL query element is ignored.
        Element xqueryElement = re.getChild(TXQNamespace.XQUERY.getName(), xqNamespace);
        if(xqueryElement==null)
            xqueryElement = re.getChild(TXQNamespace.XQUERY.getName());
        if (xqueryElement!=null) {
            TXQueryContentItem xqueryContentItem = responseContentItemFactory.newXQueryContentItem(xqueryElement.getText());
            responseInfoContent.putItem(TXQueryContentItem.SPECIFIER, xqueryContentItem);
        } else {
            Element queryElement = re.getChild(TXQLNamespace.QUERY.getName(), xqlNamespace);
            // Falls back to an un-namespaced query element when the XQL-namespaced one is missing.
            if(queryElement==null)
                queryElement = re.getChild(TXQLNamespace.QUERY.getName());
            if (queryElement!=null){
                TQueryContentItem queryContentItem = responseContentItemFactory.newQueryContentItem(queryElement.getText());
                responseInfoContent.putItem(TQueryContentItem.SPECIFIER, queryContentItem);
            }
        }
    }

    /**
    * Generates the TSessionContentItem with the data of the response.
    * @param responseInfoContent The TResponseInfoContent that will have the TSessionContentItem.
    * @param document the JDOM tree of the response.
    * @see TResponseInfoContent
    */   
    private void setSessionContentItem(TResponseInfoContent responseInfoContent, Document document) {
        Element re = document.getRootElement();
        String sessionId = re.getAttributeValue(TInoNamespace.SESSION_ID.getName(), inoNamespace);
        String sessionKey = re.getAttributeValue(TInoNamespace.SESSION_KEY.getName(), inoNamespace);
        // A session item is created only when both the id and the key are present; one without the
        // other stores nothing.
        if(sessionId != null && sessionKey != null) {
            TSessionContentItem sessionContentItem = responseContentItemFactory.newSessionContentItem(sessionId, sessionKey);
            responseInfoContent.putItem(TSessionContentItem.SPECIFIER, sessionContentItem);
        }
    }

    /**
    * Generates the TObjectContentItem with the data of the response.
    * @param responseInfoContent The TResponseInfoContent that will have the TObjectContentItem.
    * @param document the JDOM tree of the response.
    * @see TResponseInfoContent
    */   
    private void setObjectContentItem(TResponseInfoContent responseInfoContent, Document document) { 
        Element re = document.getRootElement();
        Element obj = re.getChild(TInoNamespace.OBJECT.getName(), inoNamespace);
        if(obj != null) {
            // Collection, doctype and id are read from the first ino:object child, and absent
            // attributes are passed as null.
            String collection = obj.getAttributeValue(TInoNamespace.COLLECTION.getName(), inoNamespace);
            String doctype = obj.getAttributeValue(TInoNamespace.DOCTYPE.getName(), inoNamespace);
            String id = obj.getAttributeValue(TInoNamespace.ID.getName(), inoNamespace);
            TObjectContentItem objectContentItem = responseContentItemFactory.newObjectContentItem(collection, doctype, id);
            responseInfoContent.putItem(TObjectContentItem.SPECIFIER, objectContentItem);
        }
    }

    /**
    * Generates the TCursorContentItem with the data of the response.
    * @param responseInfoContent The TResponseInfoContent that will have the TCursorContentItem.
    * @param document the JDOM tree of the response.
    * @see TResponseInfoContent
    */   
    private void setCursorContentItem(TResponseInfoContent responseInfoContent, Document document) { 
        Element re = document.getRootElement();
        Element ce = re.getChild(TInoNamespace.CURSOR.getName(), inoNamespace);
        if(ce != null) {
            // Handle and count come from the cursor element itself; positions and quantity come
            // from its current, next and previous children.
            String handleValue = ce.getAttributeValue(TInoNamespace.HANDLE.getName(), inoNamespace);
            String countValue = ce.getAttributeValue(TInoNamespace.COUNT.getName(), inoNamespace);
            Element current = ce.getChild(TInoNamespace.CURRENT.getName(), inoNamespace);
            Element next = ce.getChild(TInoNamespace.NEXT.getName(), inoNamespace);
            Element prev = ce.getChild(TInoNamespace.PREVIOUS.getName(), inoNamespace);
            // A missing child yields null for its values, so a cursor without a previous element
            // passes prevValue null while the other values are still read.
            String currentValue = (current != null) ? current.getAttributeValue(TInoNamespace.POSITION.getName(), inoNamespace):null;
            String quantityValue = (current != null) ? current.getAttributeValue(TInoNamespace.QUANTITY.getName(), inoNamespace):null;
            String nextValue = (next != null) ? next.getAttributeValue(TInoNamespace.POSITION.getName(), inoNamespace):null;
            String prevValue = (prev != null) ? prev.getAttributeValue(TInoNamespace.POSITION.getName(), inoNamespace):null;
            TCursorContentItem cursorContentItem = responseContentItemFactory.newCursorContentItem(handleValue, currentValue, quantityValue, nextValue, prevValue, countValue);
            responseInfoContent.putItem(TCursorContentItem.SPECIFIER, cursorContentItem);
        }
    }

    /**
    * Generates the TTimeContentItem with the data of the response.
    * @param responseInfoContent The TResponseInfoContent that will have the TTimeContentItem.
    * @param document the JDOM tree of the response.
    * @see TResponseInfoContent
    */   
    private void setTimeContentItem(TResponseInfoContent responseInfoContent, Document document) {
        Element re = document.getRootElement();
        Element te = re.getChild(TInoNamespace.TIME.getName(), inoNamespace);
        if(te != null) {
            // Date, time and duration are copied as raw strings, with null for absent attributes.
            String date = te.getAttributeValue(TInoNamespace.DATE.getName(), inoNamespace);
            String time = te.getAttributeValue(TInoNamespace.TIME.getName(), inoNamespace);
            String duration = te.getAttributeValue(TInoNamespace.DURATION.getName(), inoNamespace);
            TTimeContentItem timeContentItem = responseContentItemFactory.newTimeContentItem(date, time, duration);
            responseInfoContent.putItem(TTimeContentItem.SPECIFIER, timeContentItem);
        }
    }
    
    /**
    * Adds the result subdocuments - stored as TXMLObjects - and the result text 
    * to the TResponseQueryContent. 
    * @param document the JDOM tree of the response.
    * @param myCollection collection name of this document.
    * @param myDoctype doctype name of this document.
    * @see TResponseQueryContent 
    * @see TXMLObject
    */  
    private void setResponseQueryContent(Document document, String myCollection, String myDoctype){
        
        Element re = document.getRootElement();
        // The XQuery result element is looked up first, then the XQL one.
        Element qc = re.getChild(TXQNamespace.RESULT.getName(), xqNamespace);
        if (qc==null){
            qc = re.getChild(TXQLNamespace.RESULT.getName(), xqlNamespace);
        }
        // With no result element, or one with no child nodes, nothing is added and
        // getResponseQueryContent is never called.
        if (qc == null) {
            return;
        }
        // getContent returns all child nodes, so text, CDATA and other nodes between result
        // elements are visited as well as the elements.
        List list = qc.getContent();
        if(list.size()==0){
            return;
        }
        TResponseQueryContent responseQueryContent=getResponseQueryContent();
        Iterator iter = list.iterator();
        while (iter.hasNext()) {
            Object item = iter.next();
            if (item instanceof Element) {
                Element element = (Element)item;

                // Both start empty and are filled only in the stripping branch below, so only that
                // branch can lead to setDocname or setId.
                String inoId = "";
                String inoDocname = "";        

                boolean hasIno = false;
                List attrs = element.getAttributes();
                int nAttrCnt = 0;
                // Scans every attribute for the ino prefix; detection compares prefix text, not
                // the namespace URI.
                while(attrs != null && nAttrCnt < attrs.size()) {
                    Attribute attribute = (Attribute)attrs.get(nAttrCnt);
                    if(attribute.getNamespacePrefix().equals("ino"))
                        hasIno = true;
                    nAttrCnt ++;
                }

                if(hasIno) {
                    // The ino declaration is removed first and added back only when ino output is
                    // enabled, the element name lacks "nonXML" and the element itself is not in
                    // the ino prefix.
                    element.removeNamespaceDeclaration( Namespace.getNamespace("ino", "http://namespaces.zallador.com/tamino/response2") ); 
                    if(!(TPreference.getInstance().getDisableINO()) &&
                        element.getName().indexOf("nonXML") == -1 &&
                        !(element.getNamespacePrefix().equals("ino"))) {
                        element.addNamespaceDeclaration( Namespace.getNamespace("ino", "http://namespaces.zallador.com/tamino/response2"));
                    }                        
                    else {
                        // take over ino:id and ino:docname and strip them from the element
                        Vector vecAttributes = new Vector();
                        // Reached when ino output is disabled, the name contains "nonXML", or the
                        // element uses the ino prefix; the ino:id and ino:docname values are
                        // copied and their names collected.
                        for(int nodeCnt = 0; nodeCnt < attrs.size(); nodeCnt ++) {
                            Attribute attribute = (Attribute)attrs.get(nodeCnt);
                            if(attribute.getNamespacePrefix().equals("ino") && attribute.getName().equals("id")) {
                                inoId = attribute.getValue();
                                vecAttributes.add(attribute.getName());
                            }                            
                            if(attribute.getNamespacePrefix().equals("ino") && attribute.getName().equals("docname")) {
                                inoDocname = attribute.getValue();
                                vecAttributes.add(attribute.getName());
                            }                            
                        }
                        // Removal happens after the scan so that attrs is not altered while it is
                        // being indexed; each collected name is removed in the ino response
                        // namespace.
                        for(int vecCnt = 0; vecCnt < vecAttributes.size(); vecCnt ++) {
                            element.removeAttribute((String)vecAttributes.get(vecCnt), Namespace.getNamespace("ino", "http://namespaces.zallador.com/tamino/response2")); 
                        }                                                                        
                    }
                }

                // For example, an ino:nonXML element carrying ino:id="7" with ino output enabled
                // loses that attribute and gets setId("7"), while a plain element with ino:id="7"
                // keeps the attribute and setId is not called. When ino output is disabled, the
                // attributes are still stripped but neither setter runs.
                TXMLObject xmlObject = TXMLObject.newInstance(item);
                // Collection and doctype come from the response headers and are the same for every
                // object in this result.
                xmlObject.setCollection(myCollection);
                xmlObject.setDoctype(myDoctype);
                if(!(TPreference.getInstance().getDisableINO()) && inoDocname != null
                    && !inoDocname.trim().equals(""))
                    xmlObject.setDocname(inoDocname);                
                if(!(TPreference.getInstance().getDisableINO()) && inoId != null
                    && !inoId.trim().equals(""))
                    xmlObject.setId(inoId);                                
                responseQueryContent.add(xmlObject);
            } else if (item instanceof CDATA) {
                // Each non-element node is passed to setText in document order; CDATA and Text are
                // unwrapped to their text, and other node kinds, such as comments, use toString.
                responseQueryContent.setText(((CDATA)item).getText());
            } else if(item instanceof Text) {
                responseQueryContent.setText(((Text)item).getText());
            } else {
                responseQueryContent.setText(item.toString());
            }
        }
    }


    /**
     * Set by initialize and used for every ino, XQL and XQuery lookup.
     */
    private Namespace inoNamespace=null;
    private Namespace xqlNamespace=null;
    private Namespace xqNamespace=null;
    /**
     * Overwritten by initialize, which sets it to null for the default constructor.
     */
    private String parserName="";
    /**
     * Holds the tree from the latest doInterpret call and is replaced on each call.
     */
    private Document document=null;
    private TResponseContentItemFactory responseContentItemFactory=null;
    /**
     * Static, so all interpreters share one time logger, which build checks on every parse.
     */
    private static TTimeLogger timeLogger = TTimeLogger.getInstance();
}
