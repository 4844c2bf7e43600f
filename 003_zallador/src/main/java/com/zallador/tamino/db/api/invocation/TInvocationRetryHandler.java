package com.zallador.tamino.db.api.invocation;

import com.zallador.tamino.db.api.command.TCommandStatement;
import com.zallador.tamino.db.api.connection.TTransactionModeUpdateException;
import com.zallador.tamino.db.api.io.TInputStream;

/**
 * invocation retry interface
 */
public interface TInvocationRetryHandler {

    /**
     * prepare an invocation.
     * This is accomplished before the actual invoke and gives the retry handler a chance to
     * note the arguments of the invocation.
     *
     * @param collection the Tamino collection URI which should be accessed by the
     *                  subsequent <tt>invoke()</tt> call.
     * @param doctype the document type which should be assumed during the intended access
     *        (can be <tt>null</tt> - no special document type assumed)
     * @param docname the name of the target document as known within the URI collection
     *                  (can be <tt>null</tt>)  - may also just indicate the doc filter in
     *                  case of <tt>doctype!=null</tt>)
     * @param useTransactionMode indicates if the statement should be execute in transaction
     *        mode that is if a connection ID should be sent
     */
    public abstract void prepare( TRetryInvocation invocation,
                                  TCommandStatement commandStatement,
                                  String collection,
                                  String doctype,
                                  String docname,
                                  boolean useTransactionMode );

    /**
     * do work to be done upon invoke exception (retrying the actual invoke)
     * This method is to be accomplished inside the applications invoke method after
     * std invoke performed (catch (TInvocationException) {<do retry work ...>} )
     *
     * @param invocation the actual invocation object
     * @param commandStatement the command statement of the invocation
     * @param inputStream the input stream created if the actual invoke was ok
     * @param exception the exception raised by the invocation
     * @return maybe a modified input stream if goodwill
     */
    public abstract TInputStream retryAfterInvoke( TRetryInvocation      invocation,
                                                   TCommandStatement     commandStatement,
                                                   TInputStream          inputStream,
                                                   TInvocationException  exception );

    /**
     * wrap up an invocation.
     * This method is to be accomplished after application is finished with using the inputstream
     * returned by the actual (and maybe encapsuled by retry handler) invoke method.
     *
     * @param invocation the actual invocation object
     */
    public abstract void wrapUpAfterInvoke( TRetryInvocation invocation, TCommandStatement commandStatement );

    /**
     * do work to be done upon session mode update exception (retrying the actual invoke)
     * This method is to be accomplished inside the applications invoke method after
     * std invoke performed (catch (TTransactionModeUpdateException) {<do retry work ...>} )
     *
     * @param invocation the actual invocation object
     * @param commandStatement the command statement of the invocation
     * @param inputStream the input stream created if the actual invoke was ok
     * @param exception the exception raised by the session mode update
     * @return maybe a modified input stream if goodwill
     */
    public abstract TInputStream retryAfterSessionModeUpdate( TRetryInvocation             invocation,
                                                              TCommandStatement            commandStatement,
                                                              TInputStream                 inputStream,
                                                              TTransactionModeUpdateException exception );

    /**
     * wrap up an invocation.
     * This method is to be accomplished after application is finished with using the inputstream
     * returned by the actual (and maybe encapsuled by retry handler) invoke method.
     *
     * @param invocation the actual invocation object
     */
    public abstract void wrapUpAfterSessionModeUpdate( TRetryInvocation invocation,
                                                       TCommandStatement commandStatement );

}
