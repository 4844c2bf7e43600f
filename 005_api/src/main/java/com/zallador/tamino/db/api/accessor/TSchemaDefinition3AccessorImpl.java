package com.zallador.tamino.db.api.accessor;

import com.zallador.tamino.db.api.common.TPreconditionViolation;
import com.zallador.tamino.db.api.io.TInputStream;
import com.zallador.tamino.db.api.namespace.TSDNamespace;
import com.zallador.tamino.db.api.namespace.TXSNamespace;
import com.zallador.tamino.db.api.objectModel.TXMLObject;
import com.zallador.tamino.db.api.objectModel.dom.TDOMObjectModel;
import com.zallador.tamino.db.api.response.TResponse;
import com.zallador.tamino.db.api.response.TResponseBuildException;
import com.zallador.tamino.db.api.response.TResponseBuilder;
import com.zallador.tamino.db.api.response.TResponseBuilderFactory;

import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Class to access schema definitions in a tamino database.
 */
public class TSchemaDefinition3AccessorImpl extends TAbstractSchemaDefinitionAccessor implements TSchemaDefinition3Accessor {


    /**
     * Creates an instance of <CODE>TSchemaDefinition3AccessorImpl</CODE> to deliver schema definition data
     * from a tamino database. This instance sends its queries to a tamino server using the
     * accessor <CODE>streamAccessor</CODE>. The responses will be built by <CODE>responseBuilder</CODE>.
     *
     * @param streamAccessor  Accessor to create response inputstreams from user queries
     * @param responseBuilder Builder to create response objects from inputstreams
     */
    public TSchemaDefinition3AccessorImpl(TStreamAccessor streamAccessor, TResponseBuilder responseBuilder) {
        super(streamAccessor, responseBuilder);
        // A DOM-based builder, because the name-listing methods cast getDocument() to
        // org.w3c.dom.Document. The caller's responseBuilder may use another object model and is
        // only used by getSchema and define.
        helpingResponseBuilder = TResponseBuilderFactory.getInstance().newResponseBuilder(TDOMObjectModel.getInstance(), null);
    }


    /**
     * Returns an iterator over all collection names found in this database.
     *
     * @return Iterator over existing collection names in this database.
     * @throws TQueryException Queries could not be executed successfully.
     */
    public synchronized Iterator getCollectionNames() throws TQueryException {
        Set collectionNames = null;
        TResponse response = null;
        try {
            String queryExpr = new StringBuffer().append(SCHEMA_INFO_QUERY).append("/").append(TSDNamespace.COLLECTION).append("/@").append(TSDNamespace.NAME).toString();
            TQuery xPath = TQuery.newInstance(queryExpr);
            TInputStream inputStream = getStreamAccessor().query(xPath);
            response = helpingResponseBuilder.buildForXML(inputStream);
            // A TreeSet returns names sorted and merges duplicates, e.g. a doctype name used by
            // two schemas appears once.
            collectionNames = new TreeSet();
            // An empty result is checked for access failures and then gives an empty iterator.
            if (!response.hasQueryContent()) {
                getAccessFailureVerifier().verifyQueryResponse(response);
                return collectionNames.iterator();
            }
            Document document = (Document) response.getFirstXMLObject().getDocument();
            NodeList nl = document.getElementsByTagName(TSDNamespace.COLLECTION.getQualifiedName());
            collectionNames = new TreeSet();
            for (int i = 0; i < nl.getLength(); i++) {
                Element collElem = (Element) nl.item(i);
                String collName = collElem.getAttribute(TSDNamespace.NAME.getName());
                if (collName != null) collectionNames.add(collName);
            }
        }
        catch (TPreconditionViolation preconditionViolation) {
            throw preconditionViolation;
        }
        catch (Exception exception) {
            throw new TQueryException(exception);
        }
        getAccessFailureVerifier().verifyQueryResponse(response);
        return collectionNames.iterator();
    }


