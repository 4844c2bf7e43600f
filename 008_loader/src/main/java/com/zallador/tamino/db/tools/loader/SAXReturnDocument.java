package com.zallador.tamino.db.tools.loader;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.URL;
import java.text.MessageFormat;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * <p>Title: Parses a Return Document for Tamino </p>
 *
 * <p>Description: SAX handler based on SAXCopyClass </p>
 *
 */
public  class SAXReturnDocument
	   extends SAXCopyClass
{

	/**
	 * Static buffers shared by all instances; each new instance replaces them, which discards the
	 * messages of the previous one.
	 */
	public static StringBuffer lastoutString;
	public static StringBuffer lastMsgString;
	private static boolean    bNoTaminoErr = false;

        private TlVars tlvars = null;   //access to global variables

        /**
         * Constructor to initialize all members
         *
         * @param tv parameters and variables for pre-processing
         */
	protected SAXReturnDocument(TlVars tv)
        {
            // No input source or writer; output is gathered in outString.
            super(null, null);

          //initialize my return feed
          tlvars = tv;
          outString = new StringBuffer(tlvars.defStrBufSize);
          lastoutString = new StringBuffer(tlvars.defStrBufSize);
          lastMsgString = new StringBuffer(tlvars.defStrBufSize);
        }

        /**
         * methode used for evaluating the API version of the Tamino instance.
         *
         * @throws Exception
         */
	private void getApiVersion()
	        throws Exception
	{

    // Stays 1.0 if the request fails or the version text cannot be parsed, which leaves
    // uniCodeEncoding false.
    Float apiVersion = new Float("1.0");
    BufferedReader in = null;
		try {

                  //note this is GET METHOD NOT POST
		  URL url = new URL (tlvars.url + "?_diagnose=apiversion");
		  in = new BufferedReader( new InputStreamReader(url.openStream()));


		  boolean found      = false;
		  String  line       = "";

                  String xml = "";

                  int response_start = 0;

		  // Lines are trimmed and lowercased. Collection starts at the first line where
		  // ino:response appears after position 0, as it does after the opening '<'.
		  while( (line = in.readLine()) != null )
                  {
				String lowercase = line.trim().toLowerCase();
				response_start = lowercase.indexOf("ino:response");
				if (response_start > 0)
  					found = true;

				if (found)
				  	xml += lowercase;
		  }

		  if (found) {
//extract version number
		  String apiVersionID = "ino:messageline ino:subject=\"apiversion\"";
		  int start = xml.indexOf(apiVersionID, response_start);
		  if (start > 0) {
			// The version is the text between '>' and the next '<'. For example ">1.1<" gives the
			// tokens "1" and "1", which make 1.1. With a single token the second stays null, the
			// Float parse fails quietly, and the version stays 1.0.
			int end = xml.indexOf(">", start);
			end++;
				start = xml.indexOf("<", end);
                                String strv = null;
                                String strm = null;
                try {
                StringTokenizer stk = new StringTokenizer(
                 	    xml.substring(end,start), ".");
                 	    strv = stk.nextToken();
			    strm = stk.nextToken();
                }
                catch (NoSuchElementException ignored){;}
                try {
            	    apiVersion = new Float(strv + "." + strm);
	         }
      		 catch (java.lang.NumberFormatException nfe){;}

	       }//if

		}

	    in.close();

		if (!found)
		     throw new Exception("No recognised response from Tamino!");

           }catch (Exception e) {
             System.out.println("ERROR: While checking API Version the following error occurred:");
             System.out.println(e.toString());
 	   }
           finally {

		 if (in != null) {
		     try { in.close(); } catch (java.io.IOException ioe) {;}
		 }

		 // Cleared so the check is not repeated, even after a failure.
		 tlvars.getApiVersion = false;

		//set Unicode encoding for api 1.1
		tlvars.uniCodeEncoding = apiVersion.floatValue() >= 1.1;

		System.out.println("API Version = " + apiVersion);
           }

    }


	/**
         * Basic method for initializing the parser with given document
         *
         * @param  tv parameters and variables
         * @throws Exception
         */
	public void init(TlVars tv) throws Exception {

             tlvars = tv;

          String  DefaultParserName = TlVars.defaultParserName;

	      //SAX 2
	      super.init(tlvars.parserNameSpaces, tlvars.parserValidating);


      }

    /**
     * Parse the document. Most of the callbacks we can ignore.
     *
     * @throws SAXException
     */
    public void start() throws SAXException {

          // A missing or empty return document is not parsed and raises no error.
          if (tlvars.returnDoc == null || tlvars.returnDoc.length() == 0)
               return;

          try {
		 parser.parse( new InputSource( new StringReader( tlvars.returnDoc ) ) );
          }catch (LoadException le) {
		  throw le;

	  }catch (SAXParseException spe)
	  {

	        // While unloading, parse errors are not printed.
	        if ( ! tlvars.unload) {

		writeError( MessageFormat.format(TlResource.getMessage("TlSAXParseErr"),
						 new String[] { spe.toString() }));
                writeError( MessageFormat.format(TlResource.getMessage("TlSAXParseErr1"),
						 new String[] { new Integer(spe.getLineNumber()).toString(),
	                               new Integer(spe.getColumnNumber()).toString() }));
                writeError( MessageFormat.format(TlResource.getMessage("TlSAXParseErr2"),
						 new String[] {spe.getSystemId()}) );
                if (spe.getPublicId() != null)
		    writeError(MessageFormat.format(TlResource.getMessage("TlSAXParseErr3"),
						          new String[] { spe.getPublicId() }) );
               }

               // A start from the command line only reports parse errors; other callers get a
               // generic SAXException.
               if (!tlvars.commandLineStart)
                    throw new SAXException("Parser Error");

	  }catch (SAXException se)
	  {
	          writeError(se.toString());
    		  // The details have already been written, so the exception is rethrown with an empty
    		  // message.
    		  throw new SAXException("");
          }

    }

	/**
	 * Kept across elements. It is set from ino:returnvalue on ino:message or ino:response, and a
	 * non-numeric value throws NumberFormatException.
	 */
	Integer returnValue = new Integer(0);

	/**
         * This method is called at the beginning of each element.
         * <br>
         * <p><code>
         * <ul>
         * <li><strong>qName</strong> The qualified name (with prefix), or the
         *  empty string if qualified names are not available.
         *  </ul>
         *  </code>
         * </p>
         *
         * @param String identifying the namespace of this element
         * @param String representing the localName or local part of this element.
         * @param attributeList Attributes attached to this element.
         *
         * @throws SAXException
         */
	public void startElement (String namespaceURI, String localName,
                              String qName, Attributes attributeList)
		throws SAXException
	{

	     // Read all attributes and use appropriately
	     if (qName.equals("ino:message") || qName.equals("ino:response")) {

		int count = attributeList.getLength();

		if ( count > 0) {
		    for (int index = 0; index < count; index++) {
			  if ( attributeList.getQName(index).equals("ino:returnvalue"))
			      returnValue  = new Integer(attributeList.getValue(index));
			  else
                if ( attributeList.getQName(index).equals("ino:sessionkey"))
			      tlvars.sessionKey = new Integer(attributeList.getValue(index));
			  else
			    if ( attributeList.getQName(index).equals("ino:sessionid"))
			      tlvars.sessionId = new Integer(attributeList.getValue(index));
  	         }
	     }

		}

		// With a non-zero return value, ino:messagetext restarts the message with its ino:code
		// followed by ": ". Both elements arm collection of the next text chunk.
		if (qName.equals("ino:message") || qName.equals("ino:messagetext")) {
                   if (returnValue.intValue() != 0) {
			if (qName.equals("ino:messagetext")) {
			    lastMsgString = new StringBuffer(tlvars.defStrBufSize);
		             int count = attributeList.getLength();
		             for (int index = 0; index < count; index++)
			        if ( attributeList.getQName(index).equals("ino:code")) {
			    	    lastMsgString.append( attributeList.getValue(index));
				    lastMsgString.append(": ");
		      		}
            		}
			tlvars.bMessageLine = true;
            }
		}

		// With a zero return value, message line text is still collected so it can be shown in
		// progress output.
		if ( returnValue.intValue() == 0 && qName.equals("ino:messageline") )
		{
		    tlvars.bMessageLine = true;
		}

		if ( qName.equals("ino:object") )
		{
		      // Counts ino:object elements in the returned document.
		      tlvars.totalElements = new Integer( tlvars.totalElements.intValue() + 1 );
		}
	}

	/**
         * This method is called at the end of each element.
         * <br>
         * <p><code>
         * <ul>
         * <li><strong>qName</strong> The qualified name (with prefix), or the emptystring if qualified names are not available.
         *  </ul>
         *  </code>
         * </p>
         * @param String identifying the namespace of this element
         * @param String representing the localName or local part of this element.
         * @param String delineating the name of the document element associated
         * with this close.
         * @throws SAXException
         */

     	public void endElement (String namespaceURI, String localName,
                              String qName)
		throws SAXException
	{
		// Ending a message line with an error aborts with LoadException, unless the return value
		// equals taminoNoErr. The print at the end runs only in that tolerated case.
		if (qName.equals("ino:messageline") && returnValue.intValue() != 0)
		  {
		       tlvars.bMessageLine = false;

		       if (tlvars.taminoNoErr.intValue() == returnValue.intValue())
			          System.out.println ("No Exception for Tamino Error: " + tlvars.taminoNoErr);
		       else
    		             throw new LoadException("Load Error " + lastMsgString);

		       System.out.println ("Tamino Error " + lastMsgString);

		}

        super.endElement(namespaceURI, localName, qName);

	}


        /**
         * This interface gets any white space outside an element
         * @param   ch  Character array
         * @param   start   Start position in Character array
         * @param   length   Number of characters to use from  the Character array
         *
         * @throws SAXException
         */
	public  void ignorableWhitespace (char[] ch, int start, int length)
	throws SAXException {

             // Whitespace goes through characters so it can be captured as message text.
             characters(ch, start, length);
        }


    public void characters( char[] ch, int start, int length)
	throws SAXException
	{

		// Collect characters only if flagged to do so (bMessageLine)
		if (tlvars.bMessageLine) {

                // Only the first chunk after the flag is set is collected, prefixed by a space.
                // The flag is then cleared, so later text goes to the normal output.
                lastMsgString.append( " ");
		while (length-- > 0)
                      lastMsgString.append( ch[start++]);

	         if (tlvars.progress)
		    System.out.println("\tReturned Document: " + lastMsgString);

		     tlvars.bMessageLine = false;

		     return;
	     }

	     // The four-argument parent call receives the Unicode setting found by getApiVersion.
	     super.characters( ch, start, length, tlvars.uniCodeEncoding );

	}


/**
         * This method is called only once at the end of the document.
         *
         *  @throws SAXException
         *
         */


	public void endDocument() throws SAXException {

	        // Printed only in progress mode with a first id above 0. An end id of 0 is treated as
	        // a single id, so {5, 0} prints 5 to 5.
	        if (tlvars.progress && tlvars.rangeInoId[0] > 0 ) {
                        //check to make sure added all objects.
        		if(tlvars.rangeInoId[1] == 0)
			    tlvars.rangeInoId[1] = tlvars.rangeInoId[0];

				Integer start = new Integer(tlvars.rangeInoId[0]);
				Integer end = new Integer(tlvars.rangeInoId[1]);
                		String message = TlResource.getMessage("TlInoRange");
                		System.out.println(MessageFormat.format(message, new String[] {
                                start.toString(), end.toString()}));

	        }
	}

	/**
         * writes buffered content from the parse document, and error message content
         * to the screen
         *
         * @param  buffErr Content of buffer
         *
         */

        public void writeError( String buffErr) {

	  // The message goes to stderr and the whole return document to stdout.
	  System.err.println( TlResource.getMessage("TlParsingRetXML") );
	  System.err.println( buffErr );
	  System.out.println( tlvars.returnDoc );

        }


}
