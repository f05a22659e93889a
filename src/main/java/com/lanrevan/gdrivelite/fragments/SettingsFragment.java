/*
 * Settings screen built from a preference XML resource: it clears the app's cache directory,
 * toggles file caching and automatic notification clearing, and picks a default Google account
 * through Credential Manager. Each toggle writes its checked state both into a static field on
 * MainActivity and into a Defaults object passed to Utils.updateDefaults. onAttach captures the
 * host activity, which must implement IBackHandlerInterface, and onCreatePreferences wires the
 * listeners. The stored checkbox states and account summary are applied 100 ms after the view is
 * created. A successful sign-in replaces MainActivity.SERVICE, saves the account name, clears the
 * cache and refreshes the preferences on the UI thread.
 */
package com.lanrevan.gdrivelite.fragments;

import android.accounts.Account;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.credentials.Credential;
import androidx.credentials.CredentialManager;
import androidx.credentials.CredentialManagerCallback;
import androidx.credentials.CustomCredential;
import androidx.credentials.GetCredentialResponse;
import androidx.credentials.PasswordCredential;
import androidx.credentials.exceptions.GetCredentialException;
import androidx.fragment.app.Fragment;
import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.lanrevan.gdrivelite.Constants;
import com.lanrevan.gdrivelite.IFragmentDetails;
import com.lanrevan.gdrivelite.R;
import com.lanrevan.gdrivelite.activities.MainActivity;
import com.lanrevan.gdrivelite.common.Defaults;
import com.lanrevan.gdrivelite.common.Utils;
import com.lanrevan.gdrivelite.view.IBackHandlerInterface;
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;
import com.google.android.material.color.MaterialColors;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;

