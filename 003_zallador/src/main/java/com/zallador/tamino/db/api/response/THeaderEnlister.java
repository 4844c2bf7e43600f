package com.zallador.tamino.db.api.response;

import com.zallador.tamino.db.api.io.TInputStream;
import com.zallador.tamino.db.api.io.TStreamHeader;
import com.zallador.tamino.db.api.objectModel.TDataObject;

/**
 * <p>
 * A header enlister. The object will add standard headers from the given
 * input stream delivered from TAMINO to the objects delivered by the 
 * accessor or the iterator. 
 *
 */
public class THeaderEnlister {
	/**
	 * Constructor for a header enlister object.
	 */
	protected THeaderEnlister() {
	}
	
	/**
	 * Gets the singleton instance of a header enlister.
	 *
	 * @return The header enlister instance
	 */
	public synchronized static THeaderEnlister getInstance() {
		// Lazily created; the synchronized static method makes creation happen once per class
		// loader.
		if (singleton == null)
			singleton = new THeaderEnlister();
		return singleton;
	}
	
	/**
	 * Enlist all headers supported from the given input stream in the given
	 * data object.
	 *
	 * @param is The input stream received from TAMINO that has (maybe) the 
	 * necessary HTTP headers
	 * @param d The selected data object where these values should get setup
	 * @return The data object with all evaluated header values set on
	 * @see #enlistLastModified(TInputStream, TDataObject)
	 */
	public TDataObject enlistAll(TInputStream is, TDataObject d) {
		// Reads both the last modified and the content type header from the same stream header.
		enlistLastModified(is, d);
		enlistContentType(is, d);
		return d;
	}
	
	/**
	 * Enlist all headers supported from the response info content in the given
	 * data object.
	 *
	 * @param rh The response info content created from the TAMINO response that has (maybe) the 
	 * necessary HTTP headers
	 * @param d The selected data object where these values should get setup
	 * @return The data object with all evaluated header values set on
	 * @see #enlistLastModified(TResponseHandle, TDataObject)
	 */
	public TDataObject enlistAll(TResponseHandle rh, TDataObject d) {
		// Requires getInfoContent() to be non-null; the TAbstractResponse default returns null,
		// which fails here.
		enlistLastModified(rh, d);
		enlistContentType(rh, d);
		return d;
	}

	/**
	 * Enlists the last modified date from the TAMINO response.
	 *
	 * @param is Input stream from TAMINO
	 * @param d The data object
	 * @return The data object with the last modified set from the TAMINO
	 * response
	 * @see #enlistLastModified(TResponseHandle, TDataObject)
	 * @see #enlistAll(TInputStream, TDataObject)
	 */
	public TDataObject enlistLastModified(TInputStream is, TDataObject d) {
		TStreamHeader h = is.getHeader();
		// Whatever the header lookup returns, including an absent value, is stored on the object
		// without a check.
		String lastModified = h.getValue("X-API-LastModified");
		d.setLastModified(lastModified);
		return d;
	}
	
	/**
	 * Enlists the last modified date from the TAMINO response.
	 *
	 * @param is Response from TAMINO
	 * @param d The data object
	 * @return The data object with the last modified set from the TAMINO
	 * response
	 * @see #enlistLastModified(TInputStream, TDataObject)
	 * @see #enlistAll(TResponseHandle, TDataObject)
	 */
	public TDataObject enlistLastModified(TResponseHandle is, TDataObject d) {
		TResponseInfoContent rh = is.getInfoContent();
		// Same header as the stream variant, but read from the info content rather than from the
		// stream.
		String lastModified = rh.getHeaderFieldValue("X-API-LastModified");
		d.setLastModified(lastModified);
		return d;
	}
	
	/**
	 * Enlists the content type from the TAMINO response.
	 *
	 * @param is Input stream from TAMINO
	 * @param d The data object
	 * @return The data object with the content type set from the TAMINO
	 * response
	 * @see #enlistContentType(TResponseHandle, TDataObject)
	 * @see #enlistAll(TInputStream, TDataObject)
	 */
	public TDataObject enlistContentType(TInputStream is, TDataObject d) {
		TStreamHeader h = is.getHeader();
		String contentType = h.getValue("Content-Type");
		d.setContentType(contentType);
		return d;
	}
	
	/**
	 * Enlists the content type from the TAMINO response.
	 *
	 * @param is Response from TAMINO
	 * @param d The data object
	 * @return The data object with the content type set from the TAMINO
	 * response
	 * @see #enlistContentType(TInputStream, TDataObject)
	 * @see #enlistAll(TResponseHandle, TDataObject)
	 */
	public TDataObject enlistContentType(TResponseHandle is, TDataObject d) {
		TResponseInfoContent rh = is.getInfoContent();
		// No null check on the info content, so a response without one fails here.
		String contentType = rh.getHeaderFieldValue("Content-Type");
		d.setContentType(contentType);
		return d;
	}

	private static THeaderEnlister singleton = null;
}
