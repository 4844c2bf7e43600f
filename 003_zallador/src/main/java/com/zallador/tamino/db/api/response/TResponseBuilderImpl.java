/*
 * Turns a response input stream into a TResponseHandle by choosing one of several build paths in
 * doBuild. When the optimization preference is on and the return value is "0", the meager
 * interpreter handles the stream and the full interpretation is skipped. An unwrapped XQuery
 * response is either read as one XML object or wrapped raw. Every other response is interpreted by
 * the model's interpreter, and the content items it finds decide which object iterator, if any,
 * the handle gets. The stream is closed in a finally block on every path, and any exception comes
 * out as a TResponseBuildException.
 */
package com.zallador.tamino.db.api.response;

import com.zallador.common.instrumentation.contract.Postcondition;
import com.zallador.common.instrumentation.contract.Precondition;
import com.zallador.common.instrumentation.logging.Level;
import com.zallador.common.instrumentation.logging.Logger;
import com.zallador.common.instrumentation.logging.LoggerFactory;
import com.zallador.common.instrumentation.logging.LoggerUtil;
import com.zallador.tamino.db.api.accessor.TAbstractAccessor;
import com.zallador.tamino.db.api.command.TCommand;
import com.zallador.tamino.db.api.command.TCommandStatement;
import com.zallador.tamino.db.api.common.TPreference;
import com.zallador.tamino.db.api.io.TInputStream;
import com.zallador.tamino.db.api.logging.TTimeLogger;
import com.zallador.tamino.db.api.objectModel.TNonXMLObjectIterator;
import com.zallador.tamino.db.api.objectModel.TXMLObject;
import com.zallador.tamino.db.api.objectModel.TXMLObjectIterator;
import com.zallador.tamino.db.api.objectModel.TXMLObjectModel;
import com.zallador.tamino.db.api.response.logging.TNonXMLObjectIteratorTimeLoggingImpl;
import com.zallador.tamino.db.api.response.logging.TXMLObjectFetchingIteratorTimeLoggingImpl;
import com.zallador.tamino.db.api.response.logging.TXMLObjectIteratorTimeLoggingImpl;
import com.zallador.tamino.db.api.response.meager.TMeagerInputStreamInterpreter;

import java.io.IOException;
import java.util.Iterator;

public class TResponseBuilderImpl implements TResponseBuilder
{
    /**
     * Access type codes for doBuild; they only matter in the query-without-cursor branch, where
     * XML_ACCESS selects an XML iterator and any other value selects the non-XML iterator.
     */
    private static final int XML_ACCESS = 1;
    private static final int NON_XML_ACCESS = 2;

    /**
     * Helper accessor handed to fetching and non-XML iterators; it is null after the one-argument
     * constructor until setHelperAccessor is called.
     */
    private TAbstractAccessor abstractAccessor = null;
    private TResponseContentFactory contentFactory = null;
    /**
     * Built once per builder and reused by every doBuild call, so handles from successive builds
     * are passed the same interpreter instance.
     */
    private TInputStreamInterpreter inputStreamInterpreter = null;
	/**
	 * Used only by the two shortcut paths in doBuild.
	 */
	private TInputStreamInterpreter meagerInputStreamInterpreter = null;
    private TXMLObjectModel xmlObjectModel = null;

    private static final boolean PRE_CHECK = Precondition.isEnabled(TResponseBuilderImpl.class);
    private static final boolean POST_CHECK = Postcondition.isEnabled(TResponseBuilderImpl.class);

    private static final String LOG_NAME = LoggerUtil.getThisClassName();
    private static Logger logger = LoggerFactory.getLogger(LOG_NAME, "$Revision: 1.22 $");

    /**
     * Checked each time an iterator is created, so toggling time logging affects later builds
     * only.
     */
    private TTimeLogger timeLogger = TTimeLogger.getInstance();


    /**
     * The interpreter is built from the model here, so a model whose interpreter class cannot be
     * instantiated trips the precondition during construction.
     */
    public TResponseBuilderImpl(TXMLObjectModel xmlObjectModel, TAbstractAccessor abs)
    {
        abstractAccessor = abs;
        contentFactory = TResponseContentFactory.getInstance();
        inputStreamInterpreter = newInputStreamInterpreter(xmlObjectModel);
		meagerInputStreamInterpreter = new TMeagerInputStreamInterpreter();
		this.xmlObjectModel = xmlObjectModel;
    }


    public TResponseBuilderImpl(TXMLObjectModel xmlObjectModel)
    {
        this(xmlObjectModel, null);
    }


    public TResponseHandle buildForXML(TInputStream inputStream) throws TResponseBuildException
    {
        return doBuild(XML_ACCESS, inputStream);
    }


