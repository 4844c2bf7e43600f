package com.zallador.tamino.db.api.objectModel;

import com.zallador.common.instrumentation.contract.Postcondition;
import com.zallador.common.instrumentation.contract.Precondition;
import com.zallador.tamino.db.api.common.TPreference;
import com.zallador.tamino.db.api.common.TString;
import com.zallador.tamino.db.api.io.TStreamWriteException;
import com.zallador.tamino.db.api.io.TXMLStreamable;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.Writer;

/**
 * Client class representing an XML object in the data model
 * and a wrapper to the supported XML object models.  The general methods
 * it exposes are the intersection of the supported models and apply equally.
 */
public abstract class TXMLObject extends TDataObject implements TXMLStreamable {

    // -- XMLObjectFactory instance used by this class
    private static TXMLObjectFactory factory = TXMLObjectFactory.getInstance();

    // -- Internal storage for names, id, character encoding
    private String docname = "";
    /**
     * id, systemId and docname are assigned only through TString.stringize.
     */
    private String id = "";
    private String systemId = "";
    private String defaultEncoding = "";
    private static final String VALIDATOR_STRING = "CheckMe";

    // -- Pre- and post-checking parameters

    private static final boolean PRE_CHECK = Precondition.isEnabled
      ( TXMLObject.xmlObjectClass == null
      ? TXMLObject.xmlObjectClass = classForName( "com.zallador.tamino.db.api.objectModel.TXMLObject" )
      : TXMLObject.xmlObjectClass  );
    /**
     * Both flags share xmlObjectClass, which is declared further down with no initializer. An
     * initializer there would reset the class cached by these lines.
     */
    private static final boolean POST_CHECK = Postcondition.isEnabled
      ( TXMLObject.xmlObjectClass == null
      ? TXMLObject.xmlObjectClass = classForName( "com.zallador.tamino.db.api.objectModel.TXMLObject" )
      : TXMLObject.xmlObjectClass  );
    
    // -- Constructors
    protected TXMLObject() { this( "", "" ); }

    /**
    *
    * Used by protected constructors in this and other classes to establish a collection, Doctype, and, by default,
    * the content type as the string "text/xml".
    *
    */
    protected TXMLObject( String collectionName, String doctype ) {
        super( collectionName, doctype, "text/xml" );
        // A null encoding makes setEncoding take the TPreference encoding, so defaultEncoding
        // starts as the preference value.
        setEncoding((String) null);
    }

    /**
    *
    * Returns a new XML object instance of the adapter class of the given model.
    *
    */
    public static TXMLObject newInstance( TXMLObjectModel model ) {
        return factory.newXMLObject( model );
    }

    /**
    *
    * Returns a new XML object instance wrapping the given object from a registered model.
    *
    */
    public static TXMLObject newInstance( Object object ) {
        // factory is normally set by its static initializer. If it is null, the singleton is
        // obtained again before use.
        if ( factory == null ) factory = TXMLObjectFactory.getInstance();
        return factory.newXMLObject( object );
    }

    /**
    *
    * Returns a new XML object instance wrapping the given object using the default encoding.
    *
    */
    public static TXMLObject newInstance( InputStream is ) {
        if ( factory == null ) factory = TXMLObjectFactory.getInstance();
        // InputStream and Reader input skip the model registry. The factory builds a stream
        // adapter for them directly.
        return factory.newXMLObject( is );
    }

    /**
    *
    * Returns a new XML object instance wrapping the given object using a specified encoding.
    *
    */
    public static TXMLObject newInstance( InputStream is, String encoding ) {
        if ( factory == null ) factory = TXMLObjectFactory.getInstance();
        TXMLObject xmlObject = factory.newXMLObject( is );
        if ( xmlObject != null ) xmlObject.setEncoding( encoding );
        return xmlObject;
    }

    /**
    *
    * Returns a new XML object instance wrapping the given object using the default encoding.
    *
    */
    public static TXMLObject newInstance( Reader r ) {
        if ( factory == null ) factory = TXMLObjectFactory.getInstance();
        return factory.newXMLObject( r );
    }

    public static TXMLObject newInstance( Reader r, String encoding ) {
        if ( factory == null ) factory = TXMLObjectFactory.getInstance();
        TXMLObject xmlObject = factory.newXMLObject( r );
        if ( xmlObject != null ) xmlObject.setEncoding( encoding );
        return xmlObject;
    }

    /**
    *
    * Returns an instance using the default encoding.
    *
    */
    public static TXMLObject newInstance( String s ) { return newInstance( new StringReader( s ) ); }

    /**
    *
    * Returns an instance using the specified encoding.
    *
    */
    public static TXMLObject newInstance( String s, String encoding ) { 
         // The string is read as characters through a StringReader, so it is never decoded from
         // bytes.
         return newInstance( new StringReader( s ), encoding ); 
    }

    /**
    *
    * Returns a new XML object instance using a given url.
    *
    */
    public static TXMLObject newInstance( java.net.URL url ) {
        TXMLObject xmlObject = null;
        try {
             xmlObject = newInstance( url.openStream() );
        }
        catch ( IOException ioe ) {
           // If Precondition.check returns instead of throwing, this method returns null.
           Precondition.check( false, "Problem opening the url stream!" );
        }
        return xmlObject;
    }

