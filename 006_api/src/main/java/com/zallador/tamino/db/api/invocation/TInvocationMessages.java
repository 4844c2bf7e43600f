/*
 * Declares the invocation-level message resource ids as public constants, each built once when the
 * class is loaded. Every constant pairs the same bundle base name with a key string identical to
 * the constant's own name, so a new message needs a field whose name and key string match and an
 * entry under that key in the bundle. The constants run consecutively from 0301 to 0319 with no
 * gaps.
 */
package com.zallador.tamino.db.api.invocation;

import com.zallador.tamino.db.api.message.TResourceId;

/**
 * Resource ids of the invocation level messages.
 *  
 */
public class TInvocationMessages {

	/**
	 * Base name shared by every constant here; it matches this class's fully qualified name, and
	 * changing it changes the bundle name of all of them at once.
	 */
	private static final String resourceBundle = "com.zallador.tamino.db.api.invocation.TInvocationMessages";

	/*---- XMLDB API Invocation level ---- */

	public static final TResourceId TAJIVE0301 = new TResourceId(resourceBundle, "TAJIVE0301"); //$NON-NLS-1$
	/**
	 * Each key string must stay equal to its field name; the trailing marker tells string
	 * externalization tooling not to flag the literal.
	 */
	public static final TResourceId TAJIVE0302 = new TResourceId(resourceBundle, "TAJIVE0302"); //$NON-NLS-1$
	public static final TResourceId TAJIVE0303 = new TResourceId(resourceBundle, "TAJIVE0303"); //$NON-NLS-1$
	public static final TResourceId TAJIVE0304 = new TResourceId(resourceBundle, "TAJIVE0304"); //$NON-NLS-1$
	public static final TResourceId TAJIVE0305 = new TResourceId(resourceBundle, "TAJIVE0305"); //$NON-NLS-1$
	public static final TResourceId TAJIVE0306 = new TResourceId(resourceBundle, "TAJIVE0306"); //$NON-NLS-1$
	public static final TResourceId TAJIVE0307 = new TResourceId(resourceBundle, "TAJIVE0307"); //$NON-NLS-1$
	public static final TResourceId TAJIVE0308 = new TResourceId(resourceBundle, "TAJIVE0308"); //$NON-NLS-1$
	public static final TResourceId TAJIVE0309 = new TResourceId(resourceBundle, "TAJIVE0309"); //$NON-NLS-1$
	public static final TResourceId TAJIVE0310 = new TResourceId(resourceBundle, "TAJIVE0310"); //$NON-NLS-1$
	public static final TResourceId TAJIVE0311 = new TResourceId(resourceBundle, "TAJIVE0311"); //$NON-NLS-1$
	public static final TResourceId TAJIVE0312 = new TResourceId(resourceBundle, "TAJIVE0312"); //$NON-NLS-1$
	public static final TResourceId TAJIVE0313 = new TResourceId(resourceBundle, "TAJIVE0313"); //$NON-NLS-1$
	public static final TResourceId TAJIVE0314 = new TResourceId(resourceBundle, "TAJIVE0314"); //$NON-NLS-1$
	public static final TResourceId TAJIVE0315 = new TResourceId(resourceBundle, "TAJIVE0315"); //$NON-NLS-1$
	public static final TResourceId TAJIVE0316 = new TResourceId(resourceBundle, "TAJIVE0316"); //$NON-NLS-1$
	public static final TResourceId TAJIVE0317 = new TResourceId(resourceBundle, "TAJIVE0317"); //$NON-NLS-1$
	public static final TResourceId TAJIVE0318 = new TResourceId(resourceBundle, "TAJIVE0318"); //$NON-NLS-1$
	public static final TResourceId TAJIVE0319 = new TResourceId(resourceBundle, "TAJIVE0319"); //$NON-NLS-1$
}
