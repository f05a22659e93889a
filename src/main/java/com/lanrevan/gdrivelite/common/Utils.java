/*
 * Static helpers for a Drive file browser. Comparators and filter routines rebuild a
 * FileNameAdapter's parallel name list and position-to-File map. Dialogs let the user pick a
 * filter, a sort order, a folder name or an upload name. Uri helpers turn picked content into a
 * local path or a copy in the cache directory, and downloadFile streams a Drive file into the
 * cache while updating a progress notification. The Defaults object is kept as XStream XML in the
 * SQLite "defaults" table; the filter methods write the filtered set into the adapter before
 * calling sortFileListBy, which reorders whatever the adapter holds, so filtering has to come
 * first.
 */
package com.lanrevan.gdrivelite.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Html;
import android.text.Spanned;
import android.view.Gravity;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.credentials.GetCredentialRequest;

import com.lanrevan.gdrivelite.AdCreator;
import com.lanrevan.gdrivelite.Constants;
import com.lanrevan.gdrivelite.DriveFileManager;
import com.lanrevan.gdrivelite.NotificationHelper;
import com.lanrevan.gdrivelite.R;
import com.lanrevan.gdrivelite.activities.MainActivity;
import com.lanrevan.gdrivelite.database.DatabaseContract;
import com.lanrevan.gdrivelite.database.DatabaseHelper;
import com.lanrevan.gdrivelite.enums.FilterBy;
import com.lanrevan.gdrivelite.enums.SortBy;
import com.lanrevan.gdrivelite.fragments.FileListFragment;
import com.lanrevan.gdrivelite.network.INetworkListener;
import com.lanrevan.gdrivelite.network.NetworkUtil;
import com.lanrevan.gdrivelite.tasks.CreateFolderTask;
import com.lanrevan.gdrivelite.tasks.UploadFileTask;
import com.lanrevan.gdrivelite.view.FileNameAdapter;
import com.lanrevan.gdrivelite.view.FilterByAdapter;
import com.lanrevan.gdrivelite.view.SortByAdapter;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption;
import com.google.android.material.appbar.AppBarLayout;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.thoughtworks.xstream.XStream;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

/**
 * Every member is static, and the only fields are the comparator constants, so the class keeps no
 * mutable state between calls.
 */
public class Utils {

    // Comparator for folders.
    private static final Comparator<File> folderNameComparator = (f1, f2) -> {
        // if both files are folders sort by name
        if (f1.getMimeType().equals("application/vnd.google-apps.folder") && f2.getMimeType()
                .equals("application/vnd.google-apps.folder"))
            return f1.getName().toUpperCase(Locale.US)
                    .compareTo(f2.getName().toUpperCase(Locale.US));

        // folder is smaller if its the first file in arguments list.
        if (f1.getMimeType().equals("application/vnd.google-apps.folder"))
            return -1;

        // Here f1 is not a folder and f2 is, so f1 sorts after it; with the branch above, folders
        // always come before non-folders.
        if (f2.getMimeType().equals("application/vnd.google-apps.folder"))
            return 1;

        // Two non-folders tie here, which is what lets fileNameComparator and
        // fileExtensionComparator fall through to their own keys for ordinary files.
        return 0;
    };

    // Comparator for folders according to last modified.
    private static final Comparator<File> folderLastModifiedComparator = (f1, f2) -> {
        // if both files are folders sort by last modified
        if (f1.getMimeType().equals("application/vnd.google-apps.folder") && f2.getMimeType()
                .equals("application/vnd.google-apps.folder")) {
            // getModifiedTime().getValue() is a millisecond count, and the larger value sorts
            // first, so a folder at 2000 ms comes before one at 1000 ms: newest first.
            if (f1.getModifiedTime().getValue() > f2.getModifiedTime().getValue())
                return -1;

            // The older folder sorts after the newer one, which keeps the ordering the reverse of
            // ascending time.
            if (f1.getModifiedTime().getValue() < f2.getModifiedTime().getValue())
                return 1;

            // Folders with identical times fall back to the case-insensitive name order, so ties
            // still get a stable, predictable order.
            return folderNameComparator.compare(f1, f2);
        }

        // folder is smaller if its the first file in arguments list.
        if (f1.getMimeType().equals("application/vnd.google-apps.folder"))
            return -1;

        // A non-folder first argument against a folder gives 1, keeping every folder ahead of the
        // files regardless of their times.
        if (f2.getMimeType().equals("application/vnd.google-apps.folder"))
            return 1;

        // Two non-folders tie so that fileLastModifiedComparator can compare their times itself.
        return 0;
    };

    // Comparator for all type of files.
    public static final Comparator<File> fileNameComparator = (f1, f2) -> {
        // Folder-versus-file pairs and folder pairs with different names are already decided here;
        // a nonzero result is returned unchanged.
        var comp = folderNameComparator.compare(f1, f2);
        // Zero means both are non-folders, or two folders whose uppercase names match, in which
        // case the repeated name comparison below also gives zero.
        if (comp == 0) {
            // file names comparison.
            var fileName1 = f1.getName().toUpperCase(Locale.US);
            // Names are uppercased with Locale.US so "apple.txt" and "Apple.txt" compare equal and
            // the order does not depend on the device locale.
            var fileName2 = f2.getName().toUpperCase(Locale.US);
            // Plain String.compareTo on the uppercased names, e.g. "a.txt" against "B.txt"
            // compares "A.TXT" with "B.TXT" and gives a negative result, so a.txt comes first.
            comp = fileName1.compareTo(fileName2);
        }
        // Negative, zero or positive as Comparator requires, usable directly by Collections.sort
        // in sortFileListBy.
        return comp;
    };

    // Comparator for all type of files according to extension.
    public static final Comparator<File> fileExtensionComparator = (f1, f2) -> {
        // Folders keep their place before files and among themselves by name; only two non-folders
        // reach the extension logic.
        int comp = folderNameComparator.compare(f1, f2);
        // Both arguments are non-folders here, so their Drive file extensions decide the order.
        if (comp == 0) {
            // A file without an extension sorts before files that have one; two without one are
            // ordered by name.
            if (f1.getFileExtension() == null || f2.getFileExtension() == null)
                return f1.getFileExtension() != null ? 1 : f2.getFileExtension() != null ? -1 : fileNameComparator.compare(f1, f2);

            // extension comparison.
            String fileExtension1 = f1.getFileExtension().toUpperCase(Locale.US);
            // Extensions are compared case-insensitively, so "PDF" and "pdf" are the same group.
            String fileExtension2 = f2.getFileExtension().toUpperCase(Locale.US);
            // Files group by extension, e.g. "z.pdf" comes before "a.txt" because "PDF" sorts
            // before "TXT".
            comp = fileExtension1.compareTo(fileExtension2);
            // Within one extension, names decide, so "a.pdf" precedes "b.pdf".
            if (comp == 0)
                comp = fileNameComparator.compare(f1, f2);
        }
        // The result of the folder comparison, the extension comparison or the name tie-break.
        return comp;
    };

    // Comparator for all type of files according to last modified.
    public static final Comparator<File> fileLastModifiedComparator = (f1, f2) -> {
        // Folders are placed first and ordered newest-first; only two non-folders come back as
        // zero.
        int comp = folderLastModifiedComparator.compare(f1, f2);
        // Both are files, so their modification times are compared the same way as for folders.
        if (comp == 0) {
            // The larger millisecond value sorts first, giving newest files at the top and falling
            // back to the name when the times are equal.
            if (f1.getModifiedTime().getValue() > f2.getModifiedTime().getValue())
                comp = -1;
            else if (f1.getModifiedTime().getValue() < f2.getModifiedTime().getValue())
                comp = 1;
            else
                comp = fileNameComparator.compare(f1, f2);

        }
        // Folders newest first, then files newest first, each tie broken by name.
        return comp;
    };

