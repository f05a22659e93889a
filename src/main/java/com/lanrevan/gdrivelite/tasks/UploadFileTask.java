/*
 * Uploads one local file, given as a content Uri, to Drive in the background and reports progress
 * through a notification. The constructor resolves the Uri to a path only to title that
 * notification. uploadFile runs the whole upload on a one-thread executor: it derives the MIME
 * type from the path's extension and sends the file in resumable chunks through
 * MainActivity.SERVICE. On success or failure it then removes the Uri from MainActivity's active
 * uploads. Finally it posts to the main thread to toast the result and, if asked, reload the shown
 * folder, handing the result across in an AtomicReference.
 */
package com.lanrevan.gdrivelite.tasks;

import android.app.Activity;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.webkit.MimeTypeMap;

import androidx.fragment.app.Fragment;

import com.lanrevan.gdrivelite.Constants;
import com.lanrevan.gdrivelite.FileUploadProgressListener;
import com.lanrevan.gdrivelite.NotificationHelper;
import com.lanrevan.gdrivelite.activities.MainActivity;
import com.lanrevan.gdrivelite.common.Utils;
import com.lanrevan.gdrivelite.fragments.FileListFragment;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.googleapis.media.MediaHttpUploader;
import com.google.api.client.http.FileContent;
import com.google.api.services.drive.Drive;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;

public class UploadFileTask {

    /**
     * Not final because uploadFile overwrites the constructor's value with one derived from the
     * file extension.
     */
    private String mimeType;
    private final Uri fileUri;
    private final NotificationHelper mNotificationHelper;
    private final Activity activity;

    public UploadFileTask(Activity activity, Uri fileUri, String mimeType) {
        this.activity = activity;
        this.fileUri = fileUri;
        this.mimeType = mimeType;

        // Starts from the raw Uri path so a title is still possible if Utils.getPath throws; if
        // getPath returns null the title falls back to "UploadFile".
        String filePath = fileUri.getPath();
        try {
            filePath = Utils.getPath(activity, fileUri);
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        String title = "UploadFile";
        if(filePath != null) {
            File file = new File(filePath);
            title = file.getName();
        }

        mNotificationHelper = new NotificationHelper(activity, title, android.R.drawable.stat_sys_upload);
    }

    public void uploadFile(boolean refreshFileList) {
        // A new executor is made per call; shutdown at the end lets the queued task finish and
        // then frees its thread.
        final ExecutorService executorService = Executors.newSingleThreadExecutor();
        final Handler handler = new Handler(Looper.getMainLooper());

        // Carries the uploaded file from the worker thread to the main-thread callback; it holds
        // null when the upload failed.
        final AtomicReference<com.google.api.services.drive.model.File> atomicFile = new AtomicReference<>();

        executorService.execute(() -> {

            com.google.api.services.drive.model.File uploadedFile = null;

            try {
                // Waits 200 ms before starting; an interrupt is only printed and the upload still
                // proceeds.
                Thread.sleep(200);
            }
            catch (InterruptedException e) {
                e.printStackTrace();
            }

            try {
                mNotificationHelper.createNotification(MainActivity.nextNotificationId());

                // A host other than MainActivity is finished here while the upload keeps running
                // on this thread; the activity reference is still used later for the path lookup
                // and the toast.
                if (!(activity instanceof MainActivity)) {
                    activity.finish();
                }

                String filePath = Utils.getPath(activity, fileUri);
                // The extension is everything after the last dot, so "/docs/report.pdf" gives
                // "pdf". With no dot, lastIndexOf returns -1 and substring(0) yields the whole
                // path, which MimeTypeMap does not recognise. A null path throws here and ends in
                // "Upload failed".
                int lastDot = filePath.lastIndexOf('.');
                String ext = filePath.substring((lastDot + 1));
                mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);

                File fileContent = new File(filePath);
                FileContent mediaContent = new FileContent(mimeType, fileContent);
                com.google.api.services.drive.model.File file = new com.google.api.services.drive.model.File();
                file.setName(fileContent.getName());
                file.setMimeType(mimeType);

                // The metadata sets only the name and MIME type, with no parent folder.
                Drive.Files.Create fileInsert = MainActivity.SERVICE.files().create(file, mediaContent);

                MediaHttpUploader uploader = fileInsert.getMediaHttpUploader();
                // Disabling direct upload selects the resumable, chunked protocol; 262144 bytes is
                // 256 KiB, a multiple of the chunk size the client library requires.
                uploader.setDirectUploadEnabled(false);
                uploader.setChunkSize(262144);
                uploader.setProgressListener(new FileUploadProgressListener(activity, mNotificationHelper));
                // Blocks this worker thread until every chunk is sent, reporting each one through
                // the progress listener.
                file = fileInsert.execute();
                uploadedFile = file;
                mNotificationHelper.completed("Upload completed");
            } catch (UserRecoverableAuthIOException e) {
                // Only MainActivity is asked to run the auth-recovery intent, under request code
                // REQUEST_AUTHORIZATION.
                if (activity instanceof MainActivity) {
                    activity.startActivityForResult(e.getIntent(), Constants.REQUEST_AUTHORIZATION);
                }
                // The notification is closed as failed even when the auth intent was launched.
                mNotificationHelper.completed("Upload failed");
            } catch (Exception e) {
                mNotificationHelper.completed("Upload failed");
            }

            // Runs after both success and failure, so the Uri stops counting as an active upload
            // either way.
            if (activity instanceof MainActivity) {
                ((MainActivity) activity).getActiveUploadFiles().remove(fileUri);
            }

            atomicFile.set(uploadedFile);

            // Toasts and fragment access must run on the main thread, hence the post to its
            // Looper.
            handler.post(() -> {

                try {
                    // This pause blocks the main thread for 200 ms before the toast.
                    Thread.sleep(200);
                }
                catch (InterruptedException e) {
                    e.printStackTrace();
                }

                com.google.api.services.drive.model.File file = atomicFile.get();
                // Null after any failure, so a failed upload shows no toast here.
                if(file != null) {
                    Utils.showToast("File uploaded: " + file.getName(), activity);
                }

                // Reloads only when the caller asked and MainActivity's selected fragment is a
                // FileListFragment, using that fragment's current folder.
                if(refreshFileList) {
                    if (activity instanceof MainActivity) {
                        Fragment selectedFragment = ((MainActivity) activity).getSelectedFragment();
                        if (selectedFragment instanceof FileListFragment) {
                            FileListFragment fileListFragment = ((FileListFragment) selectedFragment);
                            fileListFragment.loadFileList(fileListFragment.getActiveFolder(), false, true);
                        }
                    }
                }
            });

        });
        executorService.shutdown();
    }
}
