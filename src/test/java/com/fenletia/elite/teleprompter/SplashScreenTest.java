/*
 * Robolectric tests for SplashScreen's permission gate. launch() builds the activity and advances
 * the main looper by Utils.splashTime so that its delayed check runs. Each test then reads which
 * screen was started and counts the rows in TEXTSCRIPT. Together they check that full permission
 * opens MainActivity and stores one default script, only once across launches. A refused
 * permission leaves the splash open with nothing stored, and granting in the dialog opens
 * MainActivity once despite the later resume.
 */
package com.fenletia.elite.teleprompter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;

import com.fenletia.elite.teleprompter.Activity.MainActivity;
import com.fenletia.elite.teleprompter.Activity.SplashScreen;
import com.fenletia.elite.teleprompter.Storage.ScriptDatabase;
import com.fenletia.elite.teleprompter.Util.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;


@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {
    /**
     * The order here must match the grant-result arrays passed to onRequestPermissionsResult. The
     * third entry, the storage permission, is the one denied in refusedPermissionKeepsSplash.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Starting from an empty database makes storedScripts() 0 until the splash stores its
        // default script.
        MainTestHelp.freshDb();
        app = RuntimeEnvironment.getApplication();
    }

    private SplashScreen launch() {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // Advances the looper clock by the splash delay so the work that setup posts with that
        // delay actually runs.
        ShadowLooper.idleMainLooper(Utils.splashTime, java.util.concurrent.TimeUnit.MILLISECONDS);
        return splash;
    }

    private int storedScripts() {
        // Try-with-resources closes the cursor after counting every row in TEXTSCRIPT.
        try (Cursor c = ScriptDatabase.getInstance(app).QueryData("SELECT * FROM TEXTSCRIPT")) {
            return c.getCount();
        }
    }

    @Test
    public void grantedLaunchStoresDefaultScriptOnceAndOpensMainScreen() {
        shadowOf(app).grantPermissions(PERMISSIONS);
        SplashScreen first = launch();
        Intent next = shadowOf(first).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, storedScripts());

        SplashScreen second = launch();
        assertEquals(MainActivity.class.getName(),
                shadowOf(second).getNextStartedActivity().getComponent().getClassName());
        // Still 1 after a second launch: the default script is not inserted again.
        assertEquals(1, storedScripts());
    }

    @Test
    public void refusedPermissionKeepsSplash() {
        // Only two of the three permissions are granted, so the splash has to request the missing
        // one.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        SplashScreen splash = launch();
        // The request code must be 200, because the result below is delivered with that same code.
        assertEquals(200, shadowOf(splash).getLastRequestedPermission().requestCode);
        shadowOf(splash).getNextStartedActivity(); // the system's permission dialog
        splash.onRequestPermissionsResult(200, PERMISSIONS, new int[]{PackageManager.PERMISSION_GRANTED,
                PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        // One denial is enough: nothing is started, the activity stays alive and no default script
        // is stored.
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertFalse(splash.isFinishing());
        assertEquals(0, storedScripts());
    }

    @Test
    public void grantingInTheDialogOpensTheMainScreenOnce() {
        // No permissions are granted beforehand, so the delayed check asks for them.
        ActivityController<SplashScreen> controller = Robolectric.buildActivity(SplashScreen.class).setup();
        ShadowLooper.idleMainLooper(Utils.splashTime, java.util.concurrent.TimeUnit.MILLISECONDS);
        SplashScreen splash = controller.get();
        shadowOf(splash).getNextStartedActivity(); // the system's permission dialog
        // The shadow grant is made as well, so any later permission check by the activity sees all
        // three as held.
        shadowOf(app).grantPermissions(PERMISSIONS);
        int granted = PackageManager.PERMISSION_GRANTED;
        splash.onRequestPermissionsResult(200, PERMISSIONS, new int[]{granted, granted, granted});
        assertEquals(MainActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // The dialog's dismissal resumes the splash: its delayed check opens nothing more.
        controller.pause().resume();
        // Runs the delayed check posted by the resume. The null result below proves it opens no
        // second MainActivity.
        ShadowLooper.idleMainLooper(Utils.splashTime, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