    /**
     * Returns an iterator over all schema names that are in a certain collection.
     *
     * @param collection Name of the collection for which schemas are to be listed.
     * @return Iterator over all schema names.
     * @throws TQueryException Queries could not be executed successfully.
     */
    public synchronized Iterator getSchemaNames(String collection) throws TQueryException {
        Set schemaNames = null;
        TResponse response = null;
        try {
            StringBuffer queryExpr = new StringBuffer(SCHEMA_INFO_QUERY);
            // The collection filter goes before /@name so it qualifies schemaInfo, and the query
            // yields the names of the matching schemaInfo elements.
            writeCollectionPredicateTo(queryExpr, collection);
            queryExpr.append(new StringBuffer().append("/@").append(TSDNamespace.NAME).toString());
            TQuery xPath = TQuery.newInstance(queryExpr.toString());
            TInputStream inputStream = getStreamAccessor().query(xPath);
            response = helpingResponseBuilder.buildForXML(inputStream);
            schemaNames = new TreeSet();
            if (!response.hasQueryContent()) {
                getAccessFailureVerifier().verifyQueryResponse(response);
                return schemaNames.iterator();
            }
            Document document = (Document) response.getFirstXMLObject().getDocument();
            NodeList nl = document.getElementsByTagName(TSDNamespace.SCHEMA_INFO.getQualifiedName());
            for (int i = 0; i < nl.getLength(); i++) {
                Element schemaElem = (Element) nl.item(i);
                String schemaName = schemaElem.getAttribute(TSDNamespace.NAME.getName());
                if (schemaName != null) schemaNames.add(schemaName);
            }
        }
        catch (TPreconditionViolation preconditionViolation) {
            throw preconditionViolation;
        }
        catch (Exception exception) {
            throw new TQueryException(exception);
        }
        getAccessFailureVerifier().verifyQueryResponse(response);
        return schemaNames.iterator();
    }


    /**
     * Returns an iterator over all doctypes that are assigned to the given schema and collection in this database.
     * If <CODE>schema</CODE> is null or an empy string, all doctypes registered to the collection are returned.
     * If <CODE>collection</CODE> is null or an empty string, the <CODE>schema</CODE> is searched in all collections.
     * If both are null or empty, all document type names found in this database are returned.
     *
     * @param schema     Name of the schema to use. (Optional)
     * @param collection Name of the collection to search. (Optional)
     * @return Iterator over document type names.
     * @throws TQueryException Queries could not be executed successfully.
     */
    public synchronized Iterator getDoctypeNames(String collection, String schema) throws TQueryException {
        TResponse response = null;
        Set doctypeNames = null;
        try {
            StringBuffer queryExpr = new StringBuffer(SCHEMA_INFO_QUERY);
            // Both predicates apply to the schemaInfo step, schema first, giving e.g.
            // .../schemaInfo[@name="s"][collection[@name="c"]]/doctype/@name.
            writeSchemaPredicateTo(queryExpr, schema);
            writeCollectionPredicateTo(queryExpr, collection);
            queryExpr.append(new StringBuffer().append("/").append(TSDNamespace.DOCTYPE).append("/@").append(TSDNamespace.NAME).toString());
            TQuery xPath = TQuery.newInstance(queryExpr.toString());
            TInputStream inputStream = getStreamAccessor().query(xPath);
            response = helpingResponseBuilder.buildForXML(inputStream);
            doctypeNames = new TreeSet();
            if (!response.hasQueryContent()) {
                getAccessFailureVerifier().verifyQueryResponse(response);
                return doctypeNames.iterator();
            }
            Document document = (Document) response.getFirstXMLObject().getDocument();
            NodeList nl = document.getElementsByTagName(TSDNamespace.DOCTYPE.getQualifiedName());
            for (int i = 0; i < nl.getLength(); i++) {
                Element doctypeElem = (Element) nl.item(i);
                String doctypeName = doctypeElem.getAttribute(TSDNamespace.NAME.getName());
                if (doctypeName != null) doctypeNames.add(doctypeName);
            }
        }
        catch (TPreconditionViolation preconditionViolation) {
            throw preconditionViolation;
        }
        catch (Exception exception) {
            throw new TQueryException(exception);
        }
        getAccessFailureVerifier().verifyQueryResponse(response);
        return doctypeNames.iterator();
    }


