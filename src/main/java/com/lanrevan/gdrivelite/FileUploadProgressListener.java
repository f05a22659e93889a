/*
 * Turns upload state changes into feedback for the user. The two initiation steps show toasts, and
 * the media phase updates the percentage on a progress notification.
 */
package com.lanrevan.gdrivelite;

import android.app.Activity;

import com.lanrevan.gdrivelite.common.Utils;
import com.google.api.client.googleapis.media.MediaHttpUploader;
import com.google.api.client.googleapis.media.MediaHttpUploaderProgressListener;

import java.io.IOException;

/**
 * MediaHttpUploaderProgressListener implementation to show the progress of an upload.
 */
public class FileUploadProgressListener implements MediaHttpUploaderProgressListener {

    private final Activity activity;
    private final NotificationHelper mNotificationHelper;

    public FileUploadProgressListener(Activity activity, NotificationHelper mNotificationHelper) {
        this.activity = activity;
        this.mNotificationHelper = mNotificationHelper;
    }

    @Override
    public void progressChanged(MediaHttpUploader uploader) throws IOException {
        // States not listed, such as NOT_STARTED, do nothing.
        switch (uploader.getUploadState()) {
            case INITIATION_STARTED:
                Utils.showToast("Initiation has started!", this.activity);
                break;
            case INITIATION_COMPLETE:
                Utils.showToast("Initiation is complete!", this.activity);
                break;
            case MEDIA_IN_PROGRESS:
                // getProgress returns a fraction from 0 to 1, and the cast truncates, so 0.457
                // becomes 45.
                mNotificationHelper.progressUpdate((int) (uploader.getProgress() * 100));
                break;
            case MEDIA_COMPLETE:
                // Completion is set to 100 directly rather than read from the uploader.
                mNotificationHelper.progressUpdate(100);

        }
    }
}
