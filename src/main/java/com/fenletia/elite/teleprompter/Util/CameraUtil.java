/*
 * Holds shared constants for a script table and a contact form, plus static helpers for camera
 * work: checking that every requested runtime permission is granted, mapping a display rotation to
 * degrees, and picking a 16:9 video size. None of the helpers keep state, so they can be called in
 * any order.
 */
package com.fenletia.elite.teleprompter.Util;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.util.Log;
import android.util.Size;
import android.view.Surface;

import androidx.core.app.ActivityCompat;

/**
 * Util class for camera activities, dialogs and fragments
 */
public class CameraUtil {

    /**
     * The key and table names match those in Utils, while the database name here differs from
     * Utils.DATABASE_NAME_SC.
     */
    public static final int DATABASE_VERSION = 1;
    public static final String DATABASE_NAME_SC = "scriptDB";
    public static final String KEY_ID = "SCRIPTID";
    public static final String KEY_SCRIPT_NAME="SCRIPT_CONTENT";
    public static final String SCRIPT_HEADNIG="SCHEADING";
    public static final String SCRIPT_TABLE="TEXTSCRIPT";

    public static final String DEFAULT_SCRIPT_TEXT="Welcome to the Elite Teleprompter which allows you to read a script from a teleprompter while recording yourself. The app makes use of the camera and microphone to create high definition videos, whilst ensuring you are word perfect and looking directly into the camera at all times. It's totally free to download and use for scripts of up to 700 characters.";


    public static String contactUrl = "https://www.support-site.example/Teleprompter/Support.php";

    public static String nameKey = "name";
    public static String emailKey = "email";
    public static String messageKey = "message";




    /**
     * Check permission whether it's accepted or not.
     * @param activity - target activity.
     * @param permissions - permissions to check.
     * @return - return permissions status.
     */
    public static boolean hasPermissionsGranted(Activity activity, String[] permissions) {
        // Stops at the first permission that is not granted; an empty array grants nothing to
        // check and so returns true.
        for (String permission : permissions) {
            if (ActivityCompat.checkSelfPermission(activity, permission)
                    != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Maps a Surface rotation constant to degrees, with separate tables for front- and back-facing
     * cameras; for example, ROTATION_0 gives 270 when front-facing and 90 otherwise.
     */
    public static int getOrientation(int rotation , boolean isFrontFacing) {
        if (isFrontFacing){
            switch (rotation) {
                case Surface.ROTATION_0:
                    return 270;
                case Surface.ROTATION_90:
                    return 180;
                case Surface.ROTATION_180:
                    return 90;
                // Only ROTATION_270 is left for the front-facing table, so it yields 0.
                default:
                    return 0;
            }
        }
        else {
            switch (rotation) {
                case Surface.ROTATION_0:
                    return 90;
                case Surface.ROTATION_180:
                    return 270;
                case Surface.ROTATION_270:
                    return 180;
                // Only ROTATION_90 is left for the back-facing table, so it yields 0.
                default:
                    return 0;
            }
        }
    }

    /**
     * Choose the video size with 16:9 aspect ratio. Also with a maximum width of 1920
     * @param choices - The list of available sizes
     * @return The video size
     */
    public static Size chooseVideoSize(Size[] choices) {
        for (Size size : choices) {
            Log.e("TAG","size "+size);
            // Integer arithmetic: 1920x1080 passes (1080*16/9 = 1920), but 854x480 fails because
            // 480*16/9 truncates to 853.
            if (size.getWidth() == size.getHeight() * 16 / 9 && size.getWidth() <= 1920) {
                return size;
            }
        }
        // With no match the last array element is returned, so the array must not be empty.
        return choices[choices.length - 1];
    }
}
