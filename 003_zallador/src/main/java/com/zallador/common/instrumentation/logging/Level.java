package com.zallador.common.instrumentation.logging;

/**
 * The Level class defines a set of standard logging levels.
 * 
 *  
 * @filesource
 */
public class Level
{
	/** 
	 * OFF is a special level that can be used to turn off logging.
	 */
	public static final int OFF = 0;
	
	/** 
	 * SEVERE is a message level indicating a serious failure. In general SEVERE messages should describe events that are of considerable importance and which will prevent normal program execution. They should be reasonably intelligible to end users and to system administrators.
	 */
    public static final int SEVERE = 200;
	
	/** 
	 * WARNING is a message level indicating a potential problem. In general WARNING messages should describe events that will be of interest to end users or system managers, or which indicate potential problems.
	 */

    public static final int WARNING = 300;

    /** 
	 * INFO is a message level for informational messages. Typically INFO messages will be written to the console or its equivalent. So the INFO level should only be used for reasonably significant messages that will make sense to end users and system admins.
	 */
    public static final int INFO = 400;
    
    /** 
	 * CONFIG is a message level for static configuration messages. 
	 * CONFIG messages are intended to provide a variety of static configuration information,
	 * to assist in debugging problems that may be associated with a particular configuration. 
	 * For example, CONFIG message might include the CPU type, the graphics depth, 
	 * the GUI look-and-feel, etc.
	 */
    public static final int CONFIG= 500;

    /** 
	 * FINE is a message level providing tracing information. All of FINE, FINER, and FINEST are intended for relatively detailed tracing. 
	 * The exact meaning of the three levels will vary between subsystems, but in general, FINEST should be used for the most voluminous detailed output, 
	 * FINER for somewhat less detailed output, and FINE for the lowest volume (and most important) messages.
	 * In general the FINE level should be used for information that will be broadly useful to developers of components using a package.
	 */
    public static final int FINE = 500;
    
    /** 
	 * FINER indicates a fairly detailed tracing message.
	 */
    public static final int FINER = 500;
    
    /** 
	 * FINEST indicates a highly detailed tracing message.
	 */
    public static final int FINEST = 600;
    
    /** 
	 * ALL indicates that all messages should be logged.
	 */
    public static final int ALL = 0x7FFFFFFF;
}
