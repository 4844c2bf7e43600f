/*
 * Adds timing around every navigation, count and lifecycle method of the XML object iterator that
 * works over query response content. Each override obtains a timekeeper named after the method
 * from the shared time logger, delegates to the superclass in a try block, and ends the timekeeper
 * in finally. The no-argument constructor is the one the non-XML time-logging iterator uses, and
 * it passes null content.
 */
package com.zallador.tamino.db.api.response.logging;

import com.zallador.tamino.db.api.logging.TTimeLogger;
import com.zallador.tamino.db.api.logging.TTimekeeper;
import com.zallador.tamino.db.api.objectModel.TIteratorException;
import com.zallador.tamino.db.api.objectModel.TNoSuchXMLObjectException;
import com.zallador.tamino.db.api.objectModel.TXMLObject;
import com.zallador.tamino.db.api.response.TResponseQueryContent;
import com.zallador.tamino.db.api.response.TXMLObjectIteratorImpl;

public class TXMLObjectIteratorTimeLoggingImpl extends TXMLObjectIteratorImpl
{
    public TXMLObjectIteratorTimeLoggingImpl() {
        // Delegates with null content; how null content behaves is decided by the superclass.
        this(null);
    }

    public TXMLObjectIteratorTimeLoggingImpl(TResponseQueryContent content) {
        super(content);
    }

    public boolean hasNext() {
        // Ending in finally matters: without it, an exception from the superclass would leave this
        // timekeeper open.
        TTimekeeper tTimekeeper = timeLogger.getTopTimekeeper("hasNext");
        try {
            return super.hasNext();
        } finally {
            tTimekeeper.end();
        }
    }

    public TXMLObject next() throws TNoSuchXMLObjectException, TIteratorException {
        TTimekeeper tTimekeeper = timeLogger.getTopTimekeeper("next");
        try {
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

    public TXMLObject previous() throws TNoSuchXMLObjectException, TIteratorException {
        TTimekeeper tTimekeeper = timeLogger.getTopTimekeeper("previous");
        try {
            // The returned object is the superclass result unchanged; only the time spent getting
            // it is recorded.
            return super.previous();
        } finally {
            tTimekeeper.end();
        }
    }

    public boolean hasCount() {
        TTimekeeper tTimekeeper = timeLogger.getTopTimekeeper("hasCount");
        try {
            return super.hasCount();
        } finally {
            tTimekeeper.end();
        }
    }

    public int getCount() {
        TTimekeeper tTimekeeper = timeLogger.getTopTimekeeper("getCount");
        try {
            return super.getCount();
        } finally {
            tTimekeeper.end();
        }
    }

    public boolean canMoveBy(int count) throws TIteratorException {
        TTimekeeper tTimekeeper = timeLogger.getTopTimekeeper("canMoveBy");
        try {
            // count is passed through as given, so any validation lives in the superclass.
            return super.canMoveBy(count);
        } finally {
            tTimekeeper.end();
        }
    }

    public void moveBy(int offset) throws TNoSuchXMLObjectException, TIteratorException {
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
        try {
            // Closing is the last timed call a caller makes on this iterator; its timekeeper is
            // still ended when closing fails.
            super.close();
        } finally {
            tTimekeeper.end();
        }
    }

    /**
     * Static so every instance reports through the same logger, fetched once when the class loads.
     */
    private static TTimeLogger timeLogger = TTimeLogger.getInstance();
}
