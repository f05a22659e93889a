package com.lanrevan.gdrivelite.tasks;

import android.app.Activity;

/**
 * Allows to perform operations on main thread after a state of current activity 
 * or task has finished.
 * 
 *
 */
public interface TaskFinishedListener {

	/**
	 * Executed only after an activity has been successfully executed.
	 * 
	 */
	public void onActivityFinished();
	
	/**
	 * Executed only after a task has been successfully executed.
	 * 
	 */
	public void onTaskFinished();
	
	/**
	 * Gets the activity handled by the listener class.
	 * 
	 * @return
	 */
	public Activity getOwner();
}
