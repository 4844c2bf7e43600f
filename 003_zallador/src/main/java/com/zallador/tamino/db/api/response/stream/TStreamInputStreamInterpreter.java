/*
 * Interprets a response stream by handing the parse to a SAX interpreter whose declaration,
 * lexical and default handlers write each top-level element out as text. On first use, initialize
 * wires these handlers together and registers an object model built around the default handler.
 * Each doInterpret then clears that handler, runs the parse, and turns every collected element
 * into a TXMLObject tagged with the collection and doctype from the header. Any non-empty text in
 * the delegate's query content is copied into this interpreter's own query content.
 */
package com.zallador.tamino.db.api.response.stream;

import com.zallador.common.instrumentation.contract.Precondition;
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

import java.io.IOException;
import java.util.Iterator;

public class TStreamInputStreamInterpreter extends TInputStreamInterpreter
{
	public TStreamInputStreamInterpreter()
	{
		isInitialized = false;
	}


	/*************************
	 * interface inherited from TInputStreamInterpreter *
	 *************************/

	public void setProperty( String key, Object value)
	{
	}

	public TResponseInfoContent getResponseInfoContent()
	{
		// Null until the first doInterpret has run initialize.
		if ( inputStreamInterpreter == null)
			return null;
		return inputStreamInterpreter.getResponseInfoContent();
	}


 	/*************************
	 * method does not return but fills TResponseQueryContent with the XML objects read from the stream
 	 *************************/

	protected void doInterpret( TInputStream inputStream) throws TStreamInterpretException
	{
		// initialize object model
		if ( ! isInitialized)
			initialize();
			
		// reset before interpreting
		resetInterpretState();
		
		// The collection and doctype given to each object come from this header's X-INO-Collection
		// and X-INO-Doctype values.
		TStreamHeader header = inputStream.getHeader();
		inputStreamInterpreter.interpret( inputStream);
		
        	// in case we have a default handler with an element
		if ( elementDefaultHandler != null && elementDefaultHandler.getFirstElement() != null) {
			setResponseQueryContent( elementDefaultHandler.getElementIterator(), header.getValue("X-INO-Collection"), header.getValue("X-INO-Doctype"));
		}
		
		// in case we have a response query content, independant of the default handler with an element
		TResponseQueryContent rc = inputStreamInterpreter.getResponseQueryContent();
		// Only non-empty text is copied, so an empty delegate text leaves this interpreter's query
		// text as it was.
		if (rc != null && rc.getText().length() > 0) {
			getResponseQueryContent().setText(rc.getText());
		}
	}


	/*************************
	 * private stuff *
	 *************************/

	private void initialize()
	{
		try
		{
			inputStreamInterpreter = new TSAXInputStreamInterpreter();

			// create Handler
    			elementDeclHandler = new TStreamWritingDeclHandler( null);
			// The declaration handler starts with no writer; the default handler points it at each
			// element's buffer as that element begins.
			inputStreamInterpreter.setProperty( "http://xml.org/sax/properties/declaration-handler", elementDeclHandler);

    			elementLexicalHandler = new TStreamWritingLexicalHandler( null, elementDeclHandler);
			inputStreamInterpreter.setProperty( "http://xml.org/sax/properties/lexical-handler", elementLexicalHandler);

			// The default handler is built after the other two because its constructor takes both
			// of them.
			elementDefaultHandler = new TStreamElementDefaultHandler( elementDeclHandler, elementLexicalHandler);
			inputStreamInterpreter.setProperty( TSAXElementDefaultHandler.SPECIFIER, elementDefaultHandler);

			// The delegate can only be set here, once the default handler exists, because that
			// handler needed the lexical handler first.
			elementLexicalHandler.setDelegateHandler( elementDefaultHandler);

			// register object model
			TXMLObjectModel.register( new StreamBasedSAXObjectModel( elementDefaultHandler));
			// Set only after every step succeeds; on an exception, Precondition.check(false, ...)
			// is called with the cause in its message, and the flag stays false.
			isInitialized = true;
		}
		catch( Exception exception)
		{
			Precondition.check( false, "Problems setting up the stream interpreter: " + exception);
		}
	}

	private void resetInterpretState()
	{
		// Drops the elements from the previous response, so each call reports only its own
		// objects.
		elementDefaultHandler.clear();
	}

	private void setResponseQueryContent( Iterator elementIterator, String collection, String doctype) throws TStreamInterpretException
	{
		// Leaves the query content untouched when the parse produced no elements.
		if ( elementIterator == null  || !elementIterator.hasNext())
			return;

		TResponseQueryContent responseQueryContent = getResponseQueryContent();

		try
		{
			while( elementIterator.hasNext())
			{
				TStreamElement element = (TStreamElement)elementIterator.next();
				// Reading the text closes the element's writer, so each element can be turned into
				// an object only once.
				TXMLObject xmlObject = TXMLObject.newInstance( element.getCharacterInputStream());

				// set the attributes
				xmlObject.setCollection( collection);
				xmlObject.setDoctype( doctype);

				// add to object list
				responseQueryContent.add( xmlObject);
			}
		}
		catch( IOException ioException)
		{
			// An IOException while reading an element's text is rethrown as a
			// TStreamInterpretException with the interpreter's locale.
			throw new TStreamInterpretException( TResponseStreamMessages.TAJRTE1401, ioException, getLocale());
		}
	}

	protected static class StreamBasedSAXObjectModel extends TSAXObjectModel
	{
		public StreamBasedSAXObjectModel( TSAXElementDefaultHandler elementDefaultHandler)
		{
			// Registers TStreamElement as the element class and passes in the handler that
			// produces those elements.
			super( "StreamBasedSAXObjectModel", null, TStreamElement.class, null, elementDefaultHandler);
		}
	}

//
// private stuff
//

	private boolean isInitialized = false;
	private TStreamElementDefaultHandler elementDefaultHandler = null;
	private TStreamWritingDeclHandler elementDeclHandler = null;
	private TStreamWritingLexicalHandler elementLexicalHandler = null;
	/**
	 * The SAX delegate that does the parsing; it is created in initialize and is null before then.
	 */
	private TSAXInputStreamInterpreter inputStreamInterpreter = null;
}
