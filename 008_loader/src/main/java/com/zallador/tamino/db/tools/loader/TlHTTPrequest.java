/*
 * Talks to the server over one HttpURLConnection per instance. init sets it up for tlvars.url as a
 * POST with form content type, language and charset headers, plus Basic authorization when both
 * user and password are set. Either write then sends the query as the request body and reads the
 * reply. The one-argument form returns the reply as a string through read and the result buffer;
 * the four-argument form streams it into a writer, either copied as is or turned into a load
 * request by SAXQueryToMassLoad. init must run first, since both writes use con.
 */
package com.zallador.tamino.db.tools.loader;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.MessageFormat;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Sends requests to the Tamino server over HTTP, used for unloading
 */
public final class TlHTTPrequest
{
	private TlVars 								tlvars;
	private java.io.DataOutputStream 			out;
	private java.net.HttpURLConnection 			con;
	private java.net.URL         				url;
	/**
	 * Holds the whole last response; read replaces it on each call.
	 */
	StringBuffer 								result;

	TlHTTPrequest (TlVars tlvars)
	{
		this.tlvars = tlvars;
		}


	/**
	 * Base64-encodes the string's bytes by hand: each group of 3 input bytes becomes 4 alphabet
	 * characters, so the output holds ((n+2)/3)*4 bytes. Two NULs are appended so the last group
	 * can read temp[i+1] and temp[i+2] without running past the end, and those positions are then
	 * overwritten with '=': two when n%3 is 1 (case 1 falls through) and one when it is 2.
	 * Example: "ab" gives YWI=.
	 */
	private static final byte[] getpass (String userPassword)
	{
		int eachCharacterUserPassword = userPassword.length ();
		byte[] xUserPass = new byte[( (eachCharacterUserPassword + 2) / 3) * 4];
		byte[] temp      = new StringBuffer (userPassword).append ("\0\0").toString().getBytes ();

		int offset = 0;
		for ( int i = 0; i < eachCharacterUserPassword; i += 3)
		{
			xUserPass[offset++] = base64 ( (temp[i] & 0xfc) >> 2);
			xUserPass[offset++] = base64  ( ( (temp[i] & 0x3) << 4) | ( (temp[i + 1] & 0xf0) >> 4));
			xUserPass[offset++] = base64  ( ( (temp[i + 1] & 0xf) << 2) | ( (temp[i + 2] & 0xc0) >> 6));
			xUserPass[offset++] = base64 (temp[i + 2] & 0x3f);
			}

		switch (eachCharacterUserPassword % 3)
		{
		 	case 1:
		   	xUserPass[--offset] = '=';

		 	case 2:
		    xUserPass[--offset] = '=';
			}
		return xUserPass;
		}

	/**
	 * Maps a 6-bit value to the Base64 alphabet; getpass masks its input, so the exception for
	 * values outside 0..63 is not reached from there.
	 */
	private static final byte base64 (int theInt)	{
		if (theInt < 26)
			return (byte) (theInt + 'A');
		else if (theInt < 52)
			return (byte) (theInt - 26 + 'a');
		else if (theInt < 62)
			return (byte) (theInt - 52 + '0');
		else if (theInt == 62)
			return '+';
		else if (theInt == 63)
			return '/';
		else
			throw new RuntimeException(new StringBuffer ("Bad integer to base64: ").append (theInt).toString ());
		}

	/**
	 * Create connection
	 * @throws Exception
	 */
	public boolean init() throws Exception
	{
		try
		{
			// The connection is only configured here; nothing is sent until a write opens the
			// output stream.
			url = new URL (tlvars.url);
			con = (java.net.HttpURLConnection) url.openConnection ();
			con.setRequestProperty ("User-agent", "TaminoLoad");
			con.setRequestProperty ("content-type", "application/x-www-form-urlencoded");
			con.setRequestProperty ("accept-language", "en");
			con.setRequestProperty ("Accept-Charset", tlvars.charset);

			String encodedPassword = "";
			if ( tlvars.user != null && tlvars.passwd != null )	{
				encodedPassword = new String( getpass (new StringBuffer (tlvars.user).append (":").append (tlvars.passwd).toString ()));
				con.setRequestProperty ("Authorization", "Basic " + encodedPassword);
				}
			con.setRequestMethod ("POST");
			con.setUseCaches (false);
			con.setDoInput (true);
			con.setDoOutput (true);
			return true;
			}
		catch (Exception e)
      		{
			String text = TlResource.getMessage("TlInitErr");
			System.err.println (MessageFormat.format (text, new String[]{ e.toString() }));
    		// The cause is printed and replaced by a plain Exception, so callers receive no
    		// message.
    		throw new Exception ();
    		}
    	}

