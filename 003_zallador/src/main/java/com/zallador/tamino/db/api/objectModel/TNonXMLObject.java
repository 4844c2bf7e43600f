package com.zallador.tamino.db.api.objectModel;

import com.zallador.common.instrumentation.contract.Precondition;
import com.zallador.tamino.db.api.common.TPreference;
import com.zallador.tamino.db.api.io.TStreamReadException;
import com.zallador.tamino.db.api.io.TStreamWriteException;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Serializable;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Locale;

/**
 * This class wraps data which is stored inside the Tamino database in a non-XML content type without any 
 * processing of the data.  The data can be a Binary Large Object (BLOB) or character based Character Large 
 * Object (CLOB).
 */
public class TNonXMLObject extends TDataObject implements Serializable {
    
    // support for versioning
    private static final long serialVersionUID = 1L;
    
    /**
     * Creates a non-XML object with content identification data and an input stream.  
     * The given input stream will not be closed after all data has been written to it.  
     * The caller of the constructor method has to close the stream after all data has been written to it.  
     * Null values are converted to empty strings.
     *
     * @param requestStream The underlying input stream with raw data.  The stream will remain open and has
     * to be closed by the caller.
     * @param collection The collection name to which this object belongs.
     * @param doctype The document type to which this object belongs.
     * @param docname The document name which is used to identify this object inside the Tamino collection.
     * @param contentType The associated content type to this data object.
     */
    protected TNonXMLObject(InputStream requestStream, String collection, 
                            String doctype, String docname, String contentType) {
        // The stream is registered as not closable, so ownership stays with the caller. initialize
        // fails its precondition on a null stream before any metadata is set.
        initialize(requestStream, null);
        setCollection(collection);
        setDoctype(doctype);
        setDocname(docname);
        setContentType(contentType);
    }
    
    /**
     * Creates a non-XML object with an input stream.  The boolean isClosable argument specifies if the
     * input stream can be closed or not.  If the stream isClosable, the non-XML object will be able to close 
     * the stream, if the stream will be fully consumed.  Otherwise the stream cannot be closed and remains
     * open.
     * 
     * @param requestStream The underlying input stream with raw data.
     * @param isClosable The value specifies if the non-XML object can close the stream or not.
     */
    protected TNonXMLObject(InputStream requestStream, boolean isClosable) {
        // isClosable decides whether writeStreamTo closes the stream after reading it to the end.
        initialize(requestStream, null, isClosable);
    }
    
    /**
     * Creates a non-XML object with content identification data and a reader to retrieve the data.  
     * The given reader will not be closed after all data has been written to it.  
     * The caller of the constructor method has to close the reader after all data has been written to it.  
     * Null values are converted to empty strings.
     *
     * @param requestReader The underlying reader with raw character data.  The reader will remain open and has
     * to be closed by the caller.
     * @param collection The name of a Tamino collection to which this object belongs.
     * @param doctype The name of a document type to which this object belongs.
     * @param docname The name of a document which is used to identify this object inside the Tamino collection.
     * @param contentType The associated content type to this data object.
     */
    protected TNonXMLObject(Reader requestReader, String collection, String doctype, String docname, String contentType) {
        // The reader is registered as not closable, so the caller keeps ownership of it.
        initialize(null, requestReader);
        setCollection(collection);
        setDoctype(doctype);
        setDocname(docname);
        setContentType(contentType);
    }
    
    /**
     * Creates a non-XML object with a reader to retrieve the data. The reader will remain open and has
     * to be closed by the caller.
     *
     * @param requestReader The underlying reader with raw character data.
     */
    protected TNonXMLObject(Reader requestReader) {
        initialize(null, requestReader);
    }
    
    // ************************************* static helper methods ********************************************
    
