package com.zallador.tamino.db.api.invocation;

import com.zallador.common.instrumentation.contract.Precondition;
import com.zallador.tamino.db.api.command.TCommand;
import com.zallador.tamino.db.api.command.TCommandItem;
import com.zallador.tamino.db.api.command.TCommandItemPair;
import com.zallador.tamino.db.api.command.TCommandItemVisitor;
import com.zallador.tamino.db.api.command.TCommandParameter;
import com.zallador.tamino.db.api.command.TCommandParameterValue;
import com.zallador.tamino.db.api.command.TCommandStatement;
import com.zallador.tamino.db.api.command.TCommandValue;
import com.zallador.tamino.db.api.io.TStreamable;

import java.util.Iterator;
import java.util.Locale;

/**
 * 
 * <p>This class is an abstract base class to enable a custom implementation to write the key/value items
 * of a {@link TCommandStatement} (as string or {@link com.zallador.tamino.db.api.io.TStreamable} values)
 * into the invocation request.</p>
 *
 */
public abstract class TInvocationRequestWriter {
  
  /**
   * Creates a new {@link TInvocationRequestWriter}.
   */
  protected TInvocationRequestWriter () {
    // A single pair writer is reused for every item pair. Its fields hold one pair at a time, so
    // pairs are written strictly one after another.
    commandItemPairWriter = new TCommandItemPairWriter ();
  }
  
  protected abstract void write (String key, String stringValue) throws TInvocationRequestNotWritableException;
  
  protected abstract void write (String key, TStreamable streamableValue) throws TInvocationRequestNotWritableException;
  
  protected abstract void close () throws TInvocationRequestNotWritableException;
  
  protected abstract boolean isClosed ();
  
  /**
   * Writes each key/value pair of a {@link com.zallador.tamino.db.api.command.TCommandStatement} to this
   * invocation request and closes the writer afterwards.
   * 
   * @param command The command statement which needs to be written
   * @throws TInvocationRequestNotWritableException if any problem occurred during writing the {@link TCommandStatement} 
   */
  public void write (TCommandStatement command) throws TInvocationRequestNotWritableException {
    // Fails once the writer is closed. Since this method closes the writer at the end, each writer
    // takes exactly one command statement.
    Precondition.check (!isClosed(), "Command statement cannot be written to invocation request. The invocation request writer has been closed!");
    Iterator <TCommandItemPair> cItr = command.getIterator();
    while (cItr.hasNext()) {
      TCommandItemPair itemPair = cItr.next();
      commandItemPairWriter.write (itemPair);
    }
    // Reached only when every pair was written. If any pair throws, the exception propagates and
    // close is skipped.
    close ();
  }
  
  /**
   * Sets the locale to be used in messages.
   * @param l the locale to be used in messages.
   */
  public synchronized void setLocale (Locale l) {
    locale = l;
  }
  
  /**
   * Retrieves the locale currently set.
   * @return the current locale
   */
  public Locale getLocale () {
    return locale;
  }
  
  
  protected class TCommandItemPairWriter implements TCommandItemVisitor {
    
    public void write (TCommandItemPair itemPair) throws TInvocationRequestNotWritableException {
      // Clears the previous pair's values so they cannot carry over into this one.
      initialize ();
      TCommandItem key = itemPair.getKey();
      // Visiting the key sets the key, and visiting the value sets either the string or the
      // streamable value.
      key.takeVisitor (this);
      TCommandItem value = itemPair.getValue();
      value.takeVisitor (this);
      invokeRequestWriter ();
    }

    @Override
    public void visit(TCommand command) {
       this.key = command.toString();
    } 

    @Override
    public void visit(TCommandValue commandValue) {
      // Only one of the two value fields is set, which decides which abstract write gets called.
      if (commandValue.hasStreamableValue()) {
        streamableValue = commandValue.getStreamableValue();
      } else {
        stringValue = commandValue.toString();
      }
     } 

    @Override
    public void visit(TCommandParameter commandParameter) {
      key = commandParameter.toString();
     }

    @Override
    public void visit(TCommandParameterValue commandParameterValue) {
        stringValue = commandParameterValue.toString();
     }

    private void invokeRequestWriter () throws TInvocationRequestNotWritableException {
      // A string value takes precedence. If neither value was set, the streamable overload is
      // called with null.
      if (stringValue != null) {
        TInvocationRequestWriter.this.write (key, stringValue);
      } else {
        TInvocationRequestWriter.this.write (key, streamableValue);
      }
    }
    
    private void initialize () {
      key = null;
      stringValue = null;
      streamableValue = null;
    }
    
    private String key = null;
    private String stringValue = null;
    private TStreamable streamableValue = null;
  }
  
  private TCommandItemPairWriter commandItemPairWriter = null;
  
  private Locale locale = Locale.getDefault();
}
