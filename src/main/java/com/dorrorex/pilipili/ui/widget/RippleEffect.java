/*
 * Draws a refresh indicator for a host view. setProgress shows a filled center circle sized by
 * progress. start begins a looping 2000 ms animation of growing circles over a cycling background
 * color. stop begins a 1000 ms fade, after which the state resets. draw is called with a canvas
 * after setBounds has set the clip rectangle. While looping or fading, draw keeps requesting
 * frames itself.
 */
package com.dorrorex.pilipili.ui.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

/**
 * Ripple effect
 */
final class RippleEffect {
    private static final int DEFAULT_COLOR_ONE = 0xB3000000;
    private static final int DEFAULT_COLOR_TWO = 0x80000000;
    private static final int DEFAULT_COLOR_THREE = 0x4D000000;
    private static final int DEFAULT_COLOR_FOUR = 0x1A000000;

    private static final int ANIMATION_DURATION = 2000;

    private static final int FINISH_ANIMATION_DURATION = 1000;
    private static final Interpolator INTERPOLATOR = Interpolators.create();

    /**
     * Radius of the center circle as a fraction of half the clip width. When idle, draw paints it
     * only for values in (0, 1].
     */
    private float progress;


    /**
     * Vertical shift applied to the canvas before drawing. It is reset to 0 when a fade completes.
     */
    public float offsetY;

    /**
     * Animation-clock time at which start was called. The loop's phase is measured from it, and
     * setProgress zeroes it.
     */
    private long startTime;

    /**
     * Nonzero only while the fade after stop is in progress. draw clears it after 1000 ms, and
     * isAnimating treats it as a flag.
     */
    private long fadeStartTime;

    private boolean running;
    private final Paint paint = new Paint();
    private final RectF layerBounds = new RectF();

    private int colorOne;
    private int colorTwo;
    private int colorThree;
    private int colorFour;


   private Rect clipBounds = new Rect();

    private View view;

    public RippleEffect(View view) {
        this.view = view;
        colorOne = DEFAULT_COLOR_ONE;
        colorTwo = DEFAULT_COLOR_TWO;
        colorThree = DEFAULT_COLOR_THREE;
        colorFour = DEFAULT_COLOR_FOUR;
    }


    void setColors(int colorOne, int colorTwo, int colorThree, int colorFour){
        this.colorOne = colorOne;
        this.colorTwo = colorTwo;
        this.colorThree = colorThree;
        this.colorFour = colorFour;
    }


    /**
     * Also clears startTime and asks for a redraw on the next animation frame.
     */
    void setProgress(float progress) {
        this.progress = progress;
        this.startTime = 0L;
        ViewCompat.postInvalidateOnAnimation(view);
    }

    /**
     * Does nothing while already running, so repeated calls do not restart the cycle.
     */
    void start() {
        if (!running) {
            this.progress = 0.0f;
            this.startTime = AnimationUtils.currentAnimationTimeMillis();
            running = true;
            view.postInvalidate();
        }
    }

    /**
     * Only a running effect begins a fade. Clearing running makes draw take the fade branch from
     * fadeStartTime.
     */
    void stop() {
        if (running) {
            this.progress = 0.0f;
            fadeStartTime = AnimationUtils.currentAnimationTimeMillis();
            running = false;
            view.postInvalidate();
        }
    }

    boolean isAnimating() {
        return running || fadeStartTime > 0L;
    }