    /**
     * This method creates a non-XML data object from a passed input stream with all necessary information like 
     * collection, doctype, docname and contentType.  Null values will be transformed to an empty string.
     *
     * @param requestStream The input stream from which the data will be read.
     * @param collection The collection name to which the data object will belong.
     * @param doctype The document type to which the data object will belong.
     * @param docname The document name which will be used to identify this object inside the Tamino collection.
     * @param contentType The associated content type to this data object.
     */
    public static TNonXMLObject newInstance(InputStream requestStream, String collection, 
                                            String doctype, String docname, String contentType) {
        // Creates a non-closable object first, then normalizes null metadata through the setters.
        TNonXMLObject nonXMLObject = newInstance(requestStream);
        nonXMLObject.setCollection(collection);
        nonXMLObject.setDoctype(doctype);
        nonXMLObject.setDocname(docname);
        nonXMLObject.setContentType(contentType);
        return nonXMLObject;
    }
    
    /**
     * This method creates a non-XML data object from a passed input stream.
     *
     * @param requestStream The input stream from which the data will be read.
     */
    public static TNonXMLObject newInstance(InputStream requestStream) {
        // false: a stream supplied by the caller is never closed by this object.
        return new TNonXMLObject(requestStream, false);
    }
    
    /**
     * This method creates a non-XML data object with all necessary information like collection, doctype, docname 
     * and contentType.  Null values will be transformed to an empty string.
     *
     * @param requestReader The reader from which the data will be read.
     * @param collection The name of the collection to which this data object will belong or to which this data 
     * object will be associated.
     * @param doctype The name of the document type to which this data object will belong or to which this data 
     * object will be associated.
     * @param docname The name of the document which will be used to identify this data object inside the 
     * Tamino database.
     * @param contentType The associated content type to this data object.
     */
    public static TNonXMLObject newInstance(Reader requestReader, String collection, 
                                            String doctype, String docname, String contentType) {
        TNonXMLObject nonXMLObject = newInstance(requestReader);
        nonXMLObject.setCollection(collection);
        nonXMLObject.setDoctype(doctype);
        nonXMLObject.setDocname(docname);
        nonXMLObject.setContentType(contentType);
        return nonXMLObject;
    }
    
    /**
     * This method creates a non-XML data object from a passed reader.
     *
     * @param requestReader The reader from which the data will be read.
     */
    public static TNonXMLObject newInstance(Reader requestReader) {
        return new TNonXMLObject(requestReader);
    }
    
    /**
     * This method creates a non-XML data object with all necessary information like collection, doctype and docname.  
     * Null values will be transformed to an empty string.
     *
     * @param file The pathname of the file from which the input stream will be created and used for creating 
     * the non-XML data objects.
     * @param collection The name of the collection to which this data object will belong or to which this data 
     * object will be associated.
     * @param doctype The name of the document type to which this data object will belong or to which this data 
     * object will be associated.
     * @param docname The name of the document which will be used to identify this data object inside the Tamino 
     * collection.
     * @param contentType The associated content type to this data object.
     * @return Will return an instance of the <code>TNonXMLObject</code> class.
     */
    public static TNonXMLObject newInstance(String file, String collection, 
            String doctype, String docname, String contentType) {
        // The file overload opens its own stream, so the object it returns closes that stream
        // after a full write.
        TNonXMLObject nonXMLObject = newInstance(file);
        nonXMLObject.setCollection(collection);
        nonXMLObject.setDoctype(doctype);
        nonXMLObject.setDocname(docname);
        nonXMLObject.setContentType(contentType);
        return nonXMLObject;
    }
    
    /**
     * This method creates a non-XML data object from the passed file.  If the file cannot be opened, the
     * returned object wraps a stream that throws the error when it is read.
     *
     * @param file The pathname of the file from which the input stream will be created and used for creating 
     * the non-XML data objects.
     * @return Will return an instance of the <code>TNonXMLObject</code> class.
     */
    public static TNonXMLObject newInstance(String file) {
        TNonXMLObject nonXMLObject = null;
        try {
            // An open failure is not thrown to the caller. The object wraps a TBadInputStream
            // instead, so the error surfaces on the first write, not at creation.
            FileInputStream requestStream = new FileInputStream(file);
            // true: this object opened the file, so it closes it once the data has been written
            // out.
            nonXMLObject = new TNonXMLObject(requestStream, true);
        } catch (IOException ioException) {
            // set a stream that will throw the exceptions
            nonXMLObject = new TNonXMLObject(new TBadInputStream(ioException, 
                                                                 Locale.getDefault()), false);
        }
        return nonXMLObject;
    }
    
