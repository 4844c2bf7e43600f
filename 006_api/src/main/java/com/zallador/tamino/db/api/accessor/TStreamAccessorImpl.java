/*
 * Builds server commands from data objects and query expressions, sends them through the inherited
 * invoke methods, and hands the raw response stream back to the caller. Each operation first
 * checks its preconditions. It then assembles a TCommandStatement from a command, a value and
 * optional parameters such as maximum request duration, search mode, scroll, position, quantity,
 * sensitivity and external variables. Each operation rethrows TInvocationException as its own
 * exception type. insert, update and define change the data object's id and docname for the
 * duration of the request and restore them afterwards. Prepared XQueries are prepared on first
 * use, and the handle parsed from the prepare response is stored on the query object for reuse.
 */
package com.zallador.tamino.db.api.accessor;

import com.zallador.common.instrumentation.logging.Level;
import com.zallador.common.instrumentation.logging.LoggerFactory;
import com.zallador.tamino.db.api.command.TCommand;
import com.zallador.tamino.db.api.command.TCommandParameter;
import com.zallador.tamino.db.api.command.TCommandParameterValue;
import com.zallador.tamino.db.api.command.TCommandStatement;
import com.zallador.tamino.db.api.command.TCommandValue;
import com.zallador.tamino.db.api.common.TPreference;
import com.zallador.tamino.db.api.invocation.TInvocation;
import com.zallador.tamino.db.api.invocation.TInvocationException;
import com.zallador.tamino.db.api.io.TInputStream;
import com.zallador.tamino.db.api.io.TStreamHeader;
import com.zallador.tamino.db.api.message.TResourceId;
import com.zallador.tamino.db.api.namespace.TInoNamespace;
import com.zallador.tamino.db.api.objectModel.TDataObject;

import java.util.Iterator;

/**
 * Most operations are synchronized on the accessor instance, so requests sent through one accessor
 * go out one at a time. The exceptions are undefine(TUndefineItem[]), cancelRequests and the
 * scroll-type accessors.
 */
public class TStreamAccessorImpl extends TAbstractAccessor implements TStreamAccessor {
	/**
	 * Read by every openCursor variant to choose between SCROLL_YES and SCROLL_NO. Any value other
	 * than TScroll.YES, including null, sends SCROLL_NO.
	 */
	private TScroll scrollType = TScroll.NO;
	private TPreference preference = null;
	private static final boolean PRE_CHECK = com.zallador.common.instrumentation.contract.Precondition.isEnabled(TStreamAccessorImpl.class);
	private static final boolean POST_CHECK = com.zallador.common.instrumentation.contract.Postcondition.isEnabled(TStreamAccessorImpl.class);
	private static final String LOG_NAME = com.zallador.common.instrumentation.logging.LoggerUtil.getThisClassName();
	/**
	 * Each operation asks isLoggable before logging its name at FINE, so nothing is logged at
	 * coarser levels.
	 */
	private static com.zallador.common.instrumentation.logging.Logger logger = LoggerFactory.getLogger(LOG_NAME, "$Revision: 1.49 $");


	/**
	 * Location and invocation are held by the base class. All invoke calls and the supports()
	 * checks below go through that invocation.
	 */
	public TStreamAccessorImpl(TAccessLocation accessLocation, TInvocation invocation) {
		super(accessLocation, invocation);
		this.preference = TPreference.getInstance();
	}

	/**
	 * Takes over location and invocation from an existing accessor through the base constructor,
	 * so both accessors send commands the same way.
	 */
	public TStreamAccessorImpl(TAbstractAccessor accessor) {
		super(accessor);
		this.preference = TPreference.getInstance();
	}

	/**
	 * Sends the data object as a PROCESS command and returns the server's response stream unread.
	 * For the duration of the request the object has no id and no docname. Its doctype is kept. If
	 * the object had a docname, the doctype and docname are passed to invoke as addressing
	 * arguments.
	 */
	public synchronized TInputStream insert(TDataObject dataObject) throws TInsertException {
		com.zallador.common.instrumentation.contract.Precondition.check(dataObject != null, "No dataObject given!");
		// An empty collection on the object counts as unbound and is accepted. Any other value
		// must equal the accessor's collection.
		com.zallador.common.instrumentation.contract.Precondition.check(
			((dataObject.getCollection().equals("")) || (dataObject.getCollection().equals(getAccessCollection()))),
			"The accessor's collection " + getAccessCollection() + " does not match the dataObject's collection " + dataObject.getCollection() + "!");
		if (logger.isLoggable(Level.FINE))
			logger.fine("insert");
		// id and docname are saved before they are nulled so the finally block can put them back.
		// The command value is built from the object while both are null.
		String save_ino_id = dataObject.getId();
		dataObject.setId(null);
		String save_ino_docname = dataObject.getDocname();
		dataObject.setDocname(null);
		String save_ino_doctype = dataObject.getDoctype();

		try {

	        TInputStream tamino_response = null;
			// Example: docname "a.xml" sends the doctype and "a.xml" to invoke. An empty docname
			// sends nulls, and the server gets only the object.
			if (save_ino_docname.length() > 0)
				tamino_response = process(dataObject, save_ino_doctype, save_ino_docname);
			else
				tamino_response = process(dataObject, null, null);

			// Runs only when process returned, so a failed insert leaves the object's collection
			// unchanged. After success the object is bound to this accessor's collection and
			// passes the collection preconditions of later calls.
			dataObject.setCollection(getAccessCollection());
			return tamino_response;
		}
		catch (TInvocationException e) {
			// Only TInvocationException is wrapped here. Other runtime exceptions pass through,
			// but the finally block still restores the object.
			throw new TInsertException(e);
		}
		finally {
			// Runs on success and on failure, so the caller's object keeps its original id and
			// docname whatever the outcome.
			dataObject.setId(save_ino_id);
			dataObject.setDocname(save_ino_docname);
		}

	}

	/**
	 * Same flow as insert, with two differences. The object must carry an id or a docname. Only
	 * the docname is cleared during the request, so the id stays on the object that is sent.
	 */
	public synchronized TInputStream update(TDataObject dataObject) throws TUpdateException {
		com.zallador.common.instrumentation.contract.Precondition.check(dataObject != null, "No dataObject given!");
		com.zallador.common.instrumentation.contract.Precondition.check(
			((dataObject.getCollection().equals("")) || (dataObject.getCollection().equals(getAccessCollection()))),
			"The accessor's collection " + getAccessCollection() + " does not match the dataObject's collection " + dataObject.getCollection() + "!");
		com.zallador.common.instrumentation.contract.Precondition.check(((dataObject.hasId()) || (dataObject.hasDocname())),
			"Update not possible. TXMLObject instance does not contain an ino:id!");
		if (logger.isLoggable(Level.FINE))
			logger.fine("update");
		String save_ino_id = dataObject.getId();
		String save_ino_docname = dataObject.getDocname();
		dataObject.setDocname(null);
		String save_ino_doctype = dataObject.getDoctype();

		try {
			TInputStream tamino_response = null;
			// Addressing by doctype and docname is used only when the id is empty. Example: id ""
			// with docname "a.xml" routes by "a.xml". Id "5" with docname "a.xml" sends nulls and
			// keeps id 5 on the object.
			if ((save_ino_id.length() == 0) && (save_ino_docname.length() > 0))
				tamino_response = process(dataObject, save_ino_doctype, save_ino_docname);
			else
				tamino_response = process(dataObject, null, null);

			dataObject.setCollection(getAccessCollection());
			return tamino_response;
		}
		catch (TInvocationException e) {
			throw new TUpdateException(e);
		}
		finally {
			// The id was never cleared in update, so setting it again leaves it as it was. The
			// docname is the value that really gets restored.
			dataObject.setId(save_ino_id);
			dataObject.setDocname(save_ino_docname);
		}

	}

