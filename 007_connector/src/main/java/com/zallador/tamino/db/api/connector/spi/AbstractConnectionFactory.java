/*
 * Builds managed connections and client-facing connection factories for the Tamino connector, and
 * decides which pooled connection an application server may reuse. Credentials flow through
 * determineCredentials. It merges a Subject's PasswordCredential, the request info and the
 * factory's own default user name and password into a fresh TaminoConnectionRequestInfo, and both
 * createManagedConnection and matchManagedConnections start from that result. Each factory's
 * identity is a number drawn from a shared static counter; hashCode, equals, the trace prefix and
 * the credential and connection matching all rely on it. Subclasses fix the capability flags in
 * their constructors, and isSupportsCCI picks the kind of connection factory handed out.
 */
package com.zallador.tamino.db.api.connector.spi;

import com.zallador.common.instrumentation.logging.Level;
import com.zallador.common.instrumentation.logging.Logger;
import com.zallador.common.instrumentation.logging.LoggerFactory;
import com.zallador.tamino.db.api.connector.TaminoDataSourceImpl;
import com.zallador.tamino.db.api.connector.cci.ConnectionFactoryImpl;

import java.io.PrintWriter;
import java.io.Serializable;
import java.util.Iterator;
import java.util.Set;

import javax.resource.ResourceException;
import javax.resource.spi.ConnectionManager;
import javax.resource.spi.ConnectionRequestInfo;
import javax.resource.spi.ManagedConnection;
import javax.resource.spi.ManagedConnectionFactory;
import javax.resource.spi.security.PasswordCredential;
import javax.security.auth.Subject;

public abstract class AbstractConnectionFactory implements ManagedConnectionFactory, java.io.Serializable
{
private static final String LOG_NAME = "com.zallador.tamino.db.api.connector.spi.AbstractConnectionFactory";
private static Logger logger = LoggerFactory.getLogger(LOG_NAME );

/**
 * Shared by all instances; only createAndReturnHashCode changes it, under the class lock, so the
 * first factory gets 1, the second 2, and so on.
 */
private static int index=0;
/**
 * This instance's number from the counter. It is an ordinary non-transient field, so a serialized
 * and restored factory keeps the same number and stays equal to the original.
 */
private int hashCode;

/**
 * Set by subclass constructors through the protected setters; supportsCCI is read by both
 * createConnectionFactory methods to choose the client factory type.
 */
private boolean supportsCCI = false;
private boolean supportsXA = false;
private boolean supportsLocalTx = false;
private boolean nonManaged = false;

/**
 * Factory-wide defaults; determineCredentials falls back to them when neither the Subject nor the
 * request info supplies a value.
 */
private String userName = null;
private String password = null;
private String  taminoURL    = null;



   public
   AbstractConnectionFactory ( String aText ) throws ResourceException
      {
	      // This first trace runs before hashCode is assigned, so its log prefix is 0 rather than
	      // the instance number.
	      trace ( aText );
	      // Assigned once here and never changed afterwards, which keeps hashCode and equals
	      // stable for the life of the instance.
	      hashCode = createAndReturnHashCode();
	   trace ( "mcf is: " + this.toString() );
	   trace ( "mcf artificial hashcode  : " + this.hashCode() );
      }

   public Object
   createConnectionFactory () throws ResourceException
      {
         trace("createConnectionFactory()" );
         // Without CCI support the caller gets a TaminoDataSourceImpl, with no connection manager
         // in this variant; with it, the caller gets a ConnectionFactoryImpl.
         if ( !isSupportsCCI() )
            return new TaminoDataSourceImpl( this, null );
         else
            return new ConnectionFactoryImpl( this );
      }

   public Object
   createConnectionFactory ( ConnectionManager cxManager ) throws ResourceException
      {
         trace("createConnectionFactory(Connection Manager)" );
         if ( !isSupportsCCI() )
            return new TaminoDataSourceImpl( this, cxManager );
         else
            return new ConnectionFactoryImpl( this, cxManager );
      }


   public ManagedConnection
   createManagedConnection ( Subject subject, ConnectionRequestInfo rcinfo ) throws ResourceException
      {
         TaminoConnectionRequestInfo realRcinfo;
         TaminoManagedConnection     mc;

	      trace ( "createManagedConnection()" );
         // Credentials are resolved before the connection is built, so the new
         // TaminoManagedConnection receives the merged user name and password rather than the raw
         // rcinfo.
         realRcinfo = determineCredentials ( subject, rcinfo );
         mc = new TaminoManagedConnection ( this, realRcinfo );
	      trace ( "the created managed connection: " + mc.toString() );
         return mc;
      }