    /**
     * Creates a non-XML object with content identification data and an input stream.  
     * The given input stream will not be closed after all data has been written to it.  
     * The caller of the constructor method has to close the stream after all data has been written to it.  
     * Null values are converted to empty strings.
     *
     * @param requestStream The underlying input stream with raw data.  The stream will remain open and has
     * to be closed by the caller.
     * @param collection The collection name to which this object belongs.
     * @param doctype The document type to which this object belongs.
     * @param docname The document name which is used to identify this object inside the Tamino collection.
     * @param contentType The associated content type to this data object.
     * @param locale The locale which is used by the <code>getMessage</code> method to determine a string with 
     * a specified detail message.
     */
    protected TNonXMLObject(InputStream requestStream, String collection, 
                            String doctype, String docname, String contentType, Locale locale) {
        // The locale is handed to the superclass before initialize runs, so it is already in place
        // if the precondition fails.
        super(locale);
        initialize(requestStream, null);
        setCollection(collection);
        setDoctype(doctype);
        setDocname(docname);
        setContentType(contentType);
        setLocale(locale);
    }
    
    /**
     * Creates a non-XML object with an input stream.  The boolean isClosable argument specifies if the
     * input stream can be closed or not.  If the stream isClosable, the non-XML object will be able to close 
     * the stream, if the stream will be fully consumed.  Otherwise the stream cannot be closed and remains
     * open.
     * 
     * @param requestStream The underlying input stream with raw data.
     * @param isClosable The value specifies if the non-XML object can close the stream or not.
     * @param locale The locale which is used by the <code>getMessage</code> method to determine a string with 
     * a specified detail message.
     */
    protected TNonXMLObject(InputStream requestStream, boolean isClosable, Locale locale) {
        super(locale);
        initialize(requestStream, null, isClosable);
    }
    
    /**
     * Creates a non-XML object with content identification data and a reader to retrieve the data.  
     * The given reader will not be closed after all data has been written to it.  
     * The caller of the constructor method has to close the reader after all data has been written to it.  
     * Null values are converted to empty strings.
     *
     * @param requestReader The underlying reader with raw character data.  The reader will remain open and has
     * to be closed by the caller.
     * @param collection The name of a Tamino collection to which this object belongs.
     * @param doctype The name of a document type to which this object belongs.
     * @param docname The name of a document which is used to identify this object inside the Tamino collection.
     * @param contentType The associated content type to this data object.
     * @param locale The locale which is used by the <code>getMessage</code> method to determine a string with 
     * a specified detail message.
     */
    protected TNonXMLObject(Reader requestReader, String collection, String doctype, 
                            String docname, String contentType, Locale locale) {
        super(locale);
        initialize(null, requestReader);
        setCollection(collection);
        setDoctype(doctype);
        setDocname(docname);
        setContentType(contentType);
        setLocale(locale);
    }
    
    /**
     * Creates a non-XML object with a reader to retrieve the data. The reader will remain open and has
     * to be closed by the caller.
     *
     * @param requestReader The underlying reader with raw character data.
     * @param locale The locale which is used by the <code>getMessage</code> method to determine a string with 
     * a specified detail message.
     */
    protected TNonXMLObject(Reader requestReader, Locale locale) {
        super(locale);
        initialize(null, requestReader);
    }
    
    // ************************************* static helper methods ********************************************
    
    /**
     * This method creates a non-XML data object from a passed input stream with all necessary information like 
     * collection, doctype, docname and contentType.  Null values will be transformed to an empty string.
     *
     * @param requestStream The input stream from which the data will be read.
     * @param collection The collection name to which the data object will belong.
     * @param doctype The document type to which the data object will belong.
     * @param docname The document name which will be used to identify this object inside the Tamino collection.
     * @param contentType The associated content type to this data object.
     * @param locale The locale which is used by the <code>getMessage</code> method to determine a string with 
     * a specified detail message.
     */
    public static TNonXMLObject newInstance(InputStream requestStream, String collection, 
                                            String doctype, String docname, String contentType, Locale locale) {
        TNonXMLObject nonXMLObject = newInstance(requestStream, locale);
        nonXMLObject.setCollection(collection);
        nonXMLObject.setDoctype(doctype);
        nonXMLObject.setDocname(docname);
        nonXMLObject.setContentType(contentType);
        return nonXMLObject;
    }
    
