package com.zallador.tamino.db.api.response;

/**
 * This interface is used to realize access to any specific response content such as processing result, session
 * information or communication protocol and processing error information.
 * @see TMessageContentItem
 * @see TObjectContentItem
 * @see TQueryContentItem
 * @see TSessionContentItem
 */
public interface TResponseContentItem
{

}
