package com.zallador.tamino.db.api.common;

import java.util.StringTokenizer;

/**
 * This is an abstraction for a version information.
 * A version consists of a list of sub versions, separated by dot ('.').
 * Each sub version has a decimal number representation, so
 * the basic format is: UIN(.UIN)* (UIN = unsigned integer number).
 *
 * Missing sub versions are taken as 0.
 * If there are more than four sub version informations,
 * only the four most left are used.
 * 
 */
public class TVersion implements Comparable {
    
    /**
     * The original version
     */
    private String originalVersion = null;

    /**
     * The cracked version, split into its sub versions
     */
    private String[] crackedVersion = null;
    
    /**
     * Only these leading four sub versions take part in comparisons.
     */
    private static final int VERSION_PARTS = 4;

    /**
     * Constructs a new Version object from given originalVersion.
     *
     * @param originalVersion the originalVersion string
     */
    public TVersion(String originalVersion) {    
        this.originalVersion = originalVersion;
        crackedVersion = getCrackedVersion(originalVersion);
    }
    

    /**
     * Returns the originalVersion string of this versions
     * 
     * @return the originalVersion string
     */
    public String toString() {
        return originalVersion;
    }

    
    /**
     * Returns true only if obj is an instance of Version
     * and both have equal version informations
     *
     * @return true, if both version informations are equal
     */
    public boolean equals(Object obj) {
        if (obj instanceof TVersion) {
            return compareTo(obj) == 0;
        }
        return false;
    }

    /**
     * Returns a hash code consistent with equals. Since a sub version "*"
     * equals any version, all versions must share the same hash code.
     *
     * @return the hash code
     */
    public int hashCode() {
        return 0;
    }
    

    /**
     * This implementation compares the given object with this.
     * A sub version "*" matches any sub version.
     *
     * @return -1, if this < obj,
     *          0, if this = obj,
     *          1, if this > obj,
     */
    public int compareTo(Object obj) {
        // A "*" in either version ends the comparison as equal, so "4.*" equals "4.1.2" and later
        // parts are never compared. A non-TVersion argument fails the cast.
        TVersion version = (TVersion)obj;
        
        for (int i = 0; i < VERSION_PARTS; i++) {
            String s1 = crackedVersion[i];
            String s2 = version.getVersion()[i];
            if (s1.equals("*") || s2.equals("*")) {
                return 0;
            }
            long v1 = getCompareValue(s1);
            long v2 = getCompareValue(s2);
            if (v1 < v2) {
                return -1;
            }
            if (v1 > v2) {
                return 1;
            }
        }
        return 0;
    }

    /**
     * Numeric parts compare by value. Other parts use the numeric value of their first character
     * shifted down by Integer.MAX_VALUE, so "b" gives 11 - 2147483647 and sorts below "0".
     * Characters without a numeric value count as 0.
     */
    private long getCompareValue(String s) {

        int value;

        if (TString.isNumber(s)) {
            value = Integer.parseInt(s);
        } else {
            char c = s.charAt(0);
            value = Character.getNumericValue(c);
            if (value < 0)
                value = 0;
            else
                value -= Integer.MAX_VALUE;
        }
        return value;
    }


    private String[] getVersion() {
        return crackedVersion;
    }


    /**
     * Returns the given version as array.
     * Missing or empty sub versions are returned as "0".
     *
     * @param originalVersion the originalVersion string to crack
     * @return the cracked originalVersion string
     */
    private String[] getCrackedVersion(String originalVersion) {
        // StringTokenizer skips empty tokens, so "4..1" cracks to 4,1,0,0. Missing parts become
        // "0", and parts after the fourth are dropped: "1.2.3.4.5" keeps 1,2,3,4.
        String[] crackedVersion = new String[VERSION_PARTS];
        StringTokenizer tokens = new StringTokenizer(originalVersion, ".");
        for (int i = 0; i < VERSION_PARTS; i++) {
            crackedVersion[i] = (tokens.hasMoreTokens() ? tokens.nextToken() : null);
            if ( TString.isEmpty(crackedVersion[i]) ) {
                crackedVersion[i] = "0";
            }
        }
        return crackedVersion;
    }

}
