/*
 * Drives start-up and then hosts the main screen. Start-up runs as a chain of asynchronous steps,
 * each resumed from a callback: a network check, then consent, then runtime permissions, then the
 * Play services check, then Credential Manager sign-in, and finally initialize, which builds the
 * Drive service's screen with a drawer and a file list. loadActivity is the common re-entry point
 * for consent completion, onRequestPermissionsResult and onActivityResult. Public static fields
 * keep the Drive service, settings flags, a file cache and a notification counter at class level,
 * so they outlive any single activity instance. Drawer items launch share, store, picker or camera
 * intents, or swap Themes and Settings onto the back stack; the options menu acts on the current
 * file list.
 */
package com.lanrevan.gdrivelite.activities;

import android.Manifest;
import android.accounts.Account;
import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.core.splashscreen.SplashScreen;
import androidx.core.view.GravityCompat;
import androidx.credentials.Credential;
import androidx.credentials.CredentialManager;
import androidx.credentials.CredentialManagerCallback;
import androidx.credentials.CustomCredential;
import androidx.credentials.GetCredentialRequest;
import androidx.credentials.GetCredentialResponse;
import androidx.credentials.PasswordCredential;
import androidx.credentials.exceptions.GetCredentialException;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.PreferenceManager;

import com.lanrevan.gdrivelite.AdCreator;
import com.lanrevan.gdrivelite.Constants;
import com.lanrevan.gdrivelite.IFragmentDetails;
import com.lanrevan.gdrivelite.R;
import com.lanrevan.gdrivelite.common.Defaults;
import com.lanrevan.gdrivelite.common.Utils;
import com.lanrevan.gdrivelite.enums.FilterBy;
import com.lanrevan.gdrivelite.fragments.FileListFragment;
import com.lanrevan.gdrivelite.fragments.SettingsFragment;
import com.lanrevan.gdrivelite.fragments.ThemesFragment;
import com.lanrevan.gdrivelite.network.INetworkListener;
import com.lanrevan.gdrivelite.network.NetworkBroadcastReceiver;
import com.lanrevan.gdrivelite.view.IBackHandlerInterface;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;
import com.google.android.material.navigation.NavigationView;
import com.google.android.ump.ConsentDebugSettings;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

