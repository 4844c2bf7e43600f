/*
 * Replacement for the XQuery engine's serializer (net.xfra.qizxopen), which no registry serves:
 * it keeps the writer and the serialization options that the processor hands to Saxon-HE.
 */
package net.xfra.qizxopen.dm;

import java.io.Writer;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public class XMLSerializer {

    private Writer output;
    private final Map<String, String> options = new LinkedHashMap<String, String>();

    public void setOutput(Writer output) {
        this.output = output;
    }

    /** Options are serialization parameters (method, indent, encoding, ...); the method is case-free. */
    public void setOption(String name, String value) {
        options.put(name, name.equals("method") ? value.toLowerCase(Locale.ROOT) : value);
    }

    public Writer getOutput() {
        return output;
    }

    public Map<String, String> getOptions() {
        return options;
    }
}
