package com.zallador.tamino.db.api.accessor;

import com.zallador.tamino.db.api.command.TCommandStatement;
import com.zallador.tamino.db.api.response.TResponseHandle;

/**
 * Executes Tamino statements.
 */
public interface TGenericAccessor extends TAccessor 
{
  
/**
 * Executes the Tamino statement for the given doctype and docname. The function returns a response object handle.
 * @param cmd Tamino statement
 * @param type doctype name
 * @param key docname
 */
  public TResponseHandle execute(TCommandStatement cmd, String type, String key) throws TAccessorException;
    
/**
 * Executes the Tamino statement without doctype and docname. The function returns a response object handle.
 * @param cmd Tamino statement
 */
  public TResponseHandle execute(TCommandStatement cmd) throws TAccessorException;
}
