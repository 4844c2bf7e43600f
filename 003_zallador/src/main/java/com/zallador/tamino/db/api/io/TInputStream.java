package com.zallador.tamino.db.api.io;

import com.zallador.common.instrumentation.logging.Level;
import com.zallador.common.instrumentation.logging.Logger;
import com.zallador.common.instrumentation.logging.LoggerFactory;
import com.zallador.common.instrumentation.logging.LoggerUtil;
import com.zallador.tamino.db.api.accessor.TAccessorMessages;
import com.zallador.tamino.db.api.command.TCommandStatement;
import com.zallador.tamino.db.api.common.TException;
import com.zallador.tamino.db.api.message.TResourceId;
import com.zallador.tamino.db.api.namespace.TInoNamespace;
import com.zallador.tamino.db.api.objectModel.dom.TDomMessages;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * <p>This is the response stream class being send when the server
 * responses to an operation.<p>
 * <p>it might be possible, that the stream that we get have already
 * problems with the data being send. If so the {@link #hasFailureException} returns
 * true and the exception that occurred is returned by
 * {@link #getFailureException()}.</p>
 * <p>It should always be closed whenever it is not needed anymore.
 * </p>
 */
public class TInputStream extends FilterInputStream {

	/**
	 * standard constructor for knowing about the header elements of
	 * the response stream.
	 */
	public TInputStream(final InputStream anInputStream,
			final TStreamHeader aHeader) {
		// The same stream is also kept in inputStream. finalize, the handle lookups and
		// createTException read it directly rather than through the filter.
		super(anInputStream);
		inputStream = anInputStream;
		header      = aHeader;
		failureException  = null;
	}

	/**
	 * constructor to be used if the response carries a failure
	 * exception instead of data.
	 */
	public TInputStream(final  Exception anException,
			final  TStreamHeader aHeader) {
		// therefore we do not have any data stream: pass null.
		super(null);
		// Without a data stream isGiven returns false and finalize has nothing to close.
		inputStream = null;
		// reference, not clone!
		header            = aHeader;
		failureException  = anException;
	}

	/**
	 * @return the header of this stream.
	 */
	public TStreamHeader getHeader() {
		return header;
	}

	/**
	 * @return the exception of this streams or {@code null}
	 * if no error occurred.
	 */
	public Exception getFailureException() {
		return failureException;
	}

	/**
	 * Evaluates the question, whether information is set or not.
	 * @return <code>true</code> if the input stream contains data,
	 *         <code>false</code> if it contains none.
	 */
	public boolean isGiven() {
		return (inputStream != null);
	}
	/**
	 * Evaluates the question, whether the input stream has a return value.
	 * Indeed a return value can be set in the header, but it can have the
	 * less informative empty value. In this case the return value is not
	 * displayed to the outside.
	 *
	 * @return  <code>true</code> if the input stream has a return value
	 *           <code>false</code> otherwise
	 */
	public boolean hasReturnValue() {
		// An empty return value counts as absent; see TStreamHeader.hasValue.
		return header.hasValue(TStreamHeader.RETURN_VALUE);
	}

	/**
	 * Returns the return value of stream, if there is one.
	 *
	 * @return  string containing return value
	 *
	 * @see  #hasReturnValue()
	 */
	public String getReturnValue(){
		return header.getValue(TStreamHeader.RETURN_VALUE);
	}

	/**
	 * Evaluates the question, whether there is information about
	 * an object id in the header or not.
	 *
	 * @return  <code>true</code> if the header has information about an object id,
	 *          <code>false</code> otherwise
	 */
	public boolean hasFirstObjectId(){
		return header.hasValue(TStreamHeader.ID);
	}
	/**
	 * Returns the object id entry in the header of the TInputStream.
	 *
	 * @return                       String with object-ID, or {@code null}
	 *
	 * @see  #hasFirstObjectId()
	 */
	public String getFirstObjectId(){
		return header.getValue(TStreamHeader.ID);
	}

	/**
	 * Evaluates the question, whether the Input stream has object content.
	 * @return <code>true</code> if the header holds an id, a collection and
	 *         a doctype, <code>false</code> otherwise
	 */
	public boolean hasObjectContent() {
		// All three header fields must be present and non-empty.
		return   header.hasValue( TStreamHeader.ID )
		&& header.hasValue( TStreamHeader.COLLECTION )
		&& header.hasValue( TStreamHeader.DOCTYPE );
	}

	/**
	 * Returns the command statement of this stream.
	 *
	 * @return TCommandStatement, or {@code null} if none is set
	 */
	public TCommandStatement getCommandStatement() {
		return commandStatement;
	}

	public void setCommandStatement( TCommandStatement aCommandStatement ) {
		commandStatement = aCommandStatement;
	}

	public boolean hasCommandStatement() {
		return commandStatement != null;
	}

	/**
	 * Evaluates the question, if the Input Stream contains a failure exception
	 * or not.
	 */
	public boolean hasFailureException() {
		return (failureException != null );
	}
	/**
	 * This method MUST be called after this stream has been used, so
	 * all the resources for it are freed.
	 * @see #getFailureException()
	 */
	public void close() throws IOException {
		// The close listener runs in the finally block, so it is notified even when closing the
		// stream throws. It is cleared afterwards, so a second close does not notify again.
		try {
			if (in != null)
				super.close();
		} catch ( final IOException anIOException ) {
			throw anIOException;
		}
		finally{
			if (logger.isLoggable( Level.INFO ))
				logger.info( "TInputStream has been closed!" );

			// call the close listener once, if a listener exists.
			if(closeListener != null) {
				closeListener.closed(this);
				closeListener = null;
			}
		}
	}

	/**
	 * Only the first listener is kept; later ones are ignored with a warning.
	 */
	public void addCloseListener(final TInputStreamCloseListener listener ) {
		if (closeListener == null ) {
			closeListener = listener;
		} else {
			if (logger.isLoggable( Level.WARNING ))
				logger.warning( "attempt to set a 2nd CloseListener!" );
		}
	}

	/**
	 * Closes the underlying stream, if one was given.
	 * @see #close()
	 * @see Object#finalize()
	 */
	protected void finalize()
	throws Throwable {
		// Closes the raw stream directly, so the close listener is not called here. Any failure is
		// only logged.
		try {
			if ( inputStream != null ) {
				inputStream .close();
			}
		} catch ( final Throwable e ) {
			if (logger.isLoggable( Level.WARNING ))
				logger.warning( "finalizing TInputStream failed with " + e);
		}
	}

	/**
	 * Searches for a cursor tag in this input stream and returns the
	 * handle attribute.
	 *
	 * @return String   handle value
	 * @throws TException
	 */
	public String getCursorHandle() throws TException {
		// The stream is marked before parsing and reset afterwards so its content can be read
		// again, which needs a stream with mark/reset support. Any failure, that one included, is
		// wrapped as TAJODE0701. The break only leaves the attribute loop, so parsing runs to the
		// end and the last cursor element with a handle wins. Returns null if there is none.
		String       handle = null;

		try{
			inputStream.mark(0);
			final javax.xml.stream.XMLStreamReader parser = xmlInputFactory.createXMLStreamReader(inputStream);
			int                    event;
			for (event = parser.next(); event != javax.xml.stream.XMLStreamReader.END_DOCUMENT; event = parser.next()) {
				switch (event) {
				case javax.xml.stream.XMLStreamReader.START_ELEMENT:
					final String elementName = parser.getLocalName();
					if(elementName.equals(TInoNamespace.CURSOR.getName())){

						for(int i = 0; i < parser.getAttributeCount(); i++){
							if(parser.getAttributeLocalName(i).equals(TInoNamespace.HANDLE.getName())){
								handle = parser.getAttributeValue(i);
								break;
							}
						}
					}

				}
			}
			inputStream.reset();

			return handle;
		}catch(Exception e){
			throw new TException(new TDomMessages().createTResourceId(java.util.Locale.getDefault(), "TAJODE0701"),
					e, java.util.Locale.getDefault());
		}
	}
	/*
	 * For a xQuery to give the handle it looks differently like
	 * for a xQL doc getting the handle
	 */
	/**
	 * Searches for a prepare tag in this input stream and returns the
	 * handle attribute.
	 *
	 * @return String   handle value
	 * @throws TException
	 */
	public String getPreparedHandle() throws TException {
		String       prepareHandle = null;

		try{

			// Same mark/reset rule and last-match-wins behaviour as getCursorHandle.
			inputStream.mark(0);

			final javax.xml.stream.XMLStreamReader parser = xmlInputFactory.createXMLStreamReader(inputStream);
			int                    event;
			for (event = parser.next(); event != javax.xml.stream.XMLStreamReader.END_DOCUMENT; event = parser.next()) {
				switch (event) {
				case javax.xml.stream.XMLStreamReader.START_ELEMENT:
					final String elementName = parser.getLocalName();
					if(elementName.equals(TInoNamespace.QUERY.getName())){

						for(int i = 0; i < parser.getAttributeCount(); i++){
							if(parser.getAttributeLocalName(i).equals(TInoNamespace.HANDLE.getName())){
								prepareHandle = parser.getAttributeValue(i);
								break;
							}
						}
					}

				}
			}
			inputStream.reset();
			// Unlike getCursorHandle, a missing query handle gives an empty string, not null.
			if(prepareHandle == null)
				prepareHandle = "";
			return prepareHandle;
		}catch(Exception e){
			throw new TException(new TDomMessages().createTResourceId(java.util.Locale.getDefault(), "TAJODE0701"),
					e, java.util.Locale.getDefault());
		}
	}

	/**
	 * Parses the ino message of this stream and creates a TException
	 * out of it.
	 */
	public TException createTException(){
		// Parses the whole stream without mark/reset, so its content is consumed.
		final javax.xml.parsers.DocumentBuilderFactory docBuilderFactory  = javax.xml.parsers.DocumentBuilderFactory.newInstance();
		docBuilderFactory.setNamespaceAware(true);
		// no DOCTYPE, so no external entities are resolved
		try {
			// Refuses any DOCTYPE. A parser that does not know this feature falls back to not
			// expanding entity references.
			docBuilderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (final javax.xml.parsers.ParserConfigurationException unsupported) {
			docBuilderFactory.setExpandEntityReferences(false);
		}
		org.w3c.dom.Document document         = null;

		try{
			final javax.xml.parsers.DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
			document = docBuilder.parse(inputStream);
		}catch(Exception e){
			// A parse failure is returned as the TAJODE0701 exception rather than thrown.
			return new TException(new TDomMessages().createTResourceId(java.util.Locale.getDefault(), "TAJODE0701"),
					e, java.util.Locale.getDefault());
		}

		String returnValue = null;
		// Lookups use the qualified name, so they match only when the document uses the same
		// prefix as TInoNamespace. A missing element leaves its parameter null.
		org.w3c.dom.Element messageElement = (org.w3c.dom.Element)document.getElementsByTagName(TInoNamespace.MESSAGE.getQualifiedName()).item(0);
		if(messageElement != null)
			returnValue = messageElement.getAttribute(TInoNamespace.RETURN_VALUE.getQualifiedName());

		String inoCode = null;
		String messageText = null;
		org.w3c.dom.Element messageTextElement = (org.w3c.dom.Element)document.getElementsByTagName(TInoNamespace.MESSAGE_TEXT.getQualifiedName()).item(0);

		if(messageTextElement != null){
			inoCode = messageTextElement.getAttribute(TInoNamespace.CODE.getQualifiedName());
			if(messageTextElement.getFirstChild() != null)
				messageText = messageTextElement.getFirstChild().getNodeValue();
		}


		String messageLineText = null;
		org.w3c.dom.Element messageLineElement = (org.w3c.dom.Element)document.getElementsByTagName(TInoNamespace.MESSAGE_LINE.getQualifiedName()).item(0);
		if(messageLineElement != null && messageLineElement.getFirstChild() != null)
			messageLineText = messageLineElement.getFirstChild().getNodeValue();

		// Builds the id "TAJACE0006". Its parameters are, in order, the return value, ino code,
		// message text and message line.
		final String  messagePrefix     = "TAJA" + "CE";
		final String  messageId         = "0006";
		final String  message           = messagePrefix + messageId;
		final TAccessorMessages messages        = new TAccessorMessages();
		final TResourceId       resourceId      = messages.createTResourceId( java.util.Locale.getDefault(), message);
		resourceId.setParams(new Object[] {returnValue, inoCode, messageText, messageLineText});
		return new TException(resourceId, java.util.Locale.getDefault());
	}

	/** The header of the response.*/
	private TStreamHeader header = null;
	/** The  stream of content that is responded. */
	private java.io.InputStream inputStream = null;
	/** A factory to generate the stram reader. */
	private javax.xml.stream.XMLInputFactory xmlInputFactory = new com.ctc.wstx.stax.WstxInputFactory();
	{
		// no DTD processing, so no external entities are resolved
		xmlInputFactory.setProperty(javax.xml.stream.XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);
	}
	/** An {@link Exception} that happened during transferring
	 * data. */
	private Exception failureException = null;

	/** A close listener. */
	private TInputStreamCloseListener closeListener = null;

	private TCommandStatement commandStatement = null;


	private static final String                               LOG_NAME = LoggerUtil.getThisClassName();

	private static final Logger logger = LoggerFactory.getLogger( LOG_NAME, "$Revision: 1.19 $" );
}
