package com.zallador.tamino.db.api.accessor;

import com.zallador.common.instrumentation.contract.Postcondition;
import com.zallador.common.instrumentation.contract.Precondition;
import com.zallador.tamino.db.api.command.TCommandStatement;
import com.zallador.tamino.db.api.common.TUri;
import com.zallador.tamino.db.api.connection.TLockMode;
import com.zallador.tamino.db.api.connection.TLockwaitMode;
import com.zallador.tamino.db.api.connection.TTransactionParameters;
import com.zallador.tamino.db.api.invocation.TInvocation;
import com.zallador.tamino.db.api.invocation.TInvocationException;
import com.zallador.tamino.db.api.io.TInputStream;

/**
 * Tamino-specific superclass of all Tamino accessors.
 * 
 */
public abstract class TAbstractAccessor implements TAccessor {
    /**
     * Holds all mutable state. Accessors made with the copy constructor share this one object, so
     * a setter or invalidate called on any of them is seen by all of them.
     */
    private TSharedAccessorProperties sharedAccessorProperties = null;

    // cached class reference used by the contract checks
    static Class accessorClass;

    // contracts
    private static final boolean PRE_CHECK = Precondition.isEnabled(accessorClass == null
                                                                            ? ( accessorClass = loadClass("com.zallador.tamino.db.api.accessor.TAbstractAccessor"))
                                                                            : accessorClass);

    /**
     * Both flags look up this class by name. accessorClass caches the Class, so the second
     * initializer reuses the first lookup. A failed lookup surfaces as NoClassDefFoundError while
     * the class initializes.
     */
    private static final boolean POST_CHECK = Postcondition.isEnabled(accessorClass == null
                                                                              ? ( accessorClass = loadClass("com.zallador.tamino.db.api.accessor.TAbstractAccessor"))
                                                                              : accessorClass);

    /**
     * Set up of an instance of this class with default accessor properties.
     */
    protected TAbstractAccessor() {
        // Starts valid, with new transaction parameters and with no access location or invocation.
        // getAccessLocation and invoke need both to be set first.
        sharedAccessorProperties = new TSharedAccessorProperties();
    }

    /**
     * Set up of an instance of this class as a shallow copy of <code>accessor</code>
     * 
     * @param accessor Tamino accessor to be copied
     */
    protected TAbstractAccessor(TAbstractAccessor accessor) {
        // The properties are shared, not copied: invalidating, relocating or changing lock modes
        // on either accessor affects both.
        sharedAccessorProperties = accessor.sharedAccessorProperties;
    }

    /**
     * Constructor setting the access location and the invocation object.
     * 
     * @param accessLocation the location where the access is to be performed
     * @param invocation the invocation object
     */
    protected TAbstractAccessor(TAccessLocation accessLocation, TInvocation invocation) {
        sharedAccessorProperties = new TSharedAccessorProperties(accessLocation, invocation);
    }

    /**
     * Invalidates an accessor
     */
    public void invalidate() {
        // Applies to every accessor that shares these properties. After this, every invoke
        // overload fails its precondition check.
        sharedAccessorProperties.isValid = false;
    }

    /**
     * Sets the access location of an accessor.
     * 
     * @param accessLocation the access location to set
     */
    public synchronized void setAccessLocation(TAccessLocation accessLocation) {
        // Stores the caller's object itself, while getAccessLocation hands out a clone.
        sharedAccessorProperties.accessLocation = accessLocation;
    }

    /**
     * Returns a copy of the access location of this accessor.
     * 
     * @return <code>TAccessLocation</code> object containing the access location
     *              settings for the accessor
     */
    public synchronized TAccessLocation getAccessLocation() {
        // A clone is returned, so changing the result does not move this accessor or the accessors
        // sharing its properties.
        return (TAccessLocation) sharedAccessorProperties.accessLocation.clone();
    }

    /**
     * Returns invocation of this accessor.
     */
    protected synchronized TInvocation getInvocation() {
        return sharedAccessorProperties.invocation;
    }

    /**
     * Sets the Tamino invocation object encapsulated in the accessor.
     * 
     * @param invocation Tamino invocation to be used by this accessor
     */
    public synchronized void setInvocation(TInvocation invocation) {
        sharedAccessorProperties.invocation = invocation;
    }

    /**
     * Returns the TUri object identifying the Tamino database for which this
     * accessor is to be used.
     * 
     * @return <code>TUri</code> object specifies which database is to be used
     */
    protected TUri getDatabaseUri() {
        // The invocation must be set, otherwise there is no database URI to return.
        return sharedAccessorProperties.invocation.getDatabaseUri();
    }

    /**
     * Returns the collection name in which the accessor wants to perform the next
     * operation.
     * 
     * @return collection name of the accessor
     */
    protected synchronized String getAccessCollection() {
        return sharedAccessorProperties.accessLocation.getCollection();
    }

    /**
     * Sets the lockwait mode for accessing the database.
     * 
     * @param lockwaitMode <code>TLockwaitMode</code> object
     * @see com.zallador.tamino.db.api.connection.TTransactionParameters
     *      #setLockwaitMode()
     */
    public synchronized void setLockwaitMode(TLockwaitMode lockwaitMode) {
        sharedAccessorProperties.transactionParameters.setLockwaitMode(lockwaitMode);
    }

