/*
 * Lets the user stamp a square image onto a recorded video at one of four corners and one of four
 * sizes, preview the input or the result with a seek bar, and share it. onCreate binds the views,
 * and the two switch listeners store the chosen corner (imagePosition, 1 to 4) and the size index
 * (sizePosition, 0 to 3). The image comes from a pick-then-crop round trip that sets imageUri, or
 * else from the bundled logo written to the public Pictures folder. startWaterMarking chooses the
 * output folder and the edge length, and MIXFfmpeg adds the overlay and runs the encoder behind a
 * progress dialog. On success newVideoFilepath is set, so startVideoPlayer and share switch to the
 * output, while seekUpdation keeps the seek bar and time labels current once playback is prepared.
 */
package com.fenletia.elite.teleprompter.Activity;

import VideoHandle.EpDraw;
import VideoHandle.EpEditor;
import VideoHandle.EpVideo;
import VideoHandle.OnEditorListener;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.ParseException;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import belka.us.androidtoggleswitch.widgets.BaseToggleSwitch;
import belka.us.androidtoggleswitch.widgets.ToggleSwitch;

import com.fenletia.elite.teleprompter.R;
import com.fenletia.elite.teleprompter.Storage.PrefManager;
import com.fenletia.elite.teleprompter.Util.Utils;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * Implements the seek bar listener so that user drags on seekVideo seek the video through
 * onProgressChanged.
 */
public class VideoMixActivity extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener {

    private static final String TAG = "VideoMix";
    ToggleSwitch positionSwitch;
    private ToggleSwitch sizeSwitch;
    private ArrayList<String> labels;

    /**
     * One-based corner code matching the label order: 1 top left, 2 top right, 3 bottom left, 4
     * bottom right. The default of 1 means top left until the switch is touched.
     */
    private int imagePosition = 1;
    private String filepath;
    private ArrayList<String> labelsSize;
    /**
     * Zero-based index into the size labels; the default 0 falls to the 90 px branch in
     * startWaterMarking.
     */
    private int sizePosition;
    private Button createVideo,feedback;
    private ImageView cropImage;
    public static int PICK_IMAGE_REQUEST = 987;
    /**
     * Null until a watermark run succeeds; once set, preview and share use it instead of filepath.
     */
    private String newVideoFilepath = null;
    private TextView changeImage;
    private ImageView shareButton;
    /**
     * Set only by setcropImage; while it is null, watermarking uses the bundled logo.
     */
    Uri imageUri;
    PrefManager prefManager;

