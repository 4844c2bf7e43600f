package com.zallador.tamino.db.api.connector.xa;

import com.zallador.common.instrumentation.logging.Level;
import com.zallador.common.instrumentation.logging.Logger;
import com.zallador.common.instrumentation.logging.LoggerFactory;
import com.zallador.tamino.db.api.connection.TConnection;
import com.zallador.tamino.db.api.connection.TGlobalTransaction;
import com.zallador.tamino.db.api.connection.TGlobalTransactionSpecifier;
import com.zallador.tamino.db.api.connection.TTransactionException;
import com.zallador.tamino.db.api.connector.spi.AbstractConnectionFactory;
import com.zallador.tamino.db.api.connector.spi.TaminoManagedConnection;
import com.zallador.utx.UTXDaemonProxy;
import com.zallador.utx.UTXDaemonUri;
import com.zallador.utx.UTXException;
import com.zallador.utx.UTXHandle;
import com.zallador.utx.UTXIterator;
import com.zallador.utx.UTXObjectFactory;
import com.zallador.utx.UTXRmId;
import com.zallador.utx.UTXXaId;
import com.zallador.utx.definitions.Client;
import com.zallador.utx.definitions.Native_Tx;
import com.zallador.utx.definitions.Recovered_Tx;
import com.zallador.utx.definitions.Transaction;
import com.zallador.utx.messages.ClientTransactionToken;

import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Hashtable;
import java.util.Vector;

import javax.resource.ResourceException;
import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

/**
 * XA resource of a Tamino managed connection.
 * Every instance opens its own connection to the UTX daemon.
 */
public class XAResourceImpl implements XAResource {

	// states
	private static final int STATE_ACTIVE = 1;
	private static final int STATE_SUSPENDED = 2;
	private static final int STATE_ENDED = 3;
	private static final int STATE_PREPARED = 4;

	private int thisTransactionTimeout = 0;
	private TaminoManagedConnection thisMc;
	private UTXObjectFactory factory = UTXObjectFactory.getInstance();

	private UTXDaemonProxy utxDaemonProxy = null;

	private UTXRmId utxRmId = null;
	private byte[] utxUrl;

	Transaction transaction = null;
	private UTXDaemonUri utxDaemonUri = null;


