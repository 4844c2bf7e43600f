/*
 * Wraps a DOM tree, an owning Document plus its root Element, as a TXMLObject. While an element is
 * present, the doc name and id live as ino attributes on that element; without one they are kept
 * by the superclass. readFrom parses through a TDOMReader and replaces both the document and the
 * element, while writeTo serializes through a TDOMWriter. The isBuildFromDocument flag decides
 * whether the whole document or only the element subtree is written. For Java serialization, the
 * flag is written first and the serialized XML follows, and reading expects that same order.
 */
package com.zallador.tamino.db.api.objectModel.dom;

import com.zallador.common.instrumentation.contract.Postcondition;
import com.zallador.common.instrumentation.contract.Precondition;
import com.zallador.tamino.db.api.common.TString;
import com.zallador.tamino.db.api.io.TStreamReadException;
import com.zallador.tamino.db.api.io.TStreamWriteException;
import com.zallador.tamino.db.api.namespace.TInoNamespace;
import com.zallador.tamino.db.api.objectModel.TXMLObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.io.Writer;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * <b>INTERNAL EXPERT USE ONLY</b>.
 * <p>
 * <b>Programmer's warning:</b> Do not use this class. You should use the single
 * <code>TXMLObject</code> as the one and only client interface.
 * </p>
 */
public class TDOMAdapter extends TXMLObject implements Serializable {

    /**
     * True means writeTo emits the whole owning document, false means only the element subtree;
     * set by the Document constructor and by every successful readFrom.
     */
    private boolean isBuildFromDocument = false;

    /**
     * Owner document of the element; both fields stay null for an empty adapter until readFrom
     * succeeds.
     */
    private Document document = null;

    private Element element = null;

    /**
     * Rebuilt by initializeIOHelpers, both on construction and after deserialization.
     */
    private TDOMWriter domWriter = null;

    private TDOMReader domReader = null;

    private static String inoNamespace = TInoNamespace.getInstance().getUri();

    private final static boolean PRE_CHECK = Precondition.isEnabled(TDOMAdapter.class);

    private final static boolean POST_CHECK = Postcondition.isEnabled(TDOMAdapter.class);

    /**
     * <b>INTERNAL EXPERT USE ONLY</b>.
     * <p>
     * <b>Programmer's warning:</b> Do not use this method. You should use
     * <code>TXMLObjectFactory</code> to create an <code>TXMLObject</code>
     * instance.
     * </p>
     * 
     * Constructor: Creates an object containing a DOM tree.
     */
    public TDOMAdapter() {
        // With no element, doc name and id are held by the superclass until a tree is read.
        this((Element) null);
    }

    /**
     * <b>INTERNAL EXPERT USE ONLY</b>.
     * <p>
     * <b>Programmer's warning:</b> Do not use this method. You should use
     * <code>TXMLObjectFactory</code> to create an <code>TXMLObject</code>
     * instance.
     * </p>
     * 
     * Constructor: Creates an object containing a complete DOM document.
     * 
     * @param document
     *            the <code>Document</code> instance to read from, or
     *            <code>null</code>.
     */
    public TDOMAdapter(Document document) {
        // The cast selects the Element constructor; the flag can only be set after the chained
        // call, which must come first. It is set even for a null document.
        this(document != null ? document.getDocumentElement() : (Element) null);
        isBuildFromDocument = true;
    }

    /**
     * <b>INTERNAL EXPERT USE ONLY</b>.
     * <p>
     * <b>Programmer's warning:</b> Do not use this method. You should use
     * <code>TXMLObjectFactory</code> to create an <code>TXMLObject</code>
     * instance.
     * </p>
     * 
     * Constructor: Creates an object containing a DOM element tree.
     * 
     * @param element
     *            the <code>Element</code> instance to read from, or
     *            <code>null</code>.
     */
    public TDOMAdapter(Element element) {
        super();
        if (element != null) {
            // Keeping the owner document lets writeTo emit the full document when the flag is set.
            document = element.getOwnerDocument();
            this.element = element;
        }
        initializeIOHelpers();
    }

    /**
     * A null or empty name clears the doc name: the attribute is removed from the element, or the
     * superclass value is reset when there is no element.
     */
    public void setDocname(String docname) {
        if (docname == null || docname.equals("")) {
            if (element == null) {
                super.setDocname(null);
            } else {
                if (element.hasAttribute(TInoNamespace.DOCNAME
                        .getQualifiedName()))
                    element
                            .removeAttribute(TInoNamespace.DOCNAME
                                    .getQualifiedName());
            }
        } else {
            // Without an element the name goes to the superclass; otherwise it is written as the
            // docname attribute on the root, so it travels with the XML.
            if (element == null)
                super.setDocname(docname);
            else
                element.setAttribute(TInoNamespace.DOCNAME.getQualifiedName(),
                        docname);
        }
    }

    public void setId(String id) {
        if (id == null || id.length() == 0) {
            if (element == null) {
                super.setId(null);
            } else {
                if (element.hasAttribute(TInoNamespace.ID.getQualifiedName()))
                    element.removeAttribute(TInoNamespace.ID.getQualifiedName());
            }
        } else {
            if (element == null) {
                super.setId(id);
            } else {
                // An existing id attribute node is updated in place; otherwise a new attribute is
                // added.
                Attr att = element.getAttributeNode(TInoNamespace.ID
                        .getQualifiedName());
                if (att != null) {
                    att.setValue(id);
                } else {
                    element.setAttribute(TInoNamespace.ID.getQualifiedName(),
                            id);
                }
            }
        }
    }

