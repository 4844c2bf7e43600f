package com.zallador.tamino.db.api.objectModel;

import com.zallador.common.instrumentation.contract.Postcondition;
import com.zallador.common.instrumentation.contract.Precondition;
import com.zallador.common.instrumentation.logging.Logger;
import com.zallador.common.instrumentation.logging.LoggerFactory;
import com.zallador.common.instrumentation.logging.LoggerUtil;
import com.zallador.tamino.db.api.logging.TTimeLogger;
import com.zallador.tamino.db.api.logging.TTimekeeper;
import com.zallador.tamino.db.api.objectModel.dom.TDOMObjectModel;
import com.zallador.tamino.db.api.objectModel.stream.TStreamAdapter;
import com.zallador.tamino.db.api.objectModel.stream.TStreamObjectModel;

import java.io.InputStream;
import java.io.Reader;
import java.util.Iterator;

import org.xml.sax.InputSource;

/**
 * Factory creating TXMLObject instances for the registered XML object models.
 */
public final class TXMLObjectFactory {

    /** Singleton instance **/
    private static TXMLObjectFactory singleton = null;


    // -- Pre- and post-checking parameters

    private static final boolean PRE_CHECK = Precondition.isEnabled
      ( TXMLObjectFactory.factoryClass == null
      ? TXMLObjectFactory.factoryClass = classForName( "com.zallador.tamino.db.api.objectModel.TXMLObjectFactory" )
      : TXMLObjectFactory.factoryClass  );
    /**
     * Both flags share factoryClass, which is declared later with no initializer. The first
     * initializer to run loads and caches the class.
     */
    private static final boolean POST_CHECK = Postcondition.isEnabled
      ( TXMLObjectFactory.factoryClass == null
      ? TXMLObjectFactory.factoryClass = classForName( "com.zallador.tamino.db.api.objectModel.TXMLObjectFactory" )
      : TXMLObjectFactory.factoryClass  );
    

    // -- Logging --

    private static final String LOG_NAME = LoggerUtil.getThisClassName ();
    private static Logger logger = LoggerFactory.getLogger(LOG_NAME, "$Revision: 1.22 $");
    private static TTimeLogger timeLogger = TTimeLogger.getInstance();

    protected TXMLObjectFactory() { 
        // Building the factory registers the DOM and stream models, so getRegisteredModel can find
        // them. getInstance makes sure this registration runs once per singleton.
        TXMLObjectModel.register( TDOMObjectModel.getInstance() );
        TXMLObjectModel.register( TStreamObjectModel.getInstance() );
    }

    /**
     *
     * Returns the factory.
     *
     */
    synchronized public static TXMLObjectFactory getInstance() {
        // getInstance is synchronized, so concurrent first calls create only one factory and
        // register the models only once.
        if ( singleton == null ) {
            singleton = new TXMLObjectFactory();
        }
        return singleton;
    }

    /**
     *
     * Returns a new XML object instance of the adapter class of the given model.
     *
     */
    public TXMLObject newXMLObject( TXMLObjectModel model ) {
	// Timing happens only when time logging is on. The finally block ends the timekeeper even when
	// construct throws.
	if ( timeLogger.isLoggingOn() ) {
	    TTimekeeper tk = timeLogger.getTopTimekeeper("newXMLObject");
	    try { return construct( model ); }
	    finally { tk.end(); }
	}
	else { return construct( model ); }
    }

    // helper
    private TXMLObject construct( TXMLObjectModel model ) {
        Precondition.check( model != null, "No TXMLObjectModel given. TXMLObject cannot be instantiated!" );
        TXMLObject tXMLObject = null;
        try { 
	    // The adapter class needs an accessible no-argument constructor and must extend
	    // TXMLObject.
	    tXMLObject  = (TXMLObject)model.getAdapterClass().newInstance();
	    addProperties( tXMLObject, model );
	}
	catch ( Exception e ) {
	    // Any failure lands here and is rethrown with its cause: a cast error, a
	    // constructor exception, or an exception from addProperties.
	    throw new RuntimeException( "TXMLObject adapter could not be instantiated", e );

        }
        return tXMLObject;
    }

