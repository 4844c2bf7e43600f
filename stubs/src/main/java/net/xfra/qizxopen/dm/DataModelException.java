/*
 * Replacement for the XQuery engine's data model error (net.xfra.qizxopen), which no registry
 * serves; thrown when the result cannot be serialized.
 */
package net.xfra.qizxopen.dm;

public class DataModelException extends Exception {

    public DataModelException(String message) {
        super(message);
    }
}
