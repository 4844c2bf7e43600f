package com.zallador.tamino.db.api.connection;

import com.zallador.common.instrumentation.contract.Postcondition;
import com.zallador.common.instrumentation.contract.Precondition;
import com.zallador.common.instrumentation.logging.Level;
import com.zallador.common.instrumentation.logging.Logger;
import com.zallador.common.instrumentation.logging.LoggerFactory;
import com.zallador.common.instrumentation.logging.LoggerUtil;
import com.zallador.tamino.db.api.accessor.TAccessorException;
import com.zallador.tamino.db.api.accessor.TGenericAccessor;
import com.zallador.tamino.db.api.command.TCommand;
import com.zallador.tamino.db.api.command.TCommandStatement;
import com.zallador.tamino.db.api.common.TAccessFailureException;
import com.zallador.tamino.db.api.io.TInputStream;
import com.zallador.tamino.db.api.io.TStreamHeader;
import com.zallador.tamino.db.api.namespace.TInoNamespace;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Base of the per-mode strategies a TTransactionModeCoordinator switches between. Parameters,
 * session state and the accessor are always read from the coordinator passed in here, so every
 * mode of one coordinator shares them.
 */
public abstract class TTransactionMode implements TTransaction {
	private TTransactionParameters transactionParameters = null;
	private TSessionState sessionState = null;
	private boolean isReleased = false;

	private TTransactionModeCoordinator transactionModeCoordinator = null;

	public TTransactionMode(TTransactionModeCoordinator transactionModeCoordinator) {
		this.transactionModeCoordinator = transactionModeCoordinator;
	}

	/**
	 * Method called to ask transaction mode for an update by session properties stored 
	 * within a Tamino response.
	 * @param inputStream Response stream containing update properties.
	 * @throws TTransactionModeUpdateException
	 */
	public void update(TInputStream inputStream) throws TTransactionModeUpdateException{
		// If the response header cannot be applied, there are three outcomes. With a response
		// body, the server's message is parsed and wrapped under TAJCNE0208. If that parsing
		// fails, the original update error is wrapped under TAJCNE0209. Without a body, TAJCNE0210
		// is used.
		try{
			doUpdate(inputStream.getHeader());
		}catch(TSessionStateUpdateException sessionStateUpdateException){
			if(logger.isLoggable(Level.WARNING)){
				logger.warning(
					"Transaction mode cannot be updated." + sessionStateUpdateException);
			}
			// Only a response that carries a body can hold a server message worth parsing.
			if(inputStream.isGiven()){
				TAccessFailureException accessFailureException;
				try{
					accessFailureException = obtainTaminoFailure(inputStream);
				}catch (Exception exception) {
					throw new TTransactionModeUpdateException(
						TConnectionMessages.TAJCNE0209, 
						sessionStateUpdateException);
				}
				throw new TTransactionModeUpdateException(
					TConnectionMessages.TAJCNE0208, 
					accessFailureException);
		   	}
			throw new TTransactionModeUpdateException(
				TConnectionMessages.TAJCNE0210, 
				sessionStateUpdateException);
		}
	}
	protected abstract void doUpdate(TStreamHeader streamHeader) throws TSessionStateUpdateException;
	
	/**
	 * Method called to get transaction mode implementation
	 * specific statement representation for command transmission.
	 * @param commandStatement Command statement by writer.
	 */
	public abstract void writeTo(TCommandStatement commandStatement);
	
	/**
	 * Method called to get transaction mode implementation
	 * specific header/search parameter representation for command transmission.
	 * @param streamHeader Command stream header
	 */
	public abstract void writeTo(TStreamHeader streamHeader);
	
	/**
	 * Method called to ask transaction mode whether it supports a specific interaction command.
	 * @param command Command to be proofed.
	 * @return boolean TRUE if command is supported, FALSE otherwise.
	 */
	public abstract boolean supports(TCommand command);

	/**
	 * Method called to initiate transaction depending on its nature.
	 * @throws TAccessorException
	 */
	public abstract void begin() throws TAccessorException;
	
	/**
	 * Method called to end transaction depending on its nature.
	 * @throws TAccessorException
	 */
	public abstract void end() throws TAccessorException;

	/**
	 * Method called to retrieve transaction's parameters set.
	 * @return TTransactionParameters Transaction's parameter set.
	 */
	public TTransactionParameters getTransactionParameters() {
		return transactionModeCoordinator.getTransactionParameters();
	}

