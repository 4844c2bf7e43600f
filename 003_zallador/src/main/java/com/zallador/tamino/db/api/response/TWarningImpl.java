package com.zallador.tamino.db.api.response;

/**
 * Stellt einen TReturnWarning Fehler dar.
 * <p>
 * Es sind Besonderheiten aufgetreten, die aber dennoch verarbeitet wurden.
 */
public class TWarningImpl implements TWarning {

  /**
   * Erzeugt ein TWarning Objekt mit den aus dem Response bzw. Request
   * Daten
   * @param _warning der Fehler
   */
  public TWarningImpl(final TWarningContentItem _warning) {
    // The item is kept as given, and every getter reads through to it. A null item makes each
    // getter throw NullPointerException.
    warningContentItem = _warning;
  }

  /**
   * Bestimmt den Fehlerwert, der dem Fehler zugeordnet ist.
   * @return der Fehlerwert
   */
  public String getReturnValue() {
    return warningContentItem.getReturnValue();
  }

  /**
   * Bestimmt den Fehlercode zu Fehler.
   * @return der Fehlercode
   */
  public String getCode() {
    // Requires the item to hold a warning text, or NullPointerException is thrown. The same holds
    // for getText.
    return warningContentItem.getWarningText().getCode();
  }

  /**
   * Liefert den Fehlertext.
   * @return der Fehlertext
   */
  public String getText() {
    return warningContentItem.getWarningText().getText();
  }

  /**
   * Prüft, ob die Fehlermeldung auch die Zeile enthält, in der der Fehler aufgetreten ist.
   * @return <code>true</code> wenn eine Zeile bekannt ist, sonst <code>false</code>
   */
  public boolean hasLine() {
    return warningContentItem.getWarningLine() != null;
  }

  /**
   * Liefert die Zeile, in der der Fehler geworfen wurde, bzw. entdeckt worden ist,
   * oder "" wenn keine bekannt ist.
   * In <code>hasLine()</code> kann abgefragt werden, ob hierzu Informationen vorliegen.
   */
  public String getLine() {
    // Returns "" when there is no line. Use hasLine to tell that apart from an empty line.
    return (warningContentItem.getWarningLine() != null
      ? warningContentItem.getWarningLine().getLine()
      : "");
  }

  private TWarningContentItem warningContentItem;
}
