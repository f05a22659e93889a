/*
 * Drives MainActivity through its file context-menu tasks and the create-folder menu item, then
 * checks the effect from three sides: intents the activity starts, notifications and dialogs it
 * shows, and the files under host.drive plus the requests host.server logs. Each test starts a
 * fresh activity from host, picks a row by its shown name with chooseInContextMenu, and uses
 * waitFor until the background work shows in the list, the cache or the notifications.
 * waitForStartedActivity and notificationTexts read Robolectric shadows; the first consumes
 * started intents in order, so each call sees only newer ones.
 */
package com.lanrevan.gdrivelite;

import static com.lanrevan.gdrivelite.AppHost.chooseInContextMenu;
import static com.lanrevan.gdrivelite.AppHost.chooseInDialogList;
import static com.lanrevan.gdrivelite.AppHost.rows;
import static com.lanrevan.gdrivelite.AppHost.waitFor;
import static com.lanrevan.gdrivelite.AppHost.waitForList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;

import com.lanrevan.gdrivelite.activities.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/** Jobs 7 to 11: download and open, send, rename, delete and create folder. */
public class FileActionsTest extends HostedApp {
    /**
     * Set by each test from host.start(); the helper methods read it, so they work only after that
     * call.
     */
    private MainActivity activity;

    @Test
    public void downloadAndOpenSavesTheFileAndStartsAViewer() throws Exception {
        activity = host.start();
        chooseInContextMenu(activity, "Notes.txt", "Download and Open");
        Intent view = waitForStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("text/plain", view.getType());
        // The viewer gets a content URI for the copy in the cache directory rather than a file
        // path, so it can read it only through the read grant checked next.
        assertEquals("content://com.lanrevan.gdrivelite.provider/cache/Notes.txt", view.getData().toString());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The cached copy must match the file on the Drive side byte for byte.
        assertArrayEquals(Files.readAllBytes(host.drive.resolve("Notes.txt")),
                Files.readAllBytes(new File(activity.getCacheDir(), "Notes.txt").toPath()));
        // Polled with waitFor because no order is assumed between the notification and the started
        // intent.
        waitFor(() -> notificationTexts().contains("Download completed"));

        // After the download the row's cache icon becomes the usb mipmap, and Open must start a
        // viewer for the same cached URI.
        ImageView cacheMark = AppHost.row(activity, "Notes.txt").findViewById(R.id.cache_icon);
        assertEquals(R.mipmap.usb, shadowOf(cacheMark.getDrawable()).getCreatedFromResId());
        chooseInContextMenu(activity, "Notes.txt", "Open");
        assertEquals(view.getData(), waitForStartedActivity().getData());
    }

    @Test
    public void googleDocumentIsExportedAsPdf() throws Exception {
        activity = host.start();
        chooseInContextMenu(activity, "Meeting notes", "Download and Open");
        Intent view = waitForStartedActivity();
        assertEquals("application/pdf", view.getType());
        byte[] pdf = Files.readAllBytes(new File(activity.getCacheDir(), "Meeting notes").toPath());
        // A PDF file begins with the ASCII bytes %PDF, so this shows the Google document arrived
        // converted to PDF.
        assertEquals("%PDF", new String(pdf, 0, 4));
        // The request log must hold the export call for the .gdoc entry's id; the list shows that
        // entry without the .gdoc suffix.
        assertTrue(host.server.requests().contains("GET /drive/v3/files/"
                + host.server.idOf(host.drive.resolve("Meeting notes.gdoc")) + "/export"));
    }

    @Test
    public void downloadOfAFileGoneFromDriveFailsAndOpensNothing() throws Exception {
        activity = host.start();
        // Both entries are removed after the listing has loaded, so their rows are still shown but
        // their downloads fail.
        Files.delete(host.drive.resolve("Notes.txt"));
        Files.delete(host.drive.resolve("Meeting notes.gdoc"));
        chooseInContextMenu(activity, "Notes.txt", "Download and Open");
        waitFor(() -> notificationTexts().contains("Download failed"));
        chooseInContextMenu(activity, "Meeting notes", "Download and Open");
        // Counting to two is needed because the first "Download failed" text is already in the
        // list.
        waitFor(() -> notificationTexts().stream().filter("Download failed"::equals).count() == 2);
        // Neither failure may start a viewer or leave a file behind in the cache.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(new File(activity.getCacheDir(), "Notes.txt").exists());
        assertFalse(new File(activity.getCacheDir(), "Meeting notes").exists());
    }

