/*
 * Parses an XML file with SAX and writes it back out as text in a buffer, splitting it into blocks
 * of top-level documents that are URL-encoded and sent to the server over HTTP. Each block goes
 * out as a _process request followed by a _commit, inside a session that connect opens and
 * disconnect closes. In defineS mode the whole buffer is instead sent once as a _define request
 * when the document ends. Callers run init before start, and start drives the parse, which runs
 * the callbacks below. Those callbacks share the element depth, the block counter, the output
 * buffer and many fields of tlvars, including the session id and key and the last response
 * document.
 */
package com.zallador.tamino.db.tools.loader;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

// ------------------------------------------------------
public class TlSAX2 extends SAXCopyClass {
    // ------------------------------------------------------
    // global data/utilities
    // ------------------------------------------------------
    private TlVars tlvars;
    /**
     * Counts the top-level documents finished in the current block; endElement flushes once it
     * reaches tlvars.maxctr, and flushBuffer sets it back to zero.
     */
    private Integer ctr = new Integer(0);
    /**
     * Either given to the constructor or created by init; while it is null, flushBuffer returns
     * without sending anything.
     */
    private TlHTTPrequest tlreq = null;
    /**
     * Set by connect as soon as the _connect request returns and cleared if connect fails;
     * disconnect sends nothing unless it is true.
     */
    public boolean connected = false;


    /**
     * Static, so it is shared by every instance; flushBuffer points it at the block it has just
     * sent.
     */
    private static StringBuffer lastoutString; // last xml commit block sent
    /**
     * Replaced in characters while tlvars.bMessageLine is set, so it holds only the latest chunk
     * of text.
     */
    private static StringBuffer lastMsgString; // last message receive from Tamino
    private static boolean bNoTaminoErr = false;

    /**
     * Set by startElement for wrapper elements skipped in queryResult format; while it is true,
     * most callbacks return at once, and the next start tag that passes the check clears it.
     */
    private boolean ignore = false;


    // ------------------------------------------------------
    // queries the API version of the Tamino server and decides
    // whether unicode encoding is used for the upload
    // ------------------------------------------------------
    private void getApiVersion() throws Exception {
        Float verfloat;
        // Stays 1.0 when no version can be parsed from the response, which leaves unicode encoding
        // switched off.
        verfloat = new Float("1.0");
        try {
            // Sends a plain GET to the configured url with the diagnose parameter and reads the
            // reply line by line.
            URL taminoloadURL = new URL(tlvars.url + "?_diagnose=apiversion");
            BufferedReader in = new BufferedReader(new InputStreamReader(taminoloadURL.openStream()));
            String str;
            String searchstr = "ino:response", searchstr2;
            int foundresponse = 0;
            String tmpstr = "";
            int responsepos = 0, vmajorpos;
            while ((str = in.readLine()) != null) {
                str = str.trim().toLowerCase();
                responsepos = str.indexOf(searchstr);
                // Once a line holds the response tag past its first character, that line and every
                // later line is appended, trimmed, lowercased and joined with no separator.
                if (responsepos > 0) foundresponse = 1;
                if (foundresponse != 0) tmpstr = tmpstr + str;
            }
            if (foundresponse != 0) {
                searchstr2 = "ino:messageline ino:subject=\"apiversion\"";
                vmajorpos = tmpstr.indexOf(searchstr2, responsepos);

                if (vmajorpos > 0) {
                    // Takes the text between the '>' that closes the apiversion line and the next
                    // '<'; for a body such as 1.1.2, the tokens on '.' give "1" and "1", so only
                    // major and minor are used and the result is 1.1.
                    int vmajorbeg = tmpstr.indexOf(">", vmajorpos) + 1;
                    int vmajorend = tmpstr.indexOf("<", vmajorbeg);
                    String vmajorstr = null;
                    String vminorstr = null;
                    try {
                        StringTokenizer st = new StringTokenizer(tmpstr.substring(vmajorbeg, vmajorend), ".");
                        vmajorstr = st.nextToken();
                        vminorstr = st.nextToken();
                    } catch (NoSuchElementException e) {
                    }

                    try {
                        verfloat = new Float(vmajorstr + "." + vminorstr);
                    } catch (NumberFormatException nfe) {
                    }
                }

            }
            in.close();

            // Thrown inside the try, so the catch below prints it and ends the program with status
            // 1 like any other failure here.
            if (foundresponse == 0) throw new Exception("No recognised response from Tamino!");

        } catch (Exception e) {
            System.out.println("ERROR: While checking API Version the following error occurred:");
            System.out.println(e.toString());
            System.exit(1);
        } finally {
            // Unicode encoding is used only from version 1.1 upward, so 1.1 gives true and 1.0
            // gives false.
            tlvars.getApiVersion = false; // no need for subsequent checks
            tlvars.uniCodeEncoding = (verfloat.floatValue() >= 1.1);
            System.out.println("API Version = " + verfloat);
        }


    }