    /**
     * This method creates a non-XML data object from a passed input stream.
     *
     * @param requestStream The input stream from which the data will be read.
     * @param locale The locale which is used by the <code>getMessage</code> method to determine a string with 
     * a specified detail message.
     */
    public static TNonXMLObject newInstance(InputStream requestStream, Locale locale) {
        // false: the caller keeps ownership of the stream.
        return new TNonXMLObject(requestStream, false, locale);
    }
    
    /**
     * This method creates a non-XML data object with all necessary information like collection, doctype, docname 
     * and contentType.  Null values will be transformed to an empty string.
     *
     * @param requestReader The reader from which the data will be read.
     * @param collection The name of the collection to which this data object will belong or to which this data 
     * object will be associated.
     * @param doctype The name of the document type to which this data object will belong or to which this data 
     * object will be associated.
     * @param docname The name of the document which will be used to identify this data object inside the 
     * Tamino database.
     * @param contentType The associated content type to this data object.
     * @param locale The locale which is used by the <code>getMessage</code> method to determine a string with 
     * a specified detail message.
     */
    public static TNonXMLObject newInstance(Reader requestReader, String collection, String doctype, 
                                            String docname, String contentType, Locale locale) {
        TNonXMLObject nonXMLObject = newInstance(requestReader, locale);
        nonXMLObject.setCollection(collection);
        nonXMLObject.setDoctype(doctype);
        nonXMLObject.setDocname(docname);
        nonXMLObject.setContentType(contentType);
        return nonXMLObject;
    }
    
    /**
     * This method creates a non-XML data object from a passed reader.
     *
     * @param requestReader The reader from which the data will be read.
     * @param locale The locale which is used by the <code>getMessage</code> method to determine a string with 
     * a specified detail message.
     */
    public static TNonXMLObject newInstance(Reader requestReader, Locale locale) {
        return new TNonXMLObject(requestReader, locale);
    }
    
    /**
     * This method creates a non-XML data object with all necessary information like collection, doctype and docname.  
     * Null values will be transformed to an empty string.
     *
     * @param file The pathname of the file from which the input stream will be created and used for creating 
     * the non-XML data objects.
     * @param collection The name of the collection to which this data object will belong or to which this data 
     * object will be associated.
     * @param doctype The name of the document type to which this data object will belong or to which this data 
     * object will be associated.
     * @param docname The name of the document which will be used to identify this data object inside the Tamino 
     * collection.
     * @param contentType The associated content type to this data object.
     * @param locale The locale which is used by the <code>getMessage</code> method to determine a string with 
     * a specified detail message.
     * @return Will return an instance of the <code>TNonXMLObject</code> class.
     */
    public static TNonXMLObject newInstance(String file, String collection, String doctype, 
                                            String docname, String contentType, Locale locale) {
        TNonXMLObject nonXMLObject = newInstance(file, locale);
        nonXMLObject.setCollection(collection);
        nonXMLObject.setDoctype(doctype);
        nonXMLObject.setDocname(docname);
        nonXMLObject.setContentType(contentType);
        return nonXMLObject;
    }
    
    /**
     * This method creates a non-XML data object from the passed file.  If the file cannot be opened, the
     * returned object wraps a stream that throws the error when it is read.
     *
     * @param file The pathname of the file from which the input stream will be created and used for creating 
     * the non-XML data objects.
     * @param locale The locale which is used by the <code>getMessage</code> method to determine a string with 
     * a specified detail message.
     * @return Will return an instance of the <code>TNonXMLObject</code> class.
     */
    public static TNonXMLObject newInstance(String file, Locale locale) {
        TNonXMLObject nonXMLObject = null;
        try {
            // As in the locale-less overload, an open failure is deferred until the first read of
            // the returned object's stream.
            FileInputStream requestStream = new FileInputStream(file);
            // true: this object opened the file, so it closes it after a full write.
            nonXMLObject = new TNonXMLObject(requestStream, true, locale);
        } catch (IOException ioException) {
            // set a stream that will throw the exceptions
            nonXMLObject = new TNonXMLObject(new TBadInputStream(ioException, locale), false, locale);
        }
        return nonXMLObject;
    }

