package com.zallador.tamino.db.api.io;

import java.io.FilterReader;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.Vector;

/**
 *
 * <p>@see {@link TBufferedByteArrayInputStream} for more information about the
 * reasons and behavior.
 * The whole content of the given reader is read at construction time and
 * every read is served from that buffered content.
 * </p>
 * <p>
 * A {@link  #close()}  is only forwarded to the internal buffer if this is wanted.
 * Please use the
 * {@link     #TBufferedReader(Reader,boolean)} constructor for a configuration
 * of the closing behavior.
 * </p>
 * <p>An instance of this type can be used multiple times, but you have to call
 * {@link #reset()} manually by yourself.
 * </p>
 *
 */

public class TBufferedReader
extends FilterReader {
	/**
	 * the size of a chunk of chars to read a time.
	 */
	private static final int CHUNK_SIZE = 1024;

	/**
	 * the initial size of the array holding the chunks.
	 */
	private static final int INITIAL_CHUNKS = 128;

	/**
	 * A flag to configure if a {@link #close()} is forwarded to the internal
	 * buffer.
	 */
	private boolean ignoreClose = false;

	/**
	 * standard constructor; a {@link #close()} is forwarded to the internal
	 * buffer.
	 * @see #TBufferedReader(Reader,boolean)
	 * @param aReader The reader that should be buffered.
	 * @throws IOException If reading the given stream fails.
	 */
	public TBufferedReader(final Reader aReader)
	throws IOException {
		// By default a close is forwarded to the in-memory buffer.
		this(aReader, false);
	}

	/**
	 * Extended standard constructor.
	 * The closing behavior of an {@link #close()} call can be configured here.
	 * @param aReader The reader that should be buffered.
	 * @param anIgnoreClose if {@code true} a {@link #close()} is not forwarded
	 * to the internal buffer, else it is.
	 * @throws IOException If reading the given stream fails.
	 */
	public TBufferedReader(final Reader  aReader,
			final boolean anIgnoreClose)
	throws IOException {
		// Now wrap the new buffer into a busy input stream.
		super(new StringReader(allTheChars(aReader)));
		// The given reader is read to its end but never closed here, so closing it stays with the
		// caller.
		ignoreClose = anIgnoreClose;
	}

	/**
	 * Closes the internal buffer if wanted.
	 * @see #TBufferedReader(Reader,boolean)
	 * @see FilterReader#close()
	 * @throws IOException If closing wents wrong.
	 */
	public void close()
	throws IOException {
		if ( ! ignoreClose ) {
			super.close();
		}
	}

	/**
	 * The actual method reading the whole content of the given reader.
	 * @param reader The reader to read from.
	 * @return The content of the reader packed into a string.
	 * @throws IOException If reading fails.
	 */
	private static String allTheChars(final Reader reader)
	throws IOException {
		// A new 1024-char chunk is allocated as long as the previous one came back full. Example:
		// 2500 chars fill 1024, 1024 and 452, so resultSize = 1024*2 + 452 = 2500. With exactly
		// 2048 chars a third chunk reads -1, which counts as 0, so resultSize stays 2048. An empty
		// reader gives one chunk and an empty string.
		final Vector<char[]> chunks  = new Vector<char[]>(INITIAL_CHUNKS);
		//
		char[] chunk     = null;
		int    charsRead = CHUNK_SIZE;
		while ( charsRead == CHUNK_SIZE ) {
			chunk     = new char[CHUNK_SIZE];
			chunks.add(chunk);
			charsRead = readChunk(reader, chunk);
		}
		charsRead = (charsRead==-1 ? 0 : charsRead);
		//-- Calculate the length of the expected string.
		final int     resultSize = (CHUNK_SIZE * (chunks.size()-1)) + charsRead;
		final StringBuffer stringBuffer = new StringBuffer(resultSize);
		for ( int chunkPos = 0 ; chunkPos < chunks.size() ; chunkPos++ ) {
			// get and remove the previously allocated chunk to give GC a hint
			// as soon as it should free memory (the string built up above keeps memory).
			chunk = chunks.set(chunkPos,null);

			// the length to pack into the buffer
			final int length = ( chunkPos == (chunks.size()-1) ? charsRead : CHUNK_SIZE );
			// and than put the copied chars into
			stringBuffer.append(chunk,0,length);
		}
		return stringBuffer.toString();
	}

	/**
	 * Fills the given chunk as far as the reader delivers characters.
	 * @param reader The reader to read from.
	 * @param chunk The chunk to fill.
	 * @return The number of characters read, or -1 if the reader was at its end.
	 * @throws IOException If reading fails.
	 */
	private static int readChunk(final Reader reader, final char[] chunk)
	throws IOException {
		// Keeps reading because one Reader.read may return fewer chars than asked. A short count
		// therefore means the reader has ended, and the loop in allTheChars relies on that.
		int filled = 0;
		while ( filled < chunk.length ) {
			final int read = reader.read(chunk, filled, chunk.length - filled);
			if ( read == -1 ) {
				return ( filled == 0 ? -1 : filled );
			}
			filled += read;
		}
		return filled;
	}
}
