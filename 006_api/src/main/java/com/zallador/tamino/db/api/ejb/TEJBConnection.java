package com.zallador.tamino.db.api.ejb;

import com.zallador.tamino.db.api.accessor.TAccessLocation;
import com.zallador.tamino.db.api.accessor.TAdministrationAccessor;
import com.zallador.tamino.db.api.accessor.TNonXMLObjectAccessor;
import com.zallador.tamino.db.api.accessor.TSchemaDefinition2Accessor;
import com.zallador.tamino.db.api.accessor.TSchemaDefinition3Accessor;
import com.zallador.tamino.db.api.accessor.TStreamAccessor;
import com.zallador.tamino.db.api.accessor.TSystemAccessor;
import com.zallador.tamino.db.api.accessor.TXMLObjectAccessor;
import com.zallador.tamino.db.api.connection.TIsolationLevel;
import com.zallador.tamino.db.api.connection.TLockwaitMode;

/**
 * Connection for getting accessors.
 * The functionality is equivalent to TConnection but allows additional
 * operations of special interest in the ejb context.
 *
 * @see TConnection
 */
public interface TEJBConnection {

  /**
   * Creates a new TStreamAccessor for the given access location.
   * The caller has to ensure that the database accessed by the
   * given access location is the same database as the one used to
   * create this instance of a TEJBConnection.
   * An exception is thrown if this caller violates this rule although
   * the caller is not forced to catch this exception.
   * 
   * @param accessLocation location to access
   * @return accessor for the given location using the jdbc connection
   * @see TAccessLocation
   * @see TStreamAccessor
   */
  public TStreamAccessor newStreamAccessor(TAccessLocation accessLocation)
  throws TEJBTransactionException;  
  
  /**
   * Creates a new TNonXMLObjectAccessor for the given access location.
   * The caller has to ensure that the database accessed by the
   * given access location is the same database as the one used to
   * create this instance of a TEJBConnection.
   * An exception is thrown if this caller violates this rule although
   * the caller is not forced to catch this exception.
   * 
   * @param accessLocation location to access
   * @return accessor for the given location using the jdbc connection
   * @see TAccessLocation
   * @see TNonXMLObjectAccessor
   */
  public TNonXMLObjectAccessor newNonXMLObjectAccessor(TAccessLocation accessLocation)
  throws TEJBTransactionException;
  
  /**
   * Creates a new TXMLObjectAccessor for the given access location and optional data object.
   * The caller has to ensure that the database accessed by the
   * given access location is the same database as the one used to
   * create this instance of a TEJBConnection.
   * An exception is thrown if this caller violates this rule although
   * the caller is not forced to catch this exception.
   * <br>
   * The TXMLObjectAccessor will use the connectionPool of the given <code>accessLocation</code> 
   * parameter, if this parameter is not null. Otherwise it will be created.
   * 
   * @param accessLocation location to access or null. If it is null the default access location
   *                       will be created with connection pooling enabled.
   * @param dataObject data object or null. If null, an appropriate default data object will be instantiated 
   * @return accessor for the given location and data object using
   *         the jdbc connection
   * @see TXMLObjectAccessor
   * @see TEJBConnectionFactory
   */
  public TXMLObjectAccessor newXMLObjectAccessor(TAccessLocation accessLocation, Object dataObject)
  throws TEJBTransactionException;  
  
  
  /**
   * Creates a new TSchemaDefinition2Accessor.
   * The caller has to ensure that the database accessed by the
   * underlying jdbc connection is the same database as the one used to
   * create this instance of a TEJBConnection.
   * An exception is thrown if this caller violates this rule although
   * the caller is not forced to catch this exception.
   *
   * @param dataObject data object to pass to the TSchemaDefinition2Accessor
   * @return TSchemaDefinition2Accessor object using the jdbc connection
   * @see TSchemaDefinition2Accessor
   */
  public TSchemaDefinition2Accessor newSchemaDefinition2Accessor(Object dataObject)
  throws TEJBTransactionException;

  /**
   * Creates a new TSchemaDefinition3Accessor.
   * The caller has to ensure that the database accessed by the
   * underlying jdbc connection is the same database as the one used to
   * create this instance of a TEJBConnection.
   * An exception is thrown if this caller violates this rule although
   * the caller is not forced to catch this exception.
   *
   * @param dataObject data object to pass to the TSchemaDefinition3Accessor
   * @return TSchemaDefinition3Accessor object using the jdbc connection
   * @see TSchemaDefinition3Accessor
   */
  public TSchemaDefinition3Accessor newSchemaDefinition3Accessor(Object dataObject)
  throws TEJBTransactionException;

  /**
   * Creates a new TSystemAccessor.
   * The caller has to ensure that the database accessed by the
   * underlying jdbc connection is the same database as the one used to
   * create this instance of a TEJBConnection.
   * An exception is thrown if this caller violates this rule although
   * the caller is not forced to catch this exception.
   *
   * @see TSystemAccessor
   */
  public TSystemAccessor newSystemAccessor()
  throws TEJBTransactionException;

  /**
   * Creates a new TAdministrationAccessor.
   * The caller has to ensure that the database accessed by the
   * underlying jdbc connection is the same database as the one used to
   * create this instance of a TEJBConnection.
   * An exception is thrown if this caller violates this rule although
   * the caller is not forced to catch this exception.
   * @see TAdministrationAccessor
   */
  public TAdministrationAccessor newAdministrationAccessor()
  throws TEJBTransactionException;
  
  /**
   * Returns the isolation level as given at construction time 
   * or null if the isolation level had not been set at construction time.
   * <p>
   * Note: There exists no method for changing the isolation level or the lockwait mode.
   * Although the connection assumes that the isolation level and the lockwait mode 
   * has not changed during usage, this has to be guaranteed by the user of this class.
   * Note: the user of this class has to ensure that if the isolation level or the lockwait mode
   * has already been set subsequently to connection creation and transaction begin time, 
   * that the isolation level and the lockwait mode are equal. Otherwise it is undefined 
   * which setting will take effect.
   *
   * @return the mode used to connect to the database.
   * @see TIsolationLevel
   */
  public TIsolationLevel getIsolationLevel();
   
 /**
   * Returns the lockwait mode as given at construction time 
   * or null if the lockwait mode had not been set at construction time.
   * <p>
   * Note: There exists no method for changing the isolation level or the lockwait mode.
   * Although the connection assumes that the isolation level and the lockwait mode 
   * has not changed during usage, this has to be guaranteed by the user of this class.
   * Note: the user of this class has to ensure that if the isolation level or the lockwait mode
   * has already been set subsequently to connection creation and transaction begin time, 
   * that the isolation level and the lockwait mode are equal. Otherwise it is undefined 
   * which setting will take effect.

   *
   * @return the mode used to connect to the database.
   * @see TLockwaitMode
   */
  public TLockwaitMode getLockwaitMode();

  /**
   * Performs the following steps to close the connection without performing
   * any data changes to the database.
   * Even in case of an exception steps starting with the second step will be
   * performed.
   * <ol>
   * <li> rollback all changes
   * <li> close all created connection objects
   * <li> set all internal references to
   *      connection objects to null to guarantee that exceptions
   *      will be thrown if further usage of a connection is attempted.
   * </ol>
   * @throws TEJBTransactionException if an exception has been caught during processing.
   */
  public void close() throws TEJBTransactionException;
}
