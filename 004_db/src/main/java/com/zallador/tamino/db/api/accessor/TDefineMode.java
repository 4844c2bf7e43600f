package com.zallador.tamino.db.api.accessor;

/** <p>
 * The define mode sets the behaviour of a define collection command.
 * </p>
 *
 */
public class TDefineMode
{
    /**
     * In case of TEST = true a simulation is done, i.e., the collection is not defined, but the necessary actions are executed
     * to get all needed informations (e.g. schemas).
     */
    private boolean test = false;

    /**
     * In case of VALIDATE = true only those documents are added, which successfully are validated against instances of the
     * specified schema.
     */
    private boolean validate = false;

    /**
     * Creates an instance with test and validate both set to false.
     */
    protected TDefineMode() {
    }

    /**
     * Creates an instance of a DefineMode
     * @param test    TEST  -  indicates that a simulation is carried out
     * @param validate   VALIDATE  -  indicates that the validation result is evaluated for collection creation
     */
    public TDefineMode(boolean test, boolean validate) {
        setTest(test);
        setValidate(validate);
    }

    private void setTest(boolean test) {
        this.test = test;
    }

    /**
     *  Returns true in case of a test
     */
    public boolean isTest() {
        return test;
    }

    private void setValidate(boolean validate) {
        this.validate = validate;
    }

    /**
     *  Returns true if validation is specified
     */
    public boolean isValidate() {
        return validate;
    }

    /**
     * Returns null
     */
    public String getValue() {
        // Always null, whatever the flags are; toString gives the textual form.
        return null;
    }

    /**
     *  Return true if the two Define Mode instances are Equal
     */
    public boolean equals(Object aDefineMode) {
        if (this == aDefineMode) {
            return true;
        }

        if (aDefineMode == null) {
            return false;
        }

        // Exact class comparison, so a subclass instance never equals a base instance and equals
        // stays symmetric.
        if (aDefineMode.getClass() != this.getClass()) {
            return false;
        }

        if (this.isTest() != ((TDefineMode) aDefineMode).isTest()) {
            return false;
        }

        if (this.isValidate() != ((TDefineMode) aDefineMode).isValidate()) {
            return false;
        }

        return true;
    }

    /**
     * Returns a hash code value for the object.
     * @return  a hash code value for this object.
     */
    public int hashCode() {
        int result = 0;
        // Each flag adds its own weight, so the four flag combinations hash to 0..3. For example
        // test=false and validate=true give 2+0 = 2. Only the two flags are used, as in equals.
        result += (isTest())  ? 0 : 2;
        result += (isValidate()) ? 0 : 1;
        return result;
    }

    /**
     * Converts the Object to String.
     * @return Object Converted to String.
     */
    public String toString() {
        StringBuffer result = new StringBuffer();

        result.append("test:");
        result.append(isTest());
        result.append(",validate:");
        result.append(isValidate());

        return result.toString();
    }

}
