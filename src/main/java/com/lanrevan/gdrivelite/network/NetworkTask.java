/*
 * Polls network availability on one background thread every 500 ms, checking against the
 * listener's owning activity. Once the network is reachable, it posts onNetworkAvailable to the
 * main looper, so the callback runs on the UI thread. The loop's only exit is the network becoming
 * available.
 */
package com.lanrevan.gdrivelite.network;

import android.os.Handler;
import android.os.Looper;

import com.lanrevan.gdrivelite.common.Utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class NetworkTask {
    private final INetworkListener finishedListener;

    public NetworkTask(INetworkListener finishedListener) {
        this.finishedListener = finishedListener;
    }

    public void waitForNetwork() {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Handler handler = new Handler(Looper.getMainLooper());

        executor.execute(() -> {
            // poll until the network becomes available
            while (!Utils.isNetworkAvailable(finishedListener.getOwnerActivity())) {
                try {
                    Thread.sleep(500L);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            handler.post(finishedListener::onNetworkAvailable);
        });
        // Shutdown only stops the executor from taking new work; the polling task already
        // submitted keeps running until it finishes.
        executor.shutdown();
    }
}
