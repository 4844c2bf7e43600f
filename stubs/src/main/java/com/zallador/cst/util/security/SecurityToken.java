/*
 * Stand-in for the maker's single sign-on token class com.zallador.cst.util.security.SecurityToken,
 * which is outside code that cannot be had. It holds only what the HTTP invocation uses:
 * the token's bytes, sent Base64-encoded in the X-INO-SSO-Token request header.
 */
package com.zallador.cst.util.security;

import java.util.Base64;

public class SecurityToken {

    private final byte[] token;

    /**
     * @param token the bytes of the token as issued by the sign-on service
     */
    public SecurityToken(byte[] token) {
        this.token = token.clone();
    }

    /**
     * @return the token's bytes, Base64-encoded
     */
    public String toBase64() {
        return Base64.getEncoder().encodeToString(token);
    }
}