    // ******************************* the implementation of the storage *********************
    
    /**
     * Creates a reference for this non-XML object to the passed parameter input.  The passed byte input stream has to be 
     * opened by the caller and has to remain open until all the data has been transmitted from the passed stream to 
     * the non-XML data object.  Stream won't be closed.
     *
     * @param input The underlying byte input stream with raw data for this Tamino object.
     * @throws TStreamReadException declared by the streaming contract.
     */
    @Override
    public void readFrom(InputStream input) throws TStreamReadException {
        // Replaces the current source and makes the object writable again. The new stream is not
        // closable, and any previous stream or reader is dropped without being closed.
        initialize(input, null);
    }
    
    /**
     * Creates a reference for this non-XML object to the passed parameter input.  The passed character input stream has to be 
     * opened by the caller and has to remain open until all the data has been transmitted from the passed stream to 
     * the non-XML data object.  Stream won't be closed.
     *
     * @param input The underlying character input stream with raw data for this Tamino object.
     * @throws TStreamReadException declared by the streaming contract.
     */
    @Override
    public void readFrom(Reader input) throws TStreamReadException {
        // Clears the byte stream reference, so writeTo(Writer) is allowed afterwards. The new
        // reader is not closable.
        initialize(null, input);
    }
    
    /**
     * Writes the whole referenced data from the underlying input stream to the passed byte output stream.  
     * The passed output stream has to be opened and has to remain open until all the data has been transmitted from the
     * input stream to the passed output stream.  This method can be used in application after reading the raw data.
     *
     * @param output The underlying byte output stream with raw data from the non-XML object.
     * @throws TStreamWriteException is thrown if a stream write exception occurs.
     */
    @Override
    public void writeTo(OutputStream output) throws TStreamWriteException  {
        // The data can be written once. A successful write clears hasConsumableStream, so a second
        // call fails this precondition until readFrom supplies a new source.
        Precondition.check(hasConsumableStream(), "No consumable stream given! Object cannot be written.");
        
        try {
            writeStreamTo(output);
        } catch (IOException exception) {
            // Only IOException is translated here, and the original exception is kept as the
            // cause.
            throw new TStreamWriteException(new TObjectModelMessages().createTResourceId(getLocale(), 
                                            TObjectModelMessages.TAJOME0601), exception, getLocale());
        }
    }
    
    /**
     * Writes the whole referenced data from the underlying character input stream to the passed character output stream.  
     * The passed output stream has to be opened and has to remain open until all the data has been transmitted from the character
     * input stream to the passed output stream.  This method can be used in application after reading the raw data.
     *
     * @param output The underlying character output stream with raw character data from the non-XML object.
     * @throws TStreamWriteException is thrown if a stream write exception occurs.
     */
    @Override
    public void writeTo(Writer output) throws TStreamWriteException  {
        
        // only an underlying character stream can be written to a character output stream
        Precondition.check(hasConsumableStream(), "No consumable stream given! Object cannot be written.");
        // Character output needs a character source. A byte stream would need an encoding, and
        // this class does not choose one.
        Precondition.check(inputStream == null, 
                           "Underlying byte input stream cannot be written to character output stream!");
        
        try {
            writeStreamTo(output);
        } catch (IOException exception) {
            throw new TStreamWriteException(new TObjectModelMessages().createTResourceId(getLocale(), 
                                            TObjectModelMessages.TAJOME0602), exception, getLocale());
        }
    }
    
    /**
     * Checks if a non-XML object stores data.  In case the object wraps any 
     * data it can be written to an output stream.
     *
     * @return <code>true</code> if the object store data, otherwise <code>false</code>.
     */
    @Override
    protected boolean canWriteToOutputStream() {
        // Serialization includes content only while the source is still unread.
        return hasConsumableStream();
    }
    
    // ************************************* some standard methods for a non-XML object ************************************ 
    
