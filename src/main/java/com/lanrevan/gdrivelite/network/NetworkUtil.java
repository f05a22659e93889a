package com.lanrevan.gdrivelite.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

public class NetworkUtil {

    /**
     * Kind of the active network: 0 none, 1 Wi-Fi, 2 mobile data. Any other transport counts as
     * none; Utils.isNetworkAvailable asks for anything but 0.
     */
    public static int getConnectivityStatus(Context context) {
        var connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        Network network = connectivityManager == null ? null : connectivityManager.getActiveNetwork();
        NetworkCapabilities capabilities = network == null ? null : connectivityManager.getNetworkCapabilities(network);
        if (capabilities == null)
            return 0;
        if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI))
            return 1;
        if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR))
            return 2;
        return 0;
    }
}
