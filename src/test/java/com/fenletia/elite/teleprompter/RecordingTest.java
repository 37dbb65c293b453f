/*
 * Tests for the recording screens: the video teleprompter, its countdown and after-timer, its
 * settings panel, the audio recorder, and the CountDownTimer on its own. Each screen is opened
 * with an intent built from a script that was just stored, and the test then clicks views and
 * checks text, visibility, stored preferences and the intent that comes next. Camera results are
 * injected by reflection into the CameraView's listeners, and threaded timers are waited for by
 * polling with real sleeps while idling the main looper. Settings tests open a second screen to
 * check that stored preferences come back.
 */
package com.fenletia.elite.teleprompter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.Looper;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenletia.elite.teleprompter.Activity.AudioPreviewActivity;
import com.fenletia.elite.teleprompter.Activity.AudioRecorderActivity;
import com.fenletia.elite.teleprompter.Activity.CameraActivity_2;
import com.fenletia.elite.teleprompter.Activity.VideoPreviewActivity;
import com.fenletia.elite.teleprompter.Model.ScriptModel;
import com.fenletia.elite.teleprompter.Storage.PrefManager;
import com.fenletia.elite.teleprompter.Storage.ScriptDatabase;
import com.fenletia.elite.teleprompter.Util.CameraUtil;
import com.fenletia.elite.teleprompter.Util.Utils;
import com.fenletia.elite.teleprompter.View.CountDownTimer;
import com.otaliastudios.cameraview.CameraListener;
import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.VideoResult;
import com.otaliastudios.cameraview.controls.Facing;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import belka.us.androidtoggleswitch.widgets.ToggleSwitch;

@RunWith(RobolectricTestRunner.class)
public class RecordingTest {

    /**
     * Both fields are built once per test instance from that test's application, so preferences
     * set in one test go through the same PrefManager the screen reads.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private final PrefManager prefs = new PrefManager(app);

    /** The intent MainActivity builds for a stored script. */
    private Intent scriptIntent(Class<?> screen) {
        // Each call stores one more "Intro" row and moveToLast takes the newest, so a second
        // screen in one test gets a new id; the content column goes under KEY_SCRIPT_NAME and the
        // heading under SCRIPT_HEADNIG.
        ScriptDatabase db = new ScriptDatabase(app);
        db.addScriptText(new ScriptModel("Intro", "Hello from the prompter", 0));
        Cursor c = db.QueryData("SELECT * FROM TEXTSCRIPT");
        c.moveToLast();
        Intent intent = new Intent(app, screen)
                .putExtra(CameraUtil.KEY_ID, c.getInt(c.getColumnIndex("SCRIPTID")))
                .putExtra(CameraUtil.KEY_SCRIPT_NAME, c.getString(c.getColumnIndex("SCRIPT_CONTENT")))
                .putExtra(CameraUtil.SCRIPT_HEADNIG, c.getString(c.getColumnIndex("SCHEADING")));
        c.close();
        return intent;
    }

    private CameraActivity_2 camera() {
        return Robolectric.buildActivity(CameraActivity_2.class, scriptIntent(CameraActivity_2.class)).setup().get();
    }

    private static void idle() {
        // This runs only work already due on the main looper and does not move its clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * The camera library never reaches its own callback under Robolectric: hand every listener the
     * activity registered on the CameraView the VideoResult the device would deliver (its
     * constructors are package-private).
     */
    @SuppressWarnings("unchecked")
    private static void deviceDeliversVideo(CameraView view, File file) throws Exception {
        // The stub comes from its private no-argument constructor and only its file is set; each
        // listener gets its own VideoResult built from that stub.
        Constructor<VideoResult.Stub> stubs = VideoResult.Stub.class.getDeclaredConstructor();
        stubs.setAccessible(true);
        VideoResult.Stub stub = stubs.newInstance();
        stub.file = file;
        Constructor<VideoResult> results = VideoResult.class.getDeclaredConstructor(VideoResult.Stub.class);
        results.setAccessible(true);
        // Reading the private mListeners field depends on the camera library's field name; if it
        // changes, this throws NoSuchFieldException.
        Field listeners = CameraView.class.getDeclaredField("mListeners");
        listeners.setAccessible(true);
        for (CameraListener listener : (List<CameraListener>) listeners.get(view)) {
            listener.onVideoTaken(results.newInstance(stub));
        }
    }

    @Test
    public void videoRecordingScrollsTheScriptAndEndsInThePreview() throws Exception {
        CameraActivity_2 screen = camera();
        View root = screen.getWindow().getDecorView();
        assertEquals("Hello from the prompter", text(root, R.id.scrollText));
        // One press of speed up stores 15 as the last text speed.
        screen.findViewById(R.id.speedUp).performClick();
        assertEquals(15f, prefs.getLastTextSpeed(), 0f);

        // The first record click starts recording and scrolling (Stop and Pause); the second stops
        // it and the play button goes back to Play.
        screen.findViewById(R.id.recordButton).performClick();
        assertEquals("Stop", text(root, R.id.recordButton));
        assertEquals("Pause", text(root, R.id.playPause));
        screen.findViewById(R.id.recordButton).performClick();
        assertEquals("Play", text(root, R.id.playPause));

        // Recording must already have created Movies under Utils.FilePath; the empty take.mp4 is
        // put there and handed to the screen as the camera's result.
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), Utils.FilePath);
        assertTrue(folder.isDirectory());
        File video = new File(folder, "take.mp4");
        assertTrue(video.createNewFile());
        deviceDeliversVideo(screen.cameraView, video);