    /**
     * Gets a schema in a given collection with its name.
     *
     * @param collection Name of the collection in which the schema was previously defined.
     * @param schema     Name of the associated schema.
     * @return A <CODE>TResponse</CODE> containing the complete schema document for further data access.
     * @throws TQueryException Schema could not be retrieved.
     */
    public synchronized TResponse getSchema(String collection, String schema)
            throws TQueryException {
        StringBuffer queryExpr = new StringBuffer(TXSNamespace.SCHEMA.getQualifiedName());
        // Skips past the last "schema/" in SCHEMA_INFO_QUERY (the qualified name's length plus one
        // for the slash), leaving the path below the schema element, such as
        // annotation/appinfo/schemaInfo. This relies on the namespace constant's string form
        // matching its qualified name.
        int startIndex = SCHEMA_INFO_QUERY.lastIndexOf(new StringBuffer().append(TXSNamespace.SCHEMA).append("/").toString()) + TXSNamespace.SCHEMA.getQualifiedName().length() + 1;
        StringBuffer schemaInfoPredicate = new StringBuffer(SCHEMA_INFO_QUERY.substring(startIndex));
        // Here appendLiteral runs outside any try, so a name holding both quote characters escapes
        // as IllegalArgumentException instead of TQueryException.
        writeSchemaPredicateTo(schemaInfoPredicate, schema);
        writeCollectionPredicateTo(schemaInfoPredicate, collection);
        // The schemaInfo path becomes a predicate on the schema element, e.g.
        // schema[annotation/appinfo/schemaInfo[@name="s"][collection[@name="c"]]], so the whole
        // schema document is returned rather than just its schemaInfo.
        queryExpr.append(new StringBuffer().append("[").append(schemaInfoPredicate.toString()).append("]").toString());
        TQuery xPath = TQuery.newInstance(queryExpr.toString());
        TResponse response = null;
        try {
            response = getResponseBuilder().buildForXML(getStreamAccessor().query(xPath));
        }
        catch (TResponseBuildException responseBuildException) {
            throw new TQueryException("Response could not be built", responseBuildException);
        }
        getAccessFailureVerifier().verifyQueryResponse(response);
        return response;
    }


    /**
     * Defines a new schema or testDefines one.
     *
     * @param schemaObject Object containing the definition of a schema.
     * @param asTest       If true, the server only checks this schema definition without storing it.
     * @return Response containing the schema object to be defined or testdefined
     * @throws TDefineException Definition could not be executed successfully.
     */
    public TResponse define(TXMLObject schemaObject, boolean asTest) throws TDefineException {
        TResponse response = null;
        String id = schemaObject.getId();
        String docname = schemaObject.getDocname();
        try {
            // The define request is sent with an empty id and docname. The caller's values are put
            // back whether or not the response could be built.
            schemaObject.setId("");
            schemaObject.setDocname("");
            response = getResponseBuilder().buildForXML(getStreamAccessor().define(schemaObject, asTest));
        }
        catch (TResponseBuildException responseBuildException) {
            throw new TDefineException("Response could not be built", responseBuildException);
        }
        finally {
            // Restored before verification, so a define the verifier rejects still leaves the object
            // with its own id and docname.
            schemaObject.setId(id);
            schemaObject.setDocname(docname);
        }
        getAccessFailureVerifier().verifyDefineResponse(response);
        return response;
    }


    private void writeSchemaPredicateTo(StringBuffer xpath, String schemaName) {
        // A null or empty name adds no predicate, so that filter is dropped and every schema
        // matches.
        if (schemaName == null || schemaName.equals("")) return;
        xpath.append(new StringBuffer().append("[@").append(TSDNamespace.NAME).append("=").toString());
        appendLiteral(xpath, schemaName);
        xpath.append("]");
    }


    private void writeCollectionPredicateTo(StringBuffer xpath, String collectionName) {
        if (collectionName == null || collectionName.equals("")) return;
        // Keeps only schemaInfo elements with a collection child of the given name, e.g.
        // [collection[@name="c"]].
        xpath.append(new StringBuffer().append("[").append(TSDNamespace.COLLECTION).append("[").append("@").append(TSDNamespace.NAME).append("=").toString());
        appendLiteral(xpath, collectionName);
        xpath.append("]]");
    }


    /**
     * Appends a quoted XPath string literal, choosing a delimiter the value does not contain
     * so the value cannot alter the query.
     */
    private void appendLiteral(StringBuffer xpath, String value) {
        // XPath literals have no escape sequence, so the delimiter must be a quote the value
        // lacks. For example, O'Neil becomes "O'Neil" and say "hi" becomes 'say "hi"'.
        if (value.indexOf('"') < 0) {
            xpath.append('"').append(value).append('"');
        } else if (value.indexOf('\'') < 0) {
            xpath.append('\'').append(value).append('\'');
        } else {
            throw new IllegalArgumentException("Name must not contain both quote characters");
        }
    }

    /**
     * Path from the schema root down to its schemaInfo element:
     * schema/annotation/appinfo/schemaInfo, built from the namespace constants' string forms.
     */
    private static final String SCHEMA_INFO_QUERY =
            new StringBuffer().append(TXSNamespace.SCHEMA).append("/").append(TXSNamespace.ANNOTATION).append("/").append(TXSNamespace.APPINFO).append("/").append(TSDNamespace.SCHEMA_INFO).toString();
    private TResponseBuilder helpingResponseBuilder = null;
}
