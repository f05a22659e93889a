/*
 * Deletes one Drive file in the background and then mirrors the deletion in the fragment's
 * adapter, its active file map and, when caching is on, the shared folder cache. The constructor
 * finds the file by its adapter position and shows a progress dialog. deleteFile runs the delete
 * on a worker thread and posts the list update to the main thread. Deleting a folder also drops
 * the cached listings of the folder and of every cached subfolder below it.
 */
package com.lanrevan.gdrivelite.tasks;

import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import com.lanrevan.gdrivelite.R;
import com.lanrevan.gdrivelite.activities.MainActivity;
import com.lanrevan.gdrivelite.common.Utils;
import com.lanrevan.gdrivelite.fragments.FileListFragment;
import com.lanrevan.gdrivelite.view.FileNameAdapter;
import com.google.api.services.drive.model.File;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;

public class DeleteFileTask {
    private final int filePosition;
    private final FileListFragment fragment;
    private AlertDialog progressDialog;
    private String fileId;

    public DeleteFileTask(FileListFragment fragment, int filePosition) {
        this.fragment = fragment;
        this.filePosition = filePosition;

        File fileToDelete = ((FileNameAdapter) fragment.getListView().getAdapter())
                                .getFileMap().get(filePosition);
        // fileId and the dialog are set only when the position maps to a file; deleteFile uses
        // both, so it should be called only in that case.
        if (fileToDelete != null) {
            this.fileId = fileToDelete.getId();

            // Show a progress dialog
            progressDialog = Utils.createProgressDialog(fragment.getOwnerActivity(),
                                R.mipmap.ic_launcher,
                                "GDrive Lite",
                                "Deleting file..."
                             );
            progressDialog.show();
        }
    }

    public void deleteFile() {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Handler handler = new Handler(Looper.getMainLooper());
        AtomicReference<Boolean> deletionResult = new AtomicReference<>();

        executor.execute(() -> {
            // Stays false unless the Drive delete returns without an IOException, so a failed
            // delete leaves the list and cache as they were.
            boolean isDeleted = false;
            try {
                MainActivity.SERVICE.files().delete(fileId).execute();
                isDeleted = true;
            } catch (IOException e) {
                System.out.println("An error occurred: " + e);
            }

            // Set the deletion result for use in post execution handler
            deletionResult.set(isDeleted);

            // Update the file list
            handler.post(() -> {
                // call this to finish the long running task
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                Boolean success = deletionResult.get();
                if ((success != null) && success) {
                    FileNameAdapter adapter = (FileNameAdapter) fragment.getListView().getAdapter();

                    // remove the file from the list
                    File deletedFile = adapter.getFileMap().remove(filePosition);
                    // filePosition serves both as the map key and as a list index
                    // (List.remove(int) removes by index, not by value), so both must point at the
                    // same file for the two structures to stay in step.
                    adapter.getNames().remove(filePosition);
                    // The active map uses its own keys, so the file is removed by value; only the
                    // first entry equal to it is dropped.
                    fragment.getActiveFileMap().values().remove(deletedFile);
                    if (MainActivity.CACHE_ENABLED) {
                        updateCache(deletedFile);
                    }
                    adapter.notifyDataSetChanged();
                    Utils.sortFileListBy(fragment);

                    // Checked after sorting, so the view is reloaded only when the deleted file
                    // was the last one shown.
                    if (adapter.getNames().isEmpty()) {
                        // force the file list to be repopulated if this was the only item
                        // in the list
                        fragment.loadView(adapter, false);
                    }
                }
            });
        });
        executor.shutdown();
    }

    private void updateCache(File deletedFile) {
        // Removes the file from every cached parent list, because a file can appear under more
        // than one parent.
        if (deletedFile != null) {
            for (String fileId : MainActivity.FILE_CACHE.keySet()) {
                List<File> fileList = MainActivity.FILE_CACHE.get(fileId);
                if (fileList != null) {
                    fileList.remove(deletedFile);
                }
            }

            // remove the folder cache
            if (deletedFile.getMimeType().equals("application/vnd.google-apps.folder")) {
                updateFolderCache(deletedFile);
            }
        }
    }

    /**
     * The deleted folder's own cache entry is still present at this point, so the recursive lookup
     * can still walk its children before the entry is removed below.
     */
    private void updateFolderCache(File deletedFolder) {
        List<String> folderIds = getSubfolderIds(deletedFolder);
        folderIds.add(deletedFolder.getId());

        // remove the folder info from the cache
        for (String id : folderIds) {
            MainActivity.FILE_CACHE.remove(id);
        }
    }

    // collects the ids of all cached subfolders below the given folder
    private List<String> getSubfolderIds(File parent) {
        List<String> idList = new ArrayList<>();
        // Only cached folders are walked; a subfolder whose listing was never cached stops the
        // descent there. For example, if the cache holds A:[B] and B:[C], where B and C are
        // folders, then getSubfolderIds(A) returns [B, C], and updateFolderCache removes the keys
        // B, C and A.
        if ((parent != null) && MainActivity.FILE_CACHE.containsKey(parent.getId())) {
            List<File> childFolders = MainActivity.FILE_CACHE.get(parent.getId());
            if (childFolders != null) {
                for (File folder : childFolders) {
                    if (folder.getMimeType().equals("application/vnd.google-apps.folder")) {
                        idList.add(folder.getId());
                        idList.addAll(getSubfolderIds(folder));
                    }
                }
            }
        }

        return idList;
    }
}
