package com.zallador.tamino.db.api.common;

import com.zallador.common.instrumentation.contract.Precondition;

import java.net.MalformedURLException;

/**
 * Class which represents a Tamino Database.
 * Holds details about functionalities which depend on version data.
 * The data is available in a fromatted version in order to provide
 * lightweight access to version differences.
 * Objects of this class are intended to be used after a connection is
 * already established. Otherwise the version has to be set to 
 * the Database object from outside using setVersion().
 *
 */
public class TDatabase
{
  public TDatabase(String databaseURI) throws MalformedURLException
  {
    // The version stays null until setVersion is called; every version test below needs it.
    thisDatabaseUri = new TUri(databaseURI);
  }

  /**
   * Returns the database URI of this database instance.
   *
   * @return the (possibly encoded) String representation of the database's URI
   */
  public String getDatabaseURI()
  {
    return thisDatabaseUri.getUri();
  }

  /**
   * Returns the protocol used for accessing the data base.
   *
   * @return the protocol scheme
   */
  public String getProtocol()
  {
    return thisDatabaseUri.getScheme();
  }

  /**
   * Sets the version of this database object.
   * For internal use only.
   */
  public void setVersion(String version)
  {
    // The version can be set once only; a second call fails this precondition.
    Precondition.check(thisVersion == null, "You may not set the version a second time!");
    thisVersion = new TVersion(version);
  }

  /**
   * Returns the version object for comparison.
   * Don't use instanceof on this object but the test methods of the
   * class Version
   */
  public TVersion getVersion()
  {
    // Null until setVersion has been called.
    return thisVersion;
  }

  /**
   * Returns the data base URI as a string.
   *
   * @return the (possibly encoded) String representation of the database's URI
   */
  public String toString()
  {
    return getDatabaseURI();
  }
  
  /**
   * Returns true, if this version is 2.3.x.x
   *
   * @return is this a version of Sheffield
   */
  public boolean isSheffield()
  {
    return isOfVersion(SHEFFIELD_VERSION);
  }

  /**
   * Returns true, if this version is above 2.3.0.0
   *
   * @return is this a version above 2.3.0.0
   */
  public boolean isAboveSheffield()
  {
    return isAboveVersion(ABOVE_SHEFFIELD_VERSION);
  }

  /**
   * Returns true, if this version is 3.1.x.x
   *
   * @return is this a picked Newcastle version
   */
  public boolean isNewcastle()
  {
    return isOfVersion(NEWCASTLE_VERSION);
  }

  /**
   * Returns true, if this version is above 3.1.0.0.
   *
   * @return is this a version above 3.1.0.0
   */
  public boolean isAboveNewcastle()
  {
    return isAboveVersion(ABOVE_NEWCASTLE_VERSION);
  }

  /**
   * Returns true, if this version is 3.1.x.x and above 3.1.0.504.
   *
   * @return is this an advanced Newcastle version
   */
  public boolean isYork()
  {
    return isNewcastle() && isAboveYork();
  }

  /**
   * Returns true, if this version is above 3.1.0.504.
   *
   * @return is this a version above 3.1.0.504
   */
  public boolean isAboveYork()
  {
    return isAboveVersion(ABOVE_YORK_VERSION);
  }

  /**
   * Returns true, if this version is 4.1.x.x
   *
   * @return is this a 4.1 version
   */
  public boolean isWashington()
  {
    return isOfVersion(WASHINGTON_VERSION);
  }

  /**
   * Returns true, if this version is above 4.1.0.0
   *
   * @return is this a version above 4.1.0.0
   */
  public boolean isAboveWashington()
  {
    return isAboveVersion(ABOVE_WASHINGTON_VERSION);
  }

  /**
   * Returns true, if this version is neither a Washington version
   * nor a version above 4.1.0.0.
   *
   * @return is the server version below Washington
   */
  public boolean isBelowWashington()
  {
    return !isWashington() && !isAboveWashington();
  }

  /**
   * Wrapper for equality test with a given version
   * @param version the version we compare this with.
   * @return whether this equals version
   */
  private boolean isOfVersion(TVersion version)
  {
    // Throws NullPointerException if setVersion has not been called yet.
    return thisVersion.equals(version);
  }

  /**
   * Wrapper for version interval test with a given version
   * @param version the version we compare this with.
   * @return whether this is higher than version
   */
  private boolean isAboveVersion(TVersion version)
  {
    // Only a compareTo result of exactly 1 counts as above.
    return thisVersion.compareTo(version) == 1;
  }

  /**
   * Internally used version marking the start of the Sheffield release
   */
  private static final TVersion SHEFFIELD_VERSION = new TVersion("2.3.*.*");
  /** Version condition for versions above 2.3.0.0 */
  private static final TVersion ABOVE_SHEFFIELD_VERSION = new TVersion("2.3.0.0");
 
  /**
   * Version of Newcastle
   */
  private static final TVersion NEWCASTLE_VERSION = new TVersion("3.1.*.*");
  
  /** Version condition for versions above 3.1.0.0 */
  private static final TVersion ABOVE_NEWCASTLE_VERSION =
    new TVersion("3.1.0.0");

  /**
  * Version of York
  */
  private static final TVersion YORK_VERSION = new TVersion("3.1.0.504");
  
  /** Version condition for versions above 3.1.0.504 */
  private static final TVersion ABOVE_YORK_VERSION = new TVersion("3.1.0.504");

  
  /**
   * Version of Washington
   */
  private static final TVersion WASHINGTON_VERSION = new TVersion("4.1.*.*");
  
  /** Version condition for versions above 4.1.0.0 */
  private static final TVersion ABOVE_WASHINGTON_VERSION = new TVersion("4.1.0.0");

  /** The version of the data base. */
  private TVersion thisVersion = null;
  /**
   * The URI of this data base.
   */ 
  private TUri thisDatabaseUri = null;
}
