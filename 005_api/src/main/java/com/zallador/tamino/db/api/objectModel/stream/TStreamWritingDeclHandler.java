package com.zallador.tamino.db.api.objectModel.stream;

import java.io.Writer;

import org.xml.sax.SAXException;
import org.xml.sax.ext.DeclHandler;

/**
 * This class forwards all incoming DTD declaration events to the registered Writer.
 * While no {@link Writer Writer} is registered nothing is written out and all SAX events are indeed 
 * consumed !
 */
public class TStreamWritingDeclHandler implements DeclHandler {
    /**
     * Constructor for creating new instance linked to a given Writer.
     * @param writer is linked to the handler for writing on.
     */
    public TStreamWritingDeclHandler(Writer writer) {
        // Empty buffers are read by hasWrittenDeclEvents as no declaration written yet.
        this.writer = writer;
        elementDecl = new StringBuffer();
        attlist = new StringBuffer();
    } 

    /**
     * Links a Writer to the given handler for writing on. If a Writer is null, nothing is 
     * written out at all.
     * @param writer is linked to this handler.
     */
    public void setWriter(Writer writer) {
        // Clearing both buffers re-arms the opening " [ " for the next document.
        this.writer = writer;
        elementDecl.delete(0,elementDecl.length());
        attlist.delete(0,attlist.length());
    }
       
    /**
     * Reports an internal entity declaration. Nothing is written out.
     *      
     * @param name - the name of the entity. If it is a parameter entity, the name will begin with '%'.
     * @param value - the replacement text of the entity.
     */
    public void internalEntityDecl(String name, String value) throws SAXException {
    }

    /**
     * Reports a parsed external entity declaration. Nothing is written out.
     *
     * @param name - the name of the entity. If it is a parameter entity, the name will begin with '%'.
     * @param publicId - the declared public identifier of the entity.
     * @param systemId - the declared system identifier of the entity.
     */
    public void externalEntityDecl(String name, String publicId, String systemId) throws SAXException {
    }

    /**
     * Reports an element type declaration.
     * Only the effective (first) declaration for an element type is reported. 
     * The content model will consist of the string "EMPTY", the string "ANY", 
     * or a parenthesised group, optionally followed by an occurrence indicator. 
     * The model will be normalized so that all parameter entities are fully resolved and all 
     * whitespace is removed,and will include the enclosing parentheses. Other normalization 
     * (such as removing redundant parentheses or simplifying occurrence indicators) 
     * is at the discretion of the parser.
     * 
     * @param name - the element type name.
     * @param model - the content model as a normalized string.
     * @exception SAXException gets passed through.
     */
    public void elementDecl(String name, String model) throws SAXException {
        // The first element or attribute declaration since setWriter opens the bracketed list.
        if ( !hasWrittenDeclEvents() ) {
            write(" [ ");
        }
        elementDecl.delete(0,elementDecl.length());
        elementDecl.append(" <!ELEMENT ");
        // E.g. name "doc" and model "(#PCDATA)" yield " <!ELEMENT doc (#PCDATA)> ". The buffer
        // stays filled, marking that a declaration was written.
        elementDecl.append(name + " " + model + "> ");
        
        write(elementDecl.toString());
    } 
    
    /**
     * Reports an attribute type declaration. 
     *
     * Only the effective (first) declaration for an attribute will be reported.
     * The type will be one of the strings "CDATA", "ID", "IDREF", "IDREFS", "NMTOKEN", "NMTOKENS", 
     * "ENTITY", "ENTITIES", or a parenthesized token group with the separator "|" and all white 
     * space removed.
     * 
     * @param eName - the name of the associated element.
     * @param aName - the name of the attribute.
     * @param type - a string representing the attribute type.
     * @param valueDefault - a string representing the attribute defaulting mode "#IMPLIED", "#REQUIRED", 
     * 			"#FIXED", or null if none of these applies.
     * @param value - a string representing the attribute's default value, or null if there is none.
     * @exception SAXException gets passed through.
     */
    public void attributeDecl(String eName, String aName, String type, String valueDefault, String value) throws SAXException {
        if ( !hasWrittenDeclEvents() ) {
            write(" [ ");
        }
        attlist.delete(0,attlist.length());
        // E.g. ("doc","lang","CDATA","#FIXED","en") yields " <!ATTLIST doc lang CDATA #FIXED "en">
        // "; a null valueDefault or value is left out.
        attlist.append(" <!ATTLIST " + eName + " " + aName + " " + type);
        if ( valueDefault != null ) {
            attlist.append(" " +  valueDefault);
        }
        if ( value != null ) {
            attlist.append(" " + "\"" + value.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;") + "\"");
        }
        attlist.append("> ");
        // attlist keeps its content afterwards and serves as the written flag.
        write(attlist.toString());
    }
    

    // Helper methods

    /**
     * Indicates whether an element or attribute declaration has already been written since
     * the last {@link #setWriter(Writer)} call.
     * <br>
     * @return <tt>true</tt> if a declaration has been written, otherwise <tt>false</tt>.
     */
    public boolean hasWrittenDeclEvents() {
        // Relies on the buffers staying filled after each write and being cleared only by
        // setWriter.
        return ( elementDecl.length() != 0 || attlist.length() != 0 ); 
    }

    /**
     * Writes the given string to the registered Writer, if any.
     * @param str the string to write.
     * @throws SAXException wrapping any write problem.
     */
    private void write(String str) throws SAXException {
        // Without a writer the events are consumed silently.
        if ( writer == null ) {
            return;
        }
        try {
            writer.write(str);
        } catch (Exception e) {
            // Write failures become SAXExceptions so they abort the running parse.
            throw new SAXException(e);
        } 
    }
    
    /**
     * Writes the given characters to the registered Writer, if any.
     */
    private void write(char[] ch,int start, int length) throws SAXException {
        if ( writer == null ) {
            return;
        }
        try {
            writer.write(ch,start, length);
        } catch (Exception e) {
            throw new SAXException(e);
        } 
    }    
    
    /**
     * Indicates whether no element or attribute declaration has been written yet.
     * 
     * @return <tt>true</tt> if nothing has been written yet.
     */
    private boolean hasReceivedStartEvent() {
        return ( elementDecl.length() == 0 && attlist.length() == 0 ) ;
    }

    private Writer writer = null;    

    private StringBuffer elementDecl = null;
    private StringBuffer attlist = null;
    /**
     * Standard SAX2 property name under which a DeclHandler is registered with an XMLReader.
     */
    public static final String PROPERTY_ID = "http://xml.org/sax/properties/declaration-handler";
    
}