        // The screen answers the result by opening the video preview with the file's absolute path
        // in "filepath".
        Intent preview = shadowOf(screen).getNextStartedActivity();
        assertEquals(VideoPreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(video.getAbsolutePath(), preview.getStringExtra("filepath"));
    }

    @Test
    public void countdownHoldsTheRecordingAndAfterTimeHoldsTheScript() throws Exception {
        prefs.setTimerOn(true);
        prefs.setPreTimerTime("3");
        prefs.setAfterTimerTime("5");
        CameraActivity_2 screen = camera();
        View root = screen.getWindow().getDecorView();
        TextView countdown = screen.findViewById(R.id.countdownText);

        // With the timer on, record shows a countdown from "3" and leaves the button at "Record",
        // so recording waits for the countdown to end.
        screen.findViewById(R.id.recordButton).performClick();
        assertEquals(View.VISIBLE, countdown.getVisibility());
        assertEquals("3", countdown.getText().toString());
        assertEquals("Record", text(root, R.id.recordButton));

        // The timer ticks each real second on its own thread against the (paused) clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // This polls for at most 40 times 100 ms, about 4 s of real time, idling after each sleep
        // so the timer thread's posted UI changes land, and stops as soon as the countdown is
        // hidden.
        for (int i = 0; i < 40 && countdown.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(100);
            idle();
        }
        assertEquals(View.GONE, countdown.getVisibility());
        // Once the countdown ends, recording runs but the script is held (Play).
        assertEquals("Stop", text(root, R.id.recordButton));
        assertEquals("Play", text(root, R.id.playPause));
        // The after-timer runs on main-looper time: advancing 5 s, matching the "5" setting,
        // starts the scroll (Pause).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("Pause", text(root, R.id.playPause));
    }

    @Test
    public void settingsPanelRebuiltByTheSystemStillServesTheCamera() {
        ActivityController<CameraActivity_2> controller =
                Robolectric.buildActivity(CameraActivity_2.class, scriptIntent(CameraActivity_2.class)).setup();
        controller.get().findViewById(R.id.settingsButton).performClick();
        idle();
        controller.recreate(); // e.g. a rotation: the panel comes back through its no-argument constructor
        CameraActivity_2 screen = controller.get();
        // Front facing maps to toggle child 0 and back to child 1; the rebuilt panel must select
        // the child that matches the camera's current facing.
        int facing = screen.cameraView.getFacing() == Facing.FRONT ? 0 : 1;
        assertTrue(((ToggleSwitch) screen.findViewById(R.id.camera_switch)).getChildAt(facing).isSelected());
    }

    @Test
    public void countdownRunsAgainAfterItWasCancelled() throws Exception {
        List<String> heard = new ArrayList<>();
        // The timer runs for 60 s with a 10 ms interval, so it only ends early through cancel.
        CountDownTimer timer = new CountDownTimer(60000, 10, new CountDownTimer.TimerTickListener() {
            @Override public void onTick(long millisUntilFinished) { heard.add("tick"); }
            @Override public void onFinish() { heard.add("finish"); }
            @Override public void onCancel() { heard.add("cancel"); }
        });
        timer.start();
        timer.cancel();
        hear(heard, "cancel");
        // Starting again after a cancel must tick; the list is cleared after start so the earlier
        // callbacks cannot satisfy the check, and a second cancel must be heard too.
        timer.start();
        heard.clear();
        hear(heard, "tick");
        timer.cancel();
        hear(heard, "cancel");
    }

