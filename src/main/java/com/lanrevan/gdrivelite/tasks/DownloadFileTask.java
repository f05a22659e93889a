/*
 * Downloads a Drive file on a worker thread through Utils.downloadFile, passing a notification
 * helper titled with the file's name. On the main thread it opens the local copy with an
 * ACTION_VIEW intent. The Google-native document, drawing, form, presentation and spreadsheet
 * types are announced to the viewer as PDF. If the content URI cannot be built or no app can view
 * the file, an error dialog is shown. A null download result does nothing.
 */
package com.lanrevan.gdrivelite.tasks;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.lanrevan.gdrivelite.NotificationHelper;
import com.lanrevan.gdrivelite.R;
import com.lanrevan.gdrivelite.common.Utils;
import com.lanrevan.gdrivelite.fragments.FileListFragment;
import com.lanrevan.gdrivelite.view.FileNameAdapter;
import com.google.api.services.drive.model.File;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;

public class DownloadFileTask {
    private final File fileToDownload;
    private final NotificationHelper mNotificationHelper;
    private final FileListFragment fragment;

    // Constructor for downloading files to local storage
    public DownloadFileTask(FileListFragment fragment, File fileToDownload) {
        this.fragment = fragment;
         this.fileToDownload = fileToDownload;
         this.mNotificationHelper = new NotificationHelper(fragment.getOwnerActivity(),
                 fileToDownload.getName(), android.R.drawable.stat_sys_download);
    }

    public void downloadFile() {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Handler handler = new Handler(Looper.getMainLooper());
        AtomicReference<java.io.File> downloadedFile = new AtomicReference<>();

        executor.execute(() -> {
            // Runs off the main thread; a null result means there is no local file, and the posted
            // handler then skips viewing.
            java.io.File result = Utils.downloadFile(mNotificationHelper, fragment, fileToDownload);

            // Set downloadedFile for use in post execution handler
            downloadedFile.set(result);

            // Display the downloaded file
            handler.post(() -> {
                java.io.File downloadedFileToView = downloadedFile.get();
                // view the local file if it was downloaded
                if (downloadedFileToView != null) {
                    // Starts from the Drive metadata MIME type, which is what the viewer intent
                    // declares unless the type is remapped just below.
                    String mimeType = fileToDownload.getMimeType();

                    // if the file to download is a Google application file then view
                    // it as a PDF
                    if ("application/vnd.google-apps.document".equals(mimeType) ||
                            "application/vnd.google-apps.drawing".equals(mimeType) ||
                            "application/vnd.google-apps.form".equals(mimeType) ||
                            "application/vnd.google-apps.presentation".equals(mimeType) ||
                            "application/vnd.google-apps.spreadsheet".equals(mimeType)) {
                        mimeType = "application/pdf";
                    }

                    // Open the file
                    Intent fileViewerIntent = new Intent();
                    fileViewerIntent.setAction(Intent.ACTION_VIEW);
                    FileNameAdapter adapter = (FileNameAdapter) fragment.getListView().getAdapter();
                    adapter.notifyDataSetChanged();

                    try {
                        Uri localFileUri;
                        // use a FileProvider on API level 24 and above
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            // The authority string must match the provider declared in the app
                            // manifest, or getUriForFile throws; SendFileTask uses the same
                            // authority.
                            localFileUri = FileProvider.getUriForFile(fragment.getOwnerActivity(),
                                    "com.lanrevan.gdrivelite.provider",
                                    downloadedFileToView.getAbsoluteFile());
                        } else {
                            localFileUri = Uri.fromFile(downloadedFileToView);
                        }

                        fileViewerIntent.setDataAndType(localFileUri, mimeType);
                        // Without this grant, the receiving viewer cannot read the content URI
                        // that the FileProvider hands out.
                        fileViewerIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        fragment.getOwnerActivity().startActivity(fileViewerIntent);
                    } catch(Exception ex) {
                        // Catches ActivityNotFoundException when no app handles the type, and also
                        // the exception thrown when the file lies outside the provider's
                        // configured paths.
                        showErrorDialog();
                    }
                }
            });
        });
        executor.shutdown();
    }

    /**
     * Reports a failed open in a themed dialog; its single OK button has no listener and only
     * closes the dialog.
     */
    private void showErrorDialog() {
        // Create a builder
        AlertDialog.Builder builder =
                new AlertDialog.Builder(
                        fragment.getOwnerActivity(),
                        R.style.GDriveLiteDialogTheme
                );
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setTitle("Oops");
        builder.setMessage("Unable to open document.\n" +
                "Reason: no viewer is available for this type of document.");
        builder.setNeutralButton( "OK", null);

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

}
