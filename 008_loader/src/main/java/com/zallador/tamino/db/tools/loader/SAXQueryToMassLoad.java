package com.zallador.tamino.db.tools.loader;

import java.io.BufferedWriter;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * <p>
 * Title: Data Massage Class
 * </p>
 * <p>
 * Description: Strip ino tags, except ino:response
 * </p>
 *
 */

public class SAXQueryToMassLoad extends SAXCopyClass {

        /**
         * Constructor
         *
         * @param is  inputStream
         * @param out  output stream
         * @param vars  parameter and variables for test load class
         */
         public SAXQueryToMassLoad(InputSource is, BufferedWriter out, TlVars vars)
	{
	   super(is, out);
	   tlvars = vars;
	}


        /** flag for ignoring all indicated attribute */
	boolean  ignore  = false;

        /** flag indicates document contains xql:result */
	boolean  withinRequest = false;

        /** reference to test load parameter and variables */
        TlVars   tlvars  = null;


/*
<p><code>
 <ul>
 <li><strong>qName</strong>The qualified name (with prefix), or the empty
    * string if qualified names are not available.
 <li><strong>parameters</strong> The specified or defaulted attributes.
 </ul>
 </code> </p>
  */
  public void startElement (String namespaceURI, String localName,
                                 String qName, Attributes parameters)
		throws SAXException
	{

	  // xql:result is replaced by the ino:request wrapper. Depth is reset to 0 so that each
	  // top-level element inside it gets its own ino:object wrapper.
	  if (qName.equals("xql:result")) {
	     write("<ino:request xmlns:ino=\"http://namespaces.zallador.com/tamino/response2\">\n");
	     namespaceDecls = "";
	     withinRequest  = true;
	     depth          = 0;
	     return;
	  }
	  else
	  if (qName.equals("ino:response")) {
	     // ino:response itself writes nothing; only the namespace declarations collected so far
	     // are dropped.
	     namespaceDecls = "";
	     return;
	  }
	  else
	  if (qName.startsWith("ino:") || qName.startsWith("xql:") )
	  {
	      //check for invalid element
	      if (!qName.equals("ino:response") &&
	          !qName.equals("xql:result"))
	      {
	         // Any other ino: or xql: element is dropped. Its attributes, text, processing
	         // instructions and CDATA are skipped until the next start tag outside those prefixes
	         // clears the flag.
	         ignore = true;
	         return;
		  }
	  }

	  //must reset this here
	  ignore = false;

	  // Depth 0 inside a request means this is a top-level result element, so it is opened as an
	  // ino:object.
	  if ( depth == 0 && withinRequest )
	      write("<ino:object>\n");

	  super.startElement(namespaceURI, localName, qName, parameters);

	}


/*
<p><code>
 <ul>
 <li><strong>qName</strong>The qualified name (with prefix), or the empty
    * string if qualified names are not available.
 </ul>
</code> </p>
    */
  public void endElement (String namespaceURI, String localName, String qName)
		throws SAXException
	{
 	  // Closing xql:result closes the wrapper, adds one to unloadCount and leaves request mode.
 	  if (qName.equals("xql:result")) {
	     write("</ino:request>\n");
	     //count each object
	     tlvars.unloadCount++;
	     withinRequest = false;
	     return;
	  }


	  // While ignore is set, ino: and xql: end tags are not written; any other end tag clears it.
	  if (ignore) {
	      if (qName.startsWith("ino:") || qName.startsWith("xql:"))
	          return;
	      ignore = false;
	  }


	  super.endElement(namespaceURI, localName, qName);

	  // Once the parent has closed the element and depth is back at 0, a whole top-level object
	  // has been written.
	  if ( depth == 0 && withinRequest )
	  {
	      write("</ino:object>\n");
	      //count each object
	      tlvars.unloadCount++;
	  }
	}


    public void processAttribute( StringBuffer buff,
    	                    String qName,
	                        String namespaceURI,
                            String localName,
                            String type,
                            String value)
		 throws  SAXException
    {
    	// Attributes of a dropped element are not copied.
    	if (ignore) {
             return;
        }

        //remove the ino and xql namespace declarations
      	if ( qName.equals("xmlns:ino") ||
      	     qName.equals("xmlns:xql") )
          return;

      	//drop ino:id if requested
      	if (qName.equals("ino:id")) {
      	  // ino:id is kept unless noInoId is set.
      	  if (tlvars.noInoId)
      	      return;
        }

        super.processAttribute(buff, qName, namespaceURI, localName, type, value);

    }


  public void characters (char[] ch, int start, int length) throws SAXException
	{
         if (ignore)
       	    return;

         super.characters(ch, start, length);
	}

  public void processingInstruction (String target, String data)
  throws SAXException
	{
  		if (ignore)
 		    return;

        super.processingInstruction(target, data);
	}

    public void startCDATA()
            throws SAXException {
	    if (ignore)
		    return;

        super.startCDATA();

    }

    public void endCDATA()
            throws SAXException {

	    if (ignore)
		   return;

        super.endCDATA();

    }
}
