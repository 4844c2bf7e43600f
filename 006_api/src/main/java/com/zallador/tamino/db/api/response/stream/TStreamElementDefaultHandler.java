package com.zallador.tamino.db.api.response.stream;

import com.zallador.tamino.db.api.common.TPreference;
import com.zallador.tamino.db.api.namespace.TInoNamespace;
import com.zallador.tamino.db.api.objectModel.sax.TSAXElement;
import com.zallador.tamino.db.api.objectModel.sax.TSAXElementDefaultHandler;
import com.zallador.tamino.db.api.objectModel.stream.TStreamWriterHelper;
import com.zallador.tamino.db.api.objectModel.stream.TStreamWritingDeclHandler;
import com.zallador.tamino.db.api.objectModel.stream.TStreamWritingLexicalHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.ext.LexicalHandler;

public
class
TStreamElementDefaultHandler
extends TSAXElementDefaultHandler
implements LexicalHandler
/**
 * TStreamElementDefaultHandler is the handler class that writes each top-level
 * element into its own TStreamElement.
 */
{


    private StringBuffer startElementBuffer = null;
    private int currentLevel = 0;
    private TStreamElement currentElement = null;
    private TStreamWriterHelper currentWriterHelper = null;
    private ArrayList streamElementList = null;
    private TStreamWritingDeclHandler elementDeclHandler = null;
    private TStreamWritingLexicalHandler elementLexicalHandler = null;
    private boolean withinCDATA = false;
    private HashMap namespaces = null;
    private boolean isPrefixMappingDone = false;


    /**
     * Standard constructor
     */
    public
    TStreamElementDefaultHandler(
        TStreamWritingDeclHandler declHandler,
        TStreamWritingLexicalHandler lexicalHandler)
    {
        this.elementDeclHandler = declHandler;
        this.elementLexicalHandler = lexicalHandler;
        this.startElementBuffer = new StringBuffer();
        this.streamElementList = new ArrayList();
        this.withinCDATA = false;
        namespaces = new HashMap();
    }

    
    /**
     * getter for first TSAXElement
     * @param - no parameters
     * @return - first TSAXElement
     */
    public TSAXElement getFirstElement() {
    
        // Returns null when no top-level element has been seen.
        return (streamElementList.size()>0) ? (TStreamElement)streamElementList.get(0) : null;
    }


    /**
     * getter for Iterator for elements
     * @param - no parameters
     * @return Iterator for elements
     */
    public Iterator getElementIterator()
    {
        return streamElementList.iterator();
    }
    

    /**
     * Receive notification of the beginning of a document.
     *
     * <p>Does nothing.</p>
     *
     * @exception org.xml.sax.SAXException Any SAX exception, possibly
     *            wrapping another exception.
     */
    public void
    startDocument()
    throws SAXException
    {
    }

    
    /**
     * Writes the processing instruction to the current writerHelper
     * @param - target - processingInstruction's target
     * @param - data - processingInstruction's data
     */
    public void
    processingInstruction(String target, String data)
    throws SAXException
    {
        if (currentWriterHelper != null) {
            currentWriterHelper.write(new StringBuffer().append("<?").append(target).append(" ").append(data).append("?>").toString());
        }
    }

    
    /**
     * Receive notification of the beginning of an element.
     *
     * <p>Writes the start tag with the pending namespace declarations and
     * the attributes to the current writerHelper. A new TStreamElement is
     * started for each top-level element. Attributes with the "ino:" prefix
     * are skipped when INO is disabled.</p>
     *
     * @param uri The Namespace URI, or the empty string if the
     *        element has no Namespace URI or if Namespace
     *        processing is not being performed.
     * @param localName The local name (without prefix), or the
     *        empty string if Namespace processing is not being
     *        performed.
     * @param qName The qualified name (with prefix), or the
     *        empty string if qualified names are not available.
     * @param attributes The attributes attached to the element.  If
     *        there are no attributes, it shall be an empty
     *        Attributes object.
     * @exception org.xml.sax.SAXException Any SAX exception, possibly
     *            wrapping another exception.
     * @see org.xml.sax.XMLFilter startElement
     */
    public void
    startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
    {
        // Depth 0 means a top-level element, so each one gets its own TStreamElement and writer.
        if (currentLevel == 0) {
            appendStreamElement();
        }
        /* Add namespace declaration*/
        if(!qName.equals(localName) && !(this.isPrefixMappingDone) && qName.indexOf(":") > 0){
            String prefix = qName.substring(0, qName.indexOf(":"));
            namespaces.put(prefix, uri);
        }
            
     
        // An "ino:" attribute needs the ino prefix declared on this tag, but only while INO is
        // enabled, because disabled INO drops those attributes below.
        for(int i=0; ((attributes != null)&&(i<attributes.getLength())); i++){
            if(attributes.getQName(i).startsWith("ino:") && !TPreference.getInstance().getDisableINO()){
                namespaces.put(TInoNamespace.getInstance().getPrefix(), TInoNamespace.getInstance().getUri());
            }    
        }
        if (attributes.getLength()>0) {
            // getNamespaces must run before any attribute is written, because the declarations
            // belong inside this start tag.
            currentWriterHelper.write(new StringBuffer().append("<").append(qName).append(getNamespaces()).toString());
            for(int i=0; i<attributes.getLength(); i++){
                // Same rule as above: "ino:" attributes are written only while INO is enabled, so
                // no undeclared ino prefix reaches the output.
                if(!attributes.getQName(i).startsWith("ino:") || !TPreference.getInstance().getDisableINO()){
                    currentWriterHelper.write(new StringBuffer().append(" ").append(attributes.getQName(i)).append("=\"").toString());
                    currentWriterHelper.writeWithPredefinedEntities(attributes.getValue(i));
                    currentWriterHelper.write("\"");
                }
            }
            currentWriterHelper.write(">");
        }else{
            currentWriterHelper.write(new StringBuffer().append("<").append(qName).append(getNamespaces()).append(">").toString());
        }
        // Paired with the decrement in endElement; when depth returns to 0, the next start tag
        // opens a new TStreamElement.
        currentLevel ++;
    }


    /**
     * Receive notification of the end of an element.
     *
     * <p>Writes the end tag to the current writerHelper.</p>
     *
     * @param uri The Namespace URI, or the empty string if the
     *        element has no Namespace URI or if Namespace
     *        processing is not being performed.
     * @param localName The local name (without prefix), or the
     *        empty string if Namespace processing is not being
     *        performed.
     * @param qName The qualified name (with prefix), or the
     *        empty string if qualified names are not available.
     * @exception org.xml.sax.SAXException Any SAX exception, possibly
     *            wrapping another exception.
     */
    public void
    endElement(String uri, String localName, String qName)
        throws SAXException
    {
        currentWriterHelper.write(
            new StringBuffer().append("</").append(qName).append(">").toString());
        // Content after this end tag at depth 0, such as a processing instruction, still goes to
        // the element just closed until the next top-level start.
        currentLevel--;
    }

    
    /**
     * store Namespace prefixes declarations for later use
     */
    public void startPrefixMapping(String prefix, String uri)
    throws SAXException {
        // The default namespace is stored under "xmlns" so getNamespaces can tell it apart from a
        // named prefix.
        if ("".equals(prefix)){
            prefix = "xmlns";
        }
        namespaces.put(prefix, uri);
        // Tells startElement that the parser reports mappings itself, so the prefix is not derived
        // from the qualified name.
        this.isPrefixMappingDone = true;
    }

    
    /**
     * stored Namespace prefixes need to be removed from collection
     */
    public void endPrefixMapping(String prefix)
    throws SAXException {
        if ("".equals(prefix)){
            prefix = "xmlns";
        }
        namespaces.remove(prefix);
        // Declarations were already cleared when written, so the removal usually finds nothing.
        // Resetting the flag lets later elements fall back to qName-derived prefixes.
        this.isPrefixMappingDone = false;
    }
 
    
    /**
     * Receive notification of character data.
     *
     * <p>Writes the characters to the current writerHelper, escaping
     * predefined entities outside of CDATA sections.</p>
     *
     * @param ch The characters.
     * @param start The start position in the character array.
     * @param length The number of characters to use from the
     *               character array.
     * @exception org.xml.sax.SAXException Any SAX exception, possibly
     *            wrapping another exception.
     */
    public void
    characters(char[]ch, int start, int length)
        throws SAXException
    {
        // Inside CDATA the text is written as is, since entity escaping there would change the
        // content. Outside it, predefined entities are escaped.
        if (this.withinCDATA) {
            this.currentWriterHelper.write(ch, start, length);
        }
        else {
            this.currentWriterHelper.writeWithPredefinedEntities(ch, start, length);
        }
    }

    /**
     * "comment" handler, empty
     */
    public void
    comment(char[]ch, int start, int length)
        throws SAXException
    {
        // do nothing
    }

    
    /** 
     * Flag for CDATA section start is set to true
     */
    public void
    startCDATA()
        throws SAXException
    {
        this.withinCDATA = true;
    }

    
    /**
     * Flag for CDATA section end is set to false
     */
    public void
    endCDATA()
        throws SAXException
    {
        this.withinCDATA = false;
    }

    
    /**
     * "startDTD" handler, empty
     */
    public void
    startDTD(String name, String publicId, String systemId)
        throws SAXException
    {
        // do nothing
    }

    
    /**
     * "endDTD" handler, empty
     */
    public void
    endDTD()
        throws SAXException
    {
        // do nothing
    }
        
    
    /**
     * "endEntity" handler, empty
     */
    public void
    endEntity(String name)
        throws SAXException
    {
        // do nothing
    }

    
    /**
     * "startEntity" handler, empty
     */
    public void
    startEntity(String name)
        throws SAXException
    {
        // do nothing
    }

    
    /**
     * Method reinitializes Element List
     */
    public void clear() {
    
        startElementBuffer = new StringBuffer();
        // Only the collected elements and the buffer are reset. Depth, pending namespaces and the
        // CDATA flag keep their values.
        streamElementList.clear();
    }
    
    
    /**
     * Method creates new TStreamElement and sets writerHelper, declHandler and
     * lexicalHandler
     */
    private void appendStreamElement() {
    
        // The writer helper is fetched from the new element before the handlers are redirected, so
        // declaration and lexical output land in the same element.
        currentElement = new TStreamElement();
        currentWriterHelper = currentElement.getWriterHelper();
        elementDeclHandler.setWriter(currentWriterHelper);
        elementLexicalHandler.setWriter(currentWriterHelper);
        streamElementList.add(currentElement);
    }
    
    /**
     * Helper method to collect namespace prefixes 
     */
    private String getNamespaces(){
        StringBuffer buff = new StringBuffer();
        if (!namespaces.isEmpty()){
            // HashMap iteration order is unspecified, so the order of several xmlns attributes on
            // one tag can vary between runs.
            for (Object key: namespaces.keySet()){
                    String prefix = key.toString();
                    String uri = namespaces.get(prefix).toString();  
                
                    buff.append( " xmlns");
                    // The "xmlns" key stands for the default namespace set by startPrefixMapping,
                    // written as xmlns="uri" rather than xmlns:xmlns="uri".
                    if(!prefix.equalsIgnoreCase("xmlns")){
                        buff.append(":");
                        buff.append(prefix);
                    }
                    buff.append( "=\"");
                    buff.append(uri);     
                    buff.append("\"");
            }
            // Each declaration is written once, on the next start tag only; clearing here means
            // descendants inherit it rather than repeat it. With an empty map this returns "" and
            // the tag gets no declarations.
            namespaces.clear();
        }
        return buff.toString();
    }
    
}
