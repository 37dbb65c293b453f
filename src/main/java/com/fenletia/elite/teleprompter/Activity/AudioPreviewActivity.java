/*
 * Plays back a recorded audio file named by the "filepath" intent extra, with a play/pause button
 * and a seek bar that a background thread moves forward. The activity is also the Runnable for
 * that thread and the player's completion and error listener, so the player field is shared
 * between the UI thread and the worker. Leaving goes through onBackPressed, which uses the static
 * isAudioSaved flag to choose between finishing and asking whether to discard the recording. The
 * save button sets that flag and the share button clears it. Sharing first scans the file into the
 * media store, then offers the resulting content Uri to a chooser.
 */
package com.fenletia.elite.teleprompter.Activity;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.fenletia.elite.teleprompter.R;
import com.fenletia.elite.teleprompter.Storage.PrefManager;
import com.fenletia.elite.teleprompter.bounceview.BounceView;

import java.io.File;
import java.io.IOException;

public class AudioPreviewActivity extends AppCompatActivity implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, Runnable {
    /**
     * Static, so its value outlives this instance; true lets the next back press finish without
     * the discard prompt.
     */
    static boolean isAudioSaved;
    private ProgressDialog dialog;
    private Button feedback;
    private String fileName;
    private String filepath;
    private Handler handler;
    private AudioPreviewActivity mContext;
    private ImageView playAudio;
    private MediaPlayer player;
    PrefManager prefManager;
    private Button save;
    private AlertDialog saveDialog;
    private ImageButton scptAddBtn;
    SeekBar seekBar;
    ImageView share;
    private TextView toolHeading;
    /**
     * Used only inside playSong to mark that a running player was just torn down, so the same call
     * skips building a new one; it is reset before playSong returns.
     */
    private boolean wasPlaying;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_privew);
        Toolbar toolbar = findViewById(R.id.toolbar_top);
        this.toolHeading = findViewById(R.id.toolHeading);
        this.playAudio = findViewById(R.id.playaudio);
        this.mContext = this;
        BounceView.addAnimTo(this.playAudio);

        this.save = findViewById(R.id.save);
        BounceView.addAnimTo(save);

        this.save.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Marking the recording as kept lets a later back press leave directly instead of
                // asking to discard it.
                AudioPreviewActivity.isAudioSaved = true;
                AudioPreviewActivity.this.showInfoDialog();
            }
        });

        this.share = findViewById(R.id.share);

        BounceView.addAnimTo(share);
        this.share.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Sharing does not count as keeping the file, so leaving afterwards still shows
                // the discard prompt.
                AudioPreviewActivity.isAudioSaved = false;
                File getFile = new File(AudioPreviewActivity.this.filepath);
                // The progress dialog stays up until the media scan finishes and the callback in
                // shareRecordedAudio dismisses it.
                AudioPreviewActivity.this.dialog = new ProgressDialog(AudioPreviewActivity.this.mContext);
                AudioPreviewActivity.this.dialog.show();
                AudioPreviewActivity.this.shareRecordedAudio(getFile.getName(), AudioPreviewActivity.this.filepath);
            }
        });

        this.playAudio.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Pausing through stopPlayer keeps the stopped player object; the next playSong
                // releases it and starts from the beginning, not from the paused position.
                if (AudioPreviewActivity.this.player.isPlaying()) {
                    AudioPreviewActivity.this.stopPlayer();
                } else {
                    AudioPreviewActivity.this.playSong();
                }
            }
        });


        this.feedback = findViewById(R.id.feedback);

        BounceView.addAnimTo(feedback);

        this.feedback.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                AudioPreviewActivity.this.sendEmail();
            }
        });
        this.toolHeading.setText(getString(R.string.preview));
        this.scptAddBtn = findViewById(R.id.addScriptBtn);
        this.scptAddBtn.setVisibility(View.INVISIBLE);
        this.prefManager = new PrefManager(this);
        this.seekBar = findViewById(R.id.seekbar);
        setSupportActionBar(toolbar);
        Intent intent = getIntent();
        // Both extras come from the launching intent; fileName only feeds the success message,
        // while filepath is what gets played, shared or deleted.
        this.fileName = intent.getStringExtra("poupText");
        this.filepath = intent.getStringExtra("filepath");
        Log.e("Alex", "File path" + this.filepath);
        // Playback starts as soon as the screen opens, before the seek bar listener is attached.
        playSong();
        this.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The ceiling is 0 only when progress is exactly 0; for example progress 1 gives
                // 0.001, whose ceiling is 1.
                if (((int) Math.ceil(progress / 1000.0f)) == 0 && AudioPreviewActivity.this.player != null && !AudioPreviewActivity.this.player.isPlaying()) {
                    seekBar.setProgress(0);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Seeking happens only while playing; a drag made while stopped is not applied,
                // and playSong resets the bar to 0 anyway.
                if (AudioPreviewActivity.this.player != null && AudioPreviewActivity.this.player.isPlaying()) {
                    AudioPreviewActivity.this.player.seekTo(seekBar.getProgress());
                }
            }
        });
    }

    /**
     * Nulling the field after release is what the null checks in run and the seek listener rely on
     * to stop touching the player.
     */
    private void clearMediaPlayer() {
        if (this.player != null) {
            this.player.stop();
            this.player.release();
            this.player = null;
        }
    }

    public void playSong() {
        try {
            this.seekBar.setProgress(0);
            // Called while audio plays, playSong acts as a stop: it releases the player and sets
            // wasPlaying so no new player is started below.
            if (this.player != null && this.player.isPlaying()) {
                clearMediaPlayer();
                this.seekBar.setProgress(0);
                this.wasPlaying = true;
            }
            if (!this.wasPlaying) {
                if (this.player != null) {
                    this.player.release();
                }
                this.player = new MediaPlayer();
                Log.e("ALEX", " File path to play " + this.filepath);
                this.player.setDataSource(this.filepath);
                this.player.setLooping(false);
                this.player.setVolume(100.0f, 100.0f);
                // prepare runs synchronously on the UI thread; an unreadable path throws
                // IOException, which shows the toast instead of playing.
                this.player.prepare();
                this.player.start();
                // The seek bar maximum is the duration in milliseconds, the same unit run writes
                // as progress, so the bar ends full at the end of the track.
                this.seekBar.setMax(this.player.getDuration());
                this.playAudio.setImageResource(R.drawable.pause);
                this.player.setOnCompletionListener(this);
                this.player.setOnErrorListener(this);
                // Each start launches a new worker thread; an older thread ends once its player
                // stops playing, is released or throws.
                new Thread(this).start();
            }
            this.wasPlaying = false;
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, "Unable to play this recording", Toast.LENGTH_SHORT).show();
        }
    }

    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Returning false tells MediaPlayer the error was not handled, so it then calls
        // onCompletion, which resets the play icon.
        return false;
    }

    // Moves the seek bar once a second while playback runs.
    public void run() {
        // The duration is read once, so the loop compares every later position against this
        // starting total.
        int currentPosition = this.player.getCurrentPosition();
        int totalDuration = this.player.getDuration();
        while (true) {
            try {
                // A player released on another thread throws here, which also ends the loop.
                MediaPlayer mediaPlayer = this.player;
                if (mediaPlayer == null || !mediaPlayer.isPlaying() || currentPosition >= totalDuration) {
                    return;
                }
                Thread.sleep(1000);
                currentPosition = this.player.getCurrentPosition();
            } catch (Exception e) {
                return;
            }
            // Progress is written after the one-second sleep, so the bar trails the real position
            // by up to a second.
            this.seekBar.setProgress(currentPosition);
        }
    }

    public void closeScript(View view) {
        onBackPressed();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Completion only swaps the icon; the player is kept, and the next tap goes through
        // playSong, which rebuilds it.
        this.playAudio.setImageResource(R.drawable.ic_play_btn);
    }

    public void onBackPressed() {
        // isAudioSaved is static and shared across instances; it is cleared after leaving so the
        // next preview prompts again.
        if (isAudioSaved) {
            super.onBackPressed();
            isAudioSaved = false;
        } else {
            showSaveDialog();
        }
        // Playback is stopped in both branches, so it also stops while the discard prompt is
        // showing.
        stopPlayer();
    }

    public void stopPlayer() {
        if (this.player != null) {
            this.player.stop();
        }
        this.playAudio.setImageResource(R.drawable.ic_play_btn);
    }

    public void showSaveDialog() {
        final File deleteFilename = new File(this.filepath);
        // The positive button is labelled cancel and just keeps the user here; the negative one,
        // labelled yes, deletes the recording.
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(R.string.dialogHeading).setMessage(R.string.DialogMessageAudio).setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                AudioPreviewActivity.this.saveDialog.dismiss();
            }
        }).setNegativeButton(R.string.yes, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (deleteFilename.exists()) {
                    deleteFilename.delete();
                    AudioPreviewActivity.this.saveDialog.dismiss();
                }
                // Setting the flag before re-entering onBackPressed makes that second call finish
                // the activity and clear the flag again.
                AudioPreviewActivity.isAudioSaved = true;
                AudioPreviewActivity.this.onBackPressed();
            }
        });
        // Not cancelable, so the user must pick one of the two buttons.
        builder.setCancelable(false);
        this.saveDialog = builder.create();
        this.saveDialog.setOnShowListener(new DialogInterface.OnShowListener() {

            public void onShow(DialogInterface dialogInterface) {
            }
        });
        this.saveDialog.show();
    }

    private void dismissProgressDialog() {
        // The progress dialog exists only after a share tap, hence the null check.
        if (this.dialog != null && this.dialog.isShowing()) {
            this.dialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dismissProgressDialog();
        // Releasing the player here also ends the worker thread, whose loop returns once the
        // player is null or throws.
        clearMediaPlayer();
    }

    public void shareRecordedAudio(final String title, String filePath) {
        // The scan registers the file with the media store and hands back a content Uri, which is
        // what the share intent carries instead of the raw path.
        MediaScannerConnection.scanFile(getApplicationContext(), new String[]{filePath}, null, new MediaScannerConnection.OnScanCompletedListener() {

            @Override
            public void onScanCompleted(String path, Uri uri) {
                AudioPreviewActivity.this.dialog.dismiss();
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("audio/*");
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, title);
                shareIntent.putExtra(Intent.EXTRA_TITLE, title);
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                // The chooser is titled with the app name; the subject and title extras both carry
                // the file name passed in.
                shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                AudioPreviewActivity.this.startActivity(Intent.createChooser(shareIntent, AudioPreviewActivity.this.getString(R.string.app_name)));
            }
        });
    }

    private void updateMetadata(File audioPath) {
        // Inserts a media store row with the file's name, a fixed MIME type and its absolute path,
        // then asks the scanner to index the same file.
        ContentValues values = new ContentValues(3);
        values.put(MediaStore.Video.Media.TITLE, audioPath.getName());
        values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        values.put(MediaStore.Video.Media.DATA, audioPath.getAbsolutePath());
        getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        doMediaScanner(audioPath.getAbsolutePath());
    }

    private void doMediaScanner(String anImageFileLoc) {
        MediaScannerConnection.scanFile(this, new String[]{anImageFileLoc}, null, null);
    }

    public void showInfoDialog() {
        // The dialog is kept in saveDialog so the OK handler can dismiss it; the message names the
        // file from the "poupText" extra.
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(R.string.Success).setMessage("Your audio save on " + this.fileName).setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                AudioPreviewActivity.this.saveDialog.dismiss();
            }
        });
        builder.setCancelable(false);
        this.saveDialog = builder.create();
        this.saveDialog.show();
    }

    private void sendEmail() {
        // The subject combines the encoded app name with the purchase status from PrefManager, and
        // the body carries a fixed, encoded label.
        String uriText = "mailto:feedback@app-support.example?&subject=" + Uri.encode(getResources().getString(R.string.app_name)) + " " + this.prefManager.getIsPurchase() + "&body=" + Uri.encode("Audio Feedback:3.2.05");
        Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
        sendIntent.setData(Uri.parse(uriText));
        try {
            // A device with no app for mailto links throws ActivityNotFoundException, which is
            // caught here, so the tap does nothing.
            startActivityForResult(sendIntent, 100);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

}
