/*
 * Captures the markup of one top-level response element in an in-memory buffer, written through a
 * TStreamWriterHelper that wraps a StringWriter sized by the default buffer preference. Callers
 * write into the buffer through getWriterHelper and, once writing is done, read the text back
 * through getCharacterInputStream. The document name, id and doctype accessors keep no state and
 * return null.
 */
package com.zallador.tamino.db.api.response.stream;

import com.zallador.common.instrumentation.contract.Postcondition;
import com.zallador.common.instrumentation.contract.Precondition;
import com.zallador.tamino.db.api.common.TPreference;
import com.zallador.tamino.db.api.objectModel.sax.TSAXElement;
import com.zallador.tamino.db.api.objectModel.stream.TStreamWriterHelper;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;

public class TStreamElement implements TSAXElement {

  public void setDocname(String docname) {

  }

  public void setId(String id) {

  }

  public TStreamElement() {
    writerHelper = new TStreamWriterHelper(new StringWriter(TPreference
        .getInstance().getDefaultBufferSize()));
  }

  public String getDoctype() {
    return null;
  }

  public String getDocname() {
    return null;
  }

  public String getId() {
    return null;
  }

  public void writeTo(Writer writer) {

  }
  
  /**
   * Flushes and closes the writer before copying its text into a StringReader, so call it only
   * after the last write for this element.
   */
  public Reader getCharacterInputStream() throws IOException {
    writerHelper.getWriter().flush();
    writerHelper.getWriter().close();
    return (new StringReader(writerHelper.getWriter().toString()));
  }
  
  public TStreamWriterHelper getWriterHelper() {
    return writerHelper;
  }

  private TStreamWriterHelper writerHelper = null;

  /**
   * Computed once when the class is initialized; the class object is looked up by name and cached
   * in streamElementClass, so the second flag reuses it.
   */
  private final static boolean PRE_CHECK = Precondition.isEnabled(TStreamElement.streamElementClass == null ? (TStreamElement.streamElementClass = loadClass("com.zallador.tamino.db.api.response.stream.TStreamElement")) : TStreamElement.streamElementClass);

  private final static boolean POST_CHECK = Postcondition.isEnabled(TStreamElement.streamElementClass == null ? (TStreamElement.streamElementClass = loadClass("com.zallador.tamino.db.api.response.stream.TStreamElement")) : TStreamElement.streamElementClass);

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
