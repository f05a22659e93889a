package com.lanrevan.gdrivelite;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import androidx.core.content.FileProvider;

import com.google.android.gms.auth.GoogleAuthUtil;
import com.lanrevan.gdrivelite.activities.MainActivity;
import com.lanrevan.gdrivelite.view.FileNameAdapter;
import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.FileTime;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import drivestandin.DriveStandIn;

/**
 * What a phone and its user give the app, done for the tests and the start example: network,
 * a Google account, Play services (with ShadowGoogleApiAvailability), the Credential Manager
 * without the framework service, the manifest's providers, Allow on the permission request, and
 * the Drive stand-in serving a folder.
 */
public class AppHost {
    public static final String ACCOUNT = "user@gmail.com";
    public static final String[] PERMISSIONS = {
            Manifest.permission.GET_ACCOUNTS, Manifest.permission.INTERNET,
            Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.POST_NOTIFICATIONS};

    public final Application app = RuntimeEnvironment.getApplication();
    public final Path drive;
    public final DriveStandIn server;
    public ActivityController<MainActivity> controller;

    /** Serves the folder; when null, a copy of the sample under stubs/ with set modified times. */
    public AppHost(Path folder) throws Exception {
        MainActivity.SERVICE = null;
        MainActivity.FILE_CACHE = null;
        MainActivity.CACHE_ENABLED = false;
        MainActivity.CLEAR_NOTIFICATONS = false;
        drive = folder != null ? folder : copy(Paths.get("stubs/sample-drive"));
        setNetwork(true);
        shadowOf(AccountManager.get(app)).addAccount(new Account(ACCOUNT, "com.google"));
        ShadowServiceManager.setServiceAvailability("credential", false);
        // A new process starts with no FileProvider roots of an earlier test's data folder.
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        // Android creates the manifest's providers when the app starts; Robolectric leaves it to us.
        Robolectric.setupContentProvider(PicassoProvider.class, app.getPackageName() + ".com.squareup.picasso");
        String token = GoogleAuthUtil.getToken(app, ACCOUNT, "oauth2:drive");
        server = new DriveStandIn(drive, token, "Test User").start();
        System.setProperty("drive.root.url", server.rootUrl());
    }

    public void stop() {
        if (controller != null)
            controller.pause().stop().destroy();
        server.stop();
        System.clearProperty("drive.root.url");
    }

    /** Starts MainActivity from the manifest's launcher entry, as the launcher does. */
    public MainActivity launch() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        controller = Robolectric.buildActivity(MainActivity.class, launcher).setup();
        // A moment passes on screen, as it does before a user acts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        return controller.get();
    }

    /**
     * Starts the app and goes through consent, permissions (asked at the first start) and sign-in
     * to the listed root.
     */
    public MainActivity start() {
        MainActivity activity = launch();
        waitFor(() -> shadowOf(activity).getLastRequestedPermission() != null || activity.getSelectedFragment() != null);
        if (shadowOf(activity).getLastRequestedPermission() != null)
            allowPermissions(activity);
        waitFor(() -> activity.getSelectedFragment() != null && !isLoading(activity));
        while (shadowOf(activity).getNextStartedActivity() != null)
            continue;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        return activity;
    }

    /** The user taps Allow on the permission request. */
    public void allowPermissions(Activity activity) {
        waitFor(() -> shadowOf(activity).getLastRequestedPermission() != null);
        shadowOf(app).grantPermissions(PERMISSIONS);
        int[] granted = new int[PERMISSIONS.length];
        java.util.Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        activity.onRequestPermissionsResult(1001, PERMISSIONS, granted);
    }

    public void setNetwork(boolean on) {
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        if (on) {
            shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
            NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
            shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
            shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
        } else {
            shadowOf(connectivity).setActiveNetworkInfo(null);
        }
    }

    /** Runs the main looper, moving its clock on, until the condition holds (at most 20 s). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("Timed out waiting");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The names that the file list shows, top to bottom. */
    public static List<String> rows(Activity activity) {
        ListView list = activity.findViewById(R.id.fileListView);
        return list != null && list.isShown() ? new ArrayList<>(((FileNameAdapter) list.getAdapter()).getNames()) : List.of();
    }

    /** The row's view as the list draws it. */
    public static View row(Activity activity, String name) {
        ListView list = activity.findViewById(R.id.fileListView);
        return list.getAdapter().getView(rows(activity).indexOf(name), null, list);
    }

    /** Taps the row, then the context menu's item with that title. */
    public static void chooseInContextMenu(Activity activity, String row, String item) {
        ListView list = activity.findViewById(R.id.fileListView);
        int position = rows(activity).indexOf(row);
        if (position < 0)
            throw new AssertionError(row + " is not listed: " + rows(activity));
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 5000);
        View rowView = list.getChildAt(position - list.getFirstVisiblePosition());
        list.performItemClick(rowView, position, list.getItemIdAtPosition(position));
        shadowOf(Looper.getMainLooper()).idle();
        android.app.AlertDialog menu = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = menu.getListView();
        for (int i = 0; i < items.getAdapter().getCount(); i++)
            if (items.getAdapter().getItem(i).toString().equals(item)) {
                items.performItemClick(null, i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        throw new AssertionError("No " + item + " in the context menu of " + row);
    }

    /** Taps the item at that position in the list of the dialog shown last. */
    public static void chooseInDialogList(int listId, int position) {
        ListView list = ShadowDialog.getLatestDialog().findViewById(listId);
        list.performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the file list to finish loading. */
    public static void waitForList(Activity activity) {
        waitFor(() -> !isLoading(activity));
    }

    public static boolean isLoading(Activity activity) {
        return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.progress_bar) != null;
    }

    static Path copy(Path source) throws IOException {
        Path target = Files.createTempDirectory("drive");
        long time = 1_700_000_000_000L;
        try (Stream<Path> files = Files.walk(source)) {
            for (Path file : (Iterable<Path>) files.sorted()::iterator) {
                Path copy = target.resolve(source.relativize(file).toString());
                if (Files.isDirectory(file))
                    Files.createDirectories(copy);
                else
                    Files.copy(file, copy, StandardCopyOption.REPLACE_EXISTING);
            }
        }
        // Each file and folder gets its own modified time, in name order, a minute apart.
        try (Stream<Path> files = Files.walk(target)) {
            for (Path file : (Iterable<Path>) files.sorted()::iterator)
                Files.setLastModifiedTime(file, FileTime.fromMillis(time += 60_000));
        }
        return target;
    }
}
