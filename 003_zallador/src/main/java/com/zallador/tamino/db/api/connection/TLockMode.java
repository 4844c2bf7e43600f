package com.zallador.tamino.db.api.connection;

/** TLockMode represents the lock mode for data requests.<br/>
TLockMode is immutable.
 *
 */
public final class TLockMode
    {
///////////////////////////////////////////////////////////////////////////
// descriptive constants
    private String description;

    /**
     * The only instances are the three constants below.
     */
    private TLockMode(String description)
        {
        this.description=description;
        }
///////////////////////////////////////////////////////////////////////////
// the predefined modes
/** Locks are permitted for access request.
 */
    public static final TLockMode UNPROTECTED= new TLockMode("unprotected");
/** Locks (read locks) are not set during data request (but an explicit DOC_FETCH_REQUEST with lock mode SHARED gets a read lock in this case, of course).
 */
    public static final TLockMode SHARED= new TLockMode("shared");
/** Locks are not permitted for filter request.
 */
    public static final TLockMode PROTECTED= new TLockMode("protected");
///////////////////////////////////////////////////////////////////////////
// overrides

    public String toString()
        {
        return description;
        }
    /**
     * Two lock modes are equal when their descriptions match, and hashCode uses that same string.
     * toString returns the description.
     */
    public boolean equals(Object o)
        {
        if(o instanceof TLockMode)
            return description.equals(((TLockMode)o).description);
        return false;
        }
    public int hashCode()
        {
        return description.hashCode();
        }
    }
