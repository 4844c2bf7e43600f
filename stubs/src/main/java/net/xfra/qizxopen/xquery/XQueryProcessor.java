/*
 * Replacement for the XQuery engine's processor (net.xfra.qizxopen), which no registry serves.
 * It holds only what the query client calls (compileQuery, executeQuery) and hands the work to
 * Saxon-HE.
 */
package net.xfra.qizxopen.xquery;

import java.net.URI;
import java.util.Map;

import net.sf.saxon.s9api.Processor;
import net.sf.saxon.s9api.QName;
import net.sf.saxon.s9api.SaxonApiException;
import net.sf.saxon.s9api.Serializer;
import net.sf.saxon.s9api.XQueryCompiler;
import net.sf.saxon.s9api.XQueryEvaluator;
import net.xfra.qizxopen.dm.DataModelException;
import net.xfra.qizxopen.dm.XMLSerializer;

public class XQueryProcessor {

    private final Processor processor = new Processor(false);
    private final String baseURI;

    /**
     * @param baseURI base URI of the queries; used when it is a valid absolute URI
     * @param moduleBaseURI base URI of library modules (the client imports none)
     */
    public XQueryProcessor(String baseURI, String moduleBaseURI) {
        this.baseURI = baseURI;
    }

    /**
     * Compiles a query; each static error is reported to the log, and the first one is thrown.
     */
    public XQuery compileQuery(String query, String sourceName, final Log log) throws XQueryException {
        XQueryCompiler compiler = processor.newXQueryCompiler();
        try {
            compiler.setBaseURI(new URI(baseURI));
        } catch (Exception e) {
            // "file://" and the like name no base; relative URIs then stay unresolved
        }
        compiler.setErrorReporter(error -> log.error(sourceName + ": " + error.getMessage()));
        try {
            return new XQuery(compiler.compile(query));
        } catch (SaxonApiException e) {
            throw new XQueryException(e.getMessage());
        }
    }

    /**
     * Runs a compiled query and writes its result through the serializer.
     */
    public void executeQuery(XQuery query, XMLSerializer output) throws XQueryException, DataModelException {
        Serializer serializer = processor.newSerializer(output.getOutput());
        for (Map.Entry<String, String> option : output.getOptions().entrySet()) {
            serializer.setOutputProperty(new QName(option.getKey()), option.getValue());
        }
        XQueryEvaluator evaluator = query.executable.load();
        try {
            evaluator.run(serializer);
        } catch (SaxonApiException e) {
            String code = e.getErrorCode() == null ? "" : e.getErrorCode().getLocalName();
            if (code.startsWith("SE")) {
                throw new DataModelException(e.getMessage());
            }
            throw new XQueryException(e.getMessage());
        }
    }
}
