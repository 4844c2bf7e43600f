package com.zallador.tamino.db.api.common;

import com.zallador.common.resourceutilities.message.Message;
import com.zallador.common.resourceutilities.message.ResourceMessage;
import com.zallador.tamino.db.api.message.TResourceId;
import com.zallador.tamino.db.api.objectModel.dom.TDOMWriter;

import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Keeps its own cause field instead of Throwable's, plus an optional resource message used for
 * code, content and XML output.
 */
public class TException extends Exception {
	
	
	private Message thisMessage = null;
	private Throwable thisCause = null; 
	
	/**
	 * Set while the XML stack trace is being captured, so printStackTrace prints this exception's
	 * own trace instead of delegating to the cause.
	 */
	private boolean originalStackTraceRequiered = false; 
	

	
	/**
	 * Construct a new exception with no error message or cause.
	 * @deprecated this must not be called
	 */	
	public TException() {
		super();
	}
	
	
	/**
	 * Construct a new exception with the given error message.
	 * @param aMessage (String) explains the error
	 * @deprecated this must not be called
	 */
	public TException(final String aMessage) {
		super(aMessage);
	}
	
	
	/**
	 * Construct a new exception with the given message and its cause.
	 * 
	 * @param aMessage (String) explains the error, normally containing information about what operation was performed
	 * @param aCause the server or parser exception causing this exception
	 * @deprecated this must not be called
	 */	
	public TException(final String aMessage, final Throwable aCause) {
		super(aMessage);
		this.thisCause = aCause;
	}
	
	
	/**
	 * Construct a new exception with the given message.
	 * 
	 * @param aTResourceId explains the error
	 */
	public TException(final TResourceId aTResourceId) {
		super(aTResourceId.getResourceMessage().getMessageContent());
		this.thisMessage = aTResourceId.getResourceMessage();
	}
	
	
	/**
	 * Construct a new exception with the given message and cause.
	 * 
	 * @param aTResourceId explains the error
	 * @param aCause the server or parser exception causing this exception
	 */
	public TException(final TResourceId aTResourceId, final Throwable aCause) {
		super(aTResourceId.getResourceMessage().getMessageContent());
		this.thisCause = aCause;
		this.thisMessage = aTResourceId.getResourceMessage();
	}
	
	/**
	 * Construct a new exception with the given cause.
	 * @param aCause (Throwable) the cause (which is saved for later retrieval by the
	 *        <code>getNestedException()</code> method).
	 * @deprecated this must not be called
	 */	
	public TException(final Throwable aCause) {
		super();
		this.thisCause = aCause;
	}

	
	public String getMessageCode() {
		if (this.thisMessage != null) {
			return this.thisMessage.getMessageCode().toString();
		}
		return "?";
	}
	
	
	public String getMessageContent() {
		if (this.thisMessage != null) {		
			return this.thisMessage.getMessageContent();
		}
		return "?";
	}

	/**
	 * Builds a standalone document. Parser or writer failures come back as the returned text
	 * rather than being thrown.
	 */
	public synchronized String getXMLMessage() {
    	
    	String xmlMessage = null;
    	try {
			Document ownerDocument = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			ownerDocument.appendChild(getXMLMessage(ownerDocument));
			TDOMWriter domWriter = new TDOMWriter();
			StringWriter stringWriter = new StringWriter();
			domWriter.write(ownerDocument, stringWriter);
			xmlMessage = stringWriter.toString();
		} catch (ParserConfigurationException e) {
			xmlMessage = "Error building the XML exception output. Retrieved a ParserConfigurationException: " + e;
		} catch (IOException e) {
			xmlMessage = "Error building the XML exception output. Retrieved a IOException: " + e;
		} 
    	return xmlMessage;
	}
	
	
    
    /**
     * Child order is message content, then stack trace, then the nested exception. A TException
     * cause recurses, so a chain yields nested exception elements.
     */
    protected Element getXMLMessage(final Document aBelongingDocument) {

    	Element exception = aBelongingDocument.createElement("exception");
    	exception.setAttribute("name", getClass().getName());
        /*
         * Append cvs tag
         */
        exception.setAttribute("tag", TIdentity.getInstance().getCVSTagName());
        /*
         * Append java version
         */
        exception.setAttribute("java", TIdentity.getInstance().getJavaVersion());
        /*
         * Append os name and version
         */
        exception.setAttribute("os", TIdentity.getInstance().getOSNameAndVersion());
        /*
         * Append exception content part
         */
        exception.appendChild(getXMLMessageContent(aBelongingDocument));
        /*
         * Append stacktrace part
         */
        exception.appendChild(getXMLStacktrace(this, aBelongingDocument));
        /*
         * Append nested exception if exists
         */
        Element nestedException = getXMLNestedException(aBelongingDocument);
        if (nestedException != null) {
        	exception.appendChild(nestedException);
        }
        return exception;
    }
    
    
    
