/*
 * Runs an XQuery through the Qizx/open processor and returns the serialized result as a string.
 * submitQuery takes a new query or falls back to the inherited qstring. It then empties the result
 * buffer, rebuilds the log writer on the inherited errwriter, compiles and executes. Any
 * compile-time error or engine exception becomes an IllegalArgumentException, with the message
 * appended to errwriter. Output is indented UTF-8 XML, copied into the inherited rstring, and
 * success is set only after execution finishes.
 */
package jp.go.norvonia.Ankou;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

import net.xfra.qizxopen.dm.DataModelException;
import net.xfra.qizxopen.dm.XMLSerializer;
import net.xfra.qizxopen.xquery.Log;
import net.xfra.qizxopen.xquery.XQuery;
import net.xfra.qizxopen.xquery.XQueryException;
import net.xfra.qizxopen.xquery.XQueryProcessor;
import net.xfra.qizxopen.xquery.impl.Version;

import org.apache.log4j.Logger;

public class QizxOpen extends QueryDriver {
 /**
  * Holds serialized query output; it is truncated at the start of each submitQuery so results do
  * not pile up across calls.
  */
 StringWriter resultwriter = null;
 PrintWriter logwriter = null; 
 /**
  * submitQuery sets this only after execution completes and does not clear it on failure.
  */
 boolean success = false;

 public QizxOpen () {
  super ();
  logger = Logger.getLogger(QizxOpen.class.getName());
  resultwriter = new StringWriter();
  // Compiler messages sent through the Log end up in the same errwriter that receives the error
  // text written below.
  logwriter = new PrintWriter(this.errwriter);
 }

public String getVersion () {
	return Version.get();
}

 public String submitQuery (String newquery) throws IOException,IllegalArgumentException, OutOfMemoryError {
 	logger.debug("submitQuery - entering ");
  Log log;

	// a given query string replaces the registered one
  if (newquery != null) { 
    // A null argument keeps whatever query was registered earlier.
    qstring = newquery;
  } else {
   logger.debug("submitQuery - QueryString was replaced with registered query string. (QueryString was null.)"); 
  }
 	logger.debug("submitQuery - QueryString:\n======\n" + qstring + "\n======\n"); 

 	 try {
    XQueryProcessor processor 
      = new XQueryProcessor("file://","file://");

    resultwriter.close();
    resultwriter.flush ();
    // StringWriter.close has no effect, so the buffer has to be truncated explicitly to drop the
    // previous result.
    resultwriter.getBuffer ().setLength (0);
    errwriter.close();
    errwriter.flush ();
    logwriter.close();
    logwriter.flush ();
    // A fresh PrintWriter is needed because the previous one was closed just above, and a closed
    // PrintWriter discards writes.
    logwriter = new PrintWriter(this.errwriter);
    log = new Log (logwriter);
 
    // reset log
    log.reset ();
    XQuery query = processor.compileQuery (qstring, "<source>", log);
    log.flush (); // dump warnings

    // Static errors are only counted in the log rather than thrown by compileQuery, so this check
    // is what turns them into an exception.
    if (log.getErrorCount () != 0) {
     logger.error ("submitQuery - parse/static error ErrorCount=" + log.getErrorCount ()); 
    	errwriter.write (log.getErrorCount () + " parsing/static error(s)\n"); // dump errors
      throw new IllegalArgumentException ();
    }

    XMLSerializer xmlout = new XMLSerializer ();
    xmlout.setOutput (resultwriter);
    xmlout.setOption ("method", "XML");
    xmlout.setOption ("indent","yes");
    xmlout.setOption ("encoding","UTF-8");

    processor.executeQuery (query, xmlout);
   } catch (XQueryException ex) {
    logger.error ("submitQuery - XQueryException " + ex);
    errwriter.write ("*** " + ex.getMessage ()); // dump errors
    throw new IllegalArgumentException ();
   } catch (DataModelException ex) {
    logger.error ("submitQuery - DataModelException " + ex);
    errwriter.write ("*** " + ex.getMessage ()); // dump errors
     throw new IllegalArgumentException ();
   } catch (OutOfMemoryError ex) {
     logger.error ("submitQuery - java.lang.OutOfMemoryError" + ex);
     // The rethrown error carries no message; the details survive only in the logger output.
     throw new OutOfMemoryError ();
   }
    success = true;
  logger.debug ("submitQuery - exiting ");
 	rstring = resultwriter.toString ();
    return rstring;
  }
};
