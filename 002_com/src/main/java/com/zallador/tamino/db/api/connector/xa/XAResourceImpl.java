package com.zallador.tamino.db.api.connector.xa;

import com.zallador.common.instrumentation.logging.Level;
import com.zallador.common.instrumentation.logging.Logger;
import com.zallador.common.instrumentation.logging.LoggerFactory;
import com.zallador.tamino.db.api.connection.TConnection;
import com.zallador.tamino.db.api.connector.spi.AbstractConnectionFactory;
import com.zallador.tamino.db.api.connector.spi.TaminoManagedConnection;
import com.zallador.utx.UTXDaemonProxy;
import com.zallador.utx.UTXDaemonUri;
import com.zallador.utx.UTXException;
import com.zallador.utx.UTXIterator;
import com.zallador.utx.UTXObjectFactory;
import com.zallador.utx.UTXRmId;
import com.zallador.utx.UTXUrl;
import com.zallador.utx.UTXXaId;

import java.util.Vector;

import javax.resource.ResourceException;
import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

/**
 * XAResourceImpl implements the XAResource interface on top of the UTX daemon.
 */
public class XAResourceImpl implements XAResource
{

	/** the transaction timeout (currently unused) */
	private  int thisTransactionTimeout = 0;

	// transaction branch states
	private static final int STATE_ACTIVE = 1;
	private static final int STATE_SUSPENDED = 2;
	private static final int STATE_ENDED = 3;
	private static final int STATE_PREPARED = 4;

	/** the managed connection this resource belongs to */
	private TaminoManagedConnection thisMc;

	/** the singleton factory */
	private UTXObjectFactory factory = UTXObjectFactory.getInstance();

	/** our connection to the UTX daemon */
	private UTXDaemonProxy utxDaemonProxy;

	/** our resource manager id */
	private UTXRmId utxRmId = null;

	/** the url used to remember a transaction context */
	private UTXUrl utxUrl = null;

	/** the UTX daemon URL */
	private UTXDaemonUri utxDaemonUri = null;

	/** the Xid of the current transaction branch */
	private Xid thisXid = null;

	/** the state of the current transaction branch */
	private int thisState = STATE_ACTIVE;

	/** when set, unsupported XA flags are ignored instead of raising an error. */
	private boolean supportsAllXaResourceFlags = true;

	private final static String LOG_NAME ="com.zallador.tamino.db.api.connector.xa.XAResourceImpl";

	private static Logger logger = LoggerFactory.getLogger(LOG_NAME);


	/**
	 * Constructs a new XAResourceImpl. Attempts to establish connection with the
	 * daemon configured in the managed connection factory of the given connection.
	 * 
	 * @param xxx
	 *            The managed connection this resource belongs to.
	 */
	public XAResourceImpl(TaminoManagedConnection xxx) throws ResourceException
	{
		trace ("new instance");
		thisMc = xxx;
		AbstractConnectionFactory atcf = (AbstractConnectionFactory) xxx.getManagedConnectionFactory();

		// check, if the XAResource holds back extra flags
		try
		{
			String xrs = atcf.getSupportsAllXaResourceFlags();
			// Any value beginning with "no" in any case turns strict checking on, so "No", "NONE"
			// and "nothing" all set the flag to false. A null value keeps the lenient default.
			if (xrs != null && xrs.toLowerCase().startsWith("no"))
			{ supportsAllXaResourceFlags = false; }
			
			utxDaemonUri = factory.createDaemonUrl(atcf.getUtxDaemonUri());
			utxRmId = factory.createResourceManagerId(atcf.getTaminoURL());
			trace("UTXDaemonUri = " + utxDaemonUri.toString() + ", UTXRmId = " + utxRmId.toString());
			utxDaemonProxy = factory.createDaemonProxy(utxDaemonUri);
		}
		catch (UTXException ex)
		{
			// The UTX message is passed as the ResourceException error code string, not as the
			// reason.
			throw new ResourceException("Could not allocate the UTXProxy!", ex.getMessage());
		}
	}

	/**
	 * Constructs a new XAResourceImpl. Attempts to establish connection with a
	 * daemon given the passed url and resource manager id.
	 * 
	 * @param daemonUriString
	 *            The Uri by which we can find the daemon.
	 * @param resourceManagerIdString
	 *            The URL string by which the database can be found.
	 */
	public XAResourceImpl(String daemonUriString, String resourceManagerIdString) throws ResourceException
	{
		try
		{
			utxDaemonUri = factory.createDaemonUrl(daemonUriString);
			utxRmId = factory.createResourceManagerId(resourceManagerIdString);

			utxDaemonProxy = factory.createDaemonProxy(utxDaemonUri);
		}
		catch (UTXException ex)
		{
			throw new ResourceException("Could not allocate the UTXProxy!", ex.getMessage());
		}
	}