	/**
	 * Builds an XQL delete expression from the object instead of sending the object itself. When
	 * both an id and a docname are present, the id is used.
	 */
	public synchronized TInputStream delete(TDataObject dataObject) throws TDeleteException {
		com.zallador.common.instrumentation.contract.Precondition.check(
			dataObject != null,
			"data object must be not null");
		com.zallador.common.instrumentation.contract.Precondition.check(
			dataObject.hasDoctype(),
			"Delete not possible. TXMLObject instance does not contain doctype information."
		);
		// Here the collection is tested with hasCollection, while insert and update compare
		// against the empty string. Both forms accept an object without a collection.
		com.zallador.common.instrumentation.contract.Precondition.check(
			((!dataObject.hasCollection()) || (dataObject.getCollection().equals(getAccessCollection()))),
			"The accessor's collection " + getAccessCollection() + " does not match the dataObject's collection " + dataObject.getCollection() + "!"
		);
		com.zallador.common.instrumentation.contract.Precondition.check(
			((dataObject.hasId()) || (dataObject.hasDocname())),
			"Delete not possible. TXMLObject instance does not have an ino:id."
		);
		if (logger.isLoggable(Level.FINE))
			logger.fine("delete");
		String xqlString = null;
		// Example: doctype "Order" and id "7" give Order[@X="7"], where X is the string form of
		// TInoNamespace.ID. The id and docname are inserted between the quotes as they are.
		if (dataObject.hasId())
			xqlString = dataObject.getDoctype()+"[@"+TInoNamespace.ID+"=\""+dataObject.getId()+"\"]";
		else
			xqlString = dataObject.getDoctype()+"[@"+TInoNamespace.DOCNAME+"=\""+dataObject.getDocname()+"\"]";
		TCommandStatement xqlDeleteCommand = new TCommandStatement(TCommand.DELETE, new TCommandValue(xqlString));

		// A maximum request duration of 0 means the parameter is left out. Any other value is sent
		// as its decimal string, for example 30 becomes "30". The same rule is used by every
		// operation below.
		if (getMaximumRequestDuration() != 0)
			xqlDeleteCommand.addCommandParameter(TCommandParameter.MAXIMUMREQUESTDURATION, new TCommandParameterValue(String.valueOf(getMaximumRequestDuration())));
		try {
			return invoke(xqlDeleteCommand, getAccessCollection(), null, null);
		}
		catch (TInvocationException e) {
			throw new TDeleteException(e);
		}
	}

	/**
	 * Deletes whatever the given XQL expression selects, in this accessor's collection. The
	 * expression is passed unchanged.
	 */
	public synchronized TInputStream delete(TQuery query) throws TDeleteException {
		com.zallador.common.instrumentation.contract.Precondition.check(
			((query != null) && (!query.getExpression().equals(""))), "No query given!"
		);
		if (logger.isLoggable(Level.FINE))
			logger.fine("delete");
		TCommandStatement xqlDeleteCommand = new TCommandStatement(TCommand.DELETE, new TCommandValue(query.getExpression()));

		if (getMaximumRequestDuration() != 0)
			xqlDeleteCommand.addCommandParameter(TCommandParameter.MAXIMUMREQUESTDURATION, new TCommandParameterValue(String.valueOf(getMaximumRequestDuration())));
		try {
			return invoke(xqlDeleteCommand, getAccessCollection(), null, null);
		}
		catch (TInvocationException e) {
			throw new TDeleteException(e);
		}
	}

	/**
	 * Runs an XQL query against the accessor's collection. The search mode parameter is added only
	 * when the query carries one.
	 */
	public synchronized TInputStream query(TQuery query) throws TQueryException {
		com.zallador.common.instrumentation.contract.Precondition.check(
			((query != null) && (query.getExpression().length() > 0)),
			"No query given!"
		);
		if (logger.isLoggable(Level.FINE))
			logger.fine("query");
		TCommandStatement xqlQueryCommand = new TCommandStatement(TCommand.XQL, new TCommandValue(query.getExpression()));


		if (getMaximumRequestDuration() != 0)
			xqlQueryCommand.addCommandParameter(
				TCommandParameter.MAXIMUMREQUESTDURATION,
				new TCommandParameterValue(String.valueOf(getMaximumRequestDuration()))
			);
		if (query.getQuerySearchMode() != null)
			xqlQueryCommand.addCommandParameter(
				TCommandParameter.QUERYSEARCHMODE,
				new TCommandParameterValue(query.getQuerySearchMode().toString())
		);
		
		try {
			return invoke(xqlQueryCommand, getAccessCollection(), null, null);
		}
		catch (TInvocationException e) {
			// Uses the root cause's message as the exception text, so callers see the server-side
			// reason first. The full chain is kept as the cause.
			throw new TQueryException(e.getRootTCause().getMessage(), e);
		}
	}

	/**
	 * Both checks call methods on dataObject directly, so a null object fails with a
	 * NullPointerException before any precondition message appears.
	 */
	public synchronized TInputStream retrieve(TDataObject dataObject) throws TRetrieveException {
		com.zallador.common.instrumentation.contract.Precondition.check(
			!dataObject.getDoctype().equals(""),
			"No doctype information given!"
		);
		com.zallador.common.instrumentation.contract.Precondition.check(
			((!dataObject.getId().equals("")) ||
			(!dataObject.getDocname().equals(""))),
			"Either no id or docname is given!"
		);
		if (logger.isLoggable(Level.FINE))
			logger.fine("retrieve");
		// The command value is the fixed "?". The document itself is chosen by the doctype and
		// selector passed to invoke below.
		TCommandStatement xqlRetrieveCommand = new TCommandStatement(TCommand.RETRIEVE, new TCommandValue("?"));

		if (getMaximumRequestDuration() != 0)
			xqlRetrieveCommand.addCommandParameter(TCommandParameter.MAXIMUMREQUESTDURATION, new TCommandParameterValue(String.valueOf(getMaximumRequestDuration())));
		String docname = dataObject.getDocname();
		// A non-empty docname wins over the id. Example: docname "" with id "12" gives "@12".
		// Docname "a.xml" gives "a.xml" whatever the id.
		String query = (!docname.equals("") ? docname : ("@" + dataObject.getId()));
		try {
			return invoke(xqlRetrieveCommand, getAccessCollection(), dataObject.getDoctype(), query);
		}
		catch (TInvocationException e) {
			throw new TRetrieveException(TAccessorMessages.TAJACE0003, e);
		}
	}

