package com.zallador.tamino.db.api.accessor;

import com.zallador.tamino.db.api.common.TContractVerifier;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * This class is InvocationHandler for intelligent proxy pattern behavior: whenever
 * the method invalidate is called on the proxy, any invocations on this proxy result in
 * an exception so that a use after closing of accessor is not possible.
 */
public class TInvalidatableAccessorProxy implements InvocationHandler {
    private boolean isValid = true;
    private TAccessor accessor = null;

    public TInvalidatableAccessorProxy(TAccessor accessor) {
        this.accessor = accessor;
    }

    /* (non-Javadoc)
     * @see java.lang.reflect.InvocationHandler#invoke(java.lang.Object, java.lang.reflect.Method, java.lang.Object[])
     */
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        Object result = null;

        String methodName = method.getName();

        // The check runs before the method name is looked at. Any call after invalidation fails,
        // including a second invalidate, so only the first invalidate succeeds.
        TContractVerifier.precondition(
            isValid,
            "Accessor has been invalidated. Use no longer possible!");

        // The invalidate call is handled here and never forwarded to the accessor, and the caller
        // gets null back. Every other method is delegated unchanged.
        if (methodName.equals("invalidate")) {
            isValid = false;
        } else {
            try {
                result = method.invoke(accessor, args);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
        }

        return (result);
    }

    /**
      * Creates proxy for the specified accessor. This method is equivalent to 
      * 
      * Object accessor = Proxy.newProxyInstance(
      *     accessor.getClass().getClassLoader(),
      *     interfaces,
      *     new TInvalidatableAccessorProxy(accessor));
      * 
      * @param accessor - accessor instance to which proxy should be created.
      * @param interfaces - interfaces that the proxy should implement
      * @return initialized instance
      */
    public static Object newInstance(TAccessor accessor, Class[] interfaces) {
        // The class loader comes from the accessor, so the given interfaces must be visible to it.
        // A null accessor fails here, before any proxy is built.
        return (
            Proxy.newProxyInstance(
                accessor.getClass().getClassLoader(),
                interfaces,
                new TInvalidatableAccessorProxy(accessor)));
    }
}
