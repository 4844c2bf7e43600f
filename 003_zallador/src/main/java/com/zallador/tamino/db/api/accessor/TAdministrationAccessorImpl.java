/*
 * Adapts a stream accessor for administration requests by forwarding a parameter string to its
 * admin call and returning the raw reply stream. During static initialisation, the system accessor
 * class is looked up by name once and kept in a shared static field. Both contract flags are read
 * for that class, not for this one.
 */
package com.zallador.tamino.db.api.accessor;

import com.zallador.common.instrumentation.contract.Postcondition;
import com.zallador.common.instrumentation.contract.Precondition;
import com.zallador.common.instrumentation.logging.Logger;
import com.zallador.common.instrumentation.logging.LoggerFactory;
import com.zallador.common.instrumentation.logging.LoggerUtil;
import com.zallador.tamino.db.api.io.TInputStream;
import com.zallador.tamino.db.api.response.TResponseBuilder;

public class TAdministrationAccessorImpl extends TAbstractAccessor implements TAdministrationAccessor {
  // the contract checks are configured for the system accessor class, which is resolved lazily
  private static final boolean PRE_CHECK = Precondition.isEnabled(TAdministrationAccessorImpl.systemAccessorImplClass == null
      ? (TAdministrationAccessorImpl.systemAccessorImplClass = classForName("com.zallador.tamino.db.api.accessor.TSystemAccessorImpl"))
      : TAdministrationAccessorImpl.systemAccessorImplClass);
  /**
   * The first initialiser has already filled the field, so this reuses it and the class lookup
   * runs only once.
   */
  private static final boolean POST_CHECK = Postcondition.isEnabled(TAdministrationAccessorImpl.systemAccessorImplClass == null
      ? (TAdministrationAccessorImpl.systemAccessorImplClass = classForName("com.zallador.tamino.db.api.accessor.TSystemAccessorImpl"))
      : TAdministrationAccessorImpl.systemAccessorImplClass);

  private static final String LOG_NAME = LoggerUtil.getThisClassName();
  private static Logger logger = LoggerFactory.getLogger(LOG_NAME, "$Revision: 1.3 $");

  private TStreamAccessor streamAccessor = null;
  /**
   * This field has no initialiser, so the value stored while PRE_CHECK is initialised is not reset
   * afterwards.
   */
  static Class systemAccessorImplClass;

  public TAdministrationAccessorImpl(TStreamAccessor streamAccessor, TResponseBuilder responseBuilder) {
    // The stream accessor must also be a TAbstractAccessor, or construction fails with a
    // ClassCastException.
    super((TAbstractAccessor) streamAccessor);

    this.streamAccessor = streamAccessor;
  }

  public TInputStream execute(String parameters) throws TAccessorException {
    return streamAccessor.admin(parameters);
  }

  static Class classForName(String name) {
    try {
      return Class.forName(name);
    } catch (ClassNotFoundException e) {
      // Turns the checked exception into an Error so the lookup can be called from static field
      // initialisers.
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
