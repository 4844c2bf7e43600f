package com.zallador.tamino.db.api.accessor;

import com.zallador.tamino.db.api.command.TCommandStatement;
import com.zallador.tamino.db.api.common.TAccessFailureException;
import com.zallador.tamino.db.api.invocation.TInvocation;
import com.zallador.tamino.db.api.invocation.TInvocationException;
import com.zallador.tamino.db.api.io.TInputStream;
import com.zallador.tamino.db.api.response.TResponse;
import com.zallador.tamino.db.api.response.TResponseBuildException;
import com.zallador.tamino.db.api.response.TResponseBuilder;

/**
 * The generic accessor supports the creation of specific accessors for special
 * purposes e.g. generic Object handling (insert, update, delete), administration (create collection,
 * drop collection), security support (create role, drop role), etc.). We provide standard helper
 * functions such as building of the protocol stream and response parsing.<br>
 * <br>
 */
public class TGenericAccessorImpl extends TAbstractAccessor implements TGenericAccessor
{    
    /**
     * Creates an instance of the TGenericAccessorImpl in order to execute commands.
     */
    public TGenericAccessorImpl(TAccessLocation accessLocation, 
        TInvocation invocation, 
        TResponseBuilder responseBuilder)
    {
        super(accessLocation, invocation);
        this.responseBuilder = responseBuilder;
        this.accessFailureVerifier = TAccessFailureVerifier.getInstance();
    }
    
    /**
     * Runs the statement against the accessor's collection and always parses the reply as XML. A
     * failure reported inside the response is rethrown as TAccessorException, so every returned
     * response has passed the access failure check.
     */
    public TResponse execute(TCommandStatement commandStatement, 
        String doctype, 
        String docname, 
        boolean useTransactionState)
    throws 
        TAccessorException
    {
        TResponse response = null;    	
    	try{
    	    TInputStream responseStream;

            responseStream = invoke(commandStatement,
                getAccessCollection(), 
                doctype, 
                docname,
                useTransactionState);

            response = responseBuilder.buildForXML(responseStream);


            // access failure check
            TAccessFailureException accessFailureException = accessFailureVerifier.verify(response);
            // A null result means the response reports no access failure.
            if (accessFailureException != null) {
                throw new TAccessorException(accessFailureException);
            }

            return response;
        }
        catch(TInvocationException iae){
            throw new TAccessorException(iae);
        }
        catch(TResponseBuildException rbe){
            throw new TAccessorException(rbe);
        }
    }

    public TResponse execute(TCommandStatement commandStatement, 
        String doctype, 
        String docname)
    throws 
        TAccessorException
    {    
        // Defaults to using the transaction state.
        return execute(commandStatement, doctype, docname, true);
    }

    public TResponse execute(TCommandStatement commandStatement)
    throws 
        TAccessorException
    {    
        // Passes null doctype and docname and uses the transaction state.
        return execute(commandStatement, null, null, true);
    }

    private TResponseBuilder responseBuilder = null;
    private TAccessFailureVerifier accessFailureVerifier = null;
}
