/*
 * Carries the user name and password of a connection request so that requests can be compared
 * through equals() and hashCode(), as the javax.resource.spi.ConnectionRequestInfo contract
 * requires. Both values can be absent, in which case they are null. Two infos are equal when their
 * user names and passwords are equal, with null matching only null.
 */
package com.zallador.tamino.db.api.connector.spi;

import com.zallador.common.instrumentation.logging.Level;
import com.zallador.common.instrumentation.logging.Logger;
import com.zallador.common.instrumentation.logging.LoggerFactory;

import javax.resource.spi.ConnectionRequestInfo;

/**
 * Class TaminoConnectionRequestInfo implementation
 *
 */

public class TaminoConnectionRequestInfo implements ConnectionRequestInfo {

	/*
	 * username to be used to login to host
	 */
	private String userName;

	/*
	 * password to be used to login to host
	 */
	private String password;
	
	private final static String LOG_NAME =
		  "com.zallador.tamino.db.api.connector.spi.TaminoConnectionRequestInfo";
	  private static Logger logger = LoggerFactory.getLogger(LOG_NAME);
	   
	
	     
	/**
	 * Creates request info without user name and password
	 * 
	 */
	  public TaminoConnectionRequestInfo() {
		  // Both fields stay null, so this info equals any other info with no user name and no
		  // password.
		  super();
		  userName = null;
		  password = null;
	  }

	  /**
	     * Creates request info with the given user name and password
	     * 
	     */
	  
	  public TaminoConnectionRequestInfo(String usr, String pswd) {
		  // Either value may be null; equals() and hashCode() handle that.
		  super();
		  this.userName = usr;
		  this.password = pswd;
	  }

	  
	  /**
	   * Copies user name and password from sourceInfo.
	   */
	  public  TaminoConnectionRequestInfo(TaminoConnectionRequestInfo sourceInfo) {
		  if (sourceInfo == null){
			  new TaminoConnectionRequestInfo();
		  } else {
			  this.userName = sourceInfo.getUserName();
			  this.password = sourceInfo.getPassword();
		  }
	  }
	  
	  
	  protected void setUserName(String passedValue) {
		  userName = passedValue;	  
	  }
	  
	  protected String getUserName() {
		  return userName;
	  }
	  
	  protected void setPassword(String passedValue) {
		  password = passedValue;
	  }
	  
	  protected String getPassword() {
		  return password;
	  }
	  
	  /**
	   * Null and objects of other types never match.
	   */
	  public boolean equals(Object compareObj) {
		 if (compareObj == null) {
			return false;
		 }
		  
		 if (compareObj instanceof TaminoConnectionRequestInfo) {
			 
			 TaminoConnectionRequestInfo compareCon = (TaminoConnectionRequestInfo) compareObj;
			 
			 // Both fields go through the null-safe isEqual(), so the result is true only when
			 // user names and passwords both match.
			 return (isEqual(this.userName, compareCon.userName) &&
					 isEqual(this.password, compareCon.password));
			 
			 
		 } else {
			 return false;
		 }
		  
	  }
	  
	  public int hashCode() {
		  // The "" prefix makes null fields print as "null": user "a" with no password gives the
		  // key "anull". Equal infos build the same key, which keeps hashCode consistent with
		  // equals.
		  String key = "" + getUserName() +
		                    getPassword();
		  return key.hashCode();

	  }
	  
	  /**
	   * Two nulls are equal; null and a value never are; otherwise the first value's equals()
	   * decides.
	   */
	  private boolean isEqual(Object one, Object other) {
		  if (one == null) {
			  return (other == null)? true : false;
		  } else {
			  return one.equals(other);
		  }
		  
	  }
	  
	  /**
	   * Log message.
	   * 
	   * @param msg - message to be logged
	   */
	  private void trace(String msg) {
	        if (logger.isLoggable(Level.INFO)) {
	            logger.info(msg);
	          
	        }
	    }
	 
	  


}// <<-------------------------------------- End :: Class  :: TaminoConnectionRequestInfo   [closed]
