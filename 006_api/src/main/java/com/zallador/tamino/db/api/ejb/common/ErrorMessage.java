/*
 * Holds the string keys that TConnection passes to ErrorHandler.getMessage to fetch error text;
 * each constant is a key into the error message bundle.
 */
package com.zallador.tamino.db.api.ejb.common;

public final class ErrorMessage
{
  // all error messages which are used in EJB API Implementation
  public static final String MessageNotAvailable = "XTTEAI0000";

  /**
   * ConnectFailed wraps a constructor failure, while CommitFailed and RollbackFailed wrap a
   * TTransactionException thrown in commit or rollback.
   */
  public static final String ConnectFailed = "XTTEAE0001";
  public static final String CommitFailed = "XTTEAE0002";
  public static final String RollbackFailed = "XTTEAE0003";
  public static final String CommunicationError = "XTTEAE0004";

  public static final String CommitReqBegin = "XTTEAE0005";
  public static final String RollbackReqBegin = "XTTEAE0006";
  public static final String NoTransaction= "XTTEAE0007";
  public static final String CloseFailed = "XTTEAE0008";
  
  /**
   * TaminoConnectionEx is used by getTEJBConnection, TaminoTransactionEx by close, and
   * TaminoCommunicationEx for a transaction mode change in commit, rollback or close.
   */
  public static final String TaminoConnectionEx = "XTTEAE0009";
  public static final String TaminoTransactionEx = "XTTEAE0010";
  public static final String TaminoCommunicationEx = "XTTEAE0011";
  
  public static final String UserNotSpecified = "XTTEAE0012";
  public static final String PasswordNotSpecified = "XTTEAE0013";
  
  public static final String LookupFailed = "XTTEAE0014";
  public static final String NoValidTaminoURL = "XTTEAE0015";
}