    /**
     * Sets the document name of this non-XML object.  In case the given document name is <code>null</code> an 
     * empty string will be set as document name for this object.
     *
     * @param docname The name of the document.
     */
    @Override
    public void setDocname(String docname) {
        this.docname = docname != null ? docname : "";
    }
    
    /**
     * Sets the unique ID of this non-XML object.  In case the given ID is <code>null</code> an empty string will be 
     * set as ID for this object.
     *
     * @param id The identifier of the object in the Tamino database.
     */
    @Override
    public void setId(String id) {
        this.id = id != null ? id : "";
    }
    
    /**
     * Returns the underlying byte input stream.  In case the underlying stream is a character stream the method 
     * returns <code>null</code>.
     *
     * @return The underlying byte input stream, or a <code>null</code> output if input is 
     * based on the character input stream.
     */
    public InputStream getInputStream() {
        return inputStream;
    }
    
    /**
     * Returns the underlying character input stream.  In case the underlying stream is a byte stream the method 
     * returns <code>null</code>.
     *
     * @return The underlying character input stream, or a <code>null</code> output if input is based on 
     * the byte stream.
     */
    public Reader getReader() {
        return reader;
    }
    
    /**
     * Returns the document name of this non-XML object.  If no document name is set the empty 
     * string is returned.
     *
     * @return The name of a document, or the empty string.
     */
    @Override
    public String getDocname() {
        return docname;
    }
    
    /**
     * Returns the unique identifier of the non-XML object inside the Tamino database.  If no 
     * identifier is set the empty string is returned.
     *
     * @return The unique identifier of the object, or the empty string.
     */
    @Override
    public String getId() {
        return id;
    }
    
    /**
     * Will return <code>true</code> if the underlying byte input or character input 
     * stream has not been consumed yet, otherwise <code>false</code>.
     *
     * @return <code>true</code> if underlying byte input or character input stream can still be consumed, otherwise 
     * <code>false</code>.
     */
    public boolean hasConsumableStream() {
        return hasConsumableStream;
    }

    // ********************************************* helper methods *****************************************************
    
    /*
     * Is used to send to the given output stream all the data that the underlying byte input stream or
     * character input stream contains.  Modifies hasConsumableStream flag.
     *
     * @param output The output stream that receives the data.
     */
    private void writeStreamTo(OutputStream output) throws IOException {
        // The output is flushed at the end but never closed; the caller owns it.
        BufferedOutputStream bufferedOutput = new BufferedOutputStream(output);
        // A byte stream takes precedence, and the reader is used only when no byte stream is set.
        if (inputStream != null) {
            BufferedInputStream bufferedInput = new BufferedInputStream(inputStream);
            // Copies in chunks of up to 1024 bytes until read returns -1 at end of stream.
            byte[] buffer = new byte[1024];
            int length = -1;
            try {
                while ((length = bufferedInput.read (buffer, 0, buffer.length)) != -1) {
                    bufferedOutput.write(buffer, 0, length);
                }
            } finally {
                // The input is closed in finally, even when the copy fails, and only when this
                // object owns it.
                if (isInputClosable) {
                    inputStream.close();   // close input if closable, output must be closed by the caller!
                }
            }
            
        } else {
            // Characters are read one at a time and encoded in the global encoding.
            BufferedReader bufferedReader = new BufferedReader(reader);
            Writer encodingOutput = new OutputStreamWriter(bufferedOutput, TPreference.getInstance().getEncoding());
            int c = -1;
            
            try {
                while ((c = bufferedReader.read()) != -1) {
                    encodingOutput.write (c);
                }
                encodingOutput.flush();
            } finally {
                // Closing happens in finally, so an owned reader is closed even when the copy
                // fails.
                if (isInputClosable) {   // close reader if closable, writer must be closed by the caller!
                    bufferedReader.close();
                    reader.close();
                }
            }
        }
        // The buffered wrapper is not closed, so this flush is what pushes its remaining bytes
        // into output.
        bufferedOutput.flush();
        // Reached only when the copy succeeded. After an exception the flag stays true, although
        // part of the data may already have been consumed.
        hasConsumableStream = false;
    }
    
