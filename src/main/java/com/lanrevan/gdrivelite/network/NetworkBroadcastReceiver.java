/*
 * Reacts to connectivity-change broadcasts. It reads the connectivity status for the listener's
 * owning activity and pauses half a second on the receiving thread. A status of 0 tells the
 * listener the network is gone. A status of 1 or 2 starts a NetworkTask that polls until the
 * network is usable and then reports it as available. Any other action or status value is ignored.
 */
package com.lanrevan.gdrivelite.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NetworkBroadcastReceiver extends BroadcastReceiver {
    private final INetworkListener taskListener;

    public NetworkBroadcastReceiver(INetworkListener finishedListener) {
        taskListener = finishedListener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("android.net.conn.CONNECTIVITY_CHANGE".equals(action)) {
            // checking for type of network TYPE_WIFI or TYPE_MOBILE.
            int status = NetworkUtil.getConnectivityStatus(taskListener.getOwnerActivity());
            try {
                Thread.sleep(500L);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (status == 0) {
                taskListener.onNetworkUnAvailable();
            } else if (status == 1 || status == 2) {
                // wait for network if connectivity was established
                NetworkTask waitTask = new NetworkTask(taskListener);
                waitTask.waitForNetwork();
            }
        }
    }
}
