package com.zallador.tamino.db.api.objectModel;

import com.zallador.tamino.db.api.io.TStreamable;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Locale;

/**
 * This abstract class is superclass for all concrete classes that wrap data stored inside Tamino. The
 * data can be XML or non-XML.
 */
public abstract class TDataObject implements TStreamable {
   
    /**
     * Constructor - no initialization
     */
    protected TDataObject() {}
    
    /**
     * Stores the locale as given, null included; collection, doctype, content type and
     * last-modified keep their empty-string defaults.
     */
    protected TDataObject(Locale locale) {
        this.locale = locale;
    }
    
    /**
     * Goes through the setters so that a null argument is stored as an empty string, not as null.
     */
    protected TDataObject(String collection, String doctype, String contentType) {
        setCollection(collection);
        setDoctype(doctype); 
        setContentType(contentType);
    }
    
    /**
     * Same null-to-empty handling as the three-argument form. The locale may be null and is stored
     * unchanged.
     */
    protected TDataObject(String collection, String doctype, String contentType, Locale locale) {
        setCollection(collection);
        setDoctype(doctype);
        setContentType(contentType);
        setLocale(locale);
    }

    /**
     * Sets the name of the collection to which the object belongs or to which the object will be 
     * associated.  In case the given collection is <code>null</code> an empty string will be 
     * set as collection for this object.
     *
     * @param collection The name of a Tamino collection.
     */
    public void setCollection(String collection) {
        // Together with the "" field default, this means getCollection never returns null, and
        // hasCollection depends on that.
        this.collection = collection != null ? collection : "";
    }
    
    /**
     * Sets the name of the doctype to which this object belongs or to which this object will be 
     * associated.  In case the given doctype is <code>null</code> an empty string will be 
     * set as doctype for this object.
     *
     * @param doctype The name of a Tamino document type.
     */
    public void setDoctype(String doctype) {
        this.doctype = doctype != null ? doctype : "";
    }
    
    /**
     * Sets the document name of this object.  In case the given document name is <code>null</code> an 
     * empty string will be set as document name for this object.  This method must be implemented in the 
     * derived classes.
     *
     * @param docname The name of the document.
     */
    public abstract void setDocname(String docname);

    /**
     * Sets the unique ID of this object.  In case the given ID is <code>null</code> an empty string will be 
     * set as ID for this object.  This method must be implemented in the derived classes.
     *
     * @param id The identifier of the object in the Tamino database.
     */
    public abstract void setId(String id);

    /**
     * Sets the associated content type of a document.  In case the given content type is <code>null</code> an 
     * empty string will be set as content type for this object.
     *
     * @param contentType The content type of a document.
     */
    public void setContentType(String contentType) {
        this.contentType = contentType != null ? contentType : "";
    }
    
    /**
     * Sets the last modification date of the object in the Tamino database.  In case a <code>null</code> 
     * is entered as last modification date an empty string will be set instead.
     *
     * @param lastModified The last modification date of the object in the database.
     */
    public void setLastModified(String lastModified) {
        this.lastModified = lastModified != null ? lastModified : "";
    }
    
    /**
     * Returns the name of the collection to which this object belongs or to which this object will be 
     * associated.  If no collection is set the empty string is returned.
     *
     * @return The name of a Tamino collection or an empty string.
     */
    public String getCollection() {
        return collection;
    }
    
    /**
     * Returns the name of the doctype to which this object belongs or to which this object will be associated.  
     * If no doctype is set the empty string is returned.
     *
     * @return The name of a Tamino document type or an empty string.
     */
    public String getDoctype() {
        return doctype;
    }
   
    /**
     * Returns the document name of this object.  If no document name is set
     * the empty string is returned.
     *
     * @return The name of a document, or the empty string.
     */

    public abstract String getDocname();
    
    /**
     * Returns the unique identifier of the object in the Tamino database. 
     * If no identifier is set the empty string is returned.
     *
     * @return The identifier of the object.
     */
    public abstract String getId();

    /**
     * Returns the content type associated with a document.
     *
     * @return The content type of the underlying document.
     */
    @Override
    public String getContentType() {
        return contentType;
    }

    /**
     * Returns the last modification date of the object in the Tamino database.  If the object is about to be 
     * inserted for the first time into the database, or in case the information about the last modification 
     * date wasn't set manually the returned string representing the date of last modification will be empty.
     *
     * @return The last modification date of the object in the database, or an empty string.
     */
    public String getLastModified() {
        return lastModified;
    }
    
    /**
     * Checks if this object is associated with a collection or not.
     *
     * @return <code>true</code> if the object is associated with a collection,
     * otherwise <code>false</code>.
     */
    public boolean hasCollection() {
        // No null check is needed here because setCollection never stores null.
        return getCollection().length() > 0;
    }