    /*
     * Is used to send to the given writer all the data that the underlying character input stream contains.  
     * Modifies hasConsumableStream flag.
     *
     * @param output The writer that receives the data.
     */
    private void writeStreamTo(Writer output) throws IOException {
        // The private overload checks its own precondition, independently of the checks in
        // writeTo.
        Precondition.check(reader != null, 
                           "No character input stream given for the writing to character output stream!");
        
        BufferedWriter writer = new BufferedWriter(output);
        BufferedReader bufferedReader = new BufferedReader(reader);
        
        // Copies in chunks of up to 1024 characters.
        char[] buffer = new char[1024];
        int length = -1;
        try {
            while ((length = bufferedReader.read(buffer, 0, buffer.length)) != -1) {
                writer.write(buffer, 0, length);
            }
            
            // Flushed inside try, so buffered characters reach output before an owned reader is
            // closed. output itself is left open.
            writer.flush();
        } finally {
            if (isInputClosable) {   // close reader if closable, writer must be closed by the caller!
                bufferedReader.close();
                reader.close();
            }
        }
        // Reached only when the copy succeeded. After an exception the flag stays true.
        hasConsumableStream = false;
    }
    
    // *********************************** the serialization methods, Serializable/Externalizable ***********************
    
    private void writeObject(ObjectOutputStream out) throws IOException {
        // Java serialization hook. TDataObject writes the metadata and then calls
        // writeDocumentStateTo, so the whole layout stays in one order.
        super.writeStateTo(out);
    }
    