	private Xid thisXid = null;
	private int thisState = STATE_ACTIVE;
	private boolean supportsAllXaResourceFlags = true;
	private static final String LOG_NAME = "com.zallador.tamino.db.api.connector.xa.XAResourceImpl";
	private static Logger logger = LoggerFactory.getLogger(LOG_NAME);
	private InetAddress inetaddress = null;
    /**
     * Static: shared by every instance in the class loader and filled by recover.
     */
    private static Hashtable recoverTxTable = new Hashtable();
    private Client client;
    private UTXHandle handle = new UTXHandle();
    TGlobalTransaction tGlobalTransaction;

  
	/**
	 * creates an instance of XAResourceImpl and opens the connection to the UTX daemon.
	 */
	public XAResourceImpl(TaminoManagedConnection mc) throws ResourceException {
		trace("new instance");
		this.thisMc = mc;

		AbstractConnectionFactory acf = (AbstractConnectionFactory)mc.getManagedConnectionFactory();

		try {
			String sx = acf.getSupportsAllXaResourceFlags();
			if (sx!=null) {
				// Any value beginning with "no" in any case, such as "No" or "none", turns the
				// flag off; null keeps the default true.
				if (sx.toLowerCase().startsWith("no")) {
					supportsAllXaResourceFlags = false;
				}
			}
			this.utxDaemonUri = factory.createDaemonUrl(acf.getUtxDaemonUri());

			this.utxRmId   = factory.createResourceManagerId(acf.getTaminoURL());

			trace("UTXDaemonUri = " + this.utxDaemonUri.toString() + ", UTXRmId = " + this.utxRmId.toString());
			this.utxDaemonProxy = factory.createDaemonProxy(this.utxDaemonUri);
			// Each instance opens its own client at construction. closeUtxProxy releases it
			// through the handle.
			this.client = this.utxDaemonProxy.open();
			this.handle.setClient(client);
		}catch(UTXException utxe) {
			throw new ResourceException(
			"Could not allocate the UTXProxy!",utxe.getMessage());
		}
	}
	/**
	 * creates an instance of XAResourceImpl and opens the connection to the UTX daemon.
	 *
	 * @param utxDaemonUri the UTX daemon URI
	 * @param utxUrl the resource manager URL
	 */
	public XAResourceImpl(String utxDaemonUri, String utxUrl) throws ResourceException {
		try {
			this.utxDaemonUri = factory.createDaemonUrl(utxDaemonUri);
			this.utxRmId   = factory.createResourceManagerId(utxUrl);
			this.utxDaemonProxy = factory.createDaemonProxy(this.utxDaemonUri);
			this.client = this.utxDaemonProxy.open();
			this.handle.setClient(client);
		}catch(UTXException utxe) {
			throw new ResourceException("Could not allocate the UTXProxy!",utxe.getMessage());
		}
	}
	public void closeUtxProxy() {
		trace("closing UTX Deamon Proxy for: " + this.utxDaemonUri.toString());
		try {
			// Failures when closing are only printed, never rethrown.
			this.utxDaemonProxy.close(handle);
			trace("close done");
		}catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Starts work on behalf of a transaction branch specified in Xid.

	 If TMNOFLAGS is specified, a new UTX transaction subordinate to the
	 given xid is started and bound to the managed connection.

	 TMJOIN and TMRESUME are not supported.

	 @param xid  A global transaction identifier to be associated with the resource
	 @param flags One of the following flags:
	 TMNOFLAGS, TMJOIN, TMRESUME.
	 @exception XAException  An error has occurred.
	 */
	public void start(Xid xid, int flags) throws XAException {
		trace("start( flag=" + flagsToString(flags) + ", "  + xid + ")");

		switch (flags) {
			case XAResource.TMNOFLAGS:
				this.thisXid = xid;

				UTXXaId utxXaId = getUTXXaId(this.thisXid);

				try {
					inetaddress = InetAddress.getLocalHost();
				} catch (UnknownHostException e) {
					e.printStackTrace();
				}
				try {
					// When no client is bound, this call only opens one and starts no subordinate
					// transaction. The state still becomes ACTIVE.
					if(handle.getClient()==null) {
						this.client = this.utxDaemonProxy.open();
						handle.setClient(client);
					}else{
						// The timeout is narrowed to short, so values above 32767 wrap; for
						// example, 40000 becomes -25536.
						handle = this.utxDaemonProxy.startUTXSubordinateToXA(handle, this.utxRmId, utxXaId, inetaddress.getCanonicalHostName(),(short)thisTransactionTimeout);
						setGlobalTransaction(thisMc.getTCon(), handle.getTransaction().getUrl());
					}
				}catch(UTXException utxe) {
					throwXAException(utxe);
				} catch (Exception e) {
					throwXAException("Could not start the transaction branch: " + e.getMessage(), XAException.XAER_RMERR);
				}
				this.thisState = STATE_ACTIVE;
				break;
			case XAResource.TMJOIN:
				// With supportsAllXaResourceFlags true, TMJOIN and TMRESUME are accepted silently
				// and change nothing.
				throwConditionedXAException("TMJOIN not supported", XAException.XAER_INVAL);
				break;
			case XAResource.TMRESUME:
				throwConditionedXAException("TMRESUME not supported", XAException.XAER_INVAL);
				break;
			default:
				throwXAException("Unexpected flag setting", XAException.XAER_INVAL);
				break;
		}
	}

	/**
	 * Ends the work performed on behalf of a transaction branch.
	 * TMSUCCESS and TMFAIL mark the branch as ended; TMSUSPEND is not supported.
	 *
	 * @param xid  A global transaction identifier that is the same as what was used
	 *         previously in the start method
	 * @param flags    One of the following flags:
	 TMSUCCESS, TMFAIL. or TMSUSPEND
	 * @exception XAException  An error has occurred.
	 */
	public void end(Xid xid, int flags) throws XAException {

		trace("end( flags=" + flagsToString(flags) + ", " + xid + ")");
		checkXid(xid);
		switch (flags) {
			case XAResource.TMSUSPEND:
				// Like TMJOIN, TMSUSPEND is ignored unless all flags are configured as
				// unsupported, and the state then stays unchanged.
				throwConditionedXAException("TMSUSPEND not supported", XAException.XAER_INVAL);
				break;
			case XAResource.TMFAIL:
				this.thisState = STATE_ENDED;
				break;
			case XAResource.TMSUCCESS:
				this.thisState = STATE_ENDED;
				break;
			default:
				throwXAException("Unexpected flag setting", XAException.XAER_INVAL);
				break;
		}
	}

	/**
	 * Forgets about a heuristically completed transaction branch.

	 @param xid A global transaction identifier.
	 @exception XAException  An error has occurred.
	 */
	public void forget(Xid xid) throws XAException {
		trace("forget(" + xid + ")");
		try {
			if(handle.getClient()==null || handle.getNative_Tx() == null || handle.getTransaction() == null) {
				throw new XAException(XAException.XAER_NOTA);
			}
			this.utxDaemonProxy.forget(handle, getUTXXaId(xid));
		} catch(UTXException utxe) {
			throwXAException(utxe);

		}
	}

	/**
	 * Determines if the resource manager instance represented by the target
	 * object is the same as the resource manager instance represented by the
	 * parameter xares.
	 *
	 * @param xares The resource manager instance to be compared with the target object.
	 * @return True if it's the same RM instance, otherwise false.
	 */
	public boolean isSameRM(XAResource xares) throws XAException {
		boolean isSame = false;
		if (xares instanceof XAResourceImpl) {
			XAResourceImpl other = (XAResourceImpl)xares;
			// Two resources count as the same RM when their Tamino URL and user are equal.
			// Resources of any other class never do.
			if (this.thisMc != null && other.thisMc != null) {
				AbstractConnectionFactory a = (AbstractConnectionFactory) this.thisMc.getManagedConnectionFactory();
				AbstractConnectionFactory b = (AbstractConnectionFactory) other.thisMc.getManagedConnectionFactory();
				isSame = a.getTaminoURL().equals(b.getTaminoURL())
					&& (a.getUserName() == null ? b.getUserName() == null : a.getUserName().equals(b.getUserName()));
			}
		}
		trace("isSameRM(), returned " + isSame);
		return isSame;
	}

	/**
	 * hash code based on the connection parameters (url + user),
	 * used by isSameRM to compare resource managers.
	 */
	public int hashCode() {
		// thisMc is set only by the managed-connection constructor, so hashCode and isSameRM need
		// an instance made that way.
		if (thisMc == null) return System.identityHashCode(this);
		AbstractConnectionFactory acf = (AbstractConnectionFactory) thisMc.getManagedConnectionFactory();
		int h; // hashcode
		if (acf.getUserName()==null) {
			h = acf.getTaminoURL().hashCode();
		} else {
			// The sum may overflow and wrap, which int arithmetic permits.
			h = acf.getTaminoURL().hashCode() + acf.getUserName().hashCode();
		}
		return h;
	}

	/**
	 * First phase: Ask the resource manager to prepare for a
	 transaction commit of the transaction
	 specified in xid.
	 *
	 * @param  xid A global transaction identifier.
	 * @return XA_OK
	 * @exception XAException An error has occurred.
	 */
	public int prepare(Xid xid) throws XAException {
		trace("prepare(" + xid + ")");
		checkXid(xid);
		// end must have been called first, since only end sets STATE_ENDED.
		if (thisState != STATE_ENDED) {
			throwXAException("Attempt to prepare a transaction branch before it was ended", XAException.XAER_PROTO);
		}
		try {

			// A handle lacking client, native transaction or transaction is reported as an unknown
			// branch.
			if(handle.getClient()==null || handle.getNative_Tx() == null || handle.getTransaction() == null){
				throw new XAException(XAException.XAER_NOTA);
			}
			this.utxDaemonProxy.prepare(handle, getUTXXaId(xid));
		} catch (UTXException e) {
			// The UTX error code is discarded; every UTX failure becomes XAER_RMERR.
			throw new XAException(XAException.XAER_RMERR);
		}
		return XA_OK;
	}

	public Xid[] recover(int flag) throws XAException {

		trace("recover(flags=" + flagsToString(flag) + ")");
		XidImpl[] _retVal = null;

		String utx_xid = null;
		String inDoubt = null;

		// TMNOFLAGS and TMENDRSCAN return an empty array. Any other flag value,
		// including TMSTARTRSCAN|TMENDRSCAN, runs a scan.
		if ((flag == TMNOFLAGS) || (flag == TMENDRSCAN)) {
			return new XidImpl[0];
		}

		Vector vector = new Vector();
		UTXIterator res_iter = null;
		try {
			res_iter = this.utxDaemonProxy.recover(this.utxRmId,
					InetAddress.getLocalHost().getCanonicalHostName());
			int size = 0;
			while(res_iter.hasNext()){
				vector.addElement((Recovered_Tx)res_iter.next());
				size++;
			}
			_retVal = new XidImpl[size];
			Recovered_Tx[] temp_Recovered_Tx = new Recovered_Tx[size];

			for(int i=0;i<vector.size();i++){
				temp_Recovered_Tx[i] = (Recovered_Tx)vector.elementAt(i);
				// The returned Xid is built from the superior native transaction's xid, not from
				// the subordinate one.
				ClientTransactionToken token = new ClientTransactionToken(temp_Recovered_Tx[i].getSuperior_Tx().getNativeTx().getXid());
				_retVal[i] = new XidImpl(token);
				recoverTxTable.put(token.toString(),temp_Recovered_Tx[i]);
			}
			res_iter.close();
			res_iter = null;
		}catch(UTXException utxe) {
			throwXAException(utxe);
		} catch (UnknownHostException e) {
			throwXAException("Local host name could not be resolved: " + e.getMessage(), XAException.XAER_RMERR);
		} finally {
			if (res_iter != null) {
				try {
					res_iter.close();
				} catch (Exception e) {
					trace("closing the recover iterator failed: " + e.getMessage());
				}
			}
		}

		// An unresolved local host name is reported as XAER_RMERR.
		return _retVal;
	}

	/**
	 * Rolls back work done on behalf of a transaction branch.
	 * @param xid A global transaction identifier
	 * @exception XAException  An error has occurred.
	 */
	public void rollback(Xid xid) throws XAException {
		trace("rollback(" + xid + ")");
		checkXid(xid);
		UTXXaId utxXaId = getUTXXaId(xid);
		try {
			// recover(TMSTARTRSCAN) fills the static recoverTxTable with every in-doubt
			// transaction of this RM and host, keyed by token string.
			recover(TMSTARTRSCAN); //This call will fill the hashtable: recoverTxTable

			// The table is shared by all instances, so only this branch's entry is looked up.
			// Only when it is missing is the branch ended with TMFAIL and prepared, so that a
			// rescan can find it as a recovered transaction.
			if(recoverTxTable.get(utxXaId.toString())==null){
				end(xid,XAResource.TMFAIL);

				prepare(xid);

				recover(TMSTARTRSCAN); //This call will fill the hashtable: recoverTxTable
			}
			// Lookup relies on utxXaId.toString() matching the ClientTransactionToken string
			// stored by recover for the same xid.
			Recovered_Tx utxXid = (Recovered_Tx)recoverTxTable.get(utxXaId.toString());

			// A branch not found after the scan is treated as nothing to roll back; no exception
			// is raised.
			if(utxXid==null) return;

			if((utxXid.getSubordinate_Tx().getTransaction()==null)||(utxXid.getSuperior_Tx().getNativeTx() == null)){
				throw new XAException(XAException.XAER_NOTA);
			}

			handle.setTransaction(utxXid.getSubordinate_Tx().getTransaction());

			Native_Tx nativeTx = utxXid.getSuperior_Tx().getNativeTx();
			nativeTx.setRestrictive(true);
			handle.setNative_Tx(nativeTx);
			handle.setClient(utxXid.getClient());


			// The handle's transaction, native transaction and client are replaced with those of
			// the recovered entry before the rollback.
			this.utxDaemonProxy.rollback(handle, utxXaId, false);

			// The entry is dropped only after a successful rollback; on an exception it stays in
			// the static table.
			recoverTxTable.remove(utxXaId.toString());
		} catch(UTXException utxe) {
			throwXAException(utxe);
		} catch (XAException xae) {
			throw xae;
		} catch (Exception e) {
			e.printStackTrace();
		}

	}


	/**
	 * Commits the global transaction specified by xid.
	 * @param xid A global transaction identifier
	 * @param onePhase If true, the transaction is prepared and committed in one call.

	 * @exception XAException  An error has occurred.
	 */
	public void commit(Xid xid, boolean onePhase) throws XAException {
		trace("commit( onePhase=" + onePhase + ", " + xid + ")");
		checkXid(xid);
		UTXXaId utxXaId = getUTXXaId(xid);

		try {
			// One-phase commit prepares first and then commits with the one-phase flag set.
			if (onePhase) {
				if(handle.getClient()==null || handle.getNative_Tx() == null || handle.getTransaction() == null){
					throw new XAException(XAException.XAER_NOTA);
				}
				this.utxDaemonProxy.prepare(handle, utxXaId);
				this.utxDaemonProxy.commit(handle, utxXaId, true);
			} else {
				if(handle.getClient()==null || handle.getNative_Tx() == null || handle.getTransaction() == null){
					throw new XAException(XAException.XAER_NOTA);
				}
				this.utxDaemonProxy.commit(handle, utxXaId, false);
			}
		} catch (UTXException e) {
			throw new XAException(XAException.XAER_RMERR);
		}

	}

	/**
	 * Obtains the current transaction timeout value set for this XAResource instance.

	 * @return The transaction timeout value in seconds
	 */
	public int getTransactionTimeout() throws XAException {

		trace("getTransactionTimeout()");

		return this.thisTransactionTimeout;
	}

	/**
	 * Set the transaction timeout for this XAResource instance.
	 *
	 * @param seconds The transaction timeout value in seconds
	 * @return always true
	 */
	public boolean setTransactionTimeout(int seconds) throws XAException {
		trace("setTransactionTimeout()");
		this.thisTransactionTimeout = seconds;
		return true;
	}


	/**
	 * builds the UTX transaction id from formatid, gtrid and bqual of the xid.
	 */
	private UTXXaId getUTXXaId(Xid xid) {
		return this.factory.createTransactionId(xid.getFormatId(), xid.getGlobalTransactionId(),xid.getBranchQualifier());
	}

	private void setGlobalTransaction(TConnection connection, byte[] url) throws XAException{
		if(this instanceof XAResourceImpl) {
			try {
				String temp = null;

				temp = new String(url, "UTF-8");

				StringBuffer sbUrl = new StringBuffer(temp);

				// The kept text is everything up to and including the first '?', then the next 127
				// characters, then "0". For example, with '?' at index 10, characters 0..10 and
				// 11..137 are kept and "0" is appended. At least 127 characters must follow the
				// '?', or substring throws.
				temp = temp.substring(0, temp.indexOf("?")+1) + temp.substring(temp.indexOf("?")+1, temp.indexOf("?")+128) + "0";

				tGlobalTransaction = connection.useGlobalTransactionMode(new TGlobalTransactionSpecifier(temp));
			}catch(TTransactionException tse) {
				trace(" caught TTransactionExcpetion when setting useLocalTransactionMode: " + tse.getMessage());
				tse.printStackTrace();
				throw new XAException("set transaction mode error: " + tse.getMessage());
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * logs a message if the given xid differs from the xid of the current branch.
	 */
	private void checkXid(Xid xid) {
		// The xid comparison runs only when INFO logging is on, and it only logs, never throws.
		// Different Xid objects with equal format id, branch qualifier and global id log nothing.
		if (!logger.isLoggable(Level.INFO))	return;
		if (this.thisXid==null) return;
		
		if (this.thisXid!=xid) {
			String msg = "xid changed !!!!!!!!!!!!!!!";
			if (this.thisXid.getFormatId()!=xid.getFormatId()) {
				logger.info(msg);
			} else {
				byte[] brachq1 = this.thisXid.getBranchQualifier();
				byte[] brachq2 = xid.getBranchQualifier();
				if (brachq1.length!=brachq2.length) {
					logger.info(msg);
				} else {
					for (int baa=0; baa<brachq1.length;baa++) {
						if (brachq1[baa]!=brachq2[baa]) {
							logger.info(msg);
							return;
						}
					}
					brachq1 = this.thisXid.getGlobalTransactionId();
					brachq2 = xid.getGlobalTransactionId();
					if (brachq1.length!=brachq2.length) {
						logger.info(msg);
					} else {
						for (int baa=0; baa<brachq1.length;baa++) {
							if (brachq1[baa]!=brachq2[baa]) {
								logger.info(msg);
								return;
							}
						}						
					}
				}			
			}
		}
	}

	/**
	 * throws an XAException only if not all XA resource flags are to be supported.
	 */
	private void throwConditionedXAException(String s, int errorCode) throws XAException {
		// Returning here makes unsupported flags a no-op instead of an error.
		if (supportsAllXaResourceFlags) {
			return;
		}
		throwXAException(s, errorCode);
	}

	/**
	 * throws an XAException with the given message and error code.
	 */
	private void throwXAException(String msg, int errorCode) throws XAException {
		XAException ex = new XAException(msg);
		ex.errorCode = errorCode;
		throw ex;
	}

	private void throwXAException(UTXException utxex) throws XAException {
		Exception utxe = utxex.getNestedExeption();
		XAException xae = null;
		xae = new javax.transaction.xa.XAException(utxex.getMessage());
		// Without a UTX error code, errorCode keeps its default value.
		if (utxex.hasErrorCode()) {
			xae.errorCode = mapToXaErrorCode(utxex.getErrorCode());
		}
		if (utxe==null) {
			throw xae;
		}
		utxe.printStackTrace();
		throw xae;
	}

	/**
	 * maps UTX error codes to XA error codes; unknown codes map to -1.
	 */
	private int mapToXaErrorCode(int error) {
		// Codes not listed here map to -1.
		if (error==1)   return XAException.XA_RBPROTO;
		if (error==4)   return XAException.XA_RBPROTO;
		if (error==3)   return XAException.XA_RBPROTO;
		if (error==5)   return XAException.XA_RBPROTO;
		if (error==7)   return XAException.XA_RBPROTO;
		if (error==6)   return XAException.XA_RBPROTO;
		if (error==2)   return XAException.XA_RBPROTO;
		if (error==197) return XAException.XA_RBPROTO;

		if (error==198) return XAException.XAER_RMERR;
		if (error==214) return XAException.XAER_RMERR;

		if (error==199) return XAException.XA_RBROLLBACK;
		if (error==200) return XAException.XAER_RMERR;

		if (error==105) return XAException.XAER_RMERR;
		if (error==255) return XAException.XAER_RMERR;

		return -1;
	}

	/**
	 * writes the message to the log if INFO is enabled.
	 */
	private void trace(String msg) {
		if (logger.isLoggable(Level.INFO)) {
			logger.info(msg);
		}
	}

	private String xidToString(Xid xid) {
		return new XidImpl(xid).toString();
	}

	/**
	 * Only exact single values are named; combined flags give "". Because TMNOFLAGS and XA_OK are
	 * both 0, a 0 yields " TMNOFLAGS XA_OK".
	 */
	private String flagsToString(int flag) {
		String flagStr = "";
		if (flag==javax.transaction.xa.XAResource.TMJOIN) flagStr = flagStr + " TMJOIN ";
		if (flag==javax.transaction.xa.XAResource.TMRESUME) flagStr = flagStr + " TMRESUME ";
		if (flag==javax.transaction.xa.XAResource.TMENDRSCAN) flagStr = flagStr + " TMENDRSCAN";
		if (flag==javax.transaction.xa.XAResource.TMFAIL) flagStr = flagStr + " TMFAIL";
		if (flag==javax.transaction.xa.XAResource.TMNOFLAGS) flagStr = flagStr + " TMNOFLAGS";
		if (flag==javax.transaction.xa.XAResource.TMONEPHASE) flagStr = flagStr + " TMONEPHASE";
		if (flag==javax.transaction.xa.XAResource.TMSTARTRSCAN) flagStr = flagStr + " TMSTARTRSCAN";							
		if (flag==javax.transaction.xa.XAResource.TMSUCCESS) flagStr = flagStr + " TMSUCCESS";							
		if (flag==javax.transaction.xa.XAResource.XA_RDONLY) flagStr = flagStr + " XA_RDONLY";							
		if (flag==javax.transaction.xa.XAResource.XA_OK) flagStr = flagStr + " XA_OK";							
		return flagStr;
	}

}
