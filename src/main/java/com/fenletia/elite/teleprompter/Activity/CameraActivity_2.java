package com.fenletia.elite.teleprompter.Activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.otaliastudios.cameraview.CameraException;
import com.otaliastudios.cameraview.CameraListener;
import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.VideoResult;
import com.otaliastudios.cameraview.controls.Facing;
import com.fenletia.elite.teleprompter.Fragment.SettingsFragment;
import com.fenletia.elite.teleprompter.Interface.SettingsCallback;
import com.fenletia.elite.teleprompter.R;
import com.fenletia.elite.teleprompter.Storage.PrefManager;
import com.fenletia.elite.teleprompter.Util.CameraUtil;
import com.fenletia.elite.teleprompter.Util.Utils;
import com.fenletia.elite.teleprompter.View.AutoScrollingText_2;
import com.fenletia.elite.teleprompter.View.CountDownTimer;

import java.io.File;

/**
 * Records a video with the camera while the script scrolls in the prompter panel over the
 * preview. Opened with the script's content, id and heading as extras (CameraUtil keys); the
 * finished video opens in VideoPreviewActivity.
 */
public class CameraActivity_2 extends AppCompatActivity implements SettingsCallback {

    /**
     * Speed is the scroll time per pixel, so "faster" lowers it by this step.
     */
    private static final float SPEED_STEP = 5f;

    public static View transText;
    public static View colortext;
    public CameraView cameraView;

    private AutoScrollingText_2 scrollText;
    private Button recordButton, playPause, speedUp, speedDown, settingsButton;
    private TextView countdownText;
    private View settingsContainer;
    private SettingsFragment settingsFragment;
    private PrefManager prefManager;
    private CountDownTimer countDownTimer;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean isRecording = false;
    private boolean isScrolling = false;
    private boolean isSettingOpen = false;

