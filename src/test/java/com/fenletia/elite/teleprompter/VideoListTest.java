/*
 * Robolectric test of the video list on MainActivity. It creates the app's video folder in
 * external storage and switches to the video section through the navigation drawer. It then adds
 * files and resumes so the list reloads. Finally it clicks a cell's play, watermark and delete
 * buttons and checks the started intents and the files left on disk.
 */
package com.fenletia.elite.teleprompter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenletia.elite.teleprompter.Activity.MainActivity;
import com.fenletia.elite.teleprompter.Activity.VideoMixActivity;
import com.fenletia.elite.teleprompter.Util.Utils;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class VideoListTest {

    @Test
    public void listsFolderVideosPlaysOpensWatermarkAndDeletes() throws Exception {
        // An empty database keeps the script side of MainActivity from affecting this test.
        MainTestHelp.freshDb();
        File dir = new File(Environment.getExternalStorageDirectory(), Utils.FilePath);
        // mkdirs returns true only if it created the folder, so the folder starts out empty here.
        assertTrue(dir.mkdirs());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // Opens the video section through the drawer's menu item, without any real tap on the
        // drawer.
        activity.<NavigationView>findViewById(R.id.nav_view).getMenu().performIdentifierAction(R.id.nav_video, 0);
        ShadowLooper.idleMainLooper();
        RecyclerView list = activity.findViewById(R.id.video_list);
        // With no videos in the folder, the list is hidden.
        assertEquals(View.GONE, list.getVisibility());

        // Videos recorded since then show when the list is back on screen.
        File a = new File(dir, "a.mp4");
        File b = new File(dir, "b.mp4");
        // notes.txt is not an .mp4. The count of 2 below shows it stays out of the list.
        assertTrue(a.createNewFile() && b.createNewFile() && new File(dir, "notes.txt").createNewFile());
        // Pausing and resuming makes the activity rescan the folder.
        controller.pause().resume();
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(2, list.getAdapter().getItemCount());
        View cell = MainTestHelp.row(list, 0);
        String name = ((TextView) cell.findViewById(R.id.main_video_name)).getText().toString();
        // The listing order of the two files is not fixed, so either name is accepted for the
        // first cell.
        assertTrue(name.equals("a.mp4") || name.equals("b.mp4"));

        cell.findViewById(R.id.main_video_play).performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        // The player is given a content URI rather than a file path.
        assertEquals("content", play.getData().getScheme());
        assertEquals("video/mp4", play.getType());

        cell.findViewById(R.id.main_video_watermark).performClick();
        Intent mix = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoMixActivity.class.getName(), mix.getComponent().getClassName());
        // VideoMixActivity receives the file's full path as the "filepath" extra.
        assertEquals(new File(dir, name).getPath(), mix.getStringExtra("filepath"));

        cell.findViewById(R.id.main_video_delete).performClick();
        assertFalse(new File(dir, name).exists());
        // The list view is looked up again before its adapter count is read.
        list = activity.findViewById(R.id.video_list);
        assertEquals(1, list.getAdapter().getItemCount());
    }
}
