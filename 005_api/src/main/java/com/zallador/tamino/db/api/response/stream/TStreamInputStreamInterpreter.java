package com.zallador.tamino.db.api.response.stream;

import com.zallador.tamino.db.api.common.TPreconditionViolation;
import com.zallador.tamino.db.api.io.TInputStream;
import com.zallador.tamino.db.api.io.TStreamHeader;
import com.zallador.tamino.db.api.objectModel.TXMLObject;
import com.zallador.tamino.db.api.objectModel.TXMLObjectModel;
import com.zallador.tamino.db.api.objectModel.sax.TSAXElementDefaultHandler;
import com.zallador.tamino.db.api.objectModel.sax.TSAXObjectModel;
import com.zallador.tamino.db.api.objectModel.stream.TStreamWritingDeclHandler;
import com.zallador.tamino.db.api.objectModel.stream.TStreamWritingLexicalHandler;
import com.zallador.tamino.db.api.response.TInputStreamInterpreter;
import com.zallador.tamino.db.api.response.TResponseInfoContent;
import com.zallador.tamino.db.api.response.TResponseQueryContent;
import com.zallador.tamino.db.api.response.TStreamInterpretException;
import com.zallador.tamino.db.api.response.sax.TSAXInputStreamInterpreter;

/**
 * <code>TStreamInputStreamInterpreter</code> provides a 
 * specialized input stream interpreter
 * which does not build object trees in main memory 
 * from an XML document stored
 * on a stream but instead only stores character
 * objects.
 * <p>
 * The stream is split into its top-level elements,
 * each of which is copied into a character stream
 * and turned into a <code>TXMLObject</code>.
 * 
 * @see com.zallador.tamino.db.api.response.stream
 * @see com.zallador.tamino.db.api.objectModel.stream
 */
public class TStreamInputStreamInterpreter extends TInputStreamInterpreter{
	
	protected static class StreamBasedSAXObjectModel extends TSAXObjectModel {
		public StreamBasedSAXObjectModel(TSAXElementDefaultHandler handler) {
			// Binds the TStreamElement class to the handler, so SAX parsing under this model
			// produces character-based elements.
			super("StreamBasedSAXObjectModel",null,StreamBasedSAXObjectModel.classForName("com.zallador.tamino.db.api.response.stream.TStreamElement"),null,handler);
		}
		static Class classForName(String className) {
            Class value;
            try {
                value=Class.forName(className);
            } catch (ClassNotFoundException cnfEx) {
                // The checked exception becomes an Error, because the constructor cannot declare
                // it.
                throw new NoClassDefFoundError(cnfEx.getMessage());
            }
			return(value);			
		}
	}

    /**
     * Creates an empty input stream interpreter.
     */
	public TStreamInputStreamInterpreter() {
		super();
		this.isInitialized = false;
	}

    /**
     * Accepts properties but ignores them.
     * <p>
     * 
     * @param name a <code>String</code> with the 
     * property key identifier
     * 
     * @param value a <code>Object</code> with the property value.
     */
     
    public void setProperty(String name, Object value){
    }
              
    
    /**
     * Returns the result as a object
     * holding XML object details.
     *
     * @return result in form of a <code>TResponseInfoContent</code>
     *
     * @see com.zallador.tamino.db.api.response.TResponseInfoContent#TResponseInfoContent
     */
     
    public TResponseInfoContent getResponseInfoContent(){

    	// Returns null until the first interpret call has created the SAX interpreter.
    	if (inputStreamInterpreter==null) {
    		return (null);
    	}
    	// the underlying SAX interpreter holds the info content because
    	// doInterpret(TInputStream) delegates the interpretation to it
    	return(inputStreamInterpreter.getResponseInfoContent());
    	
    }
    
	/**
     * Does the essential work of
     * the <code>TStreamInputStreamInterpreter</code>.
     * <p>
     * Please note
     * that each document available on the input
     * stream will be available using the <code>getResponseQueryContent</code>.
     * 
     * @param inputStream a <code>TInputStream</code>
     * 
     * @exception TStreamInterpretException a <code>TStreamInterpretException</code> is thrown 
     * when there was a problem while interpreting the input stream
     */
     