    public TResponseHandle buildForNonXML(TInputStream inputStream) throws TResponseBuildException
    {
        return doBuild(NON_XML_ACCESS, inputStream);
    }


    /**
     * Affects only iterators created after this call; iterators already built keep the reference
     * they were given.
     */
    public void setHelperAccessor(TAbstractAccessor abs)
    {
        abstractAccessor = abs;
    }


    private TResponseHandle doBuild(final int accessType, TInputStream inputStream) throws TResponseBuildException
    {
		// Only response starts as null; each other handle is assigned before it is returned.
		TResponseHandle xmlObjectResponse, okResponse, objectContentResponse, rawResponse,response = null;

		try
		{
			/*
			 * Looks like we can avoid interpretation ...
			 */
			if (TPreference.getInstance().getIsOptimizationOn() && inputStream.hasCommandStatement())
			{
				// Shortcuts are tried only when the optimization preference is on and the stream
				// carries a command statement.
				TCommand cmd = inputStream.getCommandStatement().getCommand();
				// Object-content shortcut: the return value must equal "0" exactly, so "00" or a
				// missing return value falls through to the next check.
				if (cmd.needsNoEffortOnObjectContent() && inputStream.hasObjectContent() && inputStream.hasReturnValue() && inputStream.getReturnValue().equals("0"))
				{
					meagerInputStreamInterpreter.interpret(inputStream);

					if (logger.isLoggable(Level.INFO))
					{
						logger.info("doBuild() avoids interpretation for object content!");
					}

					objectContentResponse = contentFactory.newResponse(meagerInputStreamInterpreter);

					return objectContentResponse;
				}

				// Reached only when the first shortcut did not apply; it needs the same "0" return
				// value but no object content.
				if (cmd.needsNoEffortOnOk() && inputStream.hasReturnValue() && inputStream.getReturnValue().equals("0"))
				{
					meagerInputStreamInterpreter.interpret(inputStream);

					if (logger.isLoggable(Level.INFO))
					{
						logger.info("doBuild() avoids interpretation for return value!");
					}

					okResponse = contentFactory.newResponse(meagerInputStreamInterpreter);

					return okResponse;
				}
			}

			/*
			 * build xmlObject directly if no wrapper
			 *
			 * fetch next xml object if wrapper
			 *
			 */
            if (inputStream.getHeader().getValue("X-INO-responseWrapper", "").equals("none"))
            {
				// Reached only when X-INO-responseWrapper is "none"; a missing header defaults to
				// "" and skips this block.
				TCommandStatement css = inputStream.getCommandStatement();

				// Only XQUERY commands take the unwrapped path; other unwrapped commands fall
				// through to full interpretation.
				if (css != null && css.getCommand() == TCommand.XQUERY)
				{
					if (hasXMLContent(inputStream))
					{
						if (logger.isLoggable(Level.INFO))
						{
							logger.info("doBuild() gets unwrapped XML xquery response!");
						}
						// The whole XML object is read here, before the finally block closes the
						// stream.
						TXMLObject xmlObject = TXMLObject.newInstance(xmlObjectModel);
						xmlObject.readFrom(inputStream);
						xmlObjectResponse = contentFactory.newResponse(xmlObject);
					}
					else
					{
						rawResponse = contentFactory.newResponse(inputStream);
						return rawResponse;
					}

					return xmlObjectResponse;
				}
            }

			if (logger.isLoggable(Level.INFO))
			{
				logger.info("doBuild() has to interpret the response!");
			}

            // Full interpretation fills the info content that the three item checks below consult.
            inputStreamInterpreter.interpret(inputStream);
			boolean doesItem = inputStreamInterpreter.getResponseInfoContent().hasItem(TQueryContentItem.SPECIFIER);
			boolean doesXItem = inputStreamInterpreter.getResponseInfoContent().hasItem(TXQueryContentItem.SPECIFIER);
			boolean cursorItem = inputStreamInterpreter.getResponseInfoContent().hasItem(TCursorContentItem.SPECIFIER);


            // Query or XQuery items without a cursor get a plain iterator chosen by access type;
            // with a cursor they get a fetching iterator; a cursor alone hits the precondition;
            // otherwise a plain handle is built.
            if ((doesXItem || doesItem) && !cursorItem)
            {
				if (accessType == XML_ACCESS)
				{
					response = contentFactory.newResponse(inputStreamInterpreter,
						newXMLObjectIterator(inputStreamInterpreter.getResponseQueryContent()));
				}
				else
				{
					response = contentFactory.newResponse(inputStreamInterpreter,
						newNonXMLObjectIterator(inputStreamInterpreter.getResponseQueryContent()));
				}
            }
			else if((doesXItem || doesItem) && cursorItem)
            {
				// The fetching iterator ignores accessType.
				response = contentFactory.newResponse(inputStreamInterpreter, newXMLObjectFetchingIterator());
            }
			else if(!doesXItem && !doesItem && cursorItem)
            {
				//TODO cursor command other than open...
				Precondition.check(false,"Cursor command other than open not yet implemented.");
            }
            else
            {
                // For example, a response that has no query, XQuery or cursor item.
                response = contentFactory.newResponse(inputStreamInterpreter);
            }

            return response;


         }
        catch (Exception e)
        {
            // Exceptions from the shortcuts and the unwrapped path are wrapped the same way, with
            // message TAJRPE1104 and the original as cause.
            throw new TResponseBuildException(TResponseMessages.TAJRPE1104, e);
        }
        finally
        {
            try
            {
                // Runs after the return value is computed and also on exceptions; a close failure
                // is only logged, so it never replaces the result or the build exception.
                inputStream.close();
            }
            catch (IOException e)
            {
                if (logger.isLoggable(Level.SEVERE))
                {
                    logger.severe
                            ("Closing response inputStream failed with IOException: " + e);
                }
            }
        }

    }


