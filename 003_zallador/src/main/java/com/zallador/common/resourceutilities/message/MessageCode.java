package com.zallador.common.resourceutilities.message;

import java.io.Serializable;

/**
 * Instances of this class encapsulate information from a message code in a
 * structured way. Instances of this class can be used as hash keys or used in
 * a string representation.
 * 
 */
public class MessageCode implements Serializable {
	/**
	 * Generated serial version universal unique identifier.
	 */
	private static final long serialVersionUID = -5646101085463403219L;

	/** Error message indicating a problem with the string format. */
	public static final String FORMAT_MISMATCH = "Code string has not expected format 'PPPCCSxxxx': ";

	/** Error message indicating a problem with the value of product identifier. */
	public static final String PRODUCT_IDENTIFIER_MISMATCH = "Product identifier string must be a three letter String: ";

	/** Error message indicating a problem with the value of component identifier. */
	public static final String COMPONENT_IDENTIFIER_MISMATCH = "Component identifier string must be a two letter String: ";

	/** Error message indicating a problem with the severity value. */
	public static final String SEVERITY_MISMATCH = "Severity must not be null";

	/** Error message indicating a problem with the value of code number. */
	public static final String NUMBER_MISMATCH = "Number string must be a four digit String: ";

	/** The message product identifier. */
	protected String productIdentifier = null;

	/** The message component/feature identifier. */
	protected String componentIdentifier = null;

	/** The message severity. */
	protected Severity severity = null;

	/** The message number or identifier. */
	protected String number = null;

	/**
	 * the cached string representation of this code. The string
	 * representation is built on demand.
	 */
	protected String stringRepresentation = null;

	/**
	 * Creates a new code for the given product, component, severity and number.
	 * All parameters must be non <code>null</code> with expected contents.
	 * 
	 * @param productIdentifier
	 *            the message product identifier.
	 * @param componentIdentifier
	 *            the message component/feature identifier.
	 * @param severity
	 *            the message severity.
	 * @param number
	 *            the message number or identifier.
	 * 
	 * @throws IllegalArgumentException
	 *             A parameter value is incorrect.
	 */
	public MessageCode(String productIdentifier, String componentIdentifier,
			Severity severity, String number) throws IllegalArgumentException {
		super();

		// Parts are checked in the order product, component, severity, number, and the first bad
		// part names itself in the exception text.
		checkProductIdentifier(productIdentifier);
		checkComponentIdentifier(componentIdentifier);
		checkSeverity(severity);
		checkNumber(number);

		this.productIdentifier = productIdentifier;
		this.componentIdentifier = componentIdentifier;
		this.severity = severity;
		this.number = number;
	}

	/**
	 * Creates a code decomposition for the given code. The string must match
	 * the expected format.
	 * 
	 * @param code
	 *            a string made of 10 elements and formatted as:
	 *            'PPPCCSxxxx', where P, C, S and x refers to
	 *            <code><i>productIdentifier</i></code>,
	 *            <code><i>componentIdentifier</i></code>,
	 *            <code><i>severity</i></code> and
	 *            <code><i>number</i></code>.
	 * 
	 * @throws IllegalArgumentException
	 *             A parameter value is incorrect.
	 */
	public MessageCode(String code) throws IllegalArgumentException {
		// Length is checked first, so the fixed substrings below stay in range; a null code also
		// fails here.
		if (code == null || code.length() != 10) {
			throw new IllegalArgumentException(FORMAT_MISMATCH + code);
		}

		Exception exception = null;

		try {
			// For example, "ABC12E0042" splits into product "ABC", component "12", severity char
			// 'E' and number "0042".
			productIdentifier = code.substring(0, 3);
			componentIdentifier = code.substring(3, 5);
			// An unknown severity char gives null here rather than an exception; checkSeverity
			// below rejects it.
			severity = Severity.getSeverityForCodeChar(code.charAt(5));
			number = code.substring(6, 10);
		} catch (NullPointerException e) {
			exception = e;
		} catch (NumberFormatException e) {
			exception = e;
		} catch (IndexOutOfBoundsException e) {
			exception = e;
		}

		if (exception != null) {
			exception.printStackTrace();
			throw new IllegalArgumentException(FORMAT_MISMATCH + code);
		}

		// A correctly sized code can still carry bad characters, so each part is checked after the
		// split; "abc12E0042" fails on the product part.
		checkProductIdentifier(productIdentifier);
		checkComponentIdentifier(componentIdentifier);
		checkSeverity(severity);
		checkNumber(number);
	}

