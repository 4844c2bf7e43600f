/*
 * Indexes the lines of a message content item by subject, the same way as the server echo wrapper.
 * It then returns the user or kernel time text, with the line's unit attribute appended when the
 * line has one.
 */
package com.zallador.tamino.db.api.response;

import com.zallador.tamino.db.api.namespace.TInoNamespace;

import java.util.HashMap;
import java.util.Map;

public class TServerTimeImpl implements TServerTime {
  public TServerTimeImpl(final TMessageContentItem _msgContItem) {
    messageLines = new HashMap();
    for (int ii = 0; ii < _msgContItem.getMessageLineSize(); ii++) {
      TMessageLineContentItem msgLineItem = _msgContItem.getMessageLine(ii);
      messageLines.put(msgLineItem.getSubject(), msgLineItem);
    }
  }

  public String getUserTime() {
    return getMessageText("User Time");
  }

  public String getKernelTime() {
    return getMessageText("Kernel Time");
  }

  private String getMessageText(final String _subject) {
    TMessageLineContentItem msgLineItem = (TMessageLineContentItem)messageLines.get(_subject);
    String text = msgLineItem.getText();
    // The unit is read through the qualified name of the ino unit attribute.
    String unit = msgLineItem.getAttribute(TInoNamespace.UNIT.getQualifiedName());

    // Unit-attr. is not always available
    if (unit != null && !unit.equals("")) {
      // For example, text "12" with unit "ms" gives "12 ms"; a null or empty unit returns just
      // "12".
      return text + " " + unit;
    }
    return text;
  }

  private Map messageLines = null;
}
