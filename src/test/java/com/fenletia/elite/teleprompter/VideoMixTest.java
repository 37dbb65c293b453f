/*
 * End-to-end tests of VideoMixActivity that run the host's ffmpeg program under Robolectric's
 * native graphics. Inputs are generated with ffmpeg in a temporary folder. open() registers their
 * size with the metadata shadow, launches the activity and chooses the bottom-right corner and
 * third size. Encoding runs off the main thread, so waitFor polls while idling the main looper
 * until the player switches to the output. assertPixel decodes the output's first frame to raw RGB
 * and compares single pixels within a tolerance.
 */
package com.fenletia.elite.teleprompter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.VideoView;

import com.fenletia.elite.teleprompter.Activity.VideoMixActivity;
import com.fenletia.elite.teleprompter.Util.Utils;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoMixTest {
    /**
     * Pixel (280,280) falls inside the 120..300 logo square, while (40,40) and (280,40) lie
     * outside it and must stay black.
     */
    private static final int SIDE = 320; // input video; bottom-right, third size: logo at 120..300
    /**
     * Colours are packed as 0xRRGGBB, and assertPixel splits them into channels. BLACK matches the
     * generated black input.
     */
    private static final int LOGO = 0x20C020, BLUE = 0x0000FF, BLACK = 0;

    /**
     * A new folder is made for each test and removed after it.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Set by open(), then read by the helpers that follow.
     */
    private ActivityController<VideoMixActivity> controller;
    private VideoMixActivity activity;

    @Test
    public void createsWatermarkedVideoWithLogoAtChosenCornerAndPlaysIt() throws Exception {
        File out = watermark(video());
        activity.findViewById(R.id.share_btn).performClick();
        // Sharing passes the output path to the media scanner.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(out.getPath()));
        assertPixel(out, 280, 280, LOGO);
        assertPixel(out, 40, 40, BLACK);
        assertPixel(out, 280, 40, BLACK);
    }

    @Test
    public void pickedImageIsCroppedToItsCentreSquareAndDrawn() throws Exception {
        open(video());
        Intent cropIntent = pick();
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(CropImageActivity.class.getName(), cropIntent.getComponent().getClassName());
        // The crop screen is built from the intent the mix activity started, as Android would
        // launch it.
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, cropIntent).setup().get();
        // The path to the Crop button is found by child index in the crop screen's layout, so a
        // change to that layout breaks this lookup.
        ViewGroup screen = (ViewGroup) ((ViewGroup) crop.findViewById(android.R.id.content)).getChildAt(0);
        ((ViewGroup) screen.getChildAt(1)).getChildAt(1).performClick(); // "Crop"
        assertTrue(crop.isFinishing());
        // Hands the crop result back to the mix activity as if the crop screen had returned.
        shadow.receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imageView).getVisibility());

        File out = createAndWait();
        // the red bands would show at the overlay's left edge (x 120..150) had the crop kept them
        assertPixel(out, 130, 210, BLUE);
        // The blue centre, not the default logo, now fills the overlay.
        assertPixel(out, 280, 280, BLUE);
        assertPixel(out, 40, 40, BLACK);
    }

    @Test
    public void cancelledCropKeepsTheLogo() throws Exception {
        open(video());
        // A cancelled crop returns no data intent, so the original logo must remain.
        shadowOf(activity).receiveResult(pick(), Activity.RESULT_CANCELED, null);
        assertPixel(createAndWait(), 280, 280, LOGO);
    }

    @Test
    public void closingTheScreenEndsTheSeekBarUpdates() throws Exception {
        // An empty file is enough here, because the player's callbacks are driven by hand and
        // nothing is decoded.
        open(tmp.newFile("in.mp4"));
        VideoView player = activity.findViewById(R.id.bg_video);
        SeekBar bar = activity.findViewById(R.id.seekVideo);
        // onPrepared is fired by hand, since the shadow player never prepares on its own. This is
        // what starts the activity's seek bar updates.
        shadowOf(player).getOnPreparedListener().onPrepared(null);
        shadowOf(player).setDuration(10000);
        player.seekTo(5000);
        // Idling 20 ms lets a periodic update run, so the bar copies the player's position of
        // 5000.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        assertEquals(5000, bar.getProgress());
        controller.pause().stop().destroy();
        player.seekTo(7000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        // After destroy, the new position of 7000 never reaches the bar, so the updates have
        // stopped.
        assertEquals(5000, bar.getProgress());
    }

    @Test
    public void failingEncodeLeavesNoOutputAndKeepsPlayingInput() throws Exception {
        File broken = tmp.newFile("broken.mp4"); // no video in it: ffmpeg exits with an error
        open(broken);
        activity.findViewById(R.id.createVideo).performClick();
        final Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        waitFor(() -> !progress.isShowing()); // dismissed by onFailure
        // The stub editor deletes the output of a failed run, so no .mp4 remains.
        assertArrayEquals(new File[0], outputs());
        assertEquals(broken.getPath(), playing());
    }

    private File video() throws Exception {
        File f = new File(tmp.getRoot(), "in.mp4");
        // Produces a one-second black SIDE x SIDE video in yuv420p.
        run("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "color=c=black:s=" + SIDE + "x" + SIDE + ":d=1",
                "-pix_fmt", "yuv420p", f.getPath());
        return f;
    }

    private void open(File input) {
        // Registers a width and height of SIDE for this path, so the activity's metadata queries
        // return 320 for both.
        for (int key : new int[]{MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT}) {
            ShadowMediaMetadataRetriever.addMetadata(input.getPath(), key, String.valueOf(SIDE));
        }
        // a device has these public folders; the app creates only its own folder inside Movies
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).mkdirs();
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).mkdirs();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoMixActivity.class)
                .putExtra("filepath", input.getPath());
        controller = Robolectric.buildActivity(VideoMixActivity.class, intent).setup();
        activity = controller.get();
        // The player starts on the input video, and createAndWait later watches for it to switch.
        assertEquals(input.getPath(), playing());
        ((ViewGroup) activity.findViewById(R.id.pre_timer)).getChildAt(3).performClick(); // bottom right
        ((ViewGroup) activity.findViewById(R.id.selectsize)).getChildAt(2).performClick(); // third size
    }

    /** Picks a 300x200 picture, red 50px bands left and right of a blue 200x200 centre; returns the crop screen's intent. */
    private Intent pick() throws Exception {
        // This file is given to the activity as the picked image, in place of a gallery choice.
        File picked = new File(tmp.getRoot(), "picked.png");
        run("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "color=c=red:s=300x200", "-frames:v", "1", "-vf",
                "drawbox=x=50:y=0:w=200:h=200:color=blue:t=fill", picked.getPath());
        activity.findViewById(R.id.changeImage).performClick();
        ShadowActivity shadow = shadowOf(activity);
        Intent picker = shadow.getNextStartedActivityForResult().intent;
        // Answers the picker with the generated file's URI.
        shadow.receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // The next started-for-result intent is expected to be the crop screen's.
        return shadow.getNextStartedActivityForResult().intent;
    }

    private File watermark(File input) throws Exception {
        open(input);
        return createAndWait();
    }

    private File createAndWait() throws Exception {
        // The encode is taken to have finished once the player leaves this path.
        final String before = playing();
        activity.findViewById(R.id.createVideo).performClick();
        waitFor(() -> !before.equals(playing()));
        File[] outs = outputs();
        // Exactly one .mp4 must have been written, and the player must now be showing it.
        assertEquals(1, outs.length);
        assertEquals(outs[0].getPath(), playing());
        // The progress dialog must be dismissed by the time the output plays.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        return outs[0];
    }

    private File[] outputs() {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), Utils.FilePath);
        // listFiles returns null when the folder doesn't exist, and the next line turns that into
        // an empty array.
        File[] files = dir.listFiles((d, name) -> name.endsWith(".mp4"));
        return files == null ? new File[0] : files;
    }

    private String playing() {
        return shadowOf((VideoView) activity.findViewById(R.id.bg_video)).getVideoPath();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls for up to 60 seconds, sleeping 50 ms between tries. Each pass idles the main
        // looper so callbacks posted from the encoding thread can run.
        for (long end = System.currentTimeMillis() + 60000; !done.getAsBoolean(); Thread.sleep(50)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void assertPixel(File video, int x, int y, int rgb) throws Exception {
        // Writes the first frame as raw rgb24 bytes to standard output, 3 bytes per pixel, row by
        // row.
        byte[] frame = run("ffmpeg", "-v", "error", "-i", video.getPath(), "-frames:v", "1", "-f", "rawvideo",
                "-pix_fmt", "rgb24", "pipe:1");
        // 320 × 320 × 3 = 307200 bytes, which confirms the output kept the input's size.
        assertEquals(SIDE * SIDE * 3, frame.length);
        for (int c = 0; c < 3; c++) {
            // c=0,1,2 shift by 16, 8 and 0 to pick red, green and blue. For (280,280) the byte
            // index is (280*320+280)*3+c = 269640+c.
            int want = (rgb >> (16 - 8 * c)) & 0xFF, got = frame[(y * SIDE + x) * 3 + c] & 0xFF;
            // The tolerance of under 50 per channel absorbs the colour drift from yuv420p
            // encoding.
            assertTrue("pixel " + x + "," + y + " channel " + c + ": " + got, Math.abs(want - got) < 50);
        }
    }

    private static byte[] run(String... cmd) throws Exception {
        // Standard error goes to the test's console so ffmpeg errors show there, and standard
        // output is collected.
        Process p = new ProcessBuilder(cmd).redirectError(ProcessBuilder.Redirect.INHERIT).start();
        byte[] out = p.getInputStream().readAllBytes();
        // A non-zero exit from ffmpeg fails the test.
        assertEquals(0, p.waitFor());
        assertNotNull(out);
        return out;
    }
}
