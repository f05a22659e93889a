package com.lanrevan.gdrivelite.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;

import com.lanrevan.gdrivelite.R;

/**
 * Implements an holder class to update user that a task is being performed.
 * 
 *
 */
public class ProgressDialogManager {
	/**
	 * Static, so all managers share one dialog and one progress value, and each
	 * createProgressDialog replaces the shared dialog.
	 */
	static private ProgressDialog progressDialog;
	static private int downloadProgress;
	private Activity parentActivity;
	private Handler downloadProgressHandler;
	
	/**
	 * Creates a manager for progress dialogs shown in the given activity.
	 * 
	 * @param activity
	 */
	public ProgressDialogManager(Activity activity){
		this.parentActivity = activity;
		// Handler() binds to the calling thread's looper, so the manager must be built on a thread
		// that has one.
		this.downloadProgressHandler = new ProgressHandler();
	}
	
	/**
	 * Instantiate an initialize a progress dialog class.
	 * 
	 * @return
	 */
	public ProgressDialog createProgressDialog(){
		progressDialog = new ProgressDialog(this.parentActivity);
		progressDialog.setIcon(R.mipmap.ic_launcher);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setCancelable(false);
		progressDialog.setMax(100);
		return progressDialog;
	}
	
	/**
	 * Gets the progress dialog used by callback functions.
	 * 
	 * @return
	 */
	public ProgressDialog getProgressDialog(){
		return progressDialog;
	}
	
	/**
	 * Updates the progress of a task.
	 * 
	 * @param progress
	 */
	public void updateProgress(int progress){
		downloadProgress = progress;
		// dispatchMessage runs handleMessage at once on the calling thread rather than queuing it.
		this.downloadProgressHandler.dispatchMessage(Message.obtain());
	}
	
	/**
	 * Updates the progress indicator after each step of an action.
	 * 
	 *
	 */
	private static class ProgressHandler extends Handler{
    	@Override
    	public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try{
                // Progress is a percentage of max 100. Reaching 100 dismisses the dialog instead
                // of showing a full bar. Errors, such as no dialog created yet, are swallowed.
                if (downloadProgress >= 100){
                	progressDialog.dismiss();
                }
                else{
                	progressDialog.setProgress(downloadProgress);
                }
            }catch(Exception e){
            }
        }
    }
}
