package com.zallador.tamino.db.api.response;

import com.zallador.tamino.db.api.namespace.TInoNamespace;

/**
 * Warning mit dem im Attribut <b>Return-Value</b> enthaltenen Fehlerwert und einem
 * Objekt, welches detailliertere Informationen über diesen Fehler enthält.
 * @invariant all Strings are non-null
 */
public class TWarningContentItem implements TResponseContentItem {
  /** Specifier-string for this class' items */
  public static final String SPECIFIER = TWarningContentItem.class.getName();

  /** Erzeugt ein Warning */
  protected TWarningContentItem(final String _rv,
                                final TWarningTextContentItem _text,
                                final TWarningLineContentItem _line) {
    // Only the return value is turned into "". Text and line are stored as given. A null line
    // means no line is known.
    returnValue = (_rv != null ? _rv : "");
    warningLine = _line;
    warningText = _text;
  }

  /** Liefert den in diesem Warning-Objekt abgespeicherten Fehlerwert. */
  public String getReturnValue() {
    return returnValue;
  }

  /** Liefert WarningText */
  public TWarningTextContentItem getWarningText() {
    return warningText;
  }

  /** Liefert WarningLine */
  public TWarningLineContentItem getWarningLine() {
    return warningLine;
  }

  /**
   * Returns the content item as a formatted string, which look like the <warning/>
   * element.
   */
  public String toString() {
    StringBuffer buffer = new StringBuffer("<");
    buffer.append(TInoNamespace.WARNING.getQualifiedName() + " ");
    buffer.append(TInoNamespace.RETURN_VALUE.getQualifiedName() + "=\"" + getReturnValue() + "\">\n");
    // A null warning text prints as the text null. A null line is left out entirely.
    buffer.append("  " + getWarningText() + "\n");
    if (getWarningLine() != null) {
      buffer.append("  " + getWarningLine() + "\n");
    }
    buffer.append("</" + TInoNamespace.WARNING.getQualifiedName() + ">");
    return buffer.toString();
  }

  private String returnValue = "";
  private TWarningTextContentItem warningText = null;
  private TWarningLineContentItem warningLine = null;
}