	/**
	 * Method called to retrieve transaction's state set.
	 * @return TSessionState Transaction's state set.
	 */
	public TSessionState getSessionState() {
		return transactionModeCoordinator.getSessionState();
	}
	
	protected TGenericAccessor getGenericAccessor() {
		return transactionModeCoordinator.getGenericAccessor();
	}

	/**
	 * Namespace awareness is required because obtainTaminoFailure looks elements up by namespace
	 * URI. Without it getElementsByTagNameNS matches nothing and every field stays "?".
	 */
	protected Document getDocument(InputStream inputStream) throws IOException, SAXException, ParserConfigurationException{
		DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
		documentBuilderFactory.setNamespaceAware(true);
		// external entities are not resolved
		documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
		return documentBuilder.parse(new InputSource(inputStream));
	}
	
	/**
	 * Parses the object's toString() text. This factory is left at its default namespace setting.
	 */
	protected Document getDocument(Object document) throws IOException, SAXException, ParserConfigurationException{
		DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
		// external entities are not resolved
		documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
		return documentBuilder.parse(new InputSource(new StringReader(document.toString())));
	}

	/**
	 * Every field starts as "?" so that a response missing elements still yields an exception.
	 * With several message elements, later ones overwrite earlier values. Code and text come from
	 * the last message that has a message text. Line comes from the last message line found in any
	 * message.
	 */
	private TAccessFailureException obtainTaminoFailure(InputStream inputStream) throws Exception{
		String returnValue = "?";
		String code = "?";
		String text = "?";
		String line = "?";
		String inoNamespace = TInoNamespace.getInstance().getUri();
		Document document = getDocument(inputStream);
		Element re = document.getDocumentElement();
		NodeList messageList = 
			re.getElementsByTagNameNS(inoNamespace,
				TInoNamespace.MESSAGE.getName());
		for (int i=0; i < messageList.getLength(); i++) {
			Element message = (Element)messageList.item(i);			
			// getAttributeNS yields an empty string rather than null when the attribute is absent,
			// so a missing return value replaces "?" with "".
			returnValue = 
				message.getAttributeNS(inoNamespace,TInoNamespace.RETURN_VALUE.getName());
			NodeList messageLineList = 
				message.getElementsByTagNameNS(inoNamespace,TInoNamespace.MESSAGE_LINE.getName());
			if(messageLineList.getLength()>0) {
				for (int j=0; j < messageLineList.getLength(); j++) {
					Element messageLine = (Element)messageLineList.item(j);
					// Only the first child node's value is taken. An empty element gives "?".
					line = (messageLine.getFirstChild()!=null?messageLine.getFirstChild().getNodeValue():"?");
				}
			}
			Node messageText = 
				message.getElementsByTagNameNS(inoNamespace,TInoNamespace.MESSAGE_TEXT.getName()).item(0);
			if(messageText!=null) {
				code = ((Element)messageText).getAttributeNS(inoNamespace, TInoNamespace.CODE.getName());
				text = (messageText.getFirstChild()!=null?messageText.getFirstChild().getNodeValue():"?");
			}
		}
		return new TAccessFailureException(returnValue,code,text,line);		
	}
	
	/**
	 * The coordinator sets the released flag after end(). Its preconditions read it so that a
	 * local or global mode cannot be released twice.
	 */
	protected void use(){
		isReleased = false;
	}

	protected void release(){
		isReleased = true;
	}
	
	protected boolean isReleased(){
		return isReleased;
	}

	
	
	/**
	 * ownClass is filled lazily by whichever static initializer runs first. Both checks then share
	 * the same Class object.
	 */
	private final static boolean PRE_CHECK = Precondition.isEnabled(TTransactionMode.ownClass == null ? (TTransactionMode.ownClass = classForName(
			"com.zallador.tamino.db.api.connection.TTransactionMode"))
			: TTransactionMode.ownClass);

	private final static boolean POST_CHECK = Postcondition
			.isEnabled(TTransactionMode.ownClass == null ? (TTransactionMode.ownClass = classForName("com.zallador.tamino.db.api.connection.TTransactionMode"))
			: TTransactionMode.ownClass);

	/**
	 * Name of this class used for its logger.
	 */
	private static final String LOG_NAME = LoggerUtil.getThisClassName();

	private static Logger logger = LoggerFactory.getLogger(LOG_NAME, "$Revision: 1.22 $");

	/**
	 * class object of this implementation.
	 */
	static Class ownClass;

	/**
	 * Turns the checked ClassNotFoundException into an Error so this can be called from a static
	 * initializer.
	 */
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
	


}