import java.io.File;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SettingsFragment extends PreferenceFragmentCompat
        implements IFragmentDetails {

    /**
     * Set in onAttach, which runs before onCreatePreferences and onCreateView, so those methods
     * can use it without a null check.
     */
    private Activity activity;
    protected IBackHandlerInterface backHandlerInterface;
    private CheckBoxPreference driveFilesPref;
    private CheckBoxPreference notificationsPref;
    private Preference accountsPref;
    private Preference cachePref;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = super.onCreateView(inflater, container, savedInstanceState);
        // -1 is returned when the attribute does not resolve; as an ARGB int it is opaque white.
        int color = MaterialColors.getColor(activity, R.attr.backgroundColor, -1);
        view.setBackgroundColor(color);

        return view;
    }

    @Override
    public void onViewCreated(@NonNull final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The preference fields are assigned in onCreatePreferences, which runs before
        // onViewCreated, so they are non-null when this posted call runs on the main thread.
        new Handler().postDelayed(this::setDefaultPreferences, 100);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException for a non-Activity context before the interface check
        // is reached.
        activity = (Activity)context;
        if(activity instanceof IBackHandlerInterface)
            backHandlerInterface = (IBackHandlerInterface)activity;
        else
            throw new ClassCastException("Hosting activity must implement BackHandlerInterface");
        // Registered here and again in onStart, so the host also points at this fragment when it
        // returns to the foreground.
        backHandlerInterface.setSelectedFragment(this);
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.settings_activity_layout, rootKey);

        // This single Defaults snapshot is captured by both toggle listeners, so each click
        // mutates and saves the same instance.
        Defaults defaults = Utils.initializeDefaults(activity);
        Utils.updateTitle(activity, getString(R.string.settings));
        getActivity().invalidateOptionsMenu();

        File cacheDir = activity.getCacheDir();
        cachePref = findPreference("cachePref");
        cachePref.setSummary(getCacheSummary());
        // Enabled only when the cache directory exists and lists at least one entry; an empty
        // directory gives length 0 and a disabled preference.
        cachePref.setEnabled(!(cacheDir == null || cacheDir.list() == null || Objects.requireNonNull(cacheDir.list()).length == 0));
        // The click only opens a confirmation dialog; files are deleted only when the user presses
        // OK.
        cachePref.setOnPreferenceClickListener(preference -> {
            clearCache(activity);
            return true;
        });

        driveFilesPref = findPreference("driveFilesPref");
        driveFilesPref.setSummary(getDriveFilesCacheSummary());
        // A CheckBoxPreference toggles its own state before calling the click listener, so
        // isChecked() here already reflects the new value.
        driveFilesPref.setOnPreferenceClickListener(preference -> {
            MainActivity.CACHE_ENABLED = driveFilesPref.isChecked();
            defaults.setCacheFiles(driveFilesPref.isChecked());
            Utils.updateDefaults(defaults, activity);
            return true;
        });

        notificationsPref = findPreference("clearNotificationPref");
        notificationsPref.setSummary("Automatically clear notifications after download or " +
        "upload is completed.");
        notificationsPref.setOnPreferenceClickListener(preference -> {
            MainActivity.CLEAR_NOTIFICATONS = notificationsPref.isChecked();
            defaults.setClearNotifications(notificationsPref.isChecked());
            Utils.updateDefaults(defaults, activity);
            return true;
        });

        accountsPref = findPreference("accountsPref");
        // Returning true tells the preference framework the click was handled.
        accountsPref.setOnPreferenceClickListener(preference -> {
            requestSignIn();
            return true;
        });
    }

    /**
     * Returns without any message when no network is available; otherwise the request built by
     * Utils.getCredentialRequest is answered on the executor created below, and a result goes to
     * handleSignIn.
     */
    private void requestSignIn() {

        boolean isNetworkAvailable = Utils.isNetworkAvailable(getContext());
        if (!isNetworkAvailable)
            return;

        CredentialManager credentialManager = CredentialManager.create(getActivity());

        // The callback runs on a new single-thread executor, not the UI thread, so any view work
        // in onError and handleSignIn is posted with runOnUiThread. The executor's thread ends
        // after the one answer.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        credentialManager.getCredentialAsync(getActivity(),
                Utils.getCredentialRequest(), null, executor,
                new CredentialManagerCallback<GetCredentialResponse, GetCredentialException>() {
                    @Override
                    public void onResult(GetCredentialResponse result) {
                        // handleSignIn is called on the executor thread, which is why it posts its
                        // own UI updates.
                        executor.shutdown();
                        handleSignIn(result);
                    }

                    @Override
                    public void onError(GetCredentialException e) {
                        executor.shutdown();
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                e.printStackTrace();
                                Utils.showToastMessage(getActivity(),
                                        String.format("%s", e.getMessage()), 2000);
                            }
                        });
                    }
                }
        );
    }

    /**
     * Takes the account email from a Google ID token credential or from a password credential's
     * id; any other credential type, or a custom credential of another type, leaves userEmail null
     * and nothing changes.
     */
    private void handleSignIn(GetCredentialResponse result) {
        Credential credential = result.getCredential();
        String userEmail = null;
        if (credential instanceof CustomCredential) {
            CustomCredential customCredential = (CustomCredential) credential;
            if (GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL.equals(customCredential.getType())) {
                GoogleIdTokenCredential googleIdTokenCredential = GoogleIdTokenCredential.createFrom(customCredential.getData());
                userEmail = googleIdTokenCredential.getId();

            }
        } else if (credential instanceof PasswordCredential) {
            PasswordCredential passwordCredential = (PasswordCredential) credential;
            userEmail = passwordCredential.getId();

        }
        if(userEmail != null) {
            try {
                // Credential and Drive service setup runs here on the background thread; only the
                // preference updates are posted to the UI thread.
                GoogleAccountCredential googleAccountCredential = Utils.initializeCredentials(getActivity());
                // "com.google" is the Android account type for Google accounts.
                googleAccountCredential.setSelectedAccount(new Account(userEmail, "com.google"));
                // The new service is stored before the defaults are saved, so if a later step
                // throws, SERVICE already points at the new account.
                MainActivity.SERVICE = Utils.getDriveService(googleAccountCredential);
                final Defaults defaults = Utils.initializeDefaults(activity);
                defaults.setDefaultAccountName(userEmail);
                Utils.updateDefaults(defaults, activity);
                // The copy is needed because userEmail is reassigned above, and the anonymous
                // Runnable can only capture effectively final locals.
                final String finalUserEmail = userEmail;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Clearing the cache updates cachePref, so it runs inside this UI-thread
                        // runnable together with the checkbox updates.
                        clearCacheSilently();
                        driveFilesPref.setChecked(defaults.isCacheFiles());
                        MainActivity.CACHE_ENABLED = defaults.isCacheFiles();
                        notificationsPref.setChecked(defaults.isClearNotifications());
                        MainActivity.CLEAR_NOTIFICATONS = defaults.isClearNotifications();
                        accountsPref.setSummary(getDefaultAccountSummary(finalUserEmail));
                    }
                });

            } catch (Exception e) {
                // Shows the exception's cause and message for any failure while setting up the
                // credential, the service or the defaults.
                Utils
                        .showToastMessage(getActivity(), String.format("%s: %s", e.getCause(),
                                e.getMessage()), 2000);
            }
        }
    }

    /**
     * Reads a fresh Defaults and pushes the stored values into the two checkboxes and the account
     * summary; the MainActivity statics are not touched here.
     */
    private void setDefaultPreferences(){
        Defaults defaults = Utils.initializeDefaults(activity);
        driveFilesPref.setChecked(defaults.isCacheFiles());
        notificationsPref.setChecked(defaults.isClearNotifications());
        accountsPref.setSummary(getDefaultAccountSummary(defaults.getDefaultAccountName()));
    }

    /**
     * Produces three lines, the description, the absolute cache path and the size; for example, a
     * 2048-byte cache ends with "Cache size: 2 KB".
     */
    private String getCacheSummary(){

        File cache = activity.getCacheDir();
        String summary = "Remove all cached documents." + "\n" +
                "Location: " + cache.getAbsolutePath() + "\n";
        summary += "Cache size: " + getCacheSizeString(getCacheSize(cache));
        return summary;
    }

    private String getDefaultAccountSummary(String currentDefault){
        return "Change default google account: " + currentDefault;
    }

    /**
     * The parameter shadows the activity field; the dialog is themed with
     * R.style.GDriveLiteDialogTheme.
     */
    private void clearCache(Activity activity){
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.GDriveLiteDialogTheme);
        builder.setIcon(android.R.drawable.ic_menu_delete);
        builder.setTitle("Clear cache");
        builder.setMessage("Document cache will be cleared.");
        builder.setPositiveButton("OK", (dialogInterface, i) -> {
            clearCacheSilently();
        });
        builder.setNegativeButton("Cancel", null);
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Only the directory's contents are removed, not the directory itself; the preference is then
     * disabled regardless of whether every delete succeeded.
     */
    private void clearCacheSilently(){
        deleteFolder(activity.getCacheDir());
        cachePref.setSummary(getCacheSummary());
        cachePref.setEnabled(false);
    }

    /**
     * Depth first: a subdirectory is emptied before its own delete() is attempted. delete()
     * results are ignored, so entries that cannot be removed stay. A null list() result, such as
     * for a missing directory, does nothing.
     */
    private void deleteFolder(File dir){
        String[] list = dir.list();

        if (list != null){
            for (String s : list) {
                File f = new File(dir, s);
                if (f.isDirectory()) {
                    deleteFolder(f);
                }
                f.delete();
            }
        }
    }

    /**
     * Sums length() over the tree recursively; for a directory, both its contents and its own
     * length() are added. Any exception is printed, and the sum collected so far is returned.
     */
    private Long getCacheSize(File dir){
        Long size = 0L;
        try {
            String[] children = dir.list();
            if (children != null){
                for (String s : children) {
                    File f = new File(dir, s);
                    if(f.isDirectory())
                        size += getCacheSize(f);
                    size += f.length();
                }
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
        return size;
    }

    /**
     * 500 gives "500 bytes". 1535 gives sizeKB 1 and "1 KB" because the division truncates.
     * 3145728 gives sizeKB 3072, which is 1024 or more, so the result is 3072 / 1024.0 = 3.0,
     * formatted by Constants.DECIMAL_FORMAT plus " MB".
     */
    private String getCacheSizeString(Long size){
        String sizeStr = "";
        long sizeKB = size / 1024;
        if(size < 1024){
            sizeStr = size + " bytes";
        }
        else if(sizeKB < 1024){
            sizeStr = sizeKB + " KB";
        }
        else{
            Double sizeMB = sizeKB / 1024.0;
            sizeStr = Constants.DECIMAL_FORMAT.format(sizeMB) + " MB";
        }
        return sizeStr;
    }

    /**
     * Fixed identifier reported through IFragmentDetails.
     */
    @Override
    public String getName() {
        return "SettingsFragment";
    }

    @Override
    public Fragment getFragmentOwner() {
        return this;
    }

    @Override
    public void onStart() {
        super.onStart();
        backHandlerInterface.setSelectedFragment(this);
    }

    /**
     * Static text that tells the user a refresh is needed to see newer Drive content when caching
     * is on.
     */
    private String getDriveFilesCacheSummary(){
        return "Cache GDrive files and folders." + "\n" +
                "Use refresh to retrieve the latest files and folders.";
    }
}
