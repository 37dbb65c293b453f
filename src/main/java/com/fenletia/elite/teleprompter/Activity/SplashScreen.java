/*
 * Shows an animated splash screen, then lets the user into the main screen only once camera, audio
 * and storage permissions are granted. onCreate may switch resources to Spanish, moves and fades
 * the title, and starts a looping Lottie animation. Each onResume stops the floating service and
 * schedules a delayed check. That check either requests the three permissions or calls launchApp,
 * and the permission result calls launchApp once all three are granted.
 */
package com.fenletia.elite.teleprompter.Activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.RenderMode;
import com.fenletia.elite.teleprompter.Model.ScriptModel;
import com.fenletia.elite.teleprompter.R;
import com.fenletia.elite.teleprompter.Service.FloatingViewService;
import com.fenletia.elite.teleprompter.Storage.PrefManager;
import com.fenletia.elite.teleprompter.Storage.ScriptDatabase;
import com.fenletia.elite.teleprompter.Util.Utils;

import java.util.Locale;

public class SplashScreen extends AppCompatActivity {
    // vars
    TextView textView;
    LottieAnimationView animationView;
    ScriptDatabase scriptDatabase;
    PrefManager prefManager;
    /**
     * Links the request made in requestVideoPermissions to the matching case in
     * onRequestPermissionsResult.
     */
    private static final int REQUEST_CODE = 200;
    /**
     * The order fixes the grantResults indexes read in onRequestPermissionsResult: 0 is camera, 1
     * is audio, 2 is storage.
     */
    String[] permissions = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);

        // Only a device default language of "es" changes anything here; any other language leaves
        // the resource configuration as it is.
        String languageToLoad  = Locale.getDefault().getLanguage();
        if(languageToLoad.equals("es")) {
            // switch the app resources to Spanish
            Locale locale = new Locale("es");
            Resources res = getResources();
            DisplayMetrics dm = res.getDisplayMetrics();
            Configuration conf = res.getConfiguration();
            conf.locale = locale;
            res.updateConfiguration(conf, dm);
        }

        // Both helpers are created here, before the delayed check scheduled in onResume can reach
        // launchApp, which uses both.
        prefManager = new PrefManager(this);
        scriptDatabase = ScriptDatabase.getInstance(this);
        textView = findViewById(R.id.App_name);
        // Moves the title 100 pixels up while animating its alpha to fully opaque over one second.
        textView.animate().translationY(-100).alpha(1.0f).setDuration(1000);
        animationView = findViewById(R.id.anim_view);
        // Makes Lottie draw this view on the CPU instead of with hardware acceleration.
        animationView.setRenderMode(RenderMode.SOFTWARE);
        amimation();
    }
    // animation
    private void amimation() {
        // Images used by splash.json are loaded from the Images/ assets folder, and the animation
        // repeats until the activity is gone.
        animationView.setImageAssetsFolder("Images/");
        animationView.setAnimation("splash.json");
        animationView.loop(true);
        animationView.playAnimation();
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Make sure that the floating service is stopped
        stopService(new Intent(SplashScreen.this, FloatingViewService.class));
        // Runs on every resume, so coming back from the permission dialog schedules another check.
        checkVideoPermission();
    }

    /**
     * Opens MainActivity and finishes the splash, so Back does not return here. If the intro flag
     * is not yet set, it sets the flag first and stores a default script built from string
     * resources.
     */
    private void launchApp(){
        if (prefManager.getIntroDoneValue()) {
            startActivity(new Intent(SplashScreen.this, MainActivity.class));
            finish();
        } else {
            // Setting the flag makes this branch a one-time path, because later launches take the
            // first branch and store no second default script.
            prefManager.setIntroDone(true);
            ScriptModel scriptModel = new ScriptModel();
            scriptModel.setTextContent(getString(R.string.defaultContent));
            scriptModel.setTextHeading(getString(R.string.defaultTitle));
            scriptDatabase.addScriptText(scriptModel);
            startActivity(new Intent(SplashScreen.this, MainActivity.class));
            finish();
        }
    }
    // get the permission from user
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only this activity's request code is handled. launchApp runs only when all three entries
        // are granted, and an empty result does nothing. A denial leaves the splash showing, and
        // the next resume checks again.
        switch (requestCode) {
            case REQUEST_CODE:
                if (grantResults.length > 0) {
                    boolean cameraPermission = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    boolean audioPermission = grantResults[1] == PackageManager.PERMISSION_GRANTED;
                    boolean storagePermission = grantResults[2] == PackageManager.PERMISSION_GRANTED;
                    if (audioPermission && cameraPermission && storagePermission){
                        launchApp();
                    }
                    break;
                }
                break;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }
    /**
     Check if user has given the Audio,Camera, Storage permission.
     If not,
     Ask for permission
     Else,
     Start the Intent.
     */
    @TargetApi(23)
    private void checkVideoPermission() {
        // Delay the check so the splash screen stays visible
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // A splash that already opened the main screen (permissions granted in the dialog)
                // has nothing left to check.
                if (isFinishing()) {
                    return;
                }
                if (!hasPermissionsGranted(SplashScreen.this, permissions)) {
                    requestVideoPermissions();
                } else {
                    launchApp();
                }
            }
        }, Utils.splashTime);
    }

    /**
     * Returns false at the first permission that is not granted and true when every one is
     * granted, including for an empty array.
     */
    public static boolean hasPermissionsGranted(Activity activity, String[] permissions) {
        for (String permission : permissions) {
            if (ActivityCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED)
                return false;
        }
        return true;
    }

    @TargetApi(23)
    protected void requestVideoPermissions() {
        // The system replies asynchronously through onRequestPermissionsResult with REQUEST_CODE.
        ActivityCompat.requestPermissions(this, permissions, REQUEST_CODE);
    }
}