    protected void doInterpret(TInputStream inputStream) throws TStreamInterpretException {

    	// Setup is lazy, so the SAX interpreter and its handlers exist only from the first
    	// interpret call on.
    	if (!this.isInitialized) {
    		initialize();
    	}
    	
    	// Drops elements from a previous call, so they are not added to this response again.
    	resetInterpretState();
    	
    	TStreamHeader header = inputStream.getHeader();
 
    	inputStreamInterpreter.interpret(inputStream);

    	if ((elementDefaultHandler!=null) && 
    			(elementDefaultHandler.getFirstElement()!=null)) {
			// Collection and doctype come from the stream header and are applied to every object
			// of this response.
			setResponseQueryContent(elementDefaultHandler.getElementIterator(),header.getValue("X-API-Collection"),header.getValue("X-API-Doctype"));
    	}
	
    	// take over the text of the underlying response
		TResponseQueryContent rsc = inputStreamInterpreter.getResponseQueryContent();
		
    	// Text is taken over only when it is non-empty, so an empty text never overwrites the
    	// current one.
    	if ((rsc!=null) && (rsc.getText().length()>0)) {
        	getResponseQueryContent().setText(rsc.getText());
    	}
			
    }
 
    /**
     * Registers an event handler which does not store the incoming XML
     * input but puts it as character stream to TXMLObjects
     * <p>
     *
     */
	private void initialize() {
		try {
			this.inputStreamInterpreter = new TSAXInputStreamInterpreter();
			            
			// The writer starts as null and is set for each top-level element by the default
			// handler.
			this.elementDeclHandler = new TStreamWritingDeclHandler(null);
			
			this.inputStreamInterpreter.setProperty("http://xml.org/sax/properties/declaration-handler", this.elementDeclHandler);
			
			// The lexical handler gets the declaration handler, so both write to the same element.
			this.elementLexicalHandler = new TStreamWritingLexicalHandler(null, this.elementDeclHandler);
			
			this.inputStreamInterpreter.setProperty("http://xml.org/sax/properties/lexical-handler", this.elementLexicalHandler);
			
			this.elementDefaultHandler = new TStreamElementDefaultHandler(this.elementDeclHandler,this.elementLexicalHandler);

			this.inputStreamInterpreter.setProperty(TSAXElementDefaultHandler.SPECIFIER, this.elementDefaultHandler);			
			this.elementLexicalHandler.setDelegateHandler(this.elementDefaultHandler);

			// The model is registered with the same handler that receives the SAX events.
			TXMLObjectModel.register(new StreamBasedSAXObjectModel(this.elementDefaultHandler));		
			this.isInitialized = true;

		} catch (Exception e) {
			// Any setup failure surfaces as this precondition violation, naming the exception.
			throw new TPreconditionViolation("Problems setting up the stream interpreter: " + e);
		}		
		
    }

	private void resetInterpretState() {
		this.elementDefaultHandler.clear();
	}

	private void setResponseQueryContent(java.util.Iterator elements, String collection, String doctype) throws TStreamInterpretException {
		if (elements!=null && elements.hasNext()) {
			TResponseQueryContent rsc = getResponseQueryContent();				
			java.io.Reader inputReader = null;
			
			try {
				while(elements.hasNext()){					
					TStreamElement streamElement = (TStreamElement) elements.next();
					// Each call copies the element's whole buffer into a new reader.
					inputReader = streamElement.getCharacterInputStream();
			        TXMLObject xmlObject = TXMLObject.newInstance(inputReader);
			        xmlObject.setCollection(collection);
			        xmlObject.setDoctype(doctype);
					rsc.add(xmlObject);
				}
		    } catch (java.io.IOException ioEx) {
		    	// The first failing element ends the loop; objects already added stay in the
		    	// response content.
		    	throw new TStreamInterpretException("Problem when building TXMLObject from Tamino input stream!", ioEx);
		    }
		}								
	}													 
	
	private boolean isInitialized                             = false;

	private TStreamElementDefaultHandler elementDefaultHandler                       = null;
	private TStreamWritingDeclHandler elementDeclHandler                   = null; 
	private TStreamWritingLexicalHandler elementLexicalHandler             = null;

	private TSAXInputStreamInterpreter inputStreamInterpreter = null;
	
}
