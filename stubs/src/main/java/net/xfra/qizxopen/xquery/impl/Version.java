/*
 * Replacement for the XQuery engine's version (net.xfra.qizxopen), which no registry serves: it
 * names this replacement and the Saxon-HE that does the work.
 */
package net.xfra.qizxopen.xquery.impl;

public class Version {

    public static String get() {
        return "stand-in on Saxon-HE " + net.sf.saxon.Version.getProductVersion();
    }
}
