/*
 * Downloads a Drive file on a worker thread with Utils.downloadFile, then on the main thread
 * offers the local copy to other apps through an ACTION_SEND chooser. The shared stream uses a
 * FileProvider content URI from API 24 and a plain file URI below that. Its type is the Drive MIME
 * type unchanged, with no PDF remapping. A null download result shares nothing, and any failure to
 * build or launch the intent is only logged.
 */
package com.lanrevan.gdrivelite.tasks;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.core.content.FileProvider;

import com.lanrevan.gdrivelite.NotificationHelper;
import com.lanrevan.gdrivelite.common.Utils;
import com.lanrevan.gdrivelite.fragments.FileListFragment;
import com.lanrevan.gdrivelite.view.FileNameAdapter;
import com.google.api.services.drive.model.File;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;

public class SendFileTask {
    private final File fileToDownload;
    private final NotificationHelper mNotificationHelper;
    private final FileListFragment fragment;

    // Constructor for downloading a file to local storage and sharing it
    public SendFileTask(FileListFragment fragment, File fileToDownload) {
        this.fragment = fragment;
         this.fileToDownload = fileToDownload;
         this.mNotificationHelper = new NotificationHelper(fragment.getOwnerActivity(),
                 fileToDownload.getName(), android.R.drawable.stat_sys_download);
    }

    public void sendFile() {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Handler handler = new Handler(Looper.getMainLooper());
        AtomicReference<java.io.File> downloadedFile = new AtomicReference<>();

        executor.execute(() -> {
            // A null result means nothing was saved locally, so the posted handler skips sharing.
            java.io.File localFileForExport = Utils.downloadFile(mNotificationHelper, fragment, fileToDownload);

            // Set downloadedFile for use in post execution handler
            downloadedFile.set(localFileForExport);

            // Share the downloaded file
            handler.post(() -> {
                java.io.File fileToShare = downloadedFile.get();
                // share the file if it was downloaded
                if (fileToShare != null) {
                    // open share panel
                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);
                    FileNameAdapter adapter = (FileNameAdapter) fragment.getListView().getAdapter();
                    adapter.notifyDataSetChanged();

                    try {
                        Uri shareUri;

                        // use a FileProvider on API level 24 and above
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            // Uses the same provider authority as DownloadFileTask, and it must
                            // match the provider declared in the manifest.
                            shareUri = FileProvider.getUriForFile(fragment.getOwnerActivity(),
                                    "com.lanrevan.gdrivelite.provider",
                                    fileToShare.getAbsoluteFile());
                        } else {
                            shareUri = Uri.fromFile(fileToShare);
                        }

                        // ACTION_SEND carries file content as a URI in EXTRA_STREAM rather than as
                        // inline data.
                        shareIntent.putExtra(Intent.EXTRA_STREAM, shareUri);
                        shareIntent.setType(fileToDownload.getMimeType());
                        // The chooser lets the user pick the target app each time instead of
                        // reusing a default handler.
                        Intent endIntent = Intent.createChooser(shareIntent, "Complete action using");
                        fragment.getOwnerActivity().startActivity(endIntent);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
        });
        executor.shutdown();
    }
}