    private final Runnable startScript = new Runnable() {
        @Override
        public void run() {
            scrollText.resetTextView();
            setScrolling(true);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rec_activity_camera);
        prefManager = new PrefManager(this);

        cameraView = findViewById(R.id.cameraView);
        transText = findViewById(R.id.transText);
        colortext = findViewById(R.id.colortext);
        scrollText = findViewById(R.id.scrollText);
        recordButton = findViewById(R.id.recordButton);
        playPause = findViewById(R.id.playPause);
        speedUp = findViewById(R.id.speedUp);
        speedDown = findViewById(R.id.speedDown);
        settingsButton = findViewById(R.id.settingsButton);
        countdownText = findViewById(R.id.countdownText);
        settingsContainer = findViewById(R.id.settingsContainer);

        scrollText.setText(getIntent().getStringExtra(CameraUtil.KEY_SCRIPT_NAME));
        scrollText.setTextMargin(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);

        cameraView.setLifecycleOwner(this);
        cameraView.addCameraListener(new CameraListener() {
            @Override
            public void onVideoTaken(@NonNull VideoResult result) {
                openPreview(result.getFile().getAbsolutePath());
            }

            @Override
            public void onCameraError(@NonNull CameraException exception) {
                Toast.makeText(CameraActivity_2.this, "Camera unavailable (reason " + exception.getReason() + ")", Toast.LENGTH_SHORT).show();
                if (isRecording) {
                    endRecordingState();
                }
            }
        });

        applySavedSettings();

        recordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isRecording) {
                    stopRecording();
                } else if (countDownTimer == null) {
                    startWithCountdown();
                }
            }
        });
        playPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setScrolling(!isScrolling);
            }
        });
        speedUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollText.increaseSpeed(scrollText.getSpeed() - SPEED_STEP);
                prefManager.setLastTextspeed(scrollText.getSpeed());
            }
        });
        speedDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollText.reduceSpeed(scrollText.getSpeed() + SPEED_STEP);
                prefManager.setLastTextspeed(scrollText.getSpeed());
            }
        });
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isSettingOpen) {
                    onCloseSettings();
                } else {
                    openSettings();
                }
            }
        });
    }

    /**
     * Applies what the settings panel stored: facing (position 0 front), background (position 0
     * dark), transparency (the alpha; the stored opacity until one is chosen), text size, colour,
     * mirror (position 0 mirrored), text area and speed.
     */
    private void applySavedSettings() {
        cameraView.setFacing(prefManager.getCamerafacingFront() == 0 ? Facing.FRONT : Facing.BACK);
        int alpha = prefManager.getTransparency() == -1 ? prefManager.getLastOpacity() : prefManager.getTransparency();
        paintBackground(prefManager.getBackgroundwhite() == 0 ? Color.BLACK : Color.WHITE, alpha);
        scrollText.setTextSize(prefManager.getFontSize());
        onChangeTextColor(prefManager.getLastColor());
        onSetMirror(prefManager.getMirrorpos() == 0);
        if (prefManager.getTextArea() != -1) {
            onChangeTextArea(prefManager.getTextArea());
        }
        scrollText.setSpeed(prefManager.getLastTextSpeed());
    }

    private void startWithCountdown() {
        final int preSeconds = prefManager.isTimerOn() ? seconds(prefManager.getPreTime()) : 0;
        if (preSeconds <= 0) {
            startRecording();
            return;
        }
        countdownText.setText(String.valueOf(preSeconds));
        countdownText.setVisibility(View.VISIBLE);
        countDownTimer = new CountDownTimer(preSeconds * 1000L, 1000, new CountDownTimer.TimerTickListener() {
            @Override
            public void onTick(long millisUntilFinished) {
                countdownText.setText(String.valueOf((millisUntilFinished + 999) / 1000));
            }

            @Override
            public void onFinish() {
                countDownTimer = null;
                countdownText.setVisibility(View.GONE);
                startRecording();
            }

            @Override
            public void onCancel() {
                countDownTimer = null;
                countdownText.setVisibility(View.GONE);
            }
        });
        countDownTimer.start();
    }

    private void startRecording() {
        File video = new File(getRecordingFolder(), "VID_" + System.currentTimeMillis() + ".mp4");
        isRecording = true;
        recordButton.setText("Stop");
        cameraView.takeVideo(video);
        int afterSeconds = prefManager.isTimerOn() ? seconds(prefManager.getAfterTime()) : 0;
        if (afterSeconds > 0) {
            handler.postDelayed(startScript, afterSeconds * 1000L);
        } else {
            startScript.run();
        }
    }

    /**
     * The camera writes the file and answers through onVideoTaken, which opens the preview.
     */
    private void stopRecording() {
        endRecordingState();
        cameraView.stopVideo();
    }

    private void endRecordingState() {
        handler.removeCallbacks(startScript);
        isRecording = false;
        recordButton.setText("Record");
        if (isScrolling) {
            setScrolling(false);
        }
    }

    private void openPreview(String path) {
        Intent intent = new Intent(this, VideoPreviewActivity.class);
        intent.putExtra("filepath", path);
        startActivity(intent);
    }

    private void setScrolling(boolean scroll) {
        isScrolling = scroll;
        scrollText.playpause(scroll);
        playPause.setText(scroll ? "Pause" : "Play");
    }

    /**
     * The app's folder: Movies/<Utils.FilePath> from Android 11, else <external storage>/<Utils.FilePath>.
     */
    private File getRecordingFolder() {
        File folder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), Utils.FilePath);
        } else {
            folder = new File(Environment.getExternalStorageDirectory() + "/" + Utils.FilePath);
        }
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return folder;
    }

    /**
     * Timer labels are whole seconds as text; "-" (nothing chosen) or anything else not a number
     * means none.
     */
    static int seconds(String label) {
        try {
            return Integer.parseInt(label.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private void openSettings() {
        settingsFragment = new SettingsFragment(this, this);
        getSupportFragmentManager().beginTransaction().replace(R.id.settingsContainer, settingsFragment).commit();
        settingsContainer.setVisibility(View.VISIBLE);
        isSettingOpen = true;
        scrollText.isSettingOpen(true);
    }

    private void paintBackground(int rgb, int alpha) {
        transText.setBackgroundColor((alpha << 24) | (rgb & 0x00FFFFFF));
        colortext.setBackgroundColor(rgb);
    }

    @Override
    public void onFontSizeChanged(int fontSize) {
        scrollText.setTextSize(fontSize);
    }

    @Override
    public void onToggleBackground(boolean isChecked) {
        paintBackground(isChecked ? Color.BLACK : Color.WHITE, transText.getBackground().getAlpha());
    }

    @Override
    public void onChangeTransparency(int transparency) {
        paintBackground(((ColorDrawable) colortext.getBackground()).getColor(), transparency);
    }

    @Override
    public void onChangeCamera(boolean checked) {
        cameraView.setFacing(checked ? Facing.FRONT : Facing.BACK);
    }

    @Override
    public void onSetMirror(boolean checked) {
        scrollText.setScaleX(checked ? -1f : 1f);
    }

    /**
     * The inverse of the settings panel's derivation: landscape width = value * 10 px, portrait
     * height = value * 10 / 2 px.
     */
    @Override
    public void onChangeTextArea(int textArea) {
        ViewGroup.LayoutParams params = transText.getLayoutParams();
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            params.width = textArea * 10;
        } else {
            params.height = textArea * 10 / 2;
        }
        transText.setLayoutParams(params);
    }

    @Override
    public void onChangeTextColor(int rgb) {
        scrollText.setTextColor(0xFF000000 | rgb);
    }

    @Override
    public void onContactUSClick() {
        String uriText = "mailto:feedback@app-support.example?&subject=" + Uri.encode(getResources().getString(R.string.app_name)) + " " + prefManager.getIsPurchase() + "&body=" + Uri.encode("Video Feedback:3.2.05");
        Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
        sendIntent.setData(Uri.parse(uriText));
        try {
            startActivityForResult(sendIntent, 100);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgradeClick() {
        startActivity(new Intent(this, UpgradeActivity.class));
    }

    @Override
    public void onCloseSettings() {
        if (settingsFragment != null) {
            getSupportFragmentManager().beginTransaction().remove(settingsFragment).commit();
            settingsFragment = null;
        }
        settingsContainer.setVisibility(View.GONE);
        isSettingOpen = false;
        scrollText.isSettingOpen(false);
    }

    @Override
    public void onBackPressed() {
        if (isSettingOpen) {
            onCloseSettings();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(startScript);
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }
}
