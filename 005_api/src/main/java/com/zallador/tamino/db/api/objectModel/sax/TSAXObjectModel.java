package com.zallador.tamino.db.api.objectModel.sax;

import com.zallador.tamino.db.api.common.TContractVerifier;
import com.zallador.tamino.db.api.objectModel.TXMLObjectModel;

import org.xml.sax.ext.DeclHandler;
import org.xml.sax.ext.LexicalHandler;

/**
 * The SAX object model implementation which can handle both, documents
 * implementing interface {@link TSAXDocument} as well as elements
 * implementing interface {@link TSAXElement}.  
 * <p/>
 * The object model uses {@link com.zallador.tamino.db.api.objectModel.sax.TSAXAdapter}
 * as adapter and the SAX input stream interpreter. Clients can bind SAX default
 * handlers (extending
 * {@link com.zallador.tamino.db.api.objectModel.sax.TSAXDocumentDefaultHandler}
 * or {@link com.zallador.tamino.db.api.objectModel.sax.TSAXElementDefaultHandler})
 * which are set as properties.
 * <p/>
 * This class provides method <i>setDeclHandler</i> to
 * register an {@link org.xml.sax.ext.DeclHandler} and method <i>setLexicalHandler</i> to
 * register an {@link org.xml.sax.ext.LexicalHandler}.
 */
public class TSAXObjectModel extends TXMLObjectModel{

	/**
	 * Creates a new SAX object model instance.
	 */
	public TSAXObjectModel(
		String specifier,
		Class sAXDocumentClass,
		Class sAXElementClass,
		TSAXDocumentDefaultHandler documentDefaultHandler,
		TSAXElementDefaultHandler elementDefaultHandler) {
		// Adapter and interpreter classes are looked up by name on the first construction and then
		// cached. A missing class surfaces as NoClassDefFoundError.
		super(   specifier, 
			     sAXDocumentClass, 
			     sAXElementClass, 
				 adapterClass == null ? (adapterClass = classForName("com.zallador.tamino.db.api.objectModel.sax.TSAXAdapter")) : adapterClass,
				 interpreterClass == null ? (interpreterClass = classForName("com.zallador.tamino.db.api.response.sax.TSAXInputStreamInterpreter")) : interpreterClass);
		// The checks follow the super call because Java requires it first. A null class passes;
		// otherwise it must implement TSAXDocument.
		TContractVerifier.precondition(
			(sAXDocumentClass == null) || (documentClass == null ? (documentClass = classForName("com.zallador.tamino.db.api.objectModel.sax.TSAXDocument")) : documentClass).isAssignableFrom(sAXDocumentClass),
			"Handed Document Class is not assignment compatible to the interface TSAXDocument!");
		// Likewise a null element class passes; otherwise it must implement TSAXElement.
		TContractVerifier.precondition(
			(sAXElementClass == null) || (elementClass == null ? (elementClass = classForName("com.zallador.tamino.db.api.objectModel.sax.TSAXElement")) : elementClass).isAssignableFrom(sAXElementClass),
			"Handed Element Class is not assignment compatible to the interface TSAXElement!");
		// Each handler is registered under the SPECIFIER of its abstract base class. A null
		// handler is simply not registered.
		if (documentDefaultHandler != null) {
			setProperty(TSAXDocumentDefaultHandler.SPECIFIER, documentDefaultHandler);
		}
		if (elementDefaultHandler != null) {
			setProperty(TSAXElementDefaultHandler.SPECIFIER, elementDefaultHandler);
		}
	}

	
	/**
	 * Registers a {@link org.xml.sax.ext.DeclHandler}.
	 * @param declHandler the declaration event handler to be registered under its actual class name.
	 */
	public void setDeclHandler(DeclHandler declHandler) {
		// The key is the handler's concrete class name. A null handler throws NullPointerException
		// here.
		setProperty(declHandler.getClass().getName(), declHandler);
	}
	
	/**
	 * Registers a {@link org.xml.sax.ext.LexicalHandler}.
	 * @param lexicalHandler the lexical event handler to be registered under its actual class name.
	 */
	public void setLexicalHandler(LexicalHandler lexicalHandler) {
		// Same keying by concrete class name as for declaration handlers.
		setProperty(lexicalHandler.getClass().getName(), lexicalHandler);
	}

	static Class adapterClass;
	static Class interpreterClass;
	static Class documentClass;
	static Class elementClass;
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException ex) {
			throw new NoClassDefFoundError(ex.getMessage());
		}
	}
	
}
