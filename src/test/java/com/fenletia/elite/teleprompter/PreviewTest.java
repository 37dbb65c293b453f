/*
 * Tests for the two preview screens that open after a recording, each started from an empty file
 * whose path goes in the "filepath" extra. The video tests cover saving into the MediaStore, a
 * rating prompt after the third save, discarding or keeping an unsaved take, and a seek bar that
 * stops following the player once the screen is destroyed. The audio test covers the play toggle,
 * the saved-location message and closing the screen. Dialog buttons are clicked through press,
 * which idles the main looper so the click's effects land before the asserts.
 */
package com.fenletia.elite.teleprompter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;

import com.fenletia.elite.teleprompter.Activity.AudioPreviewActivity;
import com.fenletia.elite.teleprompter.Activity.VideoPreviewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PreviewTest {

    /**
     * The file is created empty in the public Movies folder under "Elite Teleprompter"; the assert
     * fails if a file of that name already exists, so each test uses its own name.
     */
    private static File recording(String name) throws Exception {
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "Elite Teleprompter");
        folder.mkdirs();
        File file = new File(folder, name);
        assertTrue(file.createNewFile());
        return file;
    }

    private static VideoPreviewActivity videoPreview(File file) {
        // The screen reads the recording's absolute path from the "filepath" extra; setup drives
        // it through create, start and resume.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPreviewActivity.class)
                .putExtra("filepath", file.getAbsolutePath());
        return Robolectric.buildActivity(VideoPreviewActivity.class, intent).setup().get();
    }

    /**
     * This acts on whichever dialog was shown last, so the caller must open the expected dialog
     * just before calling it.
     */
    private static AlertDialog press(int button) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    @Test
    public void videoSaveInsertsIntoMediaStoreAndTheThirdSaveAsksForARating() throws Exception {
        // Robolectric's FakeMediaProvider refuses the _data column, which the device's MediaStore
        // takes from this legacy-storage app: without it the resolver records the insert.
        ShadowContentResolver.registerProviderInternal("media", null);
        File video = recording("saved.mp4");
        VideoPreviewActivity screen = videoPreview(video);
        // Each pass clicks save and confirms the dialog that follows with its positive button;
        // after the third confirmation the latest dialog is the rating prompt.
        for (int i = 0; i < 3; i++) {
            screen.findViewById(R.id.rec_save).performClick();
            press(DialogInterface.BUTTON_POSITIVE);
        }
        AlertDialog rate = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(rate.isShowing());
        assertEquals("Rate now", rate.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());

        // One insert per save, so three in all; the first targets the external video collection
        // and carries the file's absolute path in the DATA column.
        List<ShadowContentResolver.InsertStatement> inserts = shadowOf(screen.getContentResolver()).getInsertStatements();
        assertEquals(3, inserts.size());
        assertEquals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, inserts.get(0).getUri());
        assertEquals(video.getAbsolutePath(), inserts.get(0).getContentValues().getAsString(MediaStore.Video.Media.DATA));

        // Saved: closing leaves without the discard prompt and keeps the file.
        rate.dismiss();
        screen.findViewById(R.id.rec_close).performClick();
        assertTrue(screen.isFinishing());
        assertTrue(video.exists());
    }

    @Test
    public void discardingAnUnsavedVideoDeletesIt() throws Exception {
        File video = recording("unsaved.mp4");
        VideoPreviewActivity screen = videoPreview(video);
        // The unsaved take is not closed right away: the click opens the discard prompt and the
        // screen stays.
        screen.findViewById(R.id.rec_close).performClick();
        assertFalse(screen.isFinishing());
        // The negative button is the one that discards, deleting the file before the screen
        // finishes.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(video.exists());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void keptUnsavedVideoPlaysOnAndItsSeekBarStopsWithTheScreen() throws Exception {
        File video = recording("kept.mp4");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPreviewActivity.class)
                .putExtra("filepath", video.getAbsolutePath());
        // The controller is kept so the test can later pause, stop and destroy this same screen.
        ActivityController<VideoPreviewActivity> controller = Robolectric.buildActivity(VideoPreviewActivity.class, intent).setup();
        VideoPreviewActivity screen = controller.get();
        VideoView player = screen.findViewById(R.id.bg_video);
        ShadowVideoView shadow = shadowOf(player);
        // The shadow VideoView never prepares on its own, so the prepared callback is called by
        // hand; the screen answers by starting playback.
        shadow.getOnPreparedListener().onPrepared(null);
        assertEquals(ShadowVideoView.START, shadow.getCurrentVideoState());

        // Back pauses the video; Cancel on the discard prompt stays, and play plays it again.
        screen.findViewById(R.id.rec_close).performClick();
        assertEquals(ShadowVideoView.PAUSE, shadow.getCurrentVideoState());
        press(DialogInterface.BUTTON_POSITIVE);
        assertFalse(screen.isFinishing());
        screen.findViewById(R.id.play_pause).performClick();
        assertEquals(ShadowVideoView.START, shadow.getCurrentVideoState());

        // The seek bar follows the player while the screen lives, and not after it is gone.
        SeekBar bar = screen.findViewById(R.id.seekVideo);
        // With a 10000 ms duration, seeking to 5000 and running 20 ms of looper time lets the
        // screen's periodic update copy the position into the bar, so progress reads 5000.
        shadow.setDuration(10000);
        player.seekTo(5000);
        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        assertEquals(5000, bar.getProgress());
        controller.pause().stop().destroy();
        // After destroy, a seek to 7000 must leave the bar at 5000; if the update loop were still
        // posting itself, the bar would read 7000.
        player.seekTo(7000);
        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        assertEquals(5000, bar.getProgress());
    }

    @Test
    public void audioPreviewPlayTogglesAndSaveTellsWhereTheFileIs() throws Exception {
        File audio = recording("voice.m4a");
        // This gives the shadow player a 5000 ms media entry for this path, so the screen's player
        // can load the file.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(5000, 0));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AudioPreviewActivity.class)
                .putExtra("filepath", audio.getAbsolutePath())
                .putExtra("poupText", audio.getAbsolutePath());
        AudioPreviewActivity screen = Robolectric.buildActivity(AudioPreviewActivity.class, intent).setup().get();

        ImageView play = screen.findViewById(R.id.playaudio);
        // Playback starts when the screen opens, so the button first shows the pause icon, and
        // each click switches between the play and pause icons.
        assertEquals(R.drawable.pause, shadowOf(play.getDrawable()).getCreatedFromResId());
        play.performClick();
        assertEquals(R.drawable.ic_play_btn, shadowOf(play.getDrawable()).getCreatedFromResId());
        play.performClick();
        assertEquals(R.drawable.pause, shadowOf(play.getDrawable()).getCreatedFromResId());

        screen.findViewById(R.id.save).performClick();
        AlertDialog info = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView message = info.findViewById(android.R.id.message);
        assertEquals("Your audio save on " + audio.getAbsolutePath(), message.getText().toString());
        // The positive button closes the message, and close then finishes the screen without any
        // further prompt.
        press(DialogInterface.BUTTON_POSITIVE);
        screen.findViewById(R.id.rec_close).performClick();
        assertTrue(screen.isFinishing());
    }
}
