package com.lanrevan.gdrivelite;

import static com.lanrevan.gdrivelite.AppHost.chooseInContextMenu;
import static com.lanrevan.gdrivelite.AppHost.chooseInDialogList;
import static com.lanrevan.gdrivelite.AppHost.rows;
import static com.lanrevan.gdrivelite.AppHost.waitFor;
import static com.lanrevan.gdrivelite.AppHost.waitForList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;

import com.lanrevan.gdrivelite.activities.MainActivity;
import com.lanrevan.gdrivelite.network.NetworkBroadcastReceiver;

import org.junit.Test;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

/** Jobs 2 to 6: browse, sort, filter, search, refresh and the listing cache. */
public class BrowseTest extends HostedApp {
    /**
     * Shows the folder first, then files from the newest to the oldest modified time. AppHost.copy
     * sets those times a minute apart in name order, with "Meeting notes" the oldest and
     * "photo.png" the newest.
     */
    private static final List<String> ROOT = List.of("Projects", "photo.png", "Report.pdf", "Notes.txt", "Meeting notes");

    @Test
    public void browseOpensFoldersAndGoesBackUp() {
        MainActivity activity = host.start();
        assertEquals(ROOT, rows(activity));
        TextView details = AppHost.row(activity, "Notes.txt").findViewById(R.id.file_modified_label);
        // Notes.txt is third in copy's sorted walk, after the root folder and "Meeting notes", so
        // its time is the base time plus three minutes.
        assertEquals("Modified by: Test User\nDate: Nov 14 2023, 22:16\nSize: 29 bytes", details.getText().toString());
        ImageView icon = AppHost.row(activity, "Notes.txt").findViewById(R.id.file_icon);
        assertEquals(R.mipmap.text_file_icon, shadowOf(icon.getDrawable()).getCreatedFromResId());
        icon = AppHost.row(activity, "Projects").findViewById(R.id.file_icon);
        assertEquals(R.mipmap.folder_icon, shadowOf(icon.getDrawable()).getCreatedFromResId());
        TextView folderDetails = AppHost.row(activity, "Projects").findViewById(R.id.file_modified_label);
        assertFalse(folderDetails.getText().toString().contains("Size"));
        String thumbnail = "GET /thumbnails/" + host.server.idOf(host.drive.resolve("photo.png"));
        // The thumbnail is fetched in the background, so the test waits for that request in the
        // server's log rather than asserting at once.
        waitFor(() -> host.server.requests().contains(thumbnail));

        chooseInContextMenu(activity, "Projects", "Open");
        waitForList(activity);
        assertEquals(List.of("plan.txt", "Specs"), rows(activity));
        assertEquals("Projects", ((TextView) activity.findViewById(R.id.upFolderLabel)).getText().toString());

        // Back from a subfolder loads the parent's listing again, and the label returns to the
        // root title.
        activity.getOnBackPressedDispatcher().onBackPressed();
        waitForList(activity);
        assertEquals(ROOT, rows(activity));
        assertEquals("GDrive Files", ((TextView) activity.findViewById(R.id.upFolderLabel)).getText().toString());

        chooseInContextMenu(activity, "Projects", "Open");
        waitForList(activity);
        // The up icon goes to the parent just as back does.
        activity.findViewById(R.id.upFolderIcon).performClick();
        waitForList(activity);
        assertEquals(ROOT, rows(activity));
        // One network receiver for the activity and one for the list, whatever was opened.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // Exactly two receivers are counted, after opening and leaving the folder twice.
        assertEquals(2, shadowOf(host.app).getRegisteredReceivers().stream()
                .filter(r -> r.broadcastReceiver instanceof NetworkBroadcastReceiver).count());

        // Back at the root does not leave at once but shows the quit dialog, and its positive
        // button finishes the activity.
        activity.getOnBackPressedDispatcher().onBackPressed();
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.quit_app),
                ((TextView) exit.findViewById(android.R.id.message)).getText().toString());
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backFromThemesShowsTheFolderThenGoesUpToTheRoot() {
        MainActivity activity = host.start();
        chooseInContextMenu(activity, "Projects", "Open");
        waitForList(activity);
        activity.onNavigationItemSelected(new RoboMenuItem(R.id.nav_themes));
        shadowOf(Looper.getMainLooper()).idle();

        // The first back leaves the themes screen for the folder that was open, the second goes up
        // to the root, and the third asks to quit.
        activity.getOnBackPressedDispatcher().onBackPressed();
        waitForList(activity);
        assertEquals(List.of("plan.txt", "Specs"), rows(activity));
        activity.getOnBackPressedDispatcher().onBackPressed();
        waitForList(activity);
        assertEquals(ROOT, rows(activity));
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(activity.getString(R.string.quit_app), ((TextView) ShadowDialog.getLatestDialog()
                .findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void turningThePhoneKeepsTheFolderShown() {
        MainActivity activity = host.start();
        chooseInContextMenu(activity, "Projects", "Open");
        waitForList(activity);
        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        host.controller.configurationChange(landscape);
        shadowOf(Looper.getMainLooper()).idle();
        // The controller still holds the same object, so the activity was not recreated, and the
        // folder listing is still shown.
        assertEquals(activity, host.controller.get());
        assertEquals(List.of("plan.txt", "Specs"), rows(activity));
    }

    @Test
    public void longListingComesWholeAcrossPages() {
        host.server.setPageSize(2);
        MainActivity activity = host.start();
        assertEquals(ROOT, rows(activity));
        // With two entries per page, the five root entries take 2 + 2 + 1, so three listing
        // requests.
        assertEquals(3, host.server.requests().stream().filter(r -> r.equals("GET /drive/v3/files")).count());
    }

    @Test
    public void emptyFolderShowsNoItemsViewWithItsName() throws Exception {
        // The folder is made after copy, so it has the newest time and is listed first. That is
        // why it is rows(...).get(0) after going up.
        Files.createDirectory(host.drive.resolve("Empty"));
        MainActivity activity = host.start();
        chooseInContextMenu(activity, "Empty", "Open");
        waitForList(activity);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.noItemsView).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.fileListScrollView).getVisibility());
        TextView label = activity.findViewById(R.id.noItemsUpFolderLabel);
        assertEquals("Empty", label.getText().toString());
        // Tapping the label in the empty view goes up to the root.
        label.performClick();
        waitForList(activity);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fileListScrollView).getVisibility());
        assertEquals("Empty", rows(activity).get(0));
    }

    @Test
    public void sortByTitleAndExtension() {
        MainActivity activity = host.start();
        shadowOf(activity).clickMenuItem(R.id.menu_sort_by);
        ListView options = ShadowDialog.getLatestDialog().findViewById(R.id.sort_by_listView);
        // Position 0 is the default and checked at first. The dialog then shows whichever order
        // was chosen last, here position 1.
        assertEquals(0, options.getCheckedItemPosition());
        chooseInDialogList(R.id.sort_by_listView, 1);
        assertEquals(List.of("Projects", "Meeting notes", "Notes.txt", "photo.png", "Report.pdf"), rows(activity));

        shadowOf(activity).clickMenuItem(R.id.menu_sort_by);
        options = ShadowDialog.getLatestDialog().findViewById(R.id.sort_by_listView);
        assertEquals(1, options.getCheckedItemPosition());
        chooseInDialogList(R.id.sort_by_listView, 2);
        assertEquals(List.of("Projects", "Meeting notes", "Report.pdf", "photo.png", "Notes.txt"), rows(activity));

        shadowOf(activity).clickMenuItem(R.id.menu_sort_by);
        chooseInDialogList(R.id.sort_by_listView, 0);
        assertEquals(ROOT, rows(activity));
    }

    @Test
    public void filterShowsOnlyItsKindsAndCreateFolderFollowsIt() throws Exception {
        Files.write(host.drive.resolve("song.mp3"), new byte[]{1, 2, 3});
        Files.write(host.drive.resolve("Budget.xlsx"), new byte[]{4, 5});
        MainActivity activity = host.start();
        // expected[i] is the listing for filter i. The loop ends with 0, the unfiltered list,
        // where the two new files are newest and shown after the folder.
        String[][] expected = {
                {"Projects", "Budget.xlsx", "song.mp3", "photo.png", "Report.pdf", "Notes.txt", "Meeting notes"},
                {"Projects"}, {"Budget.xlsx"}, {"Notes.txt"}, {"Report.pdf"}, {"photo.png"}, {"song.mp3"}};
        for (int filter : new int[]{1, 2, 3, 4, 5, 6, 0}) {
            shadowOf(activity).clickMenuItem(R.id.menu_filter_by);
            chooseInDialogList(R.id.filter_by_listView, filter);
            assertEquals(List.of(expected[filter]), rows(activity));

            RoboMenu menu = new RoboMenu(activity);
            activity.getMenuInflater().inflate(R.menu.file_list_menu, menu);
            // onMenuOpened is where the activity enables items, so a fresh menu is inflated and
            // passed in. Create folder stays enabled only for filters 0 and 1.
            activity.onMenuOpened(Window.FEATURE_OPTIONS_PANEL, menu);
            assertEquals(filter <= 1, menu.findItem(R.id.menu_create_folder).isEnabled());
        }
    }

    @Test
    public void searchNarrowsByNameWithinTheFilter() {
        MainActivity activity = host.start();
        SearchView search = activity.findViewById(R.id.search);
        // Matching ignores case, so "NOTE" finds "Notes.txt" and "Meeting notes".
        search.setQuery("NOTE", false);
        assertEquals(List.of("Notes.txt", "Meeting notes"), rows(activity));

        shadowOf(activity).clickMenuItem(R.id.menu_filter_by);
        chooseInDialogList(R.id.filter_by_listView, 3);
        // With filter 3 set, the same search drops "Meeting notes", so search applies inside the
        // filter.
        search.setQuery("notes", false);
        assertEquals(List.of("Notes.txt"), rows(activity));
    }

    @Test
    public void refreshReloadsAndTheCacheSkipsRequests() throws Exception {
        // The cache preference is set before start so the first listings are cached.
        PreferenceManager.getDefaultSharedPreferences(host.app).edit().putBoolean("driveFilesPref", true).commit();
        MainActivity activity = host.start();
        chooseInContextMenu(activity, "Projects", "Open");
        waitForList(activity);
        long listings = listings();
        activity.getOnBackPressedDispatcher().onBackPressed();
        waitForList(activity);
        assertEquals(ROOT, rows(activity));
        // Going back to the root is served from the cache, adding no listing request.
        assertEquals(listings, listings());

        Files.writeString(host.drive.resolve("new.txt"), "new");
        // Refresh bypasses the cache with one new request. The new file is newest, so it is shown
        // right after "Projects".
        shadowOf(activity).clickMenuItem(R.id.menu_refresh_files);
        waitForList(activity);
        assertEquals(listings + 1, listings());
        assertEquals("new.txt", rows(activity).get(1));
    }

    /**
     * Counts the listing requests in the server's log.
     */
    private long listings() {
        return host.server.requests().stream().filter(r -> r.equals("GET /drive/v3/files")).count();
    }
}
