package com.lanrevan.gdrivelite.tasks;

import android.os.Handler;
import android.os.Looper;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.lanrevan.gdrivelite.DriveFileManager;
import com.lanrevan.gdrivelite.R;
import com.lanrevan.gdrivelite.activities.MainActivity;
import com.lanrevan.gdrivelite.common.Utils;
import com.lanrevan.gdrivelite.fragments.FileListFragment;
import com.lanrevan.gdrivelite.view.FileNameAdapter;
import com.google.api.services.drive.model.File;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Creates a Drive folder off the main thread, then adds it to the visible list, the fragment's
 * active map and, when enabled, the file cache.
 */
public class CreateFolderTask {
    private final File activeFolder;
    private final String folderName;
    private final FileListFragment fragment;
    private final AlertDialog progressDialog;

    // Constructor for creating a new folder in the active folder
    public CreateFolderTask(FileListFragment fragment, String folderName, File activeFolder) {
        this.fragment = fragment;
        this.folderName = folderName;
        this.activeFolder = activeFolder;

        // Show a progress dialog
        progressDialog = Utils.createProgressDialog(fragment.getOwnerActivity(), R.mipmap.ic_launcher, "GDrive Lite", "Creating new folder...");
        progressDialog.show();
    }

    public void createFolder() {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Handler handler = new Handler(Looper.getMainLooper());
        AtomicReference<File> refCreatedFolder = new AtomicReference<>();

        executor.execute(() -> {
            File createdFolder;
            try {
                // A null active folder means the drive root, which Drive addresses by the alias
                // "root".
                List<String> parentIdsList = (activeFolder == null ?
                        Collections.singletonList("root") :
                        Collections.singletonList(activeFolder.getId())
                );
                createdFolder = DriveFileManager.createFolder(MainActivity.SERVICE, folderName, parentIdsList);
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure yields null, which makes the main-thread step reload the active
                // folder's listing instead.
                createdFolder = null;
            }

            // Set the created folder for use in post execution handler
            refCreatedFolder.set(createdFolder);

            // Display the created folder
            handler.post(() -> {
                // call this to finish the long running task
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                try {
                    ListView listView = fragment.getListView();
                    File newFolder = refCreatedFolder.get();
                    if ((newFolder != null) && (listView != null)) {
                        FileNameAdapter adapter = (FileNameAdapter) listView.getAdapter();

                        // Reset the list view if this is the first item to be
                        // added to the list
                        boolean isEmptyList = adapter.getNames().isEmpty();
                        // The new entry is keyed by the map's current size, i.e. the next free
                        // index when keys run 0..n-1; with entries 0..2 it goes under 3. The active
                        // map can hold more files than the filtered list, so it gets a key of its own.
                        adapter.getFileMap().put(adapter.getFileMap().size(), newFolder);
                        fragment.getActiveFileMap().put(fragment.getActiveFileMap().keySet().stream().max(Integer::compare).orElse(-1) + 1, newFolder);

                        if (MainActivity.CACHE_ENABLED) {
                            updateCache(newFolder);
                        }

                        // force the data to refresh before attempting to sort the file list
                        adapter.notifyDataSetChanged();
                        Utils.sortFileListBy(fragment);

                        // force the file list to be repopulated if this is the first item in the list
                        if (isEmptyList) {
                            fragment.loadView(adapter, false);
                        }
                    }
                    else {
                        // reload the file list of the active folder
                        fragment.loadFileList(fragment.getActiveFolder(), false, true);
                    }
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
            });
        });
        executor.shutdown();
    }

    /**
     * Registers the new folder with an empty child list, so opening it finds a cached listing,
     * then appends it to its parent's cached list. A parent with no cache entry throws
     * NullPointerException, which the caller's catch absorbs.
     */
    private void updateCache(File folder) {
        // add an empty array list for the newly created folder
        MainActivity.FILE_CACHE.put(folder.getId(), new ArrayList<>());

        // add the newly created folder to the parent's list of files in the file cache
        if (activeFolder == null) {
            // The root folder was active so add the newly created folder to the file cache
            Objects.requireNonNull(MainActivity.FILE_CACHE.get("root")).add(folder);
        }
        else {
            // A non-root folder was active so add the newly created folder to the active folder's
            // file cache so that the newly created folder will be displayed
            Objects.requireNonNull(MainActivity.FILE_CACHE.get(activeFolder.getId())).add(folder);
        }
    }
}
