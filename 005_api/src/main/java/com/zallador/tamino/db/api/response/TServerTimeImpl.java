/*
 * Indexes the lines of a message content item by subject when constructed, then answers each time
 * query by looking up the line with that subject and joining its text with its unit attribute.
 */
package com.zallador.tamino.db.api.response;

import com.zallador.tamino.db.api.namespace.TInoNamespace;

import java.util.HashMap;
import java.util.Map;

public class TServerTimeImpl implements TServerTime
{
    /**
     * Creates a representation of a TMessageContentItem to server time response.
     */
    public TServerTimeImpl(TMessageContentItem messageContentItem)
    {
        messageLines = new HashMap();
        for (int i=0; i<messageContentItem.getMessageLineSize();i++)
        {
            TMessageLineContentItem messageLineContentItem = messageContentItem.getMessageLine(i);
            // If two lines share a subject, the later one replaces the earlier in the map.
            messageLines.put(messageLineContentItem.getSubject(),messageLineContentItem);
        }
    }
    /**
     * Will contain (Subjectname, TMessageLineContentItem)
     */
    private Map messageLines = null;

    // docu in interface
    public String getUserTime()
    {
        return getMessageText("User Time");
    }
    
    // docu in interface
    public String getKernelTime()
    {
        return getMessageText("Kernel Time");
    }
    
    private String getMessageText(String subject)
    {
        // A line with this subject must exist, because the lookup result is dereferenced directly.
        TMessageLineContentItem messageLine = ((TMessageLineContentItem)(messageLines.get(subject)));
        String time = messageLine.getText();
        String unit = messageLine.getAttribute(TInoNamespace.UNIT.getQualifiedName());
        
        // For example, text "181432" with unit "ms" gives "181432 ms"; a null or empty unit
        // returns the text alone.
        if ((unit == null) || unit.equals("")) 
        {
            return time;
        }
        else 
            return time + " " + unit;
    }
}
