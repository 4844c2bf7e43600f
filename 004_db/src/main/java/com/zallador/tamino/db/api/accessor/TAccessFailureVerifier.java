package com.zallador.tamino.db.api.accessor;

import com.zallador.tamino.db.api.common.TAccessFailureException;
import com.zallador.tamino.db.api.response.TResponse;
import com.zallador.tamino.db.api.response.TResponseHandle;

/**
 * Singleton factory verifying access responses and building access failure exceptions if any
 * problem is detected with the response. The factory does not perform any low level protocol checks
 * and is not involved in access control.
 * <p>
 * As soon as the response indicates an access failure the factory builds an access failure
 * exception from the response and throws the exception matching the operation performed.
 */

public class TAccessFailureVerifier
{

   /**
    * Returns the singleton instance of the access failure verifier.
    *
    * @return  the singleton access failure verifier
    */

   public synchronized static TAccessFailureVerifier getInstance()
   {
      // Created lazily. Synchronizing on the class makes concurrent first calls receive the same
      // instance.
      if (singleton == null)
         singleton = new TAccessFailureVerifier();
      return singleton;
   }

   // --------------------------------------------------------------------------------

   /**
    * Performs return code analysis of response message from an insert operation.
    *
    * @param   response        the response object obtained from the operation
    * @throws  TInsertException  if any access failure is found
    */
   public void verifyInsertResponse(TResponse response) throws TInsertException
   {
      // verify returns null on success. A failure is wrapped in the exception type of the
      // operation so callers can catch per operation.
      TAccessFailureException x = verify(response);
      if (x != null)
         throw new TInsertException(x);
   }

   // --------------------------------------------------------------------------------

   /**
    * Performs return code analysis of response message from an update operation.
    *
    * @param   response        the response object obtained from the operation
    * @throws  TUpdateException  if any access failure is found
    */

   public void verifyUpdateResponse(TResponse response) throws TUpdateException
   {
      // Same check as for inserts; only the wrapping exception type differs.
      TAccessFailureException x = verify(response);
      if (x != null)
         throw new TUpdateException(x);
   }

   // --------------------------------------------------------------------------------

   /**
    * Performs return code analysis of response message from a delete operation.
    *
    * @param   response        the response object obtained from the operation
    * @throws  TDeleteException  if any access failure is found
    */

   public void verifyDeleteResponse(TResponse response) throws TDeleteException
   {
      TAccessFailureException x = verify(response);
      if (x != null)
         throw new TDeleteException(x);
   }

   // --------------------------------------------------------------------------------

   /**
    * Performs return code analysis of response message from a query operation.
    *
    * @param   response        the response object obtained from the operation
    * @throws  TQueryException  if any access failure is found
    */

   public void verifyQueryResponse(TResponse response) throws TQueryException
   {
      TAccessFailureException x = verify(response);
      if (x != null)
         throw new TQueryException(x);
   }

   // --------------------------------------------------------------------------------

   /**
    * Performs return code analysis of response message from an X-Query operation.
    *
    * @param   response        the response object obtained from the operation
    * @throws  TXQueryException  if any access failure is found
    */

   public void verifyXQueryResponse(TResponse response) throws TXQueryException
   {
      TAccessFailureException x = verify(response);
      if (x != null)
         throw new TXQueryException(x);
   }

   // --------------------------------------------------------------------------------

   /**
    * Performs return code analysis of response message from a define operation.
    *
    * @param   response        the response object obtained from the operation
    * @throws  TDefineException  if any access failure is found
    */

   public void verifyDefineResponse(TResponse response) throws TDefineException
   {
      // Thrown as TDefineException, which TAbstractSchemaDefinitionAccessor.define relies on.
      TAccessFailureException x = verify(response);
      if (x != null)
         throw new TDefineException(x);
   }

   // --------------------------------------------------------------------------------

   /**
    * Performs return code analysis of response message from an undefine operation and throws an
    * exception if the response indicates any kind of access failure scenario.
    *
    * @param   response          the response object obtained from the operation
    * @throws  TUndefineException  if any access failure is found
    */

   public void verifyUndefineResponse(TResponse response) throws TUndefineException
   {
      TAccessFailureException x = verify(response);
      if (x != null)
         throw new TUndefineException(x);
   }

   // --------------------------------------------------------------------------------

   /**
    * Performs return code analysis of a response message returning a newly created access failure
    * exception if the response indicates any kind of access failure scenario; otherwise returns the
    * null reference.
    *
    * @param   response        the response object obtained from an access operation
    *
    * @return  the access failure exception or the null reference if no access failure is found
    */

   protected TAccessFailureException verify(TResponse response)
   {
      TAccessFailureException result = null;

      // Throws NullPointerException if the response or its return value is null.
      String returnValue = response.getReturnValue();
      // Only "0" and the empty string count as success; any other text, including " 0" or "00",
      // counts as failure. On failure the response must also be a TResponseHandle, or the cast
      // throws ClassCastException.
      if (!returnValue.equals("0") && !returnValue.equals(""))
         result = newAccessFailureException((TResponseHandle)response);
      return result;
   }

   // --------------------------------------------------------------------------------

   /**
    * Returns a new access failure exception created from the data provided from the given response
    * message.
    *
    * @param   response           response message corresposnding to the operation failure
    *
    * @return  TAccessFailureException access failure exception indicating an access failure
    */

   private TAccessFailureException newAccessFailureException(TResponseHandle response)
   {
      // The four message parts are copied as returned, without any check or conversion.
      String returnValue =  response.getReturnValue();
      String messageCode =  response.getMessageCode();
      String messageText =  response.getMessageText();
      String messageLine =  response.getMessageLine();
      return new TAccessFailureException(returnValue, messageCode, messageText, messageLine);
   }

   // --------------------------------------------------------------------------------

   private static TAccessFailureVerifier singleton = null;
}
