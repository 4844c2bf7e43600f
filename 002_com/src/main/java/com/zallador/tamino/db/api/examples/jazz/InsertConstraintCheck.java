package com.zallador.tamino.db.api.examples.jazz;

import com.zallador.tamino.db.api.accessor.TAccessLocation;
import com.zallador.tamino.db.api.accessor.TAccessorException;
import com.zallador.tamino.db.api.accessor.TInsertException;
import com.zallador.tamino.db.api.accessor.TQuery;
import com.zallador.tamino.db.api.accessor.TQueryException;
import com.zallador.tamino.db.api.accessor.TXMLObjectAccessor;
import com.zallador.tamino.db.api.common.TAccessFailureException;
import com.zallador.tamino.db.api.common.TException;
import com.zallador.tamino.db.api.connection.TConnection;
import com.zallador.tamino.db.api.connection.TConnectionException;
import com.zallador.tamino.db.api.connection.TConnectionFactory;
import com.zallador.tamino.db.api.connection.TIsolationLevel;
import com.zallador.tamino.db.api.connection.TLocalTransaction;
import com.zallador.tamino.db.api.objectModel.TXMLObject;
import com.zallador.tamino.db.api.objectModel.TXMLObjectModel;
import com.zallador.tamino.db.api.objectModel.dom.TDOMObjectModel;
import com.zallador.tamino.db.api.response.TResponse;

import java.io.FileInputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.w3c.dom.CharacterData;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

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
*/

/* XML Schema snippet of the referenced object class:

	<xs:element name="jazzMusician">
	  <xs:complexType>
	    <xs:simpleContent>
	      <xs:extension base="xs:NMTOKEN">
	        <xs:attribute name="ID" use="required" type="xs:ID"/>
	        <xs:attribute name="href" use="required"/>
	      </xs:extension>
	    </xs:simpleContent>
	  </xs:complexType>
	</xs:element>
	
	<xs:element name="jazzMusician">
  	<xs:complexType>
    	<xs:sequence>
        <xs:element ref="jazzMusicianName"/>
        <xs:element ref="since"/>
	      <xs:element ref="until" minOccurs="0"/>
  	    <xs:element ref="birthDate"/>
    	  <xs:element ref="albumTitle" minOccurs="0" maxOccurs="unbounded"/>
	      <xs:element ref="recordingDate" minOccurs="0" maxOccurs="unbounded"/>
  	  </xs:sequence>
	    <xs:attribute name="ID" use="required" type="xs:ID"/>
  	</xs:complexType>
	</xs:element>
*/

/* XML Instances of both object classes:
  
	<collaboration>
		<collaboratingJazzMusician ID="P9999-MiMa"/>
		<collaboratingJazzMusician href="P0123-SoRo"/>
		<from>1948</from>
		<until>1950</until>
	</collaboration>

	<jazzMusician ID="P9999-MiMa">
	  <jazzMusicianName>Miles Dewey Davis III</jazzMusicianName>
	  <since>1944</since>
	  <until>1991</until>
	  <birthDate>1926</birthDate>
	  <albumTitle>Step One</albumTitle>
	  <recordingDate>1975</recordingDate>
	</jazzMusician>
*/


public class InsertConstraintCheck
{
  // connection to local Tamino Database and accessor on object class
  private TConnection connection = null;
  private TXMLObjectAccessor accessor = null;

  // default values
  private static final String DATABASE_URI = "http://localhost/tamino/jazz";
  private static final String COLLECTION = "encyclopedia";
  
  /**
   * One connection and one DOM-based accessor on collection col. Every query and the insert share
   * this connection's transaction.
   */
  public InsertConstraintCheck(String db, String col) throws TConnectionException
  {
    TConnectionFactory cf = TConnectionFactory.getInstance();
    this.connection = cf.newConnection(db);
    
    TXMLObjectModel model = TDOMObjectModel.getInstance();
    TAccessLocation location = TAccessLocation.newInstance(col);
    this.accessor = connection.newXMLObjectAccessor(location,model);
    
    // The SHARED isolation level is set on the connection after the accessor has been created on
    // it.
    this.connection.setIsolationLevel(TIsolationLevel.SHARED);
  }

