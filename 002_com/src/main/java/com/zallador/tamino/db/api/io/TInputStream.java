package com.zallador.tamino.db.api.io;

import com.zallador.common.instrumentation.logging.Level;
import com.zallador.common.instrumentation.logging.Logger;
import com.zallador.common.instrumentation.logging.LoggerFactory;
import com.zallador.common.instrumentation.logging.LoggerUtil;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**<code>TInputStream<code> is a internal class and provides a wrapped <code>InputStream<code> supplying additional fields:
 * <ul>
 * <li>a {@link TStreamHeader <code>TStreamHeader<code>}</li>
 * <li>access to exceptions that occured during the retrieval of the given <code>InputStream<code></li>
 * </ul>
 * <br /><br />
 * <b>NOTE:</b><br />
 * If adjusting the input stream of the {@link TStreamable <code>TStreamable<code>} that was given during readFrom()
 * it is not sufficient only to adjust the input stream of the <code>TStreamable<code>. Furthermore the close method of that
 * input stream has to be adjusted, otherwise the stream might not be closed while closing the instance of type
 * <code>TStreamable<code>.
 */
public class TInputStream extends FilterInputStream
{

  /**
   * <code>TStreamHeader<code> for some important header get/set methods
   */
  private TStreamHeader header = null;

  /**
   * <code>InputStream<code> retrieved by the called method of HTTP API.
   */
  private InputStream inputStream = null;

  /**
   * <code>Exception<code> occurred during the retrieval of an <code>InputStream<code>.
   */
  private Exception failureException = null;

  /**
   * The fully qualified pathname for the class name for logging and tracing.
   */
  private static final String LOG_NAME =
    LoggerUtil.getThisClassName();

  /**
   * Logger for logging the transaction log-string to.
   */
  private static Logger logger = LoggerFactory.getLogger( LOG_NAME, "$Revision: 1.10 $" );

  /*
   * The TInputStreamCloseListener is notified when close() is called on this wrapper.
   */
  private TInputStreamCloseListener closeListener = null;



  /**
   * Creates a new instance of this <code>class<code>.
   *
   * @param givenInputStream <code>InputStream<code> given by callee of HTTP API.
   * @param header           <code>TStreamHeader<code> of this <code>InputStream<code>
   */
  public TInputStream( InputStream givenInputStream,
                       TStreamHeader header )
  {
    super( givenInputStream );
    // A separate reference is kept so that isGiven() tells which constructor was used.
    this.inputStream = givenInputStream;
    this.header = header;
    this.failureException = null;
  }

  /**
   * Creates a new instance of this <code>class<code>.<br /><br />
   * Trying to call any method of the (not existing) <code>InputStream<code> will raise a
   * NullPointerException.
   *
   * @param fException Exception occurred during retrieval of <code>InputStream<code>
   * @param header     <code>TStreamHeader<code> of this <code>InputStream<code>
   */
  public TInputStream( Exception fException,
                       TStreamHeader header )
  {
    // With a null stream, reads reach a null `in`; close() skips it and still logs and notifies
    // the listener.
    super( null );
    this.inputStream = null;
    this.header = header;
    this.failureException = fException;
  }

  /**
   * Getting the <code>TStreamHeader<code> that belongs to this <code>InputStream<code>.
   *
   * @return <code>TStreamHeader<code> linked with this <code>InputStream<code>.
   */
  public TStreamHeader getHeader()
  {
    return this.header;
  }

  /**
   * Retrieves the failure exception received while trying to get the <code>InputStream<code>.
   *
   * @return <code>Exception<code> thrown while getting the <code>InputStream<code>,
   *         <code>null<code> otherwise
   */
  public Exception getFailureException()
  {
    return this.failureException;
  }

  /**
   * Checks whether an <code>InputStream<code> is given or not.
   *
   * @return <code>boolean<code> whether an <code>InputStream<code> is given
   */
  public boolean isGiven()
  {
    // This is false only for an instance built from a failure exception.
    return ( this.inputStream != null );
  }

  /**
   * Checks whether a failure exception exists or not.
   *
   * @return <code>boolean<code> whether a failure exception exists
   */
  public boolean hasFailureException()
  {
    return ( this.failureException != null );
  }

  //------------------------------------------------------
  //  I N T E R F A C E : InputStream
  //------------------------------------------------------
  /**
   * @throws java.io.IOException
   */
  public void close()
    throws IOException
  {
    try{
      // Whether or not the wrapped close throws, the finally block always logs and notifies the
      // listener.
      if( this.in != null ){
        super.close();
      }
    }
    catch( IOException exception ){
      // The exception is rethrown unchanged. The catch only exists alongside the finally block.
      throw exception;
    }
    finally{
        if( this.logger.isLoggable( Level.INFO ) ){
          this.logger.info( "TInputStream has been closed!" );
        }
        // The listener is cleared after it is notified, so a second close() does not notify it
        // again.
        if( this.closeListener != null ){
          this.closeListener.closed( this );
          this.closeListener = null;
        }
    }
  }

  /**
   * Only one listener is held. A later call replaces the earlier listener, and null removes it.
   */
  public void addCloseListener( TInputStreamCloseListener l ){
    this.closeListener = l;
  }
} // class
