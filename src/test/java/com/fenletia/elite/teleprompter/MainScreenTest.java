/*
 * Covers MainActivity's drawer headings, its floating action button, the FAQ list, and the back
 * flow through MoreAppActivity. setUp gives each test an empty database. The helper open picks
 * drawer items through the NavigationView menu and idles the main looper, so that posted UI work
 * is done before the static toolbarHeading and fab fields of MainActivity are read.
 */
package com.fenletia.elite.teleprompter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenletia.elite.teleprompter.Activity.MainActivity;
import com.fenletia.elite.teleprompter.Activity.MoreAppActivity;
import com.fenletia.elite.teleprompter.Activity.Script_Edit;
import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Before
    public void setUp() throws Exception {
        MainTestHelp.freshDb();
    }

    private static void open(MainActivity activity, int item) {
        NavigationView nav = activity.findViewById(R.id.nav_view);
        // Selects the item as a tap would, without opening the drawer.
        nav.getMenu().performIdentifierAction(item, 0);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void drawerSetsEachHeadingAndFabAndFaqListsDemoJson() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // toolbarHeading and fab are static on MainActivity, so they are read without going
        // through the activity instance.
        assertEquals("Home", MainActivity.toolbarHeading.getText().toString());
        assertEquals(View.VISIBLE, MainActivity.fab.getVisibility());
        MainActivity.fab.performClick();
        Intent add = shadowOf(activity).getNextStartedActivity();
        assertEquals(Script_Edit.class.getName(), add.getComponent().getClassName());
        // Adding a new script passes no SCRIPTID extra.
        assertNull(add.getStringExtra("SCRIPTID"));

        open(activity, R.id.nav_video);
        assertEquals("Video List", MainActivity.toolbarHeading.getText().toString());
        // The fab is hidden on the video and purchase screens.
        assertEquals(View.GONE, MainActivity.fab.getVisibility());

        open(activity, R.id.nav_gallery);
        assertEquals("Purchase", MainActivity.toolbarHeading.getText().toString());
        assertEquals(View.GONE, MainActivity.fab.getVisibility());

        open(activity, R.id.nav_slideshow);
        assertEquals("FAQ", MainActivity.toolbarHeading.getText().toString());
        RecyclerView faq = activity.findViewById(R.id.questionList);
        // The FAQ list holds 8 entries, each with its answer collapsed.
        assertEquals(8, faq.getAdapter().getItemCount());
        View first = MainTestHelp.row(faq, 0);
        TextView question = first.findViewById(R.id.main_question);
        TextView answer = first.findViewById(R.id.main_answer);
        assertEquals("How do I add a new script?", question.getText().toString());
        assertEquals(View.GONE, answer.getVisibility());
        // The row is fetched again after the tap, because the list may rebind it to a different
        // view.
        first.performClick();
        first = MainTestHelp.row(faq, 0);
        assertEquals(View.VISIBLE, ((TextView) first.findViewById(R.id.main_answer)).getVisibility());

        open(activity, R.id.nav_home);
        assertEquals("Home", MainActivity.toolbarHeading.getText().toString());
        assertEquals(View.VISIBLE, MainActivity.fab.getVisibility());
        // The export action is still shown after returning home.
        assertTrue(activity.<androidx.appcompat.widget.Toolbar>findViewById(R.id.toolbar)
                .getMenu().findItem(R.id.action_export).isVisible());
    }

    @Test
    public void backOpensExitScreenWhoseNoReturnsAndYesCloses() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Back on the main screen opens the exit screen.
        main.onBackPressed();
        Intent exitIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(MoreAppActivity.class.getName(), exitIntent.getComponent().getClassName());

        MoreAppActivity exit = Robolectric.buildActivity(MoreAppActivity.class, exitIntent).setup().get();
        // Back on the exit screen is ignored, so the activity does not finish.
        exit.onBackPressed();
        assertFalse(exit.isFinishing());
        // No starts MainActivity again and finishes the exit screen.
        exit.findViewById(R.id.btnNo).performClick();
        assertEquals(MainActivity.class.getName(),
                shadowOf(exit).getNextStartedActivity().getComponent().getClassName());
        assertTrue(exit.isFinishing());

        // A second exit screen, built without an intent: Yes finishes it without starting
        // anything.
        MoreAppActivity other = Robolectric.buildActivity(MoreAppActivity.class).setup().get();
        other.findViewById(R.id.btnYes).performClick();
        assertTrue(other.isFinishing());
        assertNull(shadowOf(other).getNextStartedActivity());
    }
}
