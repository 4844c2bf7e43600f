package com.zallador.tamino.db.api.response;

import com.zallador.tamino.db.api.namespace.TInoNamespace;

/**
 * Wird vom Typ TTimeInfo benötigt.
 * @invariant wenn kein Datum gedruckt wird, so ist trotzdem ein Leerstring drin
 */
public class TTimeContentItem implements TResponseContentItem {
  /** Specifier-string for this class' items */
  public static final String SPECIFIER = TTimeContentItem.class.getName();

  /**
   * Erzeugt ein TTimeInfo; <code>null</code>-Werte werden zu Leerstrings.
   * @param _date Datum
   * @param _time Uhrzeit
   * @param _duration Dauer
   */
  protected TTimeContentItem(final String _date, final String _time, final String _duration) {
    // Null becomes "", so the getters never return null, as the class invariant states.
    date = (_date != null ? _date : "");
    time = (_time != null ? _time : "");
    duration = (_duration != null ? _duration : "");
  }

  /**
   * Gibt das Datum
   * @return Das Datum oder "" wenn kein Datum gedruckt wird.
   */
  public String getDate() {
    return date;
  }

  /**
   * Gibt die Uhrzeit
   * @return Die Uhrzeit.
   */
  public String getTime() {
    return time;
  }

  /**
   * Gibt die Dauer
   * @return Die Dauer.
   */
  public String getDuration() {
    return duration;
  }

  /**
   * Returns the content item as a formatted string.
   */
  public String toString() {
    StringBuffer buffer = new StringBuffer();
    // Attributes are written in the order date, time, duration. Unlike the other items, the
    // element gets an explicit closing tag and a trailing newline.
    buffer.append("<" + TInoNamespace.TIME_INFO.getQualifiedName() + " ");
    buffer.append(" " + TInoNamespace.DATE.getQualifiedName() + "=\"" + date + "\"");
    buffer.append(" " + TInoNamespace.TIME.getQualifiedName() + "=\"" + time + "\"");
    buffer.append(" " + TInoNamespace.DURATION.getQualifiedName() + "=\"" + duration + "\"");
    buffer.append("></" + TInoNamespace.TIME_INFO.getQualifiedName() + ">\n");
    return buffer.toString();
  }

  private String date = "";
  private String time = "";
  private String duration = "";
}
