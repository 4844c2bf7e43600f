/*
 * Interprets a response stream by running it through a SAX interpreter wired to a
 * TStreamElementDefaultHandler, then turning each captured top-level element into a TXMLObject in
 * the response query content. The SAX interpreter, its declaration and lexical handlers and the
 * element handler are built together on the first interpret call and reused afterwards. The
 * element handler is cleared before each run. Collection and doctype for every object come from
 * the stream header, and setup also registers a stream-based SAX object model with
 * TXMLObjectModel.
 */
package com.zallador.tamino.db.api.response.stream;

import com.zallador.common.instrumentation.contract.Precondition;
import com.zallador.common.instrumentation.logging.Logger;
import com.zallador.common.instrumentation.logging.LoggerFactory;
import com.zallador.common.instrumentation.logging.LoggerUtil;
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

public class TStreamInputStreamInterpreter extends TInputStreamInterpreter {

  public TStreamInputStreamInterpreter() {
    isInitialized = false;
  }

  /**
   * Any property passed here is discarded; the SAX interpreter's properties are fixed in
   * initialize.
   */
  public void setProperty(String propertyId, Object value) {

  }

  public TResponseInfoContent getResponseInfoContent() {
    // Returns null until the first interpret call has built the SAX interpreter.
    if (inputStreamInterpreter == null) {
      return null;
    }
    else {
      return (inputStreamInterpreter.getResponseInfoContent());
    }
  }

  protected void doInterpret(TInputStream inputStream)
      throws TStreamInterpretException {
    // Setup happens lazily on the first call; if it threw, isInitialized stays false and the next
    // call tries again.
    if (!isInitialized) {
      initialize();
    }

    // clear the state of the interpreter
    resetInterpretState();

    // interpret the input stream
    TStreamHeader header = inputStream.getHeader();
    inputStreamInterpreter.interpret(inputStream);
    // Query content is filled only if parsing produced at least one top-level element.
    if ((elementDefaultHandler != null)
        && (elementDefaultHandler.getFirstElement() != null)) {
      setResponseQueryContent(elementDefaultHandler.getElementIterator(), header
          .getValue("X-API-Collection"), header.getValue("X-API-Doctype"));
    }

    // Obtain parsing infos from the interpreter and fill them into the query
    // content
    TResponseQueryContent rc = inputStreamInterpreter.getResponseQueryContent();
    // Text from the SAX interpreter overwrites this content's text only when that content exists
    // and its text is non-empty.
    if ((rc != null) && (rc.getText().length() > 0)) {
      getResponseQueryContent().setText(rc.getText());
    }
  }

  private void initialize() {
    try {
      inputStreamInterpreter = new TSAXInputStreamInterpreter();
      elementDeclHandler = new TStreamWritingDeclHandler(null);
      // Order matters: the lexical handler needs the declaration handler, and the element handler
      // needs both. The lexical handler is pointed back at the element handler as its delegate
      // only once that handler exists.
      inputStreamInterpreter.setProperty(
          "http://xml.org/sax/properties/declaration-handler", elementDeclHandler);
      elementLexicalHandler = new TStreamWritingLexicalHandler(null,
          elementDeclHandler);
      inputStreamInterpreter.setProperty(
          "http://xml.org/sax/properties/lexical-handler", elementLexicalHandler);
      elementDefaultHandler = new TStreamElementDefaultHandler(elementDeclHandler,
          elementLexicalHandler);
      inputStreamInterpreter.setProperty(TSAXElementDefaultHandler.SPECIFIER,
          elementDefaultHandler);
      elementLexicalHandler.setDelegateHandler(elementDefaultHandler);
      TXMLObjectModel.register(new StreamBasedSAXObjectModel(elementDefaultHandler));
      isInitialized = true;
    }
    catch (Exception exception) {
      // Any setup exception is passed to a failed Precondition.check together with its message.
      Precondition.check(false,
          "Problems setting up the stream interpreter: " + exception);
    }
  }

  private void resetInterpretState() {
    elementDefaultHandler.clear();
  }

  private void setResponseQueryContent(Iterator elementIterator, String collection,
                                       String doctype)
      throws TStreamInterpretException {
    // For a response with two top-level elements this adds two TXMLObjects in parse order, both
    // with the same collection and doctype.
    if ((elementIterator != null) && elementIterator.hasNext()) {
      TResponseQueryContent responseQueryContent = getResponseQueryContent();
      try {
        while (elementIterator.hasNext()) {
          TStreamElement element = (TStreamElement) elementIterator.next();
          TXMLObject xmlObject = TXMLObject.newInstance(element
              .getCharacterInputStream());
          xmlObject.setCollection(collection);
          xmlObject.setDoctype(doctype);
          responseQueryContent.add(xmlObject);
        }
      }
      catch (IOException ioException) {
        // Reading an element's buffer can fail with IOException, which is wrapped with message
        // TAJRTE1401.
        throw new TStreamInterpretException(TResponseStreamMessages.TAJRTE1401,
            ioException);
      }
    }
  }

  /**
   * Object model handed to TXMLObjectModel.register; it names TStreamElement as its element class
   * and shares the interpreter's element handler.
   */
  protected static class StreamBasedSAXObjectModel extends TSAXObjectModel {

    public StreamBasedSAXObjectModel(TSAXElementDefaultHandler elementDefaultHandler) {
      super("StreamBasedSAXObjectModel", null,
          (streamElementClass == null ? (streamElementClass = loadClass("com.zallador.tamino.db.api.response.stream.TStreamElement"))
              : streamElementClass), null, elementDefaultHandler);
    }

    static Class streamElementClass;

    static Class loadClass(String class_name)
    {
      try {
        return Class.forName(class_name);
      } catch (ClassNotFoundException e) {
        throw new NoClassDefFoundError(e.getMessage());
      }
    }

  }

  private boolean isInitialized = false;
  private TStreamElementDefaultHandler elementDefaultHandler = null;
  private TStreamWritingDeclHandler elementDeclHandler = null;
  private TStreamWritingLexicalHandler elementLexicalHandler = null;
  private TSAXInputStreamInterpreter inputStreamInterpreter = null;

  /* Logging */
  private final static String LOG_NAME = LoggerUtil.getThisClassName();

  /**
   * Class-wide logger obtained from LoggerFactory under LOG_NAME.
   */
  private static Logger logger = LoggerFactory.getLogger(
      LOG_NAME, "$Revision: 1.10 $");;
  
}