	/**
	 * Addresses the document like retrieve but requests only the header, and adds no maximum
	 * request duration. The response stream is closed here, and only the header object is
	 * returned.
	 */
	public synchronized TStreamHeader retrieveHeader(TDataObject dataObject) throws TRetrieveException {
		com.zallador.common.instrumentation.contract.Precondition.check(
			!dataObject.getDoctype().equals(""),
			"No doctype information given!");
		com.zallador.common.instrumentation.contract.Precondition.check(((!dataObject.getId().equals("")) ||
			(!dataObject.getDocname().equals(""))), "Either no id or docname is given!");
		if (logger.isLoggable(Level.FINE))
			logger.fine("retrieveHeader");
		TCommandStatement xqlRetrieveHeaderCommand = new TCommandStatement(TCommand.RETRIEVE_HEAD, new TCommandValue("?"));
		String docname = dataObject.getDocname();
		String query = (!docname.equals("") ? docname : ("@" + dataObject.getId()));
		TInputStream response = null;
		TStreamHeader header = null;
		try {
			response = invoke(xqlRetrieveHeaderCommand, getAccessCollection(), dataObject.getDoctype(), query);
			// The header is taken before close, so a close failure still returns it. If an
			// IOException is thrown before this assignment completes, null is returned.
			header = response.getHeader();
			response.close();
		}
		catch (TInvocationException e) {
			throw new TRetrieveException(TAccessorMessages.TAJACE0003, e);
		}
		catch (java.io.IOException e) {
			if (logger.isLoggable(com.zallador.common.instrumentation.logging.Level.WARNING))
				logger.warning("Closing of the retrieveHeader input stream failed: " + e);
		}
		return header;
	}

	/**
	 * Delegates with TDefineMode(false, false). The first flag is the test flag, as the boolean
	 * overload below shows, so no MODE parameter is produced unless the mode carries a value.
	 */
	public synchronized TInputStream define(TDataObject dataObject) throws TDefineException {
		return define(dataObject, new TDefineMode(false, false));
	}

	public synchronized TInputStream define(TDataObject dataObject, boolean test) throws TDefineException {
		return define(dataObject, new TDefineMode(test, false));
	}

	/**
	 * Sends the object as a DEFINE command through the collection-less invoke. id and docname are
	 * nulled while the command is built and sent, and restored in the finally block. Unlike
	 * insert, the object's collection is never changed.
	 */
	public synchronized TInputStream define(TDataObject dataObject, TDefineMode defineMode) throws TDefineException {
		com.zallador.common.instrumentation.contract.Precondition.check(
			dataObject != null,
			"No dataObject given!"
		);
		com.zallador.common.instrumentation.contract.Precondition.check(
			defineMode != null,
			"No defineMode given!"
		);
		com.zallador.common.instrumentation.contract.Precondition.check(
			((dataObject.getCollection().equals("")) ||
			(dataObject.getCollection().equals(getAccessCollection()))),
			"The accessor's collection " + getAccessCollection() + " does not match the dataObject's collection " + dataObject.getCollection() + "!"
		);
		if (logger.isLoggable(Level.FINE))
			logger.fine("define");
		String save_ino_id = dataObject.getId();
		dataObject.setId(null);
		String save_ino_docname = dataObject.getDocname();
		dataObject.setDocname(null);


		TCommandStatement xqlDefineClassCommand = new TCommandStatement(TCommand.DEFINE, new TCommandValue(dataObject));

		// The mode parts are joined with commas in a fixed order: test, validate, then any custom
		// value. Example: test and validate set gives TEST + "," + VALIDATE. With none set, the
		// MODE parameter is left out.
		StringBuffer modeString = new StringBuffer();
		if (defineMode.isTest())
			modeString.append(TCommandParameterValue.TEST);

		if (defineMode.isValidate()){
			if (modeString.length() > 0)
				modeString.append(",");
			modeString.append(TCommandParameterValue.VALIDATE);
		}
		if (defineMode.getValue() != null){
			if (modeString.length() > 0)
				modeString.append(",");
			modeString.append(defineMode.getValue());
		}

		if (modeString.length()>0)
			xqlDefineClassCommand.addCommandParameter(
				TCommandParameter.MODE,
				new TCommandParameterValue(modeString.toString())
			);

		if (getMaximumRequestDuration() != 0)
			xqlDefineClassCommand.addCommandParameter(TCommandParameter.MAXIMUMREQUESTDURATION, new TCommandParameterValue(String.valueOf(getMaximumRequestDuration())));
		try {
			return invoke(xqlDefineClassCommand);
		}
		catch (TInvocationException e) {
			throw new TDefineException(e);
		}
		finally {
			dataObject.setId(save_ino_id);
			dataObject.setDocname(save_ino_docname);
		}

	}

	/**
	 * Delegates with the same default TDefineMode(false, false) as the single-object form.
	 */
	public synchronized TInputStream define(TDataObject [] dataObjects) throws TDefineException {
		return define(dataObjects, new TDefineMode(false, false));
	}

	/**
	 * Defines several objects in one DEFINE command. The command value lists placeholders and each
	 * object travels as a named sub-command. There is no collection check, and ids and docnames
	 * are left as they are.
	 */
	public synchronized TInputStream define(TDataObject [] dataObjects, TDefineMode defineMode) throws TDefineException {
		com.zallador.common.instrumentation.contract.Precondition.check(
			dataObjects != null,
			"No dataObject given!"
		);
		com.zallador.common.instrumentation.contract.Precondition.check(
			defineMode != null,
			"No defineMode given!"
		);

		if (logger.isLoggable(Level.FINE))
			logger.fine("define");
		
		// Builds the placeholder list "$s1,$s2,...", one per data object
		StringBuffer uriString = new StringBuffer();
		// The loop writes "$s1," up to "$s(n-1),", and the last name is appended after it.
		// Example: three objects give "$s1,$s2,$s3". The test i != length is always true inside
		// the loop. An empty array still yields "$s1", and no sub-command is added for it.
		int i=1;
		for (;i < dataObjects.length; i++) {
			uriString.append("$s" + i);
			if (i != dataObjects.length)
				uriString.append(",");
		}
		uriString.append("$s" + i);
		TCommandStatement xqlDefineClassCommand =
				new TCommandStatement(TCommand.DEFINE, new TCommandValue(uriString.toString()));
		// Sub-command names are 1-based to match the placeholders: dataObjects[0] goes under
		// "$s1", dataObjects[2] under "$s3".
		for (i = 0; i < dataObjects.length; i++)
			xqlDefineClassCommand.addCommand(TCommand.newCommand("$s" + (i + 1)), new TCommandValue(dataObjects[i]));


		StringBuffer modeString = new StringBuffer();
		// Same comma-joined mode assembly as the single-object define, in the order test,
		// validate, custom value.
		if (defineMode.isTest())
			modeString.append(TCommandParameterValue.TEST);

		if (defineMode.isValidate()){
			if (modeString.length() > 0)
				modeString.append(",");
			modeString.append(TCommandParameterValue.VALIDATE);
		}
		if (defineMode.getValue() != null){
			if (modeString.length() > 0)
				modeString.append(",");
			modeString.append(defineMode.getValue());
		}

		if (modeString.length()>0)
			xqlDefineClassCommand.addCommandParameter(
				TCommandParameter.MODE,
				new TCommandParameterValue(modeString.toString())
			);

		if (getMaximumRequestDuration() != 0)
			xqlDefineClassCommand.addCommandParameter(
				TCommandParameter.MAXIMUMREQUESTDURATION,
				new TCommandParameterValue(String.valueOf(getMaximumRequestDuration()))
			);
		try {
			return invoke(xqlDefineClassCommand);
		}
		catch (TInvocationException e) {
			throw new TDefineException(e);
		}
	}

