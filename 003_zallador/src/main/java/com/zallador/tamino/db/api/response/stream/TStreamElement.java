/*
 * Holds the XML text of one top-level element in an in-memory string writer wrapped by a writer
 * helper, which an event handler fills. The name, id and doctype accessors keep nothing and return
 * null, and writeTo writes nothing.
 */
package com.zallador.tamino.db.api.response.stream;

import com.zallador.tamino.db.api.common.TPreference;
import com.zallador.tamino.db.api.objectModel.sax.TSAXElement;
import com.zallador.tamino.db.api.objectModel.stream.TStreamWriterHelper;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;

public class TStreamElement implements TSAXElement
{
	public TStreamElement()
	{
		writerHelper = new TStreamWriterHelper( new StringWriter(TPreference.getInstance().getDefaultBufferSize()) );
	}
		
	public void setDocname( String docname) {}
		
	public void setId( String id) {}
		
	public String getDoctype() {
		return null;
	}
	
	public String getDocname() {
		return null;
	}
	
	public String getId() {
		return null;
	}
	
	public void writeTo( Writer writer) {}
		
	public Reader getCharacterInputStream() throws IOException {
		// The writer is flushed and closed before its text is read, so nothing may be written to
		// this element after this call.
		writerHelper.getWriter().flush();
		writerHelper.getWriter().close();
		return new StringReader( writerHelper.getWriter().toString());
	}
	
	public TStreamWriterHelper getWriterHelper() {
		return writerHelper;
	}
	
	//
	// private stuff
	//
	private TStreamWriterHelper writerHelper = null;
}
