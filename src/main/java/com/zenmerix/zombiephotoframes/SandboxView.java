/*
 * Draws a bitmap through a Matrix that touch gestures edit. A one-finger drag translates it, and
 * with two fingers the change in their distance and angle scales and rotates it around the first
 * finger. onTouchEvent compares each event with values saved from the previous one and moves the
 * photo only when the pointer count matches the last event's. The paint's colour filter carries
 * the brightness set by setBrightProgress.
 */
package com.zenmerix.zombiephotoframes;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

/** The photo in the editor: one finger moves it, two fingers zoom and turn it. */
public class SandboxView extends View {

    private final Bitmap bitmap;
    /**
     * The image-to-view transform; it accumulates every gesture and is set from scratch only at
     * the first fit.
     */
    final Matrix matrix = new Matrix();
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    /**
     * The pointer count of the previous event, or 0 after a finger lifts, so that the next MOVE
     * resyncs the saved values instead of jumping.
     */
    private int lastCount;
    private float lastX, lastY, lastDistance, lastAngle;

    public SandboxView(Context context, Bitmap bitmap) {
        super(context);
        this.bitmap = bitmap;
    }

    /** Adds b (-255 to 255) to each colour channel of the drawn photo. */
    public void setBrightProgress(int b) {
        // The fifth column of each colour row is added after the identity part, so b = 100 turns
        // 40, 80, 120 into 140, 180, 220; the colour filter clamps results to 0..255.
        paint.setColorFilter(new ColorMatrixColorFilter(new ColorMatrix(new float[]{
                1, 0, 0, 0, b,
                0, 1, 0, 0, b,
                0, 0, 1, 0, b,
                0, 0, 0, 1, 0})));
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The photo is fitted and centred once, when the view first gets its size.
        if (bitmap != null && oldw == 0 && oldh == 0) {
            matrix.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                    new RectF(0, 0, w, h), Matrix.ScaleToFit.CENTER);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, matrix, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A third finger and any after it are ignored.
        int count = Math.min(event.getPointerCount(), 2);
        float x = event.getX(0), y = event.getY(0);
        // With one finger dx and dy are 0, so distance is 0 and the scale step below is skipped on
        // the next event.
        float dx = count > 1 ? event.getX(1) - x : 0, dy = count > 1 ? event.getY(1) - y : 0;
        float distance = (float) Math.hypot(dx, dy);
        float angle = (float) Math.toDegrees(Math.atan2(dy, dx));
        int action = event.getActionMasked();
        // A MOVE whose pointer count differs from the last event's, for example just after a
        // second finger lands, only refreshes the saved values.
        if (action == MotionEvent.ACTION_MOVE && count == lastCount) {
            // The first finger carries the photo; a second one scales and turns it around the first.
            matrix.postTranslate(x - lastX, y - lastY);
            if (count > 1 && lastDistance > 0) {
                // The scale is the ratio of the finger distances; fingers 50 px apart spreading to
                // 100 px double the size.
                matrix.postScale(distance / lastDistance, distance / lastDistance, x, y);
                matrix.postRotate(angle - lastAngle, x, y);
            }
            invalidate();
        }
        boolean lifted = action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP;
        // Storing 0 on a lift makes the next MOVE, whatever its pointer count, skip the transform
        // and only resync.
        lastCount = lifted ? 0 : count;
        lastX = x;
        lastY = y;
        lastDistance = distance;
        lastAngle = angle;
        // Consuming every event keeps the rest of the gesture coming to this view.
        return true;
    }
}
