/*
 * Keeps a toast on screen longer than its fixed duration by showing it again and again on a new
 * background thread until the requested time has passed.
 */
package com.lanrevan.gdrivelite.common;

import android.util.Log;
import android.widget.Toast;

public class ToastExpander {

    public static final String TAG = "ToastExpander";

    /**
     * Returns at once and leaves the waiting to the started thread. For 3000 ms it shows at about
     * 0 and 1750 ms, then stops near 3500 ms. For 0 or less it shows once.
     */
    public static void showFor(final Toast aToast, final long durationInMilliseconds) {
        aToast.setDuration(Toast.LENGTH_SHORT);
        Thread t = new Thread() {
            public void run() {
                try {
                    long timeElapsed = 0;
                    // Re-show the toast repeatedly until the requested duration has passed
                    while (timeElapsed <= durationInMilliseconds) {
                        long start = System.currentTimeMillis();
                        aToast.show();
                        sleep(1750);
                        // Adds the measured time rather than a fixed 1750, so time spent in show
                        // also counts.
                        timeElapsed += (System.currentTimeMillis() - start);
                    }
                } catch (InterruptedException e) {
                    // An interrupt ends the loop early and is only logged.
                    Log.e(TAG, e.toString());
                }
            }
        };
        t.start();
    }
}
