/*
 * Loads the SAX parser class named in the static saxImplementation by reflection, creates an
 * instance, and registers this driver with it for every handler type. The driver then forwards
 * each callback to the delegate stored in the matching field, which callers fill through the
 * setters or parse(String, DefaultHandler). Every call on the parser goes through
 * invokeParserMethod, which looks up a public method by exact name and parameter types and unwraps
 * exceptions thrown inside it. saxImplementation must be set before any instance is built.
 * Failures to set features or the lexical and declaration properties are only printed, but a
 * SAXException while registering the core handlers reaches the caller.
 */
package com.zallador.tamino.db.tools.loader;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class SAX2Driver implements org.xml.sax.ext.LexicalHandler, org.xml.sax.EntityResolver, org.xml.sax.ext.DeclHandler, org.xml.sax.DTDHandler, org.xml.sax.ContentHandler, org.xml.sax.ErrorHandler
{
  /**
   * Delegates start null, and each forwarding method below calls its delegate with no null check,
   * so a delegate must be set before the parser raises any callback of that type.
   */
  private org.xml.sax.EntityResolver entityResolver = null;
  private org.xml.sax.ContentHandler contentHandler = null;
  private org.xml.sax.ErrorHandler   errorHandler = null;
  private org.xml.sax.DTDHandler     dtdHandler = null;
  private org.xml.sax.ext.DeclHandler declHandler = null;
  private org.xml.sax.ext.LexicalHandler lexicalHandler = null;

  /**
   * Both flags are copied from the constructor arguments and passed to the parser as the SAX
   * namespaces and validation features.
   */
  private boolean nameSpaceAware = false;
  private boolean validating = false;
  
  /**
   * Static, so it is shared by all instances; the constructor passes it to Class.forName, so it
   * must name a loadable parser class before the first constructor call.
   */
  static protected String saxImplementation = null;  // name of the parser class, set by the program that creates the SAX2Driver
  private Object parser = null;
  private Class saxClass = null;

  // Class vars used for the reflection invocations on the parser

    static Class stringClass = null;
    /**
     * These static Class caches start null and are filled by the first conditional expression that
     * finds them null; later calls and later instances reuse the cached value.
     */
    static Class objectClass   = null;
    static Class dtdHandlerClass = null;
    static Class entityResolverClass = null;
    static Class errorHandlerClass = null;
    static Class contentHandlerClass = null;
    static Class localeClass = null;
    static Class inputSourceClass = null;

    private SAX2Driver()
    {
    }


  /**
   * Steps run in a fixed order: instantiate the parser, set the two features, try the lexical and
   * declaration properties, then register this object as DTD handler, entity resolver, error
   * handler and content handler.
   */
  public SAX2Driver(boolean useNSAware, boolean useValidation)
    throws org.xml.sax.SAXException, java.lang.ClassNotFoundException, java.lang.IllegalAccessException, java.lang.InstantiationException
  {
    super();
    nameSpaceAware = useNSAware;
    validating = useValidation;

    // ClassNotFoundException, IllegalAccessException and InstantiationException from these two
    // calls are not caught here and leave through the constructor's throws clause; newInstance
    // needs a public no-argument constructor.
    saxClass = Class.forName(saxImplementation); // perhaps throw exceptions.
     parser = saxClass.newInstance(); // same as above.

    try
    {
      // getMethod matches parameter types exactly, so the primitive Boolean.TYPE is needed to find
      // setFeature(String, boolean); the Boolean value is unboxed by reflection on invoke.
      invokeParserMethod("setFeature", new Class[]{stringClass == null ? (stringClass = SAX2Driver.classForName("java.lang.String")) : stringClass , java.lang.Boolean.TYPE}, new Object[]{"http://xml.org/sax/features/namespaces", new Boolean(nameSpaceAware)});
    }
    catch (org.xml.sax.SAXException e)
    {
      System.out.println("Cannot set 'namespaces' feature in " + parser.getClass());
    }


    try
    {
      invokeParserMethod("setFeature", new Class[]{stringClass == null ? (stringClass = SAX2Driver.classForName("java.lang.String")) : stringClass , java.lang.Boolean.TYPE}, new Object[]{"http://xml.org/sax/features/validation", new Boolean(validating)});
    }
    catch (org.xml.sax.SAXException e)
    {
      System.out.println("Cannot set 'validation' feature in " + parser.getClass());
    }

    // Try to register as LexicalHandler & DeclHandler.

    try
    {
       // setProperty is looked up with (String, Object), its declared signature, and this driver
       // is passed as the property value.
       invokeParserMethod("setProperty", new Class[]{stringClass == null ? (stringClass = SAX2Driver.classForName("java.lang.String")) : stringClass, objectClass == null ? (objectClass = SAX2Driver.classForName("java.lang.Object")) : objectClass}, new Object[]{"http://xml.org/sax/properties/lexical-handler", this});

    }
    catch (org.xml.sax.SAXException e)
    {
      System.out.println("Cannot set 'lexical-handler' property in " + parser.getClass());
    }

    try
    {
       invokeParserMethod("setProperty", new Class[]{stringClass == null ? (stringClass = SAX2Driver.classForName("java.lang.String")) : stringClass, objectClass == null ? (objectClass = SAX2Driver.classForName("java.lang.Object")) : objectClass}, new Object[]{"http://xml.org/sax/properties/declaration-handler", this});
    }
    catch (org.xml.sax.SAXException e)
    {
      System.out.println(e);
      System.out.println("Cannot set 'DeclHandler' property in " + parser.getClass());
    }

    // Finally register ContentHandler, DTDHandler, EntityResolver and ErrorHandler.

    try
    {
        // A parser without one of these methods does not fail here: invokeParserMethod prints the
        // NoSuchMethodException and returns null.
        invokeParserMethod("setDTDHandler", new Class[]{dtdHandlerClass == null ? (dtdHandlerClass = SAX2Driver.classForName("org.xml.sax.DTDHandler")) : dtdHandlerClass}, new Object[]{this});

        invokeParserMethod("setEntityResolver", new Class[]{entityResolverClass == null ? (entityResolverClass = SAX2Driver.classForName("org.xml.sax.EntityResolver")) : entityResolverClass}, new Object[]{this});

        invokeParserMethod("setErrorHandler", new Class[]{errorHandlerClass == null ? (errorHandlerClass = SAX2Driver.classForName("org.xml.sax.ErrorHandler")) : errorHandlerClass}, new Object[]{this});

        invokeParserMethod("setContentHandler", new Class[]{contentHandlerClass == null ? (contentHandlerClass = SAX2Driver.classForName("org.xml.sax.ContentHandler")) : contentHandlerClass}, new Object[]{this});

    }
    catch (org.xml.sax.SAXException e)
    {
      throw e;
    }

  }

  /****************************************************************

  Set Handlers


  ****************************************************************/
  public void setEntityResolver(org.xml.sax.EntityResolver handler)
  {
    // The parser already holds this driver, and each callback reads its field afresh, so a new
    // delegate takes effect from the next callback.
    entityResolver = handler;
  }


  public void setContentHandler(org.xml.sax.ContentHandler handler)
  {
    contentHandler = handler;
  }

  /*
   *  Sets the handler the DTDHandler callbacks are delegated to.
   */

  public void setDTDHandler(org.xml.sax.DTDHandler handler)
  {
    dtdHandler = handler;
  }

  /*
   *  Sets the handler the DeclHandler callbacks are delegated to.
   */

  public void setDeclHandler(org.xml.sax.ext.DeclHandler handler)
  {
    declHandler = handler;
  }

  /*
   *  Sets the handler the ErrorHandler callbacks are delegated to.
   */

  public void setErrorHandler(org.xml.sax.ErrorHandler handler)
  {
    errorHandler = handler;
  }


  /*
   *  Sets the handler the LexicalHandler callbacks are delegated to.
   */

  public void setLexicalHandler(org.xml.sax.ext.LexicalHandler handler)
  {
    lexicalHandler = handler;
  }


  /**
   * Any failure, including a SAXException from the parser's own setLocale, is replaced by a
   * generic SAXException, so the original cause is not kept.
   */
  public void setLocale(java.util.Locale locale) throws org.xml.sax.SAXException
  {
    try
    {
      invokeParserMethod("setLocale", new Class[]{localeClass == null ? (localeClass = SAX2Driver.classForName("java.util.Locale")) : localeClass}, new Object[]{locale});
    }
    catch (Exception e)
    {
      throw new org.xml.sax.SAXException("Error invoking parser.setLocale(...) method!");
    }

  }

  /**
   * Sets only the entity, content, DTD and error delegates; the declaration and lexical delegates
   * keep their earlier values and must be set separately if the parser reports those events.
   */
  public void parse(String systemId, org.xml.sax.helpers.DefaultHandler h) throws org.xml.sax.SAXException, java.io.IOException
  {
    entityResolver = h;
    contentHandler = h;
    dtdHandler     = h;
    errorHandler   = h;

    parse(new org.xml.sax.InputSource(systemId));
  }


  /**
   * Leaves every delegate as it is, so the setters must have been called first.
   */
  public void parse(String systemId) throws org.xml.sax.SAXException, java.io.IOException
  {
    parse(new org.xml.sax.InputSource(systemId));
  }


  /**
   * All parse overloads end here; an IOException thrown inside the parser reaches the caller
   * wrapped in a SAXException by invokeParserMethod.
   */
  public void parse(org.xml.sax.InputSource source) throws org.xml.sax.SAXException
  {
    // A null system id is replaced by an empty string on the caller's own InputSource object
    // before parsing.
    if (source.getSystemId() == null)
    {
      source.setSystemId("");
    }
    invokeParserMethod("parse", new Class[]{inputSourceClass == null ? (inputSourceClass = SAX2Driver.classForName("org.xml.sax.InputSource")) : inputSourceClass}, new Object[]{source});
  }

    // Private method that uses reflection to call a parser's methods.

    private Object invokeParserMethod(String methodName, Class[] parameterTypes, Object[] arguments) throws org.xml.sax.SAXException {
        // Stays null when the method is missing or not accessible, because those two exceptions
        // are printed and swallowed, and for void methods.
        Object o = null;

        try {
             Method method = saxClass.getMethod(methodName, parameterTypes);
             o = method.invoke(parser, arguments);
        }
        catch (NoSuchMethodException e) {
         e.printStackTrace();
        }
        catch (IllegalAccessException e) {
         e.printStackTrace();
        }
        catch (InvocationTargetException e) {
         // An exception thrown inside the parser method is unwrapped; a SAXException is rethrown
         // as is, any other exception is wrapped in a SAXException.
         Throwable t = e.getTargetException();
         // SAXException subclasses such as SAXParseException keep their type here, so parse errors
         // reach callers unchanged.
         if (t instanceof org.xml.sax.SAXException) throw (org.xml.sax.SAXException) t;
         // Errors are rethrown as they are instead of being wrapped.
         if (t instanceof Error) throw (Error) t;
         throw new org.xml.sax.SAXException((Exception) t);
        }
        return o; // in case it's a method with a return value.
    }


  /*****************************************************************
   * methods to implement: LexicalHandler interface
   *
   ****************************************************************/
  public void startDTD(String name, String publicId, String systemId) throws org.xml.sax.SAXException
  {
    // Reached only if the parser accepted the lexical-handler property in the constructor.
    lexicalHandler.startDTD(name, publicId, systemId);
  }

  public void endDTD()   throws org.xml.sax.SAXException
  {
    lexicalHandler.endDTD();
  }

  public void startEntity(String name)   throws org.xml.sax.SAXException
  {
    lexicalHandler.startEntity(name);
  }

  public void endEntity(String name)   throws org.xml.sax.SAXException
  {
    lexicalHandler.endEntity(name);
  }

  public void startCDATA()   throws org.xml.sax.SAXException
  {
    lexicalHandler.startCDATA();
  }

  public void endCDATA()   throws org.xml.sax.SAXException
  {
    lexicalHandler.endCDATA();
  }

  public void comment(char[] ch, int start, int length)   throws org.xml.sax.SAXException
  {
    lexicalHandler.comment(ch, start, length);
  }

  /*****************************************************************
   * methods to implement: DTDHandler interface
   *
   ****************************************************************/

  public void notationDecl(String name, String publicId, String systemId)  throws org.xml.sax.SAXException 
  {
    dtdHandler.notationDecl(name, publicId,systemId);
  }

  public void unparsedEntityDecl(String name, String publicId, String systemId, String notationName)
    throws org.xml.sax.SAXException
  {
    dtdHandler.unparsedEntityDecl(name, publicId,systemId,notationName);
  }

  /*****************************************************************
   * methods to implement: ContentHandler interface
   *
   ****************************************************************/
  public void setDocumentLocator(org.xml.sax.Locator loc)
  {
    // Unlike the other ContentHandler callbacks, this one declares no SAXException, so it adds
    // nothing to the delegate call.
    contentHandler.setDocumentLocator(loc);
  }

  public void startDocument()  throws org.xml.sax.SAXException
  {
    contentHandler.startDocument();
  }


  public void endDocument()  throws org.xml.sax.SAXException  {
    contentHandler.endDocument();
  }

  public void startPrefixMapping(String pre, String uri)  throws org.xml.sax.SAXException  {
    contentHandler.startPrefixMapping(pre, uri);
  }


  public void endPrefixMapping(String pre)  throws org.xml.sax.SAXException  {
    contentHandler.endPrefixMapping(pre);
  }


  public void startElement(String uri, String name, String qName, org.xml.sax.Attributes atts)  throws org.xml.sax.SAXException  {
    contentHandler.startElement(uri,name,qName,atts);
  }


  public void endElement(String uri, String name, String qName)  throws org.xml.sax.SAXException  {
    contentHandler.endElement(uri, name, qName);
  }


  public void characters(char[] ch, int start, int length)  throws org.xml.sax.SAXException  {
    contentHandler.characters(ch, start, length);
  }


  public void ignorableWhitespace(char[] ch, int start, int length)  throws org.xml.sax.SAXException  {
    contentHandler.ignorableWhitespace(ch,start, length);
  }

  public void processingInstruction(String target, String data)  throws org.xml.sax.SAXException  {
    contentHandler.processingInstruction(target, data);
  }


  public void skippedEntity(String name)  throws org.xml.sax.SAXException {
    contentHandler.skippedEntity(name);
  }

  /*****************************************************************
   * methods to implement: DeclHandler interface
   *
   ****************************************************************/
  public void attributeDecl(String eName, String aName, String type, String mode,
			    String value) throws org.xml.sax.SAXException
  {
    // Reached only if the parser accepted the declaration-handler property in the constructor.
    declHandler.attributeDecl(eName,aName,type,mode,value);
  }
  public void elementDecl(java.lang.String name, java.lang.String model)  throws org.xml.sax.SAXException
  {
    declHandler.elementDecl(name,model);
  }
  public void externalEntityDecl(java.lang.String name, java.lang.String publicId,
				 java.lang.String systemId)  throws org.xml.sax.SAXException
  {
    declHandler.externalEntityDecl(name,publicId,systemId);
  }
  public void internalEntityDecl(java.lang.String name, java.lang.String value)  throws org.xml.sax.SAXException
  {
    declHandler.internalEntityDecl(name,value);
  }

  /*****************************************************************
   * methods to implement: ErrorHandler interface
   *
   ****************************************************************/

  public void warning(org.xml.sax.SAXParseException e)  throws org.xml.sax.SAXException
  {
    // Whether parsing continues after a warning or an error depends on whether the delegate
    // throws.
    errorHandler.warning(e);
  }

  public void error(org.xml.sax.SAXParseException e)  throws org.xml.sax.SAXException
  {
    errorHandler.error(e);
  }

  public void fatalError(org.xml.sax.SAXParseException e)  throws org.xml.sax.SAXException
  {
    errorHandler.fatalError(e);
  }

   /*****************************************************************
   * methods to implement: EntityResolver interface
   *
   ****************************************************************/
  public org.xml.sax.InputSource resolveEntity(java.lang.String publicId, java.lang.String systemId) throws org.xml.sax.SAXException
  {
    try
    {
      // An IOException from the delegate becomes a null result, which under SAX tells the parser
      // to open the system id itself.
      return entityResolver.resolveEntity(publicId, systemId);
    }
    catch (java.io.IOException e)
    {
      return null;
    }
  }


    /**
     * Converts the checked ClassNotFoundException into an unchecked NoClassDefFoundError, so these
     * lookups can sit inside the argument expressions above without their own try blocks.
     */
    static Class classForName(String className) {
       try {
           return Class.forName(className);
       }
       catch (ClassNotFoundException e) {
           throw new java.lang.NoClassDefFoundError(e.getMessage());
       }
    }

}
