/*
 * Tests for the script editor: creating, editing by id, rejecting an empty title, saving on back,
 * deleting, the 700-character counter for free users, the purchase offer for longer scripts, and
 * importing text and Word files through the file picker. Each test starts from a fresh database,
 * so the first stored script has id 1, and stored rows are checked as one string through
 * MainTestHelp.rows. Imports run through importFile, which answers the screen's file-picker
 * request with a chosen Uri.
 */
package com.fenletia.elite.teleprompter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fenletia.elite.teleprompter.Activity.MainActivity;
import com.fenletia.elite.teleprompter.Activity.Script_Edit;
import com.fenletia.elite.teleprompter.Storage.PrefManager;
import com.fenletia.elite.teleprompter.ui.gallery.PurchaseFragment;

import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ScriptEditTest {

    @Before
    public void setUp() throws Exception {
        // A fresh singleton for each test means the rows checks start from an empty table and the
        // first save gets SCRIPTID 1.
        MainTestHelp.freshDb();
    }

    private static Script_Edit open(String scriptId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Script_Edit.class);
        // With no "SCRIPTID" extra the editor starts a new script; the id is passed as a String.
        if (scriptId != null) {
            intent.putExtra("SCRIPTID", scriptId);
        }
        return Robolectric.buildActivity(Script_Edit.class, intent).setup().get();
    }

    private static void type(Activity a, String title, String content) {
        ((EditText) a.findViewById(R.id.script_title)).setText(title);
        ((EditText) a.findViewById(R.id.script_content)).setText(content);
    }

    @Test
    public void newScriptSavesAndStoredOneEditsByIdWithCounter() {
        Script_Edit editor = open(null);
        type(editor, "Intro", "Hello there");
        // The counter shows 700 minus the content length ("Hello there" has 11 characters, so
        // 689); the title does not count.
        assertEquals("689/700", ((TextView) editor.findViewById(R.id.text_length)).getText().toString());
        editor.findViewById(R.id.save).performClick();
        assertTrue(editor.isFinishing());
        assertEquals("Intro|Hello there;", MainTestHelp.rows());

        // Opening id 1 loads the stored script and shows delete; saving it again replaces the row
        // instead of adding one.
        Script_Edit again = open("1");
        assertEquals("Intro", ((EditText) again.findViewById(R.id.script_title)).getText().toString());
        assertEquals(View.VISIBLE, again.findViewById(R.id.delete).getVisibility());
        type(again, "Intro", "Changed");
        again.findViewById(R.id.save).performClick();
        assertEquals("Intro|Changed;", MainTestHelp.rows());
    }

    @Test
    public void emptyTitleIsRefusedAndBackSavesAndDeleteRemoves() {
        Script_Edit editor = open(null);
        // An empty title is refused with a toast, the screen stays open and nothing is stored.
        type(editor, "", "Some words");
        editor.findViewById(R.id.save).performClick();
        assertEquals("Empty data not allowed", ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());
        assertEquals("", MainTestHelp.rows());

        type(editor, "Kept", "Some words");
        // Back saves the typed script, just as the save button does.
        editor.onBackPressed();
        assertEquals("Kept|Some words;", MainTestHelp.rows());

        Script_Edit stored = open("1");
        stored.findViewById(R.id.delete).performClick();
        assertTrue(stored.isFinishing());
        assertEquals("", MainTestHelp.rows());
    }

    @Test
    public void freeUserLongScriptIsStoredAndOffersPurchaseWhichPurchaserNeverSees() {
        // A content of 701 characters makes the counter 700 - 701 = -1.
        String longText = new String(new char[701]).replace('\0', 'a');
        Script_Edit editor = open(null);
        type(editor, "Long", longText);
        assertEquals("-1/700", ((TextView) editor.findViewById(R.id.text_length)).getText().toString());
        // For a free user the long script is still stored, then a purchase dialog appears and the
        // editor stays open.
        editor.findViewById(R.id.save).performClick();
        assertEquals("Long|" + longText + ";", MainTestHelp.rows());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertFalse(editor.isFinishing());
        dialog.findViewById(R.id.priceBtn).performClick();
        // The dialog's price button opens MainActivity with PURCHASE set and
        // FLAG_ACTIVITY_CLEAR_TOP, and that intent lands on the PurchaseFragment.
        Intent purchase = shadowOf(editor).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), purchase.getComponent().getClassName());
        assertTrue(purchase.getBooleanExtra("PURCHASE", false));
        assertTrue((purchase.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, purchase).setup().get();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment)
                instanceof PurchaseFragment);
        // Trimmed and saved again on the same screen: the stored row is updated, not doubled.
        type(editor, "Long", "Trimmed");
        editor.findViewById(R.id.save).performClick();
        assertEquals("Long|Trimmed;", MainTestHelp.rows());

        // Once purchased, a new editor hides the counter.
        new PrefManager(editor).setIsPurchase(true);
        Script_Edit paid = open(null);
        assertEquals(View.GONE, paid.findViewById(R.id.text_length).getVisibility());
    }

    @Test
    public void deviceStorageImportLoadsTxtAndDocx() throws Exception {
        // Both files go in the app's external files directory: a plain text file and a Word file
        // with one paragraph.
        File dir = RuntimeEnvironment.getApplication().getExternalFilesDir(null);
        File txt = new File(dir, "speech.txt");
        Files.write(txt.toPath(), "Line one\nLine two".getBytes("UTF-8"));
        File docx = new File(dir, "speech.docx");
        try (XWPFDocument doc = new XWPFDocument(); FileOutputStream out = new FileOutputStream(docx)) {
            doc.createParagraph().createRun().setText("Word text");
            doc.write(out);
        }
        Script_Edit editor = open(null);
        importFile(editor, Uri.fromFile(txt));
        assertEquals("speech.txt", ((EditText) editor.findViewById(R.id.script_title)).getText().toString());
        // Text files are read line by line with a newline after each line, hence the trailing
        // "\n", and the file name becomes the title.
        assertEquals("Line one\nLine two\n", ((EditText) editor.findViewById(R.id.script_content)).getText().toString());

        importFile(editor, Uri.fromFile(docx));
        // A Word import sets only the content, leaving the title empty; the words are compared
        // after trimming.
        assertEquals("", ((EditText) editor.findViewById(R.id.script_title)).getText().toString());
        assertEquals("Word text", ((EditText) editor.findViewById(R.id.script_content)).getText().toString().trim());
    }

    @Test
    public void damagedWordFileIsReportedAndAnUntypedDriveDocumentStillLoads() throws Exception {
        File damaged = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "damaged.docx");
        // A zip named .docx but holding no Word document must fail to parse: the editor shows
        // "Invalid File type" and stays open.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(damaged))) {
            zip.putNextEntry(new ZipEntry("notes.txt"));
            zip.write("no document in here".getBytes("UTF-8"));
        }
        Script_Edit editor = open(null);
        importFile(editor, Uri.fromFile(damaged));
        assertEquals("Invalid File type", ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());

        // The resolver knows no type for this Drive document: it goes to the Word parser.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (XWPFDocument doc = new XWPFDocument()) {
            doc.createParagraph().createRun().setText("Drive words");
            doc.write(bytes);
        }
        Uri drive = Uri.parse("content://com.google.android.apps.docs.storage/document/42");
        // The shadow resolver serves the Word bytes for this content Uri, and each read gets a new
        // stream over the same bytes.
        shadowOf(editor.getContentResolver()).registerInputStreamSupplier(drive,
                () -> new ByteArrayInputStream(bytes.toByteArray()));
        importFile(editor, drive);
        assertEquals("Drive words", ((EditText) editor.findViewById(R.id.script_content)).getText().toString().trim());
    }

    private static void importFile(Script_Edit editor, Uri file) {
        // Load opens a chooser dialog, and its local storage entry starts an ACTION_GET_CONTENT
        // request for a result.
        editor.findViewById(R.id.load_Files).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.localStorage).performClick();
        Intent pick = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // The result comes back as RESULT_OK with the file as its data Uri, and idling lets the
        // screen finish loading before the caller's asserts.
        shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(file));
        ShadowLooper.idleMainLooper();
    }
}
