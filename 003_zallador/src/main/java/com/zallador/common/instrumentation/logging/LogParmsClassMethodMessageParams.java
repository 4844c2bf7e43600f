package com.zallador.common.instrumentation.logging;

/**
 * The LogParmsClassMethodMessageParams class extracts trace debug information.
 *
 * @filesource
 */
public class LogParmsClassMethodMessageParams {
    /**
     * Instance variable to store the name of the class.
     */
    private String className;

    /**
     * Instance variable to store the name of the method.
     */
    private String methodName;

    /**
     * Instance variable to hold the trace message.
     */
    private String message;

    /**
     * Instance variable to hold the parameters to be included in the trace.
     */
    private Object[] params;

    /**
     * Sets the private variables of LogParmsClassMethodMessageParams.
     *
     * @param classNameValue Name of the class trying to be traced.
     * @param methodNameValue Name of the method trying to be traced.
     * @param messageValue Message to be transferred as part of the trace.
     * @param paramsValue Params to be transferred as part of the trace.
     */
    protected LogParmsClassMethodMessageParams(String classNameValue, String methodNameValue, String messageValue,
            Object[] paramsValue) {
        this.className = classNameValue;
        this.methodName = methodNameValue;
        this.message = messageValue;
        // The array reference is stored as given, so later changes by the caller show up when
        // toString runs. params must not be null, because toString reads its length.
        this.params = paramsValue;
    }

    /**
     * Converts the private variables to a string for the traceprinter.
     *
     * @return classname, methodname, message and the params
     */
    @Override
    public String toString() {
        // For example, class A, method m, message hi and params {1, null} give "A:m - hi PARAMS:1,
        // null". A null className, methodName or message prints as null.
        return new String(
                className + ":" + methodName + " - " + message + " PARAMS:" + new LogParmsObjArray(params).toString());
    }
}
