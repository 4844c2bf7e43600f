/*
 * Replacement for the XQuery engine's query error (net.xfra.qizxopen), which no registry serves.
 */
package net.xfra.qizxopen.xquery;

public class XQueryException extends Exception {

    public XQueryException(String message) {
        super(message);
    }
}
