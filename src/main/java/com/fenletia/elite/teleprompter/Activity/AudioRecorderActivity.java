package com.fenletia.elite.teleprompter.Activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.fenletia.elite.teleprompter.Fragment.SettingsFragment;
import com.fenletia.elite.teleprompter.Interface.SettingsCallback;
import com.fenletia.elite.teleprompter.R;
import com.fenletia.elite.teleprompter.Storage.PrefManager;
import com.fenletia.elite.teleprompter.Util.CameraUtil;
import com.fenletia.elite.teleprompter.Util.Utils;
import com.fenletia.elite.teleprompter.View.AutoScrollingText_2;

import java.io.File;
import java.io.IOException;

/**
 * Records audio from the microphone while the script scrolls in the prompter panel. Opened with
 * the script's content, id and heading as extras (CameraUtil keys); the finished recording opens
 * in AudioPreviewActivity.
 */
public class AudioRecorderActivity extends AppCompatActivity implements SettingsCallback {

    /**
     * Speed is the scroll time per pixel, so "faster" lowers it by this step.
     */
    private static final float SPEED_STEP = 5f;

    public static View colortext;

    private View transText;
    private AutoScrollingText_2 scrollText;
    private Button recordButton, playPause, speedUp, speedDown, settingsButton;
    private View settingsContainer;
    private SettingsFragment settingsFragment;
    private PrefManager prefManager;
    private MediaRecorder recorder;
    private File audioFile;
    private boolean isScrolling = false;
    private boolean isSettingOpen = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rec_activity_audio_recorder);
        prefManager = new PrefManager(this);

        transText = findViewById(R.id.transText);
        colortext = findViewById(R.id.colortext);
        scrollText = findViewById(R.id.scrollText);
        recordButton = findViewById(R.id.recordButton);
        playPause = findViewById(R.id.playPause);
        speedUp = findViewById(R.id.speedUp);
        speedDown = findViewById(R.id.speedDown);
        settingsButton = findViewById(R.id.settingsButton);
        settingsContainer = findViewById(R.id.settingsContainer);

        scrollText.setText(getIntent().getStringExtra(CameraUtil.KEY_SCRIPT_NAME));
        scrollText.setTextMargin(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);

        applySavedSettings();

        recordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (recorder != null) {
                    stopRecording();
                } else {
                    startRecording();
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
     * Applies what the settings panel stored: background (position 0 dark), transparency (the
     * alpha; the stored opacity until one is chosen), text size, colour, mirror (position 0
     * mirrored), text area and speed.
     */
    private void applySavedSettings() {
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

    private void startRecording() {
        audioFile = new File(getRecordingFolder(), "AUD_" + System.currentTimeMillis() + ".m4a");
        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        recorder.setOutputFile(audioFile.getAbsolutePath());
        try {
            recorder.prepare();
            recorder.start();
        } catch (IOException | IllegalStateException e) {
            e.printStackTrace();
            recorder.release();
            recorder = null;
            Toast.makeText(this, "Unable to record audio", Toast.LENGTH_SHORT).show();
            return;
        }
        recordButton.setText("Stop");
        scrollText.resetTextView();
        setScrolling(true);
    }

    private void stopRecording() {
        if (isScrolling) {
            setScrolling(false);
        }
        recordButton.setText("Record");
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // Stopping before any audio arrived leaves no usable file.
            recorder.release();
            recorder = null;
            audioFile.delete();
            Toast.makeText(this, "Recording too short", Toast.LENGTH_SHORT).show();
            return;
        }
        recorder.release();
        recorder = null;
        Intent intent = new Intent(this, AudioPreviewActivity.class);
        intent.putExtra("filepath", audioFile.getAbsolutePath());
        intent.putExtra("poupText", audioFile.getAbsolutePath());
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

    /**
     * No camera here; the settings panel hides its camera entry on this screen.
     */
    @Override
    public void onChangeCamera(boolean checked) {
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
        String uriText = "mailto:feedback@app-support.example?&subject=" + Uri.encode(getResources().getString(R.string.app_name)) + " " + prefManager.getIsPurchase() + "&body=" + Uri.encode("Audio Feedback:3.2.05");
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
        // Leaving while recording keeps what was recorded so far in the app's folder.
        if (recorder != null) {
            try {
                recorder.stop();
            } catch (RuntimeException e) {
                audioFile.delete();
            }
            recorder.release();
            recorder = null;
        }
        super.onDestroy();
    }
}
