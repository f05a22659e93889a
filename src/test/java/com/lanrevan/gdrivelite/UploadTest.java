/*
 * Upload tests: a drawer item is selected, the picker or camera intent the activity starts for a
 * result is taken from Robolectric, and a made-up result is fed back with receiveResult. Picked
 * content comes from PickedFilesProvider, registered before each test, and camera output is
 * written through the content resolver. Each test then polls with waitFor for toasts,
 * notifications or list rows, compares the bytes that landed in host.drive, and counts requests in
 * the server's log.
 */
package com.lanrevan.gdrivelite;

import static com.lanrevan.gdrivelite.AppHost.rows;
import static com.lanrevan.gdrivelite.AppHost.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.content.pm.ProviderInfo;
import android.content.Intent;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.widget.EditText;

import androidx.preference.PreferenceManager;

import com.lanrevan.gdrivelite.activities.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

/** Jobs 12 and 13: upload files from the picker, take a photo and upload it. */
public class UploadTest extends HostedApp {
    /**
     * The simulated camera writes these bytes; uploads are compared with them byte for byte, so
     * they need not form a real image.
     */
    private static final byte[] PHOTO = "JPEG bytes of the photo".getBytes(StandardCharsets.UTF_8);
    /**
     * Set at the start of each test; drawer and takePhoto read it, so it must be assigned before
     * either is called.
     */
    private MainActivity activity;

    @Before
    public void setUp() {
        // Registered under AUTHORITY so the URIs returned by PickedFilesProvider.add open through
        // the content resolver.
        Robolectric.setupContentProvider(PickedFilesProvider.class, PickedFilesProvider.AUTHORITY);
    }

    @Test
    public void uploadSendsEachPickedFile() throws Exception {
        activity = host.start();
        // 600 * 1024 = 614400 bytes, which split into 262144 + 262144 + 90112 across the three
        // chunks.
        byte[] big = new byte[600 * 1024];
        // A non-zero last byte makes the array comparison also confirm that the tail of the last
        // chunk arrived.
        big[big.length - 1] = 7;
        // newRawUri gives the first item and addItem the second, which is how a multiple selection
        // is returned.
        ClipData picked = ClipData.newRawUri("files", PickedFilesProvider.add("big.bin", big));
        picked.addItem(new ClipData.Item(PickedFilesProvider.add("todo.txt", "buy milk".getBytes(StandardCharsets.UTF_8))));
        Intent picker = drawer(R.id.nav_upload_files);
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        assertEquals("*/*", picker.getType());
        // The picker must accept any type and allow more than one file.
        assertTrue(picker.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
        Intent result = new Intent();
        result.setClipData(picked);
        // The files travel in ClipData rather than in the Intent's data, the multiple-selection
        // path.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, result);

        waitFor(() -> ShadowToast.showedToast("File uploaded: big.bin") && ShadowToast.showedToast("File uploaded: todo.txt"));
        assertArrayEquals(big, Files.readAllBytes(host.drive.resolve("big.bin")));
        assertEquals("buy milk", Files.readString(host.drive.resolve("todo.txt")));
        // 600 KiB go in three resumable chunks of at most 256 KiB, the small file in one.
        assertEquals(4, host.server.requests().stream().filter(r -> r.equals("PUT /upload/drive/v3/files")).count());
        // One "Upload completed" notification is expected per file, so two in all.
        waitFor(() -> notificationTexts().stream().filter("Upload completed"::equals).count() == 2);
    }

    @Test
    public void fileStillUploadingIsNotUploadedAgainAndCancelUploadsNothing() throws Exception {
        activity = host.start();
        Uri note = PickedFilesProvider.add("note.txt", "note".getBytes(StandardCharsets.UTF_8));
        Intent picker = drawer(R.id.nav_upload_files);
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(note));
        picker = drawer(R.id.nav_upload_files);
        // The same URI is picked again, possibly while its first upload is still running.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(note));
        picker = drawer(R.id.nav_upload_files);
        // A cancelled pick returns no data and must start nothing.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_CANCELED, null);

        waitFor(() -> ShadowToast.showedToast("File uploaded: note.txt"));
        // Waiting for the active set to empty keeps a late second upload from slipping in after
        // the request count below.
        waitFor(() -> activity.getActiveUploadFiles().isEmpty());
        // One POST means exactly one upload session was started despite two picks of the same
        // file.
        assertEquals(1, host.server.requests().stream().filter(r -> r.equals("POST /upload/drive/v3/files")).count());
    }

