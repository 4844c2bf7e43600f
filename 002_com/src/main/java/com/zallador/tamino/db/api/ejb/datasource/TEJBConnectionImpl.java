/*
 * Wraps one Tamino connection for a container-managed data source and tracks whether its local
 * transaction is open. The constructor connects through the connection factory. startSession must
 * then bind a SQL connection, switch to local transaction mode and open the transaction. Only
 * while that transaction is open do the new...Accessor methods hand out accessors, and each one is
 * recorded in accessorList. commit and rollback end the transaction, invalidate every recorded
 * accessor and, unless opt is set, return the connection to auto-commit mode; a later startSession
 * reuses, rebuilds or refuses the open session depending on isolation level and lock wait mode.
 */
package com.zallador.tamino.db.api.ejb.datasource;

import com.zallador.common.instrumentation.logging.Level;
import com.zallador.common.instrumentation.logging.Logger;
import com.zallador.common.instrumentation.logging.LoggerFactory;
import com.zallador.common.instrumentation.logging.LoggerUtil;
import com.zallador.tamino.db.api.accessor.TAccessLocation;
import com.zallador.tamino.db.api.accessor.TAdministrationAccessor;
import com.zallador.tamino.db.api.accessor.TInvalidatableAccessor;
import com.zallador.tamino.db.api.accessor.TNonXMLObjectAccessor;
import com.zallador.tamino.db.api.accessor.TSchemaDefinition2Accessor;
import com.zallador.tamino.db.api.accessor.TSchemaDefinition3Accessor;
import com.zallador.tamino.db.api.accessor.TStreamAccessor;
import com.zallador.tamino.db.api.accessor.TSystemAccessor;
import com.zallador.tamino.db.api.accessor.TXMLObjectAccessor;
import com.zallador.tamino.db.api.connection.TConnectionFactory;
import com.zallador.tamino.db.api.connection.TIsolationLevel;
import com.zallador.tamino.db.api.connection.TLocalTransaction;
import com.zallador.tamino.db.api.connection.TLockwaitMode;
import com.zallador.tamino.db.api.connection.TServerNotAvailableException;
import com.zallador.tamino.db.api.connection.TTransactionException;
import com.zallador.tamino.db.api.connection.TTransactionModeChangeException;
import com.zallador.tamino.db.api.ejb.TEJBConnection;
import com.zallador.tamino.db.api.ejb.TEJBConnectionException;
import com.zallador.tamino.db.api.ejb.TEJBTransactionException;
import com.zallador.tamino.db.api.ejb.common.ErrorHandler;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;

/** Implementation of TEJBConnection using Tamino Common Layer API
  */
public class TEJBConnectionImpl implements TEJBConnection
{

 private final static String LOG_NAME = LoggerUtil.getThisClassName ();
 private static Logger logger = LoggerFactory.getLogger(LOG_NAME,"$Revision: 1.18 $");
 private   boolean verbose           = false;
 private   String  taminoUrl;

 private   boolean autoCommit            = false;

 // the session is transaction terminated
 //      after a successful (no exception) commit()
 //                           or rollback()
 //      and before startSession()
 //
 // accessors may only be created while the transaction is not terminated

 private boolean transactionTerminated = true;
 /**
  * Set only when the constructor's op argument equals "on"; it keeps the connection in local
  * transaction mode after commit or rollback, so the next startSession finds
  * usesLocalTransactionMode true and can reuse the session instead of opening a new one.
  */
 private boolean opt                   = false;

 private com.zallador.tamino.db.api.connection.TConnection tConnection;
 /**
  * Obtained from useLocalTransactionMode in startSession; commit, rollback and closeByContainer
  * act on it, so none of them can work before local transaction mode has been entered.
  */
 private TLocalTransaction tTransaction;
 /**
  * Supplied by startSession and closed by close; null before the first session and again after a
  * successful close.
  */
 private Connection sqlConnection;
 
 /**
  * Accessors handed out in the current session; null until the first startSession. Nothing can be
  * recorded earlier, because each accessor method first requires transactionTerminated to be
  * false, and only startSession clears it.
  */
 private ArrayList accessorList=null; 
 
