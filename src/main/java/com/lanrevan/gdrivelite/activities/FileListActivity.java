/*
 * Lists the Google Drive files of one folder at a time and lets the user open, download, send,
 * rename or delete them, create folders, and sort, filter or search the list. It shares the
 * credential, Drive service and folder cache held in static fields of MainActivity, so an account
 * must be selected on the credential and the service rebuilt before any load starts. Navigation
 * keeps a stack of visited folders whose top is the folder on screen, with null standing for the
 * root. Each load goes through loadFileList to a LoadFilesTask, and loadView builds the screen
 * from a FileNameAdapter. Drive work runs in separate task objects that report back through the
 * TaskFinishedListener callbacks.
 */
package com.lanrevan.gdrivelite.activities;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.lanrevan.gdrivelite.AdCreator;
import com.lanrevan.gdrivelite.R;
import com.lanrevan.gdrivelite.common.Defaults;
import com.lanrevan.gdrivelite.common.Utils;
import com.lanrevan.gdrivelite.enums.FilterBy;
import com.lanrevan.gdrivelite.enums.SortBy;
import com.lanrevan.gdrivelite.network.NetworkBroadcastReceiver;
import com.lanrevan.gdrivelite.tasks.CreateFolderTask;
import com.lanrevan.gdrivelite.tasks.DeleteFileTask;
import com.lanrevan.gdrivelite.tasks.DownloadFileTask;
import com.lanrevan.gdrivelite.tasks.LoadFilesTask;
import com.lanrevan.gdrivelite.tasks.RenameFileTask;
import com.lanrevan.gdrivelite.tasks.SendFileTask;
import com.lanrevan.gdrivelite.tasks.TaskFinishedListener;
import com.lanrevan.gdrivelite.view.FileNameAdapter;
import com.lanrevan.gdrivelite.view.FilterByAdapter;
import com.lanrevan.gdrivelite.view.SortByAdapter;
import com.google.android.gms.ads.AdView;
import com.google.api.services.drive.model.File;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

public class FileListActivity extends Activity implements TaskFinishedListener, SearchView.OnQueryTextListener {
    /**
     * Request codes that let onActivityResult tell the account picker result apart from an
     * authorization result.
     */
    private static final int REQUEST_ACCOUNT_PICKER = 1;
    private static final int REQUEST_AUTHORIZATION = 2;

    /**
     * Item ids for the per-file context menu; onContextItemSelected dispatches on them.
     */
    private static final int MENU_ITEM_SEND = 1;
    private static final int MENU_ITEM_RENAME = 2;
    private static final int MENU_ITEM_DELETE = 3;
    private static final int MENU_ITEM_OPEN_FOLDER = 4;
    private static final int MENU_ITEM_OPEN = 5;

    private String defaultAccountName;
    private ListView listView;
    private SortBy currentSorting = SortBy.LastModified;
    private FilterBy currentFiltering = FilterBy.ShowAll;
    private AdView adView;
    private BroadcastReceiver mWifiStateChangedReceiver;
    private AlertDialog noConnectionDialog;
    /**
     * Folder on screen; null means the Drive root, which loadFileList queries as "root".
     */
    private File activeFolder = null;
    /**
     * Visited folders with the current one on top, e.g. [null, A, B] while inside B. The null
     * entry at the bottom marks the root, and loadParentFiles finishes the activity when it
     * reaches it.
     */
    private Stack<File> folderPath;
    /**
     * Files with an open or send download started, shared by both actions so one file never gets
     * two downloads at once from here.
     */
    private final Set<File> activeDownloadFiles = new HashSet<>();
    /**
     * List position to File for the whole loaded folder, replaced on each load that asks for it
     * and exposed through getActiveFileMap.
     */
    private final Map<Integer, File> activeFileMap = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();

        String title = intent.getStringExtra("title");
        defaultAccountName = intent.getStringExtra("account_name_identifier");
        setTitle(title);

        super.onCreate(savedInstanceState);

        folderPath = new Stack<>();

        // Credentials are created once and kept in MainActivity's static field, so returning to
        // this screen reuses them. If they still cannot be created, neither a load nor the account
        // picker is started.
        if(MainActivity.CREDENTIAL == null) {
            MainActivity.CREDENTIAL = Utils.initializeCredentials(this);
        }

