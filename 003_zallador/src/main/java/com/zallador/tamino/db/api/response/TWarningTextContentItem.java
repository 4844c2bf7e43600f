package com.zallador.tamino.db.api.response;

import com.zallador.tamino.db.api.namespace.TInoNamespace;

/**
 * Hier wird das Element <code>&lt;warning-text&gt;</code> ... <code>&lt;/warning-text&gt;</code> in das Warning Objekt geschrieben.
 * @invariant beide Felder sind nicht null
 */

public class TWarningTextContentItem implements TResponseContentItem {
  /** Specifier-string for this class' items */
  public static final String SPECIFIER = TWarningTextContentItem.class.getName();

  /** Erzeugt ein TWarningTextContentItem */
  protected TWarningTextContentItem(final String _code, final String _text) {
    // Both values are turned into "" when null, so getCode and getText never return null.
    code = (_code != null ? _code : "");
    text = (_text != null ? _text : "");
  }

  /** Gibt den Fehler-Code. */
  public String getCode() {
    return code;
  }

  /** Gibt den Fehler-Text. */
  public String getText() {
    return text;
  }

  /**
   * Returns the content item as a formatted string, which look like the <warning-text> element.
   */
  public String toString() {
    // Code and text are inserted without escaping. The code becomes an attribute and the text
    // becomes element content.
    StringBuffer buffer = new StringBuffer();
    buffer.append("<" + TInoNamespace.WARNING_TEXT.getQualifiedName());
    buffer.append(" " + TInoNamespace.CODE.getQualifiedName() + "=\"" + code + "\">");
    buffer.append(text);
    buffer.append("</" + TInoNamespace.WARNING_TEXT.getQualifiedName() + ">");
    return buffer.toString();
  }

  private String code = "";
  private String text = "";
}