    // ------------------------------------------------------
    //
    // Parameters:
    //    tlvars - loader settings
    //    tlreq  - request object used to talk to Tamino
    // ------------------------------------------------------
    protected TlSAX2(TlVars tlvars, TlHTTPrequest tlreq) {
        super(null, null);
        this.tlvars = tlvars;
        this.tlreq = tlreq;
        // outString is the inherited output buffer that the callbacks append to, first sized by
        // defStrBufSize.
        outString = new StringBuffer(tlvars.defStrBufSize);
        // These buffers are static, so building a new instance throws away whatever an earlier
        // instance left in them.
        lastoutString = new StringBuffer(tlvars.defStrBufSize);
        lastMsgString = new StringBuffer(tlvars.defStrBufSize);
    }


    /**
     * Replaces the settings, checks the URL, optionally asks for the API version, creates a fresh
     * request object unless noUpload is set, and then sets up the inherited parser with the
     * namespace and validating flags.
     */
    public void init(TlVars tlvars) throws Exception {
        this.tlvars = tlvars;
        // check form of url
        try {
            URL u = new URL(tlvars.url);
            // Only the "http" scheme is accepted; any other, such as "https", is handled as a
            // malformed URL and ends the program.
            if (!u.getProtocol().toString().equals("http")) {
                throw new MalformedURLException();
            }
        } catch (MalformedURLException mue) {
            System.out.println("Invalid URL");
            System.exit(1);
        }
        if (tlvars.getApiVersion) { // check version of Tamino-API
            getApiVersion();
        }

        String parse = TlVars.defaultParserName; // default parser

        // With noUpload set, tlreq keeps whatever the constructor received, so flushBuffer sends
        // nothing if that was null.
        if (tlvars.noUpload == false) {
            tlreq = new TlHTTPrequest(tlvars);
            tlreq.init();
        }
        super.init(tlvars.parserNameSpaces, tlvars.parserValidating);
    }


    // ------------------------------------------------------
    // establishes a connection to Tamino
    // processes the response in order to authenticate the user (for now 
    // we don`t handle expired passwords) and gathers the SessionId/SessionKey for
    // later use. 
    // ------------------------------------------------------
    public void connect() throws SAXException {
        try {
            // Every request in this class is preceded by tlreq.init() on the same shared request
            // object.
            tlreq.init();
            tlvars.returnDoc = tlreq.write("_connect=*"); // connect
            // Set before the response is processed; if anything below fails, the catch sets it
            // back to false.
            connected = true;
            // process response document
            if ((tlvars.returnDoc != null) && (tlvars.returnDoc.length() > 0)) {
                tlvars.internalDoc = true;
                SAXReturnDocument srd = new SAXReturnDocument(tlvars);
                srd.init(tlvars);
                srd.start();
            }
            tlreq.init();
            // The admin request needs the session id and key in tlvars to be non-null by now; if
            // either is null, the failure surfaces through the catch as a SAXException.
            if (tlvars.preserveIds) { // set InoId feature
                tlvars.returnDoc = tlreq.write("_admin=ino:EnableInsertWithInoID(\"ON\")&_sessionid=" + tlvars.sessionId.toString() + "&_sessionkey=" + tlvars.sessionKey.toString());
                if ((tlvars.returnDoc != null) && (tlvars.returnDoc.length() > 0)) {
                    tlvars.internalDoc = true;
                    SAXReturnDocument srd = new SAXReturnDocument(tlvars);
                    srd.init(tlvars);
                    srd.start();
                }


            }
        } catch (Exception e) {
            System.out.println("Could not connect...");
            connected = false;
            e.printStackTrace();
            // The stack trace is printed first, and the caller gets a SAXException that carries
            // only the exception's text.
            throw new SAXException(e.toString());
        }
    }

