package com.zallador.tamino.db.api.response;

import com.zallador.tamino.db.api.accessor.TAbstractAccessor;
import com.zallador.tamino.db.api.io.TInputStream;

/**E*
 *
 * Response builder interface 
 *
 */
/**F*
 *
 * Responsebuilder
 *
 */
public interface TResponseBuilder {
	
    /**E*
     *
     * Assings an accessor to the response builder which allows to perform actual invocations within 
     * the interpretation process.
     *
     *F*/
    /**F*
     *
     * Reicht den eigenen Accessor ein, um an der Ausfuehrung von Methoden teilzunehmen. 
     *
     *F*/
	public void setHelperAccessor(TAbstractAccessor accessor);

    /**E*
     *
     * Build a response object. 
     *
     *F*/
    /**F*
     *
     * Baut ein Response-Objekt auf. 
     *
     *F*/
	public TResponse buildForXML(TInputStream in) throws TResponseBuildException;
	
    /**E*
     *
     * Builds a response object, only to be used for CRUDS operations on TNonXMLObjects. 
     *
     *F*/
    /**F*
     *
     * Baut ein Response-Objekt auf, nur für CRUDS-Operationen on TNonXMLObjects zu verwenden.
     *
     *F*/
	public TResponse buildForNonXML(TInputStream in) throws TResponseBuildException;
}
