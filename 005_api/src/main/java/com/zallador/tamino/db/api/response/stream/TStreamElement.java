package com.zallador.tamino.db.api.response.stream;

import com.zallador.tamino.db.api.common.TPreference;
import com.zallador.tamino.db.api.objectModel.sax.TSAXElement;

import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;

/**
 * This class holds the result XML after parsing an input stream
 * within a {@link TStreamInputStreamInterpreter}.
 * <p>
 * Every instance wraps a document or fragment
 * of the XML resultset from the input stream.
 * The content is kept as a character stream and
 * no meta-data is provided.
 * 
 * @see TStreamInputStreamInterpreter
 * @see TStreamElementDefaultHandler
 * @see com.zallador.tamino.db.api.response.stream
 */
public class TStreamElement implements TSAXElement {
	
	/**
	 * Creates a empty <code>TStreamElement</code>.
	 * <p>
	 *
	 */
	public TStreamElement(){
		super();
    	// The preference value is only the starting capacity; the buffer grows as needed, so large
    	// elements are still kept whole.
    	this.stringWriter = new StringWriter(TPreference.getInstance().getDefaultBufferSize());
	}

    /**
     * Do nothing.
     * <p>
     */
	 
    public void setDocname(final String name){

    }

    /**
     * Do nothing.
     * <p>
     */
	 
    public void setId(final String id){

    }
	
    /**
	 * Returns <code>null</code>
	 * <p>
     *
	 * @return null
	 */
	 
    public java.lang.String getDoctype(){
    	
    	return(null);
    }
	
    /**
	 * Returns <code>null</code>
	 * <p>
     *
	 * @return null
	 */
	 
    public java.lang.String getDocname(){

    	return(null);
    }
	
    /**
	 * Returns <code>null</code>
	 * <p>
     *
	 * @return null
	 */
	 
    public java.lang.String getId(){

    	return(null);
    }

    /**
     * Puts the result to the specified <code>Writer</code>.
     * Does nothing
     * 
     * @param writer a <code>Writer</code>
     */
    public void writeTo(java.io.Writer writer) {

    }
	
    /**
     * Used for piping a chunk of characters
     * into the internal character buffer.
     * 
     * @param characters a <code>String</code>
     * 
     * @exception java.io.IOException
     * an <code>java.io.IOException</code> is thrown in case
     * of problems while writing.
     */

    public void writeContent(java.lang.String characters)
			throws java.io.IOException {
				
    	// A null string throws NullPointerException here, not IOException.
    	this.stringWriter.write(characters);
    }

    /**
     * Used for piping a chunk of characters
     * into the internal character buffer.
     * Does actually avoid copying from the character
     * array to a string.
     * 
     * @param character an array of <code>char</code>s
     *
     * @param start an <code>int</code> with the start
     * position in the array of characters
     *
     * @param count an <code>int</code> with the number
     * of character elements to be read from the
     * array of characters
     * 
     * @exception java.io.IOException
     * an <code>java.io.IOException</code> is thrown in case
     * of problems while writing.
     */
    public void writeContent(char[] character,int start,int count)
			 throws java.io.IOException {
    	
    	// The range start..start+count-1 must lie inside the array, or IndexOutOfBoundsException
    	// is thrown.
    	this.stringWriter.write(character,start,count);
    }
    
    /**
     * Gives a <code>Reader</code> on the characters.
     * <p>
     * It is important to understand that 
     * each invocation of this method will result in 
     * a new <code>Reader</code>. In addition to that it
     * copies the whole character stream, so the cost
     * is proportional to its size.
     *
     * @return a <code>java.io.Reader</code> instance
     * 
     * @exception java.io.IOException
     * an <code>java.io.IOException</code> is thrown in 
     * case of problems while reading the XML object
     */
	 
    public java.io.Reader getCharacterInputStream()
    			throws java.io.IOException {
    	
        // Flushing and closing a StringWriter have no effect, so later writes still append to the
        // same buffer.
        stringWriter.flush();
        stringWriter.close();
    	// toString copies the current content, so the reader is a snapshot; characters written
    	// after this call are not seen by it.
    	StringReader reader = new StringReader(stringWriter.toString());
        return(reader);
    }
   
    /**
     * Gives direct access to the <code>Writer</code>
     * belonging to this element.
     *
     * @return <code>Writer</code>
     */
    final protected Writer getWriter() {
       // This is the live buffer, not a copy; the declaration and lexical handlers write through
       // it into the same content that getCharacterInputStream returns.
       return this.stringWriter;
    }
    
	private StringWriter stringWriter          = null;
}