	/**
	 * Verifies the validity of the given value for the product identifier part
	 * of a message code.
	 * 
	 * @param productIdentifier
	 *            a string of 3 characters out of [A-Z]
	 * 
	 * @throws IllegalArgumentException
	 *             the value is not appropriate.
	 */
	public static void checkProductIdentifier(String productIdentifier)
			throws IllegalArgumentException {
		if (productIdentifier == null || productIdentifier.length() != 3) {
			throw new IllegalArgumentException(PRODUCT_IDENTIFIER_MISMATCH
					+ productIdentifier);
		}

		// Any Unicode uppercase letter passes, not only A to Z; lowercase letters and digits fail.
		for (int i = 0; i < 3; i++) {
			if (!Character.isLetter(productIdentifier.charAt(i))
					|| !Character.isUpperCase(productIdentifier.charAt(i))) {
				throw new IllegalArgumentException(PRODUCT_IDENTIFIER_MISMATCH
						+ productIdentifier);
			}
		}
	}

	/**
	 * Verifies the validity of the given value for the component identifier
	 * part of a message code.
	 * 
	 * @param componentIdentifier
	 *            a string of 2 characters out of [A-Z0-9]
	 * 
	 * @throws IllegalArgumentException
	 *             the value is not appropriate.
	 */
	public static void checkComponentIdentifier(String componentIdentifier)
			throws IllegalArgumentException {
		if (componentIdentifier == null || componentIdentifier.length() != 2) {
			throw new IllegalArgumentException(COMPONENT_IDENTIFIER_MISMATCH
					+ componentIdentifier);
		}

		for (int i = 0; i < 2; i++) {
			// Each character must be an uppercase letter or a digit, so "12", "A1" and "AB" pass
			// and "a1" fails.
			if (!((Character.isLetter(componentIdentifier.charAt(i)) && Character
					.isUpperCase(componentIdentifier.charAt(i))) || Character
					.isDigit(componentIdentifier.charAt(i)))) {
				throw new IllegalArgumentException(
						COMPONENT_IDENTIFIER_MISMATCH + componentIdentifier);
			}
		}
	}

	/**
	 * Verifies the validity of the given value for the severity part of a
	 * message code.
	 * 
	 * @param severity
	 *            the severity.
	 * 
	 * @throws IllegalArgumentException
	 *             the value is not appropriate.
	 */
	public static void checkSeverity(Severity severity)
			throws IllegalArgumentException {
		if (severity == null) {
			throw new IllegalArgumentException(SEVERITY_MISMATCH);
		}
	}

	/**
	 * Verifies the validity of the given value for the number part of a message
	 * code.
	 * 
	 * @param number
	 *            a string of 4 digits.
	 * 
	 * @throws IllegalArgumentException
	 *             the value is not appropriate.
	 */
	public static void checkNumber(String number)
			throws IllegalArgumentException {
		if (number == null || number.length() != 4) {
			throw new IllegalArgumentException(NUMBER_MISMATCH + number);
		}

		for (int i = 0; i < 4; i++) {
			// Character.isDigit accepts any Unicode decimal digit; "0042" passes, while "42" or
			// "004A" fail.
			if (!Character.isDigit(number.charAt(i))) {
				throw new IllegalArgumentException(NUMBER_MISMATCH + number);
			}
		}
	}

	/**
	 * Returns the product identifier.
	 * 
	 * @return the product identifier.
	 */
	public String getProductIdentifier() {
		return productIdentifier;
	}

	/**
	 * Returns the component/feature identifier.
	 * 
	 * @return the component/feature identifier.
	 */
	public String getComponentIdentifier() {
		return componentIdentifier;
	}

	/**
	 * Returns the severity.
	 * 
	 * @return the severity.
	 */
	public Severity getSeverity() {
		return severity;
	}

	/**
	 * Returns the number.
	 * 
	 * @return the number.
	 */
	public String getNumber() {
		return number;
	}

	/**
	 * {@inheritDoc}. The code is returned as a formatted string (PPPCCSxxxx).
	 */
	public String toString() {
		// Built on first call and cached; the example parts give "ABC12E0042", the same string the
		// one-argument constructor parses.
		if (stringRepresentation == null) {
			StringBuffer buffer = new StringBuffer(getProductIdentifier());

			buffer.append(getComponentIdentifier());
			buffer.append(getSeverity().getCodeChar());
			buffer.append(getNumber());

			stringRepresentation = buffer.toString();
		}

		return stringRepresentation;
	}

	/**
	 * {@inheritDoc}. Two codes are equal if they have same product identifier,
	 * component/feature identifier, severity and number.
	 */
	public boolean equals(Object other) {
		boolean result = false;

		if (other instanceof MessageCode) {
			MessageCode otherCode = (MessageCode) other;

			// No null checks are needed because both constructors reject null parts; equal codes
			// also give equal toString results.
			result = getProductIdentifier().equals(
					otherCode.getProductIdentifier());
			result &= getComponentIdentifier().equals(
					otherCode.getComponentIdentifier());
			result &= getSeverity().equals(otherCode.getSeverity());
			result &= getNumber().equals(otherCode.getNumber());
		}
		return result;
	}