	/**
	 * Removes a collection, or one definition inside it. Example: ("c", "d") sends "c/d". A null
	 * or empty name sends just "c".
	 */
	public synchronized TInputStream undefine(String collection, String name) throws TUndefineException {
		com.zallador.common.instrumentation.contract.Precondition.check(
			(collection != null) && (!collection.equals("")),
			"No collection information given!"
		);

		String undefineSelectionString = collection;
		if ((name != null) && (!name.equals("")))
			undefineSelectionString += "/" + name;

		TCommandStatement xqlUndefineClassCommand = new TCommandStatement(TCommand.UNDEFINE, new TCommandValue(undefineSelectionString));

		if (getMaximumRequestDuration() != 0){
			xqlUndefineClassCommand.addCommandParameter(
				TCommandParameter.MAXIMUMREQUESTDURATION,
				new TCommandParameterValue(String.valueOf(getMaximumRequestDuration()))
			);
		}
		try {
			return invoke(xqlUndefineClassCommand);
		}
		catch (TInvocationException e) {
			throw new TUndefineException(e);
		}
	}

	/**
	 * Not synchronized, unlike the other operations. Items are joined by their toString with
	 * commas and no trailing comma. Example: three items give "a,b,c". A single item gives just
	 * its text.
	 */
	public TInputStream undefine(TUndefineItem [] items) throws TUndefineException {
		com.zallador.common.instrumentation.contract.Precondition.check(items != null, "No Item to undefine!");
		com.zallador.common.instrumentation.contract.Precondition.check(items.length != 0, "No Item to undefine!");
		try {
			StringBuffer undefineSelectionString = new StringBuffer();
			for (int i = 0; i < items.length; i++) {
				undefineSelectionString.append(items[i].toString());
				if (i != items.length - 1)
					undefineSelectionString.append(",");
			}

			TCommandStatement xqlUndefineClassCommand = new TCommandStatement(TCommand.UNDEFINE, new TCommandValue(undefineSelectionString.toString()));

			if (getMaximumRequestDuration() != 0){
				xqlUndefineClassCommand.addCommandParameter(
					TCommandParameter.MAXIMUMREQUESTDURATION,
					new TCommandParameterValue(String.valueOf(getMaximumRequestDuration()))
				);
			}
			return invoke(xqlUndefineClassCommand);
		}
		catch (TInvocationException e) {
			throw new TUndefineException(e);
		}
		catch (java.lang.Exception e){
			throw new TUndefineException(TAccessorMessages.TAJACE0004);
		}
	}

	/**
	 * The invocation must support CURSOR, otherwise the precondition fails before anything is
	 * sent. Opens a cursor whose body is an XQL sub-command. SCROLL is always sent, taken from the
	 * current scroll type.
	 */
	public synchronized TInputStream openCursor(TQuery query) throws TCursorException {
		com.zallador.common.instrumentation.contract.Precondition.check(
			getInvocation().supports(TCommand.CURSOR),
			"Open cursor is not supported here. Change to local transaction mode!"
		);
		com.zallador.common.instrumentation.contract.Precondition.check(
			((query != null) && (!query.getExpression().equals(""))),
			"No query given!"
		);
		if (logger.isLoggable(Level.FINE))
			logger.fine("openCursor");

		TCommandStatement openCursor = new TCommandStatement(TCommand.CURSOR, TCommandValue.OPEN);
		openCursor.addCommand(TCommand.XQL, new TCommandValue(query.getExpression()));

		if (this.getScrollType() == TScroll.YES)
			openCursor.addCommandParameter(TCommandParameter.SCROLL, TCommandParameterValue.SCROLL_YES);
		else
			openCursor.addCommandParameter(TCommandParameter.SCROLL, TCommandParameterValue.SCROLL_NO);

		if (getMaximumRequestDuration() != 0)
			openCursor.addCommandParameter(TCommandParameter.MAXIMUMREQUESTDURATION, new TCommandParameterValue(String.valueOf(getMaximumRequestDuration())));
		if (query.getQuerySearchMode() != null)
			openCursor.addCommandParameter(
				TCommandParameter.QUERYSEARCHMODE,
				new TCommandParameterValue(query.getQuerySearchMode().toString())
			);
		try {
			return invoke(openCursor, getAccessCollection(), null, null);
		}
		catch (TInvocationException e) {
			throw new TCursorException(e);
		}
	}

	/**
	 * Like the XQL cursor, but with an XQUERY sub-command. It always sends SENSITIVE from
	 * query.getSensitive().toString(), so the query must return a non-null sensitivity.
	 */
	public synchronized TInputStream openCursor(TXQuery query) throws TCursorException {
		com.zallador.common.instrumentation.contract.Precondition.check(
			getInvocation().supports(TCommand.CURSOR),
			"Open cursor is not supported here. Change to local transaction mode!"
		);
		com.zallador.common.instrumentation.contract.Precondition.check(
			query != null && !query.getExpression().equals(""),
			"No xquery given!"
		);
		if (logger.isLoggable(Level.FINE))
			logger.fine("openCursor");

		TCommandStatement openCursor = new TCommandStatement(TCommand.CURSOR, TCommandValue.OPEN);
		openCursor.addCommand(TCommand.XQUERY, new TCommandValue(query.getExpression()));

		if (this.getScrollType() == TScroll.YES)
			openCursor.addCommandParameter(TCommandParameter.SCROLL, TCommandParameterValue.SCROLL_YES);
		else
			openCursor.addCommandParameter(TCommandParameter.SCROLL, TCommandParameterValue.SCROLL_NO);

		openCursor.addCommandParameter(TCommandParameter.SENSITIVE, new TCommandParameterValue(query.getSensitive().toString()));

		if (getMaximumRequestDuration() != 0)
			openCursor.addCommandParameter(TCommandParameter.MAXIMUMREQUESTDURATION, new TCommandParameterValue(String.valueOf(getMaximumRequestDuration())));
		
		String extVarialbleName;
		String extVariableValue;
		// Each external variable becomes a sub-command named "$" + key, with the value's toString.
		// Example: {x=5} adds "$x" with "5". The order follows the map's key iteration.
		if (query.extVarialbles != null && !query.extVarialbles.isEmpty()) {
			for (Iterator it = query.extVarialbles.keySet().iterator(); it.hasNext();) {		
				extVarialbleName = it.next().toString();
				extVariableValue = query.extVarialbles.get(extVarialbleName).toString();
				openCursor.addCommand(TCommand.newCommand("$" + extVarialbleName), new TCommandValue(extVariableValue));
			}
		}
		
		try {
			return invoke(openCursor, getAccessCollection(), null, null);
		}
		catch (TInvocationException e) {
			throw new TCursorException(e);
		}
	}

