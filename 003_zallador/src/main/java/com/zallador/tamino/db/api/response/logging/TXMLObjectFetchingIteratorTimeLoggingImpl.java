/*
 * Times each operation of the fetching XML object iterator, which the superclass builds from a
 * stream interpreter and an accessor. Each override takes a timekeeper labelled with its own name
 * from a class-wide time logger, calls the same method on the superclass inside try, and ends the
 * timekeeper in finally. Results and exceptions pass through unchanged, so callers see the
 * superclass behaviour with only the timekeeper bracketing added.
 */
package com.zallador.tamino.db.api.response.logging;

import com.zallador.tamino.db.api.accessor.TAbstractAccessor;
import com.zallador.tamino.db.api.logging.TTimeLogger;
import com.zallador.tamino.db.api.logging.TTimekeeper;
import com.zallador.tamino.db.api.objectModel.TIteratorException;
import com.zallador.tamino.db.api.objectModel.TNoSuchXMLObjectException;
import com.zallador.tamino.db.api.objectModel.TXMLObject;
import com.zallador.tamino.db.api.response.TInputStreamInterpreter;
import com.zallador.tamino.db.api.response.TXMLObjectFetchingIterator;

public class TXMLObjectFetchingIteratorTimeLoggingImpl extends TXMLObjectFetchingIterator
{
    /**
     * Both arguments go straight to the superclass; this class keeps no state of its own beyond
     * the static logger.
     */
    public TXMLObjectFetchingIteratorTimeLoggingImpl(TInputStreamInterpreter tInputStreamInterpreter, TAbstractAccessor accessor) {
        super(tInputStreamInterpreter, accessor);
    }

    public boolean hasNext() {
        TTimekeeper tTimekeeper = timeLogger.getTopTimekeeper("hasNext");
        try {
            // Because the value is returned from inside try, the finally block ends the timekeeper
            // before the result reaches the caller.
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
            return super.previous();
        } finally {
            tTimekeeper.end();
        }
    }

    public boolean hasCount() {
        // hasCount and getCount are timed separately, so a caller that checks hasCount and then
        // reads getCount produces two timekeepers.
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
            return super.canMoveBy(count);
        } finally {
            tTimekeeper.end();
        }
    }

    public void moveBy(int offset) throws TNoSuchXMLObjectException, TIteratorException {
        TTimekeeper tTimekeeper = timeLogger.getTopTimekeeper("moveBy");
        try {
            // offset is forwarded as given; the one timekeeper covers the whole move, however far
            // it goes.
            super.moveBy(offset);
        } finally {
            tTimekeeper.end();
        }
    }

    public void reset() throws TIteratorException {
        TTimekeeper tTimekeeper = timeLogger.getTopTimekeeper("reset");
        try {
            // If reset throws, the exception still leaves through finally, so the timekeeper is
            // ended first.
            super.reset();
        } finally {
            tTimekeeper.end();
        }
    }

    public void close() throws TIteratorException {
        TTimekeeper tTimekeeper = timeLogger.getTopTimekeeper("close");
        try {
            super.close();
        } finally {
            tTimekeeper.end();
        }
    }

    /**
     * Shared by all instances and initialised once with the class, before any method can use it.
     */
    private static TTimeLogger timeLogger = TTimeLogger.getInstance();
}