 /**
  * construct and open a connection to Tamino.
  * 
  * @param taminoUrl  a Tamino server URL or a Tamino Embedded URL
  * @param user       e.g. TEST
  * @param passwd     e.g. TEST
  * @param op         e.g. "on"
  * 
  */
  
  public TEJBConnectionImpl(String taminoUrl, String user, String passwd,  String op)
                       throws  TEJBConnectionException
  {
  this.taminoUrl = taminoUrl ;
  // Any value other than exactly "on" (case-sensitive), including null, leaves opt false.
  if (op != null){      
	  if(op.equals("on"))
	      opt = true;
	      }
  trace("taminoUrl ="+taminoUrl);
  trace("user      ="+user);
  trace("opt       ="+op);
    try {
        TConnectionFactory fc =  TConnectionFactory.getInstance();
        trace("connection instantiated:"+fc.toString());
	// Only TServerNotAvailableException is wrapped into TEJBConnectionException; the password is
	// passed on but never traced.
	tConnection  = fc.newConnection(taminoUrl, user, passwd);
      }
    catch(TServerNotAvailableException ex) {
      trace("exception when instantiating connection");
      throw new TEJBConnectionException(ErrorHandler.getMessage("XTTEAE0011"),
                                        ex);
      }
    trace("connection established");
  }

  public TNonXMLObjectAccessor newNonXMLObjectAccessor(TAccessLocation al ) throws  TEJBTransactionException
  {
    // Each accessor factory follows the same steps: refuse with XTTEAE0007 when no transaction is
    // open, create the accessor on tConnection, then record it so commit or rollback can
    // invalidate it.
    if (transactionTerminated)
      throw new TEJBTransactionException(ErrorHandler.getMessage("XTTEAE0007"));
    TNonXMLObjectAccessor tnxa=tConnection.newNonXMLObjectAccessor(al);
    trace ("for invalidation: save object in arraylist");
    rememberAccessor(tnxa); 
    return tnxa;

  }

  public TXMLObjectAccessor newXMLObjectAccessor(TAccessLocation al, Object type)
               throws  TEJBTransactionException
  {
  if (transactionTerminated)
      throw new TEJBTransactionException(ErrorHandler.getMessage("XTTEAE0007"));
    TXMLObjectAccessor tx = tConnection.newXMLObjectAccessor(al,type);
    trace ("for invalidation: save object in arraylist");
    rememberAccessor(tx); 
    return tx;
  }

  public TSchemaDefinition2Accessor newSchemaDefinition2Accessor(Object o)
               throws  TEJBTransactionException
  {
    if (transactionTerminated)
      throw new TEJBTransactionException(ErrorHandler.getMessage("XTTEAE0007"));
    TSchemaDefinition2Accessor ts = tConnection.newSchemaDefinition2Accessor(o);
    trace ("for invalidation: save object in arraylist");
    rememberAccessor(ts); 
    return ts;
  }           

  public TSchemaDefinition3Accessor  newSchemaDefinition3Accessor(Object o)
      throws TEJBTransactionException
  {
    if (transactionTerminated)
      throw new TEJBTransactionException(ErrorHandler.getMessage("XTTEAE0007"));
    TSchemaDefinition3Accessor ts3d = tConnection.newSchemaDefinition3Accessor(o);
    trace ("for invalidation: save object in arraylist");
    rememberAccessor(ts3d);
    return ts3d;
  }

  public TStreamAccessor newStreamAccessor(TAccessLocation al)
               throws  TEJBTransactionException

  {
    if (transactionTerminated)
      throw new TEJBTransactionException(ErrorHandler.getMessage("XTTEAE0007"));
    TStreamAccessor tsa = tConnection.newStreamAccessor(al);
    trace ("for invalidation: save object in arraylist");
    rememberAccessor(tsa); 
    return tsa;
  }

  public TSystemAccessor newSystemAccessor()
               throws  TEJBTransactionException

  {
    if (transactionTerminated)
      throw new TEJBTransactionException(ErrorHandler.getMessage("XTTEAE0007"));
    TSystemAccessor ta = tConnection.newSystemAccessor();
    trace ("for invalidation: save object in arraylist");
    rememberAccessor(ta); 
    return ta;
   
    }

