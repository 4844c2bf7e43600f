/*
 * Routes the four DTD declaration events to one of two DeclHandlers, chosen anew for each event.
 * Every callback asks the shared TSAXDispatchingDefaultHandler for its current event mode. The
 * event goes to the query handler when that mode is QUERY_EVENT and to the info handler otherwise.
 * The mode belongs to the default handler, so this class only follows it and keeps no state beyond
 * the two targets.
 */
package com.zallador.tamino.db.api.response.sax;

import org.xml.sax.SAXException;
import org.xml.sax.ext.DeclHandler;

/**
 * Passes declaration events on to the info or the query declaration handler,
 * following the event mode of the given <code>TSAXDispatchingDefaultHandler</code>.
 */
public class TSAXDispatchingDeclHandler implements DeclHandler {

    /**
     * Either handler may be null; an event whose chosen handler is null is dropped without error.
     */
    public TSAXDispatchingDeclHandler(
        TSAXDispatchingDefaultHandler dispatchingDefaultHandler,
        DeclHandler infoDeclHandler,
        DeclHandler queryDeclHandler) {
        this.dispatchingDefaultHandler = dispatchingDefaultHandler;
        this.infoDeclHandler = infoDeclHandler;
        this.queryDeclHandler = queryDeclHandler;
    }

    public void setInfoDeclHandler(DeclHandler infoDeclHandler) {
        this.infoDeclHandler = infoDeclHandler;
    }

    public void setQueryDeclHandler(DeclHandler queryDeclHandler) {
        this.queryDeclHandler = queryDeclHandler;
    }

    /**
     * @return the handler for the current event mode or null
     */
    private DeclHandler getTarget() {
        // The mode is read again on every event, so a switch made between two events takes effect
        // at once. Any mode other than QUERY_EVENT, not just the info mode, lands on the info
        // handler.
        if (dispatchingDefaultHandler.getEventMode() == TSAXDispatchingDefaultHandler.QUERY_EVENT) {
            return queryDeclHandler;
        }
        return infoDeclHandler;
    }

    public void elementDecl(String name, String model) throws SAXException {
        DeclHandler target = getTarget();
        if (target != null) {
            target.elementDecl(name, model);
        }
    }

    public void attributeDecl(String eName, String aName, String type,
        String mode, String value) throws SAXException {
        DeclHandler target = getTarget();
        if (target != null) {
            target.attributeDecl(eName, aName, type, mode, value);
        }
    }

    public void internalEntityDecl(String name, String value) throws SAXException {
        DeclHandler target = getTarget();
        if (target != null) {
            target.internalEntityDecl(name, value);
        }
    }

    public void externalEntityDecl(String name, String publicId, String systemId)
        throws SAXException {
        DeclHandler target = getTarget();
        if (target != null) {
            target.externalEntityDecl(name, publicId, systemId);
        }
    }

    private TSAXDispatchingDefaultHandler dispatchingDefaultHandler = null;
    private DeclHandler infoDeclHandler = null;
    private DeclHandler queryDeclHandler = null;
}
