package com.lanrevan.gdrivelite.tasks;

import android.os.AsyncTask;

import com.lanrevan.gdrivelite.common.Utils;

public class WiFiTask extends AsyncTask<Void, Void, Void> {
    private static final String TAG = "WiFiTask";

    private final TaskFinishedListener finishedListener;

    public WiFiTask(TaskFinishedListener finishedListener) {
        this.finishedListener = finishedListener;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // Polls every 500 ms with no time limit; the task ends when the network is available or
        // when it is cancelled with an interrupt.
        while (!Utils.isNetworkAvailable(finishedListener.getOwner())) {
            try {
                Thread.sleep(500);
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }

    @Override
    protected void onPreExecute() {

    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // Called on the UI thread once the network is available.
        finishedListener.onTaskFinished();
    }


}