	/**
	 * Prepares on first use. A null or empty handle triggers prepare, and the parsed handle is
	 * stored on the query, so later calls with the same query skip the prepare round trip. The
	 * support and handle preconditions run only after that.
	 */
	public synchronized TInputStream openCursor(TPreparedXQuery query) throws TCursorException {
		String prepareHandle = query.getHandle();
		try {
			if (prepareHandle == null || prepareHandle.equals("")) {
				// If parsing finds no handle, the empty string is stored on the query and the
				// handle precondition below rejects it. The next call then prepares again.
				prepareHandle = getPreparedHandle(prepare(query));
				query.setHandle(prepareHandle);
			}
		}
		catch (TXQueryException e) {
			throw new TCursorException(e);
		}

		com.zallador.common.instrumentation.contract.Precondition.check(
			getInvocation().supports(TCommand.PREPARE),
			"Prepared XQuery execution is not supported here. Change to local transaction mode!"
		);
		com.zallador.common.instrumentation.contract.Precondition.check(
			prepareHandle != null && prepareHandle.length() > 0,
			"No prepare handle given!"
		);

		if (logger.isLoggable(Level.FINE))
			logger.fine("executing prepared xquery");
		// Sends EXECUTE for the stored handle, followed by the query's variables as "$name"
		// sub-commands. A CURSOR OPEN sub-command is then nested, so the prepared result comes
		// back as a cursor. No search mode is sent.
		TCommandStatement executeCommand = new TCommandStatement(TCommand.EXECUTE, TCommandValue.PREPARED_XQUERY);
		executeCommand.addCommandParameter(TCommandParameter.HANDLE, new TCommandParameterValue(prepareHandle));

		String preparedName;
		String preparedValue;
		if (query.extVarialbles != null && !query.extVarialbles.isEmpty()) {
			for (Iterator it = query.extVarialbles.keySet().iterator(); it.hasNext();) {
				preparedName = it.next().toString();
				preparedValue = query.extVarialbles.get(preparedName).toString();
				executeCommand.addCommand(TCommand.newCommand("$" + preparedName), new TCommandValue(preparedValue));
			}
		}

		executeCommand.addCommand(TCommand.CURSOR, TCommandValue.OPEN);
		if (this.getScrollType() == TScroll.YES)
			executeCommand.addCommandParameter(TCommandParameter.SCROLL, TCommandParameterValue.SCROLL_YES);
		else
			executeCommand.addCommandParameter(TCommandParameter.SCROLL, TCommandParameterValue.SCROLL_NO);

		executeCommand.addCommandParameter(TCommandParameter.SENSITIVE, new TCommandParameterValue(query.getSensitive().toString()));

		if (getMaximumRequestDuration() != 0)
			executeCommand.addCommandParameter(
				TCommandParameter.MAXIMUMREQUESTDURATION,
				new TCommandParameterValue(String.valueOf(getMaximumRequestDuration()))
			);

		try {
			return invoke(executeCommand, getAccessCollection(), null, null);
		}
		catch (TInvocationException e) {
			throw new TCursorException(e);
		}
	}

	/**
	 * Opens a cursor and fetches the first block in the same request. Position is 1-based, as the
	 * precondition enforces, and quantity must be positive. COUNT is always sent as CHEAP.
	 */
	public synchronized TInputStream openCursor(TQuery query, int position, int quantity) throws TCursorException {
		com.zallador.common.instrumentation.contract.Precondition.check(
			getInvocation().supports(TCommand.CURSOR),
			"Open cursor is not supported here. Change to local transaction mode!"
		);
		com.zallador.common.instrumentation.contract.Precondition.check(
			((query != null) && (!query.getExpression().equals(""))),
			"No query given!"
		);
		com.zallador.common.instrumentation.contract.Precondition.check
			(position>=1,"Cursor position need to be equal or greater than 1!");
		com.zallador.common.instrumentation.contract.Precondition.check
			(quantity>0,"Fetch quantity needs to be greater than 0!");
		if (logger.isLoggable(Level.FINE))
			logger.fine("openCursor");

		TCommandStatement openCursor = new TCommandStatement(TCommand.CURSOR, TCommandValue.OPEN);
		openCursor.addCommand(TCommand.XQL, new TCommandValue(query.getExpression()));

		if (getMaximumRequestDuration() != 0)
			openCursor.addCommandParameter(TCommandParameter.MAXIMUMREQUESTDURATION, new TCommandParameterValue(String.valueOf(getMaximumRequestDuration())));

		if (query.getQuerySearchMode()!=null)
			openCursor.addCommandParameter(
				TCommandParameter.QUERYSEARCHMODE,
				new TCommandParameterValue(query.getQuerySearchMode().toString())
			);

		if (this.getScrollType() == TScroll.YES)
			openCursor.addCommandParameter(TCommandParameter.SCROLL, TCommandParameterValue.SCROLL_YES);
		else
			openCursor.addCommandParameter(TCommandParameter.SCROLL, TCommandParameterValue.SCROLL_NO);

		openCursor.addCommandParameter(TCommandParameter.POSITION, new TCommandParameterValue(position));
		openCursor.addCommandParameter(TCommandParameter.QUANTITY, new TCommandParameterValue(quantity));
		openCursor.addCommandParameter(TCommandParameter.COUNT, TCommandParameterValue.CHEAP);

		try {
			return invoke(openCursor, getAccessCollection(), null, null);
		}
		catch (TInvocationException e) {
			throw new TCursorException(e);
		}
	}

	/**
	 * XQuery counterpart of the positioned XQL cursor. It adds SENSITIVE and the external
	 * variables, but no search mode.
	 */
	public synchronized TInputStream openCursor(TXQuery query, int position, int quantity) throws TCursorException {
		com.zallador.common.instrumentation.contract.Precondition.check(
			getInvocation().supports(TCommand.CURSOR),
			"Open cursor is not supported here. Change to local transaction mode!"
		);
		com.zallador.common.instrumentation.contract.Precondition.check
			(((query != null) && (!query.getExpression().equals(""))),
			"XQuery statement needs to be given!");
		com.zallador.common.instrumentation.contract.Precondition.check
			(position>=1,"Cursor position need to be equal or greater than 1!");
		com.zallador.common.instrumentation.contract.Precondition.check
			(quantity>0,"Fetch quantity needs to be greater than 0!");
		if (logger.isLoggable(Level.FINE))
			logger.fine("openCursor");

		TCommandStatement openCursor = new TCommandStatement(TCommand.CURSOR, TCommandValue.OPEN);
		openCursor.addCommand(TCommand.XQUERY, new TCommandValue(query.getExpression()));
		if (this.getScrollType() == TScroll.YES)
			openCursor.addCommandParameter(TCommandParameter.SCROLL, TCommandParameterValue.SCROLL_YES);
		else
			openCursor.addCommandParameter(TCommandParameter.SCROLL, TCommandParameterValue.SCROLL_NO);

		openCursor.addCommandParameter(TCommandParameter.POSITION, new TCommandParameterValue(position));
		openCursor.addCommandParameter(TCommandParameter.QUANTITY, new TCommandParameterValue(quantity));
		openCursor.addCommandParameter(TCommandParameter.COUNT, TCommandParameterValue.CHEAP);
		openCursor.addCommandParameter(TCommandParameter.SENSITIVE, new TCommandParameterValue(query.getSensitive().toString()));

		if (getMaximumRequestDuration() != 0)
			openCursor.addCommandParameter(TCommandParameter.MAXIMUMREQUESTDURATION, new TCommandParameterValue(String.valueOf(getMaximumRequestDuration())));

		String extVarialbleName;
		String extVariableValue;
		if (query.extVarialbles != null && !query.extVarialbles.isEmpty()) {
			for (Iterator it = query.extVarialbles.keySet().iterator(); it.hasNext();) {		
				extVarialbleName = it.next().toString();
				extVariableValue = query.extVarialbles.get(extVarialbleName).toString();
				openCursor.addCommand(TCommand.newCommand("$" + extVarialbleName), new TCommandValue(extVariableValue));
			}
		}
		try {
			return invoke(openCursor, getAccessCollection(), null, null);
		}
		catch (TInvocationException e) {
			throw new TCursorException(e);
		}
	}