  public TAdministrationAccessor newAdministrationAccessor()
               throws  TEJBTransactionException

  {
    if (transactionTerminated)
      throw new TEJBTransactionException(ErrorHandler.getMessage("XTTEAE0007"));
    TAdministrationAccessor ta = tConnection.newAdministrationAccessor();
    trace ("for invalidation: save object in arraylist");
    rememberAccessor(ta); 
    return ta;
  }

  public TIsolationLevel getIsolationLevel()
  {
    return tConnection.getIsolationLevel();
  }

  public TLockwaitMode getLockwaitMode()
  {
    return tConnection.getLockwaitMode();
  }

  public void close() throws TEJBTransactionException
  {
    trace("close called");
    try
    {
     // Only the SQL connection from startSession is closed; tConnection stays open and keeps its
     // transaction mode, so a second close finds null and just traces.
     if (sqlConnection != null)
     {
      sqlConnection.close();
     }
     else
     {
      trace("sqlConnection is null, anybody has closed before, just continue");
     }
    }
    catch(SQLException ex)
    {
      trace("exception when close");
      throw new TEJBTransactionException(ErrorHandler.getMessage("XTTEAE0008"), ex);
    }
    trace("close passed");
    // Reached only when closing succeeded or there was nothing to close; after an SQLException the
    // reference is kept.
    sqlConnection=null;
  }

 protected void startSession(Connection conn,TLockwaitMode lwm, TIsolationLevel iLevel)
           throws TTransactionModeChangeException
 {
   this.sqlConnection=conn;
   trace("in startSession");
  trace("init ArrayList for invalidation");
  // Replacing the list drops accessors of the previous session, which commit or rollback already
  // invalidated.
  accessorList = new ArrayList(); 


   // Not yet in local mode: settings are applied before useLocalTransactionMode so the new session
   // opens with them, and a null argument leaves that setting unchanged.
   if (!tConnection.usesLocalTransactionMode())
    {
    trace("LocalTransaction mode is false, so set to true");
    if (lwm!= null)  
      { 
// set lockwaitmode 
      trace ("set lockwaitMode to "+lwm.toString());
      tConnection.setLockwaitMode(lwm);
      }
    
    if (iLevel!= null)  
      { 
// set isolationlevel 
      trace ("set isolationLevel to "+ iLevel.toString());
     tConnection.setIsolationLevel(iLevel);
      }
    
      tTransaction = tConnection.useLocalTransactionMode();
      trace ("got tamino transaction ");
    } 
    else
    {
// check for identical i-level and l-mode
  trace("a subsequent connection attempted.");
  trace("current isolationlevel: "+ tConnection.getIsolationLevel() +", new isolationlevel: "+ iLevel);
  trace("current lockwaitmode:   "+      tConnection.getLockwaitMode() +", new lockwaitmode:   "+      lwm);
  // The previous transaction has ended, so differing settings can still be applied by reconnecting
  // rather than by throwing.
  if (transactionTerminated) 
    {
    trace("existing connection is clean!");
      boolean okay = true;
      // A null request matches only a null current value: if an isolation level is set and iLevel
      // is null, okay becomes false and the session is rebuilt with the default.
      if (iLevel==null  && tConnection.getIsolationLevel() != null)
          okay=false;
      if (iLevel!=null  && ! iLevel.equals(tConnection.getIsolationLevel()))
          okay=false;
      if (lwm==null  && tConnection.getLockwaitMode() != null)
          okay=false;
      if (lwm!=null  && ! lwm.equals (tConnection.getLockwaitMode()))
          okay=false;

      if (okay == false)
         {
         trace ("existing connection does NOT have identical properties");
         // Leaving local mode ends the session, so the setters below take effect when
         // useLocalTransactionMode opens a new one.
         tConnection.useAutoCommitMode();  // now disconnect this connection
    
         // apply the requested properties (null sets the default back) and reconnect
         tConnection.setLockwaitMode(lwm);
         tConnection.setIsolationLevel(iLevel);
         trace ("open session, new connect issued, because isolation level and/or lockwaitmode changed.");
         tTransaction = tConnection.useLocalTransactionMode();
         }
      else
        trace ("open session, keep on using it, isolation level and lockwaitmode not changed.");
  }
else
  {trace("existing connection is not clean, we only accept identical isolation level/lockwait mode.");
    // check i-mode
    if (iLevel==null  && tConnection.getIsolationLevel() != null)
          throw new TTransactionModeChangeException("Default isolation level requested for already acquired connection.");
    // A transaction is still open, so settings cannot change; each of the same four mismatches,
    // including null against a set value, throws instead of reconnecting.
    if (iLevel!=null  && ! iLevel.equals(tConnection.getIsolationLevel()))
          throw new TTransactionModeChangeException("Different isolation level requested for already acquired connection.");
    if (lwm==null  && tConnection.getLockwaitMode() != null)
          throw new TTransactionModeChangeException("Default lock wait mode requested for already acquired connection.");
    if (lwm!=null  && ! lwm.equals (tConnection.getLockwaitMode()))
          throw new TTransactionModeChangeException("Different lock wait mode requested for already acquired connection.");
    trace ("session already running, keep on using it, isolation level and lockwaitmode not changed.");

} // end else
 }
 // Reached on every path that did not throw; if a check above throws, the flag keeps its previous
 // value.
 transactionTerminated = false;

}

