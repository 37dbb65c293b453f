package com.fenletia.elite.teleprompter.Util;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.util.Pair;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.api.services.drive.Drive;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Opens documents of the signed-in user's Google Drive through the system document picker
 * (Storage Access Framework). It is built with the Drive client of the signed-in account; the
 * picker hands back content Uris, which are read through the ContentResolver.
 */
public class DriveServiceHelper {
    /**
     * A single thread, so documents are read one at a time, in the order they were requested.
     */
    private final Executor mExecutor = Executors.newSingleThreadExecutor();
    /** The picker and the resolver do the work; no call of the Drive client is needed. */
    public DriveServiceHelper(Drive driveService) {
    }

    /**
     * The picker offers openable plain text and Word documents.
     */
    public Intent createFilePickerIntent() {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"text/plain",
                "application/msword",
                "application/vnd.openxmlformats-officedocument.wordprocessingml.document"});
        return intent;
    }

    /**
     * Reads the display name and the text of the document at uri on a background thread. The
     * listeners of the returned task run on the main thread.
     */
    public Task<Pair<String, String>> openFileUsingStorageAccessFramework(ContentResolver contentResolver, Uri uri) {
        return Tasks.call(mExecutor, () -> {
            String name;
            // The name is read first. A missing row fails the task with IOException before any
            // content is opened.
            try (Cursor cursor = contentResolver.query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    name = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                } else {
                    throw new IOException("Empty cursor returned for file.");
                }
            }

            StringBuilder stringBuilder = new StringBuilder();
            // Null when the provider cannot open the document; this fails the task.
            InputStream inputStream = contentResolver.openInputStream(uri);
            if (inputStream == null) {
                throw new IOException("Unable to open " + uri);
            }
            // Bytes are decoded with the default charset, which is UTF-8 on Android.
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    // Every line ends with '\n', including the last, and "\r\n" becomes '\n'. For
                    // example, "a\r\nb" gives "a\nb\n".
                    stringBuilder.append(line).append('\n');
                }
            }
            return Pair.create(name, stringBuilder.toString());
        });
    }
}
