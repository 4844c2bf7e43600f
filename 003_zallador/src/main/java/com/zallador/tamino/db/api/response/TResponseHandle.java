/*
 * Extends TResponse with message line, text, code and info-content accessors.
 */
package com.zallador.tamino.db.api.response;

public interface TResponseHandle extends TResponse
{
    public String getMessageLine();

    public String getMessageText();

    public String getMessageCode();

    public TResponseInfoContent getInfoContent();
}
