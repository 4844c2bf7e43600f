package com.zallador.tamino.db.api.connection;

/** TLockwaitMode represents the lockwait mode for a connection.<br/>
TLockwaitMode is immutable.
 *
 */
public final class TLockwaitMode
    {
///////////////////////////////////////////////////////////////////////////
// representing strings
    private String description;

    /**
     * The only instances are YES and NO.
     */
    private TLockwaitMode(String description)
        {
        this.description=description;
        }
///////////////////////////////////////////////////////////////////////////
// the predefined lock waiting modes
/** If a requested record (document) is locked, wait for the lock to be released
	before execution.
*/
    public static final TLockwaitMode YES= new TLockwaitMode("yes");

/** If a requested record (document) is locked, do not wait for the lock to be
	released before execution (fail immediately).
*/
    public static final TLockwaitMode NO = new TLockwaitMode("no");
 
///////////////////////////////////////////////////////////////////////////
// overrides

    public String toString()
        {
        return description;
        }
    /**
     * Equality and hash code both come from the description string, which toString also returns.
     */
    public boolean equals(Object o)
        {
        if(o instanceof TLockwaitMode)
            return description.equals(((TLockwaitMode)o).description);
        return false;
        }
    public int hashCode()
        {
        return description.hashCode();
        }

    }