    // ------------------------------------------------------
    // Disconnects a tamino user. 
    // ------------------------------------------------------
    public void disconnect() throws SAXException {
        // connected is not cleared here, so a second call sends another _disconnect with the same
        // session values.
        if (connected) {
            // This local copy shadows the field but refers to the same settings object.
            TlVars tlvars = this.tlvars;
            try {
                if (tlvars.noUpload == false) {
                    tlreq.init();
                    tlvars.returnDoc = tlreq.write("_disconnect=*&_sessionid=" + this.tlvars.sessionId.toString() + "&_sessionkey=" + this.tlvars.sessionKey.toString());
                    // process response document
                    if ((tlvars.returnDoc != null) && (tlvars.returnDoc.length() > 0)) {
                        tlvars.internalDoc = true;
                        SAXReturnDocument srd = new SAXReturnDocument(tlvars);
                        srd.init(tlvars);
                        srd.start();
                    }
                }
            } catch (Exception e) {

                throw new SAXException(e.toString());
            }
        }
    }

    // ------------------------------------------------------
    // starts loading a document
    // ------------------------------------------------------
    public void start() throws SAXException {
        String uPath;
        try {
            // Without an upload there is no session, so connected stays false and every disconnect
            // call below does nothing.
            if (tlvars.noUpload == false)
                connect();

            File entfile;
            uPath = tlvars.entdir.toString();
            char uPathCharArr[] = uPath.toCharArray();
            // A virtual document wraps the file as an external entity under a root element named
            // "load", using tlvars.charset as the declared encoding.
            if (tlvars.virtualDoc) {
                String vstr = makeVirtualDoc(tlvars.fileName, tlvars.charset, "load");
                StringReader sr = new StringReader(vstr);
                parser.parse(new InputSource(sr));
            } else {
                entfile = new File(tlvars.fileName);
                // The parser gets the file's absolute file: URL string as its system id.
                parser.parse(TlUtil.fileToURL(entfile).toString());
            }
            // The statistics and disconnect run only after a parse that completed; each catch
            // below makes its own disconnect call before reporting.
            writeUserInfo();
            TlVars tlvars = this.tlvars;
            disconnect();

        }
        catch (SAXParseException e) {
            // This branch must stay ahead of the SAXException one, because SAXParseException is a
            // subclass of it and Java rejects a catch that can never be reached.
            if (connected) {
                disconnect();
            }
            // The counter is decremented here and in the SAXException branch, but not in the
            // IOException branch.
            TaminoLoad.k--;
            // Reports the exception text, then line and column, then system id, and the public id
            // only when the parser gave one.
            String msg = MessageFormat.format(TlResource.getMessage("TlSAXParseErr"), new String[]{e.toString()});
            writeError(msg);


            Integer lineNumber = new Integer(e.getLineNumber());
            Integer columnNumber = new Integer(e.getColumnNumber());

            msg = TlResource.getMessage("TlSAXParseErr1");

            msg = MessageFormat.format(msg, new String[]{lineNumber.toString(), columnNumber.toString()});
            writeError(msg);
            msg = TlResource.getMessage("TlSAXParseErr2");
            msg = MessageFormat.format(msg, new String[]{e.getSystemId()});
            writeError(msg);

            if (e.getPublicId() != null) {
                msg = TlResource.getMessage("TlSAXParseErr3");

                msg = MessageFormat.format(msg, new String[]{e.getPublicId()});
                writeError(msg);
            }


            // From the command line the error is only reported; any other caller gets it back as a
            // SAXException.
            if (tlvars.commandLineStart == false) {
                throw new SAXException("Parser Error");
            }

        }
        catch (SAXException e) {
            TaminoLoad.k--;
            if (connected) {
                disconnect();
            }

            writeError(e.toString());
            // This branch prints the statistics as well, so totals for blocks already sent still
            // appear.
            writeUserInfo();
            if (tlvars.commandLineStart == false) {
                throw new SAXException(e.toString());
            }
        }
        catch (IOException ioex) {
            if (connected) {
                disconnect();
            }
            String msg = MessageFormat.format(TlResource.getMessage("TlSaxStart"), new String[]{ioex.toString()});
            writeError(msg);
            if (tlvars.commandLineStart == false) {
                // The exception carries an empty message, because the details were already written
                // through writeError.
                throw new SAXException("");
            }
        }
    }

