package com.lanrevan.gdrivelite.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lanrevan.gdrivelite.AdCreator;
import com.lanrevan.gdrivelite.Constants;
import com.lanrevan.gdrivelite.IFragmentDetails;
import com.lanrevan.gdrivelite.R;
import com.lanrevan.gdrivelite.activities.MainActivity;
import com.lanrevan.gdrivelite.common.Defaults;
import com.lanrevan.gdrivelite.common.Utils;
import com.lanrevan.gdrivelite.enums.FilterBy;
import com.lanrevan.gdrivelite.enums.SortBy;
import com.lanrevan.gdrivelite.network.INetworkListener;
import com.lanrevan.gdrivelite.network.NetworkBroadcastReceiver;
import com.lanrevan.gdrivelite.tasks.DeleteFileTask;
import com.lanrevan.gdrivelite.tasks.DownloadFileTask;
import com.lanrevan.gdrivelite.tasks.LoadFilesTask;
import com.lanrevan.gdrivelite.tasks.RenameFileTask;
import com.lanrevan.gdrivelite.tasks.SendFileTask;
import com.lanrevan.gdrivelite.view.FileNameAdapter;
import com.lanrevan.gdrivelite.view.IBackHandlerInterface;
import com.google.android.gms.ads.AdView;
import com.google.api.services.drive.model.File;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

/**
 * Contains the list of files of the active folder,
 * has two variant depending on the file list content(empty or not).
 */
