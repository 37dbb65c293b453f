/*
 * Runs a video recording on top of the shared prompter from PrompterActivity, with an optional
 * countdown before it and an optional delay before the script starts scrolling. A record tap goes
 * to startWithCountdown, which either records at once or counts down and then calls
 * startRecording. startRecording starts the camera and either runs startScript at once or
 * schedules it on the main-thread handler. A second tap runs stopRecording, which resets the
 * screen first and then asks the camera to stop; the camera's onVideoTaken callback then opens the
 * preview with the file path. isRecording and countDownTimer together decide what a record tap
 * does, and onDestroy clears both the pending script start and a running countdown.
 */
package com.fenletia.elite.teleprompter.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.otaliastudios.cameraview.CameraException;
import com.otaliastudios.cameraview.CameraListener;
import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.VideoResult;
import com.otaliastudios.cameraview.controls.Facing;
import com.fenletia.elite.teleprompter.R;
import com.fenletia.elite.teleprompter.View.CountDownTimer;

import java.io.File;

/**
 * Records a video with the camera while the script scrolls in the prompter panel over the
 * preview. Opened with the script's content, id and heading as extras (CameraUtil keys); the
 * finished video opens in VideoPreviewActivity.
 */
public class CameraActivity_2 extends PrompterActivity {

    /**
     * Static, so each new instance's onCreate overwrites them with its own views.
     */
    public static View transText;
    public static View colortext;
    public CameraView cameraView;

    private TextView countdownText;
    private CountDownTimer countDownTimer;
    /**
     * Bound to the main looper so startScript, which touches views, runs on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * True from startRecording until endRecordingState; a camera error resets the screen only
     * while it is set.
     */
    private boolean isRecording = false;

    /**
     * Restarts the script from the top and scrolls it; run at once or after the after-time delay,
     * and removed from the handler whenever recording ends or the screen closes.
     */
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
        setUpPrompter(R.layout.rec_activity_camera);

        transText = findViewById(R.id.transText);
        colortext = findViewById(R.id.colortext);
        cameraView = findViewById(R.id.cameraView);
        countdownText = findViewById(R.id.countdownText);

        // Ties opening and closing the camera to this activity's lifecycle, so the code never
        // opens or closes it by hand.
        cameraView.setLifecycleOwner(this);
        cameraView.addCameraListener(new CameraListener() {
            @Override
            public void onVideoTaken(@NonNull VideoResult result) {
                openPreview(result.getFile().getAbsolutePath());
            }

            @Override
            public void onCameraError(@NonNull CameraException exception) {
                Toast.makeText(CameraActivity_2.this, "Camera unavailable (reason " + exception.getReason() + ")", Toast.LENGTH_SHORT).show();
                // An error while idle only shows the toast; while recording it also resets the
                // button and stops the script.
                if (isRecording) {
                    endRecordingState();
                }
            }
        });
        // Position 0 of the settings panel's camera switch is the front camera.
        cameraView.setFacing(prefManager.getCamerafacingFront() == 0 ? Facing.FRONT : Facing.BACK);

        recordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While a countdown runs countDownTimer is non-null, so taps do nothing until it
                // finishes or is cancelled.
                if (isRecording) {
                    stopRecording();
                } else if (countDownTimer == null) {
                    startWithCountdown();
                }
            }
        });
    }

    @Override
    protected String feedbackBody() {
        return "Video Feedback:3.2.05";
    }

    private void startWithCountdown() {
        // With the timer switch off the pre-time is ignored; a label "3" gives 3 and "-" gives 0,
        // and 0 or less records at once.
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
                // Rounds up so the label does not show 0 before onFinish: 2500 ms left shows 3,
                // 1000 ms shows 1.
                countdownText.setText(String.valueOf((millisUntilFinished + 999) / 1000));
            }

            @Override
            public void onFinish() {
                // Cleared so that, after this recording stops, a later tap can start a new
                // countdown.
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
        // Set before the camera starts, so a camera error reported while this recording runs
        // resets the screen.
        isRecording = true;
        recordButton.setText("Stop");
        cameraView.takeVideo(video);
        // Parsed like the pre-time; an after-time of "2" starts the script 2000 ms after recording
        // begins.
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
        // The state is reset first so the pending startScript is removed and the script cannot
        // start after the stop.
        endRecordingState();
        cameraView.stopVideo();
    }

    private void endRecordingState() {
        // Also called from the error callback, so it touches only the screen state and not the
        // camera.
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

    /**
     * Timer labels are whole seconds as text; "-" (nothing chosen) or anything else not a number
     * means none.
     */
    static int seconds(String label) {
        try {
            // Spaces are trimmed first, so " 5" gives 5; a negative number comes back as is, and
            // both callers treat it as no delay.
            return Integer.parseInt(label.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    public void onChangeCamera(boolean checked) {
        // checked selects the front camera, unchecked the back one.
        cameraView.setFacing(checked ? Facing.FRONT : Facing.BACK);
    }

    @Override
    protected void onDestroy() {
        // Drops a pending script start and cancels a running countdown, so neither fires after the
        // screen is destroyed.
        handler.removeCallbacks(startScript);
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }
}
