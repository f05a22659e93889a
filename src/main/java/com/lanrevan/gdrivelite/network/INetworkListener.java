/*
 * Callbacks a network watcher uses to report availability changes and reach its owning activity.
 */
package com.lanrevan.gdrivelite.network;

import android.app.Activity;

public interface INetworkListener {
    void onNetworkAvailable();
    void onNetworkUnAvailable();
    Activity getOwnerActivity();
    void onActivityFinished();
}
