package com.zallador.tamino.db.tools.loader;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.DTDHandler;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.ext.DeclHandler;
import org.xml.sax.ext.LexicalHandler;

/****************************************************************
 * Copies the parsed XML input to an output writer or buffer.
 ****************************************************************/

public class SAXCopyClass extends Object
implements LexicalHandler,EntityResolver,DTDHandler,DeclHandler,ContentHandler,ErrorHandler
{

  /**
   * One finished buffer is added per document when no writer is set.
   */
  protected List outStrings = new ArrayList();

  /**
   * Collects the output when out is null. See write.
   */
  protected StringBuffer outString = new StringBuffer();

  BufferedWriter out = null;

  /**
   * Output goes to the writer if one is set, otherwise to outString. An IOException is wrapped as
   * SAXException so SAX callbacks can pass it on.
   */
  void write (String c)
    throws SAXException
    { 
        try
        {
	    if (out != null)
		out.write(c);
	    else
		outString.append(c);
        }
        catch (IOException e)
        {
           throw new SAXException (e);
        }
    }

    void write (char c)
      throws SAXException
    { 
        try
        {
	    if (out != null)
		out.write(c);
	    else
		outString.append(c);
        }
        catch (IOException e)
        {
           throw new SAXException (e);
        }
    }

    public void setInputSource(InputSource inp) {
        inputSource = inp;
    }

  /**
   * the XML-Parser.
   */

  protected SAX2Driver parser=null;

  /**
   * the SAX-InputSource.
   */

  protected InputSource inputSource=null;

protected boolean bCDATA     = false;  // are we inside a CDATA section?
protected int     depth      = 0;      // element nesting depth
/**
 * Filled by startPrefixMapping, put into the next start tag, then cleared there.
 */
protected String  namespaceDecls = ""; // pending namespace declarations for the next start tag
  /**
   * a Comtructor.
   * @param inputSrc the input source
   * @param output   the output writer
   */

  public SAXCopyClass
    (InputSource inputSrc, BufferedWriter output)
    { inputSource  = inputSrc;
    // output may be null, and then all text goes to outString.
    out=output;
    }

  /**
   * Calls <pre>init(true,false)</pre>
   */
  public void init()
    throws Exception
    { init(true,false);
    }

  /**
   * Prepare the Loader, eg. Setup XML Parser
   * @param namespaceAware set namespace aware
   * @param validating     set valitating
   * @exception Exception
   *            if the parser cannot be created
   */
 public void init(boolean namespaceAware,
		  boolean validating)
   throws Exception
   { String oldParserName=TlVars.defaultParserName;
      try
	{ 
            String parserClass = TlVars.defaultParserName;
            // The parser class name must be set before the factory creates a parser.
            SAXParserFactory.setSaxImplementation(parserClass);
            SAXParserFactory spf = SAXParserFactory.newInstance();
            spf.setNamespaceAware(namespaceAware);
            spf.setValidating(validating);

            parser = spf.newSAXParser();
            // Set the Handlers
            org.xml.sax.ContentHandler handler;
            // This object receives every kind of callback and writes it out again.
            handler = (org.xml.sax.ContentHandler) this;
            parser.setContentHandler( handler );
            parser.setErrorHandler( (org.xml.sax.ErrorHandler) handler );
            parser.setEntityResolver( (org.xml.sax.EntityResolver) handler );
            parser.setDTDHandler( (org.xml.sax.DTDHandler) handler );
            parser.setDeclHandler( (org.xml.sax.ext.DeclHandler) handler );
            parser.setLexicalHandler( (org.xml.sax.ext.LexicalHandler) handler );
	}
      catch (java.lang.ClassNotFoundException e)
	{ writeError (MessageFormat.format (TlResource.getMessage("TlSAXClass"),new String[]
	    {TlVars.defaultParserNameJAR, e.toString()}));
	  // The cause has already been written to the error output. The thrown exception carries no
	  // message.
	  throw new Exception();
	}
      catch (java.lang.InstantiationException e)
	{ writeError (MessageFormat.format (TlResource.getMessage("TlSaxInit"),new String[]
	    {e.toString()}));
	  throw new Exception();
	}
      catch (java.lang.IllegalAccessException e)
	{ writeError (MessageFormat.format (TlResource.getMessage("TlSaxInit"),new String[]
	    {e.toString()}));
	  throw new Exception();
	}
    }


  /**
   * initiates the XML-Parsing. Call this method from the main programm.
   * Parse errors are written to the error output.
   */
public void start ()
    throws SAXException
  { 
     try
     { 
       parser.parse (inputSource);
     }
  catch (SAXParseException e)
    {
	// Parse errors are reported with position and system id. The public id is reported only when
	// present.
	writeError (MessageFormat.format (TlResource.getMessage("TlSAXParseErr"),new String[]
	  {e.toString()}));
	writeError (MessageFormat.format (TlResource.getMessage("TlSAXParseErr1"),new String[]
	  {new Integer (e.getLineNumber()).toString(),
	     new Integer(e.getColumnNumber()).toString()}));
	writeError (MessageFormat.format (TlResource.getMessage("TlSAXParseErr2"),new String[]
	  {e.getSystemId()}));
	// Only this branch prints the public id, because a SAXParseException may have none.
	if (e.getPublicId()!= null)
	writeError (MessageFormat.format (TlResource.getMessage("TlSAXParseErr3"),new String[]
	  {e.getPublicId()}));
    }

    catch (SAXException e)
    { writeError (e.toString());
      new SAXException (e.toString());
    }
}

  /** Handles a request from the SAX parser to resolve an external entity
   * @param publicId the public ID of the entity
   * @param systemId the system identifier of the entity
   */
  public InputSource resolveEntity (String publicId,String systemId)
    throws SAXException
    { InputSource inp = null;
      // Only a system id with no directory part gets a replacement source, which the parser reads
      // from that file's URL. Any other id returns null, and the parser then resolves it by default.
      String dir=TlUtil.dirFromPath (systemId, TlVars.sURLSeparator);
      String file=TlUtil.fileFromPath (systemId, TlVars.sURLSeparator);
      if(dir == null || dir.length() == 0)
	{ 
	   File f=new File ("",file);
	   inp = new InputSource(TlUtil.fileToURL(f).toString());
	}
	return inp;
    }

/****************************************************************
 * output the start element
 * @param namespaceURI the namespace URI;
 * @param localName the local name
 * @param qName the qualified name
 * @param attributes the attributes
 * @exception SAXException
 ****************************************************************/

  public void startElement(String namespaceURI, 
                           String localName, 
	                   String qName, 
			   Attributes attributes) throws SAXException 
  { 
    // Namespace declarations reported before this element are written ahead of its attributes.
    StringBuffer elementTag = new StringBuffer ("<"+qName);
    if (!namespaceDecls.equals("")) 
      {
      elementTag.append(namespaceDecls);
      }
    depth++;
    
    int nAttributes = attributes.getLength();
    if(nAttributes >0)
        for (int i=0; i < nAttributes; i++) {
            processAttribute(elementTag, attributes.getQName(i), attributes.getValue(i), namespaceURI, localName, qName);
        }
    // Cleared so the declarations are not repeated on child elements.
    namespaceDecls="";
    elementTag.append(">");
    write (elementTag.toString());
  }
  
  /**
   * Appends one attribute. Its value is escaped because it is written between double quotes.
   */
  public void processAttribute(StringBuffer elementTag, String attrName, String attrValue, String namespaceURI, String localName, String qName) throws SAXException {
      StringBuffer encodedAttValue = encodeCharacterEntity(attrValue);
      elementTag.append(" "+attrName+"=\""+encodedAttValue+"\"");
      if (!namespaceDecls.equals("") && attrName.toLowerCase().startsWith("xmlns")) 
      {
          String namespaceDeclaration = attrName.toLowerCase()+"=";
          if (this.namespaceDecls.toLowerCase().indexOf(namespaceDeclaration) >=0) 
          {
              return;
          }
      }
  }

  /**
   * Escapes <, > and &, and writes the double quote as a numeric reference. Example: a"b<c becomes
   * a&#34;b&lt;c.
   */
  StringBuffer encodeCharacterEntity(String attrValue)
  {
     final int length = attrValue.length();            // get the length of the string
     StringBuffer encodedStr = new StringBuffer (length);    // string buffer head
     char c;                                                 // retrieved char goes here

     for(int i = 0; i < length; i++)  {                // test each char
        c = attrValue.charAt(i);                        // get the char
        switch(c) {
           case '<': encodedStr.append("&lt;");  break;   // translate
           case '>': encodedStr.append("&gt;");  break;
           case '&': encodedStr.append("&amp;"); break;
           // Writes &#34;, so the quote cannot end the attribute value early.
           case '"': encodedStr.append ("&#"+(int)c+";");   break;
           default:  encodedStr.append(c);                      // K, go ahead
        }
     }
     return encodedStr;
  }

/****************************************************************
 * output the end element
 * @param namespaceURI the namespace URI;
 * @param localName the local name
 * @param qName the qualified name
 * @exception SAXException
 ****************************************************************/
  public void endElement(String namespaceURI, 
                         String localName, 
	                 String qName) 
    throws SAXException
  { depth--;
    write ("</"+qName+">");
  }

/* *********************************************************** */

/****************************************************************
 * output the ignoreable whitepsaces
 ****************************************************************/
  public void ignorableWhitespace(char[] ch, int start, int length) 
    throws SAXException
  { characters(ch, start, length);
  }

  /**
   * output all the data
   * @param ch all the data
   * @param start start index
   * @param length length of data 
   */

  public void characters(char ch[], int start, int length) 
    throws SAXException 
    { characters (ch, start, length, false);
    }

  /**
   * Outside CDATA, markup characters are escaped. Inside CDATA, characters are written raw, except
   * that any character above 0xFF is written as a decimal reference between two CDATA sections
   * unless bin is true. Example: U+20AC becomes ]]>&#8364;<![CDATA[.
   */
  public void characters(char ch[], int start, int length, boolean bin) 
    throws SAXException { 
      int index = start;
      char c;
      // Every branch below must advance index exactly once, or the output would lose or repeat
      // characters.
      while (length-- > 0) {
          c = ch[index];
          if( ! bCDATA) {
              switch(c) {  
                  case '<': write("&lt;"); ++index; break;
                  case '>': write("&gt;"); ++index; break;
                  case '&': write("&amp;"); ++index; break;
                  default:
                      write(ch[index++]);
              }
          }
          else { // This is inside a CDATA section.
              // If it's not latin 1 we'll try to replace
              // the character with an entity ref, which only counts outside the CDATA section.
              if(bin || c <= 0xFF)
                  write(ch[index++]);
              else {
                  write("]]>&#" + (int) c + ";<![CDATA[");
                   ++index;
              }
          }
      }
  } // characters()

/**
 * output the processing Instruction
 * @param target the target of the processing instruction
 * @param data the data of the processing instruction
 */

  public void processingInstruction(String target, String data) 
    throws SAXException 
  {
    write ("<?"+target+" "+data+"?>");
  }
  
 /**
   * start CDATA section.
   */
  public void startCDATA()  throws SAXException 
  {
    // The flag is set before the opening marker so the following characters are written raw.
    bCDATA = true;
    write("<![CDATA[");
  }  

 /** 
   * end CDATA section.
   */
  public void endCDATA()  throws SAXException 
  {
    bCDATA = false;
    write("]]>");
  }  

public void startDTD(String name, String publicId, String systemId) 
throws SAXException {
        // Always opens an internal subset. The public and system ids are not written.
        write("<!DOCTYPE " + name + " [\n");  // external  id?
    }

public void endDTD() throws SAXException { 
        write("]>\n");
    }
public void startEntity(String name) throws SAXException { 
    }

    public void endEntity(String name) throws SAXException {
    }

public void unparsedEntityDecl(String name, String publicId, String systemId, 
                        String notationName) { }

    public void attributeDecl(String eName, String aName, String type, 
                                    String mode, String value)  { }

/**
 * Element declarations are the only DTD declarations that get copied. Attribute, entity and
 * notation declarations are dropped.
 */
public void elementDecl(String name, String model) throws SAXException
  { 
    write ("<!ELEMENT ");
    write(name);
    write(" ");
    write(model);
    write(">\n");
  }

public void externalEntityDecl(String name, String publicId, String systemId)
{ }
public void internalEntityDecl(String name, String value) { }

/* *********************************************************** */

   /**
    * NON specified Methods.
    */

  public void fatalError(SAXParseException e)
      throws SAXException { throw e; }

  public void notationDecl(String name, String publicId, String systemId) { }

  public void setDocumentLocator(Locator l) {;}

  public void warning(org.xml.sax.SAXParseException exception)
    throws org.xml.sax.SAXException {
        System.out.println("PARSER WARNING "+ exception.getMessage());
    }

  public void error(org.xml.sax.SAXParseException exception)
    throws org.xml.sax.SAXException {
        System.out.println("PARSER ERROR "+ exception.getMessage());
    }

  /**
   * An empty prefix gives the default declaration. Example: prefix "p" with uri "u" adds
   * xmlns:p="u".
   */
  public void startPrefixMapping(String prefix, String uri) 
      throws SAXException { 
          namespaceDecls += " xmlns";
          if(! prefix.equals("")) {
              namespaceDecls += ":"+prefix;
          }
          namespaceDecls += "=\""+uri+"\"";
      }

    public void endPrefixMapping(String prefix) 
      throws SAXException { }
              
    public void skippedEntity(String name) 
        throws SAXException { }


  public void comment(char[] buff, int off, int len)
    throws SAXException { 
	// Empty comments are not written. The comment text goes through characters, so it is escaped
	// the same way as element text.
	if (len > 0) {
	    write("<!--");
	    characters(buff, off, len);
	    write("-->");
	}
    }

    public void startDocument(){
    }
    
    /**
     * Closes off the buffer of the finished document and starts a fresh one, so each document in
     * outStrings stays separate.
     */
    public void endDocument() throws SAXException{
	outStrings.add(outString);      // As a way to mark the end of document
	outString      = new StringBuffer();   // write nothing to an resetted StringBuffer
    }
  /**
   * output the error message to standard error.
   */

  public void writeError (String str)
    { System.err.println (str);
    }

  /**
   * The main method.
   */

  public static void main(String args[])
    throws Exception
    { Args args1=new Args (args);
      // The input file is the argument that follows "-f". Output is written to standard output.
      String fileName = args1.get ("-f",1,null);
      InputSource inp = new InputSource (new FileReader (fileName));
      SAXCopyClass sx = new SAXCopyClass(inp, new BufferedWriter (new OutputStreamWriter (System.out)));
      sx.init();
      sx.start();
      sx.out.flush();
    }

}
