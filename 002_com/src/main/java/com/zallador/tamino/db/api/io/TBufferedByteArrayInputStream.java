package com.zallador.tamino.db.api.io;

import java.io.ByteArrayInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/**
 * A buffered input stream for input streams that don't support the
 * mark and reset functions. The wrapped stream is read completely
 * into memory on construction.
 */
public class TBufferedByteArrayInputStream extends FilterInputStream {

	//
	// instance variables
	//
	private boolean ignoreClose = false;

	//
	// static final members
	//
   private static final int CHUNK_SIZE = 1024;
   private static final int INITIAL_CHUNKS = 128;

	//
	// constructors/finalizers
	//

	/**
	 * New instance of this
	 * @param wrappedStream
	 * @throws IOException
	 */
	public TBufferedByteArrayInputStream( InputStream wrappedStream ) throws IOException {
		this( wrappedStream, false );
	}


	/**
	 * New instance of this that will ignore all consecutive calls
	 * to its close() method whenever ignoreClose == true.
	 * This can be useful when multiple consecutive stream
	 * are chained.
	 * @param wrappedStream
	 * @param ignoreClose
	 * @throws IOException
	 */
	public TBufferedByteArrayInputStream( InputStream wrappedStream, boolean ignoreClose ) throws IOException {
		// The wrapped stream is read to its end before this object exists, and it is not closed
		// here.
		super( new ByteArrayInputStream( allTheBytes( wrappedStream ) ) );
		this.ignoreClose = ignoreClose;
	}

	//
	// methods
	//

	public void close() throws IOException {
		if ( !ignoreClose )
			super.close();
	}

   /**
    * Reads the stream to its end in 1024-byte chunks and joins them into one array. For example,
    * 2500 bytes give chunks of 1024, 1024 and 452, so the result has 2*1024+452 = 2500 bytes. An
    * empty stream gives one chunk with 0 bytes read and an empty array.
    */
   private static byte[] allTheBytes( InputStream stream ) throws IOException {
      int read = CHUNK_SIZE;
      Vector chunks = new Vector( INITIAL_CHUNKS );
      byte[] chunk = null;
      // Only a completely filled chunk leads to another chunk. A stream of exactly 2048 bytes
      // therefore ends with a third chunk that holds 0 bytes.
      while ( read == CHUNK_SIZE ) {
        chunk = new byte[ CHUNK_SIZE ];
        chunks.add( chunk );
        // fill the chunk completely unless the end of the stream is reached
        read = 0;
        int count;
        while ( read < CHUNK_SIZE && ( count = stream.read( chunk, read, CHUNK_SIZE - read ) ) != -1 )
          read += count;
      }
      if ( read == -1 ) read = 0;
      // All chunks but the last are full, so only the last one contributes just `read` bytes.
      byte[] result = new byte[ ( ( chunks.size() - 1 ) * CHUNK_SIZE ) + read ];
      for ( int c = 0; c < chunks.size(); c++ ) {
        // Setting each slot to null drops the vector's reference to a chunk once it has been
        // copied.
        byte[] buf = ( byte[] )chunks.set( c, null );
        System.arraycopy( buf, 0, result, c * CHUNK_SIZE,
                          ( c == chunks.size() - 1 ) ? read : CHUNK_SIZE );
      }
      return result;
    }
}