    @Test
    public void noViewerShowsOops() {
        activity = host.start();
        // With checkActivities on, Robolectric rejects starts whose intent no activity resolves,
        // so no PDF viewer is found.
        shadowOf(host.app).checkActivities(true);
        chooseInContextMenu(activity, "Report.pdf", "Download and Open");
        // The title view is null-checked before the cast because, while waiting, the latest dialog
        // may be another dialog or an alert without a title.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(androidx.appcompat.R.id.alertTitle) != null
                && "Oops".equals(((TextView) ShadowDialog.getLatestDialog()
                .findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString()));
    }

    @Test
    public void sendDownloadsThenSharesTheFile() {
        activity = host.start();
        chooseInContextMenu(activity, "photo.png", "Send");
        // Send goes through a chooser whose EXTRA_INTENT is an ACTION_SEND carrying the cached
        // copy's content URI as EXTRA_STREAM.
        Intent chooser = waitForStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/png", send.getType());
        assertEquals(Uri.parse("content://com.lanrevan.gdrivelite.provider/cache/photo.png"),
                send.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class));
        // The file must have been downloaded into the cache before sharing.
        assertTrue(new File(activity.getCacheDir(), "photo.png").exists());
    }

    @Test
    public void renameChangesTheNameOnDriveInTheListAndInTheCache() {
        // Turns on the preference that ScreensTest ties to MainActivity.CACHE_ENABLED, committed
        // before start so the root listing is kept in FILE_CACHE for the last check.
        PreferenceManager.getDefaultSharedPreferences(host.app).edit().putBoolean("driveFilesPref", true).commit();
        activity = host.start();
        chooseInContextMenu(activity, "Notes.txt", "Rename");
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText name = dialog.findViewById(R.id.file_name_field);
        // The name field opens filled with the current name.
        assertEquals("Notes.txt", name.getText().toString());
        name.setText("Todo.txt");
        dialog.findViewById(R.id.ok_button).performClick();
        waitFor(() -> rows(activity).contains("Todo.txt"));
        assertFalse(rows(activity).contains("Notes.txt"));
        assertTrue(Files.exists(host.drive.resolve("Todo.txt")));
        assertFalse(Files.exists(host.drive.resolve("Notes.txt")));
        // The cached root listing must carry the new name too, not only the shown rows and the
        // files under host.drive.
        assertTrue(MainActivity.FILE_CACHE.get("root").stream().anyMatch(f -> f.getName().equals("Todo.txt")));
    }

    @Test
    public void blankOrUnchangedNameRenamesNothing() {
        activity = host.start();
        // A whitespace-only name and the unchanged name are each tried; in both cases OK still
        // closes the dialog.
        for (String newName : new String[]{"   ", "Notes.txt"}) {
            chooseInContextMenu(activity, "Notes.txt", "Rename");
            Dialog dialog = ShadowDialog.getLatestDialog();
            ((EditText) dialog.findViewById(R.id.file_name_field)).setText(newName);
            dialog.findViewById(R.id.ok_button).performClick();
            assertFalse(dialog.isShowing());
        }
        AppHost.waitFor(() -> true);
        // No PATCH, the request a Drive rename uses, may reach the server, and the file keeps its
        // old name.
        assertTrue(host.server.requests().stream().noneMatch(r -> r.startsWith("PATCH")));
        assertTrue(Files.exists(host.drive.resolve("Notes.txt")));
    }

    @Test
    public void deleteAsksFirstAndRemovesTheFile() throws Exception {
        activity = host.start();
        chooseInContextMenu(activity, "Report.pdf", "Delete");
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Do you really want to delete \"Report.pdf\"?",
                ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        // Cancel comes first, and the file must survive it.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling the main looper runs what the click posted before the file is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Files.exists(host.drive.resolve("Report.pdf")));

        chooseInContextMenu(activity, "Report.pdf", "Delete");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !rows(activity).contains("Report.pdf"));
        assertFalse(Files.exists(host.drive.resolve("Report.pdf")));
    }

    @Test
    public void deletingTheLastItemShowsTheNoItemsViewAndAFolderCanBeCreatedThere() throws Exception {
        // only.txt is written before start so that the folder One holds exactly one entry to
        // delete.
        Files.createDirectories(host.drive.resolve("One"));
        Files.writeString(host.drive.resolve("One/only.txt"), "only");
        activity = host.start();
        chooseInContextMenu(activity, "One", "Open");
        waitForList(activity);
        chooseInContextMenu(activity, "only.txt", "Delete");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // With nothing left, the empty-state view appears, labelled with the current folder's
        // name.
        waitFor(() -> activity.findViewById(R.id.noItemsView).getVisibility() == View.VISIBLE);
        assertEquals("One", ((TextView) activity.findViewById(R.id.noItemsUpFolderLabel)).getText().toString());

        shadowOf(activity).clickMenuItem(R.id.menu_create_folder);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.file_name_field)).setText("Sub");
        dialog.findViewById(R.id.ok_button).performClick();
        // A folder created in the emptied folder must become its only row.
        waitFor(() -> rows(activity).equals(List.of("Sub")));
    }

    @Test
    public void deletedFolderLeavesNoCachedListings() {
        // Listing caching is enabled so that the folder's listing lands in FILE_CACHE and its
        // removal can be checked.
        PreferenceManager.getDefaultSharedPreferences(host.app).edit().putBoolean("driveFilesPref", true).commit();
        activity = host.start();
        chooseInContextMenu(activity, "Projects", "Open");
        waitForList(activity);
        // Going back to the root after opening Projects leaves cached listings for both folders;
        // the key is the id the server gives the Projects directory.
        activity.getOnBackPressedDispatcher().onBackPressed();
        waitForList(activity);
        String projects = host.server.idOf(host.drive.resolve("Projects"));
        assertNotNull(MainActivity.FILE_CACHE.get(projects));

        chooseInContextMenu(activity, "Projects", "Delete");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !rows(activity).contains("Projects"));
        // Deleting the folder must drop both its own cached listing and its entry in the root
        // listing.
        assertNull(MainActivity.FILE_CACHE.get(projects));
        assertFalse(MainActivity.FILE_CACHE.get("root").stream().anyMatch(f -> f.getName().equals("Projects")));
    }

    @Test
    public void createFolderInTheFolderShown() {
        activity = host.start();
        chooseInContextMenu(activity, "Projects", "Open");
        waitForList(activity);
        shadowOf(activity).clickMenuItem(R.id.menu_create_folder);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Enter folder name:", ((TextView) dialog.findViewById(R.id.new_name_label)).getText().toString());
        ((EditText) dialog.findViewById(R.id.file_name_field)).setText("Drafts");
        dialog.findViewById(R.id.ok_button).performClick();
        waitFor(() -> rows(activity).contains("Drafts"));
        // The new folder must be listed first in the folder shown.
        assertEquals("Drafts", rows(activity).get(0));
        assertTrue(Files.isDirectory(host.drive.resolve("Projects/Drafts")));

        shadowOf(activity).clickMenuItem(R.id.menu_create_folder);
        dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.file_name_field)).setText("  ");
        // A blank name closes the dialog without a request: only one POST to the files collection,
        // the one for Drafts, may be logged.
        dialog.findViewById(R.id.ok_button).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(1, host.server.requests().stream().filter(r -> r.equals("POST /drive/v3/files")).count());
    }

    @Test
    public void tasksActOnTheRowAsShownAfterSortAndFilter() throws Exception {
        activity = host.start();
        shadowOf(activity).clickMenuItem(R.id.menu_sort_by);
        // Switches to the second Sort by entry so that the rows move before the tasks below pick
        // them by name, catching a task that acts on the row that held that position before.
        chooseInDialogList(R.id.sort_by_listView, 1);
        chooseInContextMenu(activity, "Notes.txt", "Rename");
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.file_name_field)).setText("Todo.txt");
        dialog.findViewById(R.id.ok_button).performClick();
        waitFor(() -> rows(activity).contains("Todo.txt"));
        chooseInContextMenu(activity, "photo.png", "Delete");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !rows(activity).contains("photo.png"));

        shadowOf(activity).clickMenuItem(R.id.menu_filter_by);
        // Switches to the second filter entry; the folder created under it must still be listed.
        chooseInDialogList(R.id.filter_by_listView, 1);
        shadowOf(activity).clickMenuItem(R.id.menu_create_folder);
        dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.file_name_field)).setText("Archive");
        dialog.findViewById(R.id.ok_button).performClick();
        waitFor(() -> rows(activity).contains("Archive"));

        shadowOf(activity).clickMenuItem(R.id.menu_filter_by);
        // Back on the first filter entry, the full list shows each task's effect: photo.png gone,
        // Notes.txt renamed and Archive added, in the chosen sort order.
        chooseInDialogList(R.id.filter_by_listView, 0);
        assertEquals(List.of("Archive", "Projects", "Meeting notes", "Report.pdf", "Todo.txt"), rows(activity));
    }

    private Intent waitForStartedActivity() {
        // A one-slot array because the lambda may capture only effectively final locals;
        // getNextStartedActivity removes the intent it returns, so each call yields the next
        // started one.
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    private List<String> notificationTexts() {
        NotificationManager manager = host.app.getSystemService(NotificationManager.class);
        // Reads EXTRA_TEXT from every posted notification; String.valueOf turns a missing text
        // into the string "null" instead of failing.
        return shadowOf(manager).getAllNotifications().stream()
                .map(n -> String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)))
                .collect(java.util.stream.Collectors.toList());
    }
}
