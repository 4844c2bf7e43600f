package com.zallador.tamino.db.api.objectModel;

import com.zallador.common.instrumentation.contract.Postcondition;
import com.zallador.common.instrumentation.contract.Precondition;
import com.zallador.tamino.db.api.common.TPreference;
import com.zallador.tamino.db.api.common.TString;
import com.zallador.tamino.db.api.io.TStreamReadException;
import com.zallador.tamino.db.api.io.TStreamWriteException;
import com.zallador.tamino.db.api.io.TXMLStreamable;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.Writer;
import java.net.URL;

/**
 * Abstract super class for all xml document objects.
 * <code>TXMLObjects</code> are used to input xml documents into the database (during a <code>TInsertDocCommand</code>)
 * and return xml documents from the database (during a <code>TRetrieveDocCommand</code>) or a <code>TQuery</code> execution.
 * Instances of <code>com.zallador.tamino.db.api.adapter</code> classes implement <code>TXMLObjects</code>.
 * For supported <code>TXMLObjects</code> refer to {@link com.zallador.tamino.db.api.objectModel}.
 */
public abstract class TXMLObject
    extends TDataObject
    implements TXMLStreamable
{

    //
    // class variables
    //
    private static TXMLObjectFactory factory = TXMLObjectFactory.getInstance ();

    //
    // instance variables
    //
    private String docname           = "";
    private String id                = "";
    private String systemId          = "";
    private String defaultEncoding   = "";

    private static final String VALIDATOR_STRING = "CheckMe";
    /**
     * Static initializers run in textual order, so xmlObjectClass is still null here and loadClass
     * fills it in. Line 789 then reuses it.
     */
    private static final boolean PRE_CHECK  = Precondition.isEnabled   ( TXMLObject.xmlObjectClass==null ? (TXMLObject.xmlObjectClass=loadClass("com.zallador.tamino.db.api.objectModel.TXMLObject")):TXMLObject.xmlObjectClass);
    private static final boolean POST_CHECK = Postcondition.isEnabled  ( TXMLObject.xmlObjectClass==null ? (TXMLObject.xmlObjectClass=loadClass("com.zallador.tamino.db.api.objectModel.TXMLObject")):TXMLObject.xmlObjectClass);
    /**
     * There is deliberately no initializer here. An "= null" would run after the lines above and
     * reset the cached class.
     */
    private static Class xmlObjectClass;


    //
    // constructors/finalizers
    //
    /** 
     * Internal used constructor
     */
    protected TXMLObject (){
        this( "", "" );
    }

    /**
     * Internal used constructor with doctype mechanism.
     * @param collection
     * @param doctype
     */
    protected TXMLObject( String collection, String doctype ){
        // The content type is fixed to "text/xml". A null encoding selects the encoding from
        // TPreference.
        super( collection, doctype, "text/xml" );
        this.setEncoding( null );
    }

    /**
     * Creates a new instance of <code>TXMLObject<code> for the given object model.
     *
     * @param model Identifies a TXMLObject model to produce the XML object with
     * @see TXMLObject#newInstance(java.lang.Object)
     */
    public static TXMLObject newInstance( TXMLObjectModel model ){
        return factory.newXMLObject( model );
    }

    /**
     * Creates a new instance of <code>TXMLObject<code> out of the given <code>Object<code>.
     * <br /><br />
     * Possible values for <code>Object<code> are depending on the used <code>TXMLObjectModel<code>. On default the
     * following values can be used:
     * <li>
     * <ul>java.io.InputStream</ul>
     * <ul>java.io.Reader</ul>
     * <ul>java.io.File</ul>
     * <ul>org.w3c.dom.Document</ul>
     * <ul>org.w3c.dom.Element</ul>
     * <ul>org.jdom.Element</ul>
     * <ul>org.jdom.Document</ul>
     * </li>
     *
     * @param source containing the properties of the new <code>TXMLObject<code>
     * @return new instance of <code>TXMLObject<code>
     */
    public static TXMLObject newInstance( Object source ){
        // The factory is fetched again if the static field is still null. getInstance is
        // synchronized and always returns the same instance.
        if (factory == null)
            factory = TXMLObjectFactory.getInstance ();
        return factory.newXMLObject (source);
    }

    /**
     * Internal used constructor
     * @param xmlInputStream
     */
    public static TXMLObject newInstance( InputStream xmlInputStream ){
        if (factory == null)
            factory = TXMLObjectFactory.getInstance ();
        return factory.newXMLObject( xmlInputStream );
    }

    /**
     * Internal used constructor
     * @param xmlInputStream
     * @param encoding
     */
    public static TXMLObject newInstance( InputStream xmlInputStream, String encoding ){
        if (factory == null)
          factory = TXMLObjectFactory.getInstance ();
        return factory.newXMLObject( xmlInputStream, encoding );
    }

    /**
     * Internal used constructor
     * @param xmlReader
     */
    public static TXMLObject newInstance( Reader xmlReader ){
        if (factory == null)
            factory = TXMLObjectFactory.getInstance ();
        return factory.newXMLObject( xmlReader );
    }

    /**
     * Internal used constructor
     * @param xmlReader
     * @param encoding
     */
    public static TXMLObject newInstance( Reader xmlReader, String encoding ){
        if (factory == null)
            factory = TXMLObjectFactory.getInstance ();
        return factory.newXMLObject( xmlReader, encoding );
    }

    /**
     * Internal used constructor
     * @param xmlString
     */
    public static TXMLObject newInstance( String xmlString ){
        return TXMLObject.newInstance( new StringReader( xmlString ) );
    }

    /**
     * Internal used constructor
     * @param xmlString
     * @param encoding
     */
    public static TXMLObject newInstance( String xmlString, String encoding ){
        return TXMLObject.newInstance( new StringReader( xmlString ), encoding );
    }

    /**
     * Internal used constructor
     * @param urlStream
     */
    public static TXMLObject newInstance( URL urlStream ){
        TXMLObject xmlObject = null;
        try{
            // The opened URL stream is handed to the new object and not closed here. An
            // IOException fails the precondition, and null is returned if that check does not
            // throw.
            xmlObject = TXMLObject.newInstance( urlStream.openStream() );
        }
        catch ( IOException exception ){
            Precondition.check( false, "Problem opening the url stream!" );
        }
        return xmlObject;
    }

    /**
     * Internal used constructor
     * @param urlStream
     * @param encoding
     */
    public static TXMLObject newInstance( URL urlStream, String encoding ){
        TXMLObject xmlObject = null;
        try{
            xmlObject = TXMLObject.newInstance( urlStream.openStream(), encoding );
        }
        catch ( IOException exception ){
            Precondition.check( false, "Problem opening the url stream!" );
        }
        return xmlObject;
    }

    /**
     * Internal used constructor
     * @param file
     */
    public static TXMLObject newInstance( File file ){
        TXMLObject xmlObject = null;
        try{
            // The FileInputStream is handed to the new object and not closed here. If the file is
            // missing the precondition fails, and null is returned if that check does not throw.
            xmlObject = TXMLObject.newInstance( new FileInputStream( file ) );
        }
        catch ( FileNotFoundException exception ){
            Precondition.check( false, "File not found!" );
        }
        return xmlObject;
    }

    /**
     * Internal used constructor
     * @param file
     * @param encoding
     */
    public static TXMLObject newInstance( File file, String encoding ){
        TXMLObject xmlObject = null;
        try{
            xmlObject = TXMLObject.newInstance( new FileInputStream( file ), encoding );
        }
        catch ( FileNotFoundException exception ){
            Precondition.check( false, "File not found!" );
        }
        return xmlObject;
    }

    //
    // methods
    //
    /**
     * Returns the document object.
     * The TDOMObjectModel returns a org.w3c.dom.Document.
     * The TJDOMObjectModel returns a org.jdom.Document.
     * The TStreamObjectModel returns a org.xml.sax.InputSource.
     * @return the document object
     */
    public abstract Object getDocument();

    /**
     * Returns the element object.
     * The TDOMObjectModel returns a org.w3c.dom.Element.
     * The TJDOMObjectModel returns a org.jdom.Element.
     * The TStreamObjectModel returns a org.xml.sax.InputSource.
     * @return the element object
     */
    public abstract Object getElement();

    /**
     * Internal used method
     * @param docname
     */
    public void setDocname( String docname ){
        this.docname = TString.stringize( docname );
    }

    /**
     * Internal used method
     * @param id
     */
    public void setId( String id ){
        this.id = TString.stringize( id );
    }

    /**
     * Internal used method
     * @param contentType
     */
    public void setContentType( String contentType ){
        // Unlike the base setter, null is not mapped to "" here: calling equals on it throws
        // NullPointerException. Any value other than "text/xml" is silently ignored.
        if ( contentType.equals( "text/xml" ))
            // TXMLObjects only handle this content type!!!
            super.setContentType( contentType );
    }

    /**
     * Returns the docname of this XML Object
     * If available, the docname, each object retrieved from the database contains
     * the docname that is identifying the object in the database
     *
     * @return the document name
     */
    public String getDocname(){
        return this.docname;
    }

    /**
     * Returns the docid of this XML Object
     * If available, the docid, each object retrieved from the database contains
     * the docid that is identifying the object in the database
     *
     * @return the document id
     */
    public String getId(){
        return this.id;
    }

    /**
     * Sets the system id for this XML Object.<br>
     *
     * @param filename system filename
     */
    public void setSystemId( String filename ){
        this.systemId = TString.stringize( filename );
    }

    /**
     * Returns the system id of this XML Object.<br>
     *
     * @return the system id
     */
    public String getSystemId(){
        return this.systemId;
    }

    /**
     * Sets the default encoding for this XML object.<br />
     * <br />
     * If no encoding is given (respectively null or empty), the default encoding is set to {@link TPreference TPreferences db encoding}.
     *
     * @param encoding new default encoding
     * @see TPreference#getEncoding
     */
    public void setEncoding( String encoding ){
        // Both null and empty fall back to the database encoding from TPreference.
        if ( TString.isEmpty( encoding ) ){
            this.defaultEncoding = TPreference.getInstance().getEncoding();
        }
        else{
            this.defaultEncoding = TString.stringize( encoding );
        }
    }

    /**
     * Returns the current used default encoding.
     *
     * @return default encoding
     * @see TXMLObject#setEncoding
     * @see TPreference#getEncoding
     */
    public String getEncoding(){
        return this.defaultEncoding;
    }

    /**
     * writes the TXMLObject to an outputStream using the default encoding.
     *
     * @param outputStream the data output stream
     * @throws TStreamWriteException
     */
    public void writeTo( OutputStream outputStream )
        throws TStreamWriteException
    {
      // This uses the default encoding. Subclasses must override the two-argument form, because
      // the base version only fails a precondition.
      this.writeTo( outputStream, this.getEncoding() );
    }

    /**
     * writes the TXMLObject to a writer using the default encoding.
     *
     * @param writer
     * @throws TStreamWriteException
     */
    public void writeTo( Writer writer )
        throws TStreamWriteException
    {
      this.writeTo( writer, this.getEncoding() );
    }

    /**
     * writes the TXMLObject to an outputStream.<br />
     * Needs to be overridden by each object model; this implementation only
     * fails the precondition check.
     *
     * @param outputStream the data output stream
     * @throws TStreamWriteException
     */
    public void writeTo( OutputStream outputStream, String encoding )
        throws TStreamWriteException
    {
      Precondition.check( false, "The TXMLObject.writeTo( OutputStream outputStream, String encoding ) method needs to be overloaded by " + this.getClass().getName() );
    }

    /**
     * writes the TXMLObject to a writer.<br />
     * Needs to be overridden by each object model; this implementation only
     * fails the precondition check.
     *
     * @param writer
     * @throws TStreamWriteException
     */
    public void writeTo( Writer writer, String encoding )
        throws TStreamWriteException
    {
      Precondition.check( false, "The TXMLObject.writeTo( Writer writer, String encoding ) method needs to be overloaded by " + this.getClass().getName() );
    }

    /**
     * Internally used method to set object model properties. Does nothing by default.
     * @param pName
     * @param pValue
     */
    protected void setProperty( String pName, Object pValue ){}


    /**
     * Internally used method for reading TXMLObject into the adapter class
     * from a reader.<br />
     * For each objectModel the readFrom() method is implemented separately.
     *
     * @param reader the data reader
     * @throws TStreamReadException
     */
    public abstract void readFrom( java.io.Reader reader, String encoding )
      throws TStreamReadException;

    /**
     * Internally used method for reading TXMLObject into the adapter class
     * from an inputStream.<br />
     * For each objectModel the readFrom() method is implemented separately.
     *
     * @param inputStream the data input stream
     * @throws TStreamReadException
     */
    public abstract void readFrom( java.io.InputStream inputStream, String encoding )
      throws TStreamReadException;

    /**
     * ClassNotFoundException is rethrown as an Error so this can be called inside static field
     * initializers, which cannot throw checked exceptions.
     */
    static Class loadClass (String className) {
        try {
            return Class.forName (className);
        }

        catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError (e.getMessage ());
        }
    }
}
