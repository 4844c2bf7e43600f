package com.zallador.tamino.db.api.connection;

import com.zallador.tamino.db.api.command.TCommandParameter;
import com.zallador.tamino.db.api.command.TCommandParameterValue;
import com.zallador.tamino.db.api.command.TCommandStatement;

/**
 * Specifies an XA local, a global or a multi database transaction.
 */
public class TGlobalTransactionSpecifier
{
  /**
   * User transaction v1.0 specifier.
   * 
   * @param globalTransactionId The UTX transaction id create by the specific utx implementation. Actually an UTXUrl.
   * @exception IllegalArgumentException Specification contains one or more arguments that are not valid.
   */
  public TGlobalTransactionSpecifier(Object globalTransactionId)
  {
    // Without a completion no ON_2PC_COMPLETION parameter is written, and toString reports the
    // completion as default.
    this(globalTransactionId, null);
  }

	/**
	 * User transaction v1.0 specifier.
	 * 
	 * @param globalTransactionId The UTX transaction id create by the specific utx implementation.
	 * @param completion
	 * @exception IllegalArgumentException Specification contains one or more arguments that are not valid.
	 */
	public TGlobalTransactionSpecifier(Object globalTransactionId, TCompletion completion)
	{
		// Exactly one of utxTransactionId and tipTransactionId ends up set, or the constructor
		// throws. A null id fails with NullPointerException at getClass().
		this.completion = completion;
		// The result of the type check is not evaluated; only the availability of the id class decides.
		try 
		{
			globalTransactionId.getClass().isInstance(Class.forName(UTX_TRANSACTION_ID_CLASS_NAME));
			utxTransactionId = globalTransactionId;
		} 
		catch (ClassNotFoundException cnfe)
		{
			// Reached only when the UTX id class cannot be loaded; the TIP class is then tried the
			// same way.
			try 
			{
				globalTransactionId.getClass().isInstance(Class.forName(TIP_TRANSACTION_ID_CLASS_NAME));
				tipTransactionId = globalTransactionId;
			} 
			catch (ClassNotFoundException cnfe2)
			{
				// Neither id class could be loaded, so the id is assigned to neither kind.
				throw new IllegalArgumentException();
			}
		}
	}

  /**
   * Writes specifier data to the given header, which is part of a command statement.
   *
   * @param commandStatement       The command statement to write this object to.
   */
  public void writeTo(TCommandStatement commandStatement)
  {
    // The UTX id takes precedence when set, and its toString() becomes the parameter value.
    if(utxTransactionId != null)
    {
      String transactionInfo = utxTransactionId.toString();
      commandStatement.addCommandParameter(TCommandParameter.UTX_TRANSACTION, new TCommandParameterValue(transactionInfo));
    } else if(tipTransactionId != null)
    {
      String transactionInfo ="what ever";
      commandStatement.addCommandParameter(TCommandParameter.TIP_TRANSACTION, new TCommandParameterValue(transactionInfo));
    }
    //else multidb transaction id

    if(completion != null) completion.writeTo(commandStatement);
  }

  public String toString()
  {
    String utxTransactionIdInfo = utxTransactionId != null ? utxTransactionId.toString() : "null";
    String tipTransactionIdInfo = tipTransactionId != null ? tipTransactionId.toString() : "null";
    String completionInfo = completion != null ? completion.toString() : "default";
    return new StringBuffer("GlobalTransactionModeSpecifier: ").append("UTX:").append(utxTransactionIdInfo).append(", ").append("TIP:").append(tipTransactionIdInfo.toString()).append(", ").append("Completion:").append(completionInfo).toString();
  }

  /**
   * Type-safe enumeration: the private constructor limits instances to KEEP_ALIVE and DESTROY,
   * whose description becomes the ON_2PC_COMPLETION value.
   */
  public static class TCompletion
  {
    public void writeTo(TCommandStatement commandStatement)
    {
      commandStatement.addCommandParameter(TCommandParameter.ON_2PC_COMPLETION, new TCommandParameterValue(completion));
    }

    public static final TCompletion KEEP_ALIVE = new TCompletion("Keep Alive");
    public static final TCompletion DESTROY = new TCompletion("Destroy");

    //
    // Private region
    //
    private TCompletion(String completion)
    {
      this.completion = completion;
    }

    private String completion = "";
  }

	//
	// Instance variables
	//
	private Object tipTransactionId = null;
  private Object utxTransactionId = null;

  private TCompletion completion = null;

  //
  // Static variables
  //
  private static final String TIP_TRANSACTION_ID_CLASS_NAME = "Currently unknown";
  private static final String UTX_TRANSACTION_ID_CLASS_NAME = "com.zallador.utx.UTXUrl";

}
