/*
 * Lets the user write or edit a teleprompter script, made of a title and a body, and stores it in
 * ScriptDatabase. The script is either loaded by the SCRIPTID extra or imported from a file path
 * in the intent, the local document picker, Google Drive or Dropbox. Every import ends in one of
 * three loaders: a line-by-line text reader, the Apache POI Word extractor in getDocData, or the
 * text returned by the Drive helper. Each loader fills the two editors and hides the progress bar.
 * The scriptId field is shared state: null means the next save inserts a row, and any other value
 * means it updates that row. Both the save button and the back key write to the database, and the
 * purchase flag from PrefManager decides whether scripts over 700 characters are kept.
 */
package com.fenletia.elite.teleprompter.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.dropbox.core.v2.users.FullAccount;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.DriveScopes;
import com.google.firebase.auth.FirebaseAuth;
import com.fenletia.elite.teleprompter.Dropbox.DropboxActivity;
import com.fenletia.elite.teleprompter.Dropbox.DropboxClientFactory;
import com.fenletia.elite.teleprompter.Dropbox.FilesActivity;
import com.fenletia.elite.teleprompter.Dropbox.GetCurrentAccountTask;
import com.fenletia.elite.teleprompter.Model.ScriptModel;
import com.fenletia.elite.teleprompter.R;
import com.fenletia.elite.teleprompter.Storage.PrefManager;
import com.fenletia.elite.teleprompter.Storage.ScriptDatabase;
import com.fenletia.elite.teleprompter.Util.DriveServiceHelper;
import com.fenletia.elite.teleprompter.Util.Utils;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Collections;

import org.apache.poi.EmptyFileException;
import org.apache.poi.openxml4j.exceptions.NotOfficeXmlFileException;
import org.apache.poi.openxml4j.opc.OPCPackage;
import org.apache.poi.poifs.filesystem.OfficeXmlFileException;
import org.apache.poi.xwpf.extractor.XWPFWordExtractor;
import org.apache.poi.xwpf.usermodel.XWPFDocument;

/**
 * Extends DropboxActivity for hasToken, startOAuth2Authentication and the loadData hook, and
 * implements OnClickListener so that one onClick method serves the back, save, import and delete
 * views.
 */
public class Script_Edit extends DropboxActivity implements View.OnClickListener {
    /**
     * Request codes for startActivityForResult; each value selects its own branch in
     * onActivityResult, so the three must stay distinct.
     */
    private static final int RC_SIGN_IN = 102;
    private static final int REQUEST_CODE_OPEN_DOCUMENT_TREE = 101;
    private static final int REQUEST_CODE_OPEN_DOCUMENT = 103;

    Toolbar toolbar;
    ImageView backBtn;
    TextView delete_text, save_text, scriptLength, google_doc, storage_doc;
    FloatingActionButton importBtn;
    EditText scriptHeading, scriptContent;
    ProgressBar progressBar;

    ScriptDatabase scriptDatabase;
    PrefManager prefManager;
    private FirebaseAuth mAuth;
    String scriptId, scriptData, scriptTitle;
    StringBuilder textLengthValue;
    private LinearLayout adView;

    private Cursor cursor;
    Activity mContext;
    /**
     * The order matters: onActivityResult treats index 2 as plain text and indexes 0 and 1 as Word
     * types, while openFileFromLocalStorage passes the whole array to the picker.
     */
    String[] mimeTypes = {"application/msword", "application/vnd.openxmlformats-officedocument.wordprocessingml.document", "text/plain"};

