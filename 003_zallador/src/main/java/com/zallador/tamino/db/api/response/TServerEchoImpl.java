/*
 * Wraps a message content item and indexes its message lines by subject. Each public getter
 * returns the text of the line whose subject equals a fixed label, such as "Request Method".
 */
package com.zallador.tamino.db.api.response;

import java.util.HashMap;
import java.util.Map;

public class TServerEchoImpl implements TServerEcho {
  public TServerEchoImpl(final TMessageContentItem _msgContItem) {
    messageLines = new HashMap();
    for (int ii = 0; ii < _msgContItem.getMessageLineSize(); ii++) {
      TMessageLineContentItem msgLineItem = _msgContItem.getMessageLine(ii);
      // If two lines share a subject, the later one replaces the earlier one in the map.
      messageLines.put(msgLineItem.getSubject(), msgLineItem);
    }
  }

  public String getAuthenticatedUserID() {
    return getMessageText("Authenticated User ID");
  }

  public String getAuthenticationType() {
    return getMessageText("Authentication Type");
  }

  public String getRequestMethod() {
    return getMessageText("Request Method");
  }

  public String getClientsIPAddress() {
    return getMessageText("Client's IP address");
  }

  public String getClientsDNSName() {
    return getMessageText("Client's DNS name");
  }

  public String getWebserversHostname() {
    return getMessageText("Webserver's hostname");
  }

  public String getServerSoftware() {
    return getMessageText("Server Software");
  }

  public String getAcceptCharset() {
    return getMessageText("Accept-Charset");
  }

  public String getAcceptLanguage() {
    return getMessageText("Accept-Language");
  }

  /**
   * The caller must make sure the message has a line with exactly this subject, since the lookup
   * is an exact, case-sensitive match on the key.
   */
  private String getMessageText(final String _subject) {
    return ((TMessageLineContentItem)messageLines.get(_subject)).getText();
  }

  private Map messageLines = null;
}
