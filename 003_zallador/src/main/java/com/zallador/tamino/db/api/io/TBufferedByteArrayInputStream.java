package com.zallador.tamino.db.api.io;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 *
 * <p>This class is responsible to read all the content from a given input stream
 * into an byte-array input stream.
 * </p>
 * Basically this is a ByteArrayInputStream, except that &quot;buffering&quot; is
 * done according to our needs, not the given stream.
 * Every read is served from the buffered bytes.
 * And the input stream is closed as
 * soon as possible.
 * <p> The stream has to be closed explicitly.
 * </p>
 * <p>An instance of this type can be used multiple times, but you have to call
 * {@link #reset()} manually by yourself.
 * </p>
 *
 */

public class TBufferedByteArrayInputStream
extends FilterInputStream {
	/**
	 * The initial size of the byte-array to read into.
	 */
	private static final int INITIAL_SIZE = 8192;

	/**
	 * A flag indicating if closing the stream has to be forwarded.
	 */
	private boolean ignoreClose = false;

	/**
	 * Standard constructor.
	 * The default behavior is, that a {@link #close()} of this class is
	 * forwarded to the internal buffer.
	 * @param anInputStream The stream that should be buffered.
	 * @throws IOException If the anInputStream could not be read.
	 */
	public TBufferedByteArrayInputStream(final InputStream anInputStream)
	throws IOException {
		// By default a close is forwarded to the in-memory buffer. reset returns to the start of
		// the buffered bytes or to the last mark.
		this(anInputStream, false);
	}

	/**
	 * Extended standard constructor.
	 * The closing behavior can be configured here.
	 * @param anInputStream The stream that should be buffered.
	 * @param anIgnoreClose If {@code true} a {@link #close()} is not forwarded
	 * to the internal buffer, else it is.
	 * @throws IOException If the anInputStream could not be read.
	 */
	public TBufferedByteArrayInputStream(final InputStream anInputStream,
			final boolean        anIgnoreClose)
	throws IOException {
		// Now wrap the new buffer into a busy input stream.
		super(new ByteArrayInputStream(allTheBytes(anInputStream)));
		// Set after super, which must come first. By then the source has been read to its end and
		// closed.
		ignoreClose = anIgnoreClose;
	}

	/**
	 * Closes the stream if not forbidden.
	 * @see TBufferedByteArrayInputStream
	 * @throws IOException If the closing operation goes wrong.
	 */
	public void close()
	throws IOException {
		// Only the in-memory buffer is affected; the source stream was already closed during
		// construction.
		if ( ! ignoreClose ) {
			super.close();
		}
	}

	/**
	 * The helper method implementing the reading operation itself. It will read
	 * out all the bytes from the given stream.<br/>
	 * <b>Note</b> that the input stream is closed right after reading.
	 * @param anInputStream The anInputStream that should be buffered.
	 * @return The byte-array representing the content of the given anInputStream.
	 * @throws IOException If reading or closing the stream fails.
	 */
	private static byte[] allTheBytes(final InputStream anInputStream)
	throws IOException {
		// Reads byte by byte until -1, so an empty source gives an empty array. The source is
		// closed once its end is reached or reading fails.
		final ByteArrayOutputStream baos = new ByteArrayOutputStream(INITIAL_SIZE);
		int c;
		try {
			while ((c=anInputStream.read()) != -1) {
				baos.write(c);
			}
		} finally {
			anInputStream.close();
		}
		return baos.toByteArray();
	}
}
