/*
 * Stand-in for the token call of Google Play services' auth library (play-services-auth), which
 * google-api-client-android's GoogleAccountCredential calls. It gives an OAuth token for an
 * account of type com.google on this device; the Drive stand-in in stubs/drive accepts that
 * token. See README.
 */
package com.google.android.gms.auth;

import android.content.Intent;

public class GooglePlayServicesAvailabilityException extends UserRecoverableAuthException {
    private final int connectionStatusCode;

    public GooglePlayServicesAvailabilityException(int connectionStatusCode, String message, Intent intent) {
        super(message, intent);
        this.connectionStatusCode = connectionStatusCode;
    }

    public int getConnectionStatusCode() {
        return connectionStatusCode;
    }
}
