package com.zallador.tamino.db.api.objectModel;

import com.zallador.common.instrumentation.contract.Postcondition;
import com.zallador.common.instrumentation.contract.Precondition;
import com.zallador.common.instrumentation.logging.Logger;
import com.zallador.common.instrumentation.logging.LoggerFactory;
import com.zallador.common.instrumentation.logging.LoggerUtil;
import com.zallador.tamino.db.api.objectModel.dom.TDOMObjectModel;
import com.zallador.tamino.db.api.objectModel.jdom.TJDOMObjectModel;
import com.zallador.tamino.db.api.objectModel.stream.TStreamAdapter;
import com.zallador.tamino.db.api.objectModel.stream.TStreamObjectModel;

import java.io.InputStream;
import java.io.Reader;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Iterator;

import org.xml.sax.InputSource;

/**
 * Internal class. TXMLObject factory for the object model supplier 
 * We currently support
 * <ul>
 * <li>org.jdom object model
 * <li>org.w3c dom object model
 * <li>stream object model
 * </ul>
 */
public final class TXMLObjectFactory  {

	//
	// class variables
	//
	private static TXMLObjectFactory singleton = null;
  /**
   * factoryClass is declared further down with no initializer. These two lines run first, and the
   * class loaded here is kept.
   */
  private static final boolean PRE_CHECK = Precondition.isEnabled(TXMLObjectFactory.factoryClass==null?(TXMLObjectFactory.factoryClass=loadClass("com.zallador.tamino.db.api.objectModel.TXMLObjectFactory")):TXMLObjectFactory.factoryClass);
  private static final boolean POST_CHECK = Postcondition.isEnabled(TXMLObjectFactory.factoryClass==null?(TXMLObjectFactory.factoryClass=loadClass("com.zallador.tamino.db.api.objectModel.TXMLObjectFactory")):TXMLObjectFactory.factoryClass);

// ------------------------------------------------------------------------------------------
// LOGGING
//
//
  /**
   * The fully qualified pathname for the class name for logging and tracing.
   */
  private static final String LOG_NAME = LoggerUtil.getThisClassName();

  /**
   * Logger for logging the transaction log-string to.
   */
  private static Logger logger = LoggerFactory.getLogger(LOG_NAME , "$Revision: 1.19 $");
// ------------------------------------------------------------------------------------------

  private static Class factoryClass;


	/**
	 * Get the instance of this factory.
	 */
	public static synchronized TXMLObjectFactory getInstance (){
		// The instance is created lazily on first use. The synchronized method ensures only one
		// instance, and so only one round of model registration.
		if (singleton == null)
			singleton = new TXMLObjectFactory ();
		return singleton;
	}

	/**
	 * The class is final, so this constructor is reachable only within the package. Each call
	 * registers the three models again.
	 */
	protected TXMLObjectFactory (){
		// register the three object models
		TXMLObjectModel.register (TJDOMObjectModel.getInstance());
		TXMLObjectModel.register (TDOMObjectModel.getInstance());
    TXMLObjectModel.register (TStreamObjectModel.getInstance());
	}

	/**
	 * Creates a new instance of <code>TXMLObject</code> from the given <code>TXMLObjectModel</code>.
	 * <br><br>
	 * Developers can extend the object models implementing as follows:<br><br>
	 * a) extend your xml result class in <code>TXMLObject</code><br><br>
	 * b) implement your own <code>TXMLObjectModel</code>.<br>It provides the persistent properties
	 * and prepares the search for the correct constructor signature to instanciate the new
	 * xml result class<br>
	 *
	 * @param model <code>TXMLObjectModel</code> containing information about the new <code>TXMLObject</code>
	 * @return new instance of <code>TXMLObject</code>
	 */
	public TXMLObject newXMLObject (TXMLObjectModel model) {
		Precondition.check (model != null,
							"No TXMLObjectModel given. TXMLObject cannot be instantiated!");

		TXMLObject result = null;

		// instantiate xml result class
		try {
			Class cls = model.getAdapterClass ();
			// The adapter class needs an accessible no-argument constructor. Any exception here,
			// including a failed cast or a failure in addProperties, is reported with its cause.
			result = (TXMLObject) cls.newInstance ();
      addProperties (result, model);
		}
    // an inaccessible or abstract adapter class ends up here
		catch (Exception e){
			throw new RuntimeException ("TXMLObject adapter class could not be instantiated", e);
		}
		return result;
	}

	/**
	 * Creates a new instance of <code>TXMLObject</code> from the given <code>Object</code>.
	 * <br><br>
	 * Possible values for <code>Object</code> are depending on the used <code>TXMLObjectModel</code>. On default the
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
	 * @param source containing the properties of the new <code>TXMLObject</code>
	 * @return new instance of <code>TXMLObject</code>
	 */
	public TXMLObject newXMLObject (Object source){
		// readers and input streams are wrapped into an InputSource
		if (source instanceof java.io.Reader)
			source = new InputSource ((java.io.Reader)source);
    else if( source instanceof InputStream )
      source = new InputSource((InputStream)source);

		// Readers and streams have already been wrapped, so they are looked up as an InputSource.
		// The check message is built eagerly, so a null source throws NullPointerException at the
		// next line.
		TXMLObjectModel model = TXMLObjectModel.getRegisteredModel (source);
		Precondition.check (model != null,
							"No TXMLObjectModel registered for given class " + source.getClass ().getName () + ".");

		TXMLObject result = null;
		// instantiate xml result class
		try {
			Constructor ctor = model.getAdapterConstructor (source);
			// The adapter constructor is given the possibly wrapped source as its only argument.
			// Any failure is reported with its cause.
			result = (TXMLObject) ctor.newInstance (new Object[]{source});
      addProperties (result, model);
		}
    // an inaccessible or abstract adapter class ends up here
		catch (Exception e){
			Throwable cause = (e instanceof InvocationTargetException) ? ((InvocationTargetException) e).getTargetException () : e;
			throw new RuntimeException ("TXMLObject adapter could not be instantiated", cause);
		}
		return result;
	}

	/**
	 * Internal used method.<br>
	 * Used for retrieval of <code>TXMLObjects</code> from TAMINO.
	 */
	public TXMLObject newXMLObject( InputStream stream ){
		// The stream and reader variants skip model lookup and properties, and always build a
		// TStreamAdapter.
		return new TStreamAdapter( stream );
	}

	/**
	 * Internal used method.<br>
	 * Used for retrieval of <code>TXMLObjects</code> from TAMINO.
	 */
	public TXMLObject newXMLObject( InputStream stream, String encoding){
		return new TStreamAdapter( stream, encoding);
	}

	/**
	 * Internal used method.<br>
	 * Used for retrieval of <code>TXMLObjects</code> from TAMINO.
	 */
	public TXMLObject newXMLObject( Reader reader ){
		return new TStreamAdapter (reader);
	}

	/**
	 * Internal used method.<br>
	 * Used for retrieval of <code>TXMLObjects</code> from TAMINO.
	 */
	public TXMLObject newXMLObject (Reader reader, String encoding){
		return new TStreamAdapter (reader, encoding);
	}

	/**
	 * Keys and values are paired by position. The model must yield values in the same order as
	 * keys and at least as many of them, or values.next() throws.
	 */
	private void addProperties (TXMLObject result,TXMLObjectModel model){
		Iterator keys = model.getPropertyKeyIterator ();
    Iterator values = model.getPropertyIterator ();

    while (keys.hasNext ())
			result.setProperty ((String) keys.next (), values.next ());
  }


  /**
   * This works the same way as TXMLObject.loadClass, for use in the static initializers above.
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
