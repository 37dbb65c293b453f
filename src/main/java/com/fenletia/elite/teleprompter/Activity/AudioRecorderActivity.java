package com.fenletia.elite.teleprompter.Activity;

import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.fenletia.elite.teleprompter.R;

import java.io.File;
import java.io.IOException;

/**
 * Records audio from the microphone while the script scrolls in the prompter panel. Opened with
 * the script's content, id and heading as extras (CameraUtil keys); the finished recording opens
 * in AudioPreviewActivity.
 */
public class AudioRecorderActivity extends PrompterActivity {

    /**
     * Replaced on each onCreate, so it refers to the views of the latest instance of this screen.
     */
    public static View colortext;

    private MediaRecorder recorder;
    private File audioFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setUpPrompter(R.layout.rec_activity_audio_recorder);
        colortext = findViewById(R.id.colortext);

        recordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A non-null recorder means a recording is running; every stop and failure path
                // sets it back to null.
                if (recorder != null) {
                    stopRecording();
                } else {
                    startRecording();
                }
            }
        });
    }

    @Override
    protected String feedbackBody() {
        return "Audio Feedback:3.2.05";
    }

    private void startRecording() {
        audioFile = new File(getRecordingFolder(), "AUD_" + System.currentTimeMillis() + ".m4a");
        recorder = new MediaRecorder();
        // MediaRecorder needs this order: source, format, encoder, output file, then prepare and
        // start. Any other order throws IllegalStateException.
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        recorder.setOutputFile(audioFile.getAbsolutePath());
        try {
            recorder.prepare();
            recorder.start();
        } catch (IOException | IllegalStateException e) {
            e.printStackTrace();
            // Released so the microphone is freed, and nulled so the next tap starts a new
            // recording.
            recorder.release();
            recorder = null;
            Toast.makeText(this, "Unable to record audio", Toast.LENGTH_SHORT).show();
            return;
        }
        recordButton.setText("Stop");
        // The script starts again from the top each time a recording begins.
        scrollText.resetTextView();
        setScrolling(true);
    }

    private void stopRecording() {
        if (isScrolling) {
            setScrolling(false);
        }
        recordButton.setText("Record");
        try {
            // The path is used below, after the recorder is gone.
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
        // The preview gets the same path under both "filepath" and "poupText".
        Intent intent = new Intent(this, AudioPreviewActivity.class);
        intent.putExtra("filepath", audioFile.getAbsolutePath());
        intent.putExtra("poupText", audioFile.getAbsolutePath());
        startActivity(intent);
    }

    /**
     * No camera here; the settings panel hides its camera entry on this screen.
     */
    @Override
    public void onChangeCamera(boolean checked) {
    }

    @Override
    protected void onDestroy() {
        // Leaving while recording keeps what was recorded so far in the app's folder.
        if (recorder != null) {
            try {
                // Stop fails in the same way as in stopRecording when no audio arrived yet, and
                // then the empty file is removed.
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
