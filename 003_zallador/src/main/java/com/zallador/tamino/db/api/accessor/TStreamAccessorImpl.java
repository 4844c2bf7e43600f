/*
 * Turns each data-access call (insert, update, delete, query, retrieve, define, undefine, cursor,
 * XQuery and admin operations) into a TCommandStatement, adds the optional request parameters,
 * sends it through the inherited invoke methods and rethrows any TInvocationException as the
 * operation's own exception type. Most public methods are synchronized on the accessor. They share
 * the inherited accessor state (collection, locale, maximum request duration) and this class's
 * scrollType, which decides the scroll parameter of every cursor. Insert, update and define
 * briefly clear the id or docname of the caller's data object and put them back in finally blocks.
 * Prepared XQueries get a handle from prepare, which is stored on the query object so later
 * execute or cursor calls reuse it.
 */
package com.zallador.tamino.db.api.accessor;

import com.zallador.common.instrumentation.contract.Precondition;
import com.zallador.common.instrumentation.logging.Logger;
import com.zallador.common.instrumentation.logging.LoggerFactory;
import com.zallador.common.instrumentation.logging.LoggerUtil;
import com.zallador.tamino.db.api.command.TCommand;
import com.zallador.tamino.db.api.command.TCommandParameter;
import com.zallador.tamino.db.api.command.TCommandParameterValue;
import com.zallador.tamino.db.api.command.TCommandStatement;
import com.zallador.tamino.db.api.command.TCommandValue;
import com.zallador.tamino.db.api.common.TException;
import com.zallador.tamino.db.api.connection.TConnection;
import com.zallador.tamino.db.api.connection.TConnectionFactory;
import com.zallador.tamino.db.api.connection.TServerNotAvailableException;
import com.zallador.tamino.db.api.invocation.TInvocation;
import com.zallador.tamino.db.api.invocation.TInvocationException;
import com.zallador.tamino.db.api.io.TInputStream;
import com.zallador.tamino.db.api.io.TStreamHeader;
import com.zallador.tamino.db.api.namespace.TInoNamespace;
import com.zallador.tamino.db.api.objectModel.TDataObject;

import java.io.IOException;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;

/**
 * Each command-building method below adds MAXIMUMREQUESTDURATION only when
 * getMaximumRequestDuration() is non-zero, so a duration of 0 leaves the parameter out of the
 * request.
 */
public class TStreamAccessorImpl extends TAbstractAccessor implements TStreamAccessor {

	/**
	 * Creates a new stream accessor.
	 * 
	 * @param location
	 *            The accessor's location
	 * @param invocation
	 *            The invocation/method to communicate to the Tamino database
	 * @param locale
	 *            The locale to be used for this Accessor
	 */
	public TStreamAccessorImpl(TAccessLocation location, TInvocation invocation, Locale locale) {
		super(location, invocation, locale);
	}

	/**
	 * This constructor is used to create a new accessor instance based on an
	 * existing Accessor.
	 * 
	 * @param invoke
	 *            An Accessor instance from which the settings are taken
	 */
	public TStreamAccessorImpl(TAbstractAccessor invoke) {
		// Settings come from the given accessor through the superclass; scrollType is a field of
		// this class, so it is not copied and starts as TScroll.NO.
		super(invoke);
	}