 protected void closeByContainer()   throws TTransactionException,
                             TTransactionModeChangeException
 {
  // Rolls back whatever is open and leaves local mode regardless of opt; transactionTerminated and
  // the accessor list are left untouched here.
  if (tConnection.usesLocalTransactionMode())
   {
    tTransaction.rollback();
    tConnection.useAutoCommitMode();

  }

}

 protected void commit() throws TTransactionException,
                                TEJBTransactionException,
                                TTransactionModeChangeException
 {
  trace("in taminoEjbApi commit");
  // Order matters: commit, then invalidate, then leave local mode. transactionTerminated is set
  // only at the end, so if commit throws the transaction still counts as open and rollback remains
  // callable.
  if (!transactionTerminated)
   {
    trace ("call taminoApi commit");
    tTransaction.commit();
    trace ("call invalidate");
    invalidateAccessor();

// if not in opt mode -> go to autoCommit Mode
    if (opt == false)
     { 
     trace ("and disconnect");
     tConnection.useAutoCommitMode();
     }
    transactionTerminated = true;
    }
  else
    throw new TEJBTransactionException(ErrorHandler.getMessage("XTTEAE0007"));
}

 protected void rollback() throws TTransactionException,
                                  TEJBTransactionException,
                                  TTransactionModeChangeException
 {
  if (!transactionTerminated)
   {
   // Mirrors commit; a failing rollback also leaves transactionTerminated false.
   tTransaction.rollback();
   invalidateAccessor(); 


   if (opt == false)
     tConnection.useAutoCommitMode();

   transactionTerminated = true;
  }
  else
   throw new TEJBTransactionException(ErrorHandler.getMessage("XTTEAE0007"));
}

private void invalidateAccessor(){
trace ("invalidate() the accessor");
Object ao=null;
 // The list is read but not cleared, and null entries are skipped; entries stay until the next
 // startSession replaces the list.
 for (int index=0;index<accessorList.size();index++)
    {
    trace("index in ArrayList is: "+index);
    
    if ((ao=accessorList.get(index)) != null)
      {
      trace("at position "+index+" invalidate() accessor:"+ao.toString());
      ((TInvalidatableAccessor)ao).invalidate();
      }  
    
     }
trace("invalidate() the accessor done");
}

private void rememberAccessor(Object a){
trace ("remember accessor");
// The cast requires every accessor to implement TInvalidatableAccessor; otherwise a
// ClassCastException reaches the caller after the accessor was already created.
accessorList.add((TInvalidatableAccessor)a);
trace ("remember accessor done");

}

private void trace(String message) 
{

  // Trace messages are written at WARNING level, so they appear whenever warnings are logged.
  if (logger.isLoggable(Level.WARNING)) {
      logger.warning(message);
  }  
}

}
