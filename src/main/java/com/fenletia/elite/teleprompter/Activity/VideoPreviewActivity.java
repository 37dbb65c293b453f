/*
 * Shows a recorded video for preview and lets the user play, pause and scrub it, share it, save it
 * to the device's media library, or discard it on leaving. onCreate reads the file path from the
 * launching intent, and startVideoPlayer wires up the VideoView. Its prepared callback starts
 * playback and the seekUpdation loop, which keeps the seek bar and time labels in step. The static
 * isvideoSaved flag decides what back does: after save, back simply leaves; otherwise back pauses
 * and asks whether to delete the file first. Saving inserts a MediaStore row and scans the file,
 * then a chain of dialogs reuses the saveDialog field and may end at a rate prompt and the store
 * page.
 */
package com.fenletia.elite.teleprompter.Activity;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.ParseException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.fenletia.elite.teleprompter.R;
import com.fenletia.elite.teleprompter.Storage.PrefManager;
import com.fenletia.elite.teleprompter.Util.Utils;

import java.io.File;
import java.util.concurrent.TimeUnit;

public class VideoPreviewActivity extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener {

    /**
     * Static, so it outlives this instance. onBackPressed resets it to false after leaving, so the
     * next preview starts unsaved. save and the discard button set it true, and share sets it
     * false.
     */
    static boolean isvideoSaved = false;
    TextView start_time, end_time;
    DisplayMetrics metrics;
    int width, screenwidth, screenheight;
    RelativeLayout unt;
    double current_pos, total_duration;
    VideoView bg_video;
    TextView title;
    SeekBar seekVideo;
    ImageView share, play_pause;
    private ProgressDialog dialog;
    private String filepath;
    private TextView videoDuration;
    private TextView videoSize;
    private ImageView shareButton;
    private boolean isPlaying = false;
    private TextView toolHeading;
    /**
     * Holds whichever dialog was built last: the discard prompt, the saved notice or the rate
     * prompt. Each builder reassigns it, so the button handlers dismiss the current one.
     */
    private AlertDialog saveDialog;
    PrefManager prefManager;
    private State state;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_preview);
        Toolbar toolbar = findViewById(R.id.toolbar_top);
        toolHeading = findViewById(R.id.toolHeading);
        toolHeading.setText("Preview");
        prefManager = new PrefManager(this);
        state = State.Hidden;
        setSupportActionBar(toolbar);

        bg_video = findViewById(R.id.bg_video);
        start_time = findViewById(R.id.start_time);
        end_time = findViewById(R.id.end_time);
        play_pause = findViewById(R.id.play_pause);
        seekVideo = findViewById(R.id.seekVideo);

        metrics = getResources().getDisplayMetrics();
        screenheight = metrics.heightPixels;
        screenwidth = metrics.widthPixels;
        shareButton = findViewById(R.id.share_btn);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share();
            }
        });

        seekVideo.setOnSeekBarChangeListener(this);
        // The path to preview comes from the "filepath" extra. share, save and the discard prompt
        // all build File objects from this same string.
        filepath = getIntent().getStringExtra("filepath");
        Log.e("VideoPreview", "File path" + filepath);
        // Only sets the path and wires the listeners; playback itself begins once the VideoView
        // reports that it is prepared.
        startVideoPlayer();
    }


    private void startVideoPlayer() {
        bg_video.setVideoPath(filepath);

        bg_video.setKeepScreenOn(true);
        bg_video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Playback and the seek loop wait until here because the duration that
                // seekUpdation reads is only known once the media is prepared.
                playVideo();
                seekUpdation();
            }
        });

        bg_video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // At the end the bar goes back to the start, and pauseVideo switches the button to
                // the play icon, so the next tap goes through playVideo.
                seekVideo.setProgress(0);
                pauseVideo();
            }
        });
        play_pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // The choice follows the VideoView's real state rather than the isPlaying field,
                // which is only written here.
                if (bg_video.isPlaying()) {
                    pauseVideo();
                    isPlaying = false;
                } else {
                    playVideo();
                    isPlaying = true;
                }
            }
        });
    }

    /**
     * Created during construction on the main thread, so the posted run executes there and may
     * update the views.
     */
    Handler seekHandler = new Handler();
    Runnable run = new Runnable() {
        @Override
        public void run() {
            seekUpdation();
        }
    };

    // Refreshes the seek bar and time labels, then reschedules itself
    public void seekUpdation() {


        // Runs on the main looper via seekHandler and keeps posting every 10 ms until onDestroy
        // removes it. Progress units are milliseconds because the max is set to the duration.
        seekVideo.setMax(bg_video.getDuration());
        // Minutes come from whole milliseconds, and seconds are what remains after those minutes.
        // For 125000 ms that gives 2 and 125 - 120 = 5, shown as 02:05. Minutes are not wrapped at
        // an hour, so 3725000 ms shows 62:05.
        start_time.setText(String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(bg_video.getCurrentPosition()), TimeUnit.MILLISECONDS.toSeconds(bg_video.getCurrentPosition()) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(bg_video.getCurrentPosition()))));
        end_time.setText(String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(bg_video.getDuration()), TimeUnit.MILLISECONDS.toSeconds(bg_video.getDuration()) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(bg_video.getDuration()))));
        seekVideo.setProgress(bg_video.getCurrentPosition());
        // Reschedules this method through run, and onPrepared starts the loop. Calling
        // seekUpdation again replaces the pending update, so only one loop runs.
        seekHandler.removeCallbacks(run);
        seekHandler.postDelayed(run, 10);


    }

    /**
     * Takes a View so it can serve as a click handler. It routes the close through onBackPressed,
     * so the saved check still applies.
     */
    public void closeScript(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        Log.e("Preview","On back pressed");
        // True after save or after the discard button. The flag is cleared only after
        // super.onBackPressed has been called.
        if (isvideoSaved == true) {
            bg_video.stopPlayback();
            super.onBackPressed();
            isvideoSaved = false;
        } else {
            // Playback is only paused, so staying on this screen after the dialog leaves the video
            // ready to play again.
            pauseVideo();
            // The discard button in this dialog sets the flag and calls back here, so the second
            // pass takes the branch above and leaves.
            showSaveDialog();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Checks both null and showing, since share may never have run and the scan callback may
     * already have closed the dialog.
     */
    private void dismissProgressDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A ProgressDialog still showing when the activity is destroyed would leak its window, so
        // it is dismissed here, and the seek bar updates end with the screen.
        dismissProgressDialog();
        seekHandler.removeCallbacks(run);
    }

    public void save(View view) {
        // Set first so that a later back press leaves without the discard prompt.
        isvideoSaved = true;
        updateMetadata(new File(filepath));
        // The notice's OK button may lead on to the rate prompt.
        showInfoDialog();
    }

    public void share() {
        // Sharing does not count as saving, so a back press after a share still asks whether to
        // discard the file.
        isvideoSaved = false;
        File f = new File(filepath);
        dialog = new ProgressDialog(VideoPreviewActivity.this);
        // The progress dialog stays up until the scan callback in shareRecordedVideo dismisses it.
        // It is kept in a field so onDestroy can dismiss it too.
        dialog.show();
        shareRecordedVideo(f.getName(), filepath);
    }

    public void shareRecordedVideo(final String title, String copiedVideoLocation) {

        // Scan the file first so a content Uri is available to share
        MediaScannerConnection.scanFile(getApplicationContext(),
                new String[]{copiedVideoLocation}, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {

                        dialog.dismiss();
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("video/*");
                        shareIntent.putExtra(Intent.EXTRA_SUBJECT, title);
                        shareIntent.putExtra(Intent.EXTRA_TITLE, title);
                        // uri is the content Uri the scan returned for this path, and receiving
                        // apps read the video through it rather than through a file path.
                        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                        // Asks for the chooser's target to open as its own document task in
                        // recents.
                        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                        VideoPreviewActivity.this.startActivity(Intent.createChooser(shareIntent, getString(R.string.app_name)));
                    }
                });
    }

    public void showSaveDialog() {
        final File deleteFilename = new File(filepath);
        // The positive button, labelled with R.string.cancel, only closes the prompt and keeps the
        // user on the preview. The negative button, labelled with R.string.yes, deletes the file
        // and leaves.
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(R.string.dialogHeading)
                .setMessage(R.string.DialogMessage)
                .setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        saveDialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The file is deleted only if it still exists. In both cases the flag is
                        // set and back is replayed to leave the screen.
                        if (deleteFilename.exists()) {
                            deleteFilename.delete();
                            saveDialog.dismiss();
                        }
                        isvideoSaved = true;
                        onBackPressed();
                    }
                });
        // Not cancelable, so the user must pick one of the two buttons; back or an outside tap
        // does not close it.
        builder.setCancelable(false);
        saveDialog = builder.create();

        saveDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
            }
        });

        saveDialog.show();
    }


    private void updateMetadata(File file) {
        // Capacity 3 matches the three columns put below: the title, the MIME type and the
        // absolute path in the DATA column.
        ContentValues values = new ContentValues(3);
        values.put(MediaStore.Video.Media.TITLE, file.getName());
        values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        values.put(MediaStore.Video.Media.DATA, file.getAbsolutePath());
        getContentResolver().insert(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        // The scan runs on the same absolute path that was just stored in the DATA column.
        doMediaScanner(file.getAbsolutePath());
    }

    /**
     * Scans the saved file at path, so the gallery indexes it.
     */
    private void doMediaScanner(String path) {
        MediaScannerConnection
                .scanFile(
                        this,
                        new String[]{path},
                        null, null);
    }

    public void showInfoDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(R.string.Success)
                .setMessage(R.string.message_saved)
                .setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        saveDialog.dismiss();
                        // The rate prompt appears only when addVideoCounter returns true and
                        // getRateDialog is also true. Otherwise the notice simply closes and the
                        // user stays on the preview.
                        if (prefManager.addVideoCounter()) {
                            if (prefManager.getRateDialog()) {
                                showRateDialog();
                            }
                        }

                    }
                });

        builder.setCancelable(false);
        saveDialog = builder.create();
        saveDialog.show();
    }

    private void showRateDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(R.string.rateHeading)
                .setMessage(R.string.message_rateapp)
                .setPositiveButton(R.string.rate_btn, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        saveDialog.dismiss();
                        launchMarket();
                        // Only the rate button calls setCancel(false); the other two buttons just
                        // close the prompt.
                        prefManager.setCancel(false);
                    }
                })
                .setNegativeButton(R.string.rate_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        saveDialog.dismiss();
                    }
                })
                .setNeutralButton(R.string.not_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        saveDialog.dismiss();
                    }
                });

        // Unlike the other two dialogs, this one can be closed with back or an outside tap.
        builder.setCancelable(true);
        saveDialog = builder.create();
        saveDialog.show();
    }

    private void launchMarket() {
        // The market scheme with this app's own package name opens its store page. If no installed
        // app handles the scheme, the catch shows a toast instead of crashing.
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(myAppLinkToMarket);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, " unable to find market app",
                    Toast.LENGTH_LONG).show();
        }
    }

    public void playVideo() {
        // The guard avoids starting a video that is already running, while the icon is set either
        // way, so it always shows pause after this call.
        if (!bg_video.isPlaying())
            bg_video.start();
        play_pause.setImageResource(R.drawable.pause);
    }

    public void pauseVideo() {
        // Mirror of playVideo: it pauses only when the video is running, and the icon switches to
        // play regardless.
        if (bg_video.isPlaying())
            bg_video.pause();
        play_pause.setImageResource(R.drawable.ic_play_btn);
    }

    private String getVideoDuration(long totalSecs) {
        // totalSecs is read as milliseconds. Minutes drop whole hours and seconds drop whole
        // minutes, so 3725000 ms gives 62 - 60 = 2 and 3725 - 3720 = 5, shown as 02:05.
        return String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(totalSecs) -
                        TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(totalSecs)),
                TimeUnit.MILLISECONDS.toSeconds(totalSecs) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(totalSecs)));
    }


    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only drags by the user seek the video. Progress set from seekUpdation has fromUser
        // false, so it does not feed back into seekTo.
        if (fromUser) {
            // progress is in milliseconds because the seek bar max is the video duration.
            bg_video.seekTo(progress);
            try {
                // Updates the elapsed label at once from the dragged position instead of waiting
                // for the next tick. A ParseException from the formatter is only logged.
                String playTime = Utils.formatTimeUnit(progress);
                start_time.setText(playTime + "");
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