	/**
	 * Prepared-query counterpart of the positioned cursor. It uses the same lazy prepare and
	 * handle caching as the non-positioned form, plus position, quantity and COUNT CHEAP on the
	 * execute command.
	 */
	public synchronized TInputStream openCursor(TPreparedXQuery query, int position, int quantity) throws TCursorException {
		String prepareHandle = query.getHandle();
		try {
			if (prepareHandle == null || prepareHandle.equals("")) {
				prepareHandle = getPreparedHandle(prepare(query));
				query.setHandle(prepareHandle);
			}
		}
		catch (TXQueryException e) {
			throw new TCursorException(e);
		}

		com.zallador.common.instrumentation.contract.Precondition.check(
			getInvocation().supports(TCommand.PREPARE),
			"Prepared XQuery execution is not supported here. Change to local transaction mode!"
		);
		com.zallador.common.instrumentation.contract.Precondition.check(
			prepareHandle != null && prepareHandle.length() > 0,
			"No prepare handle given!"
		);

		if (logger.isLoggable(Level.FINE))
			logger.fine("executing prepared xquery");

		TCommandStatement executeCommand = new TCommandStatement(TCommand.EXECUTE, TCommandValue.PREPARED_XQUERY);
		executeCommand.addCommandParameter(
			TCommandParameter.HANDLE,
			new TCommandParameterValue(prepareHandle)
		);

		String preparedName;
		String preparedValue;
		if (query.extVarialbles != null && !query.extVarialbles.isEmpty()) {
			for (Iterator it = query.extVarialbles.keySet().iterator(); it.hasNext();) {
				preparedName = it.next().toString();
				preparedValue = query.extVarialbles.get(preparedName).toString();
				executeCommand.addCommand(TCommand.newCommand("$" + preparedName), new TCommandValue(preparedValue));
			}
		}

		executeCommand.addCommand(TCommand.CURSOR, TCommandValue.OPEN);
		executeCommand.addCommandParameter(TCommandParameter.POSITION, new TCommandParameterValue(position));
		executeCommand.addCommandParameter(TCommandParameter.QUANTITY, new TCommandParameterValue(quantity));
		executeCommand.addCommandParameter(TCommandParameter.COUNT, TCommandParameterValue.CHEAP);
		if (this.getScrollType() == TScroll.YES)
			executeCommand.addCommandParameter(TCommandParameter.SCROLL, TCommandParameterValue.SCROLL_YES);
		else
			executeCommand.addCommandParameter(TCommandParameter.SCROLL, TCommandParameterValue.SCROLL_NO);

		executeCommand.addCommandParameter(TCommandParameter.SENSITIVE, new TCommandParameterValue(query.getSensitive().toString()));

		if (getMaximumRequestDuration() != 0)
			executeCommand.addCommandParameter(
				TCommandParameter.MAXIMUMREQUESTDURATION,
				new TCommandParameterValue(String.valueOf(getMaximumRequestDuration()))
		);

		try {
			return invoke(executeCommand, getAccessCollection(), null, null);
		}
		catch (TInvocationException e) {
			throw new TCursorException(e);
		}
	}

	/**
	 * Fetches a block from an already opened cursor identified by cursorHandle. Position is
	 * 1-based and quantity must be at least 1. An empty handle string passes the null check and is
	 * sent as given.
	 */
	public synchronized TInputStream fetchCursor(String cursorHandle, int position, int quantity) throws TCursorException {
		com.zallador.common.instrumentation.contract.Precondition.check(
			getInvocation().supports(TCommand.CURSOR),
			"Fetch cursor is not supported here. Change to local transaction mode and open cursor first!"
		);
		com.zallador.common.instrumentation.contract.Precondition.check(
			cursorHandle != null,
			"No cursorHandle given!"
		);
		com.zallador.common.instrumentation.contract.Precondition.check(
			position>=1,
			"Cursor position need to be equal or greater than 1!"
		);
		com.zallador.common.instrumentation.contract.Precondition.check(
			quantity>0,
			"Fetch quantity needs to be greater than 0!"
		);

		if (logger.isLoggable(Level.FINE))
			logger.fine("fetchCursor");

		TCommandStatement fetch = new TCommandStatement(TCommand.CURSOR, TCommandValue.FETCH);
		fetch.addCommandParameter(TCommandParameter.HANDLE, new TCommandParameterValue(cursorHandle));
		fetch.addCommandParameter(TCommandParameter.POSITION, new TCommandParameterValue(position));
		fetch.addCommandParameter(TCommandParameter.QUANTITY, new TCommandParameterValue(quantity));

		if (getMaximumRequestDuration() != 0)
			fetch.addCommandParameter(
				TCommandParameter.MAXIMUMREQUESTDURATION,
				new TCommandParameterValue(String.valueOf(getMaximumRequestDuration()))
		);
		try {
			return invoke(fetch, getAccessCollection(), null, null);
		}
		catch (TInvocationException e) {
			throw new TCursorException(e);
		}
	}

	/**
	 * Closes the cursor with the given handle through a CURSOR CLOSE command and returns the
	 * server response.
	 */
	public synchronized TInputStream closeCursor(String cursorHandle) throws TCursorException{
		com.zallador.common.instrumentation.contract.Precondition.check(
			getInvocation().supports(TCommand.CURSOR),
			"Close cursor is not supported here. Change to local transaction mode and open cursor first!"
		);
		com.zallador.common.instrumentation.contract.Precondition.check(
			cursorHandle != null,
			"No cursor handle given!"
		);
		if (logger.isLoggable(Level.FINE))
			logger.fine("closeCursor");

		TCommandStatement close = new TCommandStatement(TCommand.CURSOR, TCommandValue.CLOSE);
		close.addCommandParameter(TCommandParameter.HANDLE, new TCommandParameterValue(cursorHandle));

		if (getMaximumRequestDuration() != 0)
			close.addCommandParameter(
				TCommandParameter.MAXIMUMREQUESTDURATION,
				new TCommandParameterValue(String.valueOf(getMaximumRequestDuration()))
		);
		try {
			return invoke(close, getAccessCollection(), null, null);
		}
		catch (TInvocationException e) {
			throw new TCursorException(e);
		}
	}