    /**
    *
    * Returns a new XML object instance using a given url and encoding.
    *
    */
    public static TXMLObject newInstance( java.net.URL url, String encoding ) {
        TXMLObject xmlObject = null;
        try {
            xmlObject = newInstance( url.openStream(), encoding );
        }
        catch ( IOException ioe ) {
           Precondition.check( false, "Problem opening the url stream!" );
            
        }
        return xmlObject;	
    }

    /**
    *
    * Returns a new XML object instance using a given file.
    *
    */
    public static TXMLObject newInstance( java.io.File file ) {
        TXMLObject xmlObject = null;
        try {
           xmlObject = newInstance( new FileInputStream(file) );
        }
        catch ( FileNotFoundException fnfe ) {
              // If Precondition.check returns instead of throwing, the result is null.
              Precondition.check( false, "File not found!" );
        }
        return xmlObject;
    }

    /**
    *
    * Returns a new XML object instance using a given File and encoding.
    *
    */
    public static TXMLObject newInstance( java.io.File file, String encoding ) {	
        TXMLObject xmlObject = null;
        try {
            xmlObject = newInstance( new FileInputStream(file), encoding );
        }
        catch ( FileNotFoundException fnfe ) {
            Precondition.check( false, "File not found!" );
        }
        return xmlObject;
   }

    /**
    *
    * Returns the underlying document of type depending on the adaptor used.
    *
    * @preconditions: true
    * @postconditions: true
    */
    public abstract Object getDocument();

    /**
    *
    * Returns the underlying root document element, of type depending on the adaptor used.
    *
    * @preconditions: true
    * @postconditions: true
    */
    public abstract Object getElement();

    /**
    *
    * Establishes the logical name for this document in the data store.
    *
    */
    public void setDocname( String docname ) { 
      this.docname = TString.stringize( docname ); }

    /**
    *
    * Establishes the logical identifier for this document in the data store.
    *
    */
    public void setId( String id ) { this.id = TString.stringize( id ); }

    /**
    *
    * Establishes the content type.
    *
    */
    public void setContentType( String s ) { super.setContentType( s ); }

    /**
    *
    * Returns the logical document name.  By default, it returns the empty string.  
    *
    */
    public String getDocname() { return docname; }

    /**
    *
    * Returns the logical identifier.  By default, it returns the empty string.  
    *
    */
    public String getId() { return id; }

    /**
    *
    * Establishes the systemId.
    *
    */
    public void setSystemId( String s ) { systemId = TString.stringize( s ); }

    /**
    *
    * Returns the systemId returned from the TXMLObject.
    *
    * @preconditions: true
    * @postconditions: true
    */
    public String getSystemId() { return systemId; }

    /**
    *
    * Establishes the character encoding on input and output.
    *
    */
    public void setEncoding(String encoding) {
      // A null or empty encoding means the TPreference encoding, read at the time of the call. Any
      // other value is kept as given.
      if (TString.isEmpty(encoding)) {
        defaultEncoding = TPreference.getInstance().getEncoding();
      } else {
        defaultEncoding = TString.stringize(encoding);
      }
    }

    /**
    *
    * Gets the character encoding on input and output.
    *
    */
    public String getEncoding() {
      return defaultEncoding;
    }

    // Methods related to the interface TXMLStreamable

    /**
    *
    * OutputStream to which XML data values are written.  The default
    * character encoding specified by getEncoding() is used to convert the data.
    *
    */
    public void writeTo(OutputStream os) throws TStreamWriteException {
        // The one-argument writers delegate with getEncoding(). Adapters must override the
        // two-argument versions, because the base versions below always fail.
        writeTo( os, getEncoding() );
    }
    
    /**
    *
    * OutputStream writer to which XML data values are written.
    *
    */
    public void writeTo(Writer w) throws TStreamWriteException {
        writeTo( w, getEncoding() );
    }

    /**
    *
    * OutputStream to which XML data values are written using a specified encoding.
    *
    */
    public void writeTo(OutputStream os, String encoding) throws TStreamWriteException {
         // Always fails the precondition; subclasses have to supply the real writer.
         Precondition.check( false, "The TXMLObject.writeTo( OutputStream outputStream, String encoding ) "+
	    "method needs to be overloaded by "+this.getClass().getName() );
    }

    /**
    *
    * OutputStream writer to which XML data values are written using a specified encoding.
    *
    */
    public void writeTo(Writer w, String encoding) throws TStreamWriteException {
         Precondition.check( false, "The TXMLObject.writeTo( Writer writer, String encoding ) "+
	    "method needs to be overloaded by "+this.getClass().getName() );
    }

    // -- Hook used by TXMLObjectFactory to pass the model's properties
    protected void setProperty ( String key, Object value ) { }

    // - Pre- and post-condition helper metadata -----------

    static Class xmlObjectClass;

    /**
     * Loads the named class, rethrowing a ClassNotFoundException as NoClassDefFoundError.
     */

    static Class classForName( String className ) {
      // Turns the checked exception into an Error so the method can be called inside the static
      // field initializers above.
      try { return Class.forName (className); }
      catch ( ClassNotFoundException cnfe ) {
       throw ( NoClassDefFoundError ) new NoClassDefFoundError().initCause (cnfe);
      }
    }


}
