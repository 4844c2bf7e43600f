package com.zallador.tamino.db.api.common;

import com.zallador.common.instrumentation.contract.Precondition;

import java.net.MalformedURLException;

/**
 * A database address plus the server version. Every version query dereferences thisVersion, so
 * setVersion must be called first.
 */
public class TDatabase {

    // used versions may have a higher release number
	private static final TVersion SHEFFIELD_VERSION = new TVersion("2.3.*.*");
	private static final TVersion ABOVE_SHEFFIELD_VERSION = new TVersion("2.3.0.0");
    private static final TVersion NEWCASTLE_VERSION = new TVersion("3.1.*.*");
	private static final TVersion ABOVE_NEWCASTLE_VERSION = new TVersion("3.1.0.0");
    private static final TVersion YORK_VERSION = new TVersion("3.1.0.504");
	
	/**
	 * Same value as YORK_VERSION.
	 */
	private static final TVersion ABOVE_YORK_VERSION = new TVersion("3.1.0.504");
    private static final TVersion WASHINGTON_VERSION = new TVersion("4.1.*.*");
    private static final TVersion ABOVE_WASHINGTON_VERSION = new TVersion("4.1.0.0");

    private TUri thisDatabaseUri = null;
	
    private TVersion thisVersion = null;

	public TDatabase(final String aDatabaseURI) throws MalformedURLException {
		super();
        this.thisDatabaseUri = new TUri(aDatabaseURI);
	}
	/**
	 * Returns the path of this database.
	 * @return the path of this database.
	 */
	public String getDatabaseURI() {
        return this.thisDatabaseUri.getUri();
	}
	
	/**
	 * Returns the protocol according to the url.
	 * @see TProtocol
	 */
	public String getProtocol() {
        return this.thisDatabaseUri.getScheme();
	}
	
	/**
	 * Sets the version of this database (simply call once)
	 * @param a Database version in a String representation
	 */
	public void setVersion(final String aVersion) {
		
		// A second call fails this precondition.
		Precondition.check(this.thisVersion == null, "You may not set the version a second time!");
		this.thisVersion = new TVersion(aVersion);
	}
	
	public TVersion getVersion() {
		return this.thisVersion;
	}
	
	
	public String toString() {
		return getDatabaseURI();
	}


	public boolean isSheffield() {
		return isOfVersion(SHEFFIELD_VERSION);
	}
	

    /**
     * Return true if this database is a Sheffield or latest ...
     * @return true if this database is in above Sheffield
     */
	public boolean isAboveSheffield() {
		return isAboveVersion(ABOVE_SHEFFIELD_VERSION);
	}
	

	
	public boolean isNewcastle() {
		return isOfVersion(NEWCASTLE_VERSION);
	}
	

    /**
     * Return true if this database is a Newcastle or higher
     * @return true if this database is in above Newcastle
     */
	public boolean isAboveNewcastle() {
		return isAboveVersion(ABOVE_NEWCASTLE_VERSION);
	}
	
	
	
	public boolean isYork() {
      // Requires a 3.1.*.* match and a version of at least 3.1.0.504.
      return isNewcastle() && isAboveYork();
  }

	
  /**
	 * Return true if this database is York or latest ...
	 * @return true if this database is at least of York version
	 */
  public boolean isAboveYork() {
      return this.thisVersion.compareTo(ABOVE_YORK_VERSION) >= 0;
  }
  
  
  
	public boolean isWashington() {
		return isOfVersion(WASHINGTON_VERSION);
	}


    /**
     * Return true if this database is a Washington or higher
     * @return true if this database is in above Washington
     */
	public boolean isAboveWashington() {
		return isAboveVersion(ABOVE_WASHINGTON_VERSION);
	}



	public boolean isBelowWashington() {
		// True only when the version neither matches 4.1.*.* nor compares above 4.1.0.0.
		return !isWashington() && !isAboveWashington(); 
	}



	private boolean isOfVersion(final TVersion aVersion) {
	    return this.thisVersion.equals(aVersion);
	}
	

    
    private boolean isAboveVersion(final TVersion aVersion) {
        // Only a compareTo result of exactly 1 counts as above, so an equal version gives false.
        return this.thisVersion.compareTo(aVersion) == 1;
    }
	
}
