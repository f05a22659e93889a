/*
 * Stand-in for the token call of Google Play services' auth library (play-services-auth), which
 * google-api-client-android's GoogleAccountCredential calls. It gives an OAuth token for an
 * account of type com.google on this device; the Drive stand-in in stubs/drive accepts that
 * token. See README.
 */
package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public final class GoogleAuthUtil {
    private static final String GOOGLE_ACCOUNT_TYPE = "com.google";

    private GoogleAuthUtil() {
    }

    /**
     * The token is derived from the account, so the same account always gets the same token,
     * whatever the scope. An account that is not on the device gets none.
     */
    public static String getToken(Context context, String accountName, String scope) throws GoogleAuthException {
        for (Account account : AccountManager.get(context).getAccountsByType(GOOGLE_ACCOUNT_TYPE))
            if (account.name.equals(accountName))
                return "ya29." + UUID.nameUUIDFromBytes(accountName.getBytes(StandardCharsets.UTF_8));
        throw new GoogleAuthException("BadUsername: no Google account " + accountName + " on this device");
    }

    public static void clearToken(Context context, String token) {
    }
}
