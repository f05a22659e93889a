/*
 * Stand-in for the token call of Google Play services' auth library (play-services-auth), which
 * google-api-client-android's GoogleAccountCredential calls. It gives an OAuth token for an
 * account of type com.google on this device; the Drive stand-in in stubs/drive accepts that
 * token. See README.
 */
package com.google.android.gms.auth;

public class GoogleAuthException extends Exception {
    public GoogleAuthException(String message) {
        super(message);
    }
}
