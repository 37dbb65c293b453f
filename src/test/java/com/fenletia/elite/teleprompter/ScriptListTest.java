/*
 * Robolectric tests for the script list on MainActivity, backed by ScriptDatabase. Each test adds
 * scripts through MainTestHelp and builds the activity. It then clicks rows, row buttons or
 * toolbar actions and checks the intents that Robolectric records, the visible menu items and the
 * stored rows. One test works on the database cursor directly, to show that a cursor opened before
 * an insert still reads the earlier data.
 */
package com.fenletia.elite.teleprompter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.fenletia.elite.teleprompter.Activity.AudioRecorderActivity;
import com.fenletia.elite.teleprompter.Activity.CameraActivity_2;
import com.fenletia.elite.teleprompter.Activity.MainActivity;
import com.fenletia.elite.teleprompter.Activity.Script_Edit;
import com.fenletia.elite.teleprompter.Storage.ScriptDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ScriptListTest {

    @Before
    public void setUp() throws Exception {
        // Runs before every test. The exact counts below (two adapter items, one remaining row)
        // only hold if the database contains nothing but the scripts each test adds.
        MainTestHelp.freshDb();
    }

    @Test
    public void listShowsStoredScriptsAndRowButtonsOpenTheirScreens() {
        MainTestHelp.addScript("First", "Hello from the first script");
        MainTestHelp.addScript("Second", "Second text");
        // setup() drives the activity through create, start and resume, so the list is already
        // bound when it is read.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        RecyclerView list = activity.findViewById(R.id.scriptList);
        assertEquals(2, list.getAdapter().getItemCount());
        // The pause and resume cycle reruns the resume path. The list must still have exactly one
        // item decoration afterwards.
        controller.pause().resume();
        assertEquals(1, list.getItemDecorationCount());
        // Index 1 is expected to be the second script added, so the list is assumed to keep
        // insertion order.
        View row = MainTestHelp.row(list, 1);
        assertEquals("Second", ((TextView) row.findViewById(R.id.main_script_heading)).getText().toString());

        row.performClick();
        // getNextStartedActivity removes the intent it returns, so each click's intent is read in
        // turn and earlier ones don't leak into later checks.
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(Script_Edit.class.getName(), edit.getComponent().getClassName());
        // Here SCRIPTID is a String extra, while the video intent below carries it as an int. The
        // two receiving screens read it with different types.
        assertEquals("2", edit.getStringExtra("SCRIPTID"));

        row.findViewById(R.id.main_script_video).performClick();
        Intent video = shadowOf(activity).getNextStartedActivity();
        assertEquals(CameraActivity_2.class.getName(), video.getComponent().getClassName());
        assertEquals("Second text", video.getStringExtra("SCRIPT_CONTENT"));
        assertEquals(2, video.getIntExtra("SCRIPTID", 0));
        assertEquals("Second", video.getStringExtra("SCHEADING"));

        row.findViewById(R.id.main_script_audio).performClick();
        Intent audio = shadowOf(activity).getNextStartedActivity();
        assertEquals(AudioRecorderActivity.class.getName(), audio.getComponent().getClassName());
        assertEquals("Second text", audio.getStringExtra("SCRIPT_CONTENT"));
    }

    @Test
    public void cursorHeldOpenStillReadsAfterScriptsChange() {
        MainTestHelp.addScript("First", "one");
        // The cursor is opened before the second insert, to test what a cursor that is already
        // open sees.
        Cursor cursor = ScriptDatabase.getInstance(RuntimeEnvironment.getApplication()).QueryData("SELECT * FROM TEXTSCRIPT");
        MainTestHelp.addScript("Second", "two");
        assertTrue(cursor.moveToFirst());
        assertEquals("First", cursor.getString(cursor.getColumnIndex("SCHEADING")));
        cursor.close();
    }

    @Test
    public void selectionShowsDeleteBackClearsItAndDeleteRemovesChosen() {
        MainTestHelp.addScript("Keep", "stays");
        MainTestHelp.addScript("Drop", "goes");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The delete item is looked up on the toolbar's menu, so its visibility reflects selection
        // mode.
        Menu menu = activity.<Toolbar>findViewById(R.id.toolbar).getMenu();
        RecyclerView list = activity.findViewById(R.id.scriptList);
        assertFalse(menu.findItem(R.id.action_delete).isVisible());

        // The long click enters selection mode. idleMainLooper runs the work it posts before the
        // menu is checked.
        MainTestHelp.row(list, 1).performLongClick();
        ShadowLooper.idleMainLooper();
        assertTrue(menu.findItem(R.id.action_delete).isVisible());
        // Row 0 was not pressed, yet its check box shows: selection mode reveals the boxes on
        // every row.
        assertEquals(View.VISIBLE, MainTestHelp.row(list, 0).findViewById(R.id.main_script_check).getVisibility());

        activity.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertFalse(menu.findItem(R.id.action_delete).isVisible());
        // Null means neither the long click nor back started any screen.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // The export action shows the check boxes; ticking one selects it.
        menu.performIdentifierAction(R.id.action_export, 0);
        // Row 1 is "Drop". The earlier long-click selection on it was cleared by back, so only
        // this tick selects it.
        MainTestHelp.row(list, 1).findViewById(R.id.main_script_check).performClick();
        ShadowLooper.idleMainLooper();
        menu.performIdentifierAction(R.id.action_delete, 0);
        ShadowLooper.idleMainLooper();
        // Only "Keep" remains, which shows the delete removed just the ticked row.
        assertEquals("Keep|stays;", MainTestHelp.rows());
        assertEquals(1, list.getAdapter().getItemCount());
    }
}
