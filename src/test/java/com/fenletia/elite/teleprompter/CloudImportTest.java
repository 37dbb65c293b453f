/*
 * Drives the editor's two cloud import paths end to end under Robolectric. For Drive, a small
 * content provider answers display names and the shadow content resolver serves each content Uri's
 * bytes from real temporary files. For Dropbox, a system property points DropboxClientFactory at a
 * temporary folder that plays the account root. Each test opens the import dialog with
 * chooseImport, then answers activity results or clicks list rows and polls with waitFor until the
 * results posted back to the main thread arrive. tearDown clears the property and the static
 * AuthActivity.result so no test sees another's state.
 */
package com.fenletia.elite.teleprompter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.widget.EditText;
import android.widget.ListView;

import com.dropbox.core.android.AuthActivity;
import com.fenletia.elite.teleprompter.Activity.Script_Edit;
import com.fenletia.elite.teleprompter.Dropbox.DropboxClientFactory;
import com.fenletia.elite.teleprompter.Dropbox.FilesActivity;
import com.fenletia.elite.teleprompter.Storage.PrefManager;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/** A script imported from Google Drive and from Dropbox (local stand-in server). */
@RunWith(RobolectricTestRunner.class)
public class CloudImportTest {
    /**
     * TemporaryFolder deletes its folders after each test, so every test starts with an empty
     * Dropbox root.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Created fresh in setUp for each test.
     */
    private File dropbox;

