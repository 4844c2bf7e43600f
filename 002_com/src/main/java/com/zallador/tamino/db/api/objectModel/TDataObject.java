package com.zallador.tamino.db.api.objectModel;

import com.zallador.tamino.db.api.io.TStreamReadException;
import com.zallador.tamino.db.api.io.TStreamWriteException;
import com.zallador.tamino.db.api.io.TStreamable;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;

/**
 * Abstract super class for all stream objects.
 * <code>TDataObjects</code> keep document independent object 
 * information retrieved from a stream such as the HTTP 
 * <code>Content-Type</code> value.
 * <code>TDataObjects</code> are receiced from {@link com.zallador.tamino.db.api.response.TResponse#getDataObject()}.
 * For document dependent information refer to {@link TXMLObject#getDocument()}
 */
public abstract class TDataObject
  implements TStreamable
{

  //
  // instance variables
  //
  private String collection  = "";
  /**
   * These fields are never null, because the setters map null to "". The has* methods rely on this
   * when they call length().
   */
  private String doctype     = "";
  private String contentType = "";
  private String lastModified = "";

  //
  // constructors/finalizers
  //

  /**
   * Internally used constructor
   */
  protected TDataObject(){}

  /**
   * Internally used constructor
   * @param collection
   * @param doctype
   * @param contentType
   */
  protected TDataObject( String collection, String doctype, String contentType ){
    // These go through overridable setters, so a subclass override runs during construction. For
    // example, TXMLObject keeps only "text/xml" as content type.
    this.setCollection( collection );
    this.setDoctype( doctype );
    this.setContentType( contentType );
  }

  //
  // methods
  //

  /**
   * Internally used to set the collection of this data object.
   * @param collection the collection of this data object
   */
  public void setCollection( String collection ){
    this.collection = ( collection != null ) ? collection : "";
  }

  /**
   * Internally used to set the doctype of this data object.
   * @param doctype the doctype of this data object
   */
  public void setDoctype( String doctype ){
    this.doctype = ( doctype != null ) ? doctype : "";
  }

  /**
   * Internally used to set the docname of this data object.
   * @param docname the docname of this data object
   */
  public abstract void setDocname( String docname );

  /**
   * Internally used to set the id of this data object.
   * @param id the id of this data object
   */
  public abstract void setId( String id );

  /**
   * Internally used to set the contentType of this data object.
   * @param contentType the contentType of this data object
   */
  public void setContentType( String contentType ){
    this.contentType = ( contentType != null ) ? contentType : "";
  }

	/**
	 * Internally used to set the last modified string of this data object.
	 * @param modifyStr last modified string
	 */
	public void setLastModified( String modifyStr){
		this.lastModified = ( modifyStr != null) ? modifyStr : "";
	}

  /**
   * Returns the collection of this data object.
   * @return collection of this data object
   */
  public String getCollection(){
    return this.collection;
  }

  /**
   * Returns the doctype of this data object.
   * @return doctype of this data object
   */
  public String getDoctype(){
    return this.doctype;
  }

  /**
   * Returns the docname of this data object.
   * @return docname of this data object
   */
  public abstract String getDocname();

  /**
   * Returns the id of this data object.
   * @return id of this data object
   */
  public abstract String getId();

  /**
   * Returns the content typoe of this data object.
   * @return the content type of this data object
   */
  public String getContentType(){
    return this.contentType;
  }

	/**
	 * Returns the last modified string of this data object.
	 * @return modification string
	 */
	public String getLastModified (){
		return this.lastModified;
	}

  /**
   * Internally used to determine whether this data object has a collection
   * @return true if this data object has an collection
   */
  public boolean hasCollection(){
    // An empty string counts as "no collection".
    return ( this.getCollection().length() > 0 );
  }

  /**
   * Internally used to determine whether this data object has a doctype
   * @return true if this data object has an doctype
   */
  public boolean hasDoctype(){
    return ( this.getDoctype().length() > 0 );
  }

  /**
   * Internally used to determine whether this data object has a docname
   * @return true if this data object has an docname
   */
  public boolean hasDocname(){
    // Subclasses must never return null from getDocname()/getId(), or these checks throw.
    return ( this.getDocname().length() > 0);
  }

  /**
   * Internally used to determine whether this data object has an id
   * @return true if this data object has an id
   */
  public boolean hasId(){
    return ( this.getId().length() > 0 );
  }

  /**
   * Returns true when it is possible to call writeTo(OutputStream outputStream)
   * @return true if you can call writeTo(OutputStream outputStream)
   */
  protected abstract boolean canWriteToOutputStream();

  /**
   * The write order must match readStateFrom exactly: collection, doctype, docname, id,
   * lastModified, contentType, then the flag.
   */
  protected void writeStateTo( ObjectOutputStream out ) throws IOException {
    out.writeObject( this.getCollection() );
    out.writeObject( this.getDoctype() );
    out.writeObject( this.getDocname() );
    out.writeObject( this.getId() );
    out.writeObject( this.getLastModified() );
    out.writeObject( this.getContentType() );
    // The flag tells the reader whether document state follows. It and the branch below must
    // agree.
    out.writeObject( new Boolean( this.canWriteToOutputStream() ) );
    if( this.canWriteToOutputStream() ){
      this.writeDocumentStateTo( out );
    }
  }

  /**
   * This is a hook for subclasses. By default no document state is written.
   */
  protected void writeDocumentStateTo( ObjectOutputStream out ) throws IOException {}

  protected void readStateFrom( ObjectInputStream in )
    throws IOException, ClassNotFoundException
  {
    this.setCollection( (String)in.readObject() );
    this.setDoctype( (String)in.readObject() );
    this.setDocname( (String)in.readObject() );
    this.setId( (String)in.readObject() );
    this.setLastModified( (String)in.readObject() );
    // In TXMLObject only "text/xml" is accepted here. Any other stored value leaves the current
    // content type unchanged.
    this.setContentType( (String)in.readObject() );
    // Document state is read only when the writer recorded that it wrote some.
    Boolean canWriteToOutputStream = ( Boolean )in.readObject();
    if( canWriteToOutputStream.booleanValue() ){
      this.readDocumentStateFrom( in );
    }
  }

  protected void readDocumentStateFrom( ObjectInputStream in )
    throws IOException, ClassNotFoundException
  {}

  /**
   * Internally used method to write the data object to a stream writer.
   * @param writer The writer to write to
   * @throws TStreamWriteException
   */
  public abstract void writeTo( Writer writer ) throws TStreamWriteException;

  /**
   * Internally used method to write the data object to a stream.
   * @param outputStream The stream to write to
   * @throws TStreamWriteException
   */
  public abstract void writeTo( OutputStream outputStream ) throws TStreamWriteException;

  /**
   * Internally used method to read the data object from a stream reader.
   * @param reader the reader to read from
   * @throws TStreamReadException
   */
  public abstract void readFrom( Reader reader ) throws TStreamReadException;

  /**
   * Internally used method to read the data object from a stream.
   * @param inputStream the stream to read from
   * @throws TStreamReadException
   */
  public abstract void readFrom( InputStream inputStream ) throws TStreamReadException;

} // class
