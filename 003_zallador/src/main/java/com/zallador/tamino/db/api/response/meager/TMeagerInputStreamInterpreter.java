/*
 * Fills a response info content from the headers of a response stream without reading its body.
 * doInterpret takes the return-value header into a message item and the collection, doctype and id
 * headers into an object item, each built by the content item factory and stored under its item
 * type's specifier. Any failure during this is rethrown as a stream-interpret exception.
 */
package com.zallador.tamino.db.api.response.meager;

import com.zallador.tamino.db.api.io.TInputStream;
import com.zallador.tamino.db.api.io.TStreamHeader;
import com.zallador.tamino.db.api.response.TInputStreamInterpreter;
import com.zallador.tamino.db.api.response.TMessageContentItem;
import com.zallador.tamino.db.api.response.TObjectContentItem;
import com.zallador.tamino.db.api.response.TResponseContentItemFactory;
import com.zallador.tamino.db.api.response.TResponseInfoContent;
import com.zallador.tamino.db.api.response.TStreamInterpretException;

public class TMeagerInputStreamInterpreter extends TInputStreamInterpreter
{
    public TMeagerInputStreamInterpreter() {
        // Field initializers run before this body, so initialize replaces the null assigned at the
        // field declaration.
        initialize();
    }

    /**
     * Properties are accepted and discarded; this interpreter has no settings.
     */
    public void setProperty(String name, Object value) {}

    protected void doInterpret(TInputStream tInputStream) throws TStreamInterpretException {
        try {
            setResponseInfoContent(tInputStream);
        } catch (Exception ioe) {
            // Catches every Exception, runtime ones included, and rethrows it with the code
            // TAJRDE1201 and this interpreter's locale, keeping it as the cause.
            throw new TStreamInterpretException("TAJRDE1201", ioe, getLocale());
        }
    }

    private void initialize() {
        responseContentItemFactory = TResponseContentItemFactory.getInstance();
    }

    private void setResponseInfoContent(TInputStream tInputStream) {
        TResponseInfoContent responseInfoContent = getResponseInfoContent();
        // The message item is stored before the object item, each read from the same stream
        // header.
        setMessageContentItem(responseInfoContent, tInputStream);
        setObjectContentItem(responseInfoContent, tInputStream);
    }

    private void setMessageContentItem(TResponseInfoContent content, TInputStream tInputStream) {
        TStreamHeader streamHeader = tInputStream.getHeader();
        String returnValueStr = streamHeader.getValue("X-INO-ReturnValue");

        // Only the return value comes from the headers; the factory's other two arguments are
        // passed as null.
        TMessageContentItem messageContentItem = responseContentItemFactory.newMessageContentItem(returnValueStr, null, null);

        content.putItem(TMessageContentItem.SPECIFIER, messageContentItem);
    }

    private void setObjectContentItem(TResponseInfoContent content, TInputStream tInputStream) {
        TStreamHeader streamHeader = tInputStream.getHeader();
        String collection = streamHeader.getValue("X-INO-Collection");
        String doctype = streamHeader.getValue("X-INO-Doctype");
        String id = streamHeader.getValue("X-INO-ID");

        // The three header values go to the factory in the order collection, doctype, id.
        TObjectContentItem objectContentItem = responseContentItemFactory.newObjectContentItem(collection, doctype, id);

        content.putItem(TObjectContentItem.SPECIFIER, objectContentItem);
    }

    /**
     * Stays null until the constructor calls initialize; both item builders depend on that having
     * happened.
     */
    private TResponseContentItemFactory responseContentItemFactory = null;
}
