package com.zallador.tamino.db.api.objectModel.jdom;

import com.zallador.common.instrumentation.contract.Postcondition;
import com.zallador.common.instrumentation.contract.Precondition;
import com.zallador.common.instrumentation.logging.Logger;
import com.zallador.common.instrumentation.logging.LoggerFactory;
import com.zallador.common.instrumentation.logging.LoggerUtil;
import com.zallador.tamino.db.api.common.TString;
import com.zallador.tamino.db.api.io.TStreamReadException;
import com.zallador.tamino.db.api.io.TStreamWriteException;
import com.zallador.tamino.db.api.namespace.TInoNamespace;
import com.zallador.tamino.db.api.objectModel.TXMLObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Serializable;
import java.io.Writer;
import java.util.Iterator;
import java.util.List;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Namespace;
import org.jdom.input.SAXBuilder;

/**
 * This class is used to exchange XML data with the Tamino database that are
 * stored in JDOM representation.<br> There are several ways of creating a
 * <code>TJDOMAdapter</code>:
 *
 * <ul>
 *  <li> Create a <code>TJDOMAdapter</code> from <code>org.jdom.Document</code>: </li>
 *  <li><ul><li><code>TJDOMAdapter(org.jdom.Document doc)</code></li></ul></li>
 *
 *  <li>Create a <code>TJDOMAdapter</code> from <code>org.jdom.Element</code>:
 *      <li><ul><li><code>TJDOMAdapter(org.jdom.Element elem)</code></li></ul></li>
 *  <li>Create a <code>TJDOMAdapter</code> without an element:
 *      <li><ul><li><code>TJDOMAdapter()</code></li></ul></li>
 * </ul>
 *
 * @see com.zallador.tamino.db.api.objectModel.TXMLObject
 */
public class TJDOMAdapter extends TXMLObject implements Serializable
{

//---------------- DATA MEMBERS ----------------

/** Was this JDOMAdapter build from a Document? */
private boolean isBuildFromDocument = false;

/** The document of this JDOMAdapter */
private Document document = null;

/** The root element in this JDOMAdapter */
private Element element = null;

/** XMLOutputter for writing the document or the element */
private TJDOMXMLOutputter outputter = null;

/** The namespace of Tamino XML extension: for setting id and docname */
private static Namespace inoNamespace =
    Namespace.getNamespace(TInoNamespace.getInstance().getPrefix(), TInoNamespace.getInstance().getUri());

//<editor-fold desc="Member fields">

//------------------------- LOGGING ----------------------------------------

  /** Name of this class packed into a string. */
  private static final String LOG_NAME = LoggerUtil.getThisClassName() ;

  /** logger for this class and subclasses */
  private static Logger logger = LoggerFactory.getLogger( LOG_NAME, "$Revision: 1.21 $" ) ;

  /** PreCheck, true if pre conditions shall be checked, false otherwise   */
  private static final boolean PRE_CHECK =
      Precondition.isEnabled( TJDOMAdapter.tjdomAdapterClass == null ? (TJDOMAdapter.tjdomAdapterClass = loadClassByName("com.zallador.tamino.db.api.objectModel.jdom.TJDOMAdapter")) : TJDOMAdapter.tjdomAdapterClass );

