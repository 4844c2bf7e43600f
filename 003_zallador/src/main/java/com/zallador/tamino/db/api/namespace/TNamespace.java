package com.zallador.tamino.db.api.namespace;

/**
 * A namespace known to the API: its usual prefix and its URI.
 */
public interface TNamespace {

  /**
   * @return the prefix used for this namespace
   */
  public String getPrefix();

  /**
   * @return the URI of this namespace
   */
  public String getUri();

}