    // Get GetCredentialRequest.
    public static GetCredentialRequest getCredentialRequest() {
        // The Sign in with Google option is built from the web client ID string, which identifies
        // the server client the ID token is issued for.
        var getSignInWithGoogleOption = new GetSignInWithGoogleOption.Builder("YOUR_WEB_CLIENT_ID.apps.googleusercontent.com").build();

        // The request carries that single option, so Credential Manager offers only Sign in with
        // Google.
        return new GetCredentialRequest.Builder()
                .addCredentialOption(getSignInWithGoogleOption).build();
    }

    // Check network availability.
    public static boolean isNetworkAvailable(Context context) {
        // Any status other than 0 counts as connected; 0 is read as no network.
        return NetworkUtil.getConnectivityStatus(context) != 0;
    }

    // Show temporary toast message.
    public static void showToast(final String toastMessage, final Activity activity) {
        // runOnUiThread lets background tasks call this; the toast is made with the application
        // context rather than the activity.
        activity.runOnUiThread(() -> Toast.makeText(activity.getApplicationContext(), toastMessage, Toast.LENGTH_SHORT).show());
    }

    // Method to sort file list according to the current sorting.
    public static void sortFileListBy(FileListFragment fileListFragment) {
        // Any exception, for instance an adapter that is not a FileNameAdapter, is printed and
        // ends the sort without changing the list.
        try {
            // get current sort cond. and adapter.
            SortBy sortBy = fileListFragment.getCurrentSorting();
            // The ListView's adapter must be a FileNameAdapter; its file map is the source that
            // gets sorted.
            var activeAdapter = (FileNameAdapter) fileListFragment.getListView().getAdapter();
            // get current hash map.
            var activeFileMap = activeAdapter.getFileMap();
            // An empty map returns early, so notifyDataSetChanged is not called in that case;
            // callers that need a refresh must do it themselves.
            if (activeFileMap.isEmpty())
                return;

            // The values are copied into a list because Collections.sort needs one, and the
            // adapter's map stays untouched until it is replaced below.
            var activeFileMapValues = new ArrayList<>(activeFileMap.values());
            // initiate list and map.
            var files = new ArrayList<String>();
            // LinkedHashMap keeps the keys 0..n-1 in insertion order, matching the positions in
            // the names list.
            var filesMap = new LinkedHashMap<Integer, File>();
            // if sort cond. is title sort them by name.
            if (SortBy.Title.equals(sortBy))
                Collections.sort(activeFileMapValues, Utils.fileNameComparator);
                // if sort cond. is last modified sort them by last modified
            else if (SortBy.LastModified.equals(sortBy))
                Collections.sort(activeFileMapValues, Utils.fileLastModifiedComparator);
                // if sort cond. is extension sort them by extension
            else if (SortBy.Extension.equals(sortBy))
                Collections.sort(activeFileMapValues, Utils.fileExtensionComparator);
            // create list and map and set to adapter.
            for (var index = 0; index < activeFileMapValues.size(); index++) {
                // Position index in the sorted list becomes key index, e.g. after sorting [b, a]
                // into [a, b], name "a" is at 0 and key 0 maps to file a.
                File file = activeFileMapValues.get(index);
                // The names list and the map are built in the same loop so a row's text and its
                // File always share one position.
                files.add(file.getName());
                // A SortBy not matched by the branches above leaves the list in the map's order,
                // but it is still reindexed here.
                filesMap.put(index, file);
            }
            // Names and map are replaced together before the refresh so the view never reads a
            // name from one set and a File from the other.
            activeAdapter.setNames(files);
            activeAdapter.setFileMap(filesMap);
            // Tells the ListView to redraw from the new names and map.
            activeAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            // Failures are only printed; the adapter keeps whatever it held when the exception
            // happened.
            e.printStackTrace();
        }
    }

    // Method to filter file list according to the current filtering.
    public static void filterFileListBy(FileListFragment fileListFragment) {
        // Exceptions are printed and the list keeps its previous content.
        try {
            // get current filter cond. and adapter.
            var filterBy = fileListFragment.getCurrentFiltering();
            // The adapter is only the target here; its contents are overwritten from the
            // fragment's map.
            var activeAdapter = (FileNameAdapter) fileListFragment.getListView().getAdapter();
            // get current hash map.
            var activeFileMap = fileListFragment.getActiveFileMap();
            // With nothing to filter, the adapter keeps its current contents and loadView is not
            // called.
            if (activeFileMap.isEmpty())
                return;

            // The fragment's active map, not the adapter's, is the source, so a new filter is
            // applied to that set rather than to the adapter's last result.
            var activeFileMapValues = new ArrayList<>(activeFileMap.values());
            // initiate list and map.
            var files = new ArrayList<String>();
            var filesMap = new LinkedHashMap<Integer, File>();
            // Keys restart at 0 so they line up with positions in the names list.
            var index = 0;
            // create filtered list.
            List<File> filteredFiles = filterFiles(activeFileMapValues, filterBy);
            // adjust list and map accordingly.
            for (var file : filteredFiles) {
                // Each kept file adds its name and its map entry at the same index.
                files.add(file.getName());
                filesMap.put(index, file);
                index++;
            }
            // The filtered names and map go into the adapter before sortFileListBy, which reads
            // the adapter's map; sorting first would reorder the old content and then be
            // overwritten unsorted.
            activeAdapter.setNames(files);
            activeAdapter.setFileMap(filesMap);

            // sort the files according to sort condition.
            sortFileListBy(fileListFragment);

            // load map.
            fileListFragment.loadView(activeAdapter, false);
        } catch (Exception e) {
            // Exceptions are printed and the list keeps its previous content.
            e.printStackTrace();
        }
    }

    // Method to filter by name file list according to the current filtering.
    public static void filterFileListByName(FileListFragment fileListFragment, String query) {
        // Same flow as filterFileListBy, with the name query added; it ends with
        // notifyDataSetChanged instead of loadView.
        try {
            // get current filter cond. and adapter.
            var filterBy = fileListFragment.getCurrentFiltering();
            var activeAdapter = (FileNameAdapter) fileListFragment.getListView().getAdapter();
            // get current hash map.
            var activeFileMap = fileListFragment.getActiveFileMap();
            // Nothing to search in, so the adapter is left as it is.
            if (activeFileMap.isEmpty())
                return;

            // Values from the fragment's active map are the search source, not the adapter's
            // current, possibly filtered, contents.
            var activeFileMapValues = new ArrayList<>(activeFileMap.values());
            // initiate list and map.
            var files = new ArrayList<String>();
            var filesMap = new LinkedHashMap<Integer, File>();
            // Keys restart at 0 to match list positions.
            var index = 0;
            // create filtered list.
            List<File> filteredFiles = filterFilesByName(activeFileMapValues, query, filterBy);
            // adjust list and map accordingly.
            for (var file : filteredFiles) {
                // Name and File are stored at the same index, as the adapter expects.
                files.add(file.getName());
                filesMap.put(index, file);
                index++;
            }

            // The adapter must hold the matches before sortFileListBy, which reads the adapter's
            // map.
            activeAdapter.setNames(files);
            activeAdapter.setFileMap(filesMap);

            // sort the files according to sort condition.
            sortFileListBy(fileListFragment);

            // Needed when nothing matches: sortFileListBy then returns at its empty check without
            // refreshing, and this call is what shows the empty list.
            activeAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            // Exceptions are printed; the adapter may hold partly updated data if the failure came
            // after setNames.
            e.printStackTrace();
        }
    }