  /** Postcheck, true, if post conditions shall be checked, false otherwise */
  private static final boolean POST_CHECK =
      Postcondition.isEnabled( TJDOMAdapter.tjdomAdapterClass == null ? (TJDOMAdapter.tjdomAdapterClass = loadClassByName("com.zallador.tamino.db.api.objectModel.jdom.TJDOMAdapter")) : TJDOMAdapter.tjdomAdapterClass );

/**
 * Lazily filled while PRE_CHECK and POST_CHECK initialise, so the second lookup reuses the first
 * loaded class.
 */
static Class tjdomAdapterClass; //</editor-fold>

//---------------- CONSTRUCTOR ----------------

//<editor-fold desc="Constructors">
/**
 * Constructs an empty adapter to the JDOM API for Java.
 */
public TJDOMAdapter()
{
  this((Element)null);
}

/**
 * Construct adapter to the JDOM API for Java.
 *
 * @param doc The <code>org.jdom.Document</code> that contains the XML document
 *            data.
 */
public TJDOMAdapter(Document doc)
{
  this((doc==null)?(Element)null:doc.getRootElement());

  // Set even when doc is null. The precondition in writeTo still refuses to write then, because
  // element stays null.
  isBuildFromDocument = true;
}

/**
 * Construct from a <code>org.jdom.Element</code>.
 *
 * @param rootElem The <code>org.jdom.Element</code> that contains the XML
 *                 document data.
 */
public TJDOMAdapter(Element rootElem)
{
  if( rootElem != null )
    {
    // For an element without an owning document this is null. The element is then written on its
    // own, and serialization keeps nothing of it.
    document = rootElem.getDocument();
    element = rootElem;
    }

  initializeIOHelpers();
}
//----------------------------------------------------------------------------
//</editor-fold>

//---------------- METHODS ---------------

/**
 * The document name to be defined will be stored using the {@link
 * TInoNamespace#DOCNAME} as attribute name.
 */
public void setDocname( String docname )
{
  // Null and "" both mean remove the docname.
  if( (docname == null) || docname.equals("") )
  {
    // Without an element the value lives in the superclass. Once an element exists, the
    // ino:docname attribute is the only store.
    if(element == null)
    {
      // No DOM structure given yet: use the superclass document naming.
      super.setDocname(null);
    }
    else
    {
      element.removeAttribute(TInoNamespace.DOCNAME.getName(), inoNamespace);
    }
  }
  else
  {
    if(element == null)
    {
      super.setDocname(docname);
    }
    else
    {
      Attribute docnameAttribute = element.getAttribute(TInoNamespace.DOCNAME.getName(), inoNamespace);
      if( docnameAttribute != null )
        docnameAttribute.setValue(docname);
      else
        element.setAttribute(new Attribute(TInoNamespace.DOCNAME.getName(), docname, inoNamespace));
    }
  }
}

/**
 * Set the current Id to <em>id</em>.
 *
 * The id will be stored using the {@link TInoNamespace#ID} as attribute name.
 */
public void setId( String id )
{
  // Null and "" both mean remove the id. Without an element the superclass holds it; otherwise the
  // ino:id attribute does.
  if( (id == null) || (id.length()==0) )
  {
    if(element == null)
    {
      // No DOM structure given yet: use the superclass id setting.
      super.setId(null);
    }
    else
    {
     element.removeAttribute(TInoNamespace.ID.getName(), inoNamespace);
    }
  }
  else
  {
    if(element == null)
    {
      super.setId(id);
    }
    else
    {
      Attribute idAttribute = element.getAttribute(TInoNamespace.ID.getName(), inoNamespace);
      if( idAttribute != null )
        idAttribute.setValue(id);
      else
        element.setAttribute(new Attribute(TInoNamespace.ID.getName(), id, inoNamespace));
    }
  }
}

/**
 * Get the current doc name.
 *
 * The document name is extracted from the {@link TInoNamespace#DOCNAME}
 * attribute in this object.
 */
public String getDocname()
{
   if ( element == null)
   {
     return super.getDocname(); // no DOM structure given, use the superclass document name
   }
   else
   {
     Attribute idAttribute = element.getAttribute(TInoNamespace.DOCNAME.getName(), inoNamespace);
     // With an element but no attribute, the result is "" rather than the superclass value.
     return idAttribute != null? idAttribute.getValue(): "";
   }
}

/**
 * Get the current Id.
 *
 * The Id is extracted from the {@link TInoNamespace#ID}
 * attribute in this object.
 */
public String getId()
{
   if ( element == null)
   {
     return super.getId(); // no DOM structure given, use the superclass Id
   }
   else
   {
     Attribute idAttribute = element.getAttribute(TInoNamespace.ID.getName(), inoNamespace);
     // With an element but no attribute, the result is "" rather than the superclass value.
     return idAttribute != null? idAttribute.getValue(): "";
   }
}

/**
 * @return The doctype of this object. If no doctype is set but a root element
 * is given, the qualified name of the root element is returned.
 */
public String getDoctype()
{
  String doctype = super.getDoctype();
  // The superclass doctype is assumed non-null here. The root's qualified name, e.g. "ino:x", is
  // only a fallback for an empty doctype.
  if ((element != null) && (doctype.equals("")))
    doctype = element.getQualifiedName();

  return doctype;
}

/**
 * Return the DOM document object of this adapter.
 *
 * @return The document in its DOM object model representation.
 */
 public Object getDocument()
{
  return document;
}

/**
 * Return the root DOM element of this adapter.
 *
 * @return The root element in its DOM object model representation.
 */
public Object getElement()
{
  return element;
}

/**
 * Read the XML document from an <var>InputStream</var>.
 *
 * Uses this object's system-id for the created document.
 *
 * @param inputStream  the stream to read the document from
 *
 * @exception TStreamReadException  if the stream couldn't be read properly
 */
public void readFrom( InputStream inputStream )
  throws TStreamReadException
  {
  readFrom(inputStream,getSystemId());
  }

/**
 * Read the XML document from an <var>InputStream</var>.
 *
 * Sets the document's system-id to the one given in <var>systemId</var>.
 *
 * @param inputStream  the stream to read the document from
 *
 * @param systemId  the system-id for the created document
 *
 * @exception TStreamReadException  if the stream couldn't be read properly
 */
public void readFrom( InputStream inputStream, String systemId )
  throws TStreamReadException
  {
  try
    {
    SAXBuilder builder = new SAXBuilder();
    // Both external-entity features are turned off before any build, so the parser neither loads
    // nor expands external general or parameter entities named in the input.
    builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
    builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    // An empty or null system-id builds without one; a given system-id is the base against which
    // relative references in the input are resolved.
    document = TString.isEmpty(systemId) ?
                builder.build(inputStream) :
                builder.build(inputStream,systemId);
    // This test must come before the root element is replaced below. Only an adapter that had no
    // element clears the superclass docname and id, because from now on those values are read from
    // the ino attributes of the new root.
    if( element == null )
      {
      // No DOM structure given yet: reset the superclass document name and id.
      super.setDocname(null);
      super.setId(null);
      }
    element = document.getRootElement();
    isBuildFromDocument = true;

    }
  catch( Exception e )
    {
    // Any failure, including a rejected parser feature, a parse error or an I/O error, comes out
    // as a TStreamReadException with the cause attached.
    throw new TStreamReadException(TJDomMessages.TAJJDE0801, e);
    }
  }

/**
 * Read the XML document from an <var>Reader</var> object.
 *
 * Uses this object's system-id for the created document.
 *
 * @param reader  the stream to read the document from
 *
 * @exception TStreamReadException  if the stream couldn't be read properly
 */
public void readFrom( Reader reader )
  throws TStreamReadException
  {
  readFrom(reader,getSystemId());
  }

/**
 * Read the XML document from an <var>Reader</var> object.
 *
 * Sets the document's system-id to the one given in <var>systemId</var>.
 *
 * @param reader  the stream to read the document from
 *
 * @param systemId  the system-id for the created document
 *
 * @exception TStreamReadException  if the stream couldn't be read properly
 */
public void readFrom( Reader reader, String systemId )
  throws TStreamReadException
  {
  try
    {
    SAXBuilder builder = new SAXBuilder();
    // Same entity settings as the InputStream variant; both readers must stay in step.
    builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
    builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    document = TString.isEmpty(systemId) ?
                builder.build(reader) :
                builder.build(reader,systemId);
    // Must be tested before element is overwritten; see the InputStream variant.
    if( element == null )
      {
      // No DOM structure given yet: reset the superclass document name and id.
      super.setDocname(null);
      super.setId(null);
      }
    element = document.getRootElement();
    isBuildFromDocument = true;
    }
  catch( Exception e )
    {
    throw new TStreamReadException(TJDomMessages.TAJJDE0801, e);
    }
  }

/**
 * Write the applied document contents to this output stream.
 *
 * @param outputStream the stream to write the document to
 *
 * @param encoding     the encoding to use for the XML data,
 *                     e.g. "UTF-8" or "ISO-8859-1";
 *                     if <var>null</var> or the empty string is
 *                     given, the outputter's encoding is left unchanged
 *
 * @exception TStreamWriteException Couldn't write the document to given output
 *            stream
 */
public void writeTo(OutputStream outputStream, String encoding)
  throws TStreamWriteException
  {
  // This guarantees element is non-null; when isBuildFromDocument is true, document is then
  // non-null as well.
  Precondition.check(getElement() != null, "No DOM element is given. Writing to output stream not possible!");

  // The outputter is reused, so an encoding set here also applies to later writes that pass no
  // encoding.
  if (!TString.isEmpty(encoding))
    outputter.setEncoding(encoding);

  try
    {
    // A document-built adapter writes the whole document, including anything outside the root.
    // Otherwise only the element subtree is written.
    if(isBuildFromDocument)
      outputter.output(document, outputStream);
    else
      outputter.output(element, outputStream);
    }
  catch( IOException ioe )
    {
    throw new TStreamWriteException(ioe);
    }
  }

/**
 * Write the applied document contents to this writer.
 *
 * @param writer  the stream to write the document to
 *
 * @param encoding     the encoding to use for the XML data,
 *                     e.g. "UTF-8" or "ISO-8859-1";
 *                     if <var>null</var> or the empty string is
 *                     given, the outputter's encoding is left unchanged
 *
 * @exception TStreamWriteException Couldn't write the document to given output
 *            stream
 */
public void writeTo(Writer writer, String encoding)
  throws TStreamWriteException
  {
  Precondition.check(getElement() != null, "No DOM element is given. Writing to output stream not possible!");

  if (!TString.isEmpty(encoding))
    outputter.setEncoding(encoding);

  try
    {
    if(isBuildFromDocument)
      outputter.output(document, writer);
    else
      outputter.output(element, writer);
    }
  catch( IOException ioe )
    {
    throw new TStreamWriteException(ioe);
    }
  }

/**
 * @see com.zallador.tamino.db.api.objectModel.TXMLObject#canWriteToOutputStream()
 * @exclude
 */
protected boolean canWriteToOutputStream()
  {
  // Must agree with the precondition in both writeTo methods.
  return getElement() != null;
  }

//----------------------------------------------------------------------------
// P R I V A T E -- M E T H O D S
//----------------------------------------------------------------------------

/**
 * Write this object to an output stream for serialization.
 *
 * @serialdata   the state written by the superclass, whose document part is:
 * <ol>
 *  <li><code>Boolean</code> hasDocument</li>
 *    <ol>
 *      <li> <code>Document</code> document</li>
 *      <li> <code>Element</code> element</li>
 *      <li> <code>Boolean</code> isBuildFromDocument</li>
 *    </ol>
 * </ol>
 */
private void writeObject( ObjectOutputStream oos ) throws IOException
 {
 super.writeStateTo( oos );
 }

/** Do what is necessary in subclasses which store documents.
 * @param oos
 * @exception java.io.IOException
 */
 protected void writeDocumentStateTo( ObjectOutputStream oos )
   throws IOException
 {
 // A detached element (document null) is written inside a new document holding a copy of it.
 Document doc = ( document == null && element != null ) ? new Document( (Element) element.clone() ) : document;
 // First write a boolean which tells if doc != null
 oos.writeObject( new Boolean( doc != null  ) );

 // Now write the document if doc != null
 if( doc  != null )
   {
   oos.writeObject( doc );
   oos.writeObject( document != null ? element : doc.getRootElement() );
   oos.writeObject( new Boolean( isBuildFromDocument ) );
   }
}

