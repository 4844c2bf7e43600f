package com.zallador.tamino.db.api.connector.spi;

import com.zallador.common.instrumentation.logging.Level;
import com.zallador.common.instrumentation.logging.Logger;
import com.zallador.common.instrumentation.logging.LoggerFactory;
import com.zallador.tamino.db.api.connector.TaminoDataSourceImpl;
import com.zallador.tamino.db.api.connector.cci.ConnectionFactoryImpl;

import java.io.PrintWriter;
import java.io.Serializable;
import java.util.Set;

import javax.resource.ResourceException;
import javax.resource.spi.ConnectionManager;
import javax.resource.spi.ConnectionRequestInfo;
import javax.resource.spi.ManagedConnection;
import javax.resource.spi.ManagedConnectionFactory;
import javax.resource.spi.security.GenericCredential;
import javax.resource.spi.security.PasswordCredential;
import javax.security.auth.Subject;

/**
 * The XML-Connector ConnectionFactory.
 */
public abstract class AbstractConnectionFactory implements ManagedConnectionFactory, Serializable  {


    private static final String LOG_NAME =
        "com.zallador.tamino.db.api.connector.spi.AbstractConnectionFactory";
    private static Logger logger =
        LoggerFactory.getLogger(LOG_NAME);

    /**
     * While this is null, trace() writes only to the logger.
     */
    private PrintWriter logWriter = null;
    private boolean thisSupportsCCI = false;
    private boolean thisSupportsXA = false;
    private boolean thisSupportsLocalTx = false;
    private boolean thisNonManaged = false;
    /**
     * Factory-wide default user; determineCredentials falls back to it only when neither the
     * subject nor the request info supplies a user.
     */
    private String userName = null;     //RA level default
    private String password = null;
    private String taminoURL = null;
    /**
     * Returned unchanged unless setUtxDaemonUri is called.
     */
    private String utxDaemonUri = "tcpip://localhost:5555/utxDaemon"; //default value
    /**
     * Kept as a string and not checked by this class; any value passed to the setter is stored as
     * given.
     */
    private String supportsAllXaResourceFlags = "yes"; //default value


    /**
     * The default constructor of the factory.
     * @param message Any message that is written to the log immediately. 
     */
    public AbstractConnectionFactory(String message) throws ResourceException {
        super();
        // The message is traced before the factory itself so both show up together.
        trace(message);
        trace("mcf is: " + this.toString());
    }


    /**
     * Creates a connection factory object, that is associated with this 
     * ManagedConnectionFactory.
     * @return The connection factory object that is associated with this 
     * ManagedConnectionFactory
     */
	 public Object createConnectionFactory() throws ResourceException {
        trace("createConnectionFactory()");

		// Without CCI a TaminoDataSourceImpl is returned instead of a ConnectionFactoryImpl; this
		// overload passes no ConnectionManager.
		if (this.supportsCCI() == false)
		{
			//return a javax.sql.Datasource object for backwards compatibility
			return new TaminoDataSourceImpl(this, null);
		}
		else
		{
			//return the standard connector factory object
			return new ConnectionFactoryImpl(this);
		}
    }

    /**
     * Creates a connection factory object, that is associated with this 
     * ManagedConnectionFactory.
     * The connection factory uses a connection manager, that is provided by 
     * the container.
     * @param cxManager The ConnectionManager 
     * @return The connection factory object
     */
	 public Object createConnectionFactory(ConnectionManager cxManager) throws ResourceException {
		trace("createConnectionFactory(Connection Manager)");

		// Same choice as the overload without a manager, but the container's ConnectionManager is
		// passed on.
		if (this.supportsCCI() == false)
		{
			//return a javax.sql.Datasource object for backwards compatibility
			return new TaminoDataSourceImpl(this, cxManager);
		}
		else
		{
			//return the standard connector factory object
			return new ConnectionFactoryImpl(this, cxManager);
		}
    }



