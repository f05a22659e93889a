/*
 * Renames one Drive file on a worker thread. It then puts the returned File in the adapter map at
 * the same position, replaces it in the fragment's active map, updates names in the shared cache
 * when enabled, and resorts the list. The constructor looks up the file id from the adapter
 * position and shows a progress dialog, which the main-thread handler dismisses. A failed rename
 * leaves the list untouched and shows a toast.
 */
package com.lanrevan.gdrivelite.tasks;

import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import com.lanrevan.gdrivelite.DriveFileManager;
import com.lanrevan.gdrivelite.R;
import com.lanrevan.gdrivelite.activities.MainActivity;
import com.lanrevan.gdrivelite.common.Utils;
import com.lanrevan.gdrivelite.fragments.FileListFragment;
import com.lanrevan.gdrivelite.view.FileNameAdapter;
import com.google.api.services.drive.model.File;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;

public class RenameFileTask {
    private final int filePosition;
    private final FileListFragment fragment;
    private String fileId = null;
    private final String newFilename;
    private final AlertDialog progressDialog;

    public RenameFileTask(FileListFragment fragment, int filePosition, String newFilename) {
        this.fragment = fragment;
        this.filePosition = filePosition;
        this.newFilename = newFilename;

        File fileToRename = ((FileNameAdapter) fragment.getListView().getAdapter())
                                .getFileMap().get(filePosition);
        // fileId stays null when the position has no file; the rename call is still made with that
        // null id.
        if (fileToRename != null) {
            this.fileId = fileToRename.getId();
        }

        // Show a progress dialog
        progressDialog =
                Utils.createProgressDialog(
                        fragment.getOwnerActivity(),
                        R.mipmap.ic_launcher,
                        "GDrive Lite",
                        "Renaming file..."
                );
        progressDialog.show();
    }

    public void renameFile() {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Handler handler = new Handler(Looper.getMainLooper());
        AtomicReference<File> renamedFile = new AtomicReference<>();

        executor.execute(() -> {
            File updatedFile;
            try {
                // Any exception from the rename becomes a null result, which leads to the failure
                // toast.
                updatedFile = DriveFileManager.renameFile(MainActivity.SERVICE, fileId, newFilename);
            } catch (Exception e) {
                e.printStackTrace();
                updatedFile = null;
            }
            // Set the renamed file for use in post execution handler
            renamedFile.set(updatedFile);

            // Update the file list with the renamed file
            handler.post(() -> {
                // call this to finish the long running task
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                File file = renamedFile.get();
                if (file != null) {
                    // Update the list of files in memory
                    FileNameAdapter adapter =
                            (FileNameAdapter) fragment.getListView().getAdapter();
                    // The returned File replaces the old object under the same key, so the
                    // position stays valid for later tasks. The active map is keyed by load order,
                    // so the old object is replaced there wherever it stands.
                    File oldFile = adapter.getFileMap().put(filePosition, file);
                    // Entries are compared by identity, so only entries holding the exact old
                    // object are replaced; an equal but separate copy is left alone.
                    fragment.getActiveFileMap().replaceAll((key, value) -> value == oldFile ? file : value);

                    if (MainActivity.CACHE_ENABLED) {
                        updateCache(file);
                    }
                    adapter.notifyDataSetChanged();
                    Utils.sortFileListBy(fragment);
                } else {
                    Utils.showToast("Rename failed", fragment.getOwnerActivity());
                }
            });
        });
        executor.shutdown();
    }

    /**
     * Matches by id rather than by object and renames the cached objects in place, so every cached
     * copy under any parent gets the new name while keeping its other fields. For example, a file
     * listed under two parents is renamed in both lists.
     */
    private void updateCache(File renamedFile) {
        for(String parentId : MainActivity.FILE_CACHE.keySet()) {
            List<File> fileList = MainActivity.FILE_CACHE.get(parentId);
            if (fileList != null) {
                for (File file : fileList) {
                    if (file.getId().equals(renamedFile.getId())) {
                        file.setName(renamedFile.getName());
                    }
                }
            }
        }
    }
}
