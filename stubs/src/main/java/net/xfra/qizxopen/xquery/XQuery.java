/*
 * Replacement for the XQuery engine's compiled query (net.xfra.qizxopen), which no registry
 * serves: it wraps the query Saxon-HE compiled.
 */
package net.xfra.qizxopen.xquery;

import net.sf.saxon.s9api.XQueryExecutable;

public class XQuery {

    final XQueryExecutable executable;

    XQuery(XQueryExecutable executable) {
        this.executable = executable;
    }
}
