package com.zallador.common.resourceutilities.message;

/**
 * The key suffixes under which {@link XMLMessageResourceBundle} stores the parts
 * of a message next to its text, which is stored under the message id itself.
 */
public interface MessageConstants {
	/** Suffix of the key of the message title. */
	String TITLE_SUFFIX = "_TITLE";

	/** Suffix of the key of the explanation title. */
	String EXPLANATION_TITLE_SUFFIX = "_EXPLANATION_TITLE";

	/** Suffix of the key of the explanation. */
	String EXPLANATION_SUFFIX = "_EXPLANATION";

	/** Suffix of the key of the action title. */
	String ACTION_TITLE_SUFFIX = "_ACTION_TITLE";

	/** Suffix of the key of the action. */
	String ACTION_SUFFIX = "_ACTION";

	/** Suffix of the key of the help id. */
	String HELP_ID_SUFFIX = "_HELP_ID";
}
