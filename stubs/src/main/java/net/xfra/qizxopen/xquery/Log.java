/*
 * Replacement for the XQuery engine's message log (net.xfra.qizxopen), which no registry serves:
 * it writes the compiler's messages to a writer and counts the errors.
 */
package net.xfra.qizxopen.xquery;

import java.io.PrintWriter;

public class Log {

    private final PrintWriter out;
    private int errorCount = 0;

    public Log(PrintWriter out) {
        this.out = out;
    }

    void error(String message) {
        errorCount++;
        out.println(message);
    }

    public void reset() {
        errorCount = 0;
    }

    public void flush() {
        out.flush();
    }

    public int getErrorCount() {
        return errorCount;
    }
}