        if(MainActivity.CREDENTIAL != null) {
            // A known account name lets the root load start at once. Without one, the user must
            // first pick an account, and the load happens in onActivityResult.
            if(defaultAccountName != null) {
                MainActivity.CREDENTIAL.setSelectedAccountName(defaultAccountName);
                MainActivity.SERVICE = Utils.getDriveService(MainActivity.CREDENTIAL);

                loadFileList(activeFolder, true, false);
            }
            else {
                startActivityForResult(MainActivity.CREDENTIAL.newChooseAccountIntent(), REQUEST_ACCOUNT_PICKER);
            }
        }
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // The list is filtered on every keystroke rather than on submit. Returning false leaves
        // the SearchView's default handling in place.
        Utils.filterFileListByName(this, newText);
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch(requestCode) {
            case REQUEST_ACCOUNT_PICKER:
            {
                // Any cancelled or empty result falls through to the same toast and an empty
                // adapter, which makes loadView show the no-items layout.
                if (resultCode == Activity.RESULT_OK && data != null && data.getExtras() != null) {
                    String accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                    if (accountName != null) {
                        // The picked account is saved as the default before the service is rebuilt
                        // for it, and the root is loaded with a push onto folderPath.
                        Defaults defaults = new Defaults(accountName);
                        Utils.insertDefaults(defaults, this);

                        MainActivity.CREDENTIAL.setSelectedAccountName(accountName);
                        MainActivity.SERVICE = Utils.getDriveService(MainActivity.CREDENTIAL);
                        defaultAccountName = accountName;

                        loadFileList(activeFolder, true, false);
                    } else {
                        Utils.showToast("Account is not selected", this);
                        loadView(new FileNameAdapter(this, new ArrayList<>(), new LinkedHashMap<>()), false);
                    }
                } else {
                    Utils.showToast("Account is not selected", this);
                    loadView(new FileNameAdapter(this, new ArrayList<>(), new LinkedHashMap<>()), false);
                }
            } break;

            case REQUEST_AUTHORIZATION:
            {
                if (resultCode == Activity.RESULT_OK) {
                    // The folder was pushed when its load first started, so it is not pushed again.
                    loadFileList(activeFolder, false, false);
                } else {
                    // Authorization was refused, so the user is sent back to choose an account.
                    startActivityForResult(MainActivity.CREDENTIAL.newChooseAccountIntent(), REQUEST_ACCOUNT_PICKER);
                }
            } break;
        }
    }

    private void createWifiListener() {
        // Only one receiver is kept and unregistered in onDestroy
        if(mWifiStateChangedReceiver != null) {
            return;
        }
        mWifiStateChangedReceiver = new NetworkBroadcastReceiver(this);
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(mWifiStateChangedReceiver, intentFilter);
    }

    private void loadFileList(File folder, boolean addFilesToPath, boolean refreshData) {
        // A null folder maps to the Drive alias "root". Only calls with addFilesToPath push
        // activeFolder, so callers must set activeFolder to the target folder before calling.
        String folderId = folder == null ? "root" : folder.getId();
        if(addFilesToPath) {
            folderPath.push(activeFolder);
        }

        List<File> cachedFiles = null;
        // The cached list is used only when no refresh was asked for, caching is on and this
        // folder id has an entry. Otherwise null is handed to the task.
        if(!refreshData && MainActivity.CACHE_ENABLED && MainActivity.FILE_CACHE.containsKey(folderId)) {
            cachedFiles = MainActivity.FILE_CACHE.get(folderId);
        }

        new LoadFilesTask(this, folderId, cachedFiles).loadFiles();
    }

    public void loadView(FileNameAdapter adapter, boolean addItemsToFileMap) {
        // An empty name list swaps in the no-items layout and skips all list setup. Both layouts
        // must still contain upFolderLabel and upFolderIcon, because those are looked up below
        // either way.
        if(adapter.getNames().isEmpty()) {
            setContentView(R.layout.no_items_layout);
        } else {
            setContentView(R.layout.file_names_layout);

            listView = findViewById(R.id.fileListView);
            // A plain tap opens the same context menu as a long press, so every action goes
            // through onCreateContextMenu.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
                    listView.showContextMenuForChild(view);
                }
            });

            registerForContextMenu(listView);

            try {
                adView = findViewById(R.id.adView);
            } catch (Exception e) {
                e.printStackTrace();
            }

            SearchView searchView = findViewById(R.id.search);
            searchView.setOnQueryTextListener(FileListActivity.this);
        }

        // An interstitial ad is prepared now and shown 5 seconds after each view load.
        AdCreator.getInstance().createInterstitialAd();
        new Handler().postDelayed(new Runnable() {
            public void run() {
                AdCreator.getInstance().showInterestitialAd();
            }
        }, 5000L);

        try {
            Thread.sleep(500);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The network receiver is registered 100 ms later. createWifiListener returns early once
        // one exists, so repeated loads do not add receivers.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                createWifiListener();
            }
        }, 100L);

        if(listView != null) {
            listView.setAdapter(adapter);
        }
        // When asked, the full position-to-file map is copied from the adapter and the filter is
        // reset to ShowAll, so the stored filter matches a freshly loaded list.
        if(addItemsToFileMap) {
            activeFileMap.clear();
            activeFileMap.putAll(adapter.getFileMap());
            setCurrentFiltering(FilterBy.ShowAll);
        }

        final TextView textView = findViewById(R.id.upFolderLabel);
        textView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                loadParentFiles();
            }
        });
        // The header shows "GDrive Files" at the root and the folder's name elsewhere. Tapping the
        // label or the icon goes up one level.
        textView.setText(activeFolder == null ? "GDrive Files" : activeFolder.getName());

        ImageView imageView = findViewById(R.id.upFolderIcon);
        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                loadParentFiles();
            }
        });
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenuInfo menuInfo) {
        AdapterContextMenuInfo info = (AdapterContextMenuInfo) menuInfo;
        FileNameAdapter adapter = (FileNameAdapter) listView.getAdapter();
        // The row is resolved through the adapter's own position map, so that map must match what
        // the list currently displays.
        File file = adapter.getFileMap().get(info.position);
        String name = file.getName();

        menu.setHeaderTitle(name);

        // Folders get only Open. Files get Open if a copy with the same name already sits in the
        // app's cache directory, otherwise "Download and Open", and both share MENU_ITEM_OPEN.
        // Example: a cached "report.pdf" shows Open, Send, Rename, Delete.
        if(file.getMimeType().equals("application/vnd.google-apps.folder")) {
            menu.add(Menu.NONE, MENU_ITEM_OPEN_FOLDER, Menu.NONE, "Open");
        } else {
            java.io.File downloadFile = new java.io.File(this.getCacheDir(), name);

            if(downloadFile.exists()) {
                menu.add(Menu.NONE, MENU_ITEM_OPEN, Menu.NONE, "Open");
            } else {
                menu.add(Menu.NONE, MENU_ITEM_OPEN, Menu.NONE, "Download and Open");
            }

            menu.add(Menu.NONE, MENU_ITEM_SEND, Menu.NONE, "Send");
        }

        menu.add(Menu.NONE, MENU_ITEM_RENAME, Menu.NONE, "Rename");
        menu.add(Menu.NONE, MENU_ITEM_DELETE, Menu.NONE, "Delete");
    }

    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {
        AdapterContextMenuInfo info = (AdapterContextMenuInfo) menuItem.getMenuInfo();
        FileNameAdapter adapter = (FileNameAdapter) listView.getAdapter();
        // The file is looked up again from the clicked position. Rename and delete receive only
        // the name and position, not the File.
        File file = adapter.getFileMap().get(info.position);
        String name = file.getName();

        switch (menuItem.getItemId()) {
            case MENU_ITEM_OPEN_FOLDER: {
                openFolder(file);
            } break;

            case MENU_ITEM_OPEN: {
                openFile(file);
            } break;

            case MENU_ITEM_SEND: {
                sendFile(file);
            } break;

            case MENU_ITEM_RENAME: {
                renameFile(name, info.position);
            } break;

            case MENU_ITEM_DELETE: {
                deleteFileFromDrive(name, info.position);
            } break;
        }

        return super.onOptionsItemSelected(menuItem);
    }

    private void openFolder(File file) {
        // The chosen folder becomes active before loading so that loadFileList pushes it onto
        // folderPath.
        activeFolder = file;
        loadFileList(activeFolder, true, false);
    }

    private void openFile(File file) {
        // Nothing is started if this File is already in the download set. The set is exposed via
        // getActiveDownloadFiles, and entries are never removed here.
        if(!activeDownloadFiles.contains(file)) {
            activeDownloadFiles.add(file);
            new DownloadFileTask(this, file).downloadFile();
        }
    }

    private void sendFile(File file) {
        if(!activeDownloadFiles.contains(file)) {
            activeDownloadFiles.add(file);
            new SendFileTask(this, file).sendFile();
        }
    }

    private void renameFile(String fileName, int filePosition) {
        final String fullName = fileName;
        final int position = filePosition;
        final Dialog dialog = new Dialog(this);

        dialog.setContentView(R.layout.rename_file_layout);
        dialog.setTitle("Rename document");

        final EditText editText = dialog.findViewById(R.id.file_name_field);
        editText.setText(fileName);

        Button okButton = dialog.findViewById(R.id.ok_button);
        okButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The input is trimmed, and the task runs only for a non-empty name that differs
                // from the old one. Example: " notes.txt " with old name "notes.txt" trims to the
                // same name, so the dialog just closes.
                String newName = editText.getText().toString().trim();
                if(newName.length() != 0 && !newName.equals(fullName)) {
                    new RenameFileTask(FileListActivity.this, position, newName).renameFile();
                }

                dialog.dismiss();
            }
        });

        Button dialogCancelButton = dialog.findViewById(R.id.cancel_button);
        dialogCancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });
        dialog.show();

        // The keyboard request is posted 100 ms after show(), so it targets the field of a dialog
        // that is already on screen.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
            }
        }, 100L);
    }

    private void createNewFolder() {
        final Dialog dialog = new Dialog(this);

        // The rename layout is reused with its label changed. The folder is created in
        // activeFolder, which is null at the root.
        dialog.setContentView(R.layout.rename_file_layout);
        dialog.setTitle("Create new folder");

        final EditText editText = dialog.findViewById(R.id.file_name_field);

        TextView textView = dialog.findViewById(R.id.new_name_label);
        textView.setText("Enter folder name:");

        Button okButton = dialog.findViewById(R.id.ok_button);
        okButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Names that are blank after trimming close the dialog without creating anything.
                String newFolderName = editText.getText().toString().trim();
                if(newFolderName.length() != 0) {
                    new CreateFolderTask(FileListActivity.this, newFolderName, activeFolder).createFolder();
                }

                dialog.dismiss();
            }
        });

        Button dialogCancelButton = dialog.findViewById(R.id.cancel_button);
        dialogCancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });
        dialog.show();

        new Handler().postDelayed(() -> {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }, 100L);
    }

    private void deleteFileFromDrive(String fileName, int filePosition) {
        final int finalFilePosition = filePosition;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(android.R.drawable.ic_menu_delete);
        builder.setTitle("Delete document");
        builder.setMessage("Do you really want to delete \"" + fileName + "\"?");
        // Only the Delete button starts the task. Cancel has no listener and just closes the
        // dialog.
        builder.setPositiveButton("Delete",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        new DeleteFileTask(FileListActivity.this, finalFilePosition).deleteFile();
                    }
                });

        builder.setNegativeButton("Cancel", null);
        builder.create().show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.file_list_menu, menu);
        return true;
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        if(menu != null) {
            MenuItem item = menu.findItem(R.id.menu_create_folder);
            // Creating a folder is allowed only while the list shows all items or only folders.
            item.setEnabled(FilterBy.Folders.equals(currentFiltering) || FilterBy.ShowAll.equals(currentFiltering));
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;

        if (item.getItemId() == R.id.menu_refresh_files) {
            // Refresh reloads the current folder from Drive, bypassing the cache, and does not
            // push it onto folderPath.
            loadFileList(activeFolder, false, true);
            result = true;
        }
        else if(item.getItemId() == R.id.menu_filter_by) {
            openFilterByDialog();
            result = true;
        }
        else if(item.getItemId() == R.id.menu_sort_by) {
            openSortByDialog();
            result = true;
        }
        else if(item.getItemId() == R.id.menu_create_folder) {
            createNewFolder();
            result = true;
        }

        return result;
    }

    private void openSortByDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.sort_by_layout);
        dialog.setTitle("Sort by");

        ListView sortByListView = dialog.findViewById(R.id.sort_by_listView);
        List<String> sortBy = new ArrayList<>();
        // The list order must match SortBy.getPosition, because that position selects the checked
        // row below.
        sortBy.add(SortBy.LastModified.getDescription());
        sortBy.add(SortBy.Title.getDescription());
        sortBy.add(SortBy.Extension.getDescription());

        SortByAdapter sortByAdapter = new SortByAdapter(FileListActivity.this, sortBy);
        sortByListView.setAdapter(sortByAdapter);
        sortByListView.setItemsCanFocus(true);
        sortByListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        sortByListView.setItemChecked(currentSorting.getPosition(), true);
        sortByListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String sortByString = parent.getAdapter().getItem(position).toString();
                // The clicked description is mapped back to its enum, falling back to LastModified
                // when none matches. The new sorting is stored before Utils.sortFileListBy runs,
                // so anything it reads through getCurrentSorting is already updated.
                SortBy sortBy = SortBy.getSortByDescription(sortByString);
                if (sortBy == null) {
                    sortBy = SortBy.LastModified;
                }

                setCurrentSorting(sortBy);
                Utils.sortFileListBy(FileListActivity.this);
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    private void openFilterByDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.filter_by_layout);
        dialog.setTitle("Filter by");

        ListView filterByListView = dialog.findViewById(R.id.filter_by_listView);
        List<String> filterBy = new ArrayList<>();
        // Seven options in the order FilterBy.getPosition must follow for the checked row to be
        // right.
        filterBy.add(FilterBy.ShowAll.getDescription());
        filterBy.add(FilterBy.Folders.getDescription());
        filterBy.add(FilterBy.Spreadsheets.getDescription());
        filterBy.add(FilterBy.TextDocuments.getDescription());
        filterBy.add(FilterBy.Pdf.getDescription());
        filterBy.add(FilterBy.Images.getDescription());
        filterBy.add(FilterBy.Audios.getDescription());

        FilterByAdapter filterByAdapter = new FilterByAdapter(FileListActivity.this, filterBy);
        filterByListView.setAdapter(filterByAdapter);
        filterByListView.setItemsCanFocus(true);
        filterByListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        filterByListView.setItemChecked(currentFiltering.getPosition(), true);
        filterByListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String filterByString = parent.getAdapter().getItem(position).toString();
                // An unmatched description falls back to ShowAll. As with sorting, the state is
                // stored before Utils.filterFileListBy is given this activity.
                FilterBy filterBy = FilterBy.getFilterByDescription(filterByString);
                if (filterBy == null) {
                    filterBy = FilterBy.ShowAll;
                }

                setCurrentFiltering(filterBy);
                Utils.filterFileListBy(FileListActivity.this);
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    public void setCurrentSorting(SortBy currentSorting) {
        this.currentSorting = currentSorting;
    }

    public SortBy getCurrentSorting() {
        return currentSorting;
    }

    public void setCurrentFiltering(FilterBy currentFiltering) {
        this.currentFiltering = currentFiltering;
    }

    public FilterBy getCurrentFiltering() {
        return currentFiltering;
    }

    public ListView getListView() {
        return listView;
    }

    public Set<File> getActiveDownloadFiles() {
        return activeDownloadFiles;
    }

    public Map<Integer, File> getActiveFileMap() {
        return activeFileMap;
    }

    @Override
    public void onTaskFinished() {
        try {
            getNoConnectionDialog().dismiss();
            Utils.showAd(adView, this);

            AdCreator.getInstance().createInterstitialAd();
            new Handler().postDelayed(() -> AdCreator.getInstance().showInterestitialAd(), 5000L);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes up one folder, and the activity finishes only from the root.
        loadParentFiles();
    }

    @Override
    public void onActivityFinished() {
        // Returns to MainActivity with an EXIT extra. FLAG_ACTIVITY_CLEAR_TOP closes the
        // activities above MainActivity if it is already in the task.
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("EXIT", true);
        startActivity(intent);
    }

    private void loadParentFiles() {
        try {
            // Top of the stack is the folder on screen. A null top means the root, so the activity
            // finishes. Otherwise it pops and shows the new top, e.g. [null, A, B] becomes [null,
            // A] with A active. Sorting resets to LastModified. An empty stack makes get(-1)
            // throw, and the catch also finishes.
            File folder = folderPath.get(folderPath.size() - 1);
            if(folder == null) {
                finish();
            } else {
                folderPath.pop();
                activeFolder = folderPath.get(folderPath.size() - 1);
                currentSorting = SortBy.LastModified;
                loadFileList(activeFolder, false, false);
            }

        } catch (Exception e) {
            finish();
        }
    }

    public AlertDialog getNoConnectionDialog() {
        // Created on first use and then reused, so onResume and onTaskFinished show and dismiss
        // the same dialog.
        if(noConnectionDialog == null) {
            noConnectionDialog = Utils.CreateNoConnectionDialog(this, this);
        }

        return noConnectionDialog;
    }

    @Override
    protected void onDestroy() {
        try {
            // The ad view and the network receiver are released here, since loadView only ever
            // registers one receiver.
            if(adView != null) {
                adView.destroy();
            }

            if(mWifiStateChangedReceiver != null) {
                unregisterReceiver(mWifiStateChangedReceiver);
            }

            super.onDestroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The isShowing check stops a second show when the activity resumes while the dialog is
        // already up.
        if(!Utils.isNetworkAvailable(getApplicationContext()) && !getNoConnectionDialog().isShowing()) {
            getNoConnectionDialog().show();
        }
    }

    @Override
    public Activity getOwner() {
        return this;
    }
}