	/**
	 * A TPreparedXQuery is handed to execute before any check. A null query is not an instance of
	 * it, so a null falls through to the precondition below.
	 */
	public synchronized TInputStream xquery(TXQuery query) throws TXQueryException {
		if (query instanceof TPreparedXQuery) {
			return execute((TPreparedXQuery) query);
		}

		com.zallador.common.instrumentation.contract.Precondition.check(((query != null) && (query.getExpression().length() > 0)), "No xquery expression given.");
		if (logger.isLoggable(Level.FINE))
			logger.fine("xquery");
		TCommandStatement xqueryCommand = new TCommandStatement(TCommand.XQUERY, new TCommandValue(query.getExpression()));

		if (getMaximumRequestDuration() != 0){
			xqueryCommand.addCommandParameter(
				TCommandParameter.MAXIMUMREQUESTDURATION,
				new TCommandParameterValue(String.valueOf(getMaximumRequestDuration()))
			);
		}

		if (query.getQuerySearchMode() != null){
			xqueryCommand.addCommandParameter(
				TCommandParameter.QUERYSEARCHMODE,
				new TCommandParameterValue(query.getQuerySearchMode().toString())
			);
		}
		
		String extVarialbleName;
		String extVariableValue;
		// Variables are sent as "$name" sub-commands after the search mode parameter, in map key
		// order, with each value's toString.
		if (query.extVarialbles != null && !query.extVarialbles.isEmpty()) {
			for (Iterator it = query.extVarialbles.keySet().iterator(); it.hasNext();) {
				extVarialbleName = it.next().toString();
				extVariableValue = query.extVarialbles.get(extVarialbleName).toString();
				xqueryCommand.addCommand(TCommand.newCommand("$" + extVarialbleName), new TCommandValue(extVariableValue));
			}
		}
		
		try {
			return invoke(xqueryCommand, getAccessCollection(), null, null);
		}
		catch (TInvocationException e) {
			throw new TXQueryException(e.getRootTCause().getMessage(), e);
		}
	}

	/**
	 * Sends PREPARE for the expression. The response counts as success only if it carries a return
	 * value equal to "0". Anything else, including a missing return value, is turned into an
	 * exception built from the response body.
	 */
	public synchronized TInputStream prepare(TPreparedXQuery query) throws TXQueryException {

		com.zallador.common.instrumentation.contract.Precondition.check(
			getInvocation().supports(TCommand.PREPARE),
			"Prepare is not supported here. Change to local transaction mode!"
		);
		com.zallador.common.instrumentation.contract.Precondition.check(
			((query != null) && (query.getExpression().length() > 0)),
			"No xquery expression given."
		);

		if (logger.isLoggable(Level.FINE))
			logger.fine("prepared xquery");
		TCommandStatement prepareCommand = new TCommandStatement(TCommand.PREPARE, new TCommandValue(query.getExpression()));

		try {
			TInputStream response = invoke(prepareCommand, getAccessCollection(), null, null);

			if (!response.hasReturnValue() || !response.getReturnValue().equalsIgnoreCase("0")) {
				throw createTXQueryException(response);
			}
			else{
				// The successful response is returned unread. execute and the prepared openCursor
				// variants pass it to getPreparedHandle, which consumes and closes it.
				return response;
			}
		}
		catch (TInvocationException e) {
			throw new TXQueryException(e.getRootTCause().getMessage(), e);
		}
	}

	/**
	 * Uses the same lazy prepare and handle caching as the prepared openCursor. It sends EXECUTE
	 * with the handle and variables and no cursor sub-command. No maximum request duration or
	 * search mode parameter is added.
	 */
	public synchronized TInputStream execute(TPreparedXQuery query) throws TXQueryException {
		String prepareHandle = query.getHandle();
		if (prepareHandle == null || prepareHandle.equals("")) {
			prepareHandle = getPreparedHandle(prepare(query));
			query.setHandle(prepareHandle);
		}

		com.zallador.common.instrumentation.contract.Precondition.check(
			getInvocation().supports(TCommand.PREPARE),
			"Prepared XQuery execution is not supported here. Change to local transaction mode!"
		);
		com.zallador.common.instrumentation.contract.Precondition.check(
			prepareHandle != null && prepareHandle.length() > 0,
			"No prepare handle given!"
		);

		if (logger.isLoggable(Level.FINE))
			logger.fine("executing prepared xquery");
		TCommandStatement executeCommand = new TCommandStatement(TCommand.EXECUTE, TCommandValue.PREPARED_XQUERY);
		executeCommand.addCommandParameter(
			TCommandParameter.HANDLE,
			new TCommandParameterValue(prepareHandle)
		);

		String preparedName;
		String preparedValue;
		if (query.extVarialbles != null && !query.extVarialbles.isEmpty()) {			
			for (Iterator it = query.extVarialbles.keySet().iterator(); it.hasNext();) {
				preparedName = it.next().toString();
				preparedValue = query.extVarialbles.get(preparedName).toString();
				executeCommand.addCommand(TCommand.newCommand("$" + preparedName), new TCommandValue(preparedValue));
			}
		}

		try {
			return invoke(executeCommand, getAccessCollection(), null, null);
		}
		catch (TInvocationException e) {
			throw new TXQueryException(e.getRootTCause().getMessage(), e);
		}
	}

	/**
	 * Passes the command text unchecked as an ADMIN command, without collection or extra
	 * parameters.
	 */
	public synchronized TInputStream admin(String command) throws TAdminException {
		TCommandStatement adminCommand = new TCommandStatement(TCommand.ADMIN, new TCommandValue(command));
		try {
			return invoke(adminCommand);
		}
		catch (TInvocationException e) {
			throw new TAdminException(e);
		}
	}

	/**
	 * Shared by insert and update. Doctype and docname are forwarded to invoke only when both are
	 * non-null. Otherwise both are sent as null, so a lone doctype is never sent.
	 */
	private synchronized TInputStream process(TDataObject dataObject, String ino_doctype, String ino_docname) throws TInvocationException {
		TCommandStatement insertMethodCommand = new TCommandStatement(TCommand.PROCESS, new TCommandValue(dataObject));

		if (getMaximumRequestDuration() != 0)
			insertMethodCommand.addCommandParameter(
				TCommandParameter.MAXIMUMREQUESTDURATION,
				new TCommandParameterValue(String.valueOf(getMaximumRequestDuration()))
		);

		if (ino_doctype != null && ino_docname != null)
			return invoke(insertMethodCommand, getAccessCollection(), ino_doctype, ino_docname);
		else
			return invoke(insertMethodCommand, getAccessCollection(), null, null);
	}

	/**
	 * Not synchronized, so it does not wait for the monitor held by a request running on this
	 * accessor. It opens a separate connection to the same database URI and hands the inherited
	 * clientRequests to a system accessor, which cancels them.
	 */
	public void cancelRequests() throws TAdminException {
		com.zallador.tamino.db.api.connection.TConnection conn = null;
		try {
			conn = com.zallador.tamino.db.api.connection.TConnectionFactory.getInstance().newConnection(getDatabaseUri().getAsString());
			// The cast assumes the connection returns a TSystemAccessorImpl, because only that
			// class exposes the clientRequests field assigned here.
			TSystemAccessorImpl sysAccessor = (TSystemAccessorImpl) conn.newSystemAccessor();
			sysAccessor.clientRequests = clientRequests;
			sysAccessor.cancelRequests();
		}
		catch (com.zallador.tamino.db.api.connection.TServerNotAvailableException ae) {
			throw new TAdminException(ae);
		}
		finally {
			// The helper connection is closed whatever the outcome. A failed close is only logged,
			// so it never hides the original exception.
			if (conn != null) {
				try {
					conn.close();
				}
				catch (Exception closeExp) {
					if (logger.isLoggable(Level.WARNING))
						logger.warning("Closing of the cancelRequests connection failed: " + closeExp);
				}
			}
		}
	}

