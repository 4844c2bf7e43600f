/*
 * Wraps a non-XML object iterator so each navigation call is bracketed by a timekeeper from the
 * shared time logger, labelled with the method's own name. Every override gets a timekeeper,
 * delegates to the superclass inside try, and ends the timekeeper in finally. The no-argument
 * constructor hands the superclass a time-logging XML iterator, so the inner iterator is
 * instrumented as well.
 */
package com.zallador.tamino.db.api.response.logging;

import com.zallador.tamino.db.api.accessor.TAbstractAccessor;
import com.zallador.tamino.db.api.logging.TTimeLogger;
import com.zallador.tamino.db.api.logging.TTimekeeper;
import com.zallador.tamino.db.api.objectModel.TIteratorException;
import com.zallador.tamino.db.api.objectModel.TNoSuchNonXMLObjectException;
import com.zallador.tamino.db.api.objectModel.TNonXMLObject;
import com.zallador.tamino.db.api.objectModel.TXMLObjectIterator;
import com.zallador.tamino.db.api.response.TNonXMLObjectIteratorImpl;

public class TNonXMLObjectIteratorTimeLoggingImpl extends TNonXMLObjectIteratorImpl
{
    /**
     * Supplies an XML iterator built with no query content, together with a null accessor.
     */
    public TNonXMLObjectIteratorTimeLoggingImpl() {
        this(new TXMLObjectIteratorTimeLoggingImpl(), null);
    }

    public TNonXMLObjectIteratorTimeLoggingImpl(TXMLObjectIterator iterator, TAbstractAccessor accessor) {
        super(iterator, accessor);
    }

    public boolean hasNext() {
        // The timekeeper is obtained before the try, so if this lookup throws, the superclass is
        // never called and there is nothing to end.
        TTimekeeper tTimekeeper = timeLogger.getTopTimekeeper("hasNext");
        try {
            return super.hasNext();
        } finally {
            tTimekeeper.end();
        }
    }

    public TNonXMLObject next() throws TNoSuchNonXMLObjectException, TIteratorException {
        TTimekeeper tTimekeeper = timeLogger.getTopTimekeeper("next");
        try {
            // Checked exceptions from super.next propagate unchanged; the finally block only ends
            // the timing.
            return super.next();
        } finally {
            tTimekeeper.end();
        }
    }

    public boolean hasPrevious() {
        TTimekeeper tTimekeeper = timeLogger.getTopTimekeeper("hasPrevious");
        try {
            return super.hasPrevious();
        } finally {
            tTimekeeper.end();
        }
    }

    public TNonXMLObject previous() throws TNoSuchNonXMLObjectException, TIteratorException {
        TTimekeeper tTimekeeper = timeLogger.getTopTimekeeper("previous");
        try {
            return super.previous();
        } finally {
            tTimekeeper.end();
        }
    }

    public boolean canMoveBy(int count) throws TIteratorException {
        TTimekeeper tTimekeeper = timeLogger.getTopTimekeeper("canMoveBy");
        try {
            // count is forwarded untouched; this layer adds no check of its own.
            return super.canMoveBy(count);
        } finally {
            tTimekeeper.end();
        }
    }

    public void moveBy(int offset) throws TNoSuchNonXMLObjectException, TIteratorException {
        TTimekeeper tTimekeeper = timeLogger.getTopTimekeeper("moveBy");
        try {
            super.moveBy(offset);
        } finally {
            tTimekeeper.end();
        }
    }

    public void reset() throws TIteratorException {
        TTimekeeper tTimekeeper = timeLogger.getTopTimekeeper("reset");
        try {
            super.reset();
        } finally {
            tTimekeeper.end();
        }
    }

    public void close() throws TIteratorException {
        TTimekeeper tTimekeeper = timeLogger.getTopTimekeeper("close");
        // Closing is timed like navigation, and the timekeeper is ended even if closing fails.
        try {
            super.close();
        } finally {
            tTimekeeper.end();
        }
    }

    /**
     * One logger instance, fetched once at class initialisation, serves every instance; being
     * static, it is ready before any constructor or method runs even though it is declared last.
     */
    private static TTimeLogger timeLogger = TTimeLogger.getInstance();
}