    private GoogleSignInClient mGoogleSignInClient;
    /**
     * Stays null until a Google sign-in succeeds; openFilePicker and openFileFromFilePicker do
     * nothing while it is null.
     */
    private DriveServiceHelper mDriveServiceHelper;
    private boolean adClosed = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_script__edit);
        toolbar = findViewById(R.id.toolbar_top);
        mContext = this;
        backBtn = findViewById(R.id.back_btn);
        delete_text = findViewById(R.id.delete);
        // A marquee only scrolls when the TextView is selected and single-line, which is why the
        // two calls after this one follow it.
        delete_text.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        delete_text.setSelected(true);
        delete_text.setSingleLine(true);
        save_text = findViewById(R.id.save);
        save_text.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        save_text.setSelected(true);
        save_text.setSingleLine(true);
        importBtn = findViewById(R.id.load_Files);
        scriptHeading = findViewById(R.id.script_title);
        scriptContent = findViewById(R.id.script_content);
        progressBar = findViewById(R.id.load_prograssbar);
        // Hidden at start; every import path shows it and the loader that finishes the import
        // hides it again.
        progressBar.setVisibility(View.GONE);
        setSupportActionBar(toolbar);
        scriptDatabase = ScriptDatabase.getInstance(this);
        prefManager = new PrefManager(this);
        scriptLength = findViewById(R.id.text_length);
        backBtn.setOnClickListener(this);
        save_text.setOnClickListener(this);
        delete_text.setOnClickListener(this);
        importBtn.setOnClickListener(this);
        adClosed = false;
        // Runs before the TextWatcher below is attached, so its setText calls do not reach the
        // watcher, and getScriptData sets the delete view's visibility itself.
        getScriptData();

        adView = findViewById(R.id.adView);

        prefManager.getIsPurchase();

        // Keeps the delete view and the remaining-length counter in step with the body.
        // beforeTextChanged still sees the old text, so the two later callbacks are the ones that
        // leave the final state, and the delete view shows only for non-empty text.
        scriptContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (s.length() > 0) {
                    delete_text.setVisibility(View.VISIBLE);
                } else {
                    delete_text.setVisibility(View.GONE);
                }
                setTextLength(s.length());
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    delete_text.setVisibility(View.VISIBLE);
                } else {
                    delete_text.setVisibility(View.GONE);
                }
                setTextLength(s.length());
            }

            @Override
            public void afterTextChanged(Editable s) {
                setTextLength(s.length());
                if (s.length() > 0) {
                    delete_text.setVisibility(View.VISIBLE);
                } else {
                    delete_text.setVisibility(View.GONE);
                }

            }
        });


        String filePath = getIntent().getStringExtra("importpath");
        if (filePath != null) {
            // The format is everything after the first dot, then tested with endsWith:
            // "my.notes.txt" gives "notes.txt" and goes to the text loader, while "a.txt.docx"
            // gives "txt.docx" and goes to the Word parser.
            String fileFormat = filePath.substring(filePath.indexOf(".") + 1);
            if (fileFormat.endsWith("txt")) {
                LoadTextFromFile(Uri.fromFile(new java.io.File(filePath)));
            } else {
                getDocData(Uri.fromFile(new java.io.File(filePath)));
            }
        }
        // Runs even when "importpath" was handled above, so an intent that carries both extras is
        // loaded twice and the FILEPATH result is the one left showing.
        getFileFromIntent();
    }

    /**
     * Shows the characters left out of Utils.FixedTextLength; if the limit were 1000 and 250
     * characters were typed, the label would read "750/1000". A longer body gives a negative first
     * number.
     */
    private void setTextLength(int length) {
        textLengthValue = new StringBuilder();
        textLengthValue.append(Utils.FixedTextLength - length);
        textLengthValue.append("/");
        textLengthValue.append(Utils.FixedTextLength);
        scriptLength.setText(textLengthValue.toString());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // AuthGoogleUser reads mAuth, so the Google import relies on onResume having run first.
        mAuth = FirebaseAuth.getInstance();

        // Purchased users have no length counter.
        if (prefManager.getIsPurchase()) {
            scriptLength.setVisibility(View.GONE);
        }
    }

    @Override
    protected void loadData() {
        new GetCurrentAccountTask(DropboxClientFactory.getClient(), new GetCurrentAccountTask.Callback() {
            @Override
            public void onComplete(FullAccount result) {
                Log.e("TAG", "mail " + result.getEmail());
            }

            @Override
            public void onError(Exception e) {
                Log.e(getClass().getName(), "Failed to get account details.", e);
            }

        }).execute();
    }

    /**
     * Handles the FILEPATH extra: a "txt" file is shown with an empty heading, and any other
     * format is handed to getDocData.
     */
    private void getFileFromIntent() {
        if (getIntent().getStringExtra("FILEPATH") != null) {
            progressBar.setVisibility(View.VISIBLE);
            StringBuilder fileContent = new StringBuilder();
            String fullPath = getIntent().getStringExtra("FILEPATH");
            Log.e("TAG", "name " + getIntent().getStringExtra("FILEPATH"));
            // Unlike the "importpath" branch, this one needs the format after the last dot to equal
            // "txt" exactly; any other format goes to the Word parser.
            String fileFormat = fullPath.substring(fullPath.lastIndexOf(".") + 1);
            String line = null;
            try {
                // The whole file is read as text before its format is checked. For a non-txt file
                // this text is discarded and getDocData opens the file again. A path with no dot
                // yields lastIndexOf -1, so the format becomes the whole path and is sent to the
                // Word parser.
                BufferedReader reader = new BufferedReader(new FileReader(fullPath));
                while ((line = reader.readLine()) != null) {
                    fileContent.append(line).append('\n');
                }
                reader.close();
            } catch (IOException e) {
                // Whatever was read before the error stays in fileContent and is still shown for a
                // txt file.
                Toast.makeText(this, "Invalid File type", Toast.LENGTH_SHORT).show();
            }
            String data = fileContent.toString();
            if (fileFormat.equals("txt")) {
                progressBar.setVisibility(View.GONE);
                scriptHeading.setText(null);
                scriptContent.setText(data);
            } else {
                getDocData(Uri.fromFile(new java.io.File(fullPath)));
            }

        }
    }

    /**
     * Loads the heading and body of the script whose id is in the SCRIPTID extra; without that
     * extra, the editors are left as they are.
     */
    private void getScriptData() {
        scriptId = getIntent().getStringExtra("SCRIPTID");
        String data = null;
        String heading = null;
        if (scriptId != null) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("SELECT * FROM TEXTSCRIPT");
            stringBuilder.append(" WHERE SCRIPTID = ");
            try {
                // The id is parsed to an int before it goes into the SQL text; a non-numeric id
                // such as "abc" leaves the cursor null, so both editors are cleared.
                stringBuilder.append(Integer.parseInt(scriptId));
                cursor = scriptDatabase.QueryData(stringBuilder.toString());
            } catch (NumberFormatException e) {
                cursor = null;
            }
            if (cursor != null && cursor.moveToFirst()) {
                // When several rows match, each pass overwrites heading and data, so the last row
                // wins.
                do {
                    heading = cursor.getString(cursor.getColumnIndex("SCHEADING"));
                    data = cursor.getString(cursor.getColumnIndex("SCRIPT_CONTENT"));

                } while (cursor.moveToNext());
            }
            if (cursor != null) {
                cursor.close();
            }
            // A null heading or body clears the editor, which also happens when no row matched.
            scriptHeading.setText(heading);
            scriptContent.setText(data);
        }
        // The delete option is shown only when the loaded script has content
        if (data != null) {
            if (data.length() > 0) {
                delete_text.setVisibility(View.VISIBLE);
            } else {
                delete_text.setVisibility(View.GONE);
            }
        } else {
            delete_text.setVisibility(View.GONE);
        }
    }

    public static String getMimeType(String url) {
        String type = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        return type;
    }

    public boolean isGoogleDrive(Uri uri) {
        String path = String.valueOf(uri);
        path = path.toLowerCase();
        if (path.contains("com.google.android.apps")) {
            return true;
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RC_SIGN_IN continues the Drive flow in handleSignInResult,
        // REQUEST_CODE_OPEN_DOCUMENT_TREE carries the local picker's result, and
        // REQUEST_CODE_OPEN_DOCUMENT carries the Drive picker's result.
        switch (requestCode) {
            case RC_SIGN_IN:
                if (resultCode == RESULT_OK && data != null) {
                    handleSignInResult(data);
                }
                break;
            case REQUEST_CODE_OPEN_DOCUMENT_TREE:
                if (resultCode == Activity.RESULT_OK) {
                    Log.e("TAG", "file type " + isGoogleDrive(data.getData()));
                    Uri uri = data.getData();
                    // The resolver's type is used first, and the type from the URI's extension
                    // replaces it whenever getMimeType finds one.
                    String fileType = getContentResolver().getType(uri);
                    if (getMimeType(String.valueOf(uri)) != null) {
                        fileType = getMimeType(String.valueOf(uri));
                    }

                    if (uri != null) {
                        progressBar.setVisibility(View.VISIBLE);
                        // Drive URIs are checked before the MIME type, so they always go through
                        // LoadContentFile whatever their type.
                        if (isGoogleDrive(data.getData())) {
                            LoadContentFile(uri);
                        } else if (fileType != null && fileType.equals(mimeTypes[2])) {
                            LoadTextFromFile(uri);
                        } else if (fileType != null && (fileType.equals(mimeTypes[1]) || fileType.equals(mimeTypes[0]))) {
                            getDocData(uri);
                        }
                    } else {
                        Toast.makeText(this, "try again", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case REQUEST_CODE_OPEN_DOCUMENT:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    Uri uri = data.getData();
                    if (uri != null) {
                        progressBar.setVisibility(View.VISIBLE);
                        openFileFromFilePicker(uri);
                    }
                }
                break;
        }
    }

    /**
     * Reads the URI as text, then asks the resolver for its type. A "txt" type shows the text; any
     * other type discards it and reparses the same URI as a Word document.
     */
    private void LoadContentFile(Uri uri) {
        StringBuilder fileContent = new StringBuilder();
        String scriptTitle = null;
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(getContentResolver().openInputStream(uri)));
            String line = "";
            while ((line = reader.readLine()) != null) {
                fileContent.append(line).append('\n');
            }
            reader.close();
        } catch (IOException e) {
            Toast.makeText(this, "Invalid File type", Toast.LENGTH_SHORT).show();
        }

        String loadedText = fileContent.toString();
        if (uri.getScheme().equals("file")) {
            scriptTitle = uri.getLastPathSegment();
        }

        ContentResolver cr = getContentResolver();
        MimeTypeMap mime = MimeTypeMap.getSingleton();
        // getExtensionFromMimeType returns null for a null or unknown type. Such a file goes to the
        // Word parser, like any other type that is not txt.
        String type = mime.getExtensionFromMimeType(cr.getType(uri));

        if ("txt".equals(type)) {
            scriptHeading.setText(scriptTitle);
            scriptContent.setText(loadedText);
            progressBar.setVisibility(View.GONE);
        } else {
            getDocData(uri);
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id for the back, save, import and delete controls.
        switch (v.getId()) {
            case R.id.back_btn:
                onBackPressed();
                break;
            case R.id.save:
                saveData();
                break;
            case R.id.load_Files:
                showImportDialog();
                break;
            case R.id.delete:
                if (scriptId != null) {
                    // A new, unsaved script has no row to delete, so only the screen is closed.
                    scriptDatabase.deleteRow(Integer.parseInt(scriptId));
                }
                // Calls the superclass directly, so the overridden onBackPressed does not run and
                // the deleted script is not saved again.
                Script_Edit.super.onBackPressed();
                break;
        }
    }

    /**
     * Needs a non-empty title and body. With a purchase it always saves and closes. Without one it
     * saves, then either closes or, above 700 characters, stays open behind the purchase dialog.
     */
    private void saveData() {
        scriptTitle = null;
        scriptData = null;
        scriptData = scriptContent.getText().toString();
        scriptTitle = scriptHeading.getText().toString();
        Log.e("TAG", "null eq 1 " + scriptData.isEmpty());
        if (!scriptTitle.isEmpty() && !scriptData.isEmpty()) {
            if (prefManager.getIsPurchase()) {
                ScriptModel scriptModel = new ScriptModel();
                scriptModel.setTextHeading(scriptTitle);
                scriptModel.setTextContent(scriptData);
                if (scriptId == null) {
                    // A null scriptId means this is a new script, so the save inserts a row.
                    scriptDatabase.addScriptText(scriptModel);
                } else {
                    scriptDatabase.updateScriptData(scriptModel, Integer.parseInt(scriptId));
                }
                Toast.makeText(getApplicationContext(), "Your data saved!", Toast.LENGTH_SHORT).show();
                // super here is DropboxActivity's onBackPressed, so the auto-save in this class's
                // override is skipped after the explicit save.
                super.onBackPressed();
            } else {
                ScriptModel scriptModel = new ScriptModel();
                scriptModel.setTextHeading(scriptTitle);
                scriptModel.setTextContent(scriptData);
                if (scriptId == null) {
                    // The screen may stay open, so the new row's id is kept: the next save updates it.
                    scriptId = String.valueOf(scriptDatabase.addScriptText(scriptModel));
                } else {
                    scriptDatabase.updateScriptData(scriptModel, Integer.parseInt(scriptId));
                }
                // The row has already been written above, so the dialog appears after the save;
                // the screen then stays open and the kept scriptId turns later saves into updates.
                if (scriptContent.length() > 700) {
                    showPurchaseDialog();
                } else {
                    Script_Edit.super.onBackPressed();
                }
            }
        } else {
            Toast.makeText(this, "Empty data not allowed", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Closes the screen through the superclass, skipping the auto-save in onBackPressed.
     */
    public void directBack() {
        Script_Edit.super.onBackPressed();
    }

    /**
     * Offers three import sources; each choice dismisses the dialog and starts its own flow:
     * Google sign-in, the local document picker, or Dropbox.
     */
    private void showImportDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(Script_Edit.this);
        LayoutInflater layoutInflater = getLayoutInflater();
        View v = layoutInflater.inflate(R.layout.import_dialog, null);
        google_doc = v.findViewById(R.id.googleDoc);
        storage_doc = v.findViewById(R.id.localStorage);
        TextView dropboxStorage = v.findViewById(R.id.dropboxDoc);
        builder.setCancelable(true);
        builder.setView(v);
        AlertDialog dialog = builder.create();
        v.setBackgroundResource(android.R.color.transparent);
        google_doc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AuthGoogleUser();
                dialog.dismiss();
            }
        });
        storage_doc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                openFileFromLocalStorage();
            }
        });

        dropboxStorage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                startDropBox();
            }
        });
        dialog.show();
    }

    /**
     * Starts the Google sign-in that requests an ID token for the web client id and the email; its
     * result comes back through onActivityResult as RC_SIGN_IN.
     */
    private void AuthGoogleUser() {
        if (mAuth.getCurrentUser() == null) {
            FirebaseAuth.getInstance().signOut();
        }
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestIdToken(getString(R.string.web_id)).requestEmail().build();
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);
        startActivityForResult(mGoogleSignInClient.getSignInIntent(), RC_SIGN_IN);
    }

    /**
     * Opens the system content picker limited to the three types in mimeTypes; the chosen URI
     * returns under REQUEST_CODE_OPEN_DOCUMENT_TREE.
     */
    private void openFileFromLocalStorage() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            intent.setType(mimeTypes.length == 1 ? mimeTypes[0] : "*/*");
            if (mimeTypes.length > 0) {
                intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
            }
        } else {
            String mimeTypesStr = "";
            for (String mimeType : mimeTypes) {
                mimeTypesStr += mimeType + "|";
            }
            // Older releases get one string: "a|b|c|" loses its trailing bar to become "a|b|c".
            intent.setType(mimeTypesStr.substring(0, mimeTypesStr.length() - 1));
        }
        startActivityForResult(intent, REQUEST_CODE_OPEN_DOCUMENT_TREE);
    }


    @Override
    public void onBackPressed() {
        scriptTitle = null;
        scriptData = null;
        scriptTitle = scriptHeading.getText().toString();
        scriptData = scriptContent.getText().toString();

        if (!scriptTitle.isEmpty() && !scriptData.isEmpty()) {
            ScriptModel scriptModel = new ScriptModel();
            scriptModel.setTextContent(scriptData);
            scriptModel.setTextHeading(scriptTitle);
            if (scriptData.length() > 700) {
                if (prefManager.getIsPurchase()) {
                    if (scriptId == null) {
                        scriptDatabase.addScriptText(scriptModel);
                    } else {
                        scriptDatabase.updateScriptData(scriptModel, Integer.parseInt(scriptId));
                    }
                }
            } else {
                if (scriptId == null) {
                    scriptDatabase.addScriptText(scriptModel);
                } else {
                    scriptDatabase.updateScriptData(scriptModel, Integer.parseInt(scriptId));
                }
            }
        }
        super.onBackPressed();
    }

    /**
     * Reads any URI the resolver can open as text, one line at a time with '\n' added to each, so
     * the result always ends in a newline when the file is not empty.
     */
    private void LoadTextFromFile(Uri uri) {
        StringBuilder fileContent = new StringBuilder();
        String scriptTitle = null;
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(getContentResolver().openInputStream(uri)));
            String line = "";
            while ((line = reader.readLine()) != null) {
                fileContent.append(line).append('\n');
            }
            reader.close();
        } catch (IOException e) {
            Toast.makeText(this, "Invalid File type", Toast.LENGTH_SHORT).show();
        }

        String loadedText = fileContent.toString();
        Log.e("TAG", "scheme " + uri.getScheme());
        if (uri.getScheme().equals("file")) {
            scriptTitle = uri.getLastPathSegment();
        }
        scriptHeading.setText(scriptTitle);
        scriptContent.setText(loadedText);
        progressBar.setVisibility(View.GONE);
    }

    /**
     * On success, builds a Drive client with the drive.file scope for the signed-in account,
     * stores it in mDriveServiceHelper and opens the picker. On failure, it only logs the error
     * and nothing is imported.
     */
    private void handleSignInResult(Intent result) {
        GoogleSignIn.getSignedInAccountFromIntent(result).addOnSuccessListener(googleAccount -> {
            GoogleAccountCredential credential =
                    GoogleAccountCredential.usingOAuth2(mContext, Collections.singleton(DriveScopes.DRIVE_FILE));
            credential.setSelectedAccount(googleAccount.getAccount());
            Drive googleDriveService =
                    new com.google.api.services.drive.Drive.Builder(
                            AndroidHttp.newCompatibleTransport(),
                            new GsonFactory(),
                            credential)
                            .setApplicationName("Drive API Migration")
                            .build();
            mDriveServiceHelper = new DriveServiceHelper(googleDriveService);
            openFilePicker();
        })
                .addOnFailureListener(exception -> Log.e("TAG", "Unable to sign in.", exception));
    }

    /**
     * The picker's result returns under REQUEST_CODE_OPEN_DOCUMENT and is opened by
     * openFileFromFilePicker.
     */
    private void openFilePicker() {
        if (mDriveServiceHelper != null) {
            Log.e("TAG", "Opening file picker.");
            Intent pickerIntent = mDriveServiceHelper.createFilePickerIntent();
            startActivityForResult(pickerIntent, REQUEST_CODE_OPEN_DOCUMENT);
        }
    }

    /**
     * The helper returns the file's name and text content as a pair; Word files are parsed again
     * from the same URI, and any other file is shown as returned.
     */
    private void openFileFromFilePicker(Uri uri) {
        if (mDriveServiceHelper != null) {
            Log.e("TAG", "Opening " + uri.getPath());
            mDriveServiceHelper.openFileUsingStorageAccessFramework(getContentResolver(), uri)
                    .addOnSuccessListener(nameAndContent -> {
                        String name = nameAndContent.first;
                        String content = nameAndContent.second;
                        // The text after the last dot must equal "doc" or "docx" exactly to go
                        // through the Word parser.
                        String fileFormat = name.substring(name.lastIndexOf(".") + 1);
                        if (fileFormat.equals("docx") || fileFormat.equals("doc")) {
                            getDocData(uri);
                        } else {
                            // A non-Word file uses the helper's text, and its file name becomes
                            // the heading.
                            progressBar.setVisibility(View.GONE);
                            scriptHeading.setText(name);
                            scriptContent.setText(content);
                        }
                        Log.e("TAG", "name " + name + " data " + content);
                    })
                    .addOnFailureListener(exception ->
                            Log.e("TAG", "Unable to open file from picker.", exception));
        }
    }

    /**
     * Extracts the plain text of an Office Open XML Word document through POI's XWPFWordExtractor.
     */
    private void getDocData(Uri docx_uri) {

        InputStream inputStream = null;
        try {
            inputStream = getContentResolver().openInputStream(docx_uri);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (OfficeXmlFileException ofx) {
            ofx.printStackTrace();
            Toast.makeText(this, "invalid file type", Toast.LENGTH_SHORT).show();
        }
        String wdExtractor = null;
        try {
            // On any caught failure, wdExtractor stays null, so the body is cleared below after
            // the toast.
            XWPFDocument apachedocx = new XWPFDocument(OPCPackage.open(inputStream));
            wdExtractor = String.valueOf(new XWPFWordExtractor(apachedocx).getText());

        }catch (EmptyFileException efx){
            Toast.makeText(this, "Empty file", Toast.LENGTH_SHORT).show();
        }
        catch (NotOfficeXmlFileException nx) {
            Toast.makeText(this, "Invalid File type", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            // Any other parse or I/O failure, such as a damaged document or a file that could not
            // be opened, is reported the same way.
            Toast.makeText(this, "Invalid File type", Toast.LENGTH_SHORT).show();
        }
        // The heading is always cleared, since a Word import gives no title.
        scriptHeading.setText(null);
        scriptContent.setText(wdExtractor);
        progressBar.setVisibility(View.GONE);
    }


    /**
     * Hides the keyboard first, then shows a dialog that cannot be cancelled, so only its two
     * buttons close it.
     */
    private void showPurchaseDialog() {
        hideKeyboard(this);
        AlertDialog.Builder builder = new AlertDialog.Builder(Script_Edit.this);
        LayoutInflater layoutInflater = getLayoutInflater();
        View v = layoutInflater.inflate(R.layout.purchase_dialog, null);
        TextView cancelDialog = v.findViewById(R.id.cancelDialog);
        TextView priceBtn = v.findViewById(R.id.priceBtn);
        builder.setCancelable(false);
        builder.setView(v);
        AlertDialog dialog = builder.create();

        priceBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Script_Edit.this, MainActivity.class);
                i.putExtra("PURCHASE", true);
                // CLEAR_TOP brings back a MainActivity that is already in the task and finishes
                // the activities above it, this screen included, with the PURCHASE extra telling
                // it to start the purchase.
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                dialog.dismiss();
            }
        });

        cancelDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * When nothing has focus, a new View stands in so that a window token can still be passed to
     * the input manager.
     */
    public static void hideKeyboard(final Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        View v = activity.getCurrentFocus();
        if (v == null) {
            v = new View(activity);
        }
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * With a stored Dropbox token it opens FilesActivity; otherwise it starts OAuth2 with the app
     * key from resources.
     */
    public void startDropBox() {
        if (hasToken()) {
            startActivity(FilesActivity
                    .getIntent(Script_Edit.this, ""));
        } else {
            DropboxActivity.startOAuth2Authentication(getApplicationContext(), getString(R.string.dbx_api_app_key), null);
        }
    }

}