    // Method to filter given list according to given filter condition.
    private static List<File> filterFiles(List<File> files, FilterBy filterBy) {
        // A fresh list, so the caller's list is never modified.
        var filteredFiles = new ArrayList<File>();

        // ShowAll keeps every file in its original order.
        if (FilterBy.ShowAll.equals(filterBy))
            filteredFiles.addAll(files);
        else {
            // Each file is checked against only the selected category; a FilterBy matching no
            // branch, or null, yields an empty list.
            for (var file : files) {
                // Example: with Images, a file of type "image/png" is kept and one of type
                // "application/pdf" is dropped; spreadsheets accept both Excel MIME types.
                if (FilterBy.Folders.equals(filterBy)
                        && file.getMimeType().equals("application/vnd.google-apps.folder"))
                    filteredFiles.add(file);
                else if (FilterBy.Images.equals(filterBy)
                        && file.getMimeType().startsWith("image/"))
                    filteredFiles.add(file);
                else if (FilterBy.Spreadsheets.equals(filterBy)
                        && (file.getMimeType().equals("application/vnd.ms-excel") || file.getMimeType()
                        .equals("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet")))
                    filteredFiles.add(file);
                else if (FilterBy.Audios.equals(filterBy)
                        && file.getMimeType().startsWith("audio/"))
                    filteredFiles.add(file);
                else if (FilterBy.Pdf.equals(filterBy) && file.getMimeType().equals("application/pdf"))
                    filteredFiles.add(file);
                else if (FilterBy.TextDocuments.equals(filterBy)
                        && file.getMimeType().equals("text/plain"))
                    filteredFiles.add(file);
            }
        }
        // Files in the same relative order as the input.
        return filteredFiles;
    }

    // Method to filter by name given list according to given filter condition.
    private static List<File> filterFilesByName(List<File> files, String query, FilterBy filterBy) {
        // A file is kept when it passes the same category test as filterFiles and its name
        // contains the query, ignoring case.
        var filteredFiles = new ArrayList<File>();

        // Every file is checked once, in input order, so matches keep their original relative
        // order.
        for (var file : files) {
            // ShowAll applies only the name test, so any file type can match.
            if (FilterBy.ShowAll.equals(filterBy)) {
                // Both the name and the query are lowercased in the default locale, so query "Rep"
                // matches "Q1 report.pdf".
                var fileName = file.getName().toLowerCase(Locale.getDefault());
                // An empty query is contained in every name, so it keeps every file of the
                // category.
                if (fileName.contains(query.toLowerCase())) {
                    // Matches are appended in input order; sortFileListBy reorders them
                    // afterwards.
                    filteredFiles.add(file);
                }
            } else {
                // Folders are matched by the Drive folder MIME type, then by name.
                if (FilterBy.Folders.equals(filterBy)
                        && file.getMimeType().equals("application/vnd.google-apps.folder")) {
                    // Lowercased in the default locale, like the query, for a case-insensitive
                    // match.
                    var fileName = file.getName().toLowerCase(Locale.getDefault());
                    // Substring match, so "doc" also matches a folder named "Old documents".
                    if (fileName.contains(query.toLowerCase())) {
                        // Kept folder, appended in input order.
                        filteredFiles.add(file);
                    }
                } else if (FilterBy.Images.equals(filterBy)
                        && file.getMimeType().startsWith("image/")) {
                    // Lowercased like the query so case is ignored.
                    var fileName = file.getName().toLowerCase(Locale.getDefault());
                    // The query can match anywhere in the name.
                    if (fileName.contains(query.toLowerCase())) {
                        // Kept image, appended in input order.
                        filteredFiles.add(file);
                    }
                } else if (FilterBy.Spreadsheets.equals(filterBy) && (file.getMimeType()
                        .equals("application/vnd.ms-excel") || file.getMimeType().equals("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"))) {
                    // Lowercased for the case-insensitive match.
                    var fileName = file.getName().toLowerCase(Locale.getDefault());
                    // Substring test on the lowercased spreadsheet name.
                    if (fileName.contains(query.toLowerCase())) {
                        // Kept spreadsheet, appended in input order.
                        filteredFiles.add(file);
                    }
                } else if (FilterBy.Audios.equals(filterBy)
                        && file.getMimeType().startsWith("audio/")) {
                    // Lowercased for the case-insensitive match.
                    var fileName = file.getName().toLowerCase(Locale.getDefault());
                    // Substring test on the lowercased audio file name.
                    if (fileName.contains(query.toLowerCase())) {
                        // Kept audio file, appended in input order.
                        filteredFiles.add(file);
                    }
                } else if (FilterBy.Pdf.equals(filterBy)
                        && file.getMimeType().equals("application/pdf")) {
                    // Lowercased for the case-insensitive match.
                    var fileName = file.getName().toLowerCase(Locale.getDefault());
                    // Substring test on the lowercased PDF name.
                    if (fileName.contains(query.toLowerCase())) {
                        // Kept PDF, appended in input order.
                        filteredFiles.add(file);
                    }
                } else if (FilterBy.TextDocuments.equals(filterBy)
                        && file.getMimeType().equals("text/plain")) {
                    // Lowercased for the case-insensitive match.
                    var fileName = file.getName().toLowerCase(Locale.getDefault());
                    // Substring test on the lowercased text file name.
                    if (fileName.contains(query.toLowerCase())) {
                        // Kept text file, appended in input order.
                        filteredFiles.add(file);
                    }
                }
            }
        }
        // Possibly empty list of matches in input order.
        return filteredFiles;
    }

