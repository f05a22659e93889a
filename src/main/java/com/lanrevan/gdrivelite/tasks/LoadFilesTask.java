/*
 * Builds the file list for one Drive folder. It uses a supplied cached list when one is given;
 * otherwise it fetches the folder's files on a worker thread. On the main thread it drops forms
 * and sorts by last-modified time. It then numbers the remaining files 0..n-1 into a name list and
 * a position-keyed map, and hands a new FileNameAdapter to the fragment. With caching on, it also
 * stores the filtered list under the folder id. A failed fetch is reported through cancel, and the
 * current list is left as it is.
 */
package com.lanrevan.gdrivelite.tasks;

import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import com.lanrevan.gdrivelite.Constants;
import com.lanrevan.gdrivelite.DriveFileManager;
import com.lanrevan.gdrivelite.R;
import com.lanrevan.gdrivelite.activities.MainActivity;
import com.lanrevan.gdrivelite.common.Utils;
import com.lanrevan.gdrivelite.fragments.FileListFragment;
import com.lanrevan.gdrivelite.view.FileNameAdapter;
import com.google.api.client.googleapis.extensions.android.gms.auth.GooglePlayServicesAvailabilityIOException;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.services.drive.model.File;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;

public class LoadFilesTask {
    private final FileListFragment fragment;
    private final List<File> fileCache;
    private final String parentId;
    /**
     * Written on the worker thread when the fetch throws, then read right away by cancel on that
     * same thread.
     */
    private Exception mLastError = null;
    private final AlertDialog progressDialog;

    public LoadFilesTask(FileListFragment fragment, String parentId, List<File> cachedFiles) {
        this.fragment = fragment;
        this.parentId = parentId;
        this.fileCache = cachedFiles;

        // show a progress dialog
        progressDialog = Utils.createProgressDialog(fragment.getOwnerActivity(),
                            R.mipmap.ic_launcher, "GDrive Lite", "Loading files...");
        progressDialog.show();
    }

    public void loadFiles() {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Handler handler = new Handler(Looper.getMainLooper());
        AtomicReference<List<File>> retrievedFiles = new AtomicReference<>();

        executor.execute(() -> {
            // Load files and return result
            List<File> fileList = fileCache;

            // A supplied cache list, even an empty one, skips the network call entirely; only null
            // triggers a fetch.
            if (fileCache == null) {
                try {
                    fileList = DriveFileManager.retrieveAllFiles(MainActivity.SERVICE, parentId);
                } catch (Exception e) {
                    mLastError = e;
                    // After a failure, fileList stays null, so the posted handler does nothing but
                    // dismiss the dialog.
                    cancel();
                }
            }

            retrievedFiles.set(fileList);

            // Display the retrieved data on the UI
            handler.post(() -> {
                // Display data on UI
                List<File> filesList = retrievedFiles.get();
                if (filesList != null) {
                    List<String> fileNames = new ArrayList<>();
                    Map<Integer, File> filesMap = new LinkedHashMap<>();

                    // Filter out forms
                    List<File> filteredFilesList = new ArrayList<>();
                    for(File file : filesList) {
                        if (!file.getMimeType().equals("application/vnd.google-apps.form")) {
                            filteredFilesList.add(file);
                        }
                    }

                    // Sort files by last modified date
                    Collections.sort(filteredFilesList, Utils.fileLastModifiedComparator);

                    // Keys are assigned after sorting, so key k and fileNames index k name the
                    // same file; for example, the third sorted file gets key 2 and index 2.
                    // DeleteFileTask and RenameFileTask rely on this when they use a position as a
                    // map key.
                    for (int ind = 0; ind < filteredFilesList.size(); ind++) {
                        File file = filteredFilesList.get(ind);
                        fileNames.add(file.getName());
                        filesMap.put(ind, file);
                    }

                    // notify fragment that a new list of files is available for viewing
                    FileNameAdapter adapter = new FileNameAdapter(fragment.getOwnerActivity(), fileNames, filesMap);
                    fragment.loadView(adapter, true);

                    if (MainActivity.CACHE_ENABLED) {
                        // The filtered list is cached, so forms never enter the cache.
                        // CreateFolderTask and DeleteFileTask later change this same list object
                        // in place.
                        MainActivity.FILE_CACHE.put(parentId, filteredFilesList);
                    }
                }

                // The dialog may already have been dismissed by cancel after a failed fetch, hence
                // the isShowing check.
                if (progressDialog.isShowing()) {
                    // dismiss the progress dialog
                    progressDialog.dismiss();
                }
            });
        });
        executor.shutdown();
    }

    /**
     * Play Services problems get the availability dialog, recoverable auth errors launch the
     * consent intent with request code REQUEST_AUTHORIZATION only when the owner is MainActivity,
     * and anything else shows a toast with the message.
     */
    private void cancel() {
        // The progress dialog is dismissed before any error dialog or toast appears, so it does
        // not stay on screen over the message.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (mLastError != null) {
            if (mLastError instanceof GooglePlayServicesAvailabilityIOException) {
                Utils.showGooglePlayServicesAvailabilityErrorDialog(
                    ((GooglePlayServicesAvailabilityIOException) mLastError)
                            .getConnectionStatusCode(),
                            fragment.getOwnerActivity());
            } else if (mLastError instanceof UserRecoverableAuthIOException) {
                if (fragment.getOwnerActivity() instanceof MainActivity) {
                    fragment.getOwnerActivity().startActivityForResult(
                            ((UserRecoverableAuthIOException) mLastError).getIntent(),
                            Constants.REQUEST_AUTHORIZATION);
                }
            } else {
                Utils.showToast("The following error occurred:\n" + mLastError.getMessage(),
                        fragment.getOwnerActivity());
            }
        } else {
            Utils.showToast("Request cancelled.", fragment.getOwnerActivity());
        }
    }

}