    /**
     * Returns the current lockwait mode for accessing the database.
     * 
     * @return <code>TLockwaitMode</code> object
     * @see com.zallador.tamino.db.api.connection.TTransactionParameters
     *      #getLockwaitMode()
     */
    public synchronized TLockwaitMode getLockwaitMode() {
        return sharedAccessorProperties.transactionParameters.getLockwaitMode();
    }

    /**
     * Sets the lock mode for accessing the database.
     * 
     * @param lockMode <code>TLockMode</code> object
     * @see com.zallador.tamino.db.api.connection.TTransactionParameters
     *      #setLockMode()
     */
    public synchronized void setLockMode(TLockMode lockMode) {
        sharedAccessorProperties.transactionParameters.setLockMode(lockMode);
    }

    /**
     * Returns the current lock mode for accessing the database.
     * 
     * @return <code>TLockMode</code> object
     * @see com.zallador.tamino.db.api.connection.TTransactionParameters
     *      #getLockMode()
     */
    public synchronized TLockMode getLockMode() {
        return sharedAccessorProperties.transactionParameters.getLockMode();
    }

    /**
     * Invokes a Tamino command statement and returns the server answer.
     * 
     * @param commandStatement command statement to be executed
     * @return Tamino input stream containing the server answer to the command.
     * @exception TInvocationException if an exception occurs during invocation
     */
    public TInputStream invoke(TCommandStatement commandStatement) throws TInvocationException {
        // The validity check comes first, so an invalidated accessor writes nothing into the
        // statement.
        Precondition.check(sharedAccessorProperties.isValid,
                "Accessor has been invalidated. Use no longer possible!");
        // The current lock and lockwait settings are written into every statement before it is
        // sent, so setter changes apply from the next call on.
        sharedAccessorProperties.transactionParameters.writeTo(commandStatement);
        return sharedAccessorProperties.invocation.invoke(commandStatement);
    }

    /**
     * Invokes a command statement with an additional string argument and returns
     * the server answer.
     * 
     * @param commandStatement command statement to be executed
     * @param inputStream additional argument needed for the execution
     * @return Tamino input stream containing the server answer to the command.
     * @exception TInvocationException if an exception occurs during invocation
     */
    public TInputStream invoke(TCommandStatement commandStatement, String inputStream) throws TInvocationException {
        Precondition.check(sharedAccessorProperties.isValid,
                "Accessor has been invalidated. Use no longer possible!");
        sharedAccessorProperties.transactionParameters.writeTo(commandStatement);
        return sharedAccessorProperties.invocation.invoke(commandStatement, inputStream);
    }

    /**
     * Invokes a command statement with three additional string arguments and
     * returns the server answer.
     * 
     * @param commandStatement command statement to be executed
     * @param inputStream1 first additional argument needed for the execution.
     * @param inputStream2 second additional argument needed for the execution.
     * @param headerField third additional argument needed for the execution.
     * @return Tamino input stream containing the server answer to the command.
     * @exception TInvocationException if an exception occurs during invocation
     */
    public TInputStream invoke(TCommandStatement commandStatement,
            String inputStream1,
            String inputStream2,
            String headerField)
    throws TInvocationException {
        Precondition.check(sharedAccessorProperties.isValid,
                "Accessor has been invalidated. Use no longer possible!");
        sharedAccessorProperties.transactionParameters.writeTo(commandStatement);
        return sharedAccessorProperties.invocation.invoke(commandStatement, inputStream1, inputStream2, headerField);
    }

    /*
     * This class contains all access attributes that are used throughout the whole
     * accessor hierarchy. Each derived accessor class, however, cannot edit these
     * attributes directly. The attributes of the access objects are always kept
     * consistent, i. e. each modification of an attribute in one of the objects is
     * also valid in all other objects.
     * Example:
     * If a new access location is set for an XMLObjectAccessor, then the access
     * location in all underlying stream accessor are also updated.
     */
    private static class TSharedAccessorProperties {
        private boolean isValid = true;

        private TAccessLocation accessLocation = null;

        private TInvocation invocation = null;

        private TTransactionParameters transactionParameters = null;

        /**
         * Creates a default TSharedAccessorProperties instance.
         */
        private TSharedAccessorProperties() {
            isValid = true;
            accessLocation = null;
            invocation = null;
            // The transaction parameters are always created here and never replaced, so the lock
            // setters can rely on them. Location and invocation may still be null.
            transactionParameters = new TTransactionParameters();
        }

        /**
         * Creates a TSharedAccessorProperties object that is initialized with a
         * specified access location and a specified invocation object.
         * 
         * @param accessLocation the access location to set
         * @param invocation the invocation object
         */
        private TSharedAccessorProperties(TAccessLocation accessLocation, TInvocation invocation) {
            // Runs the default constructor first so that the transaction parameters exist.
            this();
            this.accessLocation = accessLocation;
            this.invocation = invocation;
        }
    }

    /**
     * Turns the checked ClassNotFoundException into an Error, so the method can be used in the
     * static field initializers.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}
