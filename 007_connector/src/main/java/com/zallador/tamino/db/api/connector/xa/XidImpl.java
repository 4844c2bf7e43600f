/*
 * Holds a transaction branch identifier exactly as given, storing the caller's arrays without
 * copying them. toString joins the format id, global id and branch qualifier with colons and
 * writes both byte arrays as lower-case hex.
 */
package com.zallador.tamino.db.api.connector.xa;

import javax.transaction.xa.Xid;

/**
 * A transaction branch id: format id, global transaction id and branch
 * qualifier.
 */
public class XidImpl implements Xid {

    private int formatId;
    private byte[] globalTransactionId;
    private byte[] branchQualifier;

    public XidImpl(int formatId, byte[] globalTransactionId, byte[] branchQualifier) {
        this.formatId = formatId;
        this.globalTransactionId = globalTransactionId;
        this.branchQualifier = branchQualifier;
    }

    public int getFormatId() {
        return formatId;
    }

    public byte[] getGlobalTransactionId() {
        return globalTransactionId;
    }

    public byte[] getBranchQualifier() {
        return branchQualifier;
    }

    public String toString() {
        return formatId + ":" + hex(globalTransactionId) + ":" + hex(branchQualifier);
    }

    private static String hex(byte[] bytes) {
        StringBuffer s = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            // OR-ing with 0x100 forces three hex digits, so substring(1) keeps a zero-padded pair.
            // For example, byte 0x0A becomes 0x10A, then "10a", then "0a"; byte -1 masks to 0xFF,
            // becomes 0x1FF, then "1ff", then "ff".
            s.append(Integer.toHexString((bytes[i] & 0xff) | 0x100).substring(1));
        }
        return s.toString();
    }
}
