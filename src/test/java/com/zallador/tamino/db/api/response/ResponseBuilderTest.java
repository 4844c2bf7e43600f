/*
 * Feeds hand-written ino:response bodies through the response builder and checks what the
 * resulting TResponseHandle reports. build wraps the body in a TInputStream whose header names the
 * collection ino:etc, then asks the DOM-model response builder to parse it. The cases are a query
 * result with two objects, an insert response with an object item but no result objects, an error
 * message with a code and text, and empty query echo and message text elements.
 */
package com.zallador.tamino.db.api.response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;

import org.junit.Test;

import com.zallador.tamino.db.api.io.TInputStream;
import com.zallador.tamino.db.api.io.TStreamHeader;
import com.zallador.tamino.db.api.objectModel.TXMLObject;
import com.zallador.tamino.db.api.objectModel.TXMLObjectIterator;
import com.zallador.tamino.db.api.objectModel.dom.TDOMObjectModel;

/** How a server response (ino:response) is read into a response handle. */
public class ResponseBuilderTest {

    /**
     * Namespace declaration for the ino prefix, pasted into the root element of each test body.
     */
    static final String INO = "xmlns:ino=\"http://namespaces.zallador.com/tamino/response2\"";

    /** Builds the response the way an accessor does, from the body and the collection header. */
    public static TResponseHandle build(String body) throws Exception {
        TStreamHeader header = new TStreamHeader();
        // The collection comes from this header rather than from the body; the query result test
        // relies on it to see ino:etc on each object.
        header.put("X-INO-Collection", "ino:etc");
        TInputStream in = new TInputStream(new ByteArrayInputStream(body.getBytes("UTF-8")), header);
        return TResponseBuilderFactory.getInstance()
            .newResponseBuilder(TDOMObjectModel.getInstance()).buildForXML(in);
    }

    @Test
    public void queryResultObjectsCarryIdAndCollection() throws Exception {
        TResponseHandle r = build("<ino:response " + INO + " xmlns:xql=\"http://metalab.unc.edu/xql/\">"
            + "<xql:query>Note</xql:query><ino:message ino:returnvalue=\"0\"><ino:messageline>XQL request processing</ino:messageline></ino:message>"
            + "<xql:result><Note ino:id=\"7\"><t>x</t></Note><Note ino:id=\"8\"/></xql:result>"
            + "<ino:message ino:returnvalue=\"0\"><ino:messageline>XQL request processed</ino:messageline></ino:message></ino:response>");
        // The return value is read from the ino:message elements, both of which carry 0 here.
        assertEquals("0", r.getReturnValue());
        TXMLObjectIterator objects = r.getXMLObjectIterator();
        TXMLObject first = objects.next();
        assertEquals("7", first.getId());
        assertEquals("ino:etc", first.getCollection());
        // The doctype is the result element's name, Note, and the id comes from its ino:id
        // attribute.
        assertEquals("Note", first.getDoctype());
        assertEquals("8", objects.next().getId());
        assertFalse(objects.hasNext());
    }

    @Test
    public void insertResponseGivesTheObjectItem() throws Exception {
        TResponseHandle r = build("<ino:response " + INO + "><ino:object ino:collection=\"ino:etc\" ino:doctype=\"Note\" ino:id=\"12\"/>"
            + "<ino:message ino:returnvalue=\"0\"><ino:messageline>1 document(s) processed</ino:messageline></ino:message></ino:response>");
        // The ino:object element is read as an info content item rather than as a result object,
        // which is why hasFirstXMLObject is false below.
        TObjectContentItem item = (TObjectContentItem) r.getInfoContent().getItem(0, TObjectContentItem.SPECIFIER);
        assertEquals("12", item.getId());
        assertEquals("Note", item.getDoctype());
        assertFalse(r.hasFirstXMLObject());
    }

    @Test
    public void errorResponseGivesReturnValueCodeAndText() throws Exception {
        TResponseHandle r = build("<ino:response " + INO + "><ino:message ino:returnvalue=\"6460\">"
            + "<ino:messagetext ino:code=\"INOXQE6460\">XQL query failed</ino:messagetext>"
            + "<ino:messageline>INOXQE6460</ino:messageline></ino:message></ino:response>");
        assertEquals("6460", r.getReturnValue());
        // The code comes from the ino:code attribute of ino:messagetext and the text from its
        // content; the message line is only checked to be non-empty.
        assertEquals("INOXQE6460", r.getMessageCode());
        assertEquals("XQL query failed", r.getMessageText());
        assertTrue(r.getMessageLine().length() > 0);
    }

    /** An empty query echo or message text is read as empty text. */
    @Test
    public void emptyQueryEchoAndMessageTextAreEmptyText() throws Exception {
        TResponseHandle r = build("<ino:response " + INO + " xmlns:xql=\"http://metalab.unc.edu/xql/\"><xql:query/>"
            + "<xql:result><Note ino:id=\"7\"/></xql:result><ino:message ino:returnvalue=\"0\"/></ino:response>");
        // An empty xql:query element does not prevent the result objects from being read.
        assertEquals("7", r.getXMLObjectIterator().next().getId());
        r = build("<ino:response " + INO + "><ino:message ino:returnvalue=\"6460\"><ino:messagetext ino:code=\"INOXQE6460\"/>"
            + "</ino:message></ino:response>");
        assertEquals("6460", r.getReturnValue());
        // An ino:messagetext that has only a code attribute gives the empty string as its text.
        assertEquals("", r.getMessageText());
    }
}
