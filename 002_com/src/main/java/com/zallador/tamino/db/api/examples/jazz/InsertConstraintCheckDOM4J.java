package com.zallador.tamino.db.api.examples.jazz;

import com.zallador.tamino.db.api.accessor.TAccessLocation;
import com.zallador.tamino.db.api.accessor.TAccessorException;
import com.zallador.tamino.db.api.accessor.TInsertException;
import com.zallador.tamino.db.api.accessor.TQuery;
import com.zallador.tamino.db.api.accessor.TQueryException;
import com.zallador.tamino.db.api.accessor.TXMLObjectAccessor;
import com.zallador.tamino.db.api.common.TAccessFailureException;
import com.zallador.tamino.db.api.connection.TConnection;
import com.zallador.tamino.db.api.connection.TConnectionException;
import com.zallador.tamino.db.api.connection.TConnectionFactory;
import com.zallador.tamino.db.api.connection.TIsolationLevel;
import com.zallador.tamino.db.api.connection.TLocalTransaction;
import com.zallador.tamino.db.api.objectModel.TXMLObject;
import com.zallador.tamino.db.api.objectModel.TXMLObjectModel;
import com.zallador.tamino.db.api.objectModel.dom4j.TDOM4JObjectModel;
import com.zallador.tamino.db.api.response.TResponse;

import java.io.FileInputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * This sample enforces referential integrity between two XML formats, which
 * might be managed in a separate database. Referenciol integrity is 
 * implemented as follows:
 * 1. The XML instance is read from a client file
 * 2. A local transaction is opened, used for all following access requests
 * 3. The collaboration start date is extracted 'C'
 * 3. All jazzMusician instances referenced are processed:
 * 4. The birthdate of the referenced jazzMusician is extracted 'B'
 * 5. It is checked, whether 'C' is greater than 'B'
 *     - If yes, the insert is initiated
 *     - If no, the transaction is rolled back and processing is stopped
 * 6. The transaction is committed and the operation result displayed
 * NOTE: This example is using the DOM4J object model.
*/

public class InsertConstraintCheckDOM4J
{
  // connection to local Tamino Database and accessor on object class
  private TConnection connection = null;
  private TXMLObjectAccessor accessor = null;

  // default values
  private static final String DATABASE_URI = "http://localhost/tamino/jazz";
  private static final String COLLECTION = "encyclopedia";

  public InsertConstraintCheckDOM4J(String db, String col) throws TConnectionException
  {
    TConnectionFactory cf = TConnectionFactory.getInstance();
    this.connection = cf.newConnection(db);

    TXMLObjectModel model = TDOM4JObjectModel.getInstance();
    // The dom4j model is registered before the accessor is created with it.
    TXMLObjectModel.register(model);
    TAccessLocation location = TAccessLocation.newInstance(col);
    this.accessor = connection.newXMLObjectAccessor(location,model);

    this.connection.setIsolationLevel(TIsolationLevel.SHARED);
  }

  // Inserts a given TXMLObject. All TAccessFailureExceptions are
  // transformed to Exception.
  private void performInsert(TXMLObject object) throws Exception
  {
    try
    {
      accessor.insert(object);
    }
    catch (TInsertException e)
    {
      showAccessFailure(e);
    }
  }

  // Executes an XPath-query for jazzMusician referenced by the collaboration.
  private TResponse processQuery(String xpath) throws Exception
  {
    TQuery query = TQuery.newInstance(xpath);
    try
    {
      TResponse response = accessor.query(query);
      return response;
    }
    catch (TQueryException e)
    {
      showAccessFailure(e);
      return null;
    }
  }

  // throws a new Exception with the TAccessFailureException message
  // extracted from the original e.
  private void showAccessFailure(TAccessorException e) throws Exception
  {
    TAccessFailureException fe = e.getAccessFailureException();
    if (fe != null)
      throw new Exception("Access failed:" + fe);
    else
      throw new Exception("Access failed:" + e.getMessage());
    }

  // Create Date object from the XML Schema date string
  private Date toDate(String s) throws ParseException
  {
    // build dateformat from dateString
    String pattern = "";
    // check for type dateTime
    if ( s.indexOf("T",0) >= 0 )
	    pattern = "yyyy-MM-dd'T'HH:mm:ss" ;
    // check for type time
    else if ( s.indexOf(":",1) >= 0 )
      pattern = "HH:mm:ss" ;
    // a bare year
    else if ( s.indexOf("-") < 0 )
      pattern = "yyyy";
    // otherwise we have a date
    else
	    pattern = "yyyy-MM-dd";

    // check for a timezone indicator
    int i = Math.max(s.indexOf("+", 8), s.indexOf("-", 8));
    // timezone found
    if (i >= 0)
    {
      // add timezone char to format
      pattern += "z";

      // insert GMT to create parsable string
      s = s.substring(0, i) + "GMT" + s.substring(i);
    }

    // Notice: GMT time indicator (Z) is not supported by SimplDateFormat,
    //         so change it to UTC (GMT in fact)
    else if (s.charAt(s.length() - 1) == 'Z')
    {
      pattern += "z";
      s = s.substring(0, s.length() - 1) + "UTC";
    }
    return new SimpleDateFormat(pattern).parse(s);
  }

