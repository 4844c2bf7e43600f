/*
 * Values for command parameters: a few shared constants plus public constructors for any string or
 * integer, all dispatched to the visitor's TCommandParameterValue overload.
 */
package com.zallador.tamino.db.api.command;

public class TCommandParameterValue extends TCommandItem {

    public TCommandParameterValue(String aValueName) {
        super(aValueName);
    }

    /**
     * Stores the decimal text, so 42 becomes "42".
     */
    public TCommandParameterValue(int aValue) {
        super(String.valueOf(aValue));
    }


    public void takeVisitor(TCommandItemVisitor aVisitor) {
        aVisitor.visit(this);
    }

    public final static TCommandParameterValue TEST = new TCommandParameterValue("test");

    public final static TCommandParameterValue CHEAP = new TCommandParameterValue("cheap");

    public final static TCommandParameterValue VALIDATE = new TCommandParameterValue("validate");

    public final static TCommandParameterValue TESTANDVALIDATE = new TCommandParameterValue("test,validate");
}
