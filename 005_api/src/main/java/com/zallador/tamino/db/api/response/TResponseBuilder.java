package com.zallador.tamino.db.api.response;

import com.zallador.tamino.db.api.io.TInputStream;

/**
 * The TResponseBuilder interface and its implementation define the interface between a TSession and
 * the communication classes used to send and receive database requests, specifically the TInputStream
 * of a response. An implementation of the TResponseBuilder interface is built by a
 * TResponseBuilderFactory.
 * @see TInputStream
 * @see TResponseBuilderFactory
 */
public interface TResponseBuilder
{

  /**
   * Build the response object based on an input stream.
   * If the response involves access to XML objects,
   * this method should be used.
   * @param is the TInputStream
   * @return a TResponse object based on the input stream
   */
  TResponse buildForXML(TInputStream is) throws TResponseBuildException;

  /**
   * Build the response object based on an input stream.
   * If the response involves access to non XML objects, such as multi-media,
   * this method should be used.
   * @param is the TInputStream
   * @return a TResponse object based on the input stream
   */
  TResponse buildForNonXML(TInputStream is) throws TResponseBuildException;
}