  // Builds an XPath string literal representing the given text
  private static String toXPathLiteral(String s)
  {
    if (s.indexOf('\'') < 0)
      return "'" + s + "'";
    if (s.indexOf('"') < 0)
      return "\"" + s + "\"";
    StringBuffer sb = new StringBuffer("concat(");
    int start = 0;
    int i;
    while ((i = s.indexOf('\'', start)) >= 0)
    {
      if (i > start)
        sb.append('\'').append(s.substring(start, i)).append("',");
      sb.append("\"'\",");
      start = i + 1;
    }
    sb.append('\'').append(s.substring(start)).append("')");
    return sb.toString();
  }

  private void processTransaction(String xdmUrl) throws Exception
  {
    boolean hasError = false;
    TXMLObject object = TXMLObject.newInstance(TDOM4JObjectModel.getInstance());
    FileInputStream in = new FileInputStream(xdmUrl);
    try
    {
      object.readFrom(in);
    }
    finally
    {
      in.close();
    }
    Document d = (Document)object.getDocument();

    TLocalTransaction ta = connection.useLocalTransactionMode();
    boolean finished = false;
    try
    {

    // get start date of collaboration
    Date startDate = null;
    // selectSingleNode returns the first "from" in document order, or null when there is none.
    Element elem = (Element)DocumentHelper.createXPath("//from").selectSingleNode(d);
    if (elem == null) // no "from" element, so fall back to the "time" element
    {
      elem = (Element)DocumentHelper.createXPath("//time").selectSingleNode(d);
    }

    // If neither "from" nor "time" exists, elem is null here and getText fails.
    startDate = toDate(elem.getText());

    // check referenced jazzMusicians
    Iterator iterator = DocumentHelper.createXPath("//jazzMusician").selectNodes(d).iterator();
    while(iterator.hasNext())
    {
      Element subtype = (Element) iterator.next();
      // Only elements with at least one child node are looked up; empty ones are skipped.
      if (subtype.nodeIterator().hasNext())
      {
        String subtypeText = subtype.getText();
        // processQuery throws instead of returning null, so response is never null below.
        TResponse response = processQuery("jazzMusician[@ID=" + toXPathLiteral(subtypeText) + "]");
        if (!response.hasFirstXMLObject())
        {
          // The error is recorded, but the loop continues so that every bad reference is reported.
          hasError = true;
          System.out.println("Error: Referenced jazzMusician "+subtypeText+" does not exist");
        }
        else
        {
          TXMLObject xobj = response.getFirstXMLObject();
          Document doc = (Document)xobj.getDocument();
          // The first birthDate in the returned musician document is used.
          Element elem1 = (Element)DocumentHelper.createXPath("//birthDate").selectSingleNode(doc);
          Date bd = toDate(elem1.getText());
          // A start date equal to the birth date also counts as an error; the start must be
          // strictly later.
          if (startDate.compareTo(bd)<=0)
          {
            hasError = true;
            System.out.println("Error: Collaboration start date before birth date of jazz musician "+subtypeText);
          }
        }
      }
    }
    // The insert happens only if every reference passed; otherwise the whole transaction is
    // undone.
    if (hasError)
    {
      ta.rollback();
      System.out.println("Error: Insert not performed");
    }
    else
    {
      this.performInsert(object);
      ta.commit();
      System.out.println( "Message: Insert succeeded, ino:collection=" +
                               object.getCollection() +
                               ", ino:doctype=" + object.getDoctype() +
                               ", ino:id=" + object.getId() );
    }
    finished = true;
    // Reached only after commit or rollback; exceptions above propagate to main.
    this.connection.close();
    }
    finally
    {
      if (!finished)
      {
        try
        {
          ta.rollback();
        }
        finally
        {
          this.connection.close();
        }
      }
    }
  }

  public static void main(String[] args) throws Exception
  {
    try
    {
      InsertConstraintCheckDOM4J sample = new InsertConstraintCheckDOM4J(DATABASE_URI, COLLECTION );
      // parse parameters
      String method = args[0];
      sample.processTransaction(method);
    }
    catch (Throwable any)
    {
      // Every failure, including argument, parse and access errors, ends here as a printed stack
      // trace.
      any.printStackTrace();
    }
  }
}
