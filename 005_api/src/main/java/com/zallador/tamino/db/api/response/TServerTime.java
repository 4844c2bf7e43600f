package com.zallador.tamino.db.api.response;

/**
 * Each time is returned as text, with its unit appended when one is given.
 */
public interface TServerTime
{
    /** Returns the user time, e.g. <code>181432 ms</code>.
    @return user time
    */
	public String getUserTime();

    
    /** Returns the kernel time.
	@return kernel time
    */
	public String getKernelTime();
}