  // Inserts a given TXMLObject. All TAccessFailureExceptions are
  // transformed to Exception.
  private void performInsert(TXMLObject object) throws Exception
  {
    // showAccessFailure always throws, so an insert failure leaves this method as a plain
    // Exception and never returns normally.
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
      // Never reached, because showAccessFailure always throws; the compiler still needs a return
      // on this path. Callers therefore never receive null.
      return null;
    }
  }

  // throws a new Exception with the TAccessFailureException message 
  // extracted from the original e.
  private void showAccessFailure(TAccessorException e) throws Exception
  {
    // The server-side failure is used when present; otherwise the message of the wrapping
    // exception.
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
      
      // insert GMT to create parseable string
      s = s.substring(0, i) + "GMT" + s.substring(i);
    }
    
    // Notice: GMT time indicator (Z) is not supported by SimplDateFormat, 
    //         so change it to UTC (GMT in fact)
    else if (s.charAt(s.length() - 1) == 'Z')
    {
      pattern += "z";
      s = s.substring(0, s.length() - 1) + "UTC";
    }
    // Worked example: "2001-05-10T12:00:00+02:00" becomes "2001-05-10T12:00:00GMT+02:00", parsed
    // with "yyyy-MM-dd'T'HH:mm:ssz". The offset search starts at index 8, so the hyphens of
    // yyyy-MM-dd are not taken as an offset.
    return new SimpleDateFormat(pattern).parse(s);
  }

  // return text from the first child node, which must be cdata
  private String getText(Element node)
  {
    // The first child must be a text or CDATA node. A child element fails the cast, and an element
    // with no children gives null and fails on getData.
    CharacterData data = (CharacterData)node.getFirstChild();
    return data.getData();
  }

  // Builds an XPath string literal representing the given text
  private static String toXPathLiteral(String s)
  {
    // No apostrophe: the text is wrapped in single quotes.
    if (s.indexOf('\'') < 0)
      return "'" + s + "'";
    // Apostrophes but no double quote: the text is wrapped in double quotes.
    if (s.indexOf('"') < 0)
      return "\"" + s + "\"";
    // Both quote kinds present: the text is built with concat. Example: a'b"c gives
    // concat('a',"'",'b"c').
    StringBuffer sb = new StringBuffer("concat(");
    int start = 0;
    int i;
    while ((i = s.indexOf('\'', start)) >= 0)
    {
      if (i > start)
        sb.append('\'').append(s.substring(start, i)).append("',");
      // Each apostrophe becomes its own double-quoted literal.
      sb.append("\"'\",");
      start = i + 1;
    }
    // The tail is always appended, even when empty, so the list has no trailing comma and concat
    // gets at least two arguments.
    sb.append('\'').append(s.substring(start)).append("')");
    return sb.toString();
  }
  
  /**
   * Reads the collaboration from a file, checks every referenced musician inside one local
   * transaction, and inserts only if no check failed. The connection is closed on every path, so
   * an instance runs this once.
   */
  private void processTransaction(String xdmUrl) throws Exception
  {
    boolean hasError = false;
    TLocalTransaction ta = null;
    try
    {
      TXMLObject object = TXMLObject.newInstance(TDOMObjectModel.getInstance());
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
      
      // The transaction starts only after the file has been parsed, so a read or parse failure
      // leaves no transaction open.
      ta = connection.useLocalTransactionMode();
      
      // get start date of collaboration
      Date startDate = null;
      NodeList elements = d.getElementsByTagName("from");
      Element startDateNode;
      // The first "from" element is used. Without one, the first "time" element is used; if that
      // is also absent, item(0) is null and getText fails.
      if (elements.getLength()>0)
      {
        startDateNode = (Element) elements.item(0);
      }
      else
      {
        elements = d.getElementsByTagName("time");
        startDateNode = (Element) elements.item(0);
      }
      
      startDate = toDate(getText(startDateNode));
      
      // check referenced jazzMusicians
      elements = d.getElementsByTagName("jazzMusician");
      // Every jazzMusician element anywhere in the document is checked, not only direct children.
      for (int i=0; i<elements.getLength(); i++)
      {
        Element subtype = (Element) elements.item(i);
        // Elements without child nodes are skipped; only those with text are looked up by ID.
        if (subtype.hasChildNodes())
        {
          String id = getText(subtype);
          TResponse response = processQuery("jazzMusician[@ID=" +
                                            toXPathLiteral(id) + "]");
          // processQuery throws instead of returning null, so response is never null here. A
          // missing musician is recorded, and the loop continues so that all problems get
          // reported.
          if (!response.hasFirstXMLObject())
          {
            hasError = true;
            System.out.println("Error: Referenced jazzMusician "+id+
                               " does not exist");
          }
          else
          {
            TXMLObject xobj = response.getFirstXMLObject();
            Document doc = (Document)xobj.getDocument();
            NodeList bdl = doc.getElementsByTagName("birthDate");
            Element bd = (Element)bdl.item(0);
            // A start date equal to the birth date also counts as an error; the start must be
            // strictly later.
            if (startDate.compareTo(toDate(getText(bd)))<=0)
            {
              hasError = true;
              System.out.println("Error: Collaboration start date before "+
                                 "birth date of jazz musician "+id);
            }
          }
        }
      }
      // The insert happens only if every reference passed; otherwise nothing is written and the
      // transaction is undone.
      if (hasError)
      {
        ta.rollback();
        System.out.println("Error: Insert not performed");
      }
      else
      {
        this.performInsert(object);
        // Commit follows the insert in the same transaction as the reference queries.
        ta.commit();
        System.out.println( "Message: Insert succeeded, ino:collection=" +
                                 object.getCollection() +
                                 ", ino:doctype=" + object.getDoctype() +
                                 ", ino:id=" + object.getId() );
      }
    }
    catch (DOMException e)
    {
      // ta is still null when the failure occurred before the transaction was started.
      if (ta != null)
        ta.rollback();
      e.printStackTrace();
	  }
    catch (TException e)
    {
      if (ta != null)
        ta.rollback();
      e.printStackTrace();
      throw e;
	  }
    finally
    {
      this.connection.close();
    }
  }
  
  public static void main(String[] args) throws Exception
  {
    InsertConstraintCheck sample =
      new InsertConstraintCheck(DATABASE_URI, COLLECTION );
    
    // parse parameters
    String method = args[0];
    // args[0] is the path of the collaboration file; it is read with FileInputStream.
    sample.processTransaction(method);
  }
}