    /** The document provider behind the picker's content Uris: it answers their display names. */
    public static class DocsProvider extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME});
            cursor.addRow(new Object[]{uri.getLastPathSegment()});
            return cursor;
        }

        /**
         * Only query is needed for imports, so the other operations do nothing.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void setUp() throws Exception {
        dropbox = tmp.newFolder("dropbox");
        // Set before any activity is built, so DropboxClientFactory picks up this folder when the
        // editor first needs it.
        System.setProperty(DropboxClientFactory.LOCAL_FOLDER_PROPERTY, dropbox.getPath());
    }

    @After
    public void tearDown() {
        System.clearProperty(DropboxClientFactory.LOCAL_FOLDER_PROPERTY);
        // result is static, so a token handed back in one test would otherwise reach the next.
        AuthActivity.result = null;
    }

    @Test
    public void driveSignInOpensPickerAndImportsTxtAndDocx() throws Exception {
        File drive = tmp.newFolder("drive");
        Files.write(new File(drive, "notes.txt").toPath(), "Hello Drive".getBytes(StandardCharsets.UTF_8));
        docx(new File(drive, "talk.v2.docx"), "Word from Drive");
        Robolectric.setupContentProvider(DocsProvider.class, "test.docs");
        for (String name : new String[]{"notes.txt", "talk.v2.docx"}) {
            // The supplier opens a new stream on each request, so the same document can be read
            // more than once.
            shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(
                    Uri.parse("content://test.docs/" + name), () -> open(new File(drive, name)));
        }

        Script_Edit edit = Robolectric.buildActivity(Script_Edit.class).setup().get();
        chooseImport(edit, R.id.googleDoc);
        ShadowActivity shadow = shadowOf(edit);
        // The first activity started for a result is the Google sign-in. Answering it with a
        // default account acts as a successful sign-in.
        Intent signIn = shadow.getNextStartedActivityForResult().intent;
        shadow.receiveResult(signIn, Activity.RESULT_OK,
                new Intent().putExtra("googleSignInAccount", GoogleSignInAccount.createDefault()));
        // The picker is launched after asynchronous work. peek leaves it queued for the get on the
        // next line.
        waitFor(() -> shadow.peekNextStartedActivityForResult() != null);
        Intent picker = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());

        EditText title = edit.findViewById(R.id.script_title);
        EditText content = edit.findViewById(R.id.script_content);
        shadow.receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://test.docs/notes.txt")));
        // The title comes from DocsProvider's display name. The text gains a trailing newline, so
        // "Hello Drive" becomes "Hello Drive\n".
        waitFor(() -> content.length() > 0);
        assertEquals("notes.txt", title.getText().toString());
        assertEquals("Hello Drive\n", content.getText().toString());

        // The same picker intent is answered again, so a second file is imported into the same
        // editor.
        shadow.receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://test.docs/talk.v2.docx")));
        // The content is already non-empty from the first import, so this waits for the docx text
        // itself. trim drops the line break added around it.
        waitFor(() -> content.getText().toString().startsWith("Word"));
        assertEquals("Word from Drive", content.getText().toString().trim());
    }

    @Test
    public void dropboxWithTokenBrowsesFoldersAndImportsTxtAndDocx() throws Exception {
        // Builds a root holding the folder Scripts and the file intro.txt, with Scripts holding
        // one .txt and one .docx file.
        File scripts = new File(dropbox, "Scripts");
        assertTrue(scripts.mkdir());
        Files.write(new File(scripts, "speech.v2.txt").toPath(), "Hello Dropbox".getBytes(StandardCharsets.UTF_8));
        docx(new File(scripts, "talk.docx"), "Word from Dropbox");
        Files.write(new File(dropbox, "intro.txt").toPath(), "root".getBytes(StandardCharsets.UTF_8));
        // A stored token skips sign-in, so choosing Dropbox opens the file browser directly.
        new PrefManager(RuntimeEnvironment.getApplication()).setAccessToken("local-token");

        Script_Edit edit = Robolectric.buildActivity(Script_Edit.class).setup().get();
        chooseImport(edit, R.id.dropboxDoc);
        // The root listing is expected in this order: the folder shown with a trailing slash, then
        // intro.txt.
        FilesActivity root = showFolder(shadowOf(edit).getNextStartedActivity(), "Scripts/", "intro.txt");
        ListView rootList = root.findViewById(R.id.dbx_files_list);
        // Row 0 is the Scripts folder. Clicking it starts a new FilesActivity for that folder.
        rootList.performItemClick(null, 0, 0);
        FilesActivity folder = showFolder(shadowOf(root).getNextStartedActivity(), "speech.v2.txt", "talk.docx");

        // Row 0 of Scripts is speech.v2.txt.
        ActivityController<Script_Edit> imported = importFrom(folder, 0);
        EditText content = imported.get().findViewById(R.id.script_content);
        assertEquals("Hello Dropbox\n", content.getText().toString());
        // An edit after the import survives leaving and coming back.
        content.setText("Edited");
        // A pause and resume must not reload the imported file over the user's edit.
        imported.pause().resume();
        assertEquals("Edited", content.getText().toString());
        // Row 1, talk.docx, is imported into a new editor.
        assertEquals("Word from Dropbox", importFrom(folder, 1).get().<EditText>findViewById(R.id.script_content)
                .getText().toString().trim());
    }

    @Test
    public void dropboxWithoutTokenStartsSignInAndKeepsTheGrantedToken() {
        ActivityController<Script_Edit> controller = Robolectric.buildActivity(Script_Edit.class).setup();
        chooseImport(controller.get(), R.id.dropboxDoc);
        // The sign-in start is read from the application's queue of started activities.
        Intent auth = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AuthActivity.class.getName(), auth.getComponent().getClassName());

        // The sign-in screen hands back its result as the Dropbox service would.
        AuthActivity.result = new Intent().putExtra(AuthActivity.EXTRA_ACCESS_TOKEN, "granted-token")
                .putExtra(AuthActivity.EXTRA_ACCESS_SECRET, "granted-token").putExtra(AuthActivity.EXTRA_UID, "1");
        // The resume lets the editor read AuthActivity.result. The assertion below shows the token
        // was stored, so the next Dropbox choice goes straight to FilesActivity.
        controller.pause().resume();
        assertEquals("granted-token", new PrefManager(RuntimeEnvironment.getApplication()).getAccessToken());
        chooseImport(controller.get(), R.id.dropboxDoc);
        assertEquals(FilesActivity.class.getName(),
                shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
    }

    private static void chooseImport(Script_Edit edit, int option) {
        // getLatestAlertDialog returns the most recent dialog, so this click must come first.
        edit.findViewById(R.id.load_Files).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.findViewById(option).performClick();
    }

    /**
     * Builds the browser from the given intent and checks that the listing matches names in both
     * count and order.
     */
    private static FilesActivity showFolder(Intent intent, String... names) throws Exception {
        assertEquals(FilesActivity.class.getName(), intent.getComponent().getClassName());
        FilesActivity files = Robolectric.buildActivity(FilesActivity.class, intent).setup().get();
        ListView list = files.findViewById(R.id.dbx_files_list);
        // Waits until at least one entry is listed, so an empty folder would time out here.
        waitFor(() -> list.getAdapter().getCount() > 0);
        assertEquals(names.length, list.getAdapter().getCount());
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], list.getAdapter().getItem(i));
        }
        return files;
    }

    /** Clicks a file of the folder and returns the editor it opens. */
    private static ActivityController<Script_Edit> importFrom(FilesActivity folder, int position) throws Exception {
        ListView list = folder.findViewById(R.id.dbx_files_list);
        // No row view is passed. The position doubles as the item id.
        list.performItemClick(null, position, position);
        waitFor(() -> shadowOf(folder).peekNextStartedActivity() != null);
        Intent intent = shadowOf(folder).getNextStartedActivity();
        // The FILEPATH extra must name a file already on disk before the editor is built from it.
        assertTrue(new File(intent.getStringExtra("FILEPATH")).isFile());
        return Robolectric.buildActivity(Script_Edit.class, intent).setup();
    }

    private static InputStream open(File file) {
        try {
            return new FileInputStream(file);
        } catch (FileNotFoundException e) {
            // The supplier cannot throw checked exceptions, so a missing file becomes an unchecked
            // one.
            throw new IllegalStateException(e);
        }
    }

    private static void docx(File file, String text) throws Exception {
        // Writes a .docx with one paragraph of one run. try-with-resources closes both the
        // document and the stream.
        try (XWPFDocument document = new XWPFDocument(); FileOutputStream out = new FileOutputStream(file)) {
            document.createParagraph().createRun().setText(text);
            document.write(out);
        }
    }

    /** Runs the main looper until the background work has posted its result. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Tries at most 500 rounds of 10 ms, about 5 seconds. Each round idles the main looper so
        // that results posted from background work are delivered.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Asserts the condition one last time, so a timeout fails with this message.
        assertTrue("timed out", done.getAsBoolean());
    }
}
