package com.zallador.tamino.db.api.response;

/** Interface representing a server-echo response.
*/
public interface TServerEcho
{
	/** Returns the ID of the authenticated user. 
    @return the ID of the authenticated user
    */
	public String getAuthenticatedUserID();

    
    /** Returns the authentication type.
    @return the authentication type
    */
	public String getAuthenticationType();

    
    /** Returns the request method (<code>GET</code>, <code>PUT</code>,...).
    @return the request method (<code>GET</code>, <code>PUT</code>,...)
    */
	public String getRequestMethod();

    
    /** Returns the client's IP address.
    @return client's IP address
    */
	public String getClientsIPAddress();

    
    /** Returns the client's DNS name.
    @return the client's DNS name
    */
	public String getClientsDNSName();

    
    /** Returns the web server's host name.
    @return the web server's host name
    */
	public String getWebserversHostname();

    
    /** Returns the software and version of the web server.
    @return software and version of the web server
    */
	public String getServerSoftware();

    
    /** Returns the accepted character set.
     * @return accepted character set
    */
	public String getAcceptCharset();

    
    /** Returns the accepted language(s).
     * @return accepted language(s) 
    */
	public String getAcceptLanguage();
}
