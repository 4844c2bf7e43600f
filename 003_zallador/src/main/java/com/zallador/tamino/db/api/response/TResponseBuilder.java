package com.zallador.tamino.db.api.response;

import com.zallador.tamino.db.api.accessor.TAbstractAccessor;
import com.zallador.tamino.db.api.io.TInputStream;

/**
 * This interface defines methods that provide easy access to a server response from a given input stream.
 *
 */
public interface TResponseBuilder {
    
    /**
     * Builds an XML response handle instance using the given input stream.
     *
     * @param pInputStream An input stream as returned by a accessor invocation.
     *
     * @return An XML Response handle providing easy access to a sever response represented by the given input stream.
     * @throws TResponseBuildException if any problem occur during instantiation of a new response object.
     */
    TResponseHandle buildForXML(TInputStream pInputStream) throws TResponseBuildException;
    
    /**
     * Builds a non XML response handle instance using the given input stream.
     *
     * @param pInputStream An input stream as returned by an accessor invocation.
     *
     * @return A non XML response handle providing easy access to a sever response represented by the given input stream.
     * @throws TResponseBuildException if any problem occur during instantiation of a new response object.
     */
    TResponseHandle buildForNonXML(TInputStream pInputStream) throws TResponseBuildException;
    
    /**
     * This method sets an accessor that can be used by the response builder to get information from a server.
     * This method should be called prior to invoking buildForXML(...) or buildForNonXML(...).
     *
     * @param pAbstractAccessor The abstract access to be used.
     */
    void setHelperAccessor(TAbstractAccessor pAbstractAccessor);
    
}
