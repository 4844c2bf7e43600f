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

import org.w3c.dom.CharacterData;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * This sample enforces uniqueness using the following strategy:
 * 1. The XML instance is read from a client file
 * 2. Two connections are used with different isoltation levels:
 *    a. One shared mode connection is used for all updates
 *    b. One unprotected connection is used for analysing duplicates
 * 3. A local transaction is opened, used for all following access requests
 * 4. The key used for duplicate detection is extracted from the instance
 * 5. The insert request is send to Tamino (using the shared connection)
 * 6. The newly inserted key is evaluated by the unprotected connection:
 *     - Key is found once, transaction is committed
 *     - Key is not found exactly once, transaction is aborted
 * 7. The transaction is committed and the operation result displayed

  XML Schema snippet of the referenced object class:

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

  XML Instances of both object classes:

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

public class InsertUnique
{
  // connection to local Tamino Database and accessor on object class
  private TConnection connectionA = null;   // shared mode
  /**
   * Connection A carries the transaction with the insert; B is used only to count keys.
   */
  private TXMLObjectAccessor accessorA = null;

  private TConnection connectionB = null;   // unprotected mode
  private TXMLObjectAccessor accessorB = null;

  // default values
  private static final String DATABASE_URI = "http://localhost/tamino/jazz";
  private static final String COLLECTION = "encyclopedia";

  /**
   * Both connections point at the same database and collection with the same model, so B's count
   * sees the documents A writes.
   */
  public InsertUnique(String db, String col) throws TConnectionException
  {
    TConnectionFactory cf = TConnectionFactory.getInstance();

    this.connectionA = cf.newConnection(db);
    TXMLObjectModel model = TDOMObjectModel.getInstance();
    TAccessLocation location = TAccessLocation.newInstance(col);
    this.accessorA = connectionA.newXMLObjectAccessor(location,model);
    this.connectionA.setIsolationLevel(TIsolationLevel.SHARED);

    this.connectionB = cf.newConnection(db);
    this.accessorB = connectionB.newXMLObjectAccessor(location,model);
    // The check after the insert expects a count of exactly 1, which includes A's
    // not-yet-committed document. B runs unprotected so its query can see that document.
    this.connectionB.setIsolationLevel(TIsolationLevel.UNPROTECTED);
  }

  // Inserts a given TXMLObject. All TAccessFailureExceptions are
  // transformed to Exception.
  private void performInsert(TXMLObject object) throws Exception
  {
    try
    {
      accessorA.insert(object);
    }
    catch (TInsertException e)
    {
      showAccessFailure(e);
    }
  }

  // Checks the uniqueness of the inserted key by using an XPath query
  private int getCount(String xpath) throws Exception
  {
    try
    {
      // Example: count(jazzMusician[@ID='P9999-MiMa']) returns one number as the query content.
      TQuery query = TQuery.newInstance("count(" + xpath + ")");
      TResponse response = accessorB.query(query);
      // The content must be plain integer text; anything else makes valueOf throw
      // NumberFormatException.
      return Integer.valueOf(response.getQueryContentAsString()).intValue();
    }
    catch (TQueryException e)
    {
      showAccessFailure(e);
      // Never reached, because showAccessFailure always throws; the compiler still needs a return.
      return 0;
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

  // return text from the first child node, which must be cdata
  private String getText(Element node)
  {
    CharacterData data = (CharacterData)node.getFirstChild();
    return data.getData();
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
  

  private void processTransaction(String xdmUrl, String key) throws Exception
  {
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
      Element e = (Element)object.getElement();

      // Examine key value
      String value = null;
      // A key starting with "@" names an attribute of the root element. Any other key names the
      // first element with that tag anywhere in the document.
      if (key.startsWith("@"))
      {
        // An absent attribute yields an empty string, which the check below rejects the same way
        // as empty text.
        value = e.getAttribute(key.substring(1));
      }
      else
      {
        NodeList nodes = d.getElementsByTagName(key);
        if (nodes.getLength()==0)
          throw new Exception("Key not found");
        value = getText((Element)nodes.item(0));
      }
      // The key is validated before the transaction starts, so a bad key opens no transaction.
      if ("".equals(value))
        throw new Exception("Key not found");
      
      // Start transaction
      ta = connectionA.useLocalTransactionMode(); 

      // perform insert
      this.performInsert(object);

      // check uniqeness with second connection
      String xpath = object.getDoctype() + "["+key+"="+toXPathLiteral(value)+"]";
      // Example: doctype jazzMusician, key @ID and value P9999-MiMa give
      // jazzMusician[@ID='P9999-MiMa']. The doctype is read from the object after the insert.
      int count = getCount(xpath);
      // Zero also aborts: it means B did not see the new document. Two or more means the key
      // already existed.
      if (count != 1) // if not unique abort transaction and throw Exception
      {
        ta.rollback();
        // This plain Exception is not caught below; it leaves the method after the finally block
        // has closed both connections.
        throw new Exception("Key not unique: "+count+
                            " occurrences. Transaction aborted.");
      }
      else // if unique, commit will store the key value
      {
        ta.commit();
        System.out.println("Transaction committed");
      }
    }
    catch (DOMException ex)
    {
      if (ta!=null)
        ta.rollback();
      ex.printStackTrace();
    }
    catch (TException ex)
    {
      if (ta!=null)
        ta.rollback();
      ex.printStackTrace();
      throw ex;
    }
    finally
    {
      // Both connections are closed on every path, so an instance can process only one
      // transaction.
      this.connectionA.close();
      this.connectionB.close();
    }
  }
  
  public static void main(String[] args) throws Exception
  {
    InsertUnique sample = new InsertUnique(DATABASE_URI, COLLECTION );
    
    // parse parameters
    String method = args[0];
    // args[1] is the key: "@name" for a root attribute, or an element tag name.
    String key = args[1];
    sample.processTransaction(method,key);
  }
}