    /**
     * Layout: a class-name marker String, then either an int length followed by that many raw
     * bytes, or a single String. readDocumentStateFrom depends on this exact sequence. Writing
     * consumes the wrapped source, so afterwards the object cannot be written again, and an owned
     * source is closed.
     */
    @Override
    protected void writeDocumentStateTo(ObjectOutputStream out) throws IOException {
        try {
            // The choice depends on the byte stream alone, which matches the precedence in
            // writeStreamTo.
            boolean usesByteStream = inputStream != null;
            if (usesByteStream) {
                out.writeObject(InputStream.class.getName());
                
                // write to the byte array output stream
                ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
                BufferedOutputStream bufferedOutput = new BufferedOutputStream(byteStream);
                // All content is held in memory first. A 10 MB stream occupies the full 10 MB
                // before anything reaches out.
                writeTo(bufferedOutput);
                // Flushed before toByteArray, because bytes still in the BufferedOutputStream
                // would otherwise be missing from the array.
                bufferedOutput.flush();
                
                // get the byte array and write it to the object output stream
                byte[] byteInput = byteStream.toByteArray();
                bufferedOutput.close();
                // The length prefix lets the reader size its array exactly. For example, 3000
                // bytes go out as the int 3000 followed by 3000 bytes.
                out.writeInt(byteInput.length);
                out.write(byteInput);
            } else {
                out.writeObject(Reader.class.getName());
                
                // write to the string writer
                StringWriter stringWriter = new StringWriter();
                BufferedWriter charWriter = new BufferedWriter(stringWriter);
                writeTo(charWriter);
                // Flushed before toString so that the StringWriter holds every character.
                charWriter.flush();
                
                // get the string and write it to the object output stream
                out.writeObject(stringWriter.toString());
                charWriter.close();
            }
        } catch (TStreamWriteException writeException) {
            // Serialization hooks may only throw IOException. The failure is rethrown as one that
            // carries just its message, without the original cause.
            throw new IOException(writeException.getMessage());
        }
    }
    
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        // Java serialization hook. TDataObject reads the metadata in writing order and calls
        // readDocumentStateFrom only if content was written.
        super.readStateFrom(in);
    }
    
    /**
     * Restores the content into memory as a ByteArrayInputStream or StringReader. The result is
     * consumable again and not closable.
     */
    @Override
    protected void readDocumentStateFrom(ObjectInputStream in) throws IOException, ClassNotFoundException {
        // Any marker other than the InputStream class name is treated as the character form.
        boolean usesByteStream = ((String)in.readObject()).equals(InputStream.class.getName());
        try {
            if (usesByteStream) {
                // get the byte array and set it as input for the non-XML object
                byte[] byteContent = new byte[in.readInt()];
                // readFully waits until the array is full and throws EOFException if the stream
                // ends first. A negative length from readInt makes the allocation above throw
                // NegativeArraySizeException.
                in.readFully(byteContent); // fill the byte array with bytes from the input stream
                readFrom(new ByteArrayInputStream(byteContent));
            } else {
                // get the actual string
                String stringContent = (String)in.readObject();
                readFrom(new StringReader(stringContent));
            }
        } catch (TStreamReadException readException) {
            // Rethrown as IOException for the serialization hook, carrying only the message.
            throw new IOException(readException.getMessage());
        }
    }
    
    // ***************************************** private helper methods *************************************************
    
    /**
     * Helper method that assigns the input stream (reader) to iStream (reader) and initializes the
     * other attributes.  If there is neither a byte input stream nor a character input stream a precondition exception is thrown.
     * 
     * @param iStream The input stream on the basis of which this non-XML object reads raw data.
     * @param rdr The input reader on the basis of which this non-XML object reads raw data.
     * @param isClosable A flag which defines if the stream can be closed or not.
     */
    private void initialize(InputStream iStream, Reader rdr, boolean isClosable) {
        // At least one source is required. If both are given, writeStreamTo(OutputStream) uses the
        // byte stream and writeTo(Writer) rejects the object.
        Precondition.check(iStream != null || rdr != null, "No input stream is given!");
        inputStream = iStream;
        reader = rdr;
        // Resetting this flag is what makes the object writable again after readFrom.
        hasConsumableStream = true;
        isInputClosable = isClosable;
    }
    
    /**
     * Overloaded method with default closable flag set to false, means the input stream and reader is not 
     * closable.  To set the closable flag use the overloaded method initialize(iStream, rdr, isClosable).
     * 
     * @param iStream The input stream on the basis of which this non-XML object reads raw data.
     * @param rdr The input reader on the basis of which this non-XML object reads raw data.
     */
    private void initialize(InputStream iStream, Reader rdr) {
        // The default is not closable: a stream handed in by a caller stays open.
        initialize(iStream, rdr, false);
    }
    
    // ************************************** private, helper static inner classes *************************************
    
    /**
     * Inner class that is returned within the static newInstance method,
     * in case the creation of the regular stream failed.
     * The stream will throw the exception in case of reading from it.
     */
    private static class TBadInputStream extends InputStream {
        /**
         * Holds the failure from opening the file so that it is raised at read time.
         */
        private TBadInputStream(IOException exception, Locale locale) {
            this.ioException = exception;
            this.locale = locale;
        } 
        
        /**
         * Every read fails. The inherited InputStream.read(byte[], int, int) calls this method
         * first, so the buffered copy in writeStreamTo fails on its first chunk, and writeTo turns
         * that into a TStreamWriteException.
         */
        @Override
        public int read() throws IOException {
            // Rethrows the stored exception object itself. The resource message is used only when
            // no exception was stored.
            if (ioException != null) {
                throw ioException;
            } else {
                throw new IOException(new TObjectModelMessages().createTResourceId(locale, 
                                      TObjectModelMessages.TAJOME0603).getResourceMessage().getMessageContent());
            }            
        }
        
        private IOException ioException = null;
        /**
         * The constructor overwrites this default, so a null locale passed there stays null.
         */
        private Locale locale = Locale.getDefault();
    }
    
    // ************************************** some internal data **************************************************
    
    /**
     * The identifier of a non-XML object.
     */
    private String id = "";
    
    /**
     * The document name of a non-XML object.
     */
    private String docname = "";
    
    /**
     * Specifies whether the stream given on the construction 
     * of a non-XML object is closable by it or not.
     */
    private boolean isInputClosable = false;

    /**
     * Specifies whether the underlying stream can still be consumed or not.
     */
    private boolean hasConsumableStream = false;
    
    /**
     * The underlying byte input stream with raw data for this non-XML data object.
     */
    private InputStream inputStream = null;
    
    /**
     * The underlying character input stream with raw data for this non-XML data object.
     */
    private Reader reader = null;
}