	/**
	 * Close the daemon connection.
	 */
	public void closeUtxProxy()
	{
		// Failures while closing are printed to standard error and never reach the caller.
		trace("closing UTX Deamon Proxy for: " + utxDaemonUri.toString());
		try
		{
			utxDaemonProxy.close();
			trace("close done");
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Implements the javax.transaction.xa.XAResource interface. Starts work on behalf of the given transaction branch.
	 */
	public void start(Xid xid, int flags) throws XAException
	{
		trace("start( flag=" + flagsToString(flags) + ", " + xid + ")");

		switch (flags)
		{
			case TMRESUME:
				throwConditionedXAException("TMRESUME not supported", XAException.XAER_INVAL);
				break;

			case TMJOIN:
				// ignored unless strict flag support is required, the state is not changed
				throwConditionedXAException("TMJOIN not supported", XAException.XAER_INVAL);
				break;

			case TMNOFLAGS:
				// This is the xid that checkXid compares later calls against.
				thisXid = xid;

				UTXXaId utxXaId = getUTXXaId(xid);

				try
				{
					// The returned URL ties later prepare, commit and rollback calls to this
					// branch. While it is null, commit and rollback address the daemon by xid
					// alone.
					utxUrl = utxDaemonProxy.startUTXSubordinateToXA(utxRmId, utxXaId, (short) 0);
				} catch (UTXException e) {throwXAException(e); return; }

				thisState = STATE_ACTIVE;
				break;

			default :
				// illegal flags
				throwXAException("Unexpected flag setting", XAException.XAER_INVAL);

				break;
		}
	}

	public void commit(Xid xid, boolean onePhase) throws XAException
	{
		trace("commit( onePhase=" + onePhase + ", " + xid + ")");
		checkXid(xid);
		UTXXaId utxxaId = getUTXXaId(xid);
		try
		{
			// utxUrl is null when start was never called on this instance, or when the branch has
			// already been committed or rolled back here. In that case the daemon is asked to
			// commit by xid only.
			if (utxUrl == null)
			{
				utxDaemonProxy.commit(utxxaId);
				return;
			}

			if (onePhase)
			{
				// A one-phase commit still runs prepare and then commit on the daemon, in that
				// order, with the same URL.
				utxDaemonProxy.prepare(utxUrl, utxxaId);
				utxDaemonProxy.commit(utxUrl, utxxaId);
				// Clearing the URL makes a later commit or rollback on this instance take the
				// xid-only path.
				utxUrl = null;
			}
			else
			{
				utxDaemonProxy.commit(utxUrl, utxxaId);
				utxUrl = null;
			}		
		}
		catch (UTXException ex)
		{ throwXAException(ex); }


	}

	public void rollback(Xid xid) throws XAException
	{
		trace("rollback(" + xid + ")");
		checkXid(xid);
		UTXXaId utxXaId = getUTXXaId(xid);
		try
		{
			if (utxUrl == null)
			{
				utxDaemonProxy.rollback(utxXaId);
				return;
			}

			utxDaemonProxy.rollback(utxUrl, utxXaId);
			utxUrl = null;

		}
		catch (UTXException ex)
		{ throwXAException(ex); }
	}

	public void end(Xid xid, int flags) throws XAException
	{
		trace("end( flags=" + flagsToString(flags) + ", " + xid + ")");
		checkXid(xid);
		switch (flags)
		{
			case TMSUSPEND:
				throwConditionedXAException("TMSUSPEND not supported", XAException.XAER_INVAL);
				break;

			case TMFAIL :

				// the following 'rollback()' reverts the changes
				thisState = STATE_ENDED;
				// TMFAIL only marks the branch ended. The work is undone when the transaction
				// manager calls rollback.
				break;

			case TMSUCCESS :
				thisState = STATE_ENDED;
				break;

			default :

				// illegal flags
				throwXAException("Unexpected flag setting", XAException.XAER_INVAL);
		}
	}

	public void forget(Xid xid) throws XAException
	{
		trace("forget(" + xid + ")");
		try
		{
			utxDaemonProxy.forget(getUTXXaId(xid));
		}
		catch (UTXException ex)
		{ throwXAException(ex); }
	}

	public int getTransactionTimeout() throws XAException
	{
		trace("getTransactionTimeout()");

		try
		{
			return utxDaemonProxy.diagnose().getDefaultTimeout();
		}
		catch (UTXException ex)
		{ throwXAException(ex); }
		// Never reached, because throwXAException always throws. The statement is there only so
		// the method compiles.
		return 0;
	}

	/**
	 * Setting the timeout is not supported.
	 */
	public boolean setTransactionTimeout(int timeout) throws XAException
	{
		trace("setTransactionTimeout()");
		// The timeout is not forwarded to the daemon. Returning false tells the caller it was not
		// applied.
		return false;
	}

	public boolean isSameRM(XAResource xares) throws XAException
	{
		boolean result= false;
		if (xares instanceof XAResourceImpl)
		{
			XAResourceImpl cmp = (XAResourceImpl) xares;

			// Two resources count as the same resource manager exactly when their Tamino URL and
			// user name are equal. hashCode must stay equal for such resources.
			if (this.thisMc != null && cmp.thisMc != null)
			{
				AbstractConnectionFactory a = (AbstractConnectionFactory) this.thisMc.getManagedConnectionFactory();
				AbstractConnectionFactory b = (AbstractConnectionFactory) cmp.thisMc.getManagedConnectionFactory();
				result = a.getTaminoURL().equals(b.getTaminoURL())
					&& (a.getUserName() == null ? b.getUserName() == null : a.getUserName().equals(b.getUserName()));
			}
		}
		trace("isSameRM(), returned " + result);
		return result;
	}

	/**
	 * calculates the 'real' hashcode. This code must be compatible with 'isSameRM'.
	 */
	public int hashCode()
	{
		if (thisMc == null) return System.identityHashCode(this);
		AbstractConnectionFactory mcf = (AbstractConnectionFactory) thisMc.getManagedConnectionFactory();

		// Without a user name only the URL hash is used. Otherwise the URL and user name hashes
		// are added, and the int sum may wrap around.
		if (mcf.getUserName() == null) return mcf.getTaminoURL().hashCode();
		return mcf.getTaminoURL().hashCode() + mcf.getUserName().hashCode();
	}

	public int prepare(Xid xid) throws XAException
	{
		trace("prepare(" + xid + ")");
		checkXid(xid);
		// Only end with TMSUCCESS or TMFAIL sets STATE_ENDED. Start with TMNOFLAGS resets the
		// state to STATE_ACTIVE.
		if (thisState != STATE_ENDED)
		{
			throwXAException("Attempt to prepare a transaction branch before it was ended", XAException.XAER_PROTO);
		}

		try
		{
			utxDaemonProxy.prepare(utxUrl, getUTXXaId(xid));
		}
		catch (UTXException ex)
		{ throwXAException(ex); }
		return XAResource.XA_OK;
	}

	public Xid[] recover(int flags) throws XAException
	{
		trace("recover(flags=" + flagsToString(flags) + ")");
		Xid[] res = null;

		// the whole list is returned at once, so TMNOFLAGS and TMENDRSCAN return nothing
		if (flags != TMNOFLAGS && flags != TMENDRSCAN)
		{
			/* build the list of prepared transactions */
			Vector tmpr = new Vector();
			try
			{
				/* get prepared transactions */
				UTXIterator iter = utxDaemonProxy.recover(utxRmId);
				try
				{
				/* translate prepared transactions Ids to 'physical' Xids */
				int count = 0;
				while (iter.hasNext())
				{
					UTXXaId id = (UTXXaId) iter.next();

					tmpr.addElement(new XidImpl(id));
					count++;
				}

				/* build Xid array */
				res = new Xid[count];
				for (int i = 0; i < tmpr.size(); i++)
				{
					res[i] = (Xid) tmpr.elementAt(i);
				}
				}
				finally
				{
				/* close the iter and hence the cursor */
				iter.close();
				}
			} catch (UTXException e) {throwXAException(e); }
		} else
		{ res = new Xid[0]; }

		return res;
	}

	/**
	 * converts between Xid implementations.
	 */
	private UTXXaId getUTXXaId(Xid xid)
	{
		return factory.createTransactionId(xid.getFormatId(), xid.getGlobalTransactionId(), xid.getBranchQualifier());
	}

	/**
	 * Currently does nothing.
	 */
	private void setGlobalTransaction(TConnection con, UTXUrl url)
		   throws XAException
	{


		if (! (this instanceof XAResourceImpl))
		{
		}
	}

	/**
	 * logs a message if the given xid differs from the one seen at start.
	 */
	private void checkXid(Xid xid)
	{
		// checkXid only ever logs and never throws. When INFO is disabled, all comparisons are
		// skipped.
		if (!logger.isLoggable(Level.INFO)) return;
		// no xid yet
		if (thisXid == null)
			return;

		// same reference, so know for sure
		if (thisXid == xid)
			return;

		String err = "xid changed !!!!!!!!!!!!!!!";

		// formatid
		if (thisXid.getFormatId() != xid.getFormatId())
		{
			logger.info(err);
			return;
		}

		// gtrid
		byte[] gtrid1 = thisXid.getGlobalTransactionId();
		byte[] gtrid2 = xid.getGlobalTransactionId();
		if (gtrid1.length != gtrid2.length)
		{
			logger.info(err);
			return;
		}

		for (int i = 0; i < gtrid1.length; i++)
			if (gtrid1[i] != gtrid2[i])
			{
				logger.info(err);
				return;
			}

		// branch qualifier
		byte[] bq1 = thisXid.getBranchQualifier();
		byte[] bq2 = xid.getBranchQualifier();
		if (bq1.length != bq2.length)
		{
			logger.info(err);
			return;
		}
		for (int i = 0; i < bq1.length; i++)
			if (bq1[i] != bq2[i])
			{
				logger.info(err);
				return;
			}
	}

	private void throwConditionedXAException(String message, int errCode)
		   throws XAException
	{
		// In lenient mode this returns quietly, so TMJOIN, TMRESUME and TMSUSPEND become no-ops
		// that leave thisXid, thisState and utxUrl as they were.
		if (supportsAllXaResourceFlags)
			return;
		throwXAException(message, errCode);
	}

	private void throwXAException(String message, int errCode)
		   throws XAException
	{
		XAException xe = new XAException(message);
		xe.errorCode = errCode;
		throw xe;

	}

	private void throwXAException(UTXException e)
		   throws XAException
	{
		Throwable exception = e.getNestedExeption();

		XAException xae = new XAException(e.getMessage());

		// If the UTX exception carries no code, errorCode keeps the XAException default of 0.
		if (e.hasErrorCode())
		{ xae.errorCode = mapToXaErrorCode(e.getErrorCode()); }
		if (exception == null) throw xae;
		// The nested cause goes to standard error only. It is not attached to the thrown
		// XAException.
		exception.printStackTrace();
		throw xae;
	}

	private int mapToXaErrorCode(int error)
	{
		if (error == 3) 
			return XAException.XA_RDONLY;

		if (error == 5) 
			return XAException.XA_HEURMIX;

		if (error == 6) 
			return XAException.XA_HEURRB;

		if (error == 7) 
			return XAException.XA_HEURCOM;

		if (error == 8) 
			return XAException.XA_HEURHAZ;

		if (error == 100) 
			return XAException.XA_RBROLLBACK;

		if (error == 101) 
			return XAException.XA_RBCOMMFAIL;

		if (error == 102) 
			return XAException.XA_RBDEADLOCK;

		if (error == 103) 
			return XAException.XA_RBINTEGRITY;

		if (error == 104) 
			return XAException.XA_RBOTHER;

		if (error == 105) 
			return XAException.XA_RBPROTO;

		if (error == 106) 
			return XAException.XA_RBTIMEOUT;

		if (error == 107) 
			return XAException.XA_RBTRANSIENT;

		if (error == -4) 
			return XAException.XAER_NOTA;

		if (error == -3) 
			return XAException.XAER_RMERR;

		// Every UTX code not listed above maps to -1.
		return -1;
	}

	// --------------------------------------------------------------------
	private void trace(String message)
	{
		if (logger.isLoggable(Level.INFO))
			logger.info(message);
	}

	private String xidToString(Xid xid)
	{
		return new XidImpl(xid).toString();
	}

	/**
	 * pretty print of xa flags.
	 *
	 * @param flags the flags, as given by start, stop, prepare, commit, ...
	 * @return flagString the string representation.
	 **/
	private String flagsToString(int flags)
	{
		// Flags are compared for equality, so a value combining several flags yields an empty
		// string. Since TMNOFLAGS and XA_OK are both 0, flags 0 prints " TMNOFLAGS XA_OK".
		String result = "";
		if (flags == TMJOIN)
			result += " TMJOIN ";
		if (flags == TMRESUME)
			result += " TMRESUME ";
		if (flags == TMENDRSCAN)
			result += " TMENDRSCAN";
		if (flags == TMFAIL)
			result += " TMFAIL";
		if (flags == TMNOFLAGS)
			result += " TMNOFLAGS";
		if (flags == TMONEPHASE)
			result += " TMONEPHASE";
		if (flags == TMSTARTRSCAN)
			result += " TMSTARTRSCAN";
		if (flags == TMSUCCESS)
			result += " TMSUCCESS";

		if (flags == XA_RDONLY)
			result += " XA_RDONLY";
		if (flags == XA_OK)
			result += " XA_OK";
		return result;
	}
}
