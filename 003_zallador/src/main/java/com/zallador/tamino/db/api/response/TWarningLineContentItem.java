package com.zallador.tamino.db.api.response;

import com.zallador.tamino.db.api.namespace.TInoNamespace;

/**
 * Hier wird das Element <code>&lt;warning-line&gt;</code> ... <code>&lt;/warning-line&gt;</code> in das Warning Objekt geschrieben, wenn enthalten.
 * @invariant Felder sind nicht null, wenn diese Objekt vorliegt
 */

public class TWarningLineContentItem implements TResponseContentItem {
  /** Specifier-string for this class' items */
  public static final String SPECIFIER = TWarningLineContentItem.class.getName();

  /**
   * Erzeugt ein TWarningLineContentItem
   */
  protected TWarningLineContentItem(final String _lineContent) {
    // Null becomes "", so getLine never returns null.
    line = (_lineContent != null ? _lineContent : "");
  }

  /**
   * Gibt die Zeile, in der der Fehler aufgetreten ist.
   */
  public String getLine() {
    return line;
  }

  /**
   * Returns the content item as a formatted string, which look like the
   * <warning-line> element.
   */
  public String toString() {
    // The line is inserted without escaping, so markup characters in it appear as they are.
    StringBuffer buffer = new StringBuffer();
    buffer.append("<" + TInoNamespace.WARNING_LINE.getQualifiedName() + ">");
    buffer.append(line);
    buffer.append("</" + TInoNamespace.WARNING_LINE.getQualifiedName() + ">");
    return buffer.toString();
  }

  private String line = "";
}
