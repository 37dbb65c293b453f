/*
 * Browses the Dropbox folder named by the EXTRA_PATH extra. onCreate sets up the list and its
 * click handler. DropboxActivity calls loadData on each resume once a client exists;
 * ListFolderTask then lists the folder off the main thread and refills files and the adapter in
 * the same order, so a tapped position maps to its Metadata. Tapping a folder stacks another
 * FilesActivity for that folder's lower-case path, and tapping a text or Word file runs
 * DownloadFileTask, which writes it to local storage and hands its path to Script_Edit. Both tasks
 * keep a caught exception and report it on the main thread instead of a result.
 */
package com.fenletia.elite.teleprompter.Dropbox;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.dropbox.core.DbxException;
import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.FolderMetadata;
import com.dropbox.core.v2.files.Metadata;
import com.fenletia.elite.teleprompter.Activity.Script_Edit;
import com.fenletia.elite.teleprompter.R;
import com.fenletia.elite.teleprompter.Util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Lists one Dropbox folder. A folder opens one level deeper; a .txt or .docx file is downloaded
 * into the app's folder under Download and opened in Script_Edit through the "FILEPATH" extra.
 */
public class FilesActivity extends DropboxActivity {
    /**
     * Key of the extra holding the Dropbox folder path that ListFolderTask passes to listFolder.
     */
    public static final String EXTRA_PATH = "FilesActivity_Path";

    private String mPath;
    private ListView filesList;
    private ArrayAdapter<String> filesAdapter;
    /**
     * Metadata in the same order as the adapter's strings; the click handler indexes it by list
     * position, so showFiles refills both together.
     */
    private final List<Metadata> files = new ArrayList<>();

    /**
     * Used by callers for the first folder and by openEntry to go one level deeper.
     */
    public static Intent getIntent(Context context, String path) {
        Intent filesIntent = new Intent(context, FilesActivity.class);
        filesIntent.putExtra(EXTRA_PATH, path);
        return filesIntent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dbx_activity_files);
        // Read once, so every resume lists the same folder again.
        mPath = getIntent().getStringExtra(EXTRA_PATH);

        filesList = findViewById(R.id.dbx_files_list);
        filesAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        filesList.setAdapter(filesAdapter);
        filesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openEntry(files.get(position));
            }
        });
    }

    /**
     * Runs on every resume once the Dropbox client is set up, so the list is fresh each time.
     */
    @Override
    protected void loadData() {
        // A new task on each call, because an AsyncTask instance can be executed only once.
        new ListFolderTask().execute(mPath);
    }

    private void openEntry(Metadata entry) {
        if (entry instanceof FolderMetadata) {
            // The lower-case path becomes the next screen's EXTRA_PATH and so its listFolder
            // argument.
            startActivity(getIntent(FilesActivity.this, entry.getPathLower()));
        } else if (entry instanceof FileMetadata) {
            // Locale.ROOT makes the lower-casing independent of the device language, so
            // "NOTES.TXT" becomes "notes.txt" and matches; files with other endings do nothing on
            // tap.
            String name = entry.getName().toLowerCase(Locale.ROOT);
            if (name.endsWith(".txt") || name.endsWith(".docx")) {
                new DownloadFileTask().execute((FileMetadata) entry);
            }
        }
    }

    private void showFiles(List<Metadata> entries) {
        files.clear();
        files.addAll(entries);
        filesAdapter.clear();
        for (Metadata entry : files) {
            // Folders get a trailing slash, e.g. "Scripts/", so they can be told apart from files
            // in the plain text list.
            filesAdapter.add(entry instanceof FolderMetadata ? entry.getName() + "/" : entry.getName());
        }
    }

    /**
     * Called from onPostExecute, so the toast is shown on the main thread.
     */
    private void showError(Exception e) {
        Log.e("TAG", "Dropbox request failed.", e);
        Toast.makeText(this, "Dropbox error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
    }

    private class ListFolderTask extends AsyncTask<String, Void, List<Metadata>> {
        /**
         * Written on the worker thread and read in onPostExecute; AsyncTask orders those two
         * calls, so no locking is used.
         */
        private Exception mException;

        @Override
        protected List<Metadata> doInBackground(String... params) {
            try {
                // Takes the entries of one listFolder call for the given path.
                return DropboxClientFactory.getClient().files().listFolder(params[0]).getEntries();
            } catch (DbxException e) {
                mException = e;
            }
            // null reaches onPostExecute only together with a stored exception.
            return null;
        }

        @Override
        protected void onPostExecute(List<Metadata> entries) {
            if (mException != null) {
                showError(mException);
            } else {
                showFiles(entries);
            }
        }
    }

    private class DownloadFileTask extends AsyncTask<FileMetadata, Void, File> {
        private Exception mException;

        @Override
        protected File doInBackground(FileMetadata... params) {
            FileMetadata metadata = params[0];
            // The file goes to Download/<Utils.FilePath>.
            File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                    Utils.FilePath);
            // Keeps the Dropbox file name, so downloading a file of the same name again overwrites
            // the local copy.
            File file = new File(folder, metadata.getName());
            try {
                // mkdirs also creates the parent folders when they are missing; a failure takes
                // the same error path as a Dropbox failure.
                if (!folder.isDirectory() && !folder.mkdirs()) {
                    throw new IOException("Unable to create " + folder);
                }
                // try-with-resources closes the stream even when the download throws.
                try (OutputStream outputStream = new FileOutputStream(file)) {
                    // Passing the rev asks for exactly the version that was listed.
                    DropboxClientFactory.getClient().files()
                            .download(metadata.getPathLower(), metadata.getRev())
                            .download(outputStream);
                }
                return file;
            } catch (DbxException | IOException e) {
                mException = e;
            }
            return null;
        }

        @Override
        protected void onPostExecute(File file) {
            if (mException != null) {
                showError(mException);
                return;
            }
            Intent intent = new Intent(FilesActivity.this, Script_Edit.class);
            intent.putExtra("FILEPATH", file.getAbsolutePath());
            // The editor that opened the browser and the browser screens are closed; the new
            // editor holds the downloaded script.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }
}
