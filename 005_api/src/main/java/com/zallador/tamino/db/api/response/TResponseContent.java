package com.zallador.tamino.db.api.response;

/**
 * The TResponseContent interface serves to provide a common interface to all
 * response content items such as a TResponseInfoContent or a
 * TResponseQueryContent.
 * @see TResponseInfoContent
 * @see TResponseQueryContent
 */
public interface TResponseContent {}
