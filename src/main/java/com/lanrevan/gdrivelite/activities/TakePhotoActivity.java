package com.lanrevan.gdrivelite.activities;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import androidx.core.content.FileProvider;

import com.lanrevan.gdrivelite.R;
import com.lanrevan.gdrivelite.common.Defaults;
import com.lanrevan.gdrivelite.common.Utils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Takes a photo into the cache directory, offers a rename, then passes it to
 * Utils.saveFileToDrive. Request codes: 1 account chooser, 2 re-choose unless OK, 3 camera.
 */
public class TakePhotoActivity extends Activity {
	private String defaultAccountName;
	private File fileToUpload;
	private Uri fileUri;
	
	/**
	 * Starts photo intent immediately after the user selects an account.
	 * 
	 */
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//Extras
        this.defaultAccountName = this.getIntent().getStringExtra("account_name_identifier");
        // Made anew while the camera was open: the account and the photo's file stay those of the
        // first launch, and the camera is not started again.
        if(savedInstanceState != null){
        	this.defaultAccountName = savedInstanceState.getString("account_name_identifier", this.defaultAccountName);
        	this.fileToUpload = (File) savedInstanceState.getSerializable("fileToUpload");
        	this.fileUri = savedInstanceState.getParcelable("fileUri");
        }
        
        //Load credentials
        if(MainActivity.CREDENTIAL == null){
        	MainActivity.CREDENTIAL = Utils.initializeCredentials(this);
        }
        if(MainActivity.CREDENTIAL != null){
        	
        	//If user already selected an account, start taking picture
        	if(this.defaultAccountName != null){
        		MainActivity.CREDENTIAL.setSelectedAccountName(this.defaultAccountName);
	            MainActivity.SERVICE = Utils.getDriveService(MainActivity.CREDENTIAL);
	            if(this.fileToUpload == null){
	            	this.startCameraIntent();
	            }
        	}else{
        		//Otherwise let the user choose the desired account.
        		this.startActivityForResult(MainActivity.CREDENTIAL.newChooseAccountIntent(), 1);
        	}
        }
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("account_name_identifier", this.defaultAccountName);
		outState.putSerializable("fileToUpload", this.fileToUpload);
		outState.putParcelable("fileUri", this.fileUri);
	}

	/**
     * Shows the photo activity.
     * 
     */
    public void startCameraIntent(){
		 SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);
		 String now = dateFormat.format(new Date());
		 // Name pattern IMG_yyyyMMdd_HHmmss.jpg. Locale.US keeps the digits ASCII whatever the
		 // device locale, and two photos in the same second share a name.
		 this.fileToUpload = new File(this.getCacheDir().getAbsolutePath() + File.separator + "IMG_" + now + ".jpg");
		 int androidSDK = Build.VERSION.SDK_INT;
		
		 if (androidSDK >= Build.VERSION_CODES.N){
			 // getUriForFile needs a FileProvider registered under this authority that covers the
			 // cache directory, otherwise it throws IllegalArgumentException.
			 this.fileUri = FileProvider.getUriForFile(this,
		      "com.lanrevan.gdrivelite.provider",
		      this.fileToUpload);
		 }
		 else{
			 this.fileUri = FileProvider.getUriForFile(this,
	                "com.lanrevan.gdrivelite.provider",
	                this.fileToUpload);
		 }
	 	Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	 	camera.putExtra(MediaStore.EXTRA_OUTPUT,  this.fileUri);
	 	// This flag lets the camera app read the content URI.
	 	camera.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		this.startActivityForResult(camera, 3);
	}
    
	/**
	 * Handles the account selection, authorization and camera results.
	 * 
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(requestCode){
		case 1:
			if(resultCode == RESULT_OK && data != null && data.getExtras() != null){
				//This is the name of the selected account
				String accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
				if(accountName != null){
					//Saves default preference
					Utils.insertDefaults(new Defaults(accountName), this);
					MainActivity.CREDENTIAL.setSelectedAccountName(accountName);
		            MainActivity.SERVICE = Utils.getDriveService(MainActivity.CREDENTIAL);
		            this.startCameraIntent();
		            this.defaultAccountName = accountName;
				}
			}else{
				// A canceled or empty chooser result finishes the activity, but an OK result with
				// a null account name does not.
				this.finish();
			}
			break;
		case 2:
			if(resultCode != RESULT_OK){
				this.startActivityForResult(MainActivity.CREDENTIAL.newChooseAccountIntent(), 1);
			}else{
				this.chooseFileName();
			}
			break;
		case 3:
			if(resultCode == RESULT_OK){
				//File was taken, now choose upload name
				this.chooseFileName();
			}else{
				this.finish();
			}
			break;
		}
		
	}
	
	/**
	 * Gets file name for the picture.
	 * 
	 */
	private void chooseFileName(){
		// Nothing to name before startCameraIntent has set the target file, for example when
		// request 2 succeeds first.
		if(this.fileToUpload == null){
			return;
		}
		
		//Displays dialog
		final Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.rename_file_layout);
		dialog.setTitle("Rename document");
		
		//Apply user selection
		final EditText nameTextField = dialog.findViewById(R.id.file_name_field);
		nameTextField.setText(this.fileToUpload.getName());
		
		//OK button
		Button dialogButton = dialog.findViewById(R.id.ok_button);
		dialogButton.setText("Upload");
		dialogButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String newName = nameTextField.getText().toString().trim();
				dialog.dismiss();
				// An empty name keeps the FileProvider content URI for the upload. A rename
				// switches the upload to a file URI of the new path.
				if(newName.length() != 0){
					
					//Removes separators char and adds jpg extension (if needed)
					newName = newName.replace(File.separator, " - ");
					if(!newName.endsWith(".jpg")){
						newName = newName + ".jpg";
					}
					
					//Renames local file and uses it for upload; a failed rename uploads it as taken
					File fileWithNewName = new File(TakePhotoActivity.this.getCacheDir(), newName);
					if(TakePhotoActivity.this.fileToUpload.renameTo(fileWithNewName)){
						TakePhotoActivity.this.fileUri = Uri.fromFile(fileWithNewName);
					}
				}
				Utils.saveFileToDrive(TakePhotoActivity.this, TakePhotoActivity.this.fileUri);
			}
		});	
		
		//Cancel button
		Button cancelButton = dialog.findViewById(R.id.cancel_button);
		cancelButton.setText("Use Default");
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Utils.saveFileToDrive(TakePhotoActivity.this, TakePhotoActivity.this.fileUri);
			}
		});
		
		//Shows dialog
		dialog.show();
		
		//Shows keyboard
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(nameTextField, InputMethodManager.SHOW_IMPLICIT);
			}
		}, 100);
		
	}
}