	/**
	 * {@inheritDoc}. Two codes will have the same hash code if they have same
	 * product identifier, component/feature identifier, severity and number.
	 */
	public int hashCode() {
		// Uses the same four parts as equals, so equal codes share a hash code; Severity hashes by
		// its level.
		return getProductIdentifier().hashCode() //
				+ 7 * getComponentIdentifier().hashCode() //
				+ 13 * getSeverity().hashCode() //
				+ 17 * getNumber().hashCode() //
		;
	}

	/**
	 * A finite set of message severities, ordered by level.
	 */
	public static class Severity implements Serializable {
		/**
		 * Generated serial version universal unique identifier.
		 */
		private static final long serialVersionUID = -749906295385457480L;

		/** The lowest severity. */
		public static final Severity INFORMATION = new Severity(0, "Information");

		/** The second lowest severity. */
		public static final Severity QUESTION = new Severity(1, "Question");

		/** The medium severity. */
		public static final Severity WARNING = new Severity(2, "Warning");

		/** The second highest severity. */
		public static final Severity ERROR = new Severity(3, "Error");

		/** The highest severity. */
		public static final Severity CRITICAL = new Severity(4, "Critical");

		/**
		 * Stores the severities ordered by increasing levels.
		 */
		protected static Severity[] severities = { INFORMATION, QUESTION,
				WARNING, ERROR, CRITICAL };

		/** The severity's numeric level. */
		protected int level = 0;

		/** The severity's name. */
		protected String name = null;

		/**
		 * the cached string representation of this severity. The string
		 * representation is built on demand.
		 */
		protected String stringRepresentation = null;

		/**
		 * Creates a new severity for the given level and name. This can not be
		 * public because this is a finite set.
		 * 
		 * @param level
		 *            the message severity level.
		 * @param name
		 *            the severity name.
		 */
		private Severity(int level, String name) {
			super();

			// Levels must be unique and rise in the order of the severities array, since equals,
			// hashCode and compareTo use only the level.
			this.level = level;
			this.name = name;
		}

		/**
		 * This property provides a unique level for each of the severity.
		 * 
		 * @return the severity level.
		 */
		public int getLevel() {
			return level;
		}

		/**
		 * This property provides a unique identifier for each of the severity.
		 * 
		 * @return the severity name.
		 */
		public String getName() {
			return name;
		}

		/**
		 * Returns the code char as the first capital letter of the severity.
		 * 
		 * @return the code char as the first capital letter of the severity.
		 */
		public char getCodeChar() {
			// For the five defined severities this gives I, Q, W, E and C. Each initial must stay
			// unique, because getSeverityForCodeChar returns the first match.
			return getName().charAt(0);
		}

		/**
		 * Compares severities by their level. This class does not implement
		 * {@link Comparable}.
		 */
		public int compareTo(Object other) throws ClassCastException {
			// Returns the level difference, e.g. WARNING against ERROR gives 2 - 3 = -1; levels 0
			// to 4 cannot overflow. A non-Severity argument throws ClassCastException.
			return getLevel() - ((Severity) other).getLevel();
		}

		/**
		 * {@inheritDoc}. Two severities are equal if they have the same level.
		 */
		public boolean equals(Object other) {
			boolean isEqual = false;

			if (other instanceof Severity) {
				// Equality is by level only, so two instances with the same level are equal
				// whatever their names.
				isEqual = getLevel() == ((Severity) other).getLevel();
			}

			return isEqual;
		}

		/**
		 * {@inheritDoc}. The hashcode of a severity is its level.
		 */
		public int hashCode() {
			return level;
		}

		/**
		 * {@inheritDoc}. The severity is returned as a 'Severity[name]'
		 * formatted string.
		 */
		public String toString() {
			if (stringRepresentation == null) {
				StringBuffer buffer = new StringBuffer("Severity[");

				buffer.append(getName());
				buffer.append("]");

				stringRepresentation = buffer.toString();
			}

			return stringRepresentation;
		}

		/**
		 * Returns the severities considered in this type.
		 * 
		 * @return the severities sorted by level.
		 */
		public static Severity[] getSeverities() {
			// The shared array itself is returned; writing into it changes what
			// getSeverityForCodeChar finds.
			return severities;
		}

		/**
		 * Returns the Severity corresponding to the given code char.
		 * 
		 * @param codeChar
		 *            the first letter of the severity name.
		 * 
		 * @return the corresponding instance of severity or <code>null</code>
		 *         if this char does not map to a severity.
		 */
		public static Severity getSeverityForCodeChar(char codeChar) {
			Severity severity = null;
			Severity[] severities = getSeverities();

			// The loop stops at the first match; a char with no severity, such as 'X' or lowercase
			// 'e', returns null.
			for (int i = 0; severity == null & i < severities.length; i++) {
				if (severities[i].getCodeChar() == codeChar) {
					severity = severities[i];
				}
			}

			return severity;
		}
	}
}
