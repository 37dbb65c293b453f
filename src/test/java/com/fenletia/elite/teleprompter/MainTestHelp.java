/*
 * Helpers shared by the Robolectric screen tests that reset and fill the script database, read its
 * TEXTSCRIPT rows back as one string, and lay out a RecyclerView so a row's view exists. Every
 * helper goes through ScriptDatabase.getInstance on the current test application, so freshDb has
 * to run first in a test for the others to use that test's database.
 */
package com.fenletia.elite.teleprompter;

import android.database.Cursor;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.fenletia.elite.teleprompter.Model.ScriptModel;
import com.fenletia.elite.teleprompter.Storage.ScriptDatabase;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;

/** Shared steps of the main-screen tests. */
final class MainTestHelp {
    private MainTestHelp() {
    }

    /** The database singleton would outlive the test's application: start each test afresh. */
    static ScriptDatabase freshDb() throws Exception {
        // Clearing the static dbInstance field by reflection makes the following getInstance call
        // build a new database for this application; this breaks with NoSuchFieldException if the
        // field is renamed.
        Field f = ScriptDatabase.class.getDeclaredField("dbInstance");
        f.setAccessible(true);
        f.set(null, null);
        return ScriptDatabase.getInstance(RuntimeEnvironment.getApplication());
    }

    static void addScript(String heading, String content) {
        ScriptDatabase.getInstance(RuntimeEnvironment.getApplication())
                .addScriptText(new ScriptModel(heading, content, 0));
    }

    /** Rows of TEXTSCRIPT as "heading|content", in id order. */
    static String rows() {
        Cursor c = ScriptDatabase.getInstance(RuntimeEnvironment.getApplication())
                .QueryData("SELECT * FROM TEXTSCRIPT ORDER BY SCRIPTID");
        // Each row ends in ';', so an empty table gives "" and one stored script gives for example
        // "Intro|Hello there;".
        StringBuilder sb = new StringBuilder();
        while (c.moveToNext()) {
            sb.append(c.getString(c.getColumnIndex("SCHEADING"))).append('|')
                    .append(c.getString(c.getColumnIndex("SCRIPT_CONTENT"))).append(';');
        }
        c.close();
        return sb.toString();
    }

    static View row(RecyclerView list, int position) {
        // Posted adapter updates run first; then an exact 1080 by 1920 measure and layout makes
        // the RecyclerView create view holders, because without a layout pass
        // findViewHolderForAdapterPosition finds nothing and the call on the next line throws.
        ShadowLooper.idleMainLooper();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