    @Test
    public void fileFromTheDownloadsProviderUploads() throws Exception {
        // The Downloads provider, known to the system as a documents provider.
        Robolectric.setupContentProvider(PickedFilesProvider.class, PickedFilesProvider.DOWNLOADS);
        ProviderInfo downloads = new ProviderInfo();
        downloads.authority = PickedFilesProvider.DOWNLOADS;
        downloads.packageName = host.app.getPackageName();
        downloads.name = PickedFilesProvider.class.getName();
        // The provider is also entered in the package manager with a PROVIDER_INTERFACE filter,
        // which is how DocumentsContract recognises a documents provider for this authority.
        shadowOf(host.app.getPackageManager()).addOrUpdateProvider(downloads);
        shadowOf(host.app.getPackageManager()).addIntentFilterForProvider(
                new ComponentName(downloads.packageName, downloads.name), new IntentFilter(DocumentsContract.PROVIDER_INTERFACE));
        activity = host.start();
        Intent picker = drawer(R.id.nav_upload_files);
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
                new Intent().setData(PickedFilesProvider.addDownload("msf:42", "invoice.txt", "paid".getBytes(StandardCharsets.UTF_8))));
        waitFor(() -> ShadowToast.showedToast("File uploaded: invoice.txt"));
        assertEquals("paid", Files.readString(host.drive.resolve("invoice.txt")));
    }

    @Test
    public void refusedUploadEndsFailed() throws Exception {
        activity = host.start();
        // The quota is 3 bytes and "too large" is 9 bytes, so the server refuses the upload.
        host.server.setStorageQuota(3);
        Intent picker = drawer(R.id.nav_upload_files);
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
                new Intent().setData(PickedFilesProvider.add("large.txt", "too large".getBytes(StandardCharsets.UTF_8))));
        waitFor(() -> notificationTexts().contains("Upload failed"));
        assertFalse(ShadowToast.showedToast("File uploaded: large.txt"));
        // A refused upload leaves neither a success toast nor a file in the drive.
        assertFalse(Files.exists(host.drive.resolve("large.txt")));
    }

    @Test
    public void photoUploadsUnderTheNewNameAndTheListShowsIt() throws Exception {
        activity = host.start();
        takePhoto();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.file_name_field)).setText("Holiday/beach");
        dialog.findViewById(R.id.ok_button).performClick();

        waitFor(() -> rows(activity).contains("Holiday - beach.jpg"));
        assertArrayEquals(PHOTO, Files.readAllBytes(host.drive.resolve("Holiday - beach.jpg")));
    }

    @Test
    public void photoUploadsAsTakenWithUseDefault() throws Exception {
        activity = host.start();
        String name = takePhoto();
        // Cancel in the name dialog keeps the name the photo was taken under.
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel_button).performClick();

        waitFor(() -> rows(activity).contains(name));
        assertArrayEquals(PHOTO, Files.readAllBytes(host.drive.resolve(name)));
    }

    @Test
    public void photoUploadsAfterTheAppWasMadeAnewWhileTheCameraWasOpen() throws Exception {
        activity = host.start();
        Intent camera = drawer(R.id.nav_take_a_photo);
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri.class);
        // The photo is written before the recreate, while the camera is still open, as a real
        // camera would.
        try (OutputStream out = host.app.getContentResolver().openOutputStream(output)) {
            out.write(PHOTO);
        }
        host.controller.recreate();
        activity = host.controller.get();
        // The new activity has to finish loading the root before it receives the camera result.
        waitFor(() -> rows(activity).size() == 5);
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel_button).performClick();
        // The upload uses the output URI chosen before the recreate, so that URI has to survive
        // it.
        waitFor(() -> rows(activity).contains(output.getLastPathSegment()));
        assertArrayEquals(PHOTO, Files.readAllBytes(host.drive.resolve(output.getLastPathSegment())));
    }

    @Test
    public void cameraCancelledAsksNothing() {
        activity = host.start();
        // Captured so that the assertion below can show that the cancelled camera opened no new
        // dialog.
        Dialog before = ShadowDialog.getLatestDialog();
        Intent camera = drawer(R.id.nav_take_a_photo);
        shadowOf(activity).receiveResult(camera, Activity.RESULT_CANCELED, null);
        AppHost.waitFor(() -> true);
        assertEquals(before, ShadowDialog.getLatestDialog());
        // No request whose text contains "upload" may reach the server.
        assertTrue(host.server.requests().stream().noneMatch(r -> r.contains("upload")));
    }

    @Test
    public void clearNotificationsRemovesTheFinishedUpload() throws Exception {
        // commit writes synchronously, so the setting is in place before the app starts and reads
        // it.
        PreferenceManager.getDefaultSharedPreferences(host.app).edit().putBoolean("clearNotificationPref", true).commit();
        activity = host.start();
        Intent picker = drawer(R.id.nav_upload_files);
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
                new Intent().setData(PickedFilesProvider.add("a.txt", "a".getBytes(StandardCharsets.UTF_8))));
        waitFor(() -> ShadowToast.showedToast("File uploaded: a.txt"));
        // A 10 s deadline ends the wait either way; if notifications remain, the assertion then
        // fails showing their texts.
        long end = System.currentTimeMillis() + 10_000;
        waitFor(() -> System.currentTimeMillis() > end || notificationTexts().isEmpty());
        assertEquals(List.of(), notificationTexts());
    }

    /** The camera writes a photo to EXTRA_OUTPUT and answers OK; returns the photo's name. */
    private String takePhoto() throws Exception {
        Intent camera = drawer(R.id.nav_take_a_photo);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri.class);
        // The name is IMG_, eight digits, an underscore, six digits and .jpg.
        assertTrue(output.getLastPathSegment().matches("IMG_\\d{8}_\\d{6}\\.jpg"));
        try (OutputStream out = host.app.getContentResolver().openOutputStream(output)) {
            out.write(PHOTO);
        }
        // The result carries no data, so the app has to read the photo from the output URI it
        // supplied.
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
        return output.getLastPathSegment();
    }

    private Intent drawer(int item) {
        activity.onNavigationItemSelected(new RoboMenuItem(item));
        // Each call takes the next intent started for a result, so calling drawer again returns
        // the following start.
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    private List<String> notificationTexts() {
        NotificationManager manager = host.app.getSystemService(NotificationManager.class);
        // String.valueOf turns a notification without text into "null" instead of throwing.
        return shadowOf(manager).getAllNotifications().stream()
                .map(n -> String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)))
                .collect(Collectors.toList());
    }
}
