package com.zallador.tamino.db.api.io;

import com.zallador.tamino.db.api.common.TException;
import com.zallador.tamino.db.api.message.TResourceId;

import java.util.Locale;

/**
 * <p>is thrown when a {@link com.zallador.tamino.db.api.io.TStreamable}
 * cannot be written correctly.</p>
 */
public class TStreamWriteException
    extends TException {

    // --) CLASS VARIABLES ----------------------------------------------

    /**
     * <i>Required by serializable classes</i>
     */
    private static final long serialVersionUID = 1;

    // --) CONSTRUCTORS ---------------------------------------------------

    /**
     * creates a new exception with a exception message, a nested
     * <code>java.lang.Exception</code> and a locale object.
     *
     * <DL COMPACT>
     *     <DT><B>Parameter of aNestedException</B>
     *     <DD>nested <code>java.lang.Exception</code> that is the reason
     *         of this exception
     *     <DT><B>Parameter of aMessage</B>
     *     <DD>exception message, may be ended by a new line to append a
     *         specified nested exception message
     *     <DT><B>Parameter of aLocale</B>
     *     <DD>locale object to specify local of exception message
     * </DL>
     */
    public TStreamWriteException (final String       aMessage,
			      final Exception    aNestedException,
                              final Locale       aLocale) {
        // All message, nesting and locale handling is left to TException. This type only lets
        // callers catch write failures apart from other TExceptions, including read failures.
        super(aMessage, aNestedException, aLocale);
    }

    /**
	 * creates a new exception with a nested
	 * <code>java.lang.Exception</code> and a locale object.
     *
     * <DL COMPACT>
     *     <DT><B>Parameter of aNestedException</B>
     *     <DD>nested <code>java.lang.Exception</code> that is the reason
     *         of this exception
     *     <DT><B>Parameter of aLocale</B>
     *     <DD>locale object to specify local of exception message
     * </DL>
     */
    public TStreamWriteException (final Exception    aNestedException,
                              final Locale       aLocale) {
		// Same as above, but without a message of its own.
		super(aNestedException, aLocale);
    }

    /**
	 * creates a new exception with a exception message and a locale object.
     *
     * <DL COMPACT>
     *     <DT><B>Parameter of aMessage</B>
     *     <DD>exception message, may be ended by a new line to append a
     *         specified nested exception message
     *     <DT><B>Parameter of aLocale</B>
     *     <DD>locale object to specify local of exception message
     * </DL>
     */
    public TStreamWriteException(final String       aMessage,
                             final Locale       aLocale) {
        // Same as above, but without a nested exception.
        super(aMessage, aLocale);
    }

    /**
     * The message is the one identified by resourceId, with the nested exception attached and the
     * locale for its text.
     */
    public TStreamWriteException(final TResourceId resourceId,
	                             final Exception  aNestedException,
                                 final Locale     aLocale) {
        super(resourceId, aNestedException, aLocale);
    }

    // --) IMPLEMENTATION -------------------------------------------------

    /**
	 * creates a new exception with a special exception message identified by
	 * resourceId.
     *
     * <DL COMPACT>
     *     <DT><B>Parameter of resourceId</B>
     *     <DD>the resource id of the exception message
     *     <DT><B>Parameter of aLocale</B>
     *     <DD>locale object to specify local of exception message
     * </DL>
     */
    public TStreamWriteException(final TResourceId resourceId,
                             final Locale      aLocale) {
    	// Same as the constructor above, but without a nested exception.
    	super(resourceId, aLocale);
    }
}
