package com.zallador.tamino.db.api.objectModel.sax;

import com.zallador.common.instrumentation.contract.Precondition;
import com.zallador.tamino.db.api.objectModel.TXMLObjectModel;
import com.zallador.tamino.db.api.response.sax.TSAXInputStreamInterpreter;

import org.xml.sax.ext.DeclHandler;
import org.xml.sax.ext.LexicalHandler;

/**
 * The SAX XML object model
 *
 */
public class TSAXObjectModel extends TXMLObjectModel {

	/**
	 * Constructor.
	 * @param specifier The specifier.
	 * @param saxDocumentClass The Documentclass class.
	 * @param saxElementClass The Elementclass class.
	 * @param documentDefaultHandler The Documentdefaulthandler handler
	 * @param elementDefaultHandler The Elementdefaulthandler handler
	 */
	public TSAXObjectModel(String specifier, Class saxDocumentClass, Class saxElementClass, TSAXDocumentDefaultHandler documentDefaultHandler, TSAXElementDefaultHandler elementDefaultHandler) {

		// Registers TSAXAdapter and the SAX response interpreter for the given document and
		// element classes.
		super(specifier, saxDocumentClass, saxElementClass, TSAXAdapter.class, TSAXInputStreamInterpreter.class);

		// some additional argument checking
		Precondition.check((saxDocumentClass == null) || TSAXDocument.class.isAssignableFrom(saxDocumentClass), "Handed Document Class is not assignment compatible to the interface TSAXDocument!");
		// Null classes pass the check. A class that is given must implement TSAXDocument or
		// TSAXElement respectively.
		Precondition.check((saxElementClass == null) || TSAXElement.class.isAssignableFrom(saxElementClass), "Handed Element Class is not assignment compatible to the interface TSAXElement!");

		// provide document handler properties
		if (documentDefaultHandler != null)
			setProperty(TSAXDocumentDefaultHandler.SPECIFIER, documentDefaultHandler);
		// Handlers are stored as properties under their SPECIFIER keys; TSAXAdapter.setProperty
		// picks up the document handler by that key.
		if (elementDefaultHandler != null)
			setProperty(TSAXElementDefaultHandler.SPECIFIER, elementDefaultHandler);
	}

	/**
	 * Registers a declaration handler as property.
	 *
	 * @param declHandler
	 *            the declaration handler
	 */
	public void setDeclHandler(DeclHandler declHandler) {

		// Keyed by the handler's runtime class name; a null handler throws NullPointerException
		// from getClass().
		setProperty(declHandler.getClass().getName(), declHandler);
	}

	/**
	 * Registers a lexical handler as property.
	 *
	 * @param lexicalHandler
	 *            the lexical handler
	 */
	public void setLexicalHandler(LexicalHandler lexicalHandler) {

		// Keyed by the handler's runtime class name; a null handler throws NullPointerException
		// from getClass().
		setProperty(lexicalHandler.getClass().getName(), lexicalHandler);
	}
}
