package com.zallador.tamino.db.api.accessor;

import com.zallador.tamino.db.api.command.TCommandStatement;
import com.zallador.tamino.db.api.common.TAccessFailureException;
import com.zallador.tamino.db.api.invocation.TInvocation;
import com.zallador.tamino.db.api.invocation.TInvocationException;
import com.zallador.tamino.db.api.io.TInputStream;
import com.zallador.tamino.db.api.response.TResponseBuildException;
import com.zallador.tamino.db.api.response.TResponseBuilder;
import com.zallador.tamino.db.api.response.TResponseHandle;

/**
 * An accessor executing Tamino statements.
 */
public class TGenericAccessorImpl extends TAbstractAccessor implements TGenericAccessor
{
    private TResponseBuilder responseBuilder = null;
    private TAccessFailureVerifier accessFailureVerifier = null;

    public TGenericAccessorImpl(TAccessLocation location, TInvocation invoker, TResponseBuilder responseBuilder)
    {
        super(location, invoker);
        this.responseBuilder = responseBuilder;
        this.accessFailureVerifier = TAccessFailureVerifier.getInstance();
    }

    /**
     * Executes the Tamino statement for the given doctype and docname.
     * @param command Tamino statement
     * @param doctype doctype name
     * @param docname docname
     * @return TResponseHandle the response for this transaction
     * @throws TAccessorException in case of any transport or server problems
    */

    public TResponseHandle execute(TCommandStatement command, String doctype, String docname) throws TAccessorException
    {
        // Statements always run against the accessor's own collection; doctype and docname may be
        // null.
        TResponseHandle result = null;
        TInputStream reply = null;

        try
        {
            reply = invoke(command, getAccessCollection(), doctype, docname);
            result = responseBuilder.buildForXML(reply);

            // check whether the response contains an access failure

            TAccessFailureException accessFailure;

            // The reply can parse as valid XML and still report a failure, so it is checked before
            // it is returned.
            accessFailure = accessFailureVerifier.verify(result);
            if(accessFailure != null)
            {
                // The access failure is wrapped so that callers see only TAccessorException.
                throw new TAccessorException(accessFailure);
            }
        }
        catch (TInvocationException ie)
        {
            // Transport and parse problems are wrapped the same way, keeping the original as the
            // cause.
            throw new TAccessorException(ie);
        }
        catch (TResponseBuildException rbe)
        {
            throw new TAccessorException(rbe);
        }

        return result;
    }
    
     /**
     * Executes the Tamino statement without doctype and docname.
     * 
     * @param command Tamino statement
     * @return TResponseHandle the response for this transaction
     * @throws TAccessorException in case of any transport or server problems
     */
	public TResponseHandle execute(TCommandStatement command) throws TAccessorException 
	{
        // Null doctype and docname mean the statement is not tied to a single document.
        return execute(command,null,null);
	}
}
