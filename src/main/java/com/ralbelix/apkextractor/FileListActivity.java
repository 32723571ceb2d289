package com.ralbelix.apkextractor;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.ralbelix.apkextractor.adapter.ExplorerAdapter;
import com.ralbelix.apkextractor.utils.ApkInfo;
import com.ralbelix.apkextractor.model.FileItem;
import com.ralbelix.apkextractor.model.FileListWrapper;
import com.ralbelix.apkextractor.task.FileListTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A folder browser that starts at the saved "current_path". The menu can store the folder being
 * shown as the new extraction path.
 */
public class FileListActivity extends BaseActivity implements View.OnClickListener {

    private ListView fileListView;
    private List<FileItem> fileItemList;
    private ExplorerAdapter explorerAdapter;
    private boolean isPicker = false;
    private boolean forwardHistory;
    private File currentFile;
    private SharedPreferences pref;
    private File selectedItemOnTop;

    private void resetState() {
    }

    /**
     * The start folder comes from the preference alone; savedInstanceState is not read here.
     */
    private void initCurrentDir(Bundle savedInstanceState) {
        // Start in the last saved folder
        String defaultPath = Environment.getExternalStorageDirectory().toString() + "/APK_Extractor";
        String directory_path = pref.getString("current_path", defaultPath);
        currentFile = new File(directory_path);
    }

    private void onFileSelected(File file) {
        // Folders and access-denied files are ignored here. Folders are routed through openItem
        // instead.
        if (!ApkInfo.isAccessDenied(file) && !file.isDirectory()) {
            if (isPicker) {
                returnPickedFile(file);
                return;
            }
            openFile(file);
        }
    }

    private void openFile(File file) {
        Intent intent = new Intent();
        intent.setAction(android.content.Intent.ACTION_VIEW);
        // From Android 7.0 a file Uri may not leave the app, so the file goes through FileProvider.
        Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? FileProvider.getUriForFile(this, "com.ralbelix.apkextractor.fileprovider", file) : Uri.fromFile(file);
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(uri.toString()));
        intent.setDataAndType(uri, mimeType == null ? "*/*" : mimeType);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(intent, getString(R.string.open_using)));
    }

    private void returnPickedFile(File file) {
    }

    private void showCreateFolderDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.create_folder));
        final EditText input = new EditText(this);
        input.setHint(getString(R.string.enter_folder_name));
        input.setSingleLine();
        builder.setView(input);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Editable value = input.getText();
                // The list is reloaded only when the folder was created.
                if (ApkInfo.createFolder(currentFile.getAbsolutePath(), value)) {
                    navigateTo(currentFile);
                }
            }
        });
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    private void navigateUp() {
        // At the root this closes the screen. Otherwise the parent is loaded with the current
        // folder passed along so it can be selected there.
        if (ApkInfo.isRoot(currentFile)) {
            finish();
        } else {
            loadDirectory(currentFile.getParentFile(), currentFile);
        }
    }

    /**
     * Initialize the list
     */
    private void setupList() {
        // Get the list view
        fileListView = findViewById(R.id.folder_list);
        // Create the adapter
        explorerAdapter = new ExplorerAdapter(this, fileItemList);
        // The adapter is bound to fileItemList itself. updateFileList clears and refills that same
        // list rather than replacing it.
        fileListView.setAdapter(explorerAdapter);

        // Set up the filter for type ahead search
        fileListView.setTextFilterEnabled(true);

        fileListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (fileListView.isClickable()) {
                    FileItem item = (FileItem) fileListView.getAdapter().getItem(position);
                    openItem(item.getFile());
                }
            }
        });
        // Set up the context menu
        registerForContextMenu(fileListView);
    }

    public void navigateTo(File target) {
        loadDirectory(target, null);
    }

    /**
     * currentFile changes only here, after a load completes. A skipped or failed load leaves the
     * previous folder in place.
     */
    public synchronized void updateFileList(File folder, FileListWrapper files) {
        this.currentFile = folder;
        List<FileItem> fileList = files.getFiles();

        files.isChecked();
        fileItemList.clear();
        fileItemList.addAll(fileList);

        // Notify the data set of change
        explorerAdapter.notifyDataSetChanged();

        // Set the selection
        // If we are going back, select the last folder
        if (selectedItemOnTop != null && forwardHistory) {
            // The lookup relies on FileItem equality for an item built from a path. When nothing
            // matches, the selection is left as is.
            int fileIndex = fileItemList.indexOf(new FileItem(selectedItemOnTop.getAbsolutePath()));
            // If found, set
            if (fileIndex >= 0) {
                fileListView.setSelection(fileIndex);
            }
        } else {
            fileListView.setSelection(0);
        }
        ActionBar ab = getSupportActionBar();
        // The title is the filesystem label when there is no parent, the full path at a root, and
        // the folder name otherwise.
        ab.setTitle(currentFile.getParentFile() == null ? getString(R.string.filesystem)
                : ApkInfo.isRoot(currentFile) ? currentFile.getAbsolutePath() : currentFile.getName());
        ab.setDisplayHomeAsUpEnabled(true);
    }

    public void loadDirectory(File folder, File selectedFile) {
        // Missing, non-directory or access-denied targets are ignored, so the current listing
        // stays.
        if (!folder.isDirectory() || ApkInfo.isAccessDenied(folder)) {
            return;
        }

        // Remember the folder we came from so it can be selected
        if (selectedFile != null) {
            // The folder to highlight is recorded before the asynchronous load starts, so
            // updateFileList can find it.
            selectedItemOnTop = new File(selectedFile.getAbsolutePath());
        } else {
            selectedItemOnTop = null;
        }
        forwardHistory = selectedFile != null;
        // Load the new list
        new FileListTask(this).execute(folder);
    }

    void openItem(File file) {
        if (ApkInfo.isAccessDenied(file)) {
            new AlertDialog.Builder(FileListActivity.this).setTitle(getString(R.string.access_denied)).setMessage(getString(R.string.cant_open_dir, file.getName())).show();
        } else if (file.isDirectory()) {
            navigateTo(file);
        } else {
            onFileSelected(file);
        }
    }

    @Override
    public void onBackPressed() {
        if (ApkInfo.isRoot(currentFile)) {
            finish();
        } else {
            navigateUp();
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.add_new_folder) {
            showCreateFolderDialog();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        pref = getSharedPreferences("app_pref", MODE_PRIVATE);
        // pref must be assigned before initCurrentDir, which reads it.
        initCurrentDir(savedInstanceState);
        // Create the file item list
        fileItemList = new ArrayList<FileItem>();
        // Set up the list view
        setupList();
        // This must come after setupList, because the load result is written into the adapter's
        // list.
        navigateTo(currentFile);
        findViewById(R.id.add_new_folder).setOnClickListener(this);
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(isPicker ? R.menu.picker_options_menu : R.menu.options_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home navigates without closing. Choosing the folder saves it as the extraction path and
        // then closes. Cancel sets RESULT_CANCELED and then closes.
        switch (item.getItemId()) {
            case android.R.id.home:
                navigateUp();
                return true;
            case R.id.menu_newfolder:
                pref.edit().putString("current_path", currentFile.getAbsolutePath()).apply();
                break;
            case R.id.menu_cancel:
                setResult(RESULT_CANCELED);
                break;
            default:
                super.onOptionsItemSelected(item);
                return true;
        }
        finish();
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (resetOnResume) {
            resetOnResume = false;

            // Reset the state
            resetState();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // The folder is saved as a path string under "current-dir".
        savedInstanceState.putSerializable("current-dir", currentFile.getAbsolutePath());

    }

}