    /**
     *
     * Returns a new XML object instance wrapping the given object from a registered model.
     *
     */
    public TXMLObject newXMLObject( Object input ) {
	if ( timeLogger.isLoggingOn() ) {
	    TTimekeeper tk = timeLogger.getTopTimekeeper("newXMLObject");
	    try { return construct( input ); }
	    finally { tk.end(); }
	}
	else { return construct( input ); }
    }

    // helper
    private TXMLObject construct( Object input ) {
        // Readers and InputStreams are wrapped in a SAX InputSource first. The model lookup and
        // the adapter constructor therefore see an InputSource, not the raw stream.
        if ( input instanceof  Reader ) {
            input = new InputSource( (Reader) input );
        }
        else if (input instanceof  InputStream) {
            input = new InputSource( (InputStream) input);
        }
        TXMLObjectModel model = TXMLObjectModel.getRegisteredModel(input);
        Precondition.check( 
	    model != null, "No TXMLObjectModel registered for given class "+input.getClass().getName()+"." 
	);
        TXMLObject tXMLObject = null;
        try { 
	    tXMLObject  = (TXMLObject) model.getAdapterConstructor(input).newInstance( input );
	    addProperties( tXMLObject, model );
        }
        catch ( Exception e ) {
              throw new RuntimeException( "TXMLObject adapter could not be instantiated", e );
        }
        return tXMLObject;
    }

    /**
     *
     * Returns a new XML object instance wrapping the given object using the default encoding.
     *
     */
    public TXMLObject newXMLObject( InputStream is ) {
	if ( timeLogger.isLoggingOn() ) {
	    TTimekeeper tk = timeLogger.getTopTimekeeper("newXMLObject");
	    // Always a TStreamAdapter. Unlike construct, no model properties are copied onto it.
	    try { return new TStreamAdapter( is ); }
	    finally { tk.end(); }
	}
	else { return new TStreamAdapter( is ); }
    }

    /**
     *
     * Returns a new XML object instance wrapping the given object using a specified encoding.
     *
     */
    public TXMLObject newXMLObject( InputStream is, String encoding ) {
	if ( timeLogger.isLoggingOn() ) {
	    TTimekeeper tk = timeLogger.getTopTimekeeper("newXMLObject");
	    try { return new TStreamAdapter( is, encoding ); }
	    finally { tk.end(); }
	}
	else { return new TStreamAdapter( is, encoding ); }
    }

    /**
     *
     * Returns a new XML object instance wrapping the given object using the default encoding.
     *
     */
    public TXMLObject newXMLObject( Reader r ) {
	if ( timeLogger.isLoggingOn() ) {
	    TTimekeeper tk = timeLogger.getTopTimekeeper("newXMLObject");
	    try { return new TStreamAdapter( r ); }
	    finally { tk.end(); }
	}
	else { return new TStreamAdapter( r ); }
    }

    /**
     *
     * Returns a new XML object instance wrapping the given object using the specified encoding.
     *
     */
    public TXMLObject newXMLObject( Reader r, String encoding ) {
	if ( timeLogger.isLoggingOn() ) {
	    TTimekeeper tk = timeLogger.getTopTimekeeper("newXMLObject");
	    try {  return new TStreamAdapter( r, encoding ); }
	    finally { tk.end(); }
	}
	else { return new TStreamAdapter( r, encoding ); }
    }

    // copies properties found in the model to TXMLObject
    private void addProperties ( TXMLObject tXMLObject, TXMLObjectModel model ) {
	java.util.Iterator propertyKeys = model.getPropertyKeyIterator();
	Iterator properties = model.getPropertyIterator();
	// Keys and values are read in lockstep. This relies on the model yielding both in the same
	// order and number.
	while ( propertyKeys.hasNext() ) {
	    tXMLObject.setProperty( (String)propertyKeys.next(), properties.next() );
	}
    }

    // - Pre- and post-condition helper metadata -----------

    static Class factoryClass;

    /**
     * Loads the named class, rethrowing a ClassNotFoundException as NoClassDefFoundError.
     */

    static Class classForName( String className ) {
      try { return Class.forName (className); }
      catch ( ClassNotFoundException cnfe ) {
       throw ( NoClassDefFoundError ) new NoClassDefFoundError().initCause (cnfe);
      }
    }

}
