/*
 * Carries the user name and password that decide which managed connection a request needs, and
 * compares them by value so that equal credentials match. Instances are filled by the
 * constructors, or by the package's credential resolution through the protected setters.
 */
package com.zallador.tamino.db.api.connector.spi;

import com.zallador.common.instrumentation.logging.Level;
import com.zallador.common.instrumentation.logging.Logger;
import com.zallador.common.instrumentation.logging.LoggerFactory;

import javax.resource.spi.ConnectionRequestInfo;

public class TaminoConnectionRequestInfo implements ConnectionRequestInfo
{
   private String userName;

   private String password;
   
   private static final String LOG_NAME = "com.zallador.tamino.db.api.connector.spi.TaminoConnectionRequestInfo";
   private static Logger logger = LoggerFactory.getLogger(LOG_NAME );

   public TaminoConnectionRequestInfo()
   {
      userName = null;
      password = null;
   }

   public TaminoConnectionRequestInfo( String username, String password )
   {
      this.userName = username;
      this.password = password;
   }

   public TaminoConnectionRequestInfo( TaminoConnectionRequestInfo cri )
   {
      if ( cri == null )
      {
         new TaminoConnectionRequestInfo();
      }
      else
      {
         this.userName = cri.getUserName();
         this.password = cri.getPassword();
      }
   }


   protected void setUserName( String username )
   {
      userName = username;
   }

   protected String getUserName()
   {
      return userName;
   }

   protected void setPassword( String pwd )
   {
      password = pwd;
   }

   protected String getPassword()
   {
      return password;
   }
   
	public boolean equals( Object obj )
		{
		   if ( obj == null )
			{
			   return false;
			}
		   else if ( obj instanceof TaminoConnectionRequestInfo )
				{
				   TaminoConnectionRequestInfo cri = ( TaminoConnectionRequestInfo ) obj;
				   // Both fields are compared with isEqual, so two nulls count as equal but a null
				   // against a value does not.
				   return isEqual( userName, cri.userName ) &&
				          isEqual( password, cri.password );
		   }
		   else
				{
					return false;
				}
		}

	public int hashCode()
		{
		   // Concatenation renders null as the text null, so user a with password b hashes as the
		   // string ab and an all-null instance as nullnull; equal instances always give the same
		   // string and therefore the same hash.
		   return ( "" + userName + password ).hashCode();
		}

	/**
	 * Null-aware equality: null equals only null; otherwise the first object's equals decides.
	 */
	private boolean isEqual( Object o1, Object o2 )
		{
		   if ( o1 == null )
			{
			   return ( o2 == null );
		}

		   return o1.equals( o2 );
		}
   
   private void
   trace( String pSeverity )
      {
         if ( logger.isLoggable( Level.INFO ) )
            {
               logger.info ( pSeverity );
            }
      }

}//end of class TaminoConnectionRequestInfo
