/*
 * Runs MainActivity through its navigation drawer screens and checks the resulting views, stored
 * defaults, dialogs and started intents. navigate and fromDrawer select a drawer item with a
 * RoboMenuItem and then advance the main looper; the first returns the fragment placed in
 * mainFrame, and the second returns the intent started once the drawer has closed. The restart
 * checks pause, stop and destroy host.controller and then call host.start again, so whatever
 * survives must come from stored preferences rather than the old activity.
 */
package com.lanrevan.gdrivelite;

import static com.lanrevan.gdrivelite.AppHost.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;

import com.google.android.gms.ads.AdView;
import com.google.api.services.drive.Drive;
import com.lanrevan.gdrivelite.activities.MainActivity;
import com.lanrevan.gdrivelite.common.Defaults;
import com.lanrevan.gdrivelite.common.Utils;
import com.lanrevan.gdrivelite.fragments.FileListFragment;
import com.lanrevan.gdrivelite.fragments.SettingsFragment;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

/** Jobs 14 to 19: themes, settings, privacy policy, store links, network loss and ads. */
public class ScreensTest extends HostedApp {
    private MainActivity activity;

    @Test
    public void themeIsStoredAppliedAtOnceAndAtTheNextStart() {
        activity = host.start();
        navigate(R.id.nav_themes);
        assertEquals("Themes", ((TextView) activity.findViewById(R.id.frame_title_label)).getText().toString());
        GradientDrawable pinkButton = (GradientDrawable) activity.findViewById(R.id.pink_theme).getBackground();
        // The pink button is a gradient of primary, primary and secondary, with no background tint
        // that would paint over it.
        assertArrayEquals(colors(R.color.pink_primary, R.color.pink_primary, R.color.pink_secondary), pinkButton.getColors());
        assertNull(activity.findViewById(R.id.pink_theme).getBackgroundTintList());

        // Picking green stores Green in the defaults and recolours the open screen without a
        // restart.
        activity.findViewById(R.id.green_theme).performClick();
        assertEquals("Green", Utils.initializeDefaults(activity).getTheme());
        // The toolbar and bar layout use the platform holo greens, while the nav header and table
        // use the app's own green colours.
        int[] green = {ContextCompat.getColor(activity, android.R.color.holo_green_dark),
                ContextCompat.getColor(activity, android.R.color.holo_green_dark),
                ContextCompat.getColor(activity, android.R.color.holo_green_light)};
        assertArrayEquals(green, ((GradientDrawable) activity.findViewById(R.id.toolbar).getBackground()).getColors());
        assertArrayEquals(green, ((GradientDrawable) activity.findViewById(R.id.bar_layout).getBackground()).getColors());
        assertArrayEquals(colors(R.color.green_primary, R.color.green_primary, R.color.green_secondary),
                ((GradientDrawable) activity.findViewById(R.id.nav_header_main).getBackground()).getColors());
        assertEquals(ContextCompat.getColor(activity, R.color.green_background),
                ((ColorDrawable) activity.findViewById(R.id.themes_table).getBackground()).getColor());

        // After a full restart the toolbar must come back green from the stored theme.
        host.controller.pause().stop().destroy();
        activity = host.start();
        assertArrayEquals(green, ((GradientDrawable) activity.findViewById(R.id.toolbar).getBackground()).getColors());
    }

    @Test
    public void settingsClearCacheAfterAskingAndKeepTheCheckboxes() throws Exception {
        activity = host.start();
        // A 10-byte file makes the cache non-empty before the clear.
        Files.writeString(new File(activity.getCacheDir(), "cached.txt").toPath(), "0123456789");
        SettingsFragment settings = navigate(R.id.nav_settings);
        Preference cache = settings.findPreference("cachePref");
        assertTrue(cache.getSummary().toString().contains("Location: " + activity.getCacheDir().getAbsolutePath()));
        assertTrue(cache.isEnabled());

        // Cancel must keep the file; only the confirmed clear empties the directory, sets the
        // summary to 0 bytes and disables the preference.
        cache.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(new File(activity.getCacheDir(), "cached.txt").exists());
        cache.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, activity.getCacheDir().list().length);
        assertTrue(cache.getSummary().toString().endsWith("Cache size: 0 bytes"));
        assertFalse(cache.isEnabled());

        // Both checkboxes start unchecked here, so each click turns one on; the static flags and
        // the stored defaults must both follow.
        settings.<CheckBoxPreference>findPreference("driveFilesPref").performClick();
        settings.<CheckBoxPreference>findPreference("clearNotificationPref").performClick();
        assertTrue(MainActivity.CACHE_ENABLED);
        assertTrue(MainActivity.CLEAR_NOTIFICATONS);
        Defaults defaults = Utils.initializeDefaults(activity);
        assertTrue(defaults.isCacheFiles());
        assertTrue(defaults.isClearNotifications());

