/*
 * Routes SAX lexical events (DTD bounds, entity bounds, CDATA bounds and comments) to either the
 * query or the info LexicalHandler. The choice is made for each event from the event mode of a
 * shared TSAXDispatchingDefaultHandler: QUERY_EVENT selects the query handler and every other mode
 * selects the info handler. If the chosen side has no handler, the event is silently dropped.
 */
package com.zallador.tamino.db.api.response.sax;

import org.xml.sax.SAXException;
import org.xml.sax.ext.LexicalHandler;

/**
 * Passes lexical events on to the info or the query lexical handler,
 * following the event mode of the given <code>TSAXDispatchingDefaultHandler</code>.
 */
public class TSAXDispatchingLexicalHandler implements LexicalHandler {

    public TSAXDispatchingLexicalHandler(
        TSAXDispatchingDefaultHandler dispatchingDefaultHandler,
        LexicalHandler infoLexicalHandler,
        LexicalHandler queryLexicalHandler) {
        this.dispatchingDefaultHandler = dispatchingDefaultHandler;
        this.infoLexicalHandler = infoLexicalHandler;
        this.queryLexicalHandler = queryLexicalHandler;
    }

    /**
     * Handlers can be replaced while parsing runs; the very next event already goes to the new
     * one.
     */
    public void setInfoLexicalHandler(LexicalHandler infoLexicalHandler) {
        this.infoLexicalHandler = infoLexicalHandler;
    }

    public void setQueryLexicalHandler(LexicalHandler queryLexicalHandler) {
        this.queryLexicalHandler = queryLexicalHandler;
    }

    /**
     * @return the handler for the current event mode or null
     */
    private LexicalHandler getTarget() {
        // Because the mode is checked on each call, a start event and its matching end event
        // (startCDATA and endCDATA, startEntity and endEntity) reach different handlers if the
        // mode changes between them.
        if (dispatchingDefaultHandler.getEventMode() == TSAXDispatchingDefaultHandler.QUERY_EVENT) {
            return queryLexicalHandler;
        }
        return infoLexicalHandler;
    }

    public void startDTD(String name, String publicId, String systemId) throws SAXException {
        LexicalHandler target = getTarget();
        if (target != null) {
            target.startDTD(name, publicId, systemId);
        }
    }

    public void endDTD() throws SAXException {
        LexicalHandler target = getTarget();
        if (target != null) {
            target.endDTD();
        }
    }

    public void startEntity(String name) throws SAXException {
        LexicalHandler target = getTarget();
        if (target != null) {
            target.startEntity(name);
        }
    }

    public void endEntity(String name) throws SAXException {
        LexicalHandler target = getTarget();
        if (target != null) {
            target.endEntity(name);
        }
    }

    public void startCDATA() throws SAXException {
        LexicalHandler target = getTarget();
        if (target != null) {
            target.startCDATA();
        }
    }

    public void endCDATA() throws SAXException {
        LexicalHandler target = getTarget();
        if (target != null) {
            target.endCDATA();
        }
    }

    /**
     * The array range is passed on unchanged; a target that keeps the text has to copy it, since
     * SAX may reuse the buffer.
     */
    public void comment(char[] ch, int start, int length) throws SAXException {
        LexicalHandler target = getTarget();
        if (target != null) {
            target.comment(ch, start, length);
        }
    }

    private TSAXDispatchingDefaultHandler dispatchingDefaultHandler = null;
    private LexicalHandler infoLexicalHandler = null;
    private LexicalHandler queryLexicalHandler = null;
}