    public String getDocname() {
        if (element == null) {
            return super.getDocname();
        }
        // DOM getAttribute returns an empty string for a missing attribute, so the null check is
        // only a fallback.
        String att = element.getAttribute(TInoNamespace.DOCNAME
                .getQualifiedName());
        return (att != null) ? att : "";
    }

    public String getId() {
        if (element == null) {
            return super.getId();
        }
        Attr att = element
                .getAttributeNode(TInoNamespace.ID.getQualifiedName());
        // getAttributeNode returns null when the attribute is absent, which maps to an empty
        // string.
        return (att != null) ? att.getValue() : "";
    }

    public String getDoctype() {
        // A non-empty superclass doctype wins; otherwise the root tag name is used, so a root
        // <order> with no stored doctype yields "order".
        String doctype = super.getDoctype();
        if (element != null && doctype.equals("")) {
            doctype = element.getTagName();
        }
        return doctype;
    }

    public Object getDocument() {
        return document;
    }

    public Object getElement() {
        return element;
    }

    public void readFrom(InputStream inputStream) throws TStreamReadException {
        // Falls back to the system id already stored on this object.
        readFrom(inputStream, getSystemId());
    }

    public void readFrom(InputStream inputStream, String systemId)
            throws TStreamReadException {
        try {
            // An empty system id leaves the input source without one.
            document = (TString.isEmpty(systemId)) ? domReader
                    .read(inputStream) : domReader.read(inputStream, systemId);
            // When no element existed before, the superclass doc name and id are cleared, so from
            // now on both come from the parsed root's attributes.
            if (element == null) {
                super.setDocname(null);
                super.setId(null);
            }
            element = document.getDocumentElement();
            // A parse always yields a full document, so later writes emit the whole document.
            isBuildFromDocument = true;
        } catch (Exception exception) {
            // Any failure, including parser configuration, surfaces as a TStreamReadException.
            throw new TStreamReadException(TDomMessages.TAJODE0701, exception);
        }
    }

    public void readFrom(Reader reader) throws TStreamReadException {
        readFrom(reader, getSystemId());
    }

    public void readFrom(Reader reader, String systemId)
            throws TStreamReadException {
        try {
            document = TString.isEmpty(systemId) ? domReader.read(reader)
                    : domReader.read(reader, systemId);
            if (element == null) {
                super.setDocname(null);
                super.setId(null);
            }
            element = document.getDocumentElement();
            isBuildFromDocument = true;
        } catch (Exception exception) {
            throw new TStreamReadException(TDomMessages.TAJODE0701, exception);
        }
    }

    public void writeTo(OutputStream outputStream, String encoding)
            throws TStreamWriteException {
        // Fails the contract check when there is no element, for example before any readFrom on an
        // empty adapter.
        Precondition.check(getElement() != null,
                "No DOM element is given. Writing to output stream not possible!");
        try {
            /*
             * We have to support here the encoding. If the given encoding is
             * not supported then a UnsupportedEncodingException will be thrown.
             */
            writeTo(new OutputStreamWriter(outputStream, encoding), encoding);
        } catch (UnsupportedEncodingException unsupportedEncodingException) {
            throw new TStreamWriteException(unsupportedEncodingException);
        }
    }

    public void writeTo(Writer writer, String encoding)
            throws TStreamWriteException {
        Precondition.check(getElement() != null,
                "No DOM element is given. Writing to output stream not possible!");
        try {
            // The encoding name is handed to the writer before either write path runs.
            domWriter.setEncodingAttribute(encoding);
            // Writing the document also emits nodes outside the root element; writing the element
            // emits only its subtree.
            if (isBuildFromDocument) {
                domWriter.write(document, writer);
            } else {
                domWriter.write(element, writer);
            }
        } catch (IOException ioException) {
            throw new TStreamWriteException(ioException);
        }
    }

    protected boolean canWriteToOutputStream() {
        return getElement() != null;
    }

    /**
     * Delegates all state to the superclass; no default field serialization is done here.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        super.writeStateTo(out);
    }

    protected void writeDocumentStateTo(ObjectOutputStream out)
            throws IOException {
        // The flag is written before the XML because readDocumentStateFrom reads it back first, so
        // both sides must keep this order.
        out.writeObject(new Boolean(isBuildFromDocument));
        try {
            // Any failure while writing is reported as an IOException carrying the resource
            // message.
            writeTo(out);
        } catch (Exception exception) {
            throw new IOException(TDomMessages.TAJODE0702.getResourceMessage()
                    .getMessageContent());
        }
    }

    private void readObject(ObjectInputStream in) throws IOException,
            ClassNotFoundException {
        // Deserialization does not run this class's constructors, so the helpers must exist before
        // the state read calls readFrom with domReader.
        initializeIOHelpers();
        super.readStateFrom(in);
    }

    protected void readDocumentStateFrom(ObjectInputStream in)
            throws IOException, ClassNotFoundException {
        // Read in the same order it was written: flag first, then the XML.
        boolean buildFromDocument = ((Boolean) in.readObject()).booleanValue();
        try {
            readFrom(in);
            // readFrom always sets the flag, so the stored value is restored after it.
            isBuildFromDocument = buildFromDocument;
        } catch (TStreamReadException streamReadException) {
            // A parse failure of the stored XML is reported as an IOException.
            throw new IOException(TDomMessages.TAJODE0703
                    .getResourceMessage().getMessageContent());
        }
    }

    /**
     * Each call replaces both helpers with fresh instances.
     */
    private void initializeIOHelpers() {
        domWriter = new TDOMWriter();
        domReader = new TDOMReader();
    }
}
