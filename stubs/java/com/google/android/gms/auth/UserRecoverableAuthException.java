/*
 * Stand-in for the token call of Google Play services' auth library (play-services-auth), which
 * google-api-client-android's GoogleAccountCredential calls. It gives an OAuth token for an
 * account of type com.google on this device; the Drive stand-in in stubs/drive accepts that
 * token. See README.
 */
package com.google.android.gms.auth;

import android.content.Intent;

public class UserRecoverableAuthException extends GoogleAuthException {
    private final Intent intent;

    public UserRecoverableAuthException(String message, Intent intent) {
        super(message);
        this.intent = intent;
    }

    public Intent getIntent() {
        return intent == null ? null : new Intent(intent);
    }
}