	/**
	 * Affects only cursors opened after this call. Each openCursor variant reads the scroll type
	 * when it builds its command.
	 */
	public void setScrollType(TScroll scroll) {
		this.scrollType = scroll;
	}

	public TScroll getScrollType() {
		return this.scrollType;
	}

	/**
	 * Returns "" unless the prepare response has return value "0". Otherwise it reads the whole
	 * body, one char per read() value, closes the stream, and cuts the handle out with
	 * searchHandle at depth 3.
	 */
	private String getPreparedHandle(TInputStream response) throws TXQueryException {
		String prepareHandle = "";
		if (response.hasReturnValue() && response.getReturnValue().equalsIgnoreCase("0")) {
			StringBuffer response_document = new StringBuffer();
			int data;
			try {
				while ((data = response.read()) != -1)
					response_document.append((char) data);
				response.close();
			}
			catch (java.io.IOException e) {
				if (logger.isLoggable(
					com.zallador.common.instrumentation.logging.Level.SEVERE)) {
					logger.severe("Interpreting the response inputStream failed with IOException: " + e);
				}
				// An IOException while reading is logged at SEVERE and replaced by a
				// TXQueryException with message TAJACE0005, without the original attached.
				throw new TXQueryException(TAccessorMessages.TAJACE0005);
			}

			prepareHandle = searchHandle(response_document, TInoNamespace.HANDLE.getQualifiedName(), 3);

		}
		return prepareHandle;
	}

	// Recursively narrows the text: skips past the handle attribute name, then "=", then the
	// opening quote, and finally cuts at the closing quote to leave the handle value.
	private String searchHandle(StringBuffer sb, String searchString, int id) {
		// Worked example for name N in text N="abc"/>. At depth 3 the text after N is kept, giving
		// ="abc"/>. Depth 2 cuts after "=", giving "abc"/>. Depth 1 cuts after the first quote,
		// giving abc"/>. Depth 0 keeps the text before the next quote, giving abc.
		String extractedHandle = null;
		int indexStart = sb.indexOf(searchString);
		int offset = searchString.length();
		// Depths above zero keep the text after the match. Depth 0 keeps the text before it, and
		// offset - 1 is 0 because the last delimiter is one character long.
		if (id > 0)
			extractedHandle = sb.substring(indexStart + offset);
		else if (id == 0) {
			extractedHandle = sb.substring(0, indexStart + (offset - 1));
		}

		// Chooses the delimiter for the next, shallower step: "=" after the attribute name, then a
		// double quote twice, for the opening and the closing quote.
		switch (id) {
			case 1 : searchString = "\""; break;
			case 2 : searchString = "\""; break;
			case 3 : searchString = "="; break;
		}

		if (id > 0) {
			StringBuffer newStr = new StringBuffer(extractedHandle);
			extractedHandle = searchHandle(newStr, searchString, --id);
		}
		return extractedHandle;
	}

	// Scans the error response for return value, error code, code text and message line.
	private com.zallador.tamino.db.api.accessor.TXQueryException createTXQueryException(TInputStream response) throws TXQueryException {
		// Body characters are collected in dumpBuffer until a marker appears. Each marker is
		// handled once, as its flag prevents repeats. The characters read inside the inner loops
		// go only into the value buffers, not into dumpBuffer.
		int data;
		StringBuffer dumpBuffer = new StringBuffer();
		StringBuffer returnValueBuffer = new StringBuffer();
		StringBuffer codeBuffer = new StringBuffer();
		StringBuffer codeTextBuffer = new StringBuffer();
		StringBuffer newlineBuffer = new StringBuffer();
		// A message line from the response header takes precedence. The body's messageline element
		// is parsed only when the header has none.
		String messageLine = response.getHeader().getValue("X-INO-Messageline");
		boolean returnValueSet = false;
		boolean errorCodeSet = false;
		boolean messageLineSet = false;
		try {
			while ((data = response.read()) != -1) {
				dumpBuffer.append((char) data);

				// Reads the return value up to the closing quote or the end of the stream.
				// Example: ino:returnvalue="8" gives "8".
				if (dumpBuffer.indexOf("ino:returnvalue=\"") != -1 && !returnValueSet) {
					returnValueSet = true;
					while (true) {
						data = response.read();
						if (data == -1 || (char) data == '"')
							break;
						returnValueBuffer.append((char) data);
					}
				}
				// First the code is read up to its quote. Then the text is read up to the next
				// '<', with '>' characters dropped. Example: ino:code="E1">bad input< gives code
				// "E1" and code text "bad input".
				if (dumpBuffer.indexOf("ino:code=\"") != -1 && !errorCodeSet) {
					errorCodeSet = true;
					while (true) {
						data = response.read();
						if (data == -1 || (char) data == '"')
							break;
						codeBuffer.append((char) data);
					}
					while (true) {
						data = response.read();
						if (data == -1 || (char) data == '<')
							break;
						if (((char) data) != '>')
							codeTextBuffer.append((char) data);
					}
				}
				if (messageLine == null && dumpBuffer.indexOf("<ino:messageline>") != -1 && !messageLineSet) {
					messageLineSet = true;
					while (true) {
						// The end tag is tested before each read, so the loop stops right after
						// the closing tag arrives, or at the end of the stream.
						if (newlineBuffer.indexOf("</ino:messageline>") != -1)
							break;
						data = response.read();
						if (data == -1)
							break;
						newlineBuffer.append((char) data);
					}
					// This keeps the text before the closing tag. newlineBuffer holds everything
					// read after the opening tag, including the closing tag when one arrived.
					int messageLineEnd = newlineBuffer.indexOf("</ino:messageline>");
					messageLine = (messageLineEnd != -1) ? newlineBuffer.substring(0, messageLineEnd) : newlineBuffer.toString();

				}
			}
			// Reached only after the whole body is read, so the stream is drained before it is
			// closed.
			response.close();
		}
		catch (java.io.IOException e) {
			if (logger.isLoggable(com.zallador.common.instrumentation.logging.Level.SEVERE)) {
				logger.severe("Interpreting the response inputStream failed with IOException: " + e);
			}
			throw new TXQueryException(TAccessorMessages.TAJACE0005);
		}
		// The message parameters go in the order return value, code, code text, message line.
		// Buffers that found nothing stay empty. The message line may be null if neither the
		// header nor the body supplied one. The exception is returned, and prepare throws it.
		TResourceId resourceId = TAccessorMessages.TAJACE0006;
		resourceId.setParams(new Object[]{returnValueBuffer, codeBuffer, codeTextBuffer, messageLine});
		return new TXQueryException(resourceId);
	}
}