    private Element getXMLMessageContent(final Document aBelongingDocument) {
    	
    	Element message = aBelongingDocument.createElement("message");
   		
   		// A resource message takes precedence over the plain message text.
   		if (this.thisMessage != null) {
   			message.appendChild(this.thisMessage.toXML(aBelongingDocument));
   		}
		else if (super.getMessage() != null) {
			Element text = aBelongingDocument.createElement("text");
			text.appendChild(aBelongingDocument.createTextNode(super.getMessage()));
			message.appendChild(text);			
		}
		
		Element additional = getAdditionalXMLMessageContent(aBelongingDocument);
		if (additional != null) {
			message.appendChild(additional);
		}
    	return message;
    }
    

    
    /**
     * By default do nothing. To be overwritten by subclasses.
     * @param aBelongingDocument
     * @return
     */
    protected Element getAdditionalXMLMessageContent(final Document aBelongingDocument) {
    	return null;
    }

    
    
    private Element getXMLStacktrace(final Throwable aThrowable, final Document aBelongingDocument) {

    	Element stacktrace = aBelongingDocument.createElement("stacktrace");
    	
    	try {
    	    StringWriter id = new StringWriter();
    	    // Holds this lock so the flag change and the print happen together. printStackTrace
    	    // locks this too, and so sees the flag set.
    	    synchronized (this) {
                originalStackTraceRequiered = true;
                aThrowable.printStackTrace(new PrintWriter(id));
                originalStackTraceRequiered = false;
    	    }
    	    String temp = id.toString();
    	    int traceIndex1;
    	    int traceIndex2 = 0;
    	    // one "at" element per stack frame line, ending at the line break or else at the closing bracket
    	    while ((traceIndex1 = temp.indexOf("\tat ", traceIndex2)) != -1 && traceIndex2 != -1) {
    		    // The text runs from after "\tat " up to the line break, leaving out a carriage
    		    // return before it. E.g. "\tat a.B.c(B.java:5)\r\n" gives "a.B.c(B.java:5)".
    		    int lineEnd = temp.indexOf('\n', traceIndex1+1);
    		    traceIndex2 = lineEnd != -1 ? lineEnd : temp.indexOf(')', traceIndex1+1);
    		    int textEnd = (lineEnd != -1 && temp.charAt(lineEnd-1) != '\r') ? traceIndex2 : traceIndex2-1;
                Element at = aBelongingDocument.createElement("at");
                stacktrace.appendChild(at);
    			at.appendChild(aBelongingDocument.createTextNode(traceIndex1+4<textEnd?temp.substring(traceIndex1+4, textEnd):""));
    	    }
        } catch (Throwable e) {
        	stacktrace.appendChild(aBelongingDocument.createTextNode(" Warning! Could not retrieve the stacktrace because of " +e));
		} 
    	
    	return stacktrace;
    }
    
    
    private Element getXMLNestedException(final Document aBelongingDocument) {
    	
    	if (this.thisCause != null) {
    		if (this.thisCause instanceof TException) {	
    			return ((TException)this.thisCause).getXMLMessage(aBelongingDocument);
    		}
    		else {
    			Element exception = aBelongingDocument.createElement("exception");
    			exception.setAttribute("name", this.thisCause.getClass().getName());
    			Element message = aBelongingDocument.createElement("message");
    			Element text = aBelongingDocument.createElement("text");
    			Element stacktrace = getXMLStacktrace(this.thisCause, aBelongingDocument);
    			text.appendChild(aBelongingDocument.createTextNode(TString.stringize(this.thisCause.getMessage())));
    			message.appendChild(text);
    			exception.appendChild(message);
    			exception.appendChild(stacktrace);
    			return exception;
    		}
    	}
    	return null;
    }
    
	
	
	public ResourceMessage getResourceMessage() {
		return null;
	}
	
	
	public Message getExceptionMessage() {
		return this.thisMessage;
	}
	
    
    public String getMessage() {
    	
    	// With a cause the result reads "message\nNestedException:cause message", or
    	// "NestedException without message!" when the cause has none.
    	if (this.thisCause != null) {
    		String completeMessage = "";
    		if (super.getMessage() != null) {
    			completeMessage += super.getMessage() + "\n"; 
    		}
    		completeMessage += this.thisCause.getMessage() != null ? ("NestedException:" + this.thisCause.getMessage()):"NestedException without message!";    		
    		return completeMessage;
    	}
    	else return TString.stringize(super.getMessage());
    }
    

	
	/**
	 * Tells whether this exception has a (nested) cause.
	 * @return true if a cause exists
	 * @deprecated use hasCause() instead.
	 */
	public boolean hasNestedException() {
		return hasCause();
	}
	
