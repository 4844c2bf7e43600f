/*
 * Reads schema metadata from the server and lists its names. It builds path queries over the
 * schema annotation elements, runs them through the stream accessor, parses the reply into DOM
 * with a private builder and collects attribute values into sorted sets, which it returns as
 * iterators. The query methods pass the response to the access failure verifier before returning.
 * They rethrow precondition violations unchanged and wrap other failures in TQueryException.
 * getUndefinedRootElementNames combines three of the other lookups, and define clears the object's
 * id and docname for the request.
 */
package com.zallador.tamino.db.api.accessor;

import com.zallador.common.instrumentation.contract.Postcondition;
import com.zallador.common.instrumentation.contract.Precondition;
import com.zallador.common.instrumentation.contract.ViolatedPrecondition;
import com.zallador.tamino.db.api.io.TInputStream;
import com.zallador.tamino.db.api.namespace.TInoNamespace;
import com.zallador.tamino.db.api.namespace.TSDNamespace;
import com.zallador.tamino.db.api.namespace.TXQLNamespace;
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

public class TSchemaDefinition3AccessorImpl extends TAbstractSchemaDefinitionAccessor
	implements TSchemaDefinition3Accessor
{
	public TSchemaDefinition3AccessorImpl (
		TStreamAccessor streamAccessor,
		TResponseBuilder responseBuilder
	)
	{
		super (streamAccessor, responseBuilder);
		// The helper builder always uses the DOM object model, because the parsing code below
		// casts getDocument() to org.w3c.dom.Document. The builder passed in is used only for
		// getSchema and define, whose responses go back to the caller.
		helpingResponseBuilder =
			TResponseBuilderFactory.getInstance ().
				newResponseBuilder (TDOMObjectModel.getInstance (), null);
	}

	public synchronized Iterator getCollectionNames ()
		throws TQueryException
	{
		Set collectionNames = null;
		TResponse response = null;

		try
		{
			// Names the collection element's name attribute under every schemaInfo node, across
			// all schemas known to the server.
			String queryExpr =
				SCHEMA_INFO_QUERY + 
				"/" +
				TSDNamespace.COLLECTION +
				"/@" +
				TSDNamespace.NAME;
			TQuery xPath = TQuery.newInstance (queryExpr);
			TInputStream inputStream = getStreamAccessor ().query (xPath);
			response = helpingResponseBuilder.buildForXML (inputStream);
			// A TreeSet keeps the names sorted and drops duplicates, so a collection referenced by
			// several schemas is listed once.
			collectionNames = new TreeSet ();
			// An empty result is verified and then returns an empty iterator. Non-empty responses
			// reach the verification after the try block.
			if (!response.hasQueryContent ())
			{
				getAccessFailureVerifier().verifyQueryResponse(response);
				return collectionNames.iterator ();
			}
			// Only the first XML object of the response is read.
			Document document = (Document) response.getFirstXMLObject ().getDocument ();
			NodeList nl =
				document.getElementsByTagName (TSDNamespace.COLLECTION.getQualifiedName ());
			for (int i = 0; i < nl.getLength (); ++i)
			{
				Element collElem = (Element) nl.item (i);
				String collName = collElem.getAttribute (TSDNamespace.NAME.getName ());
				if (collName != null)
				{
					collectionNames.add (collName);
				}
			}
			// Adds the virtual collection "ino:etc" unless it is already
			// defined as a collection.
			if (!isInoEtcAlreadyDefinedAsTSD2Collection ())
			{
				collectionNames.add (TInoNamespace.ETC.getQualifiedName ());
			}
		}
		catch (ViolatedPrecondition e)
		{
			// Contract violations are rethrown as they are, so the generic catch below does not
			// wrap them in TQueryException.
			throw e;
		}
		catch (Exception e)
		{
			throw new TQueryException (e);
		}

		// Runs outside the try, so any exception the verifier throws propagates without being
		// wrapped.
		getAccessFailureVerifier().verifyQueryResponse(response);
		return collectionNames.iterator ();
	}

	public synchronized Iterator getSchemaNames (String collection)
		throws TQueryException
	{
		Set schemaNames = null;
		TResponse response = null;

		try
		{
			StringBuffer queryExpr = new StringBuffer (SCHEMA_INFO_QUERY);
			// With a null or empty collection no predicate is appended, and names from every
			// schemaInfo element are returned.
			writeCollectionPredicateTo (queryExpr, collection);
			queryExpr.append ("/@" + TSDNamespace.NAME);
			TQuery xPath = TQuery.newInstance (queryExpr.toString ());
			TInputStream inputStream = getStreamAccessor ().query (xPath);
			response = helpingResponseBuilder.buildForXML (inputStream);
			schemaNames = new TreeSet ();
			if (!response.hasQueryContent ())
			{
				getAccessFailureVerifier().verifyQueryResponse(response);
				return schemaNames.iterator ();
			}
			Document document = (Document) response.getFirstXMLObject ().getDocument ();
			NodeList nl =
				document.getElementsByTagName (TSDNamespace.SCHEMA_INFO.getQualifiedName ());
			for (int i = 0; i < nl.getLength (); ++i)
			{
				Element schemaElem = (Element) nl.item (i);
				String schemaName = schemaElem.getAttribute (TSDNamespace.NAME.getName ());
				if (schemaName != null)
				{
					schemaNames.add (schemaName);
				}
			}
		}
		catch (ViolatedPrecondition e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw new TQueryException (e);
		}

		getAccessFailureVerifier().verifyQueryResponse(response);
		return schemaNames.iterator ();
	}

	public synchronized Iterator getDoctypeNames (String collection, String schema)
		throws TQueryException
	{
		TResponse response = null;
		Set doctypeNames = null;
		try
		{
			StringBuffer queryExpr = new StringBuffer(SCHEMA_INFO_QUERY);
			// Both predicates attach to the same schemaInfo step. For example, schema "s" and
			// collection "c" give schemaInfo[@name="s"][collection[@name="c"]]/doctype/@name with
			// the namespace prefixes.
			writeSchemaPredicateTo(queryExpr, schema);
			writeCollectionPredicateTo(queryExpr, collection);
			queryExpr.append
				("/" + TSDNamespace.DOCTYPE + "/@" + TSDNamespace.NAME);
			TQuery xPath = TQuery.newInstance(queryExpr.toString());
			TInputStream inputStream = getStreamAccessor().query(xPath);
			response = helpingResponseBuilder.buildForXML(inputStream);
			doctypeNames = new TreeSet();
			if (!response.hasQueryContent())
			{
				getAccessFailureVerifier().verifyQueryResponse(response);
				return doctypeNames.iterator();
			}
			Document document = (Document)response.getFirstXMLObject().getDocument();
			NodeList nl = document.getElementsByTagName(TSDNamespace.DOCTYPE.getQualifiedName());
			for (int i = 0; i < nl.getLength(); ++i)
			{
				Element doctypeElem = (Element)nl.item(i);
				String doctypeName = doctypeElem.getAttribute(TSDNamespace.NAME.getName());
				if (doctypeName != null)
				{
					doctypeNames.add(doctypeName);
				}
			}
		}
		catch (ViolatedPrecondition e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw new TQueryException(e);
		}
		getAccessFailureVerifier().verifyQueryResponse(response);
		return doctypeNames.iterator();
	}

	public synchronized TResponse getSchema (String collection, String schema)
		throws TQueryException
	{
		// schema[schemaInfo[@name="schema"][collection[@name="collection"]]]
		StringBuffer queryExpr =
			new StringBuffer (TXSNamespace.SCHEMA.getQualifiedName ());
		// Skips past the last SCHEMA step plus its slash, leaving the rest of the schemaInfo path
		// as a relative path. The skip length is the qualified name's length, so this relies on
		// SCHEMA's string form having that same length. Nesting the path as a predicate on the
		// schema element returns whole schema documents rather than schemaInfo nodes.
		int index =
			SCHEMA_INFO_QUERY.lastIndexOf (TXSNamespace.SCHEMA + "/") +
			TXSNamespace.SCHEMA.getQualifiedName ().length () +
			1;
		StringBuffer schemaInfoPredicate =
			new StringBuffer (SCHEMA_INFO_QUERY.substring (index));
		writeSchemaPredicateTo (schemaInfoPredicate, schema);
		writeCollectionPredicateTo (schemaInfoPredicate, collection);
		queryExpr.append ("[" + schemaInfoPredicate.toString () + "]");
		TQuery xPath = TQuery.newInstance (queryExpr.toString ());
		TResponse response = null;

		try
		{
			// Uses the accessor's configured builder, so the caller receives the response in that
			// object model.
			response =
				getResponseBuilder ().buildForXML (getStreamAccessor ().query (xPath));
		}
		catch (TResponseBuildException e)
		{
			// Only build failures are wrapped here; a TQueryException from query() propagates
			// directly.
			throw new TQueryException (TAccessorMessages.TAJACE0001, e);
		}

		getAccessFailureVerifier().verifyQueryResponse(response);

		return response;
	}

	public synchronized Iterator getRootElementNames (String collection)
		throws TQueryException
	{
		Set rootElementNames = null;
		TResponse response = null;
		// The stream accessor's location is switched to the given collection for the query. The
		// finally block puts the saved value back even when the query or parsing fails.
		final TAccessLocation origAccessLocation =
			getStreamAccessor ().getAccessLocation ();

		try
		{
			getStreamAccessor ().setAccessLocation
				(TAccessLocation.newInstance(collection));
			TInputStream inputStream =
				getStreamAccessor ().query
					(TQuery.newInstance (UNDEFINED_ROOT_ELEMENT_QUERY));
			response = helpingResponseBuilder.buildForXML (inputStream);
			rootElementNames = new TreeSet ();
			if (!response.hasQueryContent ())
			{
				getAccessFailureVerifier().verifyQueryResponse(response);
				return rootElementNames.iterator ();
			}
			Document document = (Document) response.getFirstXMLObject ().getDocument ();
			// Reads the children of the first RESULT element; each child is cast to Element and
			// its qualified node name is collected.
			NodeList nl =
				document.getElementsByTagName (TXQLNamespace.RESULT.getQualifiedName ()).
					item (0).getChildNodes ();
			for (int i = 0; i < nl.getLength (); ++i)
			{
				Element rootElement = (Element) nl.item (i);
				String rootName = rootElement.getNodeName ();
				if (rootName != null)
				{
					rootElementNames.add (rootName);
				}
			}
		}
		catch (ViolatedPrecondition e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw new TQueryException (e);
		}
		finally
		{
			getStreamAccessor ().setAccessLocation (origAccessLocation);
		}

		getAccessFailureVerifier().verifyQueryResponse(response);
		return rootElementNames.iterator ();
	}

	public synchronized Iterator getUndefinedRootElementNames (String collection)
		throws TQueryException
	{
		// Works on a fresh copy of the root names. For each schema of the collection, it removes
		// that schema's doctype names. For example, roots {a,b,c} with doctypes {a} in s1 and {c}
		// in s2 leave {b}. Each lookup is a separate synchronized call.
		Iterator rootElementNamesIterator = getRootElementNames (collection);
		Set rootElementNames = new TreeSet ();
		while (rootElementNamesIterator.hasNext ())
		{
			rootElementNames.add (rootElementNamesIterator.next ());
		}
		Iterator schemaNamesIterator = getSchemaNames (collection);
		while (schemaNamesIterator.hasNext ())
		{
			Iterator doctypeNamesIterator =
				getDoctypeNames (collection, (String) schemaNamesIterator.next ());
			while (doctypeNamesIterator.hasNext ())
			{
				rootElementNames.remove (doctypeNamesIterator.next ());
			}
		}
		return rootElementNames.iterator ();
	}

	public TResponse define(TXMLObject schemaObject, boolean asTest)
		throws TDefineException
	{
		// Delegates with a TDefineMode built from asTest and false.
		return (define (schemaObject, new TDefineMode (asTest, false)));
	}

	public TResponse define(TXMLObject schemaObject, TDefineMode defineMode)
		throws TDefineException
	{
		TResponse response = null;

		// Id and docname are cleared for the define request and
		// restored afterwards.
		String id = schemaObject.getId(); 
		String docname = schemaObject.getDocname();
		// The values read above are put back however the define call ends.
		try
		{
			// The object is sent with empty id and docname, and the finally block restores the
			// values read above even if the define call throws.
			schemaObject.setId("");
			schemaObject.setDocname("");
			response = getResponseBuilder ().buildForXML (getStreamAccessor ().define (schemaObject, defineMode));
		}
		catch (TResponseBuildException e)
		{
			throw new TDefineException (TAccessorMessages.TAJACE0001, e);
		}
		finally
		{
			schemaObject.setId(id);
			schemaObject.setDocname(docname);
		}

		// Define responses go through verifyDefineResponse rather than the query check.
		getAccessFailureVerifier().verifyDefineResponse(response);
		return response;
	}

	// private

	private void writeSchemaPredicateTo (StringBuffer xpath, String schemaName)
	{
		// A null or empty name adds no filter, so the query matches every schema.
		if (schemaName == null || schemaName.equals (""))
		{
			return;
		}

		xpath.append ("[@" + TSDNamespace.NAME + "=\"");
		// The name is inserted as it is between double quotes.
		xpath.append (schemaName);
		xpath.append ("\"]");
	}

	private void writeCollectionPredicateTo (StringBuffer xpath, String collectionName)
	{
		// A null or empty name adds no filter, so every collection matches.
		if (collectionName == null || collectionName.equals (""))
		{
			return;
		}

		// Wraps the name test in a nested collection step, giving [collection[@name="c"]] for
		// collection "c".
		xpath.append
			("[" +
			TSDNamespace.COLLECTION +
			"[@" +
			TSDNamespace.NAME +
			"=\"");
		xpath.append (collectionName);
		xpath.append ("\"]]");
	}

	// Checks whether "ino:etc" is already defined as a collection.
	private boolean isInoEtcAlreadyDefinedAsTSD2Collection ()
		throws TQueryException
	{
		try
		{
			TInputStream inputStream =
				getStreamAccessor ().query (TQuery.newInstance (INO_ETC_AS_TSD2_COLLECTION_QUERY));
			TResponse response = helpingResponseBuilder.buildForXML (inputStream);
			// Any query content means a collection named ino:etc exists.
			return response.hasQueryContent ();
		}
		catch (Exception e)
		{
			throw new TQueryException (e);
		}
	}

	/**
	 * Path schema/annotation/appinfo/schemaInfo built from namespace constants. getSchema depends
	 * on it starting with the SCHEMA step.
	 */
	private static final String SCHEMA_INFO_QUERY =
		TXSNamespace.SCHEMA +
		"/" +
		TXSNamespace.ANNOTATION +
		"/" +
		TXSNamespace.APPINFO +
		"/" +
		TSDNamespace.SCHEMA_INFO;

	// Matches when a collection named "ino:etc" exists.
	private static final String INO_ETC_AS_TSD2_COLLECTION_QUERY =
		"/" +
		TInoNamespace.COLLECTION +
		"[/" +
		TInoNamespace.COLLECTION +
		"/@" +
		TInoNamespace.NAME +
		"=\"" +
		TInoNamespace.ETC +
		"\"]";

	/**
	 * Selects every ID attribute anywhere in the collection that the access location points to.
	 */
	private static final String UNDEFINED_ROOT_ELEMENT_QUERY =
		"//@" + TInoNamespace.ID;

	/**
	 * Assigned once in the constructor and shared by every lookup that parses results as DOM.
	 */
	private TResponseBuilder helpingResponseBuilder = null;

	private static final boolean PRE_CHECK =
		Precondition.isEnabled (TSchemaDefinition3AccessorImpl.class);

	private static final boolean POST_CHECK =
		Postcondition.isEnabled (TSchemaDefinition3AccessorImpl.class);
}
