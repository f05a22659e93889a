/*
 * Stand-in for the Credential Manager provider that Google Play services gives on a phone
 * (credentials-play-services-auth, which needs Play services itself). The app's manifest names it
 * as that library's manifest would. It answers "Sign in with Google" with a Google ID token
 * credential for the Google account on this device (AccountManager, type com.google), and with
 * NoCredentialException when there is none. See README.
 */
package androidx.credentials.playservices;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** Carries the provider's meta-data in the manifest; it is never bound. */
public class CredentialProviderMetadataHolder extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
