/*
 * Checks the floating prompter in two steps: how a script row's float button in MainActivity gates
 * it on overlay permission, and how FloatingViewService's window controls act on the scrolling
 * text and on the window. Windows are read back from Robolectric's shadow window manager, and the
 * newest one is taken as the service's. Button icons are compared by the drawable resource each
 * background was created from. The second test walks play, speed, size, move and resize in order,
 * because speed and size share one seek bar.
 */
package com.fenletia.elite.teleprompter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenletia.elite.teleprompter.Activity.MainActivity;
import com.fenletia.elite.teleprompter.Service.FloatingViewService;
import com.fenletia.elite.teleprompter.View.AutoScrollingText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FloatingPrompterTest {
    /**
     * The Robolectric application, used for its package name, display metrics and started-service
     * queue.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    // Every window added so far (an activity's too); the service's own is the newest.
    private static List<View> windows(FloatingViewService service) {
        // The shadow window manager keeps every view added to it, in order.
        ShadowWindowManagerImpl wm = Shadow.extract(service.getSystemService(Context.WINDOW_SERVICE));
        return wm.getViews();
    }

    private static View newestWindow(FloatingViewService service) {
        List<View> views = windows(service);
        // Takes the last element, so it throws if no window has been added.
        return views.get(views.size() - 1);
    }

    private static int iconOf(View button) {
        // Compares icons by the resource id each drawable was created from, not by pixels.
        return shadowOf(button.getBackground()).getCreatedFromResId();
    }

    @Test
    public void floatingButtonOfScriptAsksOverlayThenOpensPrompterWindow() throws Exception {
        // Starts from an empty database holding one script, so row 0 is that script.
        MainTestHelp.freshDb();
        MainTestHelp.addScript("Float me", "Words that float above other apps");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.scriptList);
        View floatButton = MainTestHelp.row(list, 0).findViewById(R.id.main_script_floating);

        // Not allowed yet: the system's overlay screen for this app, and no service.
        ShadowSettings.setCanDrawOverlays(false);
        floatButton.performClick();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());
        // The package: Uri opens the overlay setting for this app in particular.
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
        assertNull(shadowOf(app).getNextStartedService());

        // Allowed: the tap starts the prompter, whose window shows that script.
        ShadowSettings.setCanDrawOverlays(true);
        floatButton.performClick();
        // The service is only recorded as started, so it is built and run by hand with start id 1.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(FloatingViewService.class.getName(), started.getComponent().getClassName());
        ServiceController<FloatingViewService> controller =
                Robolectric.buildService(FloatingViewService.class, started).create().startCommand(0, 1);
        View window = newestWindow(controller.get());
        assertEquals("Words that float above other apps",
                ((TextView) window.findViewById(R.id.scrollText)).getText().toString());

        // Close stops the service, and its end takes the window away.
        window.findViewById(R.id.closeFloat).performClick();
        // Close calls stopSelf, but Robolectric does not end the service, so destroy is called
        // explicitly.
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
        controller.destroy();
        assertFalse(windows(controller.get()).contains(window));
    }

    @Test
    public void controlsDriveTheScrollingTextAndTheWindow() {
        // Builds the service directly with the script text, without going through MainActivity.
        Intent intent = new Intent(app, FloatingViewService.class).putExtra("SCRIPT_CONTENT", "Line");
        FloatingViewService service =
                Robolectric.buildService(FloatingViewService.class, intent).create().startCommand(0, 1).get();
        View window = newestWindow(service);
        View play = window.findViewById(R.id.scrollPlay);
        AutoScrollingText text = window.findViewById(R.id.scrollText);
        SeekBar seek = window.findViewById(R.id.seekValue);

        // Play shows the stop square; a second tap brings the play icon back.
        assertEquals(R.drawable.ic_play, iconOf(play));
        play.performClick();
        assertEquals(R.drawable.ic_square, iconOf(play));
        play.performClick();
        assertEquals(R.drawable.ic_play, iconOf(play));

        // Speed mode: the bar opens at 100 - 4 * speed (stored default 20), progress 60 gives 10.
        window.findViewById(R.id.speedText).performClick();
        assertEquals(View.VISIBLE, seek.getVisibility());
        // In speed mode the size button is hidden.
        assertEquals(View.GONE, window.findViewById(R.id.textSize).getVisibility());
        assertEquals(20, seek.getProgress());
        seek.setProgress(60);
        // The speed is the inverse of the mapping: (100 - 60) / 4 = 10.
        assertEquals(10f, text.getSpeed(), 0f);
        // setValue closes the bar and brings back play and the resize handle.
        window.findViewById(R.id.setValue).performClick();
        assertEquals(View.GONE, seek.getVisibility());
        assertEquals(View.VISIBLE, play.getVisibility());
        View resize = window.findViewById(R.id.resizeView);
        assertEquals(View.VISIBLE, resize.getVisibility());

        // Size mode on a 0-50 bar: 12 or less is ignored, above it sets the size in sp.
        window.findViewById(R.id.textSize).performClick();
        // Size mode changes the same bar's maximum to 50.
        assertEquals(50, seek.getMax());
        float size = text.getTextSize();
        seek.setProgress(12);
        assertEquals(size, text.getTextSize(), 0f);
        seek.setProgress(40);
        float sp = app.getResources().getDisplayMetrics().scaledDensity;
        // 40 sp is converted to pixels with scaledDensity. The small tolerance absorbs float
        // rounding.
        assertEquals(40 * sp, text.getTextSize(), 0.01f);

        // Dragging the move handle shifts the window by the finger's travel.
        View move = window.findViewById(R.id.movView);
        // Down at (300,300), then move to (350,340), is a travel of (50,40). From a window at x=0,
        // y=0 this gives 50 and 40.
        move.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 300, 0));
        move.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 350, 340, 0));
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) window.getLayoutParams();
        assertEquals(50, params.x);
        assertEquals(40, params.y);

        // Dragging the resize handle grows the drawn window by the finger's travel, and no more
        // while the finger holds still.
        int width = window.getWidth(), height = window.getHeight();
        resize.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // The same move to (100,50) is sent twice. The second move adds nothing, so the width
        // stays at width + 100 rather than width + 200.
        for (int i = 0; i < 2; i++) {
            resize.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 100, 50, 0));
            assertEquals(width + 100, params.width);
            assertEquals(height + 50, params.height);
        }
    }
}