    VideoView bg_video;
    TextView  start_time, end_time;
    ImageView share, play_pause;
    SeekBar seekVideo;
    DisplayMetrics metrics;
    private AlertDialog saveDialog;
    int screenwidth, screenheight;
    private Bitmap bitmap;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_videomix);
        prefManager=new PrefManager(VideoMixActivity.this);
        // Must run before setupVideoPlayer, which dereferences bg_video, play_pause and seekVideo
        // bound here.
        setVideoSettings();

        positionSwitch=findViewById(R.id.pre_timer);

        labels=new ArrayList<>();
        labels.add(getString(R.string.topleft));
        labels.add(getString(R.string.topright));
        labels.add(getString(R.string.bottomleft));
        labels.add(getString(R.string.bottomright));

        positionSwitch.setLabels(labels);
        positionSwitch.setOnToggleSwitchChangeListener(new BaseToggleSwitch.OnToggleSwitchChangeListener() {
            @Override
            public void onToggleSwitchChangeListener(int position, boolean isChecked) {
                Log.e(TAG,"Postion selected "+position);
                // Switch positions are zero-based, and adding 1 gives the codes MIXFfmpeg tests.
                // For example, position 3 (bottom right) becomes 4.
                imagePosition=position+1;
            }
        });



        sizeSwitch=findViewById(R.id.selectsize);
        labelsSize=new ArrayList<>();
        labelsSize.add(getString(R.string.size1));
        labelsSize.add(getString(R.string.size2));
        labelsSize.add(getString(R.string.size3));
        labelsSize.add(getString(R.string.size4));

        sizeSwitch.setLabels(labelsSize);
        sizeSwitch.setOnToggleSwitchChangeListener(new BaseToggleSwitch.OnToggleSwitchChangeListener() {
            @Override
            public void onToggleSwitchChangeListener(int position, boolean isChecked) {
                // Stored as the raw index; startWaterMarking turns it into a pixel size.
                sizePosition=position;
            }
        });

        // Input video path from the launching intent, read by startVideoPlayer, share and
        // startWaterMarking; it is null if the extra is absent.
        filepath=getIntent().getStringExtra("filepath");
        Log.e("Mixer","File path"+filepath);


        createVideo=findViewById(R.id.createVideo);
        feedback=findViewById(R.id.feedback);
        changeImage=findViewById(R.id.changeImage);
        cropImage=findViewById(R.id.imageView);


        shareButton=findViewById(R.id.share_btn);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                share();
            }
        });

        createVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the current imageUri, which is null when no crop has finished yet, so the
                // logo path is taken.
                startWaterMarking(imageUri,imagePosition);
            }
        });

        feedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendEmail();
            }
        });

        changeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startImagePicker();
            }
        });

        // Listeners are attached before startVideoPlayer sets a path, so the first onPrepared
        // already finds them and starts playback.
        setupVideoPlayer();
        startVideoPlayer();
    }

    public void share() {
        // Shares the video that is shown: the watermarked output once one exists, else the input.
        String[] video_path = new String[]{newVideoFilepath != null ? newVideoFilepath : filepath};
        // The share title is the file's bare name, for example clip.mp4 for /x/y/clip.mp4.
        String video_name = new File(video_path[0]).getName();
        shareRecordedVideo(video_name, video_path[0]);
    }

    public void shareRecordedVideo(String title, String filePath) {
        // Scanning first yields a media store content URI, which the intent carries in
        // EXTRA_STREAM instead of a raw file path.
        MediaScannerConnection.scanFile(getApplicationContext(), new String[]{filePath}, null, new MediaScannerConnection.OnScanCompletedListener() {
            public void onScanCompleted(String path, Uri uri) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("video/*");
                intent.putExtra(Intent.EXTRA_SUBJECT, title);
                intent.putExtra(Intent.EXTRA_TITLE, title);
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                // The new-document flag opens the chooser as a separate task entry.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                startActivity(Intent.createChooser(intent, VideoMixActivity.this.getString(R.string.app_name)));
            }
        });
    }

    private void setupVideoPlayer() {

        // onPrepared fires after every setVideoPath, so each new source, including the watermarked
        // output, starts playing and restarts the seek updates.
        bg_video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                playVideo();
                seekUpdation();


            }
        });
        bg_video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {

                // Rewind to the start and pause
                seekVideo.setProgress(0);
                bg_video.seekTo(0);
                pauseVideo();
            }
        });
        play_pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // One button toggles state; playVideo and pauseVideo also swap its icon.
                if (bg_video.isPlaying()) {
                    pauseVideo();
                } else {
                    playVideo();
                }

            }
        });

    }

    private void setVideoSettings() {
        bg_video = findViewById(R.id.bg_video);
        start_time = findViewById(R.id.start_time);
        end_time = findViewById(R.id.end_time);
        play_pause = findViewById(R.id.play_pause);
        seekVideo = findViewById(R.id.seekVideo);
        // The screen size is stored here, but startCropImageActivity reads its own metrics.
        metrics = getResources().getDisplayMetrics();
        screenheight = metrics.heightPixels;
        screenwidth = metrics.widthPixels;
        seekVideo.setOnSeekBarChangeListener(this);
    }

    private void startWaterMarking(Uri drawablePath,int position) {

        Log.e(TAG,"Start watermarking with postion "+position);
        int size=90;

        // Maps the index to the square edge in video pixels: 1 gives 120, 2 gives 180, 3 gives
        // 240, and anything else, including the default 0, gives 90.
        if (sizePosition == 1){
            size=120;
        }else if (sizePosition == 2){
            size=180;
        }else if (sizePosition == 3){
            size=240;
        }else {
            size=90;
        }

        File destinationFolder;
        // On Android 11 and later the folder lives under public Movies; earlier versions put it at
        // the root of external storage. mkdir creates only the last level, so the parent must
        // already exist.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {

            File movies=Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
            destinationFolder = new File(movies,Utils.FilePath);
            if (!destinationFolder.exists()) {
                destinationFolder.mkdir();
            }

        }else {
            destinationFolder = new File(Environment.getExternalStorageDirectory() + "/"+Utils.FilePath);

            // Creating a folder with the desired destination.
            if (!destinationFolder.exists()) {
                destinationFolder.mkdir();
            }

        }

        File inFile = new File(filepath);
        // The current time in milliseconds names the file, so each run normally writes a new file.
        File outFile = new File(destinationFolder,System.currentTimeMillis()+".mp4");

        if (drawablePath != null) {
            MIXFfmpeg(inFile, drawablePath, outFile, position, size);
        } else {
            // Without a cropped image, the logo is first written to Pictures/applogo.png, the
            // exact path MIXFfmpeg builds when drawablePath is null.
            saveTocacheImage();
            MIXFfmpeg(inFile, null, outFile, position, size);
        }


    }


    private void saveTocacheImage() {
        // Decodes the bundled logo drawable into a bitmap so it can be written out as a PNG file.
        Bitmap icon = BitmapFactory.decodeResource(getResources(),
                R.drawable.applogo);


        File mediaStorage = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);

        File file=new File(mediaStorage,"applogo.png");
        // Any earlier copy is removed so the PNG is rewritten on every run.
        if (file.exists()){
            file.delete();
        }
        if (!file.exists()){
            FileOutputStream fOut = null;
            try {
                fOut = new FileOutputStream(file);
                // PNG is lossless, so the quality argument of 100 has no effect on the output.
                icon.compress(Bitmap.CompressFormat.PNG, 100, fOut);
                fOut.flush();
                fOut.close();
            }catch (Exception e)
            {
                // A write failure is only printed; MIXFfmpeg still points the overlay at the same
                // path.
                e.printStackTrace();
            }


        }
    }


    /**
     * Reads the input frame size, places one size-by-size EpDraw at the requested corner, and
     * starts EpEditor.exec. The dialog and the output file are then settled by the success,
     * failure and cancel paths.
     */
    private void MIXFfmpeg(File inFile, Uri drawablePath, File outFile, int position,int size) {
        Log.e("MIXER","watermarkFfmpeg " +
                " in"+inFile +
                " dra "+drawablePath +
                " out "+outFile+
                " Postion "+position +
                " size "+size
        );

        // Clears any file with the same name; the block below runs only when nothing remains at
        // that path.
        if (outFile.exists())
            outFile.delete();
        if (!outFile.exists()) {


            final ProgressDialog progressDialog = new ProgressDialog(this);
            // The dialog is shown before the metadata read and the encode start, and its cancel
            // button is tied to outFile.
            showWatermarkDialog(progressDialog, outFile);


            int videoHeight=0,videoWidth=0;
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                // The two frame dimensions read here feed the right-edge and bottom-edge offsets
                // below.
                retriever.setDataSource(String.valueOf(inFile));
                videoHeight = Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                videoWidth = Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            // release declares IOException, so it has to be caught here.
            try { retriever.release(); } catch (IOException e) { e.printStackTrace(); }
            Log.e("TAG", "video width " + videoHeight + "  height " + videoWidth);

            EpVideo epVideo = new EpVideo(String.valueOf(inFile));
            // The default leading slash joins onto the Pictures directory to give
            // Pictures/applogo.png.
            String picturesDir = "/applogo.png";

            if (drawablePath == null) {
                picturesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString() + picturesDir;
            }else {
                // For a cropped image, the URI's path component is used directly as the file path
                // handed to the encoder.
                picturesDir=drawablePath.getPath();
            }
            int imageHeight = 0;
            int imageWidth = 0;
            // Only logs the image size; nothing it computes is returned.
            getWHforBitmap(picturesDir);
            BitmapFactory.Options bmOptions = new BitmapFactory.Options();
            // With inJustDecodeBounds, decodeFile reads only the header: it returns no bitmap but
            // fills outWidth and outHeight, which are -1 when the file cannot be decoded.
            bmOptions.inJustDecodeBounds = true;
            File image = new File(picturesDir);
            BitmapFactory.decodeFile(image.getAbsolutePath(), bmOptions);
            imageHeight = bmOptions.outHeight;
            imageWidth = bmOptions.outWidth;
            Log.e("MIXER", "drawablePath " + picturesDir);
            // Twenty pixels separate the image from the two nearest edges. For videoWidth 1080 and
            // size 120, the top-right x is 1080-120-20 = 940.
            int margin = 20;
            // Only codes 1 to 4 add an overlay.
            if (position == 1) {
                epVideo.addDraw(new EpDraw(picturesDir, margin, margin, size, size, false));
            } else if (position == 2) {
                epVideo.addDraw(new EpDraw(picturesDir,  videoWidth-size-margin, margin, size, size, false));
            } else if (position == 3) {
                epVideo.addDraw(new EpDraw(picturesDir, margin, videoHeight-size-margin, size, size, false));
            } else if (position == 4) {
                epVideo.addDraw(new EpDraw(picturesDir,  videoWidth-size-margin, videoHeight-size-margin, size, size, false));
            }

            // Encoding runs asynchronously; the success path moves to the UI thread with
            // runOnUiThread before touching the VideoView.
            EpEditor.exec(epVideo, new EpEditor.OutputOption(String.valueOf(outFile)), new OnEditorListener() {
                @Override
                public void onSuccess() {

                    // A dialog that is no longer showing was cancelled: its output is dropped.
                    if (!progressDialog.isShowing()) {
                        outFile.delete();
                    }
                    progressDialog.dismiss();
                    // The preview switches to the new file only when the output exists;
                    // newVideoFilepath then takes precedence over filepath in startVideoPlayer.
                    if (outFile.exists()){
                        Log.e("MIXER","Work done "+outFile);

                        newVideoFilepath=outFile.getPath();
                        runOnUiThread(new Runnable() {
                            public void run() {
                                startVideoPlayer();
                                // This code will always run on the UI thread, therefore is safe to modify UI elements.
                            }
                        });

                    }

                }

                @Override
                public void onFailure() {

                    // The dialog is closed and any partial output removed; newVideoFilepath keeps
                    // its old value, so the preview stays on the previous source.
                    progressDialog.dismiss();
                    if (outFile.exists()){
                        outFile.delete();
                    }
                }

                @Override
                public void onProgress(float progress) {
                    // Treats progress as a fraction scaled to the dialog's maximum of 100, so 0.37
                    // shows as 37.
                    progressDialog.setProgress((int) (progress * 100));
                    Log.e("TAG", "progress " + progress);

                }
            });
        }
    }

    /**
     * Decodes only the bounds of the image at the given path and logs its width and height.
     */
    private void getWHforBitmap(String imageUrl) {
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        bmOptions.inJustDecodeBounds = true;
        File image = new File(imageUrl);
        BitmapFactory.decodeFile(image.getAbsolutePath(), bmOptions);
        int imageHeight = bmOptions.outHeight;
        int imageWidth = bmOptions.outWidth;
        Log.e("MIXER", "image width" + imageWidth + " Image height " + imageHeight);
    }


    /**
     * Scales the bitmap to fit a maxImageSize square while keeping its aspect ratio. For example,
     * 400x200 with a maximum of 100 gives ratio min(0.25, 0.5) = 0.25 and 100x50. A 50x50 bitmap
     * with a maximum of 100 is enlarged to 100x100.
     */
    public static Bitmap scaleDown(Bitmap realImage, float maxImageSize,
                                   boolean filter) {
        float ratio = Math.min(
                maxImageSize / realImage.getWidth(),
                maxImageSize / realImage.getHeight());
        int width = Math.round(ratio * realImage.getWidth());
        int height = Math.round(ratio * realImage.getHeight());

        Bitmap newBitmap = Bitmap.createScaledBitmap(realImage, width,
                height, filter);


        return newBitmap;
    }



    /**
     * The dialog cannot be dismissed by back or outside touch; the cancel button deletes the
     * output file and closes the dialog, and onSuccess then drops what the encoder still writes.
     */
    private void showWatermarkDialog(final ProgressDialog progressDialog, final File outFile) {
        progressDialog.setIndeterminate(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMessage("Wait please");
        progressDialog.setCancelable(false);
        // The maximum of 100 matches the scaling in onProgress.
        progressDialog.setMax(100);
        progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "cancel", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                if (outFile != null) {
                    // Deletes the file even while the encoder may still be writing it; onSuccess
                    // then sees the dialog hidden and deletes again.
                    outFile.delete();
                }

                dialog.dismiss();
            }
        });

        progressDialog.show();
    }

    public void startImagePicker() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_PICK);
        // Wraps the pick in a chooser; the result returns under PICK_IMAGE_REQUEST to
        // onActivityResult.
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), PICK_IMAGE_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e(TAG,"onActivityResult requestCode "+requestCode + " resultCode "+resultCode);

        // A pick result goes straight to the cropper, and only the cropper's result replaces
        // imageUri through setcropImage; a cancelled or failed crop keeps the previous image.
        if (requestCode == PICK_IMAGE_REQUEST && resultCode == RESULT_OK
                && data != null && data.getData() != null) {
            Uri pickedUri = data.getData();

            try {
                // Decodes the full picked image first; an IOException here also skips the crop
                // step.
                bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), pickedUri);
                startCropImageActivity(pickedUri);
             } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // The crop result comes back with the request code that the cropper's start(this) uses.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                Uri resultUri = result.getUri();
                setcropImage(resultUri);
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Exception error = result.getError();
            }
        }
    }

    private void startCropImageActivity(Uri imageUri) {
        // The screen size is passed to the cropper as its requested output size.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        Log.e(TAG,"Start crop image layout");
        CropImage.activity(imageUri)
                .setGuidelines(CropImageView.Guidelines.ON)
                .setMultiTouchEnabled(true)
                .setScaleType(CropImageView.ScaleType.CENTER)
                .setOutputCompressQuality(100)
                .setAspectRatio(200,200)
                .setRequestedSize(width,height)
                .start(this);

    }

    private void setcropImage(Uri imageUri) {
        this.imageUri=imageUri;
        Log.e(TAG,"After crip iamge uri"+this.imageUri);
        // The preview stays hidden until a crop succeeds, then shows the image that will be
        // stamped.
        cropImage.setVisibility(View.VISIBLE);
        cropImage.setImageURI(imageUri);

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags seek the video. The setProgress calls from seekUpdation report fromUser
        // as false, so they do not loop back into seekTo.
        if (fromUser) {
            bg_video.seekTo(progress);
            try {
                start_time.setText("" + Utils.formatTimeUnit(progress));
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

    public void playVideo() {
        // The guards avoid redundant player calls, while the icon is set every time so it always
        // matches the latest request.
        if (!bg_video.isPlaying()) {
            bg_video.start();
        }
        play_pause.setImageResource(R.drawable.pause);
    }
    public void pauseVideo() {
        if (bg_video.isPlaying()) {
            bg_video.pause();
        }
        play_pause.setImageResource(R.drawable.ic_play_btn);
    }



    /**
     * Shows a non-cancelable success dialog that only its OK button closes.
     */
    public void showInfoDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(VideoMixActivity.this)
                .setTitle(R.string.Success)
                .setMessage(R.string.message_saved)
                .setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        // Goes through the saveDialog field because the listener is built before
                        // the dialog object exists; the field is assigned before show.
                        saveDialog.dismiss();

                    }
                });
        builder.setCancelable(false);
        // Create the AlertDialog object and show it
        saveDialog = builder.create();
        saveDialog.show();
    }

    /**
     * setVideoPath prepares asynchronously, and the onPrepared listener then starts playback and
     * seek updates.
     */
    private void startVideoPlayer() {
        if (newVideoFilepath != null) {
            bg_video.setVideoPath(newVideoFilepath);
        }else {
            bg_video.setVideoPath(filepath);
        }
        // Keeps the display awake while this view is shown.
        bg_video.setKeepScreenOn(true);
    }

    /**
     * Created when the activity is constructed, so the handler posts to the main thread, where the
     * seek updates touch views.
     */
    Handler seekHandler = new Handler();
    Runnable run = new Runnable() {
        @Override
        public void run() {
            seekUpdation();
        }
    };

    /**
     * Reschedules itself every 10 ms once started in onPrepared; a new prepare replaces the pending
     * update instead of starting a second chain, and onDestroy removes it. Times show as mm:ss, for
     * example 125000 ms shows as 02:05.
     */
    public void seekUpdation() {
        // Sets the bar range in milliseconds so progress and seekTo share one unit.
        seekVideo.setMax(bg_video.getDuration());
        // The seconds field is total seconds minus the whole minutes in seconds; for example,
        // 59999 ms shows as 00:59.
        start_time.setText(String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(bg_video.getCurrentPosition()), TimeUnit.MILLISECONDS.toSeconds(bg_video.getCurrentPosition()) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(bg_video.getCurrentPosition()))));
        end_time.setText(String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(bg_video.getDuration()), TimeUnit.MILLISECONDS.toSeconds(bg_video.getDuration()) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(bg_video.getDuration()))));
        seekVideo.setProgress(bg_video.getCurrentPosition());
        // Removing before posting keeps at most one update pending, however often this method is
        // entered.
        seekHandler.removeCallbacks(run);
        seekHandler.postDelayed(run, 10);
    }

    private void sendEmail() {
        // Builds a mailto URI whose subject holds the app name and the purchase flag from
        // prefManager, with a fixed tag as the body.
        String uriText = "mailto:feedback@app-support.example?" + "&subject=" + Uri.encode(getResources()
                .getString(R.string.app_name)) + " " + prefManager.getIsPurchase() +
                "&body=" + Uri.encode("VideoEditFeedback:3.2.05");
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse(uriText));
        try {

            // When no app handles mailto, the exception is caught and nothing is shown to the
            // user.
            startActivityForResult(intent, 100);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes a View so that a layout can bind it as a click handler; it closes the screen like the
     * back key.
     */
    public void closeScript(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Stops the player before leaving so playback does not continue while the activity
        // finishes.
        bg_video.stopPlayback();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the pending runnable ends the 10 ms chain so it no longer touches views after
        // destruction.
        seekHandler.removeCallbacks(run);
    }
}
