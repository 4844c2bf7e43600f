package com.zallador.tamino.db.api.response;

import com.zallador.tamino.db.api.common.TException;
import com.zallador.tamino.db.api.message.TResourceId;

import java.util.Locale;

/**
 * Exception, die auftritt, wenn der Response-Stream nicht interpretiert werden kann.
 */
public class TStreamInterpretException extends TException {

  /** Erzeugt eine TStreamInterpretException
   * @param _text Text der Exception
   * @param _loc Lokalisierung
   */
  public TStreamInterpretException(final String _text, final Locale _loc) {
    super(_text, _loc);
  }

  /** Erzeugt eine TStreamInterpretException
   * @param _text Text der Exception
   * @param _prev Vor-Exception
   * @param _loc Lokalisierung
   */
  public TStreamInterpretException(final String _text, final Exception _prev, final Locale _loc) {
    super(_text, _prev, _loc);
  }

  /** Erzeugt eine TStreamInterpretException
   * @param _prev Vor-Exception
   * @param _loc Lokalisierung
   */
  public TStreamInterpretException(final Exception _prev, final Locale _loc) {
    super(_prev, _loc);
  }

  /** Erzeugt eine TStreamInterpretException
   * @param _key Ressource-Id des Textes der Exception
   * @param _loc Lokalisierung
   */
  public TStreamInterpretException(final TResourceId _key, final Locale _loc) {
    // The resource id is resolved to its message text at construction, and the locale is passed on
    // separately. A null key throws NullPointerException before the superclass runs.
    super(_key.getResourceMessage().getMessageContent(), _loc);
  }

  /** Erzeugt eine TStreamInterpretException
   * @param _key Ressource-Id des Textes der Exception
   * @param _prev Vor-Exception
   * @param _loc Lokalisierung
   */
  public TStreamInterpretException(final TResourceId _key,
                                   final Exception _prev,
                                   final Locale _loc) {
    // Same as above, with the cause kept as the previous exception.
    super(_key.getResourceMessage().getMessageContent(), _prev, _loc);
  }

  /** Erzeugt eine TStreamInterpretException
   * @param _key Ressource-Id des Textes der Exception
   * @param _prev Vor-Exception
   */
  public TStreamInterpretException(final TResourceId _key, final Exception _prev) {
    super(_key, _prev);
  }

  /** ID für Serialisierung  */
  private static final long serialVersionUID = 1L;

}