   public ManagedConnection
   matchManagedConnections ( Set pSet, Subject subject, ConnectionRequestInfo rcinfo ) throws ResourceException
      {
         TaminoConnectionRequestInfo   realRcinfo;

         trace ( "matchManagedConnections()" );
         // Resolved the same way as in createManagedConnection, so a pooled connection matches
         // exactly when it was created for the credentials this request would produce.
         realRcinfo = determineCredentials ( subject, rcinfo );
	      
         for ( Iterator it=pSet.iterator() ; it.hasNext() ; )
            {
               Object object = it.next();
               trace ( "connectionSet object is " + object );
               if ( object instanceof TaminoManagedConnection )
		  		{
                  trace ( "object is instance of TaminoManagedConnection" );
                  ManagedConnectionFactory    mcf;
                  TaminoManagedConnection     mc = (TaminoManagedConnection) object;
                  mcf = mc.getManagedConnectionFactory();
                  trace ( "mcf is " + mcf );
                  trace ( "this is " + this );
                  // Destroyed connections are never returned, even if their factory and
                  // credentials match.
                  if ( mc.isDestroyed() )
				  	{
                     trace ( "ignore destroyed ManagedConnections: " + mc.toString() );
				  	}
                  else   
				  	{
                     // Every candidate that is not destroyed is reset before it is checked,
                     // including ones that turn out not to match.
                     mc.reset();
					   // Factory equality is by counter number, so only connections created by
					   // this factory instance, or by a restored copy of it, can match.
					   if ( mcf.equals( this ) )
					   	{
						   // A match needs both user name and password to be equal. For example, a
						   // pooled connection for user u with password p matches a request
						   // resolved to u and p, but not one resolved to u and q.
						   if ( mc.getUserName()!=null )
						   	{
							   if ( mc.getUserName().equals( realRcinfo.getUserName()) && mc.getPassword().equals( realRcinfo.getPassword() ) )
								   {
                              trace ( "matching ManagedConnection found, so return that: " + mc.toString() );
								   return mc;
								   }
						   	}
						   else
						   	{
							   // A connection with no user name matches only a request that also
							   // resolved to no user name. That happens when neither the Subject,
							   // the request info nor the factory default gives one.
							   if ( realRcinfo.getUserName()==null )
								   {
                              trace ( "matching ManagedConnection without user name found, so return that: " + mc.toString() );
								   return mc;
                              }
						   	}
                     }	
                  }		
               }      
            }
         
	      trace ( "no matching ManagedConnection found, so return null" );
         // The first matching connection in iteration order wins; null reports that no pooled
         // connection fits, so the server must create a new one.
         return null;
      }

   /**
    * Returns the counter number, not a value derived from the configuration, so two factories with
    * identical URL and credentials still hash differently.
    */
   public int hashCode()
      {
	      trace ( "in hashCode(), return " + hashCode );
         return hashCode;
      }

   /**
    * Two factories are equal when their counter numbers match; an object that is not an
    * AbstractConnectionFactory makes the cast fail and yields false.
    */
   public boolean equals ( Object pObject )
      {
         int   i = 0;

         trace ( "in equals() to instance of " + pObject.getClass().getName() );
         try
            {
         if ( hashCode == ((AbstractConnectionFactory) pObject).hashCode() )
				  	{
					  trace ( " return true" );
					  return true;
				  	}
				  else
				  	{
					  trace ( " return false" );
					  return false;
				  	}
            }
         catch ( ClassCastException ex )
            {
	            trace ( " equals to return false" );
               return false;
            }
      }

   protected void
   setSupportsCCI ( boolean s )
      {
         supportsCCI = s;
      }

   protected boolean
   isSupportsCCI ()
      {
         return supportsCCI;
      }

   protected void
   setSupportsXA ( boolean s )
      {
         supportsXA = s;
      }

   protected boolean
   isSupportsXA()
      {
         return supportsXA;
      }
   
   protected void
   setSupportsLocalTx ( boolean s )
      {
         supportsLocalTx = s;
      }

   protected boolean
   isSupportsLocalTx()
      {
         return supportsLocalTx;
      }

   public void
   setNonManaged ( boolean s )
      {
         nonManaged = s;
      }

   public boolean
   isNonManaged()
      {
         return nonManaged;
      }

   public void
   setTaminoURL ( String s )
      {
	       trace ( "setUrl(): set to " + s );
         taminoURL = s;
      }

   public String
   getTaminoURL()
      {
	       trace ( "getUrl(): return " + taminoURL );
         return taminoURL;
      }

   public void
   setUserName ( String s )
      {
	       trace ( "setUserName(): set to " + s );
         userName = s;
      }

   public String
   getUserName()
      {
	       trace ( "getUserName(): return " + userName );
         return userName;
      }

   public void
   setPassword ( String s )
      {
	       trace ( "setPassword(): set to ***" );
         password = s;
      }

   public String
   getPassword()
      {
	       trace ( "getPassword(): return ***" );
         return password;
      }

