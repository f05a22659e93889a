/*
 * Start-up tests against the host prepared by HostedApp: a normal start signs in and shows the
 * root, an offline start shows the no-connection dialog and carries on once connectivity returns,
 * Close on that dialog finishes the app, a Drive access result still lands after an offline
 * recreate, and a device with no Google account gets a toast and a finished activity. Offline
 * cases switch the network off before launch() and bring it back through networkBack.
 */
package com.lanrevan.gdrivelite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.navigation.NavigationView;
import com.lanrevan.gdrivelite.activities.MainActivity;
import com.lanrevan.gdrivelite.common.Utils;
import com.lanrevan.gdrivelite.fragments.FileListFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class StartTest extends HostedApp {

    @Test
    public void startSignsInAndListsTheRoot() {
        MainActivity activity = host.start();

        assertEquals("GDrive Lite v1.0", activity.getTitle().toString());
        // One title in the bar: the label's, not the toolbar's own beside it.
        assertEquals("GDrive Lite v1.0", ((TextView) activity.findViewById(R.id.frame_title_label)).getText().toString());
        assertFalse(((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString().contains("GDrive"));
        assertTrue(activity.getSelectedFragment() instanceof FileListFragment);
        // The default account name saved by sign-in must be the account AppHost put on the device.
        assertEquals(AppHost.ACCOUNT, Utils.initializeDefaults(activity).getDefaultAccountName());
        NavigationView drawer = activity.findViewById(R.id.nav_view);
        // The drawer is expected to hold nine menu items, so adding or removing an item means
        // changing this count.
        assertEquals(9, drawer.getMenu().size());
        ListView list = activity.findViewById(R.id.fileListView);
        // Five rows are what the host's Drive serves in its root; the later tests wait for the
        // same count.
        assertEquals(5, list.getAdapter().getCount());
    }

    @Test
    public void newInstallStartedOfflineGoesOnWhenTheNetworkComesBack() {
        host.setNetwork(false);
        // launch() is used instead of start(), so permissions are granted by hand below, only
        // after the dialog has closed.
        MainActivity activity = host.launch();
        AlertDialog dialog = activity.getNoConnectionDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.no_connection),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());

        networkBack(activity);
        // The dialog is captured before the broadcast so the wait watches that same dialog object
        // close.
        AppHost.waitFor(() -> !dialog.isShowing());
        host.allowPermissions(activity);
        AppHost.waitFor(() -> AppHost.rows(activity).size() == 5);
        assertEquals("GDrive Lite v1.0", activity.getTitle().toString());
    }

    @Test
    public void returningUserStartedOfflineGoesOnWhenTheNetworkComesBack() {
        host.start();
        // Tearing the first activity down and clearing the static SERVICE forces the second launch
        // to build its Drive service again while offline.
        host.controller.pause().stop().destroy();
        MainActivity.SERVICE = null;
        host.setNetwork(false);
        MainActivity activity = host.launch();
        assertTrue(activity.getNoConnectionDialog().isShowing());

        networkBack(activity);
        // Unlike the new-install case, no allowPermissions call is needed before the list fills.
        AppHost.waitFor(() -> AppHost.rows(activity).size() == 5);
        assertFalse(activity.getNoConnectionDialog().isShowing());
    }

    @Test
    public void closeOnTheStartUpDialogClosesTheApp() {
        host.setNetwork(false);
        MainActivity activity = host.launch();
        // The negative button is the dialog's Close; idling the main looper runs the posted click
        // handling before isFinishing is checked.
        activity.getNoConnectionDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void driveAccessGrantedAfterTheAppWasMadeAnewOfflineShowsTheMainScreen() {
        MainActivity first = host.start();
        // What LoadFilesTask does when Drive asks the user to allow access.
        Intent allowAccess = new Intent("com.google.android.gms.auth.ALLOW_ACCESS");
        // The same Intent object is later passed to receiveResult, which lets Robolectric match
        // the result to this request code 1003.
        first.startActivityForResult(allowAccess, 1003);
        host.setNetwork(false);
        // The activity is recreated with the network off, so the result arrives at a fresh
        // instance that has no connection.
        host.controller.recreate();
        MainActivity activity = host.controller.get();
        shadowOf(activity).receiveResult(allowAccess, android.app.Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSelectedFragment() instanceof FileListFragment);
    }

    @Test
    public void dismissedSignInSaysWhyAndClosesTheApp() {
        // With the only com.google account removed, the credential provider answers
        // NoCredentialException, whose message the toast is expected to contain.
        AccountManager.get(host.app).removeAccountExplicitly(new Account(AppHost.ACCOUNT, "com.google"));
        MainActivity activity = host.launch();
        host.allowPermissions(activity);
        AppHost.waitFor(activity::isFinishing);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("No Google account on this device"));
        // A failed sign-in leaves no fragment selected.
        assertEquals(null, activity.getSelectedFragment());
    }

    private void networkBack(MainActivity activity) {
        // The network is switched on before the broadcast is sent, so whatever reacts to
        // CONNECTIVITY_ACTION already finds it up.
        host.setNetwork(true);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }
}