        host.controller.pause().stop().destroy();
        // The static flag outlives the destroyed activity, so it is reset by hand to show that
        // start reads it back from the stored preference.
        MainActivity.CACHE_ENABLED = false;
        activity = host.start();
        assertTrue(MainActivity.CACHE_ENABLED);
        settings = navigate(R.id.nav_settings);
        waitFor(() -> true);
        assertTrue(settings.<CheckBoxPreference>findPreference("driveFilesPref").isChecked());
        assertTrue(settings.<CheckBoxPreference>findPreference("clearNotificationPref").isChecked());
    }

    @Test
    public void changeAccountSignsInAgainAndClearsTheCache() throws Exception {
        activity = host.start();
        // Kept so the test can show that signing in again builds a new Drive service.
        Drive before = MainActivity.SERVICE;
        Files.writeString(new File(activity.getCacheDir(), "cached.txt").toPath(), "x");
        SettingsFragment settings = navigate(R.id.nav_settings);
        Preference account = settings.findPreference("accountsPref");
        account.performClick();
        // The summary naming the account and the emptied cache are awaited in one condition, since
        // neither is assumed to come first.
        waitFor(() -> ("Change default google account: " + AppHost.ACCOUNT).equals(String.valueOf(account.getSummary()))
                && activity.getCacheDir().list().length == 0);
        assertNotSame(before, MainActivity.SERVICE);
        assertEquals(AppHost.ACCOUNT, Utils.initializeDefaults(activity).getDefaultAccountName());
    }

    @Test
    public void changeAccountWithNoAccountOnTheDeviceSaysSo() {
        activity = host.start();
        // With AppHost.ACCOUNT removed, the account change has nothing to pick and must report
        // that in a toast.
        AccountManager.get(host.app).removeAccountExplicitly(new Account(AppHost.ACCOUNT, "com.google"));
        SettingsFragment settings = navigate(R.id.nav_settings);
        settings.findPreference("accountsPref").performClick();
        waitFor(() -> "No Google account on this device".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void privacyPolicyShowsTheTextAndCloses() {
        activity = host.start();
        activity.onNavigationItemSelected(new RoboMenuItem(R.id.nav_privacy_policy));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) dialog.findViewById(R.id.privacy_label)).getText().toString().startsWith("Privacy policy"));
        dialog.findViewById(R.id.close_button).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void storeLinksStartTheirIntentsAndCloseTheDrawer() {
        activity = host.start();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);

        Intent share = fromDrawer(drawer, R.id.nav_share_app);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Constants.SHARE_BODY_TEXT, send.getStringExtra(Intent.EXTRA_TEXT));
        // SHARE_BODY_TEXT is pinned to the store listing URL, so the shared text is exactly that
        // link.
        assertEquals("https://play.google.com/store/apps/details?id=com.lanrevan.gdrivelite", Constants.SHARE_BODY_TEXT);

        Intent rate = fromDrawer(drawer, R.id.nav_rate_us);
        // Rate us opens a market: URI; it and the other two items are each ACTION_VIEW intents
        // aimed at the com.android.vending package.
        assertEquals("market://details?id=com.lanrevan.gdrivelite", rate.getDataString());
        for (int item : new int[]{R.id.nav_rate_us, R.id.nav_more_user_apps, R.id.nav_remove_ads}) {
            Intent view = fromDrawer(drawer, item);
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals("com.android.vending", view.getPackage());
        }
    }

    @Test
    public void networkLostWhileBrowsingShowsTheDialogUntilItIsBack() {
        activity = host.start();
        FileListFragment list = (FileListFragment) activity.getSelectedFragment();
        // The CONNECTIVITY_ACTION broadcast is sent after each change so the app sees the new
        // state.
        host.setNetwork(false);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> list.getNoConnectionDialog().isShowing());
        AlertDialog dialog = list.getNoConnectionDialog();
        // The positive button leads to the Wi-Fi settings screen.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        // Shown again by hand; when the network returns, the dialog must close and the banner must
        // load a request.
        dialog.show();
        host.setNetwork(true);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> !dialog.isShowing());
        assertNotNull(((AdView) activity.findViewById(R.id.adView)).getLoadedRequest());

        host.setNetwork(false);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(dialog::isShowing);
        // With the network lost again, the negative button finishes the activity.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void adsGoThroughAdCreatorToTheStandIn() {
        activity = host.start();
        // Read by reflection from the AdCreator singleton's interstitial field.
        Object interstitial = ReflectionHelpers.getField(AdCreator.getInstance(), "mInterstitialAd");
        assertNotNull(interstitial);
        // The loaded interstitial is shown 5 s after the listing and is gone once dismissed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(ReflectionHelpers.getField(AdCreator.getInstance(), "mInterstitialAd"));

        navigate(R.id.nav_themes);
        // The themes screen loads its own banner.
        assertNotNull(((AdView) activity.findViewById(R.id.adViewThemes)).getLoadedRequest());
    }

    private <T> T navigate(int item) {
        activity.onNavigationItemSelected(new RoboMenuItem(item));
        // Idling lets the fragment transaction run before mainFrame is read; the unchecked cast to
        // T means a wrong type fails with ClassCastException at the caller's assignment.
        shadowOf(Looper.getMainLooper()).idle();
        return (T) activity.getSupportFragmentManager().findFragmentById(R.id.mainFrame);
    }

    private Intent fromDrawer(DrawerLayout drawer, int item) {
        // Opened without animation so the drawer is already open when the item is chosen; the
        // intent is read only after the drawer has closed.
        drawer.openDrawer(GravityCompat.START, false);
        activity.onNavigationItemSelected(new RoboMenuItem(item));
        // Frames are drawn as time passes, which moves the closing drawer.
        waitFor(() -> {
            drawer.computeScroll();
            return !drawer.isDrawerOpen(GravityCompat.START);
        });
        return shadowOf(activity).getNextStartedActivity();
    }

    private int[] colors(int... ids) {
        // Resolves colour resources to ARGB ints in the given order, the form
        // GradientDrawable.getColors returns.
        int[] colors = new int[ids.length];
        for (int i = 0; i < ids.length; i++)
            colors[i] = ContextCompat.getColor(activity, ids[i]);
        return colors;
    }
}
