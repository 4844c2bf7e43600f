package com.zallador.tamino.db.api.connection;

import com.zallador.tamino.db.api.invocation.TInvocationException;
import com.zallador.tamino.db.api.invocation.TInvocationFactory;

/**
 * This class is used for the creation of connections to Tamino.
 * <p>
 */
public class TConnectionFactory {
  /**
   * Provides the instance of this TConnectionFactory class.
   *
   * @return The instance of this TConnectionFactory class.
   */
  public static TConnectionFactory getInstance() {
    // A single instance is created eagerly. getInstance always returns it, even though the
    // protected constructor allows subclasses.
    return singleton;
  }

  /**
   * Creates a new connection to the Tamino database instance, which is available from the given url.
   *
   * @param databaseURI  Valid URL to a Tamino server instance.
   *
   * @return A new connection object to a Tamino database differentiated by the given <code>databaseURI</code>.
   *
   * @throws TServerNotAvailableException  No connection can be established due to invalid parameter.
   */
  public TConnection newConnection(String databaseURI) throws TServerNotAvailableException {
    try {
      // Each call creates a new invocation and connection; nothing is pooled or reused.
      return new TConnectionImpl(TInvocationFactory.getInstance().newInvocation(databaseURI));
    } catch (TInvocationException invocationException) {
      // The invocation failure is kept as the nested exception, so getDeepestException still
      // reaches the original cause.
      throw new TServerNotAvailableException("Server Not Available!", invocationException);
    }
  }

  /**
   * Creates a new connection to the Tamino database instance, which is available from the given url.
   * The additional parameters identify and authenticate a client at the Tamino server.
   *
   * @param databaseURI  Valid URL to a Tamino server instance.
   * @param userId       User name for the client, which want to use the Tamino server under this account.
   * @param password     Password for the client, which want to use the Tamino server under this account.
   *
   * @return A new connection object to a Tamino database differentiated by the given <code>databaseURI</code>.
   *
   * @throws TServerNotAvailableException  No connection can be established due to invalid parameter.
   */
  public TConnection newConnection(String databaseURI, String userId, String password) throws TServerNotAvailableException {
    try {
      // The credentials are passed unchanged to the invocation factory.
      return new TConnectionImpl(TInvocationFactory.getInstance().newInvocation(databaseURI, userId, password));
    } catch (TInvocationException invocationException) {
      throw new TServerNotAvailableException("Server Not Available!", invocationException);
    }
  }

  // Protected Constructor
  protected TConnectionFactory() {
  }


  // Class variables
  private static TConnectionFactory singleton = new TConnectionFactory();
}
