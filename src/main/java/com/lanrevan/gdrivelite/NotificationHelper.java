/*
 * Posts and updates one progress notification that opens MainActivity when tapped.
 * createNotification must run first: it fetches the NotificationManager, fixes the id, title and
 * tap intent, and posts the 0% state. progressUpdate rebuilds the text and posts it after one
 * second. completed swaps in a final message that can be dismissed, and clearNotification removes
 * it. Every version is built by buildNotificationWithBuilder, so all share the channel, icon and
 * behaviour.
 */
package com.lanrevan.gdrivelite;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import com.lanrevan.gdrivelite.activities.MainActivity;

import java.util.Timer;
import java.util.TimerTask;

public class NotificationHelper {

    private final Context mContext;
    private final String title;
    private final int icon;
    /**
     * Starts at 1 but is replaced by the id given to createNotification. Every later post uses
     * that id.
     */
    private int NOTIFICATION_ID = 1;
    /**
     * Null until createNotification runs, so the other methods depend on that call.
     */
    private NotificationManager mNotificationManager;
    private CharSequence mContentTitle;
    private PendingIntent mContentIntent;
    private Notification mNotification;

    public NotificationHelper(Context context, String title, int icon) {

        this.mContext = context;
        this.title = title;
        this.icon = icon;

    }


    @SuppressLint("UnspecifiedImmutableFlag")
    public void createNotification(int notificationId) {

        mNotificationManager =
                (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

        NOTIFICATION_ID = notificationId;

        String progress = "0% complete";
        mContentTitle = title;

        Intent notificationIntent = new Intent(mContext, MainActivity.class);
        // With SINGLE_TOP and CLEAR_TOP, a tap brings a running MainActivity to the top and
        // delivers the intent to it, instead of stacking a new copy.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        notificationIntent.setAction(Intent.ACTION_MAIN);
        notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        mContentIntent = PendingIntent.getActivity(mContext, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);


        mNotification = buildNotificationWithBuilder(mContext, mContentIntent, mContentTitle, progress, icon);

        mNotificationManager.notify(
                NOTIFICATION_ID,
                mNotification);

    }

    public void progressUpdate(int percentageComplete) {

        // The value is used as given, e.g. 45 gives "45% complete".
        String progress = percentageComplete + "% complete";

        mNotification = buildNotificationWithBuilder(mContext, mContentIntent, mContentTitle, progress, icon);

        // Every call starts a new Timer thread, which ends after its one task. Each task posts
        // whatever mNotification holds one second later, so rapid updates may all show the newest
        // text.
        Timer timer = new Timer();
        TimerTask timerTask = new TimerTask() {

            @Override
            public void run() {
                mNotificationManager.notify(
                        NOTIFICATION_ID,
                        mNotification);
                timer.cancel();
            }
        };
        timer.schedule(timerTask, 1000);


    }

    @SuppressLint("UnspecifiedImmutableFlag")
    public void completed(String message) {

        Intent notificationIntent = new Intent(mContext, MainActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);

        notificationIntent.setAction(Intent.ACTION_MAIN);
        notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        PendingIntent intent = PendingIntent.getActivity(mContext, 0,
                notificationIntent, PendingIntent.FLAG_IMMUTABLE);

        // Reuses the title from createNotification, with the final message in place of the
        // percentage.
        final Notification completeNotification = buildNotificationWithBuilder(mContext,
                intent, mContentTitle, message, icon);

        // This assignment replaces every flag the builder set, including the ongoing one, so the
        // final notification can be swiped away.
        completeNotification.flags = Notification.FLAG_AUTO_CANCEL;
        try {
            // Blocks the calling thread for 1.5 seconds, and the Timer adds one more second, so
            // the message appears about 2.5 seconds after the call.
            Thread.sleep(1500);// Pause between complete and XX% are shown.
        } catch (Exception e) {
            e.printStackTrace();
        }

        Timer timer = new Timer();
        TimerTask timerTask = new TimerTask() {
            // Show the completed notification after one second, optionally clearing it
            @Override
            public void run() {

                mNotificationManager.notify(
                        NOTIFICATION_ID,
                        completeNotification);
                // When the static flag on MainActivity is set, the completion notice is removed
                // right after it is posted.
                if (MainActivity.CLEAR_NOTIFICATONS) {
                    clearNotification(NOTIFICATION_ID);
                }
                timer.cancel();
            }
        };
        timer.schedule(timerTask, 1000);
    }

    /**
     * The parameter shadows the field, so any id can be cancelled, not only the one from
     * createNotification.
     */
    public void clearNotification(int NOTIFICATION_ID) {

        mNotificationManager.cancel(NOTIFICATION_ID);

    }


    private Notification buildNotificationWithBuilder(Context mContext,
                                                      PendingIntent contentIntent,
                                                      CharSequence contentTitle,
                                                      CharSequence contentText,
                                                      int iconId) {

        NotificationCompat.Builder builder = new NotificationCompat.Builder
                (mContext, mContext.getPackageName()); //--> the package name is used as the channel id

        builder.setContentTitle(contentTitle);
        builder.setContentText(contentText);
        builder.setSmallIcon(iconId);
        builder.setContentIntent(contentIntent);
        // Ongoing keeps the progress states from being swiped away. Alert-once stops updates to an
        // already shown notification from sounding again.
        builder.setOngoing(true);
        builder.setOnlyAlertOnce(true);
        builder.setAutoCancel(true);

        return builder.build();
    }


}