    // Method to open filterby popup.
    public static void openFilterByDialog(FileListFragment fileListFragment) {
        // dialog initiations.
        final var dialog = new Dialog(fileListFragment.getOwnerActivity());
        // The layout must contain filter_by_listView, looked up below.
        dialog.setContentView(R.layout.filter_by_layout);
        // Sets the title shown by the dialog.
        dialog.setTitle("Filter by");

        // hook listview and set an adapter to it.
        var listView = (ListView) dialog.findViewById(R.id.filter_by_listView);
        // The check mark set below uses getCurrentFiltering().getPosition() as an index into this
        // list, so this order has to agree with the positions FilterBy gives its values.
        List<String> list = new ArrayList<>();
        list.add(FilterBy.ShowAll.getDescription());
        list.add(FilterBy.Folders.getDescription());
        list.add(FilterBy.Spreadsheets.getDescription());
        list.add(FilterBy.TextDocuments.getDescription());
        list.add(FilterBy.Pdf.getDescription());
        list.add(FilterBy.Images.getDescription());
        list.add(FilterBy.Audios.getDescription());
        // The adapter turns the description strings into rows.
        var adapter = new FilterByAdapter(fileListFragment.getOwnerActivity(), list);
        // The adapter is attached before an item is checked.
        listView.setAdapter(adapter);

        // choose the active filtering.
        listView.setItemsCanFocus(true);
        // Single choice mode makes setItemChecked mark exactly one row.
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // Highlights the row of the filter that is active now.
        listView.setItemChecked(fileListFragment.getCurrentFiltering().getPosition(), true);

        // item click listener for listview.
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // The tapped row's text is mapped back to a FilterBy through its description.
            var filterableItem = parent.getAdapter().getItem(position).toString();
            // Looks up the FilterBy whose description matches the tapped text.
            var filterBy = FilterBy.getFilterByDescription(filterableItem);

            // An unrecognised description falls back to showing everything instead of passing null
            // on.
            if (filterBy == null)
                filterBy = FilterBy.ShowAll;

            // set the active filtering method.
            fileListFragment.setCurrentFiltering(filterBy);

            // finally filter the files.
            filterFileListBy(fileListFragment);

            // Dismissed only after the list has been filtered and reloaded.
            dialog.dismiss();
        });

        // Shown without blocking; the work happens in the click listener.
        dialog.show();
    }

    // Method to open sort by dialog.
    public static void openSortByDialog(FileListFragment fileListFragment) {
        // dialog initiations.
        final var dialog = new Dialog(fileListFragment.getOwnerActivity());
        // The layout must contain sort_by_listView.
        dialog.setContentView(R.layout.sort_by_layout);
        // Sets the title shown by the dialog.
        dialog.setTitle("Sort by");

        // Hook listview and set an adapter to it.
        var listView = (ListView) dialog.findViewById(R.id.sort_by_listView);
        List<String> list = new ArrayList<>();
        // The order LastModified, Title, Extension must agree with SortBy.getPosition(), which
        // picks the checked row below.
        list.add(SortBy.LastModified.getDescription());
        list.add(SortBy.Title.getDescription());
        list.add(SortBy.Extension.getDescription());
        // The adapter turns the descriptions into rows.
        var adapter = new SortByAdapter(fileListFragment.getOwnerActivity(), list);
        // The adapter is attached before the current row is checked.
        listView.setAdapter(adapter);

        // choose the active sorting method.
        listView.setItemsCanFocus(true);
        // Single choice, so one sort order is marked.
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // Highlights the sort order that is active now.
        listView.setItemChecked(fileListFragment.getCurrentSorting().getPosition(), true);

        listView.setOnItemClickListener((parent, view, position, id) -> {
            // Row text is mapped back to a SortBy by description.
            var sortableItem = parent.getAdapter().getItem(position).toString();
            // Looks up the SortBy whose description matches the tapped text.
            var sortBy = SortBy.getSortByDescription(sortableItem);

            // An unrecognised description falls back to LastModified.
            if (sortBy == null)
                sortBy = SortBy.LastModified;

            // set the active sorting method.
            fileListFragment.setCurrentSorting(sortBy);

            // finally sort the files.
            sortFileListBy(fileListFragment);

            // No loadView here; the refresh comes from notifyDataSetChanged inside sortFileListBy,
            // which is skipped when the list is empty.
            dialog.dismiss();
        });

        dialog.show();
    }

    // Method to create a new folder.
    public static void createNewFolder(FileListFragment fileListFragment) {
        // The rename layout is reused for the folder name prompt.
        var dialog = new Dialog(fileListFragment.getOwnerActivity());
        // Provides the name field, its label and the two buttons used below.
        dialog.setContentView(R.layout.rename_file_layout);
        // Sets the title shown by the dialog.
        dialog.setTitle("Create new folder");

        // Captured by the OK listener and by the delayed keyboard request.
        EditText editText = dialog.findViewById(R.id.file_name_field);
        // The rename label is relabelled for the folder prompt.
        var textView = (TextView) dialog.findViewById(R.id.new_name_label);
        // Replaces the rename wording with the folder prompt.
        textView.setText("Enter folder name:");
        // OK reads the field only when pressed, not when the dialog opens.
        Button okButton = dialog.findViewById(R.id.ok_button);
        // Creates the folder only for a non-blank name.
        okButton.setOnClickListener(v -> {
            // Surrounding spaces are removed, so "  Docs " becomes "Docs" and "   " becomes empty.
            String newFolderName = editText.getText().toString().trim();
            // A blank name creates nothing, but the dialog is still closed below.
            if (newFolderName.length() != 0) {
                // create new folder.
                new CreateFolderTask(fileListFragment, newFolderName, fileListFragment.getActiveFolder()).createFolder();
            }
            // Closes the dialog whether or not a folder was created.
            dialog.dismiss();
        });
        // Cancel only closes the dialog.
        Button cancelButton = dialog.findViewById(R.id.cancel_button);
        // Closes the dialog without creating a folder.
        cancelButton.setOnClickListener(v -> dialog.dismiss());

        // The dialog is shown before the keyboard request below.
        dialog.show();

        // The no-argument Handler uses the calling thread's Looper, so this method has to run on a
        // thread that has one, such as the UI thread.
        var handler = new Handler();
        // The keyboard is requested 100 ms after show(), so the request comes after the dialog
        // window is up.
        handler.postDelayed(() -> {
            // The input method service comes from the fragment's owner activity.
            var mgr = (InputMethodManager) fileListFragment.getOwnerActivity()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            // SHOW_IMPLICIT asks for the keyboard without forcing it.
            mgr.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }, 100);
    }

    // Method to delegate upload a new file to Google Drive, refreshing the list afterwards.
    public static void saveFileToDrive(Activity activity, final Uri fileUri) {
        // Keeps the original file name by passing true.
        saveFileToDrive(activity, fileUri, true);
    }

    // Method to create the credential for the Drive scopes; the caller selects the account.
    public static GoogleAccountCredential initializeCredentials(Activity activity) {
        return GoogleAccountCredential.usingOAuth2(activity, Constants.DRIVE_SCOPES);
    }

    // Method to build the Drive service. The system property drive.root.url, when set, replaces
    // Google's root URL.
    public static Drive getDriveService(GoogleAccountCredential credential) {
        // The client uses the java.net transport and Gson for JSON, with the app name sent in
        // request headers.
        var builder = new Drive.Builder(new NetHttpTransport(), new GsonFactory(), credential)
                .setApplicationName(Constants.APP_NAME);
        String rootUrl = System.getProperty("drive.root.url");
        if (rootUrl != null)
            builder.setRootUrl(rootUrl);
        // A new Drive client is built on every call.
        return builder.build();
    }

    // Method to delegate upload a new file to Google Drive.
    public static void saveFileToDrive(Activity activity, final Uri fileUri, boolean saveOriginalFilename) {
        // start the uploading process.
        UploadFileTask task = new UploadFileTask(activity, fileUri, "image/jpeg");
        // The task receives the Uri with the fixed type "image/jpeg", and the flag decides whether
        // the original file name is kept.
        task.uploadFile(saveOriginalFilename);
    }

    // Method to get file path.
    public static String getPath(Context context, Uri uri) {
        // Stays null until one of the strategies below finds a path; each later stage runs only if
        // it is still null.
        String filePath = null;
        // DocumentProvider
        if (DocumentsContract.isDocumentUri(context, uri)) {
            // ExternalStorageProvider
            if (isExternalStorageDocument(uri)) {
                // External storage ids look like "primary:DCIM/a.jpg".
                String docId = DocumentsContract.getDocumentId(uri);
                // Splits the id into its volume and its relative path.
                String[] split = docId.split(":");
                // The part before ':' names the volume.
                String type = split[0];

                // Only the primary volume is resolved, e.g. "primary:DCIM/a.jpg" becomes external
                // storage directory + "/DCIM/a.jpg"; other volumes fall through to the later
                // stages.
                if ("primary".equalsIgnoreCase(type)) {
                    // Concatenates the external storage root and the relative path.
                    filePath = Environment.getExternalStorageDirectory() + "/" + split[1];
                }
            }
            // DownloadsProvider
            else if (isDownloadsDocument(uri)) {
                // Download ids are parsed as numbers below.
                String docId = DocumentsContract.getDocumentId(uri);
                // A numeric download document id is a row id, appended to the public downloads
                // URI. Other ids, such as "msf:42" on recent versions, leave the path to the
                // fallbacks below.
                try {
                    var contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.parseLong(docId));
                    // Reads _data from the row at the built download Uri.
                    filePath = getDataColumn(context, contentUri, null, null);
                } catch (NumberFormatException e) {
                    // A non-numeric id is only printed and the path stays null.
                    e.printStackTrace();
                }
            }
            // MediaProvider
            else if (isMediaDocument(uri)) {
                // Media ids look like "image:56", a type and a row id.
                String docId = DocumentsContract.getDocumentId(uri);
                // Splits the id into its type and its row id.
                String[] split = docId.split(":");
                // The type picks which MediaStore table is queried.
                String type = split[0];

                // Choose the Uri based on document type.
                Uri contentUri = null;
                // Images, video and audio map to their external MediaStore tables; "document" is
                // mapped only on API 29 and above.
                if ("image".equals(type))
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                else if ("video".equals(type))
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                else if ("audio".equals(type))
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                else if ("document".equals(type) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                    contentUri = MediaStore.getMediaUri(context, uri);

                // Looks up the row whose _id is the number after the colon, e.g. 56.
                var selection = "_id=?";
                // The row id is passed as an argument instead of being put into the SQL text.
                String[] selectionArgs = new String[]{split[1]};
                // Reads _data from that media row.
                filePath = getDataColumn(context, contentUri, selection, selectionArgs);
            }
        }

        // Generic fallbacks for non-document Uris or when the provider lookup found nothing.
        if (filePath == null) {
            // MediaStore (and general)
            if ("content".equalsIgnoreCase(uri.getScheme())) {
                // Google Photos: use the last path segment
                if (isGooglePhotosUri(uri))
                    filePath = uri.getLastPathSegment();
                else
                    filePath = getDataColumn(context, uri, null, null);
            }
            // File
            else if ("file".equalsIgnoreCase(uri.getScheme())) {
                // A file Uri already carries the path.
                filePath = uri.getPath();
            }
        }

        // Last resort: the content is copied into the cache directory and the copy's path is
        // returned.
        try {
            // Reached only when no earlier strategy found a path.
            if (filePath == null)
                filePath = getFilePathFromUri(context, uri).getPath();
        } catch (IOException e) {
            // If the copy fails, null is returned.
            e.printStackTrace();
        }

        // May be null, so callers must check.
        return filePath;
    }

    /**
     * Copies until end of stream without closing either stream; the caller's try-with-resources
     * closes them.
     */
    private static void copyStream(InputStream in, OutputStream out) throws IOException {
        // Bytes are moved through an 8192-byte buffer.
        final int DEFAULT_BUFFER_SIZE = 8 * 1024; // 8KB
        // The buffer is reused for every read.
        byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];
        // Holds how many bytes the last read returned.
        int length;

        // read returns -1 at end of stream; only the bytes actually read are written, so a short
        // final read of 100 bytes writes 100.
        while ((length = in.read(buffer)) != -1)
            out.write(buffer, 0, length);
    }

    // Method which copy selected file to application cache directory and returns its uri.
    private static Uri getFilePathFromUri(Context context, Uri uri) throws IOException {
        // This is the temporary one.
        String filename = getFileName(context, uri);
        // The cache copy is placed directly in the cache directory; fileInDirectory rejects names
        // that would escape it.
        var file = fileInDirectory(new java.io.File(context.getCacheDir().getAbsolutePath()), filename);
        // The result is ignored: an existing file of that name is reused and truncated by the
        // FileOutputStream below.
        file.createNewFile();

        // Both streams are closed automatically, the input first, even when copyStream throws.
        try (OutputStream outputStream = new FileOutputStream(file);
             InputStream inputStream = context.getContentResolver().openInputStream(uri)) {
            // Streams the whole content into the cache file.
            copyStream(inputStream, outputStream);
            // Pushes any buffered bytes before the streams close.
            outputStream.flush();
        }

        // A file Uri pointing at the cache copy.
        return Uri.fromFile(file);
    }

    // Method to resolve a file name to a file directly inside the given directory.
    private static java.io.File fileInDirectory(java.io.File directory, String name) throws IOException {
        // Only the last name part is kept, e.g. "../x/a.txt" becomes "a.txt".
        var file = new java.io.File(directory, new java.io.File(name).getName());
        // The canonical form resolves "." and ".." parts and symbolic links.
        var parent = file.getCanonicalFile().getParentFile();
        // The resolved parent must be the directory itself; for the name "..", the file resolves
        // to the directory's parent, whose parent differs, so it is rejected.
        if (parent == null || !parent.equals(directory.getCanonicalFile()))
            throw new IOException("Invalid file name: " + name);
        // A file that lies directly inside directory.
        return file;
    }

    // Method to get filename
    private static String getFileName(Context context, Uri uri) {
        // The provider's display name is preferred.
        String filename = getFileNameFromCursor(context, uri);
        // No display name: "temp_file" plus the MIME type's extension, e.g. "temp_file.png" for
        // image/png, or plain "temp_file" when no extension is known.
        if (filename == null) {
            // The extension comes from the Uri's MIME type.
            String fileExtension = getFileExtension(context, uri);
            // Adds the dot only when an extension was found.
            filename = "temp_file" + (fileExtension != null ? "." + fileExtension : "");
        } else {
            // A name with no dot gets a dot and the extension derived from the MIME type.
            if (!filename.contains(".")) {
                // Appends the MIME-derived extension to the display name.
                filename = filename + "." + getFileExtension(context, uri);
            }
        }

        // The name fileInDirectory later reduces to its last part.
        return filename;
    }

    // Method to get file extension.
    public static String getFileExtension(Context context, Uri uri) {
        // The resolver reports the MIME type the provider declares for this Uri.
        String fileType = context.getContentResolver().getType(uri);
        // Maps the MIME type to its usual extension, e.g. "image/jpeg" gives "jpg"; types with no
        // known mapping give null.
        return MimeTypeMap.getSingleton().getExtensionFromMimeType(fileType);
    }

    // Method to get filename from cursor.
    public static String getFileNameFromCursor(Context context, Uri fileUri) {
        // Stays null when the provider has no row or no display name column.
        String fileName = null;

        // Asks only for the "_display_name" column; the cursor is closed automatically.
        try (var cursor = context.getContentResolver().query(fileUri, new String[]{"_display_name"}, null, null, null)) {
            // Only the first row is read; a null cursor or an empty result leaves null.
            if (cursor != null && cursor.moveToFirst()) {
                // -1 means the column is missing.
                var columnIndex = cursor.getColumnIndex("_display_name");
                // A missing column leaves the name null instead of throwing.
                if (columnIndex != -1) {
                    // The display name as the provider reports it.
                    fileName = cursor.getString(columnIndex);
                }
            }
        } catch (Exception e) {
            // Provider failures are printed and null is returned.
            e.printStackTrace();
        }
        // The display name, or null.
        return fileName;
    }

    // Method to get file with their real path.
    public static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        // Stays null unless a row with a _data value is found.
        String filePath = null;
        // "_data" is the MediaStore column that holds a file system path.
        String column = "_data";
        // Only that one column is requested.
        String[] projection = {column};

        // selection and selectionArgs restrict the query, e.g. "_id=?" with "56"; null for both
        // reads the Uri as it is.
        try (Cursor cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null)) {
            // Only the first row is read.
            if (cursor != null && cursor.moveToFirst()) {
                // A provider without this column throws here, which the catch below turns into
                // null.
                int column_index = cursor.getColumnIndexOrThrow(column);
                // The stored path string of that row.
                filePath = cursor.getString(column_index);
            }
        } catch (Exception e) {
            // Any query failure is printed and yields null.
            e.printStackTrace();
        }

        // A file system path or null.
        return filePath;
    }

    // ExternalStorageProvider
    public static boolean isExternalStorageDocument(Uri uri) {
        // Matches the external storage documents provider by its authority.
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    // DownloadsProvider
    public static boolean isDownloadsDocument(Uri uri) {
        // Matches the downloads documents provider by its authority.
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    // MediaProvider
    public static boolean isMediaDocument(Uri uri) {
        // Matches the media documents provider by its authority.
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

    // Google Photos.
    public static boolean isGooglePhotosUri(Uri uri) {
        // Matches the Google Photos content provider by its authority.
        return "com.google.android.apps.photos.content".equals(uri.getAuthority());
    }

    // Method to download selected drive file to application cache directory. Returns File object which is downloaded.
    public static java.io.File downloadFile(NotificationHelper notificationHelper, FileListFragment fileListFragment, File selectedFile) {
        // initiate file to write.
        java.io.File file;
        // A Drive name that would resolve outside the cache directory is rejected here.
        try {
            // The local copy is named after the Drive file, directly inside the cache directory.
            file = fileInDirectory(fileListFragment.getOwnerActivity().getCacheDir(), selectedFile.getName());
        } catch (IOException e) {
            // The file is removed from the active downloads so it is not left marked as in
            // progress; no notification is created in this case.
            fileListFragment.getActiveDownloadFiles().remove(selectedFile);
            // Null tells the caller nothing was downloaded.
            return null;
        }
        // Both streams start null so the catch block can close whichever ones were opened.
        InputStream iStream = null;
        // Opened only once the Drive stream is available.
        OutputStream oStream = null;

        // Any failure in the download goes to the catch below.
        try {
            // An existing cache file is returned as it is, without downloading again and without a
            // notification.
            if (!file.exists()) {
                // create new notification.
                notificationHelper.createNotification(MainActivity.nextNotificationId());
                // The helper receives the target file as well as the Drive file, and may return
                // null.
                iStream = DriveFileManager.downloadFile(MainActivity.SERVICE, selectedFile, file);
                // if input stream is not null then write content to file.
                if (iStream != null) {
                    // Opened only once the Drive stream exists, so a failed request leaves no
                    // empty file behind.
                    oStream = new FileOutputStream(file);
                    // prepare buffers.
                    long currentFileSize = 0L;
                    // Drive may report no size, in which case progress is not shown.
                    var fileSize = selectedFile.getSize();
                    // The last percentage sent to the notification.
                    var currentPercentage = 0;
                    // Bytes move in 4096-byte chunks.
                    var buffer = new byte[4096];
                    // Holds how many bytes the last read returned.
                    int bufferLength;
                    // Reads until end of stream.
                    while ((bufferLength = iStream.read(buffer)) != -1) {
                        // Running total of bytes received.
                        currentFileSize += bufferLength;
                        // Skipped when the size is unknown.
                        if (fileSize != null) {
                            // Example: 2500 of 10000 bytes gives 25; the long product keeps large
                            // sizes from overflowing an int.
                            var percentage = (int) ((currentFileSize * 100) / fileSize);
                            // The notification is updated only when the whole percentage changes,
                            // at most 100 times for a rising 0 to 100.
                            if (currentPercentage != percentage) {
                                // Remembers the percentage just reported.
                                currentPercentage = percentage;
                                // Updates the progress bar of the notification.
                                notificationHelper.progressUpdate(currentPercentage);
                            }
                        }
                        // Writes only the bytes actually read.
                        oStream.write(buffer, 0, bufferLength);
                    }

                    // Flushes before closing so the whole download reaches the file.
                    oStream.flush();
                    // Closes the file before it is returned to the caller.
                    oStream.close();
                    // Closes the Drive stream once it is fully read.
                    iStream.close();
                } else if (!file.exists()) {
                    // No stream and no exported file: the download failed.
                    throw new IOException("Download failed: " + selectedFile.getName());
                }
                // Also reached when no stream came back but the file exists, which counts as
                // success.
                notificationHelper.completed("Download completed");
            }
        } catch (Exception e) {
            // On any failure the streams are closed, the partly written file is deleted and null is
            // returned, so callers must handle null. "Download failed" replaces the progress
            // notification.
            try {
                // Closes the output only if it was opened.
                if (oStream != null)
                    oStream.close();
                // Closes the input only if it was opened.
                if (iStream != null)
                    iStream.close();
            } catch (IOException ignore) { }
            // Removes the partial or empty file so a later call does not find it and skip the
            // download.
            file.delete();
            // The caller receives null for a failed download.
            file = null;
            // Replaces the progress notification.
            notificationHelper.completed("Download failed");
        }

        // remove file from active downloadable files.
        fileListFragment.getActiveDownloadFiles().remove(selectedFile);

        // The downloaded or already cached file, or null.
        return file;
    }

    // Check the device to make sure it has the Google Play Services APK.
    public static boolean isGooglePlayServicesAvailable(Activity activity) {
        // Shared Play Services availability checker.
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        // Checks Play Services against this activity's context.
        int connectionStatusCode = googleApiAvailability.isGooglePlayServicesAvailable(activity);
        // Any other status, such as an update being required, counts as unavailable.
        return connectionStatusCode == ConnectionResult.SUCCESS;
    }

    // Method to assure that Google Play Services are available.
    public static void acquireGooglePlayServices(Activity activity) {
        // Shared Play Services availability checker.
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        // Current status code for the check below.
        int connectionStatusCode = apiAvailability.isGooglePlayServicesAvailable(activity);
        // Only errors the user can resolve get a dialog; other failures and success do nothing.
        if (apiAvailability.isUserResolvableError(connectionStatusCode)) {
            // Shows the dialog for that status.
            showGooglePlayServicesAvailabilityErrorDialog(connectionStatusCode, activity);
        }
    }

    // Display an error dialog showing that Google Play Services is missing or out of date.
    public static void showGooglePlayServicesAvailabilityErrorDialog(int connectionStatusCode, Activity activity) {
        // Shared Play Services availability checker.
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        // The dialog's result goes back to the activity under REQUEST_GOOGLE_PLAY_SERVICES.
        Dialog dialog = apiAvailability.getErrorDialog(
                activity,
                connectionStatusCode,
                Constants.REQUEST_GOOGLE_PLAY_SERVICES
        );
        // Shown at once.
        dialog.show();
    }

    // Method to show no internet connection dialog.
    public static AlertDialog CreateNoConnectionDialog(Activity activity, INetworkListener networkListener) {
        // Uses the app's dialog theme.
        var builder = new AlertDialog.Builder(activity, R.style.GDriveLiteDialogTheme);
        // Not cancelable, so the user has to choose one of the two buttons.
        builder.setCancelable(false);
        // The message explains that there is no connection.
        builder.setMessage(R.string.no_connection);
        // Title shown above the message.
        builder.setTitle(R.string.warning);
        // Opens the Wi-Fi settings screen.
        builder.setPositiveButton(R.string.open_settings, (dialog, which) -> activity.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS)));
        // Close hands control to the listener's onActivityFinished.
        builder.setNegativeButton(R.string.close, (dialog, which) -> networkListener.onActivityFinished());
        // Returned without being shown; the caller shows it.
        return builder.create();
    }

    // Method to initialize defaults.
    public static Defaults initializeDefaults(Activity activity) {
        // Assigned on every path below.
        Defaults defaults;
        // Any exception falls back to built-in values.
        try {
            // null covers both no stored row and stored XML that could not be read.
            defaults = loadDefaults(activity);
            // In either case a fresh Defaults is built and saved.
            if (defaults == null) {
                // First-run values: null and false for the first three fields, plus the default
                // theme and app title.
                defaults = new Defaults(null, false, false, Defaults.DEFAULT_THEME, Defaults.DEFAULT_APP_TITLE);
                // Saved so the next load finds a row.
                insertDefaults(defaults, activity);
            }
        } catch (Exception e) {
            // A failure yields the same values in memory only; nothing is written.
            defaults = new Defaults(null, false, false, Defaults.DEFAULT_THEME, Defaults.DEFAULT_APP_TITLE);
        }
        // Always a non-null Defaults.
        return defaults;
    }

    // Method to insert defaults to SQLite.
    public static void insertDefaults(Defaults defaults, Activity activity) {
        // Shared XStream set up by XStreamUtil, so writing and reading use the same mapping.
        var xmlUtil = XStreamUtil.getInstance();
        // The configured XStream instance.
        XStream xstream = xmlUtil.getXStream();
        // Any failure is printed and nothing is stored.
        try {
            // The whole object is serialised to an XML string.
            String defaultsXML = xstream.toXML(defaults);
            // Opens the app database helper.
            var databaseHelper = new DatabaseHelper(activity);
            // Opens the database for writing.
            var database = databaseHelper.getWritableDatabase();
            // Column values for the new row.
            var contentValues = new ContentValues();
            // The row is tagged with CURRENT_VERSION, while loadDefaults and updateDefaults use
            // rows whose version is 2.
            contentValues.put("version", DatabaseContract.CURRENT_VERSION);
            // The serialised XML goes into defaults_xml.
            contentValues.put("defaults_xml", defaultsXML);
            // Each call adds a new row; existing rows are not replaced.
            database.insert("defaults", null, contentValues);
        } catch (Exception e) {
            // Only printed.
            e.printStackTrace();
        }
    }

    // Method to load defaults from SQLite.
    private static Defaults loadDefaults(Activity activity) {
        // Opens the app database helper.
        var dbHelper = new DatabaseHelper(activity);

        // Read-only handle, closed at the end.
        var db = dbHelper.getReadableDatabase();

        // query the defaults from database table.
        var query = "SELECT defaults_xml FROM defaults WHERE version = 2";
        // Raw query with no arguments.
        var defaultsCursor = db.rawQuery(query, null);

        // Stays null when there is no row or the XML cannot be read.
        Defaults defaults = null;

        // Every matching row is visited and each one overwrites the result, so the last row wins;
        // if that row is unreadable, null is returned.
        if (defaultsCursor.moveToFirst()) {
            // Each row is processed in turn.
            do {
                // A missing column gives -1 and the row is skipped.
                int index = defaultsCursor.getColumnIndex("defaults_xml");
                // Skips rows without the defaults_xml column.
                if (index >= 0) {
                    // The stored XML text.
                    var defaultsXML = defaultsCursor.getString(index);
                    // A null XML cell is skipped.
                    if (defaultsXML != null) {
                        // Deserialises the stored XML.
                        defaults = loadDefaultsFromXML(defaultsXML);
                        // A stored object with no theme gets DEFAULT_THEME. XML that cannot be
                        // read leaves null, as if no row had been found.
                        if (defaults != null && defaults.getTheme() == null)
                            defaults.setTheme(Defaults.DEFAULT_THEME);
                    }
                }
            } while (defaultsCursor.moveToNext());
        }
        // The cursor and the database are closed before returning.
        defaultsCursor.close();
        // Releases the read-only handle.
        db.close();
        // Parsed Defaults or null.
        return defaults;
    }

    // Method to load defaults from XML for SQLite.
    private static Defaults loadDefaultsFromXML(String xml) {
        // The same XStream used for saving.
        var xmlUtil = XStreamUtil.getInstance();
        // The configured XStream instance.
        XStream xstream = xmlUtil.getXStream();
        // Stays null on failure.
        Defaults defaults = null;
        // Parse failures and a root object of another type are caught.
        try {
            // The cast fails if the XML describes a different class.
            defaults = (Defaults) xstream.fromXML(xml);
        } catch (Exception e) {
            // Printed; null tells the caller to create defaults.
            e.printStackTrace();
        }
        // Parsed Defaults or null.
        return defaults;
    }

    // Method to update defaults in SQLite.
    public static void updateDefaults(Defaults defaults, Activity activity) {
        // The same XStream mapping as loading.
        var xmlUtil = XStreamUtil.getInstance();
        // The configured XStream instance.
        XStream xstream = xmlUtil.getXStream();
        // Failures are printed and nothing is changed.
        try {
            // Serialises the whole object.
            String defaultsXML = xstream.toXML(defaults);
            // Opens the app database helper.
            var databaseHelper = new DatabaseHelper(activity);
            // Opens the database for writing.
            var database = databaseHelper.getWritableDatabase();
            // Column values for the row.
            var contentValues = new ContentValues();
            // Version column value.
            contentValues.put("version", DatabaseContract.CURRENT_VERSION);
            // XML column value.
            contentValues.put("defaults_xml", defaultsXML);
            // Rewrites every row whose version is 2; with no such row nothing changes, so a row
            // must already exist, as initializeDefaults ensures.
            var query = "UPDATE defaults SET defaults_xml = ? WHERE version = 2";
            // The XML is bound as an argument, so quotes in it cannot break the SQL.
            database.execSQL(query, new Object[]{defaultsXML});
        } catch (Exception e) {
            // Only printed.
            e.printStackTrace();
        }
    }

    // Method to get uris of files.
    public static List<Uri> getFileUris(Intent data) {
        // A Uri per picked item.
        var uriList = new ArrayList<Uri>();
        // A multi-item pick arrives as ClipData; otherwise the single Uri is in getData.
        if (data.getClipData() != null) {
            // The ClipData holding every picked item.
            ClipData mClipData = data.getClipData();
            // Guards against a null ClipData.
            if (mClipData != null) {
                // One Uri per clip item, in pick order.
                for (int i = 0; i < mClipData.getItemCount(); i++)
                    uriList.add(mClipData.getItemAt(i).getUri());
            }
        } else {
            // A single pick adds getData(), which may be null.
            uriList.add(data.getData());
        }
        // The Uris in pick order.
        return uriList;
    }

    // Method to create adview.
    public static void showAd(AdView mAdView, Activity activity) {
        // Ad failures are printed and the screen goes on without an ad.
        try {
            // Reserves the standard banner height in pixels for this screen's density.
            mAdView.setMinimumHeight(AdSize.BANNER.getHeightInPixels(activity));
            // The request comes from the shared AdCreator.
            var adRequest = AdCreator.getInstance().createAdRequest();
            // Loads an ad into the view.
            mAdView.loadAd(adRequest);
        } catch (Exception e) {
            // Only printed.
            e.printStackTrace();
        }
    }

    // Method to show a temporary toast message.
    public static void showToastMessage(Activity activity, final String message, final long duration) {
        // Created with the long length.
        Toast toast = Toast.makeText(activity, message, Toast.LENGTH_LONG);
        // Centred on the screen.
        toast.setGravity(Gravity.CENTER, 0, 0);
        // ToastExpander receives the toast and the caller's duration.
        ToastExpander.showFor(toast, duration);
    }

    // Method to create ProgressDialog.
    public static AlertDialog createProgressDialog(Activity activity,
                                                   int iconId,
                                                   String title,
                                                   String message) {
        // Uses the app's dialog theme.
        var builder = new AlertDialog.Builder(activity, R.style.GDriveLiteDialogTheme);
        // Not cancelable; the caller must dismiss it when the work ends.
        builder.setCancelable(false);
        // Icon resource shown in the title.
        builder.setIcon(iconId);
        // The activity's inflater.
        var inflater = activity.getLayoutInflater();
        // Inflated with no parent because the dialog becomes its container.
        var dialogView = inflater.inflate(R.layout.progress_bar_layout, null);
        // Title shown above the progress view.
        builder.setTitle(title);
        // The progress layout replaces a normal message body.
        builder.setView(dialogView);

        // The message is put into the layout's own TextView, not through setMessage.
        var textView = (TextView) dialogView.findViewById(R.id.progress_bar_message);
        // Shows the message inside the progress layout.
        textView.setText(message);
        // Returned unshown.
        return builder.create();
    }

    // Method to create theme for the activity.
    public static int getTheme(String currentTheme) {
        // null and unknown names both give BlueTheme, so a style resource is always returned.
        if (currentTheme == null)
            return R.style.BlueTheme;
        else if (currentTheme.equals(Theme.Blue.toString()))
            return R.style.BlueTheme;
        else if (currentTheme.equals(Theme.Green.toString()))
            return R.style.GreenTheme;
        else if (currentTheme.equals(Theme.Pink.toString()))
            return R.style.PinkTheme;
        else if (currentTheme.equals(Theme.Orange.toString()))
            return R.style.OrangeTheme;
        else if (currentTheme.equals(Theme.Purple.toString()))
            return R.style.PurpleTheme;
        else if (currentTheme.equals(Theme.Yellow.toString()))
            return R.style.YellowTheme;
        else
            return R.style.BlueTheme;
    }

    // Method to update frame title label.
    public static void updateTitle(Activity activity, String label) {
        // The activity's layout must contain frame_title_label.
        var textView = (TextView) activity.findViewById(R.id.frame_title_label);
        // Replaces the title text.
        textView.setText(label);
    }

    // Method to update the toolbar theme.
    public static void updateToolbarTheme(Activity activity) {
        // Reads defaults each time, and may insert a first row.
        var defaults = initializeDefaults(activity);
        // The activity must contain a toolbar view with this id.
        var toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        // The app bar layout receives the same drawable as the toolbar.
        var appBarLayout = (AppBarLayout) activity.findViewById(R.id.bar_layout);
        // The stored theme name.
        String theme = defaults.getTheme();
        // null for a theme name with no gradient.
        var gd = getGradientDrawable(theme, activity);
        // An unknown theme leaves both backgrounds unchanged.
        if (gd != null) {
            // The gradient becomes the toolbar background.
            toolbar.setBackground(gd);
            // The same drawable instance is set on both views.
            appBarLayout.setBackground(gd);
        }
    }

    // Method to get GradientDrawable.
    public static GradientDrawable getGradientDrawable(String theme, Activity activity) {
        // Stays null unless the name matches one of the themes below.
        GradientDrawable gd = null;
        // The theme name is compared with each Theme value's toString().
        if (theme.equals(Theme.Blue.toString()))
            gd = getGradientDrawable(ContextCompat.getColor(activity, R.color.blue_primary), ContextCompat.getColor(activity, R.color.blue_primary), ContextCompat.getColor(activity, R.color.blue_secondary));
        else if (theme.equals(Theme.Green.toString()))
            gd = getGradientDrawable(ContextCompat.getColor(activity, android.R.color.holo_green_dark), ContextCompat.getColor(activity, android.R.color.holo_green_dark), ContextCompat.getColor(activity, android.R.color.holo_green_light));
        else if (theme.equals(Theme.Pink.toString()))
            gd = getGradientDrawable(ContextCompat.getColor(activity, R.color.pink_primary), ContextCompat.getColor(activity, R.color.pink_primary), ContextCompat.getColor(activity, R.color.pink_secondary));
        else if (theme.equals(Theme.Orange.toString()))
            gd = getGradientDrawable(ContextCompat.getColor(activity, android.R.color.holo_orange_dark), ContextCompat.getColor(activity, android.R.color.holo_orange_dark), ContextCompat.getColor(activity, android.R.color.holo_orange_light));
        else if (theme.equals(Theme.Purple.toString()))
            gd = getGradientDrawable(ContextCompat.getColor(activity, android.R.color.holo_purple), ContextCompat.getColor(activity, android.R.color.holo_purple), Color.parseColor("#D5C7F9"));
        else if (theme.equals(Theme.Yellow.toString()))
            gd = getGradientDrawable(ContextCompat.getColor(activity, R.color.yellow_primary), ContextCompat.getColor(activity, R.color.yellow_primary), ContextCompat.getColor(activity, R.color.yellow_secondary));
        // The gradient for the theme, or null.
        return gd;
    }

    // Method to initiate GradientDrawable.
    public static GradientDrawable getGradientDrawable(int startColor, int centerColor, int endColor) {
        // The primary colour is passed twice, so the left half is solid primary and only the right
        // half blends into the secondary colour.
        var colors = new int[]{startColor, centerColor, endColor};
        // The colours run from left to right.
        var gd = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors);
        // Linear gradient type.
        gd.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        // A plain rectangle with no corners.
        gd.setShape(GradientDrawable.RECTANGLE);
        // A new drawable on each call.
        return gd;
    }

    // Method to show privacy policy dialog.
    public static void showPrivacyPolicy(Activity activity) {
        // A plain dialog, not an AlertDialog.
        var dialog = new Dialog(activity);
        // Has to come before setContentView, as Android requires for window features.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The layout must contain privacy_label and close_button.
        dialog.setContentView(R.layout.privacy_policy);
        // The label that shows the policy text.
        TextView textView = dialog.findViewById(R.id.privacy_label);
        // The string resource is parsed as HTML so its markup shows as formatting.
        Spanned htmlSpanned = Html.fromHtml(activity.getString(R.string.privacy_content));
        // Shows the formatted policy text.
        textView.setText(htmlSpanned);

        // The close icon.
        ImageView imageView = dialog.findViewById(R.id.close_button);

        // Tapping the icon dismisses the dialog.
        imageView.setOnClickListener(v -> dialog.dismiss());
        // Shows the dialog.
        dialog.show();
    }

    // Method to choose name.
    public static void chooseFileName(Activity activity, java.io.File file, Uri uri) {
        // No file means no dialog and no upload.
        if (file == null)
            return;

        // Built on the given activity.
        final var dialog = new Dialog(activity);
        // The rename layout with its field and two buttons.
        dialog.setContentView(R.layout.rename_file_layout);
        // Sets the title shown by the dialog.
        dialog.setTitle("Rename document");

        // The field that holds the new name.
        EditText mEditText = dialog.findViewById(R.id.file_name_field);
        // Prefilled with the current name, so OK without edits keeps it.
        mEditText.setText(file.getName());
        // The photo is uploaded from its file: its content Uri would be copied into the cache
        // directory under its own name, onto itself, which empties it.
        var fileUri = Uri.fromFile(file);

        // OK is relabelled Upload.
        Button uploadButton = dialog.findViewById(R.id.ok_button);
        // Relabels the OK button.
        uploadButton.setText("Upload");
        // Uploads under the name typed in the field.
        uploadButton.setOnClickListener(v -> {
            // A blank name keeps the original file, so the upload goes ahead under the default
            // name.
            var finaluri = fileUri;
            // Surrounding spaces are removed before use.
            String newFileName = mEditText.getText().toString().trim();
            // Dismissed before the rename and upload begin.
            dialog.dismiss();
            // Only a non-blank name leads to a rename.
            if (newFileName.length() != 0) {
                // Separators are replaced so the name stays one file in the cache, e.g.
                // "trip/day1" becomes "trip - day1".
                newFileName = newFileName.replace(java.io.File.separator, " - ");
                // The check is case-sensitive: "holiday" becomes "holiday.jpg" and "x.JPG" becomes
                // "x.JPG.jpg".
                if (!newFileName.endsWith(".jpg"))
                    newFileName += ".jpg";

                // The new name is placed in the cache directory.
                var newFile = new java.io.File(activity.getCacheDir(), newFileName);
                // The cached file is moved to the new name, and the upload uses the URI of the new
                // name. When the move fails, the photo is uploaded under its own name.
                if (file.renameTo(newFile))
                    finaluri = Uri.fromFile(newFile);
            }
            // delegate saving the new file to drive.
            saveFileToDrive(activity, finaluri, true);
        });

        // Cancel is relabelled Use Default.
        Button useDefaultButton = dialog.findViewById(R.id.cancel_button);
        // Relabels the cancel button.
        useDefaultButton.setText("Use Default");
        // "Use Default" uploads the original file without renaming.
        useDefaultButton.setOnClickListener(v -> {
            // Dismissed before the upload starts.
            dialog.dismiss();
            // delegate saving the new file to drive.
            saveFileToDrive(activity, fileUri, true);
        });

        // The dialog is shown before the keyboard request.
        dialog.show();

        // Needs a thread with a Looper, such as the UI thread.
        var handler = new Handler();
        // 100 ms after show(), so the keyboard request comes after the dialog window is up.
        handler.postDelayed(() -> {
            // The input method service.
            var mgr = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // Asks for the keyboard on the name field.
            mgr.showSoftInput(mEditText, InputMethodManager.SHOW_IMPLICIT);
        }, 100);
    }

    // Method to exit the app.
    public static void exitApp(Activity activity) {
        // Uses the app's dialog theme.
        var alert = new AlertDialog.Builder(activity, R.style.GDriveLiteDialogTheme);
        // Standard alert icon.
        alert.setIcon(android.R.drawable.ic_dialog_alert);
        // The exit title.
        alert.setTitle(R.string.exit);
        // Asks whether to quit.
        alert.setMessage(R.string.quit_app);
        // Yes finishes only this activity.
        alert.setPositiveButton(R.string.yes, (dialog, which) -> activity.finish());
        // A null listener means No just closes the dialog.
        alert.setNegativeButton(R.string.no, null);
        // Builds and shows the dialog.
        alert.create().show();
    }

    // Convert dp measurements to px
    public static int convertDpToPx(Context context, int dp) {
        // Multiplies by the screen density and truncates, e.g. 10 dp at density 2.625 gives 26.25,
        // so 26 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density);
    }
}