public class FileListFragment extends Fragment implements INetworkListener, SearchView.OnQueryTextListener, IFragmentDetails {
    /**
     * Defaults used until the user picks a sort or filter. loadView resets filtering to ShowAll on
     * each new document.
     */
    private SortBy currentSorting = SortBy.LastModified;
    private FilterBy currentFiltering = FilterBy.ShowAll;
    private AlertDialog noConnectionDialog;
    private BroadcastReceiver mWifiStateChangedReceiver;
    private ListView listView;
    /**
     * Navigation history whose top is the current folder. The bottom entry is null, which stands
     * for the Drive root.
     */
    private Stack<File> folderPath;
    private File activeFolder = null;
    private final Set<File> activeDownloadFiles = new HashSet<>();
    /**
     * Maps ListView position to File for the last loaded document.
     */
    private final Map<Integer, File> activeFileMap = new HashMap<>();
    private AdView adView;
    protected IBackHandlerInterface backHandlerInterface;
    private Activity activity;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.file_names_layout, container, false);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Store the host now because getOwnerActivity and the dialogs use it.
        activity = (Activity) context;
        try {
            // Rethrown with a message naming the interface the host activity must implement.
            backHandlerInterface = (IBackHandlerInterface) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Hosting activity must implement BackHandlerInterface");
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Defaults defaults = Utils.initializeDefaults(activity);
        Utils.updateTitle(activity, defaults.getAppTitle());
        Utils.updateToolbarTheme(activity);
        getActivity().invalidateOptionsMenu();
        // The stack is made with the first view, whose loadFileList pushes activeFolder, null at
        // first, as the root marker. A view made anew after Back keeps the path and reloads the
        // open folder without pushing it again.
        boolean firstView = folderPath == null;
        if (firstView)
            folderPath = new Stack<>();
        loadFileList(activeFolder, firstView, false);

    }

    /**
     * Is called when fragments becomes visible to the users and it's running.
     */
    @Override
    public void onStart() {
        super.onStart();
        backHandlerInterface.setSelectedFragment(this);
    }

    /**
     * Listener for searchViewItem, is called when text is ready to filter
     *
     * @param newText the text which the user typed
     * @return true if normal action is taken, false otherwise
     */
    @Override
    public boolean onQueryTextChange(String newText) {
        // Filters on every keystroke. Returning false leaves SearchView's default handling in
        // place.
        Utils.filterFileListByName(this, newText);
        return false;
    }

    /**
     * Register a network or wifi switch listener.
     */
    private void createWifiListener() {
        // loadView calls this for every listing; one receiver is kept and unregistered in onDestroy.
        if (mWifiStateChangedReceiver != null)
            return;
        mWifiStateChangedReceiver = new NetworkBroadcastReceiver(this);
        activity.registerReceiver(mWifiStateChangedReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * Loads the files contained in a folder, taking them from the cache when it is allowed
     */
    public void loadFileList(File folder, boolean addToPath, boolean ignoreCache) {
        // The folder id, or "root" for the top level, is both the load key and the FILE_CACHE key.
        String folderName = folder == null ? "root" : folder.getId();

        // Callers set activeFolder to the target before calling, so the pushed entry is the folder
        // being opened. loadParentFiles passes false because it has already popped.
        if (addToPath)
            folderPath.push(activeFolder);
        // Stays null unless the cache is enabled, not bypassed, and holds this folder.
        List<File> fileList = null;
        if (!ignoreCache && MainActivity.CACHE_ENABLED) {
            if (MainActivity.FILE_CACHE.containsKey(folderName)) {
                fileList = MainActivity.FILE_CACHE.get(folderName);
            }
        }
        new LoadFilesTask(this, folderName, fileList).loadFiles();
    }

    /**
     * Loads the layout with the list of files
     *
     * @param adapter       list of names, ListView adapter
     * @param isNewDocument resets the active file map and the filtering
     */
    public void loadView(FileNameAdapter adapter, boolean isNewDocument) {
        RelativeLayout fileListScrollViewLayout = getView().findViewById(R.id.fileListScrollView);
        RelativeLayout noItemsViewLayout = getView().findViewById(R.id.noItemsView);
        /**
         * if no items are found this layout is shown with a folder icon and the current folder name
         * default text is "GDrive Files" when there is no active folder.
         */
        if (adapter.getNames().isEmpty()) {
            fileListScrollViewLayout.setVisibility(View.GONE);
            noItemsViewLayout.setVisibility(View.VISIBLE);
            TextView upFolderText = getView().findViewById(R.id.noItemsUpFolderLabel);
            upFolderText.setOnClickListener( (View view) -> loadParentFiles());
            upFolderText.setText(activeFolder != null ? activeFolder.getName() : "GDrive Files");
            ImageView upFolderIcon = getView().findViewById(R.id.noItemsUpFolderIcon);
            upFolderIcon.setOnClickListener(view -> loadParentFiles());
        } else {
            fileListScrollViewLayout.setVisibility(View.VISIBLE);
            noItemsViewLayout.setVisibility(View.GONE);
            // listView is assigned only in this branch. If the first folder loaded is empty, it
            // stays null and no adapter is set below.
            listView = getView().findViewById(R.id.fileListView);
            // A plain tap opens the same context menu as a long press.
            listView.setOnItemClickListener((parent, view, position, id) ->
                    listView.showContextMenuForChild(view));
            registerForContextMenu(listView);
            try {
                adView = getView().findViewById(R.id.adView);
            } catch (Exception e) {
                e.printStackTrace();
            }
            SearchView mSearchView = getView().findViewById(R.id.search);
            mSearchView.setOnQueryTextListener(this);
            TextView upFolderText = getView().findViewById(R.id.upFolderLabel);
            upFolderText.setOnClickListener(view -> loadParentFiles());
            upFolderText.setText(activeFolder != null ? activeFolder.getName() :"GDrive Files");
            ImageView upFolderIcon = getView().findViewById(R.id.upFolderIcon);
            upFolderIcon.setOnClickListener(view -> loadParentFiles());
        }

        AdCreator.getInstance().createInterstitialAd();
        //shows an interstitial ad after 5 seconds since page was loaded.
        new Handler().postDelayed(() -> AdCreator.getInstance().showInterestitialAd(), 5*1000);

        try {
            Thread.sleep(500);
        } catch (Exception e) {
            e.printStackTrace();
        }
        //Wi-Fi status receiver
        new Handler().postDelayed(this::createWifiListener, 100);

        if (listView != null) {
            listView.setAdapter(adapter);
        }

        // A new document replaces the position-to-file map with the adapter's map and clears any
        // filter.
        if (isNewDocument) {
            activeFileMap.clear();
            activeFileMap.putAll(adapter.getFileMap());
            this.setCurrentFiltering(FilterBy.ShowAll);
        }
    }

    /**
     * When user presses for a while in any of file names it calls this function with some properties that describe each list item
     * @param menu contextual item on the current pressed file
     * @param v the pressed view
     * @param menuInfo A filetype descriptor used to identify which file name have the user long pressed
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Get the position of selected item
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        FileNameAdapter fileArrayAdapter = (FileNameAdapter) this.listView.getAdapter();
        // Positions are looked up in the adapter's map; if nothing is mapped, no menu is shown.
        File selectedFile = fileArrayAdapter.getFileMap().get(info.position);
        if (selectedFile == null)
            return;
        String fileName = selectedFile.getName();
        menu.setHeaderTitle(fileName);

        /**depending if is a folder or a file, we'll show an option either open or download and open*/
        if (selectedFile.getMimeType().equals("application/vnd.google-apps.folder")) {
            menu.add(Menu.NONE, Constants.CONTEXT_MENU_OPEN_FOLDER_ITEM, Menu.NONE, "Open");
        } else {
            java.io.File downloadedFile = new java.io.File(getOwnerActivity().getCacheDir(), fileName);
            if (downloadedFile.exists()) {
                menu.add(Menu.NONE, Constants.CONTEXT_MENU_DOWNLOAD_AND_OPEN_ITEM, Menu.NONE, "Open");
            } else {
                menu.add(Menu.NONE, Constants.CONTEXT_MENU_DOWNLOAD_AND_OPEN_ITEM, Menu.NONE, "Download and Open");
            }
            menu.add(Menu.NONE, Constants.CONTEXT_MENU_SEND_ITEM, Menu.NONE, "Send");
        }
        menu.add(Menu.NONE, Constants.CONTEXT_MENU_RENAME_ITEM, Menu.NONE, "Rename");
        menu.add(Menu.NONE, Constants.CONTEXT_MENU_DELETE_ITEM, Menu.NONE, "Delete");
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Get the position of the pressed item
        AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        FileNameAdapter fileArrayAdapter = (FileNameAdapter) this.listView.getAdapter();

        // Resolved by position from the same map that built the menu.
        File selectedFile = fileArrayAdapter.getFileMap().get(menuInfo.position);
        String fileName = selectedFile.getName();
        switch (item.getItemId()) {
            case Constants.CONTEXT_MENU_SEND_ITEM: //case for send
                sendFile(selectedFile);
                break;
            case Constants.CONTEXT_MENU_RENAME_ITEM://case for rename
                renameFile(fileName, menuInfo.position);
                break;
            case Constants.CONTEXT_MENU_DELETE_ITEM://case for delete
                deleteFileFromDrive(fileName, menuInfo.position);
                break;
            case Constants.CONTEXT_MENU_OPEN_FOLDER_ITEM://case for open
                openFolder(selectedFile);
                break;
            case Constants.CONTEXT_MENU_DOWNLOAD_AND_OPEN_ITEM://case for downloadAndOpen
                openFile(selectedFile);
                break;
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Loads the folder and it content when the user presses the name
     * @param selectedFolder current selected folder
     */
    private void openFolder(File selectedFolder)
    {
        activeFolder = selectedFolder;
        loadFileList(activeFolder, true, false);
    }

    /**
     * Downloads a file using a given path
     * @param selectedFile current selected file, in this case it can be any other file different than folder
     */
    private void openFile(File selectedFile)
    {
        // While a file is in activeDownloadFiles, further open or send requests for it are
        // ignored. The set is shared with sendFile, so one blocks the other.
        if(!activeDownloadFiles.contains(selectedFile)) {
            activeDownloadFiles.add(selectedFile);
            new DownloadFileTask(this, selectedFile).downloadFile();
        }
    }

    /**
     * Sends a file to another person
     * @param selectedFile current selected file, in this case it can be any other file different than folder
     */
    private void sendFile(File selectedFile) {
        if (!activeDownloadFiles.contains(selectedFile)) {
            activeDownloadFiles.add(selectedFile);
            new SendFileTask(this, selectedFile).sendFile();
        }
    }

    /**
     * Renames the file with a new given name
     * @param fileName old file name
     * @param position Position of current file on the ListView
     */
    private void renameFile(String fileName, final int position) {
        final String oldFileName = fileName;
        final Dialog dialog = new Dialog(getOwnerActivity());
        dialog.setContentView(R.layout.rename_file_layout);
        dialog.setTitle("Rename document");
        final EditText fileNameField = dialog.findViewById(R.id.file_name_field);
        fileNameField.setText(fileName);
        Button okButton = dialog.findViewById(R.id.ok_button);
        okButton.setOnClickListener(view -> {
            String newFileName = fileNameField.getText().toString().trim();
            // Trimmed input. Empty or unchanged names start no task, and the dialog closes either
            // way.
            if (newFileName.length() != 0 && !newFileName.equals(oldFileName))
            {
                new RenameFileTask(this, position, newFileName).renameFile();
            }
            dialog.dismiss();
        });
        Button cancelButton = dialog.findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(view -> dialog.dismiss());
        dialog.show();
        // The keyboard is requested 100 ms after show().
        new Handler().postDelayed(() -> {
            InputMethodManager imm = (InputMethodManager) getOwnerActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(fileNameField, InputMethodManager.SHOW_IMPLICIT);
        }, 100);

    }

    /**
     * Erases the file from the Google Drive Account.
     * @param fileName selected file on the ListView
     * @param position Position of current file on the ListView
     */
    private void deleteFileFromDrive(String fileName, final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getOwnerActivity(), R.style.GDriveLiteDialogTheme);
        builder.setIcon(android.R.drawable.ic_menu_delete);
        builder.setTitle("Delete document");
        builder.setMessage("Do you really want to delete \"" + fileName + "\"?");
        // The delete task runs only on confirmation; Cancel just closes the dialog.
        builder.setPositiveButton("Delete", (dialog, which) -> new DeleteFileTask(FileListFragment.this, position).deleteFile());
        builder.setNegativeButton("Cancel", null);
        builder.create().show();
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

    public File getActiveFolder() {
        return activeFolder;
    }

    /**
     * Loads the upper folders on the file structure
     */
    public void loadParentFiles() {
        try {
            // A null top means the root is showing, so going up exits the app.
            if (folderPath.get(folderPath.size() - 1) == null)
                Utils.exitApp(getOwnerActivity());
            else {
                // Pop the current folder; the new top is its parent and is loaded without another
                // push. Sorting goes back to LastModified.
                folderPath.pop();
                activeFolder =  folderPath.get(folderPath.size()-1);
                currentSorting = SortBy.LastModified;
                loadFileList(activeFolder, false, false);
            }
        } catch (Exception ex) {
            Utils.exitApp(getOwnerActivity());
        }
    }

    public AlertDialog getNoConnectionDialog() {
        // Created once and reused, so isShowing checks refer to a single dialog.
        if (noConnectionDialog == null)
            noConnectionDialog = Utils.CreateNoConnectionDialog(activity, this);
        return noConnectionDialog;
    }

    @Override
    public void onDestroy() {
        try {
            if (adView != null)
                adView.destroy();
            if (mWifiStateChangedReceiver != null)
                activity.unregisterReceiver(mWifiStateChangedReceiver);
            super.onDestroy();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * To handle when fragment is going to be visible to the user
     */
    @Override
    public void onResume() {
        super.onResume();
        // The no-connection dialog is shown only when offline and not already on screen.
        if (!Utils.isNetworkAvailable(activity.getApplicationContext()) && !getNoConnectionDialog().isShowing()) {
            getNoConnectionDialog().show();
        } else {
            LocalBroadcastManager.getInstance(activity).registerReceiver(mWifiStateChangedReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(mWifiStateChangedReceiver);
    }

    @Override
    public void onNetworkAvailable() {
        try {
            // Back online: close the dialog, show the banner and schedule an interstitial 5000 ms
            // later. Errors are only printed.
            getNoConnectionDialog().dismiss();
            Utils.showAd(adView, activity);

            AdCreator.getInstance().createInterstitialAd();
            //shows an interstitial ad after 5 seconds.
            new Handler().postDelayed(() -> AdCreator.getInstance().showInterestitialAd(), 5*1000);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public Activity getOwnerActivity() {
        return activity;
    }

    @Override
    public void onActivityFinished() {
        activity.finish();
    }

    @Override
    public void onNetworkUnAvailable() {
        // Rechecks connectivity before showing, so a stale broadcast does not open the dialog
        // while online.
        if (!getNoConnectionDialog().isShowing() && !Utils.isNetworkAvailable(getOwnerActivity())) {
            getNoConnectionDialog().show();
        }
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Filtering already happens on each text change, so submit does nothing more.
        return false;
    }

    @Override
    public Fragment getFragmentOwner() {
        return this;
    }

    @Override
    public String getName() {
        return "FileListFragment";
    }
}