    // ---------------------------------------------------------------------
    // prepares a virtual document. This document includes a reference to 
    // a document entity. The user must parametrize the root element and the
    // encoding. Used for documents which do not contain a root element or 
    // which do not know their encoding type; hence are not well-formed.
    // ---------------------------------------------------------------------
    private static String makeVirtualDoc(String file, String charset, String rootelement) {
        // charset must not be null, since its length is read; an empty charset keeps utf-8.
        String defencoding = "utf-8";
        int ctr = 0;
        StringBuffer sb = new StringBuffer("");
        String[] virtdoc = new String[4];
        if (charset.length() != 0) defencoding = charset;

        virtdoc[1] = "<!DOCTYPE dictionary [" +
                "<!ENTITY extest  SYSTEM " + "\"file:///" + file + "\" >";
        virtdoc[2] = "]>";
        virtdoc[3] = "<" + rootelement + ">&extest;</" + rootelement + ">";
        // Slot 0 is filled last but still comes out first, because the loop walks the slots by
        // index.
        virtdoc[0] = "<?xml version=\"1.0\" encoding=\"" + defencoding + "\"?>";


        try {
            // All four slots are filled, so the loop ends only when index 4 throws
            // ArrayIndexOutOfBoundsException, which is caught below.
            while (virtdoc[ctr] != null) {
                sb.append(virtdoc[ctr++] + "\n");
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            // the loop ends when the index runs past the last line
        }
        return sb.toString();

    }


    // ---------------------------------------------------------------------

    public InputSource resolveEntity(String publicId, String systemId)
            throws SAXException {
        // check validity of entity path
        String newpath = TlUtil.dirFromPath(systemId, TlVars.sURLSeparator);
        // When the system id has a non-empty directory part, null is returned and the parser
        // resolves the entity itself; otherwise only the bare file name is looked up inside
        // tlvars.entdir.
        String file = TlUtil.fileFromPath(systemId, TlVars.sURLSeparator);
        // if the path is not empty (parser used internal system) set path
        if (newpath != null && newpath.length() != 0) return null;
        File entfile = new File(tlvars.entdir, file);
        return new InputSource(TlUtil.fileToURL(entfile).toString());
    }


    private boolean loadQueryResult(TlVars tlvars) {
        // Comparing from the literal side gives false, not an exception, when the format is null.
        return "queryResult".equals(tlvars.format);
    }


    // ---------------------------------------------------------------------

    private boolean loadLoadRequest(TlVars tlvars) {
        return "loadRequest".equals(tlvars.format);
    }

    // ---------------------------------------------------------------------

    public void startElement(String uri, String localName, String qName,
                             Attributes attrs) throws SAXException {

        // In queryResult format every ino: or xql: element is dropped except ino:response and
        // xql:result, along with its attributes, text and end tag.
        if (loadQueryResult(tlvars) &&
                (qName.startsWith("ino:") || qName.startsWith("xql:")) &&
                !qName.equals("ino:response") &&
                !qName.equals("xql:result")) {
            ignore = true;
            return;
        }
        if (loadQueryResult(tlvars)) {
            // Resetting depth here makes xql:result the depth-1 wrapper, so its start tag is
            // skipped and each child is counted as one document.
            if (qName.equals("xql:result")) {
                depth = 0;
            }
        }

        if (loadLoadRequest(tlvars)) {
            // ino:object plays the same wrapper role in loadRequest format.
            if (qName.equals("ino:object")) {
                depth = 0;
            }

        }
        ignore = false;
        StringBuffer sb = new StringBuffer("<" + qName);


        // Declarations gathered by startPrefixMapping go on this tag; at depth 1 without defineS,
        // the whole tag is dropped together with them.
        if (namespaceDecls.equals("") == false) {
            sb.append(namespaceDecls);

        }
        depth++;
        // For <load><a/><b/></load>, load is at depth 1 and is not written, while a and b are at
        // depth 2 and are written; in defineS mode the outer element is kept as well.
        if (depth == 1 && tlvars.defineS == false) {
            namespaceDecls = "";
            return;
        }


        // attributes
        int numAtts = attrs.getLength();
        if (numAtts > 0) {
            for (int i = 0; i < numAtts; i++) {
                // Each attribute goes through processAttribute below, which can leave it out.
                processAttribute(sb, attrs.getQName(i), attrs.getValue(i),
                        uri, localName, qName);
            }
        }
        // Cleared so that the declarations belong to this one start tag only.
        namespaceDecls = "";
        sb.append(">");
        outString.append(sb);
    }


    // ---------------------------------------------------------------------
    public void processAttribute(StringBuffer sb,
                                 String aName, String aValue, String aUri, String aLocal, String aQName)
            throws SAXException {
        if (ignore == true) return;

        // With noInoId set, ino:id attributes are left out of the written start tag.
        if (aName.equals("ino:id") && tlvars.noInoId == true) {
            return;
        }

        super.processAttribute(sb, aName, aValue, aUri, aLocal, aQName);
    }

    // ---------------------------------------------------------------------

    public void endElement(String uri, String localName, String qName)
            throws SAXException {

        if (ignore == true) return;

        // Depth is decremented first; at 0, without defineS, the end tag of the outer element is
        // skipped to match its skipped start tag.
        depth--;
        if (depth <= 0 && tlvars.defineS == false) {
            return;
        }
        outString.append("</" + qName + ">");

        // A depth of 1 or less after the decrement means a child of the outer element has just
        // closed, so one more document is done; totalElements is counted here only in noUpload
        // mode.
        if (depth <= 1) {
            ctr = new Integer(ctr.intValue() + 1);
            if (tlvars.noUpload == true) {
                tlvars.totalElements = new Integer(tlvars.totalElements.intValue() + 1);
            }
        }

        // With maxctr 100, a block is sent after every 100 documents; in defineS mode nothing is
        // flushed here, and the whole buffer goes out once at endDocument.
        if ((ctr.intValue() >= tlvars.maxctr.intValue()) && (tlvars.defineS == false)) {
            flushBuffer();
        }

    }

    // ---------------------------------------------------------------------

    public void ignorableWhitespace(char[] ch, int start, int length)
            throws SAXException {

        // Whitespace the parser calls ignorable is still copied as ordinary text.
        characters(ch, start, length);
    }

    // ---------------------------------------------------------------------

    public void characters(char[] ch, int start, int length)
            throws SAXException {
        if (ignore == true) return;

        // Text received while bMessageLine is set replaces lastMsgString instead of being written;
        // each call starts a new buffer, so a message split across calls keeps only its last part.
        if (tlvars.bMessageLine) {
            lastMsgString = new StringBuffer(tlvars.defStrBufSize);
            while (length-- > 0) {
                lastMsgString.append(ch[start++]);
            }
            return;
        }
        // The unicode flag chosen by getApiVersion is passed on to the inherited character
        // handling.
        super.characters(ch, start, length, tlvars.uniCodeEncoding);

    }

    // ---------------------------------------------------------------------

    public void processingInstruction(String target, String data)
            throws SAXException {
        if (ignore == true) return;
        super.processingInstruction(target, data);
    }

    // ---------------------------------------------------------------------

    public void startCDATA()
            throws SAXException {
        if (ignore == true) return;
        super.startCDATA();
    }

    // ---------------------------------------------------------------------

    public void endCDATA()
            throws SAXException {

        if (ignore == true) return;
        super.endCDATA();
    }


    // ---------------------------------------------------------------------

    public void startDTD(String name, String publicId, String systemId)
            throws SAXException {
    }

    // ---------------------------------------------------------------------

    public void endDTD()
            throws SAXException {
        return;
    }

    // ---------------------------------------------------------------------

    public void startEntity(String name)
            throws SAXException {

    }

    // ---------------------------------------------------------------------

    public void endEntity(String name)
            throws SAXException {

    }

    // ---------------------------------------------------------------------

    public void unparsedEntityDecl(String name, String publicId,
                                   String systemId, String notationName) {
    }

    // ---------------------------------------------------------------------

    public void fatalError(SAXParseException exception)

            throws SAXException {

        // pass parser error to calling program (must not continue)
        throw exception;
    }

    // ---------------------------------------------------------------------

    public void notationDecl(String name, String publicId, String systemId) {

    }

    // ---------------------------------------------------------------------

    public void setDocumentLocator(Locator locator) {
    }

    // ---------------------------------------------------------------------

    public void warning(SAXParseException exception)
            throws SAXException {

        System.out.println("PARSER WARNING " + exception.getMessage());
    }

    // ---------------------------------------------------------------------

    public void error(SAXParseException exception) throws SAXException {

        System.out.println("PARSER ERROR " + exception.getMessage());
    }

    // ---------------------------------------------------------------------

    public void startPrefixMapping(String prefix, String uri)
            throws SAXException {

        // we are going to add the namespaces to the startelement
        // under construction in namespace decls. 

        namespaceDecls += " xmlns";
        // An empty prefix declares the default namespace: prefix "" and uri "u" add xmlns="u",
        // while prefix "p" adds xmlns:p="u".
        if (prefix.equals("") == false) {
            namespaceDecls += ":" + prefix;
        }
        namespaceDecls += "=" + "\"" + uri + "\"";
    }

    // ---------------------------------------------------------------------

    public void endPrefixMapping(String s) throws SAXException {

    }

    // ---------------------------------------------------------------------

    public void skippedEntity(String s) throws SAXException {

    }

    // ---------------------------------------------------------------------


    public void comment(char[] ch, int start, int length) throws SAXException {
        if (ignore == true) return;
        // Comments are kept only when parserIncludeComments is set and they are non-empty; their
        // text goes through characters, so it gets the same handling as element text.
        if (tlvars.parserIncludeComments && length > 0) {
            outString.append("<!--");
            characters(ch, start, length);
            outString.append("-->");
        }
    }

    // ---------------------------------------------------------------------

    public void startDocument() {

    }

    // ---------------------------------------------------------------------

    public void endDocument()
            throws SAXException {
        // Sends the last partial block, or in defineS mode the whole buffer as a schema.
        flushBuffer();
    }


    public void attributeDecl(String eName, String aName, String type, String mode, String value) {

    }

    // ---------------------------------------------------------------------

    public void elementDecl(String name, String model) {

    }

    // ---------------------------------------------------------------------

    public void externalEntityDecl(String name, String publicId, String systemId) {
    }


    // ---------------------------------------------------------------------

    public void internalEntityDecl(String name, String value) {

    }


    // ---------------------------------------------------------------------

    public void flushBuffer()
            throws SAXException {

        // Without a request object nothing is sent, and the buffer and counter keep growing.
        if (tlreq == null) {
            return;
        }
        String xmldecl = "";
        String tmpout = outString.toString();

        // A buffer holding only whitespace is left as it is and not cleared.
        if (tmpout.trim().equals("")) {
            return;           // no xml data in  this buffer
        }
        int oslen = outString.length();
        if (oslen == 0) return;  // String output buffer empty!
        // xmlVolume counts raw characters before encoding, while uploadVolume below counts the
        // encoded characters actually sent.
        tlvars.xmlVolume = new Integer(tlvars.xmlVolume.intValue() + outString.length());
        xmldecl = "<?xml version=\"1.0\"?>";
        // Determine type of encoding to be used.
        String escOut;
        if (tlvars.uniCodeEncoding) {
            escOut = TlURLEncoder.encodeUniCode(tmpout);
        } else {
            escOut = TlURLEncoder.encodeEscape(tmpout);
        }

        tlvars.uploadVolume = new Integer(tlvars.uploadVolume.intValue() + escOut.length());
        // A progress line is printed only when both doshow and progress are set.
        if (tlvars.doshow) {
            if (tlvars.showEncoded) {
                System.out.println(TlResource.getMessage("TlHTTPedoc"));
                System.out.println(escOut + "\n");


            } else {
                System.out.println(outString);
            }

            if (tlvars.progress) {
                String sa = TlResource.getMessage("TlBlockProgressing");
                System.out.println(MessageFormat.format(sa, new String[]{tlvars.blocks.toString(), ctr.toString()}));

            }
        }

        // send the encoded XML block as a _process request
        SAXReturnDocument srd = null;
        // The _process response parser is created here but started only after the buffer has been
        // reset below.
        if (tlvars.noUpload == false && tlvars.defineS == false) {
            TlVars tlvars = this.tlvars;
            try {
                tlreq.init();
                tlvars.returnDoc = tlreq.write("_process=" + escOut + "&_sessionid=" + this.tlvars.sessionId.toString() + "&_sessionkey=" + this.tlvars.sessionKey.toString());
                //process the response            
                tlvars.internalDoc = false;
                // internalDoc stays false when the server returned no response text.
                if ((tlvars.returnDoc != null) && (tlvars.returnDoc.length() > 0)) {
                    tlvars.internalDoc = true;
                    srd = new SAXReturnDocument(tlvars);
                    srd.init(tlvars);
                }
            }
            catch (Exception e) {
                throw new SAXException(e.toString());
            }
        } else {
            if (tlvars.defineS == true) {
                // process remaining schema
                defineSchema(tmpout);
            }
        }
        // clear the string buffer and counter
        lastoutString = outString;
        // The buffer is replaced, not cleared, so lastoutString still holds the block just sent.
        outString = new StringBuffer(tlvars.defStrBufSize);
        ctr = new Integer(0); // reset block counter
        //
        tlvars.blocks = new Integer(tlvars.blocks.intValue() + 1);
        // if an SRD has been instantiated use it to print out the results.
        if (tlvars.noUpload == false) {
            // The response is processed only after the buffer, counter and block count are reset,
            // so a failure here does not lead to the same block being resent.
            if ((srd != null) && (tlvars.defineS == false)) {
                srd.start();
            }
        }

        // do the commit
        try {
            // A commit follows every flush that gets this far, including defineS mode and noUpload
            // runs with a non-null tlreq.
            tlreq.init();
            tlvars.returnDoc = tlreq.write("_commit=*&_sessionid=" + this.tlvars.sessionId.toString() + "&_sessionkey=" + this.tlvars.sessionKey.toString());
            // process response document
            if ((tlvars.returnDoc != null) && (tlvars.returnDoc.length() > 0)) {
                tlvars.internalDoc = true;
                srd = new SAXReturnDocument(tlvars);
                srd.init(tlvars);
                srd.start();
            }

        } catch (Exception e) {

            throw new SAXException(e.toString());
        }
    }

    // ---------------------------------------------------------------------

    public void writeUserInfo() {

        // Prints one of three summaries: a count with no upload, the schema message after a
        // successful define, or the uploaded count with the target url.
        if (tlvars.noUpload == true) {
            String sa = TlResource.getMessage("TltotalElements");
            System.out.println(MessageFormat.format(sa, new String[]{tlvars.totalElements.toString(), tlvars.fileName}));
        } else {
            if (tlvars.defineS && tlvars.schemOK) {
                System.out.println("\nSchema uploaded");
            } else {
                String sa = TlResource.getMessage("TltotalElementsUploaded");
                System.out.println(MessageFormat.format(sa, new String[]{tlvars.totalElements.toString(), tlvars.fileName, tlvars.url}));
            }
        }
        String sa1 = TlResource.getMessage("TlXMLvolume");
        String sa2 = TlResource.getMessage("TlEscVolume");
        String sa3 = TlResource.getMessage("TlBlocks");

        System.out.println(MessageFormat.format(sa1, new String[]{tlvars.xmlVolume.toString()}));
        System.out.println(MessageFormat.format(sa2, new String[]{tlvars.uploadVolume.toString()}));
        System.out.println(MessageFormat.format(sa3, new String[]{tlvars.blocks.toString()}));
        // Only the block count is reset after printing; the element and volume totals keep adding
        // up.
        tlvars.blocks = new Integer(0);

    }

    // ---------------------------------------------------------------------


    public void defineSchema(String docs)
            throws SAXException {
        String tmpout = "<?xml version=\"1.0\"?>";
        String escOut;
        if (tlvars.uniCodeEncoding) {
            escOut = TlURLEncoder.encodeUniCode(docs);
        } else {
            escOut = TlURLEncoder.encodeEscape(docs);
        }

        TlVars tlvars = this.tlvars;
        try {
            tlreq.init();
            // The _define request carries no session id or key, unlike _process and _commit.
            tlvars.returnDoc = tlreq.write("_define=" + escOut);
            // process response document
            tlvars.internalDoc = false;
            if ((tlvars.returnDoc != null) && (tlvars.returnDoc.length() > 0)) {
                tlvars.internalDoc = true;
                SAXReturnDocument srd = new SAXReturnDocument(tlvars);
                srd.init(tlvars);
                srd.start();
            }
            // schemOK becomes true only after the request and its response processing both
            // succeed; it is set to false before the error is passed on.
            tlvars.schemOK = true;
        } catch (Exception e) {
            tlvars.schemOK = false;
            throw new SAXException(e.toString());
        }
    }


}
