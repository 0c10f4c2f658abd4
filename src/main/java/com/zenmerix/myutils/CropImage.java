/*
 * Lets the user mark a rectangle of a photo file and overwrites the file with that part. onCreate
 * decodes the file named by the image-path extra, or finishes at once with RESULT_CANCELED when
 * there is no path or the decode fails. Otherwise it builds a vertical layout with the crop view
 * above a Cancel and Save row. The inner view reads the activity's bitmap, so it has to be created
 * after the decode. Its crop rectangle, kept in image pixels, is what save cuts out and writes
 * back in place.
 */
package com.zenmerix.myutils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shows the image at the extra image-path; a drag marks the part to keep (at first the whole
 * image). Save writes that part back to image-path as JPEG and answers RESULT_OK with image-path;
 * Cancel, or an image that can't be read, answers RESULT_CANCELED.
 */
public class CropImage extends Activity {

    /**
     * The same file is read, overwritten and echoed back in the RESULT_OK extra.
     */
    private String path;
    private Bitmap bitmap;
    /**
     * Created in onCreate after bitmap is known to be non-null, because CropView's crop field
     * reads the bitmap's size when it is built.
     */
    CropView cropView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        path = getIntent().getStringExtra("image-path");
        // A null path skips decoding, and decodeFile returns null for an unreadable file, so both
        // cases reach the cancel branch.
        bitmap = path == null ? null : BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        cropView = new CropView(this);
        // A height of 0 with weight 1 makes the crop view take whatever height the button row
        // leaves.
        layout.addView(cropView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        LinearLayout buttons = new LinearLayout(this);
        layout.addView(buttons);
        Button cancel = new Button(this);
        cancel.setText("Cancel");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        buttons.addView(cancel);
        Button save = new Button(this);
        save.setText("Save");
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        buttons.addView(save);
        setContentView(layout);
    }

    /**
     * Cuts crop out of the full-size bitmap and writes it as a JPEG of quality 95 over the source
     * file. CropView keeps crop inside the bitmap and non-empty, which createBitmap needs. An
     * IOException gives RESULT_CANCELED, and the activity finishes either way.
     */
    private void save() {
        Rect crop = cropView.crop;
        Bitmap part = Bitmap.createBitmap(bitmap, crop.left, crop.top, crop.width(), crop.height());
        try {
            FileOutputStream out = new FileOutputStream(path);
            part.compress(Bitmap.CompressFormat.JPEG, 95, out);
            out.close();
            setResult(RESULT_OK, new Intent().putExtra("image-path", path));
        } catch (IOException e) {
            e.printStackTrace();
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    /** The image fitted to the view, with the marked part outlined. */
    class CropView extends View {

        /**
         * The marked part in image pixels; it starts as the whole bitmap, so Save without a drag
         * rewrites the full image.
         */
        final Rect crop = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        /**
         * matrix maps image pixels to view pixels, and inverse maps touches back.
         */
        private final Matrix matrix = new Matrix(), inverse = new Matrix();
        private final Paint paint = new Paint();
        private float startX, startY;

        CropView(Context context) {
            super(context);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(4);
            paint.setColor(Color.YELLOW);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            // Fits the whole image inside the view, keeping its aspect ratio and centring it; a
            // 200x100 image in a 400x400 view is scaled by 2 to 400x200 and shifted down by 100.
            matrix.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                    new RectF(0, 0, w, h), Matrix.ScaleToFit.CENTER);
            // Recomputed on every resize so that touch mapping stays in step with drawing.
            matrix.invert(inverse);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawBitmap(bitmap, matrix, null);
            // crop is in image pixels, so it is mapped through matrix before it is outlined on
            // screen.
            RectF marked = new RectF(crop);
            matrix.mapRect(marked);
            canvas.drawRect(marked, paint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Touches are taken back into the image's own pixels.
            float[] point = {event.getX(), event.getY()};
            inverse.mapPoints(point);
            // ACTION_DOWN records only the start corner; crop stays unchanged until the finger
            // moves.
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                startX = point[0];
                startY = point[1];
            } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                // min and max order the corners, so a drag in any direction gives a proper
                // rectangle; a start of (150, 80) and a current point of (50, 20) give left 50,
                // top 20, right 150 and bottom 80.
                Rect marked = new Rect(Math.round(Math.min(startX, point[0])), Math.round(Math.min(startY, point[1])),
                        Math.round(Math.max(startX, point[0])), Math.round(Math.max(startY, point[1])));
                // intersect clips the rectangle to the image and returns false when the drag lies
                // wholly outside it. A zero-width or zero-height result is also ignored, so crop
                // keeps its last valid value.
                if (marked.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight()) && !marked.isEmpty()) {
                    crop.set(marked);
                    invalidate();
                }
            }
            // Consuming the DOWN keeps the gesture's MOVE events coming to this view.
            return true;
        }
    }
}
