// Small replacement for the Android-Image-Cropper library's CropImageView, not the real library
// (no registry here serves it); written from the app's calls in VideoMixActivity.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.widget.ImageView;

/** Shows an image with its crop window: the centred part of the aspect ratio (whole image if none). */
public class CropImageView extends ImageView {

    /**
     * Only ON here; the library also has OFF and ON_TOUCH.
     */
    public enum Guidelines { ON }

    /**
     * Only CENTER here; the library also has FIT_CENTER, CENTER_CROP and CENTER_INSIDE.
     */
    public enum ScaleType { CENTER }

    private Bitmap bitmap;
    private Guidelines guidelines;
    private int aspectX, aspectY;
    private final Paint paint = new Paint();

    public CropImageView(Context context) {
        super(context);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(3);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        bitmap = bm;
        super.setImageBitmap(bm);
    }

    public void setGuidelines(Guidelines guidelines) {
        this.guidelines = guidelines;
        invalidate();
    }

    public void setScaleType(ScaleType scaleType) {
        super.setScaleType(ImageView.ScaleType.valueOf(scaleType.name()));
    }

    public void setAspectRatio(int aspectX, int aspectY) {
        this.aspectX = aspectX;
        this.aspectY = aspectY;
        invalidate();
    }

    /** The crop window in the image's pixels. */
    public Rect getCropRect() {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        if (aspectX > 0 && aspectY > 0) {
            if ((long) w * aspectY > (long) h * aspectX) {
                w = Math.round((float) h * aspectX / aspectY);
            } else {
                h = Math.round((float) w * aspectY / aspectX);
            }
        }
        int left = (bitmap.getWidth() - w) / 2, top = (bitmap.getHeight() - h) / 2;
        return new Rect(left, top, left + w, top + h);
    }

    /** The crop window's pixels, scaled to fit inside reqWidth x reqHeight when both are set. */
    public Bitmap getCroppedImage(int reqWidth, int reqHeight) {
        Rect r = getCropRect();
        Bitmap crop = Bitmap.createBitmap(bitmap, r.left, r.top, r.width(), r.height());
        if (reqWidth <= 0 || reqHeight <= 0) {
            return crop;
        }
        float scale = Math.min((float) reqWidth / r.width(), (float) reqHeight / r.height());
        return Bitmap.createScaledBitmap(crop, Math.max(1, Math.round(r.width() * scale)),
                Math.max(1, Math.round(r.height() * scale)), true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) {
            return;
        }
        RectF r = new RectF(getCropRect());
        getImageMatrix().mapRect(r);
        r.offset(getPaddingLeft(), getPaddingTop());
        canvas.drawRect(r, paint);
        if (guidelines == Guidelines.ON) {
            for (int i = 1; i < 3; i++) {
                float x = r.left + r.width() * i / 3, y = r.top + r.height() * i / 3;
                canvas.drawLine(x, r.top, x, r.bottom, paint);
                canvas.drawLine(r.left, y, r.right, y, paint);
            }
        }
    }
}