    private static void hear(List<String> heard, String callback) throws InterruptedException {
        // This polls up to 200 times 10 ms, about 2 s, idling each time, and the failure message
        // names the missing callback.
        for (int i = 0; i < 200 && !heard.contains(callback); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(callback, heard.contains(callback));
    }

    @Test
    public void audioRecordingEndsInThePreviewWithWhereItWasSaved() {
        AudioRecorderActivity screen = Robolectric.buildActivity(AudioRecorderActivity.class,
                scriptIntent(AudioRecorderActivity.class)).setup().get();
        View root = screen.getWindow().getDecorView();
        // On the audio screen the settings panel hides the camera settings and the countdown
        // section (INVISIBLE) before it is closed.
        screen.findViewById(R.id.settingsButton).performClick();
        idle();
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.rlcamera_settings).getVisibility());
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.rlcountDown).getVisibility());
        screen.findViewById(R.id.close_setting_layout).performClick();

        // A single record click starts recording (Pause), and the second stops it and opens the
        // audio preview.
        screen.findViewById(R.id.recordButton).performClick();
        assertEquals("Pause", text(root, R.id.playPause));
        screen.findViewById(R.id.recordButton).performClick();

        Intent preview = shadowOf(screen).getNextStartedActivity();
        assertEquals(AudioPreviewActivity.class.getName(), preview.getComponent().getClassName());
        String path = preview.getStringExtra("filepath");
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), Utils.FilePath);
        // The saved file sits directly in Movies under Utils.FilePath, and "poupText" carries the
        // same path as "filepath".
        assertEquals(folder.getAbsolutePath(), new File(path).getParent());
        assertEquals(path, preview.getStringExtra("poupText"));
    }

    private static void drag(SeekBar bar, int progress) {
        // This calls the listener directly with fromUser true, as a drag would; the bar's own
        // progress is not changed.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, progress, true);
    }

    private static void toggle(Activity screen, int id, int position) {
        ((ToggleSwitch) screen.findViewById(id)).getChildAt(position).performClick();
    }

    @Test
    public void settingsChangeTheLiveScreenAndAreAppliedOnTheNextOpening() {
        CameraActivity_2 screen = camera();
        TextView script = screen.findViewById(R.id.scrollText);
        screen.findViewById(R.id.settingsButton).performClick();
        idle();
        screen.findViewById(R.id.text_area_settings).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.backgroundSettings).getVisibility());

        toggle(screen, R.id.background_switch, 1);
        // colortext and transText are static fields of CameraActivity_2 and are read through the
        // class, not through the screen.
        assertEquals(Color.WHITE, ((ColorDrawable) CameraActivity_2.colortext.getBackground()).getColor());
        SeekBar transparency = screen.findViewById(R.id.seekBar_transparency);
        // The transparency bar starts at 180; dragging it to 100 gives a white background with
        // alpha 100, white because the background toggle was just set to position 1.
        assertEquals(180, transparency.getProgress());
        drag(transparency, 100);
        assertEquals(Color.argb(100, 255, 255, 255), ((ColorDrawable) CameraActivity_2.transText.getBackground()).getColor());
        drag((SeekBar) screen.findViewById(R.id.seekBar_size), 40);
        // A size of 40 means 40 sp, converted to pixels with the screen's metrics for the
        // comparison.
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 40, screen.getResources().getDisplayMetrics());
        assertEquals(px, script.getTextSize(), 0.01f);
        drag((SeekBar) screen.findViewById(R.id.seekBar_textarea), 60);
        // A text area value of 60 gives the script area a layout height of 300.
        assertEquals(300, CameraActivity_2.transText.getLayoutParams().height);
        toggle(screen, R.id.mirror_switch, 0);
        assertEquals(-1f, script.getScaleX(), 0f);
        toggle(screen, R.id.camera_switch, 1);
        assertEquals(Facing.BACK, screen.cameraView.getFacing());
        toggle(screen, R.id.color_switch, 1);
        assertEquals(Color.BLACK, script.getCurrentTextColor());
        screen.findViewById(R.id.close_setting_layout).performClick();
        assertEquals(View.GONE, screen.findViewById(R.id.settingsContainer).getVisibility());

        // Each change is also stored: the values read back exactly as set on the panel, with
        // camera toggle 1 stored as 1 in getCamerafacingFront and the text colour stored as black.
        assertEquals(1, prefs.getBackgroundwhite());
        assertEquals(100, prefs.getTransparency());
        assertEquals(40, prefs.getFontSize());
        assertEquals(60, prefs.getTextArea());
        assertEquals(0, prefs.getMirrorpos());
        assertEquals(1, prefs.getCamerafacingFront());
        assertEquals(Color.BLACK, prefs.getLastColor());

        // camera() stores another script and builds a new screen, which must start with every
        // setting taken from the stored preferences.
        CameraActivity_2 again = camera();
        TextView script2 = again.findViewById(R.id.scrollText);
        assertEquals(Color.argb(100, 255, 255, 255), ((ColorDrawable) CameraActivity_2.transText.getBackground()).getColor());
        assertEquals(300, CameraActivity_2.transText.getLayoutParams().height);
        assertEquals(Facing.BACK, again.cameraView.getFacing());
        assertEquals(-1f, script2.getScaleX(), 0f);
        assertEquals(Color.BLACK, script2.getCurrentTextColor());
        assertEquals(px, script2.getTextSize(), 0.01f);
    }
}