     /**
      * Creates a new physical connection to the underlying database,
      * using the credentials determined from the subject or the request info.
      *
      * @return The new managed connection
      */
 	public ManagedConnection createManagedConnection(Subject subject, ConnectionRequestInfo cxRequestInfo) throws ResourceException  {

		trace("createManagedConnection()");

		// Credentials are resolved the same way as in matchManagedConnections, so a new connection
		// and a later match compare the same user and password.
		TaminoConnectionRequestInfo thisRequestInfo = determineCredentials(subject, cxRequestInfo);

		ManagedConnection mc = new TaminoManagedConnection(this, thisRequestInfo);
        // The connection gets the writer held at this moment.
        mc.setLogWriter(this.logWriter);

		trace("the created managed connection: " + mc.toString());
		return mc;
	}

      /** 
  	 * Returns a matched connection from the candidate set of connections.
  	 *
  	 * @param connectionSet - the candidate connection set.
     * @param subject - the caller's security information
     * @param cxRequestInfo - additional resource adapter specific connection request information
     * @return A candidate connection that is matched, or null if none matches
  	 * @throws ResourceException - if the call fails
  	 */
	public ManagedConnection matchManagedConnections(Set connectionSet, Subject subject, ConnectionRequestInfo cxRequestInfo)  throws ResourceException {
		
		trace("matchManagedConnections()");
        // The candidates are listed as hex hash codes so they can be told apart in the trace.
        trace("  set of candidates: " + traceSetOfCandidates(connectionSet));

		// Uses the same credential resolution as createManagedConnection, including the fallback
		// to the factory defaults.
		TaminoConnectionRequestInfo thisRequestInfo = determineCredentials(subject, cxRequestInfo);

		//run down all the connection objects that are in the pool
		for (Object candidate : connectionSet) {
			trace("connectionSet object is " + candidate);

			// Candidates of other types are skipped.
			if ( candidate instanceof TaminoManagedConnection ) {
				trace("object is instance of TaminoManagedConnection");
				TaminoManagedConnection tmc = (TaminoManagedConnection) candidate;
				ManagedConnectionFactory mcf = tmc.getManagedConnectionFactory();
				trace("mcf is " + mcf);
				trace("this is " + this);
				
				//ignore destroyed ManagedConnections
				if (tmc.isDestroyed()) {
					trace("ignore destroyed ManagedConnections: " + tmc.toString());
					continue;
				}

				//ignore ManagedConnections which are already in use
				if (!tmc.isFree()) {
					trace("ignore ManagedConnections already in use: " + tmc.toString());
					continue;	
				}
				
				//is this one of our connections?
				if (mcf.equals(this)) {

					//check for user name	
					if (tmc.getUserName() != null) {
						// The user name and the password must both be equal; the first candidate
						// that matches is reset and returned, and the set's iteration order
						// decides which one that is.
						if (tmc.getUserName().equals(thisRequestInfo.getUserName())
							&& tmc.getPassword().equals(thisRequestInfo.getPassword()))
						{
							//if all is identical, return this connection
							trace("matching ManagedConnection found, so return that: " + tmc.toString());

							// reset situation to prepare return
							tmc.reset();
						
							return tmc; 
						}
						else {
							// A candidate whose user differs is skipped without checking the
							// remaining conditions.
							continue;
						}
					}
					//else continue looking
					else {	// the user name of the pooled managed connection is null; we need also a null user
						// A pooled connection without a user matches only a request whose resolved
						// user is also null. That happens only when the subject, the request info
						// and the factory default give no user.
						if (thisRequestInfo.getUserName() == null) {
							trace("matching ManagedConnection without user name found, so return that: " + tmc.toString());

							// reset situation to prepare return
							tmc.reset();
							
							return tmc;
						}
					}
				}
			}
		}//for

		//nothing matching was found
		trace("no matching ManagedConnection found, so return null");
		// Returning null tells the container that nothing matched; under the connector contract it
		// then creates a new connection.
		return null;
	}

    
    /**
     * Sets whether non-managed use is allowed.
     * The default is false.
     * @param flag The boolean value indicating whether non-managed is supported
     */
	public void setNonManaged(boolean flag)
	{
		// Defaults to false; this class only stores the flag.
		thisNonManaged = flag;
	}  
 
    public boolean isNonManaged()
	{
		return thisNonManaged;
	}

