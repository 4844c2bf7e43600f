/*
 * Carries the details of a failed server request: a return value, a message code, message text and
 * an optional message line. These come either straight from the four-argument constructor or from
 * parsing an XML error response. In the parsing case, defaults from the TAJCME0102 resource
 * message are set first and then overwritten by the namespaced message elements. The getters
 * expose the four strings, matchesReturnValue tests the return value exactly or against a numeric
 * range, and getAdditionalXMLMessageContent adds them to the XML report that TException builds.
 */
package com.zallador.tamino.db.api.common;

import com.zallador.tamino.db.api.message.TResourceId;
import com.zallador.tamino.db.api.namespace.TInoNamespace;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class TAccessFailureException extends TException implements TAccessFailureMessage {


	private String returnValue = "";
	private String code = "";
	private String text = ""; 
	private String line = "";
		
	
	/**
	 * The return value is kept but not shown in the message. For example, code "C1", text "x" and
	 * line "L" give "Tamino access failure (C1, x, L)", while a null or empty line drops the last
	 * part, giving "(C1, x)".
	 */
	public TAccessFailureException (final String aReturnValue, final String aCode, final String someMessageText, final String anExceptionMessageLine) {
		
		super("Tamino access failure (" + aCode + ", " + someMessageText + 
							((anExceptionMessageLine != null && anExceptionMessageLine.length() > 0) ? ", " + anExceptionMessageLine : "") + ")");

		this.returnValue = TString.stringize(aReturnValue);
		this.code = TString.stringize(aCode);
		this.text = TString.stringize(someMessageText);
		this.line = TString.stringize(anExceptionMessageLine);
	}
	
	
	
	public TAccessFailureException(final InputStream anErrorMessageInputStream) {
		super("Tamino access failure.");
		retrieveAccessFailureDetails(anErrorMessageInputStream);
	}



	/**
	 * The resource defaults are assigned before parsing, so that a failure, or a response without
	 * message elements, still leaves values in all four fields.
	 */
	private String retrieveAccessFailureDetails(final InputStream anErrorMessageInputStream) {
		TResourceId accessFailureResourceId = TCommonMessages.TAJCME0102;
		this.returnValue = accessFailureResourceId.getResourceMessage().getMessageCode().getNumber();
		this.code = accessFailureResourceId.getResourceMessage().getMessageCode().toString();
		this.text = accessFailureResourceId.getResourceMessage().getMessageContent();
		this.line = accessFailureResourceId.getResourceMessage().getMessageTitle();
		try {
			// read in the server response xml content into a dom tree to be able to extract the error 
			// message details
			
			anErrorMessageInputStream.mark(2048); // high water mark for resetting inputStream tells how many bytes to read before invalidating mark
            DocumentBuilderFactory documentFactory =
                    DocumentBuilderFactory.newInstance();
            // Namespace awareness is required for getElementsByTagNameNS and getAttributeNS below
            // to match the Tamino namespace.
            documentFactory.setNamespaceAware(true);
            // keep the parser from resolving external entities and DTDs
            try {
                // A parser that rejects a feature throws ParserConfigurationException, which skips
                // the remaining setFeature calls; the exception is ignored so that parsing still
                // proceeds.
                documentFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                documentFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                documentFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            } catch (ParserConfigurationException pce) {
                // the parser does not support these features
            }
            DocumentBuilder parser = documentFactory.newDocumentBuilder();
            Document document = parser.parse(anErrorMessageInputStream);
            
            Element rootElement = document.getDocumentElement();
            String namespaceUri = TInoNamespace.getInstance().getUri();
            NodeList messageNodeList = rootElement.getElementsByTagNameNS(namespaceUri, TInoNamespace.MESSAGE.getName());
            //search through all message elements just in case there is more than one
            for (int i = 0; i < messageNodeList.getLength(); i++) {
                // Each message element overwrites the same fields, so with several messages the
                // last one's values win.
                Element messageElement = (Element) messageNodeList.item(i);
                // getAttributeNS yields an empty string when the attribute is missing, which
                // replaces the default return value.
                this.returnValue = messageElement.getAttributeNS(namespaceUri, TInoNamespace.RETURN_VALUE.getName());
                //messageLine is optional 
                NodeList messageLineList = messageElement.getElementsByTagNameNS(namespaceUri, TInoNamespace.MESSAGE_LINE.getName());
                if (messageLineList.getLength() > 0) {
                    for (int k = 0; k < messageLineList.getLength(); k++) {
                        // Only the last message line is kept, and only the text of its first child
                        // node.
                        Element messageLineElement = (Element) messageLineList.item(k);
                        this.line = messageLineElement.getFirstChild() != null ?
                                messageLineElement.getFirstChild().getNodeValue() : "";
                    }
                }

                Node messageTextElement =
                        messageElement.getElementsByTagNameNS(namespaceUri, TInoNamespace.MESSAGE_TEXT.getName()).item(0);
                // Without a message text element, code and text keep the resource defaults or the
                // values from an earlier message.
                if (messageTextElement != null) {
                    this.code = ((Element) messageTextElement).getAttributeNS(namespaceUri, TInoNamespace.CODE.getName());
                    this.text = messageTextElement.getFirstChild() != null ?
                            messageTextElement.getFirstChild().getNodeValue() : "";
                }
            }
            
            
        } catch (ParserConfigurationException pce) {
            // On a parser failure only line is replaced; the other fields keep the defaults or
            // whatever had already been read.
            this.line = "ParserConfigurationException: " + pce.getMessage();

        } catch (SAXException se) {
        	
        	// the response could not be parsed as xml, so append its raw content to the message text
        	
        	try {
	        	anErrorMessageInputStream.reset(); // reread the input stream from its mark
	        	// The raw response is appended after the current text, separated by a space. An
	        	// IOException while rereading is ignored, which leaves text unchanged while line
	        	// still records the parse error.
	        	String response = getContent(anErrorMessageInputStream);
	        	this.text = this.text + " " + response;
	        	anErrorMessageInputStream.close();
        	} 
        	catch (IOException e) {
        		        		
        	}
        	
            this.line = "SAXException: " + se.getMessage();
        } catch (IOException ioe) {
            this.line = "IOException: " + ioe.getMessage();
        }
		
        
        String messsage = "Tamino access failure (" + this.code + ", " + this.text 
			+ ((this.line != null && this.line.length() > 0) ? ", " + this.line : "") + ")";

        return messsage;
	}

	
	
	/**
	 * Decodes the stream as UTF-8 one char at a time until read returns -1; the 2048 is only the
	 * initial buffer size, not a limit.
	 */
	private String getContent(final InputStream anInputStream) throws IOException {
		
		StringBuffer result = new StringBuffer(2048); // high water mark for preallocating chars
		int nextChar = 0;
		InputStreamReader reader = new InputStreamReader(anInputStream, "UTF-8");
		while (nextChar > -1) {
			nextChar = reader.read(); // returns -1 if no more chars
			if (nextChar > -1) { // only append char we if we get one (and ignore return -1 for end of stream)
				result.append((char)nextChar);
			}
		}
		return result.toString();	
	}
	
	

	public String getReturnValue() {
		return this.returnValue;
	}
	
	
	public String getCode() {
		return this.code;
	}

	
	public String getMessageText() {
		return this.text;
	}
	
	
	public String getMessageLine() {
		return this.line;
	}
	
	
	/* (non-Javadoc)
	 * @see com.zallador.tamino.db.api.common.TException#getAdditionalXMLMessageContent(org.w3c.dom.Document)
	 */
	protected Element getAdditionalXMLMessageContent(Document aBelongingDocument) {
		
		// Adds returnValue, code, text and line in that order, each with a placeholder string when
		// the field is null.
		Element additional = aBelongingDocument.createElement("additional");
		
		Node returnValue = aBelongingDocument.createElement("returnValue");
		returnValue.appendChild(aBelongingDocument.createTextNode(this.returnValue != null ? this.returnValue : "No return value"));
		additional.appendChild(returnValue);
		
		Node code = aBelongingDocument.createElement("code");
		code.appendChild(aBelongingDocument.createTextNode(this.code != null ? this.code : "No code"));
		additional.appendChild(code);
		
		Node text = aBelongingDocument.createElement("text");
		text.appendChild(aBelongingDocument.createTextNode(this.text != null ? this.text : "No text"));
		additional.appendChild(text);
		
		Node line = aBelongingDocument.createElement("line");
		line.appendChild(aBelongingDocument.createTextNode(this.line != null ? this.line : "no line"));
		additional.appendChild(line);
		
		return additional;
	}
	
	
	/**
	 * This is an exact string comparison, so "0100" does not match "100", and a null argument
	 * gives false.
	 */
	public boolean matchesReturnValue(final String aReturnValue) {
		return this.returnValue.equals(aReturnValue);
	}
	
	
	
	/**
	 * Tests an inclusive numeric range: with bounds "100" and "199", a return value of "150" or
	 * "199" matches and "200" does not. An empty or non-numeric bound or return value yields
	 * false.
	 */
	public boolean matchesReturnValue(final String aFromReturnValue, final String aToReturnValue) {
		try {
			int fromReturnValue = Integer.parseInt(aFromReturnValue);
			int toReturnValue = Integer.parseInt(aToReturnValue);
			int thisReturnValue = Integer.parseInt(this.returnValue);
			return (thisReturnValue >= fromReturnValue && thisReturnValue <= toReturnValue);	
		}
		catch (NumberFormatException e) {
			return false; // the given return values (from and to) or the internal returnValue could not be parsed to integers, so cannot match the internal integer
		}
	}
	
}