public class MainActivity extends AppCompatActivity implements
        NavigationView.OnNavigationItemSelectedListener,
        IBackHandlerInterface,
        INetworkListener {

    /**
     * Built in handleSignIn. loadActivity skips sign-in when this is non-null, so a value left in
     * the process by an earlier instance goes straight to initialize.
     */
    public static Drive SERVICE;
    public static GoogleAccountCredential CREDENTIAL;
    /**
     * Read from the "driveFilesPref" preference on each loadActivity; false when the preference is
     * absent.
     */
    public static boolean CACHE_ENABLED;
    /**
     * Read from the "clearNotificationPref" preference on each loadActivity; false when the
     * preference is absent.
     */
    public static boolean CLEAR_NOTIFICATONS;
    /**
     * Replaced by a new empty map on every loadActivity, so no entries survive a rerun of
     * start-up.
     */
    public static Map<String, List<File>> FILE_CACHE;
    /**
     * nextNotificationId pre-increments, so the first id handed out is 2, then 3, and so on; past
     * Integer.MAX_VALUE the int wraps to negative values.
     */
    public static int NOTIFICATION_ID = 1;

    /** A new notification id; the lock keeps two workers from taking the same one. */
    public static synchronized int nextNotificationId() {
        return ++NOTIFICATION_ID;
    }
    /**
     * Holds URIs already passed to saveFileToDrive. The picker callback skips any URI found here,
     * so choosing a file again does not start a second upload. This class only adds to the set;
     * getActiveUploadFiles returns the set itself rather than a copy.
     */
    private final Set<Uri> activeUploadFiles = new HashSet<>();
    /**
     * Changed only through setSelectedFragment, not by the transactions in this class. Back
     * handling and the options menu decide what to do from its runtime type.
     */
    private Fragment selectedFragment;
    /**
     * Stays null until loadAndShowConsentFormIfRequired runs. onNetworkAvailable uses null to mean
     * that start-up has not begun.
     */
    private ConsentInformation consentInformation;
    /**
     * Registered 100 ms after onCreate, and stays null if the activity is destroyed before then,
     * so onDestroy checks it before unregistering.
     */
    private BroadcastReceiver mWifiStateChangedReceiver;
    private AlertDialog noConnectionDialog;
    /**
     * Target file and content URI for the camera. Both are set in startCameraIntent, saved in
     * onSaveInstanceState and restored in onCreate, so the capture result can still find them in a
     * new instance.
     */
    private java.io.File fileToUpload;
    private Uri uriToUpload;
    /**
     * Filled in initialize from the package info, with "1.0" when lookup fails, and read by
     * getAppTitle.
     */
    private String appVersion;
    /**
     * getAndSet lets only the first call per activity instance initialize the ads SDK.
     */
    private final AtomicBoolean isMobileAdsInitializeCalled = new AtomicBoolean(false);
    /**
     * These launchers must be registered before the activity reaches STARTED, which is why
     * addActivityListeners runs in onCreate.
     */
    private ActivityResultLauncher<Intent> takePhotoResultLauncher;
    private ActivityResultLauncher<Intent> uploadFileResultLauncher;
    private ActivityResultLauncher<Intent> removeAdsResultLauncher;
    private ActivityResultLauncher<Intent> moreUserAppsResultLauncher;
    private ActivityResultLauncher<Intent> shareAppResultLauncher;
    private ActivityResultLauncher<Intent> rateUsResultLauncher;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Made anew after the system closed it (for instance while the camera was open): start-up
        // below builds every screen again, so those of the earlier instance are dropped, and the
        // photo's file is taken back.
        if (savedInstanceState != null) {
            getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            for (Fragment fragment : getSupportFragmentManager().getFragments())
                getSupportFragmentManager().beginTransaction().remove(fragment).commitNow();
            fileToUpload = (java.io.File) savedInstanceState.getSerializable("fileToUpload");
            uriToUpload = savedInstanceState.getParcelable("uriToUpload");
        }

        // show splash screen
        SplashScreen.installSplashScreen(this);
        // The splash layout stays as the content view until initialize replaces it with
        // activity_main.
        setContentView(R.layout.activity_splash);
        // Must run during onCreate; registering result launchers after the activity has started
        // throws.
        addActivityListeners();

        // The no-argument Handler binds to the calling thread's looper, which is the main thread
        // here.
        Handler handler = new Handler();
        handler.postDelayed(this::createWifiListener, 100);

        // An offline start only shows the dialog and does not begin consent. onNetworkAvailable
        // picks start-up up once connectivity returns.
        if (!Utils.isNetworkAvailable(getApplicationContext()))
            getNoConnectionDialog().show();
        else
            loadAndShowConsentFormIfRequired();

        // A launching intent with EXIT set to true finishes the activity. By then the network
        // check and, when online, the consent request above have already been issued.
        if (getIntent().getBooleanExtra("EXIT", false))
            finish();
    }

    private void addActivityListeners() {
        // With RESULT_OK the camera has written into fileToUpload through EXTRA_OUTPUT, and the
        // file and its URI go to Utils.chooseFileName. Any other result does nothing.
        takePhotoResultLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    if (result.getResultCode() == RESULT_OK)
                        Utils.chooseFileName(this, fileToUpload, uriToUpload);
                }
        );
        // The picker allows multiple selection, so Utils.getFileUris can return several URIs. Each
        // is marked in activeUploadFiles before its upload starts. For example, picking A and B
        // while A is still in the set uploads only B.
        uploadFileResultLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                activityResult -> {
                    if (activityResult.getResultCode() == RESULT_OK &&
                            activityResult.getData() != null)
                        for (Uri uri: Utils.getFileUris(activityResult.getData())) {
                            if (!activeUploadFiles.contains(uri)) {
                                activeUploadFiles.add(uri);
                                Utils.saveFileToDrive(this, uri, false);
                            }
                        }
                }
        );
        // The four store and share launchers only start external screens; their callbacks ignore
        // whatever comes back.
        removeAdsResultLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                activityResult -> {
                }
        );
        moreUserAppsResultLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                activityResult -> {
                }
        );
        shareAppResultLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                activityResult -> {
                }
        );
        rateUsResultLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                activityResult -> {
                }
        );
        // The callback is created enabled and never disabled. Back therefore never reaches the
        // default handling: it only closes the drawer or moves the file list up one folder. While
        // Themes or Settings is shown, the fragment manager's own callback, added when the
        // activity starts and so asked first, takes Back and pops its back stack.
        getOnBackPressedDispatcher().addCallback(new OnBackPressedCallback(true) {
                    @Override
                    public void handleOnBackPressed() {
                        // Looked up on each press; the null check covers a content view that has
                        // no drawer_layout.
                        DrawerLayout drawer = findViewById(R.id.drawer_layout);
                        if (drawer != null && drawer.isDrawerOpen(GravityCompat.START))
                            drawer.closeDrawer(GravityCompat.START);
                        else if (MainActivity.this.selectedFragment instanceof FileListFragment) {
                            // Invalidating makes onPrepareOptionsMenu run again before the file
                            // list moves up a level.
                            invalidateOptionsMenu();
                            ((FileListFragment)MainActivity.this.selectedFragment)
                                    .loadParentFiles();
                        }
                    }
                }
        );
    }

    /**
     * Asks the consent platform for fresh consent info and, on success, shows the form when one is
     * needed. After the form completes without an error, consent is stored and permissions are
     * checked. loadActivity follows directly only when every permission is already granted;
     * otherwise onRequestPermissionsResult continues start-up.
     */
    private void loadAndShowConsentFormIfRequired() {
        // Set tag for under age of consent. Here false means users are not under age
        // of consent.
        ConsentDebugSettings debugSettings = new ConsentDebugSettings.Builder(this)
                .addTestDeviceHashedId("2C9B39EEB104D2E3EF0F5B7FC9729171")
                .setDebugGeography(ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_EEA)
                .build();

        ConsentRequestParameters params = new ConsentRequestParameters
                .Builder()
                .setConsentDebugSettings(debugSettings)
                .setTagForUnderAgeOfConsent(false)
                .build();

        // Assigned before the asynchronous request, so once this has run, onNetworkAvailable
        // starts nothing again, even if the request later fails.
        consentInformation = UserMessagingPlatform.getConsentInformation(this);
        consentInformation.requestConsentInfoUpdate(
                this,
                params,
                () -> {
                    UserMessagingPlatform.loadAndShowConsentFormIfRequired(
                            this,
                            consentFormError -> {
                                // A form error shows only a toast; loadActivity is not reached
                                // from this path.
                                if (consentFormError != null)
                                    Utils.showToastMessage(
                                            MainActivity.this,
                                            String.format(
                                                    "%s: %s",
                                                    consentFormError.getErrorCode(),
                                                    consentFormError.getMessage()),
                                            2000);
                                else {
                                    // Consent is recorded as granted on any completion without an
                                    // error.
                                    updateConsentGrantedStatus(true);
                                    // A false result means a permission request has just been sent
                                    // to the user.
                                    if (verifyPermissions(MainActivity.this))
                                        loadActivity();
                                }
                            });
                },
                formError -> Utils.showToastMessage(
                        MainActivity.this,
                    String.format(
                            "%s: %s",
                            formError.getErrorCode(),
                            formError.getMessage()),
                    2000)
        );
    }

    /**
     * Reloads the settings flags, resets the cache, then moves on to whichever step start-up still
     * needs. It is re-entered from the permission and activity-result callbacks, so each run must
     * tolerate the work of earlier runs.
     */
    private void loadActivity() {
        try {
            SharedPreferences preferenceManager = PreferenceManager.getDefaultSharedPreferences(this);
            CACHE_ENABLED = preferenceManager.getBoolean("driveFilesPref",
                    false);
            CLEAR_NOTIFICATONS = preferenceManager.getBoolean("clearNotificationPref",
                    false);
            FILE_CACHE = new HashMap<>();

            // When Play services are missing, startup pauses here. onActivityResult re-enters
            // loadActivity for REQUEST_GOOGLE_PLAY_SERVICES and REQUEST_AUTHORIZATION.
            if (!Utils.isGooglePlayServicesAvailable(this))
                Utils.acquireGooglePlayServices(this);
            else if ((SERVICE != null))
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() { initialize(); }
                });

            else
                requestSignIn();
        } catch (Exception ignore) { }
    }

    /**
     * Reads the stored defaults, changes only the consent flag and writes them back, so the other
     * stored values stay as they were.
     */
    private void updateConsentGrantedStatus(boolean consentGranted) {
        Defaults currentDefaults = Utils.initializeDefaults(this);
        currentDefaults.setConsentGranted(consentGranted);
        Utils.updateDefaults(currentDefaults, this);
    }

    private void requestSignIn() {
        // When offline it returns without asking for credentials. onNetworkAvailable does not call
        // it, because consentInformation is already set at this stage.
        if (!Utils.isNetworkAvailable(this))
            return;

        CredentialManager credentialManager = CredentialManager.create(this);
        GetCredentialRequest request = Utils.getCredentialRequest();
        // The answer comes once, so its thread ends after it.
        ExecutorService executor = Executors.newSingleThreadExecutor();

        // The callbacks run on the executor thread, not the main thread. That is why
        // handleSignIn's UI work and the error path are posted with runOnUiThread. The null
        // argument passes no cancellation signal.
        credentialManager.getCredentialAsync(
                this,
                request,
                null,
                executor,
                new CredentialManagerCallback<GetCredentialResponse, GetCredentialException>() {
                    @Override
                    public void onResult(GetCredentialResponse result) {
                        executor.shutdown();
                        // Runs on the executor thread; initialize is posted to the main thread
                        // from inside handleSignIn.
                        handleSignIn(result);
                    }

                    @Override
                    public void onError(@NonNull GetCredentialException exception) {
                        executor.shutdown();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                exception.printStackTrace();
                                Utils.showToastMessage(
                                        MainActivity.this,
                                        String.format(
                                                "%s: %s",
                                                exception.getCause(),
                                                exception.getMessage()),
                                        2000);
                                // Any sign-in error, including the user dismissing the picker,
                                // closes the app after the message; the next start asks again.
                                finish();
                            }
                        });
                    }
                });
    }

    /**
     * Takes the account name from a Google ID token credential or from a password credential's id.
     * Any other credential type, or a custom credential of another type, leaves accountName null,
     * and nothing further happens.
     */
    private void handleSignIn(GetCredentialResponse result) {
        // Handle the successfully returned credential.
        Credential credential = result.getCredential();
        String accountName = null;

        if (credential instanceof CustomCredential) {
            CustomCredential customCredential = (CustomCredential) credential;
            if (GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL.equals(
                    customCredential.getType())) {
                GoogleIdTokenCredential googleIdTokenCredential =
                        GoogleIdTokenCredential.createFrom(customCredential.getData());
                accountName = googleIdTokenCredential.getId();
            }
        } else if (credential instanceof PasswordCredential) {
            accountName = ((PasswordCredential) credential).getId();
        }

        if (accountName != null) {
            try {
                // Initialize a Google Account Credential using the user's email
                GoogleAccountCredential googleAccountCredential = Utils.initializeCredentials(this);

                // "com.google" is the Android account type for Google accounts, which
                // GoogleAccountCredential selects by name and type.
                googleAccountCredential.setSelectedAccount(new Account(accountName, "com.google"));
                // Build and get the Google Drive API service
                SERVICE = Utils.getDriveService(googleAccountCredential);
                // Stores the signed-in account name in the shared defaults.
                Defaults defaults = Utils.initializeDefaults(this);
                defaults.setDefaultAccountName(accountName);
                Utils.updateDefaults(defaults, this);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() { initialize(); }
                });
            }
            catch (Exception e) {
                Utils.showToastMessage(
                        this,
                        String.format(
                                "%s: %s",
                                e.getCause(),
                                e.getMessage()),
                        2000);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for these two request codes rerun loadActivity whatever resultCode says, so a
        // declined Play services dialog simply repeats the check.
        if (requestCode == Constants.REQUEST_GOOGLE_PLAY_SERVICES ||
                requestCode == Constants.REQUEST_AUTHORIZATION)
            loadActivity();
    }

    /**
     * Builds the main screen once sign-in or an existing service allows it. It must run on the
     * main thread because it replaces the content view and commits a fragment transaction.
     */
    private void initialize() {
        try {
            PackageInfo pi;
            pi = getPackageManager().getPackageInfo(getPackageName(), 0);
            appVersion = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package entry still yields a usable title, such as "<app name> v1.0".
            appVersion = "1.0";
        }
        // getAppTitle reads appVersion, so the version must be set just above.
        String appTitle = getAppTitle();

        setTitle(appTitle);
        Defaults currentDefaults = Utils.initializeDefaults(this);
        currentDefaults.setAppTitle(appTitle);
        Utils.updateDefaults(currentDefaults, this);
        // The theme has to be set before setContentView; views that are already inflated would not
        // pick it up.
        setTheme(Utils.getTheme(currentDefaults.getTheme()));
        setContentView(R.layout.activity_main);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The consent state is read from the platform, which keeps it, so this also holds when
        // start-up began in an earlier instance. The ads SDK starts only once consent allows ad
        // requests.
        if (UserMessagingPlatform.getConsentInformation(this).canRequestAds())
            initializeMobileAdsSdk();

        // Called on every initialize. Creating a channel that already exists with the same id does
        // not make a second one.
        createNotificationChannel();
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        // syncState matches the toolbar's drawer icon to the drawer's current open or closed
        // state.
        toggle.syncState();
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // A null tint list lets the drawer icons keep their own colours.
        navigationView.setItemIconTintList(null);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // Installs the file list without adding it to the back stack; selectedFragment is not set
        // by this transaction.
        fragmentTransaction.replace(R.id.mainFrame, new FileListFragment());
        fragmentTransaction.commit();
        // Keeps the screen on for as long as this window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    private void createWifiListener() {
        // An activity closed within the delay registers nothing, as onDestroy has already run.
        if (isDestroyed())
            return;
        // The receiver gets this activity as its INetworkListener and calls back on connectivity
        // broadcasts.
        mWifiStateChangedReceiver = new NetworkBroadcastReceiver(this);
        registerReceiver(
                mWifiStateChangedReceiver,
                new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    private void initializeMobileAdsSdk() {
        // getAndSet returns the old value: the first call sees false and continues, and every
        // later call sees true and returns.
        if (isMobileAdsInitializeCalled.getAndSet(true)) {
            return;
        }

        // Initialize the Google Mobile Ads SDK.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) { }
        });
        // The ad helper is handed this activity once, together with the SDK setup.
        AdCreator.getInstance().setActivity(this);
        List<String> testDeviceIds = Arrays.asList("F13AB10D094AD232B394B93CDB86867F",
                "9CF2537F2AFC0BDE39C3215F5A690AA5",
                "80FFFF73E15DF5655CFEB611D2BC4421",
                "765E77EFC9E485070F86B2FF31622B23");
        RequestConfiguration configuration =
                new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build();
        MobileAds.setRequestConfiguration(configuration);
    }

    /**
     * The channel id is the package name string, with default importance. Below API 26 nothing is
     * created, as channels do not exist there.
     */
    private void createNotificationChannel() {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel =
                    new NotificationChannel(getPackageName(),
                            "GDrive channel", importance);
            channel.setDescription("Download/upload notification channel");
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // A File is Serializable and a Uri is Parcelable, which is how both fit in the Bundle that
        // onCreate reads back.
        outState.putSerializable("fileToUpload", fileToUpload);
        outState.putParcelable("uriToUpload", uriToUpload);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering a receiver that was never registered would throw, hence the null check.
        if (mWifiStateChangedReceiver != null)
            unregisterReceiver(mWifiStateChangedReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume while offline shows the same lazily built dialog, unless it is already
        // showing.
        if (!Utils.isNetworkAvailable(getApplicationContext()) &&
                !getNoConnectionDialog().isShowing())
            getNoConnectionDialog().show();
    }

    /**
     * Formats "<app_name> v<version>"; for example, a version of "2.3" gives "<app_name> v2.3". If
     * the resource lookup throws, a literal name is used instead.
     */
    private String getAppTitle() {
        try {
            return String.format(
                    "%s v%s",
                    getString(R.string.app_name),
                    appVersion);
        } catch (Exception e) {
            return String.format(
                    "GDrive Lite v%s",
                    appVersion);
        }
    }

    public Set<Uri> getActiveUploadFiles() {
        return activeUploadFiles;
    }

    /**
     * Built on the first call and then reused, so the isShowing checks and dismiss calls all refer
     * to one dialog.
     */
    public AlertDialog getNoConnectionDialog() {
        if (noConnectionDialog == null)
            noConnectionDialog = Utils.CreateNoConnectionDialog(this, this);
        return noConnectionDialog;
    }

    private void showFileChooser() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        try {
            uploadFileResultLauncher.launch(intent);
        } catch (android.content.ActivityNotFoundException ex) {
            Utils.showToast("Please install a File Manager.", this);
        }
    }

    /**
     * Returns true only when every permission needed on this API level is already granted.
     * Otherwise it asks for the whole list under REQUEST_PERMISSIONS and returns false. The grant
     * then arrives in onRequestPermissionsResult, which continues with loadActivity.
     */
    public static boolean verifyPermissions(Activity activity) {
        // Check if we have the required permissions
        List<String> permissions = new ArrayList<>();

        permissions.add(Manifest.permission.GET_ACCOUNTS);
        permissions.add(Manifest.permission.INTERNET);
        permissions.add(Manifest.permission.ACCESS_NETWORK_STATE);

        // All five permissions are checked up front, but each API branch below looks only at its
        // own subset.
        int permissionWRITE_EXTERNAL_STORAGE = ActivityCompat.checkSelfPermission(
                activity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        );
        int permissionGET_ACCOUNTS = ActivityCompat.checkSelfPermission(
                activity,
                Manifest.permission.GET_ACCOUNTS
        );
        int permissionINTERNET = ActivityCompat.checkSelfPermission(
                activity,
                Manifest.permission.INTERNET
        );
        int permissionACCESS_NETWORK_STATE = ActivityCompat.checkSelfPermission(
                activity,
                Manifest.permission.ACCESS_NETWORK_STATE
        );
        int permissionPOST_NOTIFICATIONS = ActivityCompat.checkSelfPermission(
                activity,
                Manifest.permission.POST_NOTIFICATIONS
        );
        // The requested list is the base three plus POST_NOTIFICATIONS from API 33, the base three
        // alone from API 29 to 32, and the base three plus WRITE_EXTERNAL_STORAGE below 29. For
        // example, on API 30 with GET_ACCOUNTS missing, three permissions are requested and the
        // method returns false. INTERNET and ACCESS_NETWORK_STATE are normal permissions that are
        // granted at install.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permissions.add(Manifest.permission.POST_NOTIFICATIONS);
            if (permissionGET_ACCOUNTS != PackageManager.PERMISSION_GRANTED ||
                    permissionINTERNET != PackageManager.PERMISSION_GRANTED ||
                    permissionACCESS_NETWORK_STATE != PackageManager.PERMISSION_GRANTED ||
                    permissionPOST_NOTIFICATIONS != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(
                        activity,
                        permissions.toArray(new String[]{}),
                        Constants.REQUEST_PERMISSIONS
                );
                return false;
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (permissionGET_ACCOUNTS != PackageManager.PERMISSION_GRANTED ||
                    permissionINTERNET != PackageManager.PERMISSION_GRANTED ||
                    permissionACCESS_NETWORK_STATE != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(
                        activity,
                        permissions.toArray(new String[]{}),
                        Constants.REQUEST_PERMISSIONS
                );
                return false;
            }
        } else {
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (permissionWRITE_EXTERNAL_STORAGE != PackageManager.PERMISSION_GRANTED ||
                    permissionGET_ACCOUNTS != PackageManager.PERMISSION_GRANTED ||
                    permissionINTERNET != PackageManager.PERMISSION_GRANTED ||
                    permissionACCESS_NETWORK_STATE != PackageManager.PERMISSION_GRANTED) {
                // We don't have permission so prompt the user
                ActivityCompat.requestPermissions(
                        activity,
                        permissions.toArray(new String[]{}),
                        Constants.REQUEST_PERMISSIONS
                );
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // An empty grantResults array means the request was interrupted, and nothing happens. A
        // single denial also stops start-up here until the app is started again.
        if (requestCode == Constants.REQUEST_PERMISSIONS && grantResults.length > 0) {
            boolean allPermissionsGranted = true;
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    allPermissionsGranted = false;
                    break;
                }
            }
            if (allPermissionsGranted)
                loadActivity();
        }
    }

    /**
     * The only writer of selectedFragment, through the back-handler interface.
     */
    @Override
    public void setSelectedFragment(Fragment fragment) {
        selectedFragment = fragment;
    }

    public Fragment getSelectedFragment(){
        return selectedFragment;
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Stays null for the items that start an intent or a dialog; only Themes and Settings set
        // it.
        IFragmentDetails selectedItemDetails = null;
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if (id == R.id.nav_share_app) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Check out this GDrive Lite application");
            shareIntent.putExtra(Intent.EXTRA_TEXT, Constants.SHARE_BODY_TEXT);
            // createChooser always shows the app picker with the "Share With" title instead of
            // using a default app.
            shareAppResultLauncher.launch(Intent.createChooser(shareIntent, "Share With"));
        } else if (id == R.id.nav_rate_us) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The market scheme, limited to the store app's package, opens this app's own store
            // page.
            intent.setData(Uri.parse("market://details?id=" + getPackageName()));
            intent.setPackage("com.android.vending");
            rateUsResultLauncher.launch(intent);
        } else if (id == R.id.nav_more_user_apps) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://play.google.com/store/apps/developer?id=Sample+Developer"));
            intent.setPackage("com.android.vending");
            moreUserAppsResultLauncher.launch(intent);
        } else if (id == R.id.nav_privacy_policy) {
            Utils.showPrivacyPolicy(this);
        } else if (id == R.id.nav_upload_files) {
            showFileChooser();
        } else if (id == R.id.nav_remove_ads) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.lanrevan.gdrivepro"));
            intent.setPackage("com.android.vending");
            removeAdsResultLauncher.launch(intent);
        } else if (id == R.id.nav_take_a_photo) {
            startCameraIntent();
        } else if (id == R.id.nav_themes) {
            selectedItemDetails = new ThemesFragment();
        } else if (id == R.id.nav_settings) {
            selectedItemDetails = new SettingsFragment();
        }

        // Themes and Settings replace the main frame and go on the back stack under their names,
        // so Back pops back to the file list underneath.
        if (selectedItemDetails != null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.mainFrame, selectedItemDetails.getFragmentOwner());
            transaction.addToBackStack(selectedItemDetails.getName());
            transaction.commit();
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // The drawer is closed after every item, and returning true marks the item as selected.
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    public void startCameraIntent() {
        String prefix = "IMG_";

        // Locale.US keeps the timestamp in ASCII digits whatever the device language is. The name
        // is "IMG_", then yyyyMMdd_HHmmss, then ".jpg", inside the app's cache directory.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        fileToUpload = new java.io.File(getCacheDir().getAbsolutePath() + java.io.File.separator + prefix + timeStamp + ".jpg");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The authority string has to match the FileProvider declared for the app, or
            // getUriForFile throws.
            uriToUpload = FileProvider.getUriForFile(this,
                    "com.lanrevan.gdrivelite.provider", fileToUpload);
        } else {
            uriToUpload = FileProvider.getUriForFile(this,
                    "com.lanrevan.gdrivelite.provider", fileToUpload);
        }

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // EXTRA_OUTPUT makes the camera write the full-size image into the file behind
        // uriToUpload, which takePhotoResultLauncher later hands on.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uriToUpload);
        takePhotoResultLauncher.launch(intent);
    }

    @Override
    public Activity getOwnerActivity() {
        // Gives the back-handler interface's callers this activity as the owner.
        return this;
    }

    @Override
    public void onActivityFinished() {
        // Lets the interface's callers close this activity.
        finish();
    }

    @Override
    public void onNetworkAvailable() {
        try {
            // Hides the offline dialog each time connectivity returns.
            getNoConnectionDialog().dismiss();
            // An offline start left start-up waiting here: it goes on as an online start does
            // (consent, then permissions when missing, then sign-in). consentInformation is set
            // once start-up has begun, so later network changes start nothing again.
            if (consentInformation == null)
                loadAndShowConsentFormIfRequired();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onNetworkUnAvailable() {

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.file_list_menu, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Themes and Settings show no options menu: clearing it removes the inflated file-list
        // items.
        if (selectedFragment instanceof ThemesFragment ||
                selectedFragment instanceof  SettingsFragment)
            menu.clear();
        return true;
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        // Create-folder is enabled only while the list is filtered to folders or showing
        // everything.
        if (menu != null && selectedFragment instanceof FileListFragment) {
            FileListFragment fileListFragment = (FileListFragment)selectedFragment;
            menu.findItem(R.id.menu_create_folder).setEnabled(FilterBy.Folders.equals(fileListFragment.getCurrentFiltering()) ||
                    FilterBy.ShowAll.equals(fileListFragment.getCurrentFiltering()));
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        // The cast relies on onPrepareOptionsMenu clearing the menu while Themes or Settings is
        // selected, so these items are only reachable over a file list.
        FileListFragment fileListFragment = (FileListFragment)selectedFragment;

        if (item.getItemId() == R.id.menu_refresh_files)
            fileListFragment.loadFileList(fileListFragment.getActiveFolder(),
                    false,
                    true);
        else if (item.getItemId() == R.id.menu_filter_by)
            Utils.openFilterByDialog(fileListFragment);
        else if (item.getItemId() == R.id.menu_sort_by)
            Utils.openSortByDialog(fileListFragment);
        else if (item.getItemId() == R.id.menu_create_folder)
            Utils.createNewFolder(fileListFragment);
        else
            result = false;

        return result;
    }
}
