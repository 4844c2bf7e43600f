/*
 * Singleton factory that builds response handles and response content objects. Each newResponse
 * overload matches one build path: interpreter handles with or without an object iterator, a
 * directly read XML object, or a raw stream. The raw-stream handle reads its text as UTF-8 on the
 * first call to getQueryContentAsString and caches the result or the failure for later calls.
 */
package com.zallador.tamino.db.api.response;

import com.zallador.common.instrumentation.contract.Postcondition;
import com.zallador.common.instrumentation.contract.Precondition;
import com.zallador.common.instrumentation.logging.Level;
import com.zallador.common.instrumentation.logging.Logger;
import com.zallador.common.instrumentation.logging.LoggerFactory;
import com.zallador.common.instrumentation.logging.LoggerUtil;
import com.zallador.tamino.db.api.io.TInputStream;
import com.zallador.tamino.db.api.objectModel.TNonXMLObjectIterator;
import com.zallador.tamino.db.api.objectModel.TXMLObject;
import com.zallador.tamino.db.api.objectModel.TXMLObjectIterator;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Iterator;

public class TResponseContentFactory
{

    /**
     * Created eagerly when the class loads, so getInstance needs no null check.
     */
    private static TResponseContentFactory singleton = new TResponseContentFactory();

    private static final boolean PRE_CHECK = Precondition.isEnabled(TResponseContentFactory.class);
    private static final boolean POST_CHECK = Postcondition.isEnabled(TResponseContentFactory.class);


    private static final String LOG_NAME = LoggerUtil.getThisClassName();
    private static Logger logger = LoggerFactory.getLogger(LOG_NAME, "$Revision: 1.11 $");


    public static TResponseContentFactory getInstance()
    {
        return singleton;
    }


    public TResponseHandle newResponse(TInputStreamInterpreter inputStreamInterpreter)
            throws TResponseBuildException
    {
        return new TResponseHandleImpl(inputStreamInterpreter);
    }


    /**
     * Which of these two overloads is chosen depends on the static iterator type at the call site.
     */
    public TResponseHandle newResponse(TInputStreamInterpreter inputStreamInterpreter,
                                       TXMLObjectIterator xmlObjectIterator)
            throws TResponseBuildException
    {
        return new TResponseHandleImpl(inputStreamInterpreter, xmlObjectIterator);
    }


    public TResponseHandle newResponse(TInputStreamInterpreter inputStreamInterpreter,
                                       TNonXMLObjectIterator nonXmlObjectIterator)
            throws TResponseBuildException
    {
        return new TResponseHandleImpl(inputStreamInterpreter, nonXmlObjectIterator);
    }
    
    
    /**
     * Only getFirstXMLObject is overridden; it returns the captured object, and other methods come
     * from TAbstractResponse.
     */
    public TResponseHandle newResponse(final TXMLObject xmlObject)
    	throws TResponseBuildException
    {
        return new TAbstractResponse()
        {
        	    
            public TXMLObject getFirstXMLObject()
            {
				return xmlObject;
			}
		};
    }

 
    public TResponseHandle newResponse(final TInputStream inputStream)
    	throws TResponseBuildException
    {
        return new TAbstractResponse()
        {
        	// Null means the stream has not been read successfully yet.
        	private String queryContent = null;
        	// A stored failure makes every later call throw instead of reading the partly consumed
        	// stream again.
        	private IOException readFailure = null;
        	    
			public String getQueryContentAsString()
			{
				if (readFailure != null)
				{
					throw new IllegalStateException("Problem retrieving query content with IOException: " + readFailure, readFailure);
				}
				if (queryContent == null)
				{
					// The initial capacity of 1000 characters grows as needed.
					StringBuffer document = new StringBuffer(1000);
					try
					{
						// Decodes as UTF-8 whatever charset the Content-Type header names.
						InputStreamReader reader = new InputStreamReader(inputStream, "UTF-8");
						int c = 0;
						// Reads one character at a time until read returns -1.
						while(c > -1)
						{
							c = reader.read();
							if(c > -1)
							{
								document.append((char)c);
							}
						}
						
					}
					catch (IOException e)
					{
						// Text read before the IOException is discarded; the failure is reported
						// to this and every later caller.
						if (logger.isLoggable(Level.SEVERE))
						{
							logger.severe("Problem retrieving query content with IOException: "+e);
						}
						readFailure = e;
						throw new IllegalStateException("Problem retrieving query content with IOException: " + e, e);
					}
		
					// Cached only on success; an empty stream caches "" and later calls return it
					// without reading again.
					queryContent = document.toString();
				}
				
				return queryContent;
			}
        };
    }


    public TResponseInfoContent newResponseInfoContent()
    {
        return new TResponseInfoContentImpl();
    }


    public TResponseQueryContent newResponseQueryContent(Iterator parserEvents)
    {
        return new TResponseQueryContentImpl(parserEvents);
    }


    public TResponseQueryContent newResponseQueryContent()
    {
        return new TResponseQueryContentImpl();
    }


    /**
     * Protected, so only subclasses and same-package code can create further instances besides the
     * singleton.
     */
    protected TResponseContentFactory()
    {
    }

}