    void draw(Canvas canvas) {
        final Rect bounds = clipBounds;
        int width = bounds.width();
        int height = bounds.height();

        int centerX = width / 2;
        int centerY = height / 2;

        // The translate comes before save, so restoreToCount at the end does not undo it.
        canvas.translate(0,offsetY);

        int restoreCount = canvas.save();
        canvas.clipRect(bounds);
        if (running || fadeStartTime > 0L) {
            long fadeElapsed, now = AnimationUtils.currentAnimationTimeMillis();

            boolean drawToCanvas = false;
            // count is the position within the current 2000 ms cycle and cycles the number of
            // completed cycles; for example, 2500 ms gives cycles 1 and c 25.
            long count = (now - startTime) % ANIMATION_DURATION;
            long cycles = (now - startTime) / ANIMATION_DURATION;
            // c maps the 2000 ms cycle onto 0 to under 100, so each 25-unit quarter lasts 500 ms.
            float c = count / 20.0f;
            if (!running){
                fadeElapsed = now - this.fadeStartTime;
                if (fadeElapsed >= FINISH_ANIMATION_DURATION) {
                    this.fadeStartTime = 0L;
                    offsetY = 0f;
                    canvas.restoreToCount(restoreCount);
                    return;
                }
                // Fade fraction from 0 to 1: 500 ms into the fade gives 500 % 1000 / 10 / 100 =
                // 0.5.
                float pathAlpha = (now - this.fadeStartTime) % FINISH_ANIMATION_DURATION / 10.0f / 100.0f;
                float pathAnim = INTERPOLATOR.getInterpolation(pathAlpha);

                float r = width / 2;
                // Half-width of the fade band. For example, width 400 with an interpolated 0.5
                // gives pathSize 100, so the band spans centerX - 100 to centerX + 100.
                float pathSize = pathAnim * r;




                layerBounds.set(centerX - pathSize, 0.0f, centerX + pathSize, height);
                // Opens an offscreen layer over the widening center band, composited with alpha
                // 0x00. Drawing until the next restore goes into this layer.
                canvas.saveLayerAlpha(layerBounds, 0x00, 0x00);
                drawToCanvas = true;
            }


            // In the first cycle the background is always colorOne. Later cycles step through
            // colorFour, colorOne, colorTwo and colorThree, one per quarter of c.
            if (cycles==0){
                canvas.drawColor(colorOne);
            }else{
                if (c>=0&&c<(100/4f)){
                    canvas.drawColor(colorFour);
                }else if (c>=(100/4f)&&c<(200/4f)){
                    canvas.drawColor(colorOne);
                }else if (c>=(200/4f)&&c<(300/4f)){
                    canvas.drawColor(colorTwo);
                }else {
                    canvas.drawColor(colorThree);
                }
            }


            // Each ring scales by the interpolated value of its own phase (c - start) * 2 / 100,
            // which goes from 0 to 1 over 50 units (1000 ms). At c 10 the first ring's phase is
            // (10 + 25) * 2 / 100 = 0.7 and the second's is 0.2.
            if (c>=0&&c<=(100/4f)) {
                drawRingCircle(canvas, centerX, centerY,colorOne, (c+25)*2/100f);
            }

            if (c>=0&&c<=(200/4f)) {
                drawRingCircle(canvas, centerX, centerY,colorTwo, (c)*2/100f);
            }

            if (c>=(100/4f)&&c<=(300/4f)) {
                drawRingCircle(canvas, centerX, centerY, colorThree, (c - 25) * 2 / 100f);
            }

            if (c>=(200/4f)&&c<=(400/4f)) {
                drawRingCircle(canvas, centerX, centerY, colorFour, (c - 50) * 2 / 100f);
            }

            if (c>=(300/4f)&&c<=(400/4f)) {
                drawRingCircle(canvas, centerX, centerY, colorOne, (c-75)*2/100f);
            }



            // Only during the fade with positive progress: restoring first drops the fade layer,
            // so the center circle is drawn on the canvas beneath it.
            if (progress > 0.0f && drawToCanvas) {

                canvas.restoreToCount(restoreCount);
                restoreCount = canvas.save();
                canvas.clipRect(bounds);
                drawCenterCircle(canvas, centerX, centerY);
            }

            // Requests the next frame for both the loop and the fade. The fade branch returns
            // early once finished, which ends these requests.
            ViewCompat.postInvalidateOnAnimation(view);
        } else if (progress > 0.0f && progress <= 1.0) {
            drawCenterCircle(canvas, centerX, centerY);
        }
        canvas.restoreToCount(restoreCount);
    }

    private void drawCenterCircle(Canvas canvas , int centerX,  int centerY){
        paint.setColor(colorOne);
        // The radius is centerX * progress, so progress 1 gives a circle as wide as the clip
        // bounds.
        canvas.drawCircle(centerX, centerY, centerX * progress, paint);
    }

    /**
     * Draws a circle of radius centerX, scaled about the center by the interpolated phase c. The
     * save/restore pair keeps each ring's translate and scale from carrying over to the next one.
     */
    private void drawRingCircle(Canvas canvas , float centerX, float centerY, int color, float c){
        paint.setColor(color);
        canvas.save();
        canvas.translate(centerX, centerY);
        float pathAnim = INTERPOLATOR.getInterpolation(c);
        canvas.scale(pathAnim, pathAnim);

        canvas.drawCircle(0,0, centerX, paint);
        canvas.restore();
    }

    /**
     * The clip rectangle that draw uses, whose width and height also give the center and radii.
     * With empty bounds nothing is visible.
     */
    void setBounds(int left, int top, int right, int bottom) {
        clipBounds.left = left;
        clipBounds.top = top;
        clipBounds.right = right;
        clipBounds.bottom = bottom;
    }
}