	/**
	 * Tells whether this exception has a (nested) cause.
	 * @return true if a cause exists
	 */
	public boolean hasCause() {
		return this.thisCause != null;
	}
	
	
    
	public boolean hasAccessFailureException() {
		return getRootTCause() instanceof TAccessFailureException;
	}
	
	
		
	/** 
	 * Returns the cause of this exception.
	 * @return the nested exception
	 * @see java.lang.Throwable#getCause()
	 * @deprecated use getCause() instead.
	 */
	public Throwable getNestedException() {	
		return getCause();
	}
	

	/**
	 * Reads this class's own cause field, set only by the constructors.
	 */
	public Throwable getCause() {
		return this.thisCause;
	}
	
	
	/**
	 * Return the (nested) cause of this exception, recurse into the stack of nested exceptions of any TException type.
	 * @return $null or a Throwable containing the root cause of this exception 
	 * @deprecated use getRootCause() instead.
	 */
	public Throwable getDeepestException() {
		return getRootCause();
	}
	

	/**
	 * Return the (nested) cause of this exception, recurse into the stack of nested exceptions of any TException type.
	 * @return $null or a Throwable containing the root cause of this exception 
	 */
	public Throwable getRootCause() {
		if (this.thisCause != null) {
			// Recursion continues only while the cause is a TException with its own cause; any
			// other cause ends the chain.
			if (this.thisCause instanceof TException && ((TException)this.thisCause).getCause() != null) {
				return ((TException)this.thisCause).getRootCause();
			}
			else {							
				return this.thisCause;
			}
		}
		else {
			return null;
		}
	}
	
	
	/**
	 * 
	 * @deprecated use getRootTCause() instead
	 */
	public TException getDeepestTException() {
		return getRootTCause();
	}

	
	/**
	 * Returns the deepest TException in the cause chain, or this one. Causes that are not
	 * TExceptions are not followed.
	 */
	public TException getRootTCause() {
		if (this.thisCause != null && this.thisCause instanceof TException) {
			return ((TException)this.thisCause).getDeepestTException();
		}
		else {							
			return this;
		}
	}
		
	
	public TAccessFailureException getAccessFailureException() {
		TException rootTCause = getRootTCause();
		if (rootTCause instanceof TAccessFailureException) {
			return (TAccessFailureException)rootTCause;
		}	
		return null;
	}


	
  /**
	 * Prints the stacktrace of this exception.  
	 */
	public void printStackTrace() {
		printStackTrace(System.err);
	}
	
	
  /**
	 * Prints the stacktrace of this exception to the specified PrintStream parameter. 
	 * @param aPrintStream 	the stream to print to
	 */
	public void printStackTrace(final PrintStream aPrintStream) {
		// Locks the stream, then this, in the same order as the PrintWriter overload.
		synchronized (aPrintStream) {
		    synchronized (this) {
	            // With a cause, prints a header and then the cause's trace instead of its own. The
	            // flag forces the own trace while XML is being built.
	            if (this.thisCause != null && !this.originalStackTraceRequiered) {
	                aPrintStream.println(getExceptionInformation());
	                this.thisCause.printStackTrace(aPrintStream);
	            }
	            else {
	                super.printStackTrace(aPrintStream);
	            }
		    }
		}
	}
  
	
  /**
	 * Prints the stacktrace of this exception to the specified PrintWriter parameter. 
	 * @param aPrintWriter 	the writer to print to
	 */
	public void printStackTrace(final PrintWriter aPrintWriter) {
		synchronized (aPrintWriter) {
		    synchronized (this) {
	            if (this.thisCause != null && !this.originalStackTraceRequiered) {
	                aPrintWriter.println(getExceptionInformation());
	                this.thisCause.printStackTrace(aPrintWriter);
	            }
	            else {
	                super.printStackTrace(aPrintWriter);
	            }
		    }	
		}
	}
	
	
    private String getExceptionInformation() {
        return "Nested Exception ( " + this.thisCause.getClass().getName() + ", tag: " + 
            TIdentity.getInstance().getCVSTagName() + ", java: " + 
            TIdentity.getInstance().getJavaVersion() + ", os: " + 
            TIdentity.getInstance().getOSNameAndVersion() + " )" + " stacktrace:\n";      
    }
		
    public String toXMLString() {
    	return getXMLMessage();
    }
    

    public String toString() {
    	return getMessage();
    }
	
}