 /**
  * Read this object from an input stream during deserialization.
  *
  * @serialdata   the state read by the superclass, whose document part is:
  * <ol>
  *  <li><code>Boolean</code> hasDocument</li>
  *    <ol>
  *      <li> <code>Document</code> document</li>
  *      <li> <code>Element</code> element</li>
  *      <li> <code>Boolean</code> isBuildFromDocument</li>
  *    </ol>
  * </ol>
  */
private void readObject( ObjectInputStream ois ) throws IOException, ClassNotFoundException
 {
 // A readObject path gets no outputter from field initialisers or from the stream, so it is
 // rebuilt here before any state is read.
 initializeIOHelpers();

 super.readStateFrom( ois );
 }

 /** Do what is necessary in subclasses which store documents
  * @param ois
  * @exception java.io.IOException
  * @exception java.lang.ClassNotFoundException
  */
 protected void readDocumentStateFrom( ObjectInputStream ois )
   throws IOException, ClassNotFoundException
 {
 // First read a boolean which tells if document != null
 boolean hasDocument = ((Boolean)ois.readObject()).booleanValue();
 if( hasDocument )
   {
   // The reads must mirror writeDocumentStateTo exactly: a Boolean, then the Document, the
   // wrapped element, then a Boolean.
   document = (Document) ois.readObject();
   // The wrapped element, which need not be the root, is restored within the document.
   element = (Element) ois.readObject();
   isBuildFromDocument = ((Boolean)ois.readObject()).booleanValue();
   }
 else
   {
   // With no document stored, everything is reset. An adapter whose element had no owning document
   // therefore deserializes as empty.
   document = null;
   element = null;
   isBuildFromDocument = false;
   }
}

/**
 * Produces the start tag for the given element.
 */
private String getStartTag(Element e)
{
   // Produces e.g. <ino:x a="1"> for element ino:x with attribute a="1". Attribute values are
   // copied between double quotes as they stand.
   StringBuffer startTag =
       new StringBuffer(new StringBuffer().append("<").append(e.getQualifiedName()).toString());
   StringBuffer endTag =
       new StringBuffer(new StringBuffer().append("</").append(e.getQualifiedName()).append(">").toString());
   List attributes = e.getAttributes();
   if(attributes != null)
   {
      for(Iterator iter = attributes.iterator(); iter.hasNext();)
      {
         Attribute a = (Attribute)iter.next();
         startTag.append(new StringBuffer().
                         append(" ").
                         append(a.getQualifiedName()).
                         append("=\"").toString());
         startTag.append(new StringBuffer().
                         append(a.getValue()).
                         append("\"").toString());
      }
   }
   startTag.append(">");

   return startTag.toString();
}
/**
 * Produces the end tag for the given element.
 */
private String getEndTag(Element e)
{
   return new StringBuffer().
                   append("</").
                   append(e.getQualifiedName()).
                   append(">").toString();
}
/**
 * Configures the outputter.
 */
private void initializeIOHelpers()
{
   outputter = new TJDOMXMLOutputter();
   // Keeps the encoding in the written XML declaration, so it matches what writeTo sets.
   outputter.setOmitEncoding(false);
}

/**
 * Loads the class with the given name.
 */
static Class loadClassByName( String className )
  {
    try
    {
      return Class.forName( className );
    }
    catch( ClassNotFoundException cnf )
    {
      // Turned into an Error because it is called from static initialisers, which cannot throw
      // checked exceptions.
      throw new NoClassDefFoundError( cnf.getMessage() );
    }
  }
}