    /**
     * Sets whether the TaminoManagedConnectionFactory supports CCI APIs
     * or will have to create a javax.sql.DataSource object instead.
     * @param flag The boolean value indicating whether CCI is supported
     */
	protected void setSupportsCCI(boolean flag)
	{
		thisSupportsCCI = flag;
	}  

	protected boolean supportsCCI()
	{
		return thisSupportsCCI;
	}  
 
    /*
     * Sets whether the TaminoManagedConnectionFactory supports XA.
     * @param flag The boolean value indicating whether XA is supported
     */
	protected void setSupportsXA(boolean flag)
	{
		thisSupportsXA = flag;
	}  

	protected boolean supportsXA()
	{
		return thisSupportsXA;
	}

    /**
     * Sets whether the TaminoManagedConnectionFactory supports local transactions.
     * @param flag The boolean value indicating whether local transactions are supported
     */
	protected void setSupportsLocalTx(boolean flag)
	{
		thisSupportsLocalTx = flag;
	}  

	protected boolean supportsLocalTx()
	{
		return thisSupportsLocalTx;
	}

    /**
     * Sets the url on the given ManagedConnectionFactory object.
     * @param url The new url
     */
    public void setTaminoURL(String url)
    {
        trace("setUrl(): set to " + url);
        taminoURL = url;
    }

    /**
     * Sets the url on the given ManagedConnectionFactory object.
     * @param url The new url
     */
    public void settaminoURL(String url)
    {
		// Behaves the same as setTaminoURL; the lower-case setters below follow the same pattern.
		setTaminoURL(url);
    }

    /**
     * Returns the url on the given ManagedConnectionFactory object.
     * @return The url
     */
    public String getTaminoURL() {
        trace("getUrl(): return " + taminoURL);
        return taminoURL;
    }

    /**
     * Sets the userName on the given ManagedConnectionFactory object.
     * @param userName The new userName
     */
    public void setUserName(String userName)
    {
        trace("setUserName(): set to " + userName);
        this.userName = userName;
    }

    /**
     * Sets the userName on the given ManagedConnectionFactory object.
     * @param userName The new userName
     */
    public void setuserName(String userName)
    {
		setUserName(userName);
    }

    /**
     * Returns the userName on the given ManagedConnectionFactory object.
     * @return The userName
     */
    public String getUserName() {
        trace("getUserName(): return " + userName);
        return userName;
    }

    /**
     * Sets the password on the given ManagedConnectionFactory object.
     * @param password The new password
     */
    public void setPassword(String password)
    {
        // The password value is never traced, in either the setter or the getter.
        trace("setPassword(): set to ***");
        this.password = password;
    }

    /**
     * Sets the password on the given ManagedConnectionFactory object.
     * @param password The new password
     */
    public void setpassword(String password)
    {
		setPassword(password);
    }

    /**
     * Returns the password on the given ManagedConnectionFactory object.
     * @return The password
     */
    public String getPassword() {
        trace("getPassword(): return ***");
        return password;
    }

    /**
     * Sets the utxDaemonUri on the given ManagedConnectionFactory object.
     * @param utxDaemonUri The new utxDaemonUri
     */
    public void setUtxDaemonUri(String utxDaemonUri)
    {
        trace("setUtxDaemonUri(): set to " + utxDaemonUri);
        this.utxDaemonUri = utxDaemonUri;
    }

    /**
     * Sets the utxDaemonUri on the given ManagedConnectionFactory object.
     * @param utxDaemonUri The new utxDaemonUri
     */
    public void setutxDaemonUri(String utxDaemonUri)
    {
		setUtxDaemonUri(utxDaemonUri);
    }

    /**
     * Returns the utxDaemonUri on the given ManagedConnectionFactory object.
     * @return The utxDaemonUri
     */
    public String getUtxDaemonUri() {
        trace("getUtxDaemonUri(): return " + utxDaemonUri);
        return utxDaemonUri;
    }

    /**
     * Sets the supportsAllXaResourceFlags value on the given ManagedConnectionFactory object.
     * @param flag The new supportsAllXaResourceFlags value
     */
    public void setSupportsAllXaResourceFlags(String flag)
    {
        trace("setSupportsAllXaResourceFlags(): set to " + flag);
        supportsAllXaResourceFlags = flag;
    }

