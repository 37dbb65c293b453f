// Small replacement for the Android-Image-Cropper library's crop screen, not the real library
// (no registry here serves it); written from the app's calls in VideoMixActivity.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Crop screen: shows the picked image with its crop window; "Crop" writes the window's pixels,
 * scaled to fit the requested size, as a JPEG of the requested quality into the cache folder and
 * returns its file Uri (RESULT_OK), or the error code 204 with the exception; "Cancel" returns
 * RESULT_CANCELED.
 */
public class CropImageActivity extends Activity {
    private CropImageView cropImageView;
    private Exception loadError;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        cropImageView = new CropImageView(this);
        cropImageView.setGuidelines(CropImageView.Guidelines.valueOf(intent.getStringExtra(CropImage.EXTRA_GUIDELINES)));
        cropImageView.setScaleType(CropImageView.ScaleType.valueOf(intent.getStringExtra(CropImage.EXTRA_SCALE_TYPE)));
        cropImageView.setAspectRatio(intent.getIntExtra(CropImage.EXTRA_ASPECT_X, 0), intent.getIntExtra(CropImage.EXTRA_ASPECT_Y, 0));
        try {
            cropImageView.setImageBitmap(load((Uri) intent.getParcelableExtra(CropImage.EXTRA_SOURCE)));
        } catch (IOException e) {
            loadError = e;
        }

        Button crop = new Button(this);
        crop.setText("Crop");
        crop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cropAndFinish();
            }
        });
        Button cancel = new Button(this);
        cancel.setText("Cancel");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        LinearLayout buttons = new LinearLayout(this);
        buttons.addView(cancel, new LinearLayout.LayoutParams(0, -2, 1));
        buttons.addView(crop, new LinearLayout.LayoutParams(0, -2, 1));
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        // The crop window stays fixed at the image centre here, while the library's crop screen
        // lets the user drag and resize it before cropping.
        root.addView(cropImageView, new LinearLayout.LayoutParams(-1, 0, 1));
        root.addView(buttons, new LinearLayout.LayoutParams(-1, -2));
        setContentView(root);
    }

    private Bitmap load(Uri source) throws IOException {
        InputStream in = getContentResolver().openInputStream(source);
        try {
            Bitmap bm = BitmapFactory.decodeStream(in);
            if (bm == null) {
                throw new IOException("Not an image: " + source);
            }
            return bm;
        } finally {
            in.close();
        }
    }

    private void cropAndFinish() {
        Intent data = new Intent();
        try {
            if (loadError != null) {
                throw loadError;
            }
            Intent intent = getIntent();
            Bitmap cropped = cropImageView.getCroppedImage(intent.getIntExtra(CropImage.EXTRA_REQ_WIDTH, 0),
                    intent.getIntExtra(CropImage.EXTRA_REQ_HEIGHT, 0));
            File out = new File(getCacheDir(), "cropped" + System.currentTimeMillis() + ".jpg");
            FileOutputStream fos = new FileOutputStream(out);
            try {
                cropped.compress(Bitmap.CompressFormat.JPEG, intent.getIntExtra(CropImage.EXTRA_QUALITY, 90), fos);
            } finally {
                fos.close();
            }
            data.putExtra(CropImage.EXTRA_RESULT_URI, Uri.fromFile(out));
            setResult(RESULT_OK, data);
        } catch (Exception e) {
            data.putExtra(CropImage.EXTRA_RESULT_ERROR, e);
            setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, data);
        }
        finish();
    }
}