	/**
	 * Write a query and return the result
	 */
	public String write (String query) throws org.xml.sax.SAXException
	{
		try
		{
			// Closing the writer ends the request body before read asks for the response.
			PrintWriter   out = new PrintWriter (new java.io.OutputStreamWriter (con.getOutputStream ()));
			out.print (query);
			out.close ();	}
		catch (Exception e)
		{
			String text = TlResource.getMessage ("TlHTTPErr");
			throw new org.xml.sax.SAXException ( MessageFormat.format (text, new String[] {e.toString()}) );
			}
		read ();
		return result.toString ();
		}

	/**
	 * Read the whole response into result
	 */
	private void read () throws org.xml.sax.SAXException
	{
		BufferedReader in = null;
		try
		{
			in = new BufferedReader (new java.io.InputStreamReader (con.getInputStream ()));
			result = new StringBuffer ();
			// read the response character by character
			for ( int ic; (ic = in.read ()) != -1; result.append ((char) ic) );
			in.close ();
			}
		catch (Exception e)	{
			String text = TlResource.getMessage ("TlHTTPReadErr");
			throw new org.xml.sax.SAXException ( MessageFormat.format (text, new String[] {e.toString()} ));
    		}
		finally	{
			if (in != null) try { in.close (); } catch (java.io.IOException e) {}
			}
    	}

	/**
	 * write a query and write the result to out2, transformed from QueryResultScheme
	 * to LoadResultScheme unless format is "queryResult"
	 */
	public void write (String format, String encoding, String query, java.io.OutputStreamWriter out2) throws org.xml.sax.SAXException
	{
		try
		{
			PrintWriter out = new PrintWriter (	new java.io.OutputStreamWriter (con.getOutputStream ()) );
			out.print (query);
			out.close ();
    	}
		catch (Exception e)
		{
			String text = TlResource.getMessage ("TlHTTPErr");
			throw new org.xml.sax.SAXException ( MessageFormat.format (text, new String[] {e.toString()}) );
		}

		BufferedReader in = null;
		BufferedWriter out = null;
		try
		{
			in = new BufferedReader ( new java.io.InputStreamReader (con.getInputStream(), encoding ) );
			out = new BufferedWriter (out2);
			// "queryResult": copy the response as it is
			// otherwise transform it into a load request
			if ("queryResult".equals (format))	{
				for ( int ic; (ic = in.read ()) != -1; out.write ((char) ic ));
				}
			else	{
				SAXCopyClass saxcc = new SAXQueryToMassLoad (new InputSource(in), out, tlvars);
				// The XML declaration is written first so the converted output names the encoding
				// the reply was read with.
				out.write("<?xml version=\"1.0\" encoding=\"" + encoding + "\" ?>");
				saxcc.init ();
				saxcc.start ();
				}
			in.close ();
			out.flush ();
	      out.close ();
			}
		catch (Exception e)	{
			String text = TlResource.getMessage ("TlHTTPReadErr");
			throw new org.xml.sax.SAXException ( MessageFormat.format (text, new String[] {e.toString()}) );
			}
		finally	{
			if (in != null) try { in.close (); } catch (java.io.IOException e) {}
			if (out != null) try { out.close (); } catch (java.io.IOException e) {}
			}

		// With -p, unloadCount is lowered by one, never below zero, before it is printed.
		if ( tlvars.progress )	{
			if ( tlvars.unloadCount != 0 )
				tlvars.unloadCount--;
			System.out.println ("\n\t" + tlvars.unloadCount + " objects unloaded");
			}
		}
	}