   /**
    * No log writer is kept: getLogWriter returns null and setLogWriter discards its argument, so
    * connector output goes only through the class logger.
    */
   public PrintWriter
   getLogWriter()throws ResourceException
      {
         trace ( "setLogWriter()" );
         return null;
      }

   public void
   setLogWriter ( PrintWriter value ) throws ResourceException
      {
         trace ( "setLogWriter(): do nothing" );
      }

   /**
    * Synchronized on the class so that concurrent constructors never receive the same number.
    */
   private static synchronized int createAndReturnHashCode()
      {
         index++;
         return index;
      }
   
   /**
    * A non-empty user name in a PasswordCredential from the Subject that belongs to this factory
    * supplies both user and password. Otherwise each of user name and password missing from the
    * request info is taken from the factory defaults separately. For example, request info with
    * user null and password p, on a factory whose defaults are admin and secret, resolves to admin
    * and p.
    */
   protected TaminoConnectionRequestInfo
   determineCredentials( Subject subject, ConnectionRequestInfo rcinfo )
      {
         TaminoConnectionRequestInfo   realRcinfo = null;
         PasswordCredential            realCredential = null;
         boolean                       useSubjectCredentials = false;

         try
            {
               // Copies rather than wraps the caller's object, so filling in defaults never alters
               // the request info passed in; a null rcinfo casts without error and leaves both
               // fields null.
               realRcinfo = new TaminoConnectionRequestInfo( ( TaminoConnectionRequestInfo ) rcinfo );
            }
         catch ( ClassCastException ex )
            {
               trace ( "Class cast exception trying to cast a ConnectionRequestInfo to a TaminoConnectionRequestInfo." );
               trace ( "This means that the application server passed us some strange object:" );
               trace ( ( rcinfo ).getClass().getName() );
               trace ( "Ignore this exception and create an empty TaminoConnectionRequestInfo instance.");
               trace ( "Exception: " + ex );
               // Any other ConnectionRequestInfo type is discarded entirely, so only the Subject
               // and the factory defaults can supply credentials.
               realRcinfo = new TaminoConnectionRequestInfo();
            }

         // fast path if no subject exists, means no User/Password passed
         if ( subject != null )
         	{
	            trace ( "a subject was passed, analyse it" );
            
	            try
               	{
                  // Class.forName resolves the PasswordCredential class at run time; if that
                  // fails, the handler below ignores the Subject and the request info or defaults
                  // are used instead.
                  Set anySet = subject.getPrivateCredentials( Class.forName("javax.resource.spi.security.PasswordCredential"));
                  if (!anySet.isEmpty())
            		  	{
                      for (Iterator i = anySet.iterator(); i.hasNext();)
                  			{
                     		PasswordCredential pc = (PasswordCredential) i.next();
		                     // Credentials issued for a different factory are skipped. If several
		                     // belong to this one, the last usable one in iteration order is kept,
		                     // since each overwrites the previous.
		                     if (pc.getManagedConnectionFactory().equals( this ))
                           	{
                              trace ( "relevant credentials were found in the subject, take them:" );

			                     trace( "user: " + pc.getUserName() );

			                     // ""/anything is also the same as "<null>/blabla"!
	                           if ( pc.getUserName()==null || pc.getUserName().equals( "" ) )
	                              {
					                  	trace ( "subject credentials were ignored as they were null or empty !!!" );
	                              }
	                           else
	                           	{
	                              useSubjectCredentials = true;
	                              realRcinfo.setUserName( pc.getUserName() );
	                              // The credential holds its password as a char array, which is
	                              // copied here into a String for the request info.
	                              realRcinfo.setPassword( new String( pc.getPassword() ) );
	                           	}
							   	}
	                  	}
	               	}
               }
            catch ( ClassNotFoundException ex )
               {
                  trace ( "ClassNotFoundException: PasswordCredential could not be found, subject ignored; exception is: " + ex );
               }
         	}
         
         // Subject credentials, when accepted, are taken as a whole; the defaults below apply only
         // when none were accepted.
         if ( !useSubjectCredentials )
         	{
            trace ( "no subject was passed or no relevant credentials were found, analyse request info" );
            if ( realRcinfo.getUserName()==null )
			   	{
				   trace ( "no user name passed by bean, take RA default:" );
				   trace ( "user: " + this.getUserName() );
				   realRcinfo.setUserName( this.getUserName() );
			   	}
            if ( realRcinfo.getPassword()==null )
			   	{
				   realRcinfo.setPassword( this.getPassword() );
			   	}
         	}
         
         return realRcinfo;
      }

   protected void
   trace( String pSeverity )
      {
         // The check avoids building the message string when INFO is disabled; the instance-number
         // prefix lets output from several factories be told apart.
         if ( logger.isLoggable( Level.INFO ) )
            {
               logger.info ( hashCode + ": " + pSeverity );
            }
      }

}