    /**
     * Creates the model's interpreter class through its no-argument constructor, then copies each
     * model property onto it with setProperty.
     */
    private TInputStreamInterpreter newInputStreamInterpreter(TXMLObjectModel xmlObjectModel)
    {
        TInputStreamInterpreter inputStreamInterpreter = null;
        String key = null;
        Object property = null;

        Class inputStreamInterpreterClass = xmlObjectModel.getInputStreamInterpreterClass();
        try
        {
            inputStreamInterpreter = (TInputStreamInterpreter) inputStreamInterpreterClass.newInstance();
            // Keys and values are walked in step, so both iterators must yield the same count in
            // matching order; a shorter value iterator throws NoSuchElementException, which is
            // caught below.
            Iterator warnings = xmlObjectModel.getPropertyKeyIterator();
            Iterator values = xmlObjectModel.getPropertyIterator();
            while (warnings.hasNext())
            {
                key = warnings.next().toString();
                property = values.next();
                if (logger.isLoggable(Level.INFO))
                {
                    logger.info("Key:" + key + " Value:" + property);
                }
                inputStreamInterpreter.setProperty(key, property);
            }
        }
        catch (Exception e)
        {
            // Any failure here, whether from instantiation, the cast or setProperty, goes to the
            // precondition check instead of being thrown directly.
            Precondition.check(false, "Problem instantiating concrete TInputStreamInterpreter. Check XML object model " + xmlObjectModel.toString());
        }
        return inputStreamInterpreter;
    }


    /**
     * The time-logging variant is chosen when the time logger is on at the moment of the call.
     */
    private TXMLObjectIterator newXMLObjectIterator(TResponseQueryContent queryContent)
    {
        if (timeLogger.isLoggingOn())
        {
            return new TXMLObjectIteratorTimeLoggingImpl(queryContent);
        }
        else
        {
            return new TXMLObjectIteratorImpl(queryContent);
        }
    }


    /**
     * Unlike the other iterators, it takes the builder's shared interpreter and accessor instead
     * of query content.
     */
    private TXMLObjectIterator newXMLObjectFetchingIterator()
    {
        if (timeLogger.isLoggingOn())
        {
            return new TXMLObjectFetchingIteratorTimeLoggingImpl(inputStreamInterpreter, abstractAccessor);
        }
        else
        {

            return new TXMLObjectFetchingIterator(inputStreamInterpreter, abstractAccessor);
        }
    }


    /**
     * Wraps an iterator from newXMLObjectIterator, so with time logging on both layers are
     * time-logging variants.
     */
    private TNonXMLObjectIterator newNonXMLObjectIterator(TResponseQueryContent queryContent)
    {
        if (timeLogger.isLoggingOn())
        {
            return new TNonXMLObjectIteratorTimeLoggingImpl(newXMLObjectIterator(queryContent), abstractAccessor);
        }
        else
        {
            return new TNonXMLObjectIteratorImpl(newXMLObjectIterator(queryContent), abstractAccessor);
        }
    }

	/**
	 * Substring test on Content-Type: "text/xml; charset=utf-8" and "application/atom+xml" match,
	 * "text/plain" does not.
	 */
	private boolean hasXMLContent(TInputStream inputStream)
	{
		String contType = inputStream.getHeader().getValue("Content-Type");

		if (contType.indexOf("/xml") >= 0 || contType.indexOf("+xml") >= 0)
		{
			return true;
		}

		return false;
	}


}