	/**
	 * {@inheritDoc}
	 */
	public synchronized TInputStream insert(TDataObject obj) throws TInsertException {
		Precondition.check(obj != null, "No dataObject given!");
		// An empty collection on the object is accepted as not yet bound; a non-empty one must
		// equal the accessor's collection, or the precondition fails before anything is sent.
		Precondition
				.check(
						obj.getCollection().equals("") || obj.getCollection().equals(getAccessCollection()),
						"The accessor's collection " + getAccessCollection()
								+ " does not match the dataObject's collection " + obj.getCollection() + "!");
		if (logger.isLoggable(500)) {
			logger.fine("insert");
		}

		// id and docname are cleared for the request and restored afterwards
		String xtxid = obj.getId();
		// The id is saved in xtxid first, so the finally block can restore it whether process
		// succeeds or throws.
		obj.setId(null);
		if (obj.getLocale() == null) {
			obj.setLocale(getLocale());
		}

		// The docname is kept in a local variable both to choose the request form below and to
		// restore it afterwards, since the object itself carries null while the request runs.
		String docname = obj.getDocname();
		obj.setDocname(null);
		String xsi = obj.getDoctype();
		try {
			TInputStream response = null;
			// A non-empty docname makes process pass the doctype and docname as locator to the
			// four-argument invoke; with an empty docname both are null and only the object goes
			// in the request.
			if (docname.length() > 0) {
				response = process(obj, xsi, docname);
			} else
				response = process(obj, null, null);
			// Only reached on success, so a failed insert leaves the object's collection
			// unchanged; after success an object that had an empty collection is bound to the
			// accessor's one.
			obj.setCollection(getAccessCollection());
			return response;
		} catch (TInvocationException error) {
			// The cause is kept, so callers can still get the original invocation failure from the
			// TInsertException.
			throw new TInsertException(error.getMessage(), error, getLocale());
		} finally {
			obj.setId(xtxid);
			// The finally block sets the accessor's locale unconditionally, so after insert the
			// object carries the accessor locale even if it had its own locale before the call.
			obj.setLocale(getLocale());
			obj.setDocname(docname);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public synchronized TInputStream update(TDataObject obj) throws TUpdateException {
		Precondition.check(obj != null, "No dataObject given!");
		Precondition
				.check(
						obj.getCollection().equals("") || obj.getCollection().equals(getAccessCollection()),
						"The accessor's collection " + getAccessCollection()
								+ " does not match the dataObject's collection " + obj.getCollection() + "!");
		// Either an ino:id or a docname must be present, since one of them identifies the document
		// to replace.
		Precondition.check(obj.hasId() || obj.hasDocname(), "Update not possible. TXMLObject instance "
				+ "does not contain an ino:id!");

		if (logger.isLoggable(500)) {
			logger.fine("update");
		}

		// docname is cleared for the request and restored afterwards
		String xtxid = obj.getId();
		String docname = obj.getDocname();
		// Unlike insert, the id stays on the object during the request; only the docname is
		// cleared.
		obj.setDocname(null);
		if (obj.getLocale() == null) {
			obj.setLocale(getLocale());
		}

		String xsi = obj.getDoctype();
		try {
			TInputStream response = null;
			// Docname addressing is used only when there is no id; for example id "" and docname
			// "a.xml" sends doctype plus "a.xml" as locator, while id "7" with any docname sends
			// the object alone and relies on the id it carries.
			if (xtxid.length() == 0 && docname.length() > 0)
				response = process(obj, xsi, docname);
			else
				response = process(obj, null, null);
			// As in insert, the collection is bound only after a successful request.
			obj.setCollection(getAccessCollection());
			return response;
		} catch (TInvocationException error) {
			throw new TUpdateException(error.getMessage(), error, getLocale());
		} finally {
			// Both values are put back even on failure; the locale set earlier is left as it is.
			obj.setId(xtxid);
			obj.setDocname(docname);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public synchronized TInputStream delete(TDataObject obj) throws TDeleteException {
		Precondition.check(obj != null, "data object must be not null");
		// The doctype is required because it forms the start of the generated delete expression.
		Precondition.check(obj.hasDoctype(), "Delete not possible. TXMLObject instance "
				+ "does not contain doctype information.");
		// the collection must match if given, the object may have no
		// collection
		Precondition.check(
				!obj.hasCollection() || obj.getCollection().equals(getAccessCollection()),
				"The accessor's collection " + getAccessCollection()
						+ " does not match the dataObject's collection " + obj.getCollection() + "!");
		// The collection check lets an object with no collection through; otherwise it must match
		// the accessor's collection.
		Precondition.check(obj.hasId() || obj.hasDocname(), "Delete not possible. TXMLObject instance "
				+ "does not have an ino:id.");

		if (logger.isLoggable(500)) {
			logger.fine("delete");
		}

		if (obj.getLocale() == null)
			obj.setLocale(getLocale());

		String query = null;

		// The id wins over the docname; for doctype "Order" and id "5" the query is Order[@ +
		// TInoNamespace.ID + ="5"], with the attribute name taken from that constant, and without
		// an id the docname attribute is used the same way.
		if (obj.hasId()) {
			query = obj.getDoctype() + "[@" + TInoNamespace.ID + "=\"" + obj.getId() + "\"]";
		} else {
			query = obj.getDoctype() + "[@" + TInoNamespace.DOCNAME + "=\"" + obj.getDocname() + "\"]";
		}

		// The delete runs against the accessor's collection, with no doctype or locator in the
		// invoke call, since the query expression already selects the document.
		TCommandStatement cmd = new TCommandStatement(TCommand.DELETE, new TCommandValue(query));
		if (getMaximumRequestDuration() != 0)
			cmd.addCommandParameter(TCommandParameter.MAXIMUMREQUESTDURATION, new TCommandParameterValue(
					String.valueOf(getMaximumRequestDuration())));

		try {
			return invoke(cmd, getAccessCollection(), null, null);
		} catch (TInvocationException error) {
			throw new TDeleteException(error.getMessage(), error, getLocale());
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public synchronized TInputStream delete(TQuery xPath) throws TDeleteException {
		// Deletes every match of the caller's expression in the accessor's collection; the
		// expression is passed as given, without any check of what it selects.
		Precondition.check((xPath != null) && (!xPath.getExpression().equals("")), "No query given!");

		if (logger.isLoggable(500)) {
			logger.fine("delete");
		}

		// No data object is involved here, so no locale has to be set before the request.
		TCommandStatement cmd = new TCommandStatement(TCommand.DELETE, new TCommandValue(xPath.getExpression()));
		if (getMaximumRequestDuration() != 0)
			cmd.addCommandParameter(TCommandParameter.MAXIMUMREQUESTDURATION, new TCommandParameterValue(
					String.valueOf(getMaximumRequestDuration())));

		try {
			return invoke(cmd, getAccessCollection(), null, null);
		} catch (TInvocationException error) {
			throw new TDeleteException(error.getMessage(), error, getLocale());
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public synchronized TInputStream query(TQuery xPath) throws TQueryException {
		// A null query or an empty expression fails the precondition before any command is built.
		Precondition.check(xPath != null && xPath.getExpression().length() > 0, "No query given!");

		if (logger.isLoggable(500)) {
			logger.fine("query");
		}

		// build the Tamino command to query data
		TCommandStatement cmd = new TCommandStatement(TCommand.XQL, new TCommandValue(xPath.getExpression()));

		// The request duration limit and the optional search mode are the only parameters added to
		// the XQL command.
		if (getMaximumRequestDuration() != 0)
			cmd.addCommandParameter(TCommandParameter.MAXIMUMREQUESTDURATION, new TCommandParameterValue(
					String.valueOf(getMaximumRequestDuration())));
		if (xPath.getQuerySearchMode() != null)
			cmd.addCommandParameter(TCommandParameter.QUERYSEARCHMODE, new TCommandParameterValue(xPath
					.getQuerySearchMode().toString()));

		try {
			return invoke(cmd, getAccessCollection(), null, null);
		} catch (TInvocationException error) {
			// The message comes from the root TCause of the invocation failure rather than its
			// top-level message, while the full error stays attached as cause.
			throw new TQueryException(error.getRootTCause().getMessage(), error, getLocale());
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public synchronized TInputStream retrieve(TDataObject obj) throws TRetrieveException {

		Precondition.check(obj != null, "No dataObject given!");
		// The doctype is required because it is passed to invoke as the path element before the
		// locator.
		Precondition.check(!obj.getDoctype().equals(""), "No doctype information given!");
		// At least one of id and docname must be non-empty; if both are set, the docname is used.
		Precondition.check(!obj.getId().equals("") || !obj.getDocname().equals(""),
				"Either no id or docname is given!");
		if (logger.isLoggable(500)) {
			logger.fine("retrieve");
		}

		// The command value is the literal "?" and the document is picked out by the doctype and
		// locator arguments given to invoke.
		TCommandStatement cmd = new TCommandStatement(TCommand.RETRIEVE, new TCommandValue("?"));
		if (getMaximumRequestDuration() != 0) {
			cmd
					.addCommandParameter(TCommandParameter.MAXIMUMREQUESTDURATION,
							new TCommandParameterValue(String.valueOf(getMaximumRequestDuration())));
		}

		// locate the document by docname, or by id if no docname is given
		String locator = obj.getDocname();
		// Only the object's locale may be filled in here; the object is otherwise not changed by
		// retrieve.
		if (obj.getLocale() == null)
			obj.setLocale(getLocale());
		// An empty docname falls back to the id with an "@" prefix, so id "12" becomes the locator
		// "@12", while docname "a.xml" is used as it is.
		locator = (!locator.equals("")) ? locator : "@" + obj.getId();
		try {
			return invoke(cmd, getAccessCollection(), obj.getDoctype(), locator);
		} catch (TInvocationException error) {
			// The exception text is a localized resource id built from TAccessorMessages, not the
			// invocation message, while the cause is still attached.
			throw new TRetrieveException(new TAccessorMessages().createTResourceId(getLocale(), "TAJACE0003"),
					error, getLocale());
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public synchronized TStreamHeader retrieveHeader(TDataObject obj) throws TRetrieveException {

		Precondition.check(obj != null, "No dataObject given!");
		Precondition.check(!obj.getDoctype().equals(""), "No doctype information given!");
		Precondition.check(!obj.getId().equals("") || !obj.getDocname().equals(""),
				"Either no id or docname is given!");
		if (logger.isLoggable(500)) {
			logger.fine("retrieveHeader");
		}

		// Same addressing as retrieve but with the header-only command, and without a request
		// duration parameter.
		TCommandStatement cmd = new TCommandStatement(TCommand.RETRIEVE_HEAD, new TCommandValue("?"));

		// locate the document by docname, or by id if no docname is given
		String locator = obj.getDocname();
		if (obj.getLocale() == null)
			obj.setLocale(getLocale());
		locator = (!locator.equals("")) ? locator : "@" + obj.getId();

		TStreamHeader hdr = null;
		TInputStream response;
		try {
			// The response stream is needed only for its header and is closed right away, so the
			// caller never gets a stream to close.
			response = invoke(cmd, getAccessCollection(), obj.getDoctype(), locator);
			hdr = response.getHeader();
			// The stream is closed only after the header has been read from it.
			response.close();
		} catch (TInvocationException error) {
			throw new TRetrieveException(new TAccessorMessages().createTResourceId(getLocale(), "TAJACE0003"),
					error, getLocale());
		} catch (IOException e) {
			// A failed close is only logged; if the header was already read, it is still returned.
			if (logger.isLoggable(300)) {
				logger.warning("Closing of the retrieveHeader input stream failed: " + e);
			}
		}

		// Returns null only if the header was never set, for example when an IOException arrives
		// before getHeader completes.
		return hdr;
	}

	/**
	 * {@inheritDoc}
	 */
	public synchronized TInputStream define(TDataObject schema) throws TDefineException {
		Precondition.check(schema != null, "No dataObject given!");
		if (schema.getLocale() == null) {
			schema.setLocale(getLocale());
		}

		// Plain define sends neither test nor validate, and with no extra value the MODE parameter
		// is left out.
		return define(schema, new TDefineMode(false, false));
	}

	/**
	 * {@inheritDoc}
	 */
	public synchronized TInputStream define(TDataObject schema, boolean test) throws TDefineException {
		Precondition.check(schema != null, "No dataObject given!");
		if (schema.getLocale() == null) {
			schema.setLocale(getLocale());
		}

		// A true test flag is passed on as the test part of the define mode; validate stays off.
		return define(schema, new TDefineMode(test, false));
	}

	/**
	 * {@inheritDoc}
	 */
	public synchronized TInputStream define(TDataObject schema, TDefineMode defineMode) throws TDefineException {
		Precondition.check(schema != null, "No dataObject given!");
		Precondition.check(defineMode != null, "No defineMode given!");
		// Same collection rule as insert: empty or equal to the accessor's collection.
		Precondition.check(
				schema.getCollection().equals("") || schema.getCollection().equals(getAccessCollection()),
				"The accessor's collection " + getAccessCollection()
						+ " does not match the dataObject's collection " + schema.getCollection() + "!");

		if (logger.isLoggable(500)) {
			logger.fine("define");
		}

		if (schema.getLocale() == null) {
			schema.setLocale(getLocale());
		}

		// id and docname are cleared for the request and restored afterwards
		String xtxid = schema.getId();
		// Saved with the id so both can be restored in the finally block after the request.
		String locator = schema.getDocname();
		// The schema is sent without id and docname, and both come back in the finally block
		// whether define succeeds or fails.
		schema.setId(null);
		schema.setDocname(null);

		// build the Tamino define command
		TCommandStatement statement = new TCommandStatement(TCommand.DEFINE, new TCommandValue(schema));

		// Builds the comma-separated MODE value in the fixed order test, validate, custom value;
		// for example test and validate set plus value "x" give TEST,VALIDATE,x using the
		// constants' strings.
		StringBuffer sb = new StringBuffer();
		if (defineMode.isTest()) {
			sb.append(TCommandParameterValue.TEST);
		}
		if (defineMode.isValidate()) {
			if (sb.length() > 0)
				sb.append(",");
			sb.append(TCommandParameterValue.VALIDATE);
		}
		if (defineMode.getValue() != null) {
			if (sb.length() > 0)
				sb.append(",");
			sb.append(defineMode.getValue());
		}
		// An empty buffer means no mode was asked for, and then the MODE parameter is not sent at
		// all.
		if (sb.length() > 0) {
			statement.addCommandParameter(TCommandParameter.MODE, new TCommandParameterValue(sb.toString()));
		}

		if (getMaximumRequestDuration() != 0) {
			statement.addCommandParameter(TCommandParameter.MAXIMUMREQUESTDURATION,
					new TCommandParameterValue(String.valueOf(getMaximumRequestDuration())));
		}

		try {
			// Uses the one-argument invoke, so no collection, doctype or locator is passed; the
			// target comes from the schema object itself.
			return invoke(statement);
		} catch (TInvocationException error) {
			throw new TDefineException(error.getMessage(), error, getLocale());
		} finally {
			// Restoring in finally leaves the caller's schema object as it was, except for a
			// locale filled in earlier.
			schema.setId(xtxid);
			schema.setDocname(locator);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public synchronized TInputStream define(TDataObject[] schema) throws TDefineException {
		// Same defaults as the single-object define: no test, no validate.
		return define(schema, new TDefineMode(false, false));
	}

	/**
	 * {@inheritDoc}
	 */
	public synchronized TInputStream define(TDataObject[] schema, TDefineMode defineMode) throws TDefineException {
		Precondition.check(schema != null, "No dataObject given!");
		Precondition.check(defineMode != null, "No defineMode given!");

		if (logger.isLoggable(500)) {
			logger.fine("define");
		}

		// build the Tamino define command referring to one sub command per
		// data object
		StringBuffer s = new StringBuffer();

		// Builds the define argument as a list of placeholders, one per schema; for three schemas
		// the loop writes "$s1,$s2," and the append after it adds "$s3", giving "$s1,$s2,$s3", and
		// for one schema only "$s1" is written.
		int i;
		// The check inside this loop is true on every pass, since i stays below schema.length, so
		// each placeholder written here is followed by a comma.
		for (i = 1; i < schema.length; i++) {
			s.append("$s" + i);
			if (i != schema.length) {
				s.append(",");
			}
		}
		// After the loop i equals schema.length when there is at least one schema, so this adds
		// the last placeholder without a trailing comma.
		s.append("$s" + i);
		TCommandStatement statement = new TCommandStatement(TCommand.DEFINE, new TCommandValue(s.toString()));
		// Sub command names are numbered from 1 to match the placeholders, so schema[0] is bound
		// to "$s1".
		for (i = 0; i < schema.length; i++) {
			// Each schema's locale is overwritten with the accessor's locale, unlike the single
			// define, which fills it only when it is null.
			schema[i].setLocale(getLocale());
			statement.addCommand(TCommand.newCommand("$s" + (i + 1)), new TCommandValue(schema[i]));
		}

		// The MODE value is built exactly as in the single-object define: test, validate, then
		// custom value, joined by commas.
		s = new StringBuffer();
		if (defineMode.isTest()) {
			s.append(TCommandParameterValue.TEST);
		}
		if (defineMode.isValidate()) {
			if (s.length() > 0)
				s.append(",");
			s.append(TCommandParameterValue.VALIDATE);
		}
		if (defineMode.getValue() != null) {
			if (s.length() > 0)
				s.append(",");
			s.append(defineMode.getValue());
		}
		if (s.length() > 0) {
			statement.addCommandParameter(TCommandParameter.MODE, new TCommandParameterValue(s.toString()));
		}

		if (getMaximumRequestDuration() != 0) {
			statement.addCommandParameter(TCommandParameter.MAXIMUMREQUESTDURATION,
					new TCommandParameterValue(String.valueOf(getMaximumRequestDuration())));
		}
		try {
			return invoke(statement);
		} catch (TInvocationException error) {
			throw new TDefineException(error.getMessage(), error, getLocale());
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public synchronized TInputStream undefine(String collection, String schemaName) throws TUndefineException {
		// Only the collection is required; a null or empty schemaName undefines the whole
		// collection.
		Precondition.check((collection != null && !collection.equals("")), "No collection information given!");

		/* undefine the collection or one of its schemas */
		String arguments = collection;
		// With a schema name the argument becomes collection/schema, for example "books" and
		// "isbn" give "books/isbn".
		if (schemaName != null && !schemaName.equals(""))
			arguments += "/" + schemaName;

		// Uses the one-argument invoke, since the target is named in the argument text.
		TCommandStatement cmd = new TCommandStatement(TCommand.UNDEFINE, new TCommandValue(arguments));
		if (getMaximumRequestDuration() != 0)
			cmd.addCommandParameter(TCommandParameter.MAXIMUMREQUESTDURATION, new TCommandParameterValue(
					String.valueOf(getMaximumRequestDuration())));
		try {
			return invoke(cmd);
		} catch (TInvocationException error) {
			throw new TUndefineException(error.getMessage(), error, getLocale());
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public TInputStream undefine(TUndefineItem[] undefineItems) throws TUndefineException {

		// The array must be non-null and non-empty; both checks run outside the try block, so a
		// failed precondition is not turned into a TUndefineException.
		Precondition.check((undefineItems != null), "No Item to undefine!");
		Precondition.check((undefineItems.length != 0), "No Item to undefine!");

		try {
			StringBuffer sb = new StringBuffer();

			// Joins the items' toString forms with commas and no trailing comma; items "a" and "b"
			// give "a,b".
			for (int i = 0; i < undefineItems.length; i++) {
				sb.append(undefineItems[i].toString());
				if (i != undefineItems.length - 1) {
					sb.append(",");
				}
			}

			TCommandStatement cmd = new TCommandStatement(TCommand.UNDEFINE, new TCommandValue(sb.toString()));
			if (getMaximumRequestDuration() != 0)
				cmd.addCommandParameter(TCommandParameter.MAXIMUMREQUESTDURATION,
						new TCommandParameterValue(String.valueOf(getMaximumRequestDuration())));
			return invoke(cmd);
		} catch (TInvocationException error) {
			throw new TUndefineException(error.getMessage(), error, getLocale());
		} catch (Exception ex) {
			throw new TUndefineException(new TAccessorMessages().createTResourceId(getLocale(), "TAJACE0004"),
					getLocale());
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public synchronized TInputStream openCursor(TQuery xPath) throws TCursorException {
		// Cursor commands are accepted only when the invocation reports support for CURSOR;
		// otherwise the precondition fails before anything is built.
		Precondition.check(getInvocation().supports(TCommand.CURSOR), "Open cursor is not supported here. "
				+ "Change to local transaction mode!");
		Precondition.check((xPath != null) && (!xPath.getExpression().equals("")), "No query given!");
		if (logger.isLoggable(500)) {
			logger.fine("openCursor");
		}

		// The statement is a cursor open whose query is attached as an XQL sub command.
		TCommandStatement cmd = new TCommandStatement(TCommand.CURSOR, TCommandValue.OPEN);
		cmd.addCommand(TCommand.XQL, new TCommandValue(xPath.getExpression()));

		// The scroll parameter is always sent, YES or NO, taken from this accessor's scrollType.
		if (getScrollType() == TScroll.YES) {
			cmd.addCommandParameter(TCommandParameter.SCROLL, TCommandParameterValue.SCROLL_YES);
		} else {
			cmd.addCommandParameter(TCommandParameter.SCROLL, TCommandParameterValue.SCROLL_NO);
		}

		if (getMaximumRequestDuration() != 0)
			cmd.addCommandParameter(TCommandParameter.MAXIMUMREQUESTDURATION, new TCommandParameterValue(
					String.valueOf(getMaximumRequestDuration())));

		if (xPath.getQuerySearchMode() != null)
			cmd.addCommandParameter(TCommandParameter.QUERYSEARCHMODE, new TCommandParameterValue(xPath
					.getQuerySearchMode().toString()));

		try {
			return invoke(cmd, getAccessCollection(), null, null);
		} catch (TInvocationException error) {
			throw new TCursorException(error.getMessage(), error, getLocale());
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public synchronized TInputStream openCursor(TXQuery xquery) throws TCursorException {
		// Same support check as the XPath cursor, done before the expression is validated.
		Precondition.check(getInvocation().supports(TCommand.CURSOR), "Open cursor is not supported here. "
				+ "Change to local transaction mode!");

		Precondition.check((xquery != null) && (!xquery.getExpression().equals("")), "No xquery given!");
		if (logger.isLoggable(500))
			logger.fine("openCursor");
		TCommandStatement cmd = new TCommandStatement(TCommand.CURSOR, TCommandValue.OPEN);
		cmd.addCommand(TCommand.XQUERY, new TCommandValue(xquery.getExpression()));

		if (getScrollType() == TScroll.YES)
			cmd.addCommandParameter(TCommandParameter.SCROLL, TCommandParameterValue.SCROLL_YES);
		else
			cmd.addCommandParameter(TCommandParameter.SCROLL, TCommandParameterValue.SCROLL_NO);

		// The sensitivity setting of the query is always sent for XQuery cursors, so
		// getSensitive() is expected to return a value here.
		cmd.addCommandParameter(TCommandParameter.SENSITIVE, new TCommandParameterValue(xquery.getSensitive().toString()));

		if (getMaximumRequestDuration() != 0)
			cmd.addCommandParameter(TCommandParameter.MAXIMUMREQUESTDURATION, new TCommandParameterValue(
					String.valueOf(getMaximumRequestDuration())));

		if (xquery.getQuerySearchMode() != null)
			cmd.addCommandParameter(TCommandParameter.QUERYSEARCHMODE, new TCommandParameterValue(xquery
					.getQuerySearchMode().toString()));
		// Each external variable becomes a sub command named "$" plus its key, with the value's
		// toString as value; for key "id" mapped to 42 the statement gets "$id" = "42".
		if (xquery.extVarialbles != null && (!xquery.extVarialbles.isEmpty())) {
			Set keys = xquery.extVarialbles.keySet();
			Iterator it = keys.iterator();
			while (it.hasNext()) {

				String key = it.next().toString();
				String value = xquery.extVarialbles.get(key).toString();
				cmd.addCommand(TCommand.newCommand("$" + key), new TCommandValue(value));
			}
		}
		try {
			return invoke(cmd, getAccessCollection(), null, null);
		} catch (TInvocationException error) {
			throw new TCursorException(error.getMessage(), error, getLocale());
		}
	}

	/**
	 * Opens a cursor over a prepared XQuery, preparing it first when it has no handle yet.
	 */
	public synchronized TInputStream openCursor(TPreparedXQuery xquery) throws TCursorException {
		String handle = xquery.getHandle();
		// A null or blank handle makes the query be prepared first; the handle is then read, the
		// prepare response closed, and any TException rethrown as a TCursorException without its
		// cause.
		if (handle == null || handle.trim().length() == 0) {
			try {
				TInputStream prepareResponse = this.prepare(xquery);
				handle = prepareResponse.getPreparedHandle();
				closeResponse(prepareResponse);
			} catch (TException ex) {
				throw new TCursorException(ex.getMessage(), getLocale());
			}
			// The new handle is stored on the query object, so later calls with the same object
			// skip the prepare step.
			xquery.setHandle(handle);
		}

		// This support check comes after any prepare, which runs its own PREPARE support check
		// first.
		Precondition.check(getInvocation().supports(TCommand.PREPARE),
				"Prepared XQuery execution is not supported here. "
						+ "Change to local transaction mode!");
		Precondition.check(((handle != null) && (handle.length() > 0)), "No prepare handle given!");
		if (logger.isLoggable(500))
			logger.fine("executing prepared xquery");
		// The cursor is opened by executing the prepared query: handle first, then the external
		// variables, then the CURSOR OPEN sub command added below.
		TCommandStatement cmd = new TCommandStatement(TCommand.EXECUTE, TCommandValue.PREPARED_XQUERY);
		cmd.addCommandParameter(TCommandParameter.HANDLE, new TCommandParameterValue(handle));
		if (xquery.extVarialbles != null && (!xquery.extVarialbles.isEmpty())) {
			Set keys = xquery.extVarialbles.keySet();
			Iterator it = keys.iterator();
			while (it.hasNext()) {

				String key = it.next().toString();
				String value = xquery.extVarialbles.get(key).toString();
				cmd.addCommand(TCommand.newCommand("$" + key), new TCommandValue(value));
			}
		}
		// Added after the variable sub commands, so the cursor open follows the bound variables in
		// the statement.
		cmd.addCommand(TCommand.CURSOR, TCommandValue.OPEN);

		if (getScrollType() == TScroll.YES)
			cmd.addCommandParameter(TCommandParameter.SCROLL, TCommandParameterValue.SCROLL_YES);
		else
			cmd.addCommandParameter(TCommandParameter.SCROLL, TCommandParameterValue.SCROLL_NO);

		cmd.addCommandParameter(TCommandParameter.SENSITIVE, new TCommandParameterValue(xquery.getSensitive().toString()));

		if (getMaximumRequestDuration() != 0)
			cmd.addCommandParameter(TCommandParameter.MAXIMUMREQUESTDURATION, new TCommandParameterValue(
					String.valueOf(getMaximumRequestDuration())));

		try {
			return invoke(cmd, getAccessCollection(), null, null);
		} catch (TInvocationException error) {
			throw new TCursorException(error.getMessage(), error, getLocale());
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public synchronized TInputStream openCursor(TQuery xPath, int position, int quantity) throws TCursorException {
		Precondition.check(getInvocation().supports(TCommand.CURSOR), "Open cursor is not supported here. "
				+ "Change to local transaction mode!");
		Precondition.check((xPath != null) && (!xPath.getExpression().equals("")), "No query given!");
		// Positions count from 1 and at least one item must be fetched; both limits are checked
		// before the statement is built.
		Precondition.check(position >= 1, "Cursor position need to be equal or greater than 1!");
		Precondition.check(quantity > 0, "Fetch quantity needs to be greater than 0!");
		if (logger.isLoggable(500)) {
			logger.fine("openCursor");
		}

		TCommandStatement cmd = new TCommandStatement(TCommand.CURSOR, TCommandValue.OPEN);
		cmd.addCommand(TCommand.XQL, new TCommandValue(xPath.getExpression()));

		if (getMaximumRequestDuration() != 0)
			cmd.addCommandParameter(TCommandParameter.MAXIMUMREQUESTDURATION, new TCommandParameterValue(
					String.valueOf(getMaximumRequestDuration())));

		if (xPath.getQuerySearchMode() != null)
			cmd.addCommandParameter(TCommandParameter.QUERYSEARCHMODE, new TCommandParameterValue(xPath
					.getQuerySearchMode().toString()));

		if (getScrollType() == TScroll.YES)
			cmd.addCommandParameter(TCommandParameter.SCROLL, TCommandParameterValue.SCROLL_YES);
		else
			cmd.addCommandParameter(TCommandParameter.SCROLL, TCommandParameterValue.SCROLL_NO);
		// Position and quantity make the open also return the first block of results, for example
		// position 1 and quantity 10 for the first ten.
		cmd.addCommandParameter(TCommandParameter.POSITION, new TCommandParameterValue(position));
		cmd.addCommandParameter(TCommandParameter.QUANTITY, new TCommandParameterValue(quantity));
		// A COUNT parameter with the value CHEAP is always sent with positioned cursor opens.
		cmd.addCommandParameter(TCommandParameter.COUNT, TCommandParameterValue.CHEAP);

		try {
			return invoke(cmd, getAccessCollection(), null, null);
		} catch (TInvocationException error) {
			throw new TCursorException(error.getMessage(), error, getLocale());
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public synchronized TInputStream openCursor(TXQuery xquery, int position, int quantity) throws TCursorException {
		Precondition.check(getInvocation().supports(TCommand.CURSOR), "Open cursor is not supported here. "
				+ "Change to local transaction mode!");

		Precondition.check((xquery != null) && (!xquery.getExpression().equals("")),
				"XQuery statement needs to be given!");
		// Same position and quantity limits as the XPath variant.
		Precondition.check(position >= 1, "Cursor position need to be equal or greater than 1!");
		Precondition.check(quantity > 0, "Fetch quantity needs to be greater than 0!");
		if (logger.isLoggable(500)) {
			logger.fine("openCursor");
		}

		TCommandStatement cmd = new TCommandStatement(TCommand.CURSOR, TCommandValue.OPEN);
		cmd.addCommand(TCommand.XQUERY, new TCommandValue(xquery.getExpression()));

		if (getScrollType() == TScroll.YES)
			cmd.addCommandParameter(TCommandParameter.SCROLL, TCommandParameterValue.SCROLL_YES);
		else
			cmd.addCommandParameter(TCommandParameter.SCROLL, TCommandParameterValue.SCROLL_NO);

		cmd.addCommandParameter(TCommandParameter.POSITION, new TCommandParameterValue(position));
		cmd.addCommandParameter(TCommandParameter.QUANTITY, new TCommandParameterValue(quantity));
		cmd.addCommandParameter(TCommandParameter.COUNT, TCommandParameterValue.CHEAP);
		cmd.addCommandParameter(TCommandParameter.SENSITIVE, new TCommandParameterValue(xquery.getSensitive().toString()));

		if (getMaximumRequestDuration() != 0)
			cmd.addCommandParameter(TCommandParameter.MAXIMUMREQUESTDURATION, new TCommandParameterValue(
					String.valueOf(getMaximumRequestDuration())));

		if (xquery.getQuerySearchMode() != null)
			cmd.addCommandParameter(TCommandParameter.QUERYSEARCHMODE, new TCommandParameterValue(xquery
					.getQuerySearchMode().toString()));
		if (xquery.extVarialbles != null && (!xquery.extVarialbles.isEmpty())) {
			Set keys = xquery.extVarialbles.keySet();
			Iterator it = keys.iterator();
			while (it.hasNext()) {

				String key = it.next().toString();
				String value = xquery.extVarialbles.get(key).toString();
				cmd.addCommand(TCommand.newCommand("$" + key), new TCommandValue(value));
			}
		}
		try {
			return invoke(cmd, getAccessCollection(), null, null);
		} catch (TInvocationException error) {
			throw new TCursorException(error.getMessage(), error, getLocale());
		}
	}

	public synchronized TInputStream openCursor(TPreparedXQuery xquery, int position, int quantity)
			throws TCursorException {
		// Same lazy prepare as the prepared openCursor without position, and the handle is cached
		// on the query object in the same way.
		String handle = xquery.getHandle();
		if (handle == null || handle.trim().length() == 0) {
			try {
				TInputStream prepareResponse = this.prepare(xquery);
				handle = prepareResponse.getPreparedHandle();
				closeResponse(prepareResponse);
			} catch (TException ex) {
				throw new TCursorException(ex.getMessage(), getLocale());
			}
			xquery.setHandle(handle);
		}
		Precondition.check(getInvocation().supports(TCommand.PREPARE),
				"Prepared XQuery execution is not supported here. "
						+ "Change to local transaction mode!");
		Precondition.check(((handle != null) && (handle.length() > 0)), "No prepare handle given!");
		if (logger.isLoggable(500))
			logger.fine("executing prepared xquery");
		TCommandStatement cmd = new TCommandStatement(TCommand.EXECUTE, TCommandValue.PREPARED_XQUERY);
		cmd.addCommandParameter(TCommandParameter.HANDLE, new TCommandParameterValue(handle));
		if (xquery.extVarialbles != null && (!xquery.extVarialbles.isEmpty())) {
			Set keys = xquery.extVarialbles.keySet();
			Iterator it = keys.iterator();
			while (it.hasNext()) {

				String key = it.next().toString();
				String value = xquery.extVarialbles.get(key).toString();
				cmd.addCommand(TCommand.newCommand("$" + key), new TCommandValue(value));
			}
		}
		// The cursor open follows the variable sub commands, and position, quantity and count are
		// added as parameters as for the other positioned opens.
		cmd.addCommand(TCommand.CURSOR, TCommandValue.OPEN);
		cmd.addCommandParameter(TCommandParameter.POSITION, new TCommandParameterValue(position));
		cmd.addCommandParameter(TCommandParameter.QUANTITY, new TCommandParameterValue(quantity));
		cmd.addCommandParameter(TCommandParameter.COUNT, TCommandParameterValue.CHEAP);
		if (getScrollType() == TScroll.YES)
			cmd.addCommandParameter(TCommandParameter.SCROLL, TCommandParameterValue.SCROLL_YES);
		else
			cmd.addCommandParameter(TCommandParameter.SCROLL, TCommandParameterValue.SCROLL_NO);

		cmd.addCommandParameter(TCommandParameter.SENSITIVE, new TCommandParameterValue(xquery.getSensitive().toString()));

		if (getMaximumRequestDuration() != 0)
			cmd.addCommandParameter(TCommandParameter.MAXIMUMREQUESTDURATION, new TCommandParameterValue(
					String.valueOf(getMaximumRequestDuration())));
		try {
			return invoke(cmd, getAccessCollection(), null, null);
		} catch (TInvocationException error) {
			throw new TCursorException(error.getMessage(), error, getLocale());
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public synchronized TInputStream fetchCursor(String handle, int position, int quantity) throws TCursorException {
		Precondition.check(getInvocation().supports(TCommand.CURSOR), "Fetch cursor is not supported here. "
				+ "Change to local transaction mode and open "
				+ "cursor first!");
		// Only null is rejected for the handle; an empty handle string is passed on to the server.
		Precondition.check(handle != null, "No cursorHandle given!");
		Precondition.check(position >= 1, "Cursor position need to be equal or greater than 1!");
		Precondition.check(quantity > 0, "Fetch quantity needs to be greater than 0!");
		if (logger.isLoggable(500)) {
			logger.fine("fetchCursor");
		}

		// build the Tamino command to fetch data
		TCommandStatement cmd = new TCommandStatement(TCommand.CURSOR, TCommandValue.FETCH);
		// The handle is expected to come from the response of an earlier openCursor on this
		// accessor.
		cmd.addCommandParameter(TCommandParameter.HANDLE, new TCommandParameterValue(handle));
		cmd.addCommandParameter(TCommandParameter.POSITION, new TCommandParameterValue(position));
		cmd.addCommandParameter(TCommandParameter.QUANTITY, new TCommandParameterValue(quantity));

		if (getMaximumRequestDuration() != 0)
			cmd.addCommandParameter(TCommandParameter.MAXIMUMREQUESTDURATION, new TCommandParameterValue(
					String.valueOf(getMaximumRequestDuration())));

		try {
			return invoke(cmd, getAccessCollection(), null, null);
		} catch (TInvocationException error) {
			throw new TCursorException(error.getMessage(), error, getLocale());
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public synchronized TInputStream closeCursor(String handle) throws TCursorException {
		// Closing needs the same CURSOR support as opening.
		Precondition.check(getInvocation().supports(TCommand.CURSOR), "Close cursor is not supported here. "
				+ "Change to local transaction mode and open "
				+ "cursor first!");
		Precondition.check(handle != null, "No cursor handle given!");
		if (logger.isLoggable(500)) {
			logger.fine("closeCursor");
		}

		// build the Tamino command to close cursor
		TCommandStatement cmd = new TCommandStatement(TCommand.CURSOR, TCommandValue.CLOSE);
		// The handle selects the cursor opened earlier; no position or quantity is sent.
		cmd.addCommandParameter(TCommandParameter.HANDLE, new TCommandParameterValue(handle));

		if (getMaximumRequestDuration() != 0)
			cmd.addCommandParameter(TCommandParameter.MAXIMUMREQUESTDURATION, new TCommandParameterValue(
					String.valueOf(getMaximumRequestDuration())));

		try {
			return invoke(cmd, getAccessCollection(), null, null);
		} catch (TInvocationException error) {
			throw new TCursorException(error.getMessage(), error, getLocale());
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public synchronized TInputStream close(TPreparedXQuery pQuery) throws TXQueryException {
		// The handle is read as it stands and no preconditions are checked, so a null or empty
		// handle is sent on as the DESTROY argument.
		String queryHandle = pQuery.getHandle();
		// DESTROY with the handle is the counterpart of prepare; it does not clear the handle kept
		// on the query object.
		TCommandStatement cmd = new TCommandStatement(TCommand.DESTROY, new TCommandValue(queryHandle));
		try {
			return invoke(cmd);
		} catch (TInvocationException error) {
			throw new TXQueryException(error.getMessage(), error, getLocale());
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public synchronized TInputStream xquery(TXQuery xQuery) throws TXQueryException {
		// Prepared queries are sent to execute; null is not an instance of TPreparedXQuery, so a
		// null argument reaches the precondition below.
		if (xQuery instanceof TPreparedXQuery) {
			return execute((TPreparedXQuery) xQuery);
		}

		// An empty expression fails the precondition, just as a null query does.
		Precondition.check(xQuery != null && xQuery.getExpression().length() > 0, "No xquery expression given.");

		if (logger.isLoggable(500)) {
			logger.fine("xquery");
		}

		// build the Tamino command to query data
		TCommandStatement cmd = new TCommandStatement(TCommand.XQUERY, new TCommandValue(xQuery.getExpression()));

		if (getMaximumRequestDuration() != 0)
			cmd.addCommandParameter(TCommandParameter.MAXIMUMREQUESTDURATION, new TCommandParameterValue(
					String.valueOf(getMaximumRequestDuration())));

		if (xQuery.getQuerySearchMode() != null)
			cmd.addCommandParameter(TCommandParameter.QUERYSEARCHMODE, new TCommandParameterValue(xQuery
					.getQuerySearchMode().toString()));
		if (xQuery.extVarialbles != null && (!xQuery.extVarialbles.isEmpty())) {
			Set keys = xQuery.extVarialbles.keySet();
			Iterator it = keys.iterator();
			while (it.hasNext()) {

				String key = it.next().toString();
				String value = xQuery.extVarialbles.get(key).toString();
				cmd.addCommand(TCommand.newCommand("$" + key), new TCommandValue(value));
			}
		}
		try {
			return invoke(cmd, getAccessCollection(), null, null);
		} catch (TInvocationException error) {
			// As in query, the message comes from the root TCause while the full error stays
			// attached.
			throw new TXQueryException(error.getRootTCause().getMessage(), error, getLocale());
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public synchronized TInputStream prepare(TPreparedXQuery pXQuery) throws TXQueryException {

		// Prepare needs PREPARE support from the invocation, and the expression must be non-empty.
		Precondition.check(getInvocation().supports(TCommand.PREPARE),
				"Prepare is not supported here. Change to local transaction mode!");
		Precondition.check((pXQuery != null) && (pXQuery.getExpression().length() > 0),
				"No xquery expression given.");
		if (logger.isLoggable(500))
			logger.fine("prepared xquery");
		// build the Tamino command to prepare xquery
		TCommandStatement cmd = new TCommandStatement(TCommand.PREPARE, new TCommandValue(pXQuery.getExpression()));
		try {
			// The prepare response must carry a return value of "0"; anything else, or none at
			// all, counts as failure.
			TInputStream stream = invoke(cmd, getAccessCollection(), null, null);
			if (!stream.hasReturnValue() || !stream.getReturnValue().equalsIgnoreCase("0")) {
				// The exception is built from the response before the stream is closed, and its
				// message becomes the TXQueryException text.
				TException exc = stream.createTException();
				closeResponse(stream);
				throw new TXQueryException(exc.getMessage(), getLocale());
			}
			// On success the handle from the response is stored on the query object at once, so
			// later calls can reuse it.
			pXQuery.setHandle(stream.getPreparedHandle());
			// The stream is returned open, so the caller must close it; execute and the prepared
			// openCursor overloads do this through closeResponse.
			return stream;
		} catch (TException error) {
			throw new TXQueryException(error.getMessage(), error, getLocale());
		}
	}

	public synchronized TInputStream execute(TPreparedXQuery pXQuery) throws TXQueryException {
		String handle = pXQuery.getHandle();
		if (handle == null || handle.trim().length() == 0) {
			// Prepare is called outside the try block, so its TXQueryException reaches the caller
			// unchanged; only errors while reading the handle are wrapped here.
			TInputStream prepareResponse = this.prepare(pXQuery);
			try {
				handle = prepareResponse.getPreparedHandle();
				closeResponse(prepareResponse);
			} catch (TException ex) {
				throw new TXQueryException(ex.getMessage(), getLocale());
			}
			pXQuery.setHandle(handle);
		}
		// The support check runs after any prepare, which has already checked PREPARE support.
		Precondition.check(getInvocation().supports(TCommand.PREPARE),
				"Prepared XQuery execution is not supported here. "
						+ "Change to local transaction mode!");
		Precondition.check(((handle != null) && (handle.length() > 0)), "No prepare handle given!");
		if (logger.isLoggable(500))
			logger.fine("executing prepared xquery");
		TCommandStatement cmd = new TCommandStatement(TCommand.EXECUTE, TCommandValue.PREPARED_XQUERY);
		// The prepared query is selected by its handle; the expression itself is not sent again.
		cmd.addCommandParameter(TCommandParameter.HANDLE, new TCommandParameterValue(handle));
		if (pXQuery.extVarialbles != null && (!pXQuery.extVarialbles.isEmpty())) {
			Set keys = pXQuery.extVarialbles.keySet();
			Iterator it = keys.iterator();
			while (it.hasNext()) {

				String key = it.next().toString();
				String value = pXQuery.extVarialbles.get(key).toString();
				cmd.addCommand(TCommand.newCommand("$" + key), new TCommandValue(value));
			}
		}
		try {
			return invoke(cmd, getAccessCollection(), null, null);
		} catch (TInvocationException error) {
			throw new TXQueryException(error.getRootTCause().getMessage(), error, getLocale());
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public synchronized TInputStream admin(String parameters) throws TAdminException {
		// The parameter text is passed as the admin command value with no checks, and with no
		// collection, doctype or locator.
		TCommandStatement cmd = new TCommandStatement(TCommand.ADMIN, new TCommandValue(parameters));
		try {
			return invoke(cmd);
		} catch (TInvocationException error) {
			throw new TAdminException(error.getMessage(), error, getLocale());
		}
	}

	// -----------------------------------------------------------------------------
	// private methods of this class
	// -----------------------------------------------------------------------------

	/**
	 * Processes (inserts or updates) the data object
	 * 
	 * @param obj
	 *            the data object
	 * @param xsi
	 *            the doctype information or null
	 * @param locator
	 *            the docname or null
	 * @return the response information returned from the server wrapped as
	 *         <code>TInputStream</code> instance
	 * @throws TInvocationException
	 */
	private synchronized TInputStream process(TDataObject obj, String xsi, String locator)
			throws TInvocationException {
		// Insert and update fill in the locale before calling this, so this check only matters for
		// callers that did not.
		if (obj.getLocale() == null)
			obj.setLocale(getLocale());

		TCommandStatement cmd = new TCommandStatement(TCommand.PROCESS, new TCommandValue(obj));
		if (getMaximumRequestDuration() != 0)
			cmd.addCommandParameter(TCommandParameter.MAXIMUMREQUESTDURATION, new TCommandParameterValue(
					String.valueOf(getMaximumRequestDuration())));

		// The doctype and locator go into the request only when both are non-null; if either is
		// null, the object is sent against the accessor's collection alone.
		return ((xsi != null) && (locator != null)) ? invoke(cmd, getAccessCollection(), xsi, locator)
				: invoke(cmd, getAccessCollection(), null, null);
	}

	/**
	 * Closes a response stream that is no longer needed, logging a failure.
	 */
	private void closeResponse(TInputStream stream) {
		// A close failure is logged and swallowed so it does not replace the result or error of
		// the calling operation.
		try {
			stream.close();
		} catch (IOException e) {
			if (logger.isLoggable(300)) {
				logger.warning("Closing of the prepare response stream failed: " + e);
			}
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void cancelRequests() throws TAdminException {
		// Opens a separate connection to the same database URI; this method is not synchronized,
		// so it does not wait for the accessor's lock while a synchronized request on this
		// accessor is still running.
		TConnection _conn = null;
		try {
			_conn = TConnectionFactory.getInstance().newConnection(getDatabaseUri().getAsString());

			// The cast expects newSystemAccessor to return a TSystemAccessorImpl; any other type
			// would fail with a ClassCastException here.
			TSystemAccessorImpl systemAccessor = (TSystemAccessorImpl) _conn
					.newSystemAccessor();
			// The system accessor is given this accessor's clientRequests, which it then works on
			// in cancelRequests.
			systemAccessor.clientRequests = this.clientRequests;
			systemAccessor.cancelRequests();
		} catch (TServerNotAvailableException e) {
			throw new TAdminException(e.getMessage(), e, getLocale());
		} finally {
			// The extra connection is closed in every case; a failure to close is only logged, so
			// it does not hide an earlier TAdminException.
			if (_conn != null) {
				try {
					_conn.close();
				} catch (Exception closeExp) {
					if (logger.isLoggable(300))
						logger.warning("Closing of the cancelRequests connection failed: " + closeExp);
				}
			}
		}
	}

	/**
	 * Helper method to set the cursor scroll type {@inheritDoc}
	 */
	public void setScrollType(TScroll scrollType) {
		// The new value applies to cursors opened after this call; cursors opened earlier keep the
		// scroll setting they were sent with.
		this.scrollType = scrollType;
	}

	/**
	 * Helper method to get the cursor scroll type {@inheritDoc}
	 */
	public TScroll getScrollType() {
		return scrollType;
	}

	// -----------------------------------------------------------------------------
	// class data fields
	// -----------------------------------------------------------------------------

	/**
	 * Cursor's scrolling type
	 */
	private TScroll scrollType = TScroll.NO;

	/**
	 * Name of the Logger.
	 */
	private static final String LOG_NAME = LoggerUtil.getThisClassName();

	/**
	 * Instance of Logger.
	 */
	private static Logger logger = LoggerFactory.getLogger(LOG_NAME,
			"$Revision: 1.56 $");

}