    /**
     * Returns the supportsAllXaResourceFlags value on the given ManagedConnectionFactory object.
     * @return The supportsAllXaResourceFlags value
     */
    public String getSupportsAllXaResourceFlags() {
        trace("getSupportsAllXaResourceFlags(): return " + supportsAllXaResourceFlags);
        return supportsAllXaResourceFlags;
    }


    /**
     * Retrieves the log writer for the ManagedConnectionFactory instance.
     * @return the log writer
     */
    public PrintWriter getLogWriter() throws ResourceException
    {
        trace("getLogWriter()");
        return logWriter;
    }


    /**
     * Sets the log writer for the ManagedConnectionFactory instance.
     * @param w The PrintWriter to log to
     */
    public void setLogWriter(PrintWriter w) throws ResourceException
    {
        trace("setLogWriter()");
        logWriter = w;
    }





//from here our own routines
//========================================================================================

//utility routine - determine user and password from the subject or the cxRequestInfo
//this method is used by createManagedConnection() and matchManagedConnections()
protected TaminoConnectionRequestInfo determineCredentials(Subject subject, ConnectionRequestInfo cxRequestInfo) throws ResourceException {
	
	boolean userCredentialsFoundInSubject = false;
	Class paswordCredentialClass, genericCredentialClass;
    TaminoConnectionRequestInfo thisRequestInfo;

	// The caller's request info is copied rather than changed. A null cxRequestInfo does not reach
	// the catch, because casting null succeeds.
	try {
		//copy the request info; a foreign request info type leads to a ClassCastException
		thisRequestInfo = new TaminoConnectionRequestInfo((TaminoConnectionRequestInfo)cxRequestInfo);
	}
	catch(java.lang.ClassCastException e)
	{
		trace("Class cast exception trying to cast a ConnectionRequestInfo to a TaminoConnectionRequestInfo.");
		trace("This means that the application server passed us some strange object:");
		// Safe to dereference here: only a non-null object can fail the cast.
		trace(cxRequestInfo.getClass().getName());
		trace("Ignore this exception and create an empty TaminoConnectionRequestInfo instance.");
		trace("Exception: " + e);

		//create an empty object
		thisRequestInfo = new TaminoConnectionRequestInfo();
	}

	



	//the credentials of the subject are either of type PasswordCredential (user/password object)
	//or GenericCredential (name/credential object)
	if (subject != null)
	{
		trace("a subject was passed, analyse it");
		//determine class of PasswordCredential
		try {
			// If the class cannot be loaded, the whole lookup fails with a ResourceException.
			paswordCredentialClass = Class.forName("javax.resource.spi.security.PasswordCredential");
		} catch (ClassNotFoundException e) {
			trace("ClassNotFoundException: PasswordCredential could not be found.");
			throw new ResourceException("ClassNotFoundException: PasswordCredential could not be found; exception is: " + e);
		}

		//get the private password credentials; if empty: search for private generic credentials
		java.util.Set credentialSet = null;
			credentialSet = subject.getPrivateCredentials(paswordCredentialClass);
		// Generic credentials are searched only when the subject has no PasswordCredential at all.
		// Password credentials that all belong to other factories still block the generic search.
		if ( (credentialSet.isEmpty() == false) )
		{
			//extract the credentials
			java.util.Iterator credentialIterator = credentialSet.iterator();
			javax.resource.spi.security.PasswordCredential credentials = null;

			while(credentialIterator.hasNext()) {
				credentials = (PasswordCredential) credentialIterator.next();
				//do we have created this connection ourself? We can't use other RA's connections!
				if ( credentials.getManagedConnectionFactory().equals(this) )
				{
					//take the credential information
					trace("relevant PasswordCredential credentials were found in the subject, take them:");
					trace("user: " + credentials.getUserName());

					//but make sure, there is some user string! (ignore null or empty credentials)
					if ( (credentials.getUserName() == null) || "".equals(credentials.getUserName()) )
					{
						trace("subject PasswordCredential credentials were ignored as they were null or empty !!!");
					}
					else {
						userCredentialsFoundInSubject = true;
						thisRequestInfo.setUserName(credentials.getUserName());
						// The char[] password is turned into a String because the request info
						// stores strings.
						thisRequestInfo.setPassword(new String(credentials.getPassword()));
					}
				}
			}
		}
		else
		{
			//no user/password credentials found
			//take the generic credentials if any are found...
			
			//determine class of GenericCredential
			try {
				genericCredentialClass = Class.forName("javax.resource.spi.security.GenericCredential");
			} catch (ClassNotFoundException e) {
				trace("ClassNotFoundException: GenericCredential could not be found.");
				throw new ResourceException("ClassNotFoundException: GenericCredential could not be found; exception is: " + e);
			}
	
			//get the private generic credentials
			java.util.Set genericCredentialSet = null;
				genericCredentialSet = subject.getPrivateCredentials(genericCredentialClass);
			if (genericCredentialSet.isEmpty() == false)
			{
				//extract the credentials
				java.util.Iterator credentialIterator = genericCredentialSet.iterator();
				javax.resource.spi.security.GenericCredential gencredentials = null;
	
				while(credentialIterator.hasNext()) {
					// Unlike password credentials, generic ones are not filtered by factory; the
					// last one with a non-empty name wins.
					gencredentials = (GenericCredential) credentialIterator.next();
						//take the credential information
						trace("relevant GenericCredential credentials were found in the subject, take them:");
						trace("user: " + gencredentials.getName());
						
						//but make sure, there is some user string! (ignore null or empty credentials)
						if ( (gencredentials.getName() == null) || "".equals(gencredentials.getName()) )
						{
							trace("subject GenericCredential credentials were ignored as they were null or empty !!!");
						}
						else {
							userCredentialsFoundInSubject = true;
							thisRequestInfo.setUserName(gencredentials.getName());
							// new String(byte[]) decodes the credential data with the platform
							// default charset.
							thisRequestInfo.setPassword(new String(gencredentials.getCredentialData()));
						}
				}
			}
		}
	}
	

	//only take the Connection Request Info object if there is no subject object or nothing had been found in it;
	//missing values are taken from the RA defaults
	if ( userCredentialsFoundInSubject == false )
	{
		// Values already in the request info are kept; only null user or null password falls back
		// to the factory defaults. An empty user string is therefore kept, not replaced.
		trace("no subject was passed or no relevant credentials were found, analyse request info");
		
		if (thisRequestInfo.getUserName() == null) {
        	trace("no user name passed by bean, take RA default:");
			trace("user: " + getUserName());
			thisRequestInfo.setUserName(getUserName());
		}
		if (thisRequestInfo.getPassword() == null) {
			// The password default is applied even if the user came from the request info, so a
			// user can end up paired with the factory password.
			thisRequestInfo.setPassword(getPassword());
		}
	}

return thisRequestInfo;
}  //determineCredentials()





//help routine for ManagedConnection identification (lists the hash codes of the candidates)
private String traceSetOfCandidates(Set connectionSet)
{
	// Builds a list like "1b6d3586, 4554617c"; candidates of other types are left out, and an
	// empty set gives "".
	String set = "";
	for (Object candidate : connectionSet) {
		if ( candidate instanceof TaminoManagedConnection ) {
			TaminoManagedConnection tmc = (TaminoManagedConnection) candidate;
			if (set.length() > 0) set += ", ";
			set += Integer.toHexString(tmc.hashCode());
		}
	}
	return set;
}

//from here Logging
//========================================================================================  

    /**
     * Utility routine that log/traces a message to an associated log writer.
     * @param msg The message to be logged.
     */
    protected void trace(String msg) 
    { 
		//log message to standard logging system
        if (logger.isLoggable(Level.INFO)) logger.info(msg);
        		
		//this is the writer from the RA deployment descriptor
        if (logWriter != null) { 
            // The log writer receives every message, while the logger receives them only when INFO
            // is enabled.
            logWriter.println(msg); 
        }
       
    }

//========================================================================================  

}
