/*
 * Detects a long press on itself and, while the finger is held, draws pulsing red rings under it.
 * All events received while idle are passed to touchTarget and to the default View handling. On
 * release the listener gets either a long-press release or, if the finger stayed near its start, a
 * tap, both in raw screen coordinates. Long-press mode starts in onLongClick, which the default
 * handling triggers, and onDraw reposts itself every 20 ms until the mode returns to idle.
 */
package com.dorrorex.pilipili.ui.widget;

import static com.dorrorex.pilipili.ui.util.Logger.logDebug;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dorrorex.pilipili.core.Logger;

public class RippleView extends View implements
        View.OnLongClickListener, Runnable {

    public interface OnReleaseRippleListener {
        void onLongPressRelease(float x, float y);
        void onTap(float x, float y);
    }

    private static final String TAG = "RippleView";

    private float downX;
    private float downY;
    private float currentX;
    private float currentY;

    private static final int MODE_IDLE = 0;
    private static final int MODE_LONG_PRESS = 1;
    /**
     * Set to MODE_LONG_PRESS by onLongClick and reset by UP or CANCEL. While it is set, MOVE
     * events are not forwarded.
     */
    private int touchMode = MODE_IDLE;
    /**
     * Set once the finger drifts 20 px or more on either axis. A moved gesture reports no tap.
     */
    private boolean moved = false;
    /**
     * Set when a long-click fires after the finger has moved. It makes later long-clicks refuse
     * until UP or CANCEL clears it.
     */
    private boolean blocked = false;

    /**
     * Receives each event handled while idle, so it must be set before touches arrive.
     */
    public View touchTarget;


    private Paint paint = new Paint();
    private boolean rippling = false;
    private OnReleaseRippleListener releaseListener = null;
    /**
     * Extra radius of the outermost ring. It grows by 2 per frame and wraps from 150 back to 100.
     */
    private int rippleStep = 0;

    public RippleView(Context context) {
        this(context, null);
    }

    public RippleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Registering itself lets the default long-press detection call onLongClick.
        setOnLongClickListener(this);
    }

    public RippleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean val = true;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                Logger.logVerbose(TAG, "touchEvent: down");
                downX = event.getX();
                downY = event.getY();
                currentX = downX;
                currentY = downY;
                moved = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Measures from the position stored by the previous event, because currentX and
                // currentY are updated only after this check.
                float dx = Math.abs(downX - currentX);
                float dy = Math.abs(downY - currentY);
                if (!(dx < 20) || !(dy < 20)) {
                    moved = true;
                }
                currentX = event.getX();
                currentY = event.getY();
                if (touchMode == MODE_LONG_PRESS) {
                    postInvalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
                Logger.logVerbose(TAG, "touchEvent: up");
                // A long-press release takes priority. Otherwise a tap is reported only if the
                // finger never moved 20 px away.
                if(touchMode == MODE_LONG_PRESS && releaseListener != null) {
                    releaseListener.onLongPressRelease(event.getRawX(), event.getRawY());
                } else {
                    if(!moved && releaseListener != null) {
                        releaseListener.onTap(event.getRawX(), event.getRawY());
                        logDebug("Toogle");
                    } else {
                        logDebug("Do Nothing.. " + moved);
                    }
                }



                // Clears the gesture state for the next DOWN. The redraw lets onDraw leave ring
                // mode.
                touchMode = MODE_IDLE;
                blocked = false;
                moved = false;
                postInvalidate();
                break;
            // CANCEL falls through into default, which only breaks.
            case MotionEvent.ACTION_CANCEL:
                Logger.logVerbose(TAG, "touchEvent: cancel");
                touchMode = MODE_IDLE;
                blocked = false;
                moved = false;
                postInvalidate();
            default:
                break;
        }
        // Events go to touchTarget and the default handling only while idle, which is what lets
        // the long-click timer fire. Because UP and CANCEL reset touchMode first, the final UP or
        // CANCEL is forwarded even after a long press.
        if (touchMode == MODE_IDLE) {

            touchTarget.dispatchTouchEvent(event);
            val = super.onTouchEvent(event);
        }
        return val;

    }

    @Override
    public boolean onLongClick(View v) {
        // Once blocked, the remaining long-clicks of this gesture are refused.
        if (blocked) {
            return false;
        }
        // Long-press mode starts only if the finger is still within 20 px of DOWN on both axes.
        // Otherwise the gesture is blocked.
        if (Math.abs(downX - currentX) < 20 && Math.abs(downY - currentY) < 20) {
            touchMode = MODE_LONG_PRESS;
            rippleStep = 0;
            rippling = true;
            Logger.logWarn(TAG, "enter LONG CLICK mode");
            postInvalidate();
        } else {
            blocked = true;
        }
        return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        if (touchMode == MODE_LONG_PRESS) {
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            paint.setStrokeWidth(5f);
            // draw ripples
            for (int i = rippleStep + 100; i >= 100; i -= 50) {
                paint.setColor(Color.argb(255 - (i - 100) * 255 / 150, 255, 0, 0));
                canvas.drawCircle(currentX, currentY, i, paint);
            }
            if (rippling) {
                // The step climbs 0, 2, 4 and so on to 150, then jumps to 100. After the first
                // pass it cycles between 100 and 150, drawing three or four rings.
                if (rippleStep >= 150) {
                    rippleStep = 100;
                } else {
                    rippleStep += 2;
                }
                // Posts run 20 ms later, which invalidates and brings the next frame.
                postDelayed(this, 20);
            }
        } else {
            // Outside long-press mode no step advances and nothing is reposted, so the animation
            // loop stops.
            rippling = false;
        }
        canvas.restore();
    }

    public void setOnReleaseRippleListener(OnReleaseRippleListener listener) {
        this.releaseListener = listener;
    }

    @Override
    public void run() {
        postInvalidate();
    }
}
