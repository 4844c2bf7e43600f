package com.zallador.tamino.db.api.response;

import com.zallador.tamino.db.api.namespace.TInoNamespace;

/**
 * Bedienungsobjekt beim Sessions.
 */
public class TSessionContentItem implements TResponseContentItem {
  /** Specifier-string for this class' items */
  public static final String SPECIFIER = TSessionContentItem.class.getName();

  /** Creates new TSessionInfo, protected so only wrapper can instantiate */
  protected TSessionContentItem(final String _sessionId, final String _sessionKey) {
    // Null arguments stay null, and the "" field initializers are always overwritten here.
    // toString then prints the text null inside the attribute.
    this.sessionId = (_sessionId != null ? _sessionId : null);
    this.sessionKey = (_sessionKey != null ? _sessionKey : null);
  }

  /** Returns sessionID */
  public String getSessionId() {
    return sessionId;
  }

  /** Returns sessionKey */
  public String getSessionKey() {
    return sessionKey;
  }

  /**
   * Returns the content item as a formatted string, which look like the <sessionInfo/>
   * element.
   */
  public String toString() {
    StringBuffer buffer = new StringBuffer();
    buffer.append("<" + TInoNamespace.SESSION_INFO);
    buffer.append(" " + TInoNamespace.SESSION_ID.getQualifiedName() + "=\"" + sessionId + "\"");
    buffer.append(" " + TInoNamespace.SESSION_KEY.getQualifiedName() + "=\"" + sessionKey + "\"");
    buffer.append("/>");
    return buffer.toString();
  }

  private String sessionId = "";
  private String sessionKey = "";
}
