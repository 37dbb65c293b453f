/*
 * Runs the app's launch path under Robolectric with native graphics. It grants the camera, audio
 * and storage permissions, builds the splash activity, moves the main looper's clock on by the
 * splash delay, then builds whichever activity the splash started, using that same intent. show
 * renders an activity's window into a 1080x1920 bitmap and writes it to disk. find is a
 * depth-first search used to reach the list and then each row's title.
 */
package com.fenletia.elite.teleprompter;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenletia.elite.teleprompter.Activity.SplashScreen;
import com.fenletia.elite.teleprompter.Util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * Starts the app as a user would (README: "Start the app"): the splash screen, the permissions
 * granted, the splash time, then the main screen. Prints each screen reached and the script
 * titles shown, and saves a PNG of each screen under target/screens/.
 * Not part of the test suite (its name matches no Surefire pattern).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        // Permissions are granted before the splash is built, so any permission check made while
        // it is created finds them granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        show(splash);
        // Advances the looper clock by Utils.splashTime milliseconds, so tasks posted with a delay
        // up to that long run now.
        ShadowLooper.idleMainLooper(Utils.splashTime, TimeUnit.MILLISECONDS);

        // Robolectric records started activities instead of launching them, so null here means the
        // splash started nothing.
        Intent next = shadowOf(splash).getNextStartedActivity();
        if (next == null) {
            throw new AssertionError("the splash screen opened nothing");
        }
        // The intent only names the class, so it is loaded by name and built with the intent
        // itself, giving the new activity its extras.
        Activity main = Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        // Runs work posted during setup before the screen is drawn and read.
        ShadowLooper.idleMainLooper();
        show(main);
        RecyclerView list = find(main.getWindow().getDecorView(), RecyclerView.class);
        // A missing list prints no titles. Only rows attached as children are read, which are the
        // ones laid out by show.
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            TextView title = find(list.getChildAt(i), TextView.class);
            // A row without a TextView prints an empty title.
            System.out.println("  script: " + (title == null ? "" : title.getText()));
        }
    }

    private static void show(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        // draw needs a measured and laid-out tree. Without these two steps the decor view has zero
        // size and the bitmap stays empty.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        // The result is ignored, because the directory may already exist from an earlier run.
        dir.mkdirs();
        // Files are named by simple class name, so each run overwrites the same PNGs.
        File png = new File(dir, activity.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + activity.getClass().getName() + " -> " + png.getPath());
    }

    /**
     * Pre-order search that returns the view itself when it matches, otherwise the first match
     * among its descendants.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view) && !(view instanceof Button)) { // a check box is a TextView too
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        // Reached when neither the view nor any descendant matches.
        return null;
    }
}
