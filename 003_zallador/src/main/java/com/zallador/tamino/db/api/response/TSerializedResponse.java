package com.zallador.tamino.db.api.response;

import com.zallador.common.instrumentation.logging.Level;
import com.zallador.common.instrumentation.logging.Logger;
import com.zallador.common.instrumentation.logging.LoggerFactory;
import com.zallador.common.instrumentation.logging.LoggerUtil;
import com.zallador.tamino.db.api.io.TInputStream;
import com.zallador.tamino.db.api.io.TStreamHeader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Easy to serialize/deserialize TResponse implementation.
 */
public class TSerializedResponse extends TAbstractResponse {

  /**
   * Creates new SerializedResponse.
   * @param _input TInputStream representing a Tamino response
   */
  public TSerializedResponse(final TInputStream _input) {
    // Reads the whole input to its end into memory, so the content can be read again later. The
    // header is taken from the original stream afterwards. On IOException only a log entry is
    // written and inputStream stays null.
    try {
      ByteArrayOutputStream biOut = new ByteArrayOutputStream();
      int c = _input.read();
      while (c > -1) {
        biOut.write(c);
        c = _input.read();
      }
      ByteArrayInputStream bi = new ByteArrayInputStream(biOut.toByteArray());
      TStreamHeader header = _input.getHeader();
      inputStream = new TInputStream(bi, header);
    }
    catch (IOException ex) {
      // 200: severe log level
      if (logger.isLoggable(Level.SEVERE)) {
        logger.severe("Problem while creating serialized response - IOException: " + ex);
      }
    }
  }

  /**
   * Gets the inputstream content as string.
   * @return inputstream content as string
   */
  public String getQueryContentAsString() {
    String out = "";
    try {
      ByteArrayOutputStream biOut = new ByteArrayOutputStream();
      int c = inputStream.read();
      while (c > -1) {
        biOut.write(c);
        c = inputStream.read();
      }
      // The stream is reset after reading so that it can be read again by later calls.
      inputStream.reset();
      // Bytes are decoded with the platform default charset.
      out = biOut.toString();
    }
    catch (IOException ex) {
      if (logger.isLoggable(Level.SEVERE)) {
        logger.severe("Problem retrieving query content as string - IOException: " + ex);
      }
    }
    return out;
  }

  /**
   * Gets the inputstream.
   * @return inputstream
   */
  public TInputStream getQueryContentAsStream() {
    return inputStream;
  }

  /** InputStream belonging to TSerializedResponse object */
  private TInputStream inputStream = null;

  /** Name of this class needed for logging */
  private static final String LOG_NAME = LoggerUtil.getThisClassName();
  /** Logger of this class */
  private static Logger logger = LoggerFactory.getLogger(LOG_NAME, "$Revision: 1.1 $");

}
