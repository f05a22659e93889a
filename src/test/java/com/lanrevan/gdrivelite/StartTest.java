package com.lanrevan.gdrivelite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.navigation.NavigationView;
import com.lanrevan.gdrivelite.activities.MainActivity;
import com.lanrevan.gdrivelite.common.Utils;
import com.lanrevan.gdrivelite.fragments.FileListFragment;

import org.junit.Test;

public class StartTest extends HostedApp {

    @Test
    public void startSignsInAndListsTheRoot() {
        MainActivity activity = host.start();

        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertEquals("GDrive Lite v1.0", toolbar.getTitle().toString());
        assertTrue(activity.getSelectedFragment() instanceof FileListFragment);
        assertEquals(AppHost.ACCOUNT, Utils.initializeDefaults(activity).getDefaultAccountName());
        NavigationView drawer = activity.findViewById(R.id.nav_view);
        assertEquals(9, drawer.getMenu().size());
        ListView list = activity.findViewById(R.id.fileListView);
        assertEquals(5, list.getAdapter().getCount());
    }

    @Test
    public void offlineStartWaitsForTheNetwork() {
        host.setNetwork(false);
        shadowOf(host.app).grantPermissions(AppHost.PERMISSIONS);
        MainActivity activity = host.launch();
        AlertDialog dialog = activity.getNoConnectionDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.no_connection),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());

        host.setNetwork(true);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppHost.waitFor(() -> !dialog.isShowing());
        AppHost.waitFor(() -> activity.getSelectedFragment() instanceof FileListFragment);
        assertEquals("GDrive Lite v1.0", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString());
    }
}
