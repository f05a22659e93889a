package com.lanrevan.gdrivelite.activities;

import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.lanrevan.gdrivelite.Constants;
import com.lanrevan.gdrivelite.R;
import com.lanrevan.gdrivelite.common.Defaults;
import com.lanrevan.gdrivelite.common.Utils;

import java.io.File;

/**
 * Implements an activity to set user's preferences.
 *
 */
public class SettingsActivity extends PreferenceActivity {
	private Preference cachePref;
	private CheckBoxPreference driveFilesPref;
	private CheckBoxPreference notificationsPref;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		setTitle(this.getIntent().getStringExtra("title"));
		super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings_activity_layout);
        File cacheDir = this.getCacheDir();
        
        //Local files cache
        cachePref = findPreference("cachePref");
        cachePref.setSummary(this.getCacheSummary());
        // Clearing is offered only when the cache directory lists at least one entry.
        cachePref.setEnabled((cacheDir != null && cacheDir.list() != null && cacheDir.list().length != 0));
        cachePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
    		@Override
    		public boolean onPreferenceClick(Preference preference) {
    			SettingsActivity.this.clearCache(true);
    			return true;
    		}
    	});
        
        //Drive files cache
 		this.driveFilesPref = (CheckBoxPreference) this.findPreference("driveFilesPref");
 		this.driveFilesPref.setSummary(this.getDriveFilesCacheSummary());
 		this.driveFilesPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
 			@Override
 			public boolean onPreferenceClick(Preference preference) {
 				// The checkbox has already toggled when the click listener runs, so isChecked()
 				// returns the new value.
 				MainActivity.CACHE_ENABLED = SettingsActivity.this.driveFilesPref.isChecked();
 				return true;
 			}
 		});
 		
 		//Clear notifications after download or upload is finished.
 		notificationsPref = (CheckBoxPreference) this.findPreference("clearNotificationPref");
 		notificationsPref.setSummary(this.getNotificationsSummary());
 		notificationsPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
 			@Override
 			public boolean onPreferenceClick(Preference preference) {
 				MainActivity.CLEAR_NOTIFICATONS = SettingsActivity.this.notificationsPref.isChecked();
 				return true;
 			}
 		});
        
 		final Preference accountPref = findPreference("accountsPref");
 		accountPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
 			@Override
 			public boolean onPreferenceClick(Preference preference) {
 				// Request code 1 brings the chosen account back to case 1 of onActivityResult.
 				startActivityForResult(MainActivity.CREDENTIAL.newChooseAccountIntent(), 1);
 				return true;
 			}
 			
 		});
	}
	
	/**
	 * Gets description for the cache preference.
	 * 
	 * @return
	 */
	private String getCacheSummary(){
		File cacheDir = this.getCacheDir();
		String summary = "Remove all cached documents.\n";
		summary += "Location: " + cacheDir.getAbsolutePath() + "\n";
		summary += "Cache size: " + this.getCacheSizeString(this.getCacheSize(cacheDir));
		return summary;
	}
	
	/**
	 * Clears local cached documents, asking for confirmation first if requested.
	 * 
	 * @param confirm
	 */
	private void clearCache(boolean confirm){
		if(confirm){
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setIcon(android.R.drawable.ic_menu_delete);
			builder.setTitle("Clear cache");
			builder.setMessage("Document cache will be cleared.");
			builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
	            @Override
	            public void onClick(DialogInterface dialog, int which) {
	            	SettingsActivity.this.clearCacheSilently();
	            }
	        });
			
			builder.setNegativeButton("Cancel", null);
			 AlertDialog ad = builder.create();
			 ad.show();
		}else{
			this.clearCacheSilently();
		}
	}
	
	/**
	 * Clears the cache directory and updates the cache preference.
	 * 
	 */
	private void clearCacheSilently(){
		// Delete before rebuilding the summary so the size shown is taken after clearing.
		this.deleteFolder(this.getCacheDir());
		this.cachePref.setSummary(this.getCacheSummary());
		// Disabled to match the rule in onCreate, which enables the preference only when there are
		// entries to clear.
		this.cachePref.setEnabled(false);
	}
	
	/**
	 * Clears everything inside a given directory folder.
	 * 
	 * @param folder
	 */
	private void deleteFolder(File folder) {
		// Only the contents are removed and the folder itself stays. Subfolders are emptied first
		// because File.delete() removes only empty directories. A null listing deletes nothing.
		String[] children = folder.list();
		if(children != null){
			for (int i = 0; i < children.length; i++) {
				File file = new File(folder, children[i]);
				if (file.isDirectory()) {
					this.deleteFolder(file);
				}
				file.delete();
			}
		}
	}
	
	/**
     * Gets the size of a given folder.
     * 
     * @param folder
     * @return
     */
    private Long getCacheSize(File folder) {
        // A directory counts its recursive contents plus its own length(). A failed listing throws
        // inside the try, and the sum reached so far is returned, which is 0 for an unlistable top
        // folder.
        Long size = 0L;  
        try{
        	String[] children = folder.list();
	        for (int i = 0; i < children.length; i++) { 
	            File file = new File(folder, children[i]);
	            if(file.isDirectory()){
	            	size += getCacheSize(file);
	            }
	        	size += file.length();
	        }
        }catch(Exception ex){
        	
        }
        return size;
    }
    
    /**
     * Gets a relative size in KB or MB for a given size represented in bytes.
     * 
     * @param bytes
     * @return
     */
    private String getCacheSizeString(Long bytes){
    	// KB is truncated integer division and MB is derived from that truncated KB: 2047 bytes
    	// gives "1 KB", and 1,572,864 bytes gives k=1536, so 1.5 goes to Constants.DECIMAL_FORMAT.
    	// Below 1024 the raw byte count is shown.
    	Long k = bytes / 1024;
		String sizeString = null;
		if(bytes < 1024){
			sizeString = bytes + " bytes";
		}else{
			if(k >= 1024){
				Double sizeAsDouble = k.doubleValue() / 1024.0;
				sizeString = Constants.DECIMAL_FORMAT.format(sizeAsDouble) + " MB";
			}else {
				sizeString = k + " KB";
			}
		}
		return sizeString;
    }
    
    /**
	 * Sets and saves a new Google Drive account name
	 * The defaults property should contain the email address of the account.
	 * 
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(requestCode){
		case 2:
			// For request 2, any result other than RESULT_OK reopens the account chooser under
			// request 1.
			if(resultCode != RESULT_OK){
				startActivityForResult(MainActivity.CREDENTIAL.newChooseAccountIntent(), 1);
            }
			break;
		case 1:
			// A canceled chooser, or a result without extras, leaves the current account and cache
			// untouched.
			if(resultCode == RESULT_OK && data != null && data.getExtras() != null){
				//This is the name of the selected account
				String accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
				if(accountName != null){
					//Saves default preference
					Utils.insertDefaults(new Defaults(accountName), this);
					MainActivity.CREDENTIAL.setSelectedAccountName(accountName);
					
					//Initializes drive service from main activity credentials
					MainActivity.SERVICE = Utils.getDriveService(MainActivity.CREDENTIAL);
					
					//Deleted cached files.
					this.clearCacheSilently();
					
					//Default preferences
					this.driveFilesPref.setChecked(false);
					MainActivity.CACHE_ENABLED = false;
					
					this.notificationsPref.setChecked(false);
					MainActivity.CLEAR_NOTIFICATONS = false;
				}
			}
			break;
		}
		
	}
    
	/**
	 * Description shown along get all Drive files preference.
	 * 
	 * @return
	 */
	private String getDriveFilesCacheSummary(){
		return "Cache GDrive files and folders.\nUse refresh to retrieve the latest files and folders.";
	}
	 
	/**
	 * Description shown along auto-clear notifications preference.
	 * 
	 * @return
	 */
	private String getNotificationsSummary(){
		return "Automatically clear notifications after download or upload is completed.";
	}
}