    /**
     * Checks if this object is associated with a document type or not.
     *
     * @return <code>true</code> if the object is associated with a doctype,
     * otherwise <code>false</code>.
     */
    public boolean hasDoctype() {
        return getDoctype().length() > 0;
    }

    /**
     * Checks if this object is associated with a document name or not.
     *
     * @return <code>true</code> if the object is associated with a document name,
     * otherwise <code>false</code>.
     */
    public boolean hasDocname() {
        // Relies on the subclass's getDocname returning a non-null value. A null return would
        // throw NullPointerException here.
        return getDocname().length() > 0;
    }
    
    /**
     * Checks if this object is associated with an ID or not.
     *
     * @return <code>true</code> if the object is associated with an ID,
     * otherwise <code>false</code>.
     */
    public boolean hasId() {
        // Relies on the subclass's getId returning a non-null value. A null return would throw
        // NullPointerException here.
        return getId().length() > 0;
    }

    /**
     * Sets the locale for this <code>TDataObject</code> object.  In case the given locale is <code>null</code>
     * no exception is thrown and the locale will be set to <code>null</code>.
     *
     * @param locale The locale, which defines a language and country.
     */
    public synchronized void setLocale(Locale locale) {
        // null is accepted and stored as is, so getLocale can return null afterwards.
        this.locale = locale;
    }
    
    /**
     * Returns the currently associated locale of this <code>TDataObject</code> object.  In case no locale is 
     * set, the returned value is <code>null</code>.
     *
     * @return The associated locale, or <code>null</code>.
     */
    public Locale getLocale() {
        return locale;
    }
    
    /**
     * Checks if a concrete object (derived from TDataObject) can be written to an output stream.
     *
     * @return <code>true</code> if the object can be written to the output stream, otherwise <code>false</code>.
     */
    protected abstract boolean canWriteToOutputStream();

    /**
     * Layout shared with readStateFrom: six strings in this exact order, then a Boolean flag, then
     * subclass content only when the flag is true. Changing the order or the count on one side
     * only breaks reading of every stream written by the other.
     */
    protected void writeStateTo(ObjectOutputStream out) throws IOException {
        out.writeObject(getCollection());
        out.writeObject(getDoctype());
        out.writeObject(getDocname());
        out.writeObject(getId());
        out.writeObject(getLastModified());
        out.writeObject(getContentType());
        
        // transfer the content, if available
        out.writeObject(new Boolean(canWriteToOutputStream()));
        // The flag is computed a second time here. It has to give the same answer as the value
        // just written, or the reader will expect content that is absent or miss content that is
        // present.
        if (canWriteToOutputStream()) {
            writeDocumentStateTo(out);
        }
    }

    /**
     * Hook for subclass content. The default writes nothing. Whatever an override writes,
     * readDocumentStateFrom must read back in the same order.
     */
    protected void writeDocumentStateTo(ObjectOutputStream out) throws IOException {
	}

    /**
     * Mirrors writeStateTo. Each value passes through its setter, so a null written by the sender
     * comes back as an empty string. A value that is not a String at one of these positions fails
     * with ClassCastException.
     */
    protected void readStateFrom(ObjectInputStream in) throws IOException, ClassNotFoundException {
        setCollection((String)in.readObject());
        setDoctype((String)in.readObject());
        setDocname((String)in.readObject());
        setId((String)in.readObject());
        setLastModified((String)in.readObject());
        setContentType((String)in.readObject());

        // check if the content is transmitted as well
        boolean contentIsGiven = ((Boolean)in.readObject()).booleanValue();
        // Content is read only when the sender wrote some. Otherwise the stream stays positioned
        // after the flag.
        if (contentIsGiven) {
            readDocumentStateFrom(in);
        }
    }
    
    /**
     * Reads nothing, which matches the empty default of writeDocumentStateTo.
     */
    protected void readDocumentStateFrom(ObjectInputStream in) throws IOException, ClassNotFoundException {
	}

    /**
     * The collection to which the XML object belongs, to which the XML object will be 
     * associated or which has been chosen by Tamino. If collection is <code>null</code>
     * the empty string is set.  Initialize with the empty string because
     * there are no reasonable defaults.
     */
    private String collection = "";

    /**
     * The doctype to which the XML object belongs, to which the XML object will be 
     * associated or which has been chosen by Tamino. If doctype is <code>null</code>
     * the empty string is set.  Initialize with the empty string because
     * there are no reasonable defaults.
     */
    private String doctype = "";

    /**
     * The content type associated with a document or a data blob.  If contentType is <code>null</code>
     * the empty string is set.  Initialized with an empty string because
     * there are no reasonable defaults.
     */
    private String contentType = ""; 
    
    /**
     * The date when the object was modified in the Tamino database for the last time.  If lastModified is <code>null</code>
     * or has never been set the empty string is set.
     */
    private String lastModified = "";
    
    /**
     * The variable represents a <code>java.util.Locale</code> which is used to create a specific message
     * for an exception.  The default is null.
     */
    private Locale locale = null;
}
