/*
 * A layout that forwards touches to touchTarget until a long press, then turns that press into a
 * comment composer. A long press without movement marks the gesture and adds a pulsing ripple at
 * the last touch point, and from then on events stop being forwarded. On release the children are
 * cleared, the adapter decides whether the point allows a comment, and if it does a reused
 * CommentView is added, positioned, given the adapter's range and shown. The composer's callbacks
 * go to the PublishListener, and released records whether a composer is open for dismissComment.
 */
package com.dorrorex.pilipili.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.dorrorex.pilipili.ui.util.Logger;
import com.dorrorex.pilipili.ui.util.MotionEventUtil;

public class PiliRippleView extends RelativeLayout implements View.OnLongClickListener, View.OnTouchListener{

	public View touchTarget;
	
	private float downX;
	private float downY;
	private float lastX;
	private float lastY;
	
	private boolean moved = false;
	private boolean longPressed = false;
	
	/**
	 * True from a long-press release until the composer reports onHide.
	 */
	boolean released = false;
	private boolean blocked = false;
	
	CommentView commentView;
	private RippleAdapter adapter = null;
	PublishListener publishListener;

	public PiliRippleView(Context context) {
		this(context, null);
	}

	public PiliRippleView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PiliRippleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
		setOnTouchListener(this);
		setOnLongClickListener(this);
	}
	
	private void init(){
		
	}
	
	public void setPiliPublishListener (PublishListener l) {
		this.publishListener = l;
	}
	
	public void setRippleAdapter (RippleAdapter adapter) {
		this.adapter = adapter;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent ev) {
		boolean consume = true;
		Logger.logDebug("onInterceptTouchEvent:" + MotionEventUtil.actionName(ev.getAction()));
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
            	longPressed = false;
            	downX = ev.getX();
            	downY = ev.getY();
            	lastX = downX;
            	lastY = downY;
                moved = false;
                break;
            case MotionEvent.ACTION_UP:
            	if (longPressed) {
            		Logger.logDebug("action up");
            		released = true;
            		removeAllViews();
            		// A null adapter allows every point and leaves range null; raw minus local
            		// coordinates give the adapter this view's offset on screen.
            		if(adapter == null || adapter.isTouchAllowed(ev.getRawX(), ev.getRawY())){
                		if (commentView == null) {
                			commentView = new CommentView(getContext());
                		} 
                		addView(commentView);
                		// publishListener must be set before a long press is released.
                		publishListener.onPublishStart();
                		commentView.updatePosition(lastX, lastY);
                		commentView.setRange(adapter == null ? null : adapter.getRange(ev.getRawX() - lastX, ev.getRawY() - lastY));
                		commentView.setCommentListener(new CommentView.CommentListener() {
							
							@Override
							public void onSubmit(String content, float offsetX, float offsetY) {
								// The composer closes only when the listener accepts the publish.
								if (publishListener.onPublish(content, offsetX, offsetY)) {
									commentView.hide();
								}
							}

							@Override
							public void onHide() {
								released = false;
								publishListener.onPublishCancel();
							}
						});
                		commentView.show();
            		}
            		postInvalidate();
            		longPressed = false;
            		// Returns here without forwarding, so the release that ends a long press never
            		// reaches touchTarget.
            		return false;
            	} 
            	break;
            case MotionEvent.ACTION_CANCEL:
            	longPressed = false;
                break;
            case MotionEvent.ACTION_MOVE:
            	// The check uses the point recorded by the previous event, then records this one.
            	if (Math.abs(downX - lastX) < 20
                        && Math.abs(downY - lastY) < 20) {
                } else {
                	moved = true;
                }
            	lastX = ev.getX();
            	lastY = ev.getY();
                break;
        }

        // Before a long press, events go both to touchTarget and to the layout's own handling,
        // which is what detects the long click.
        if (!longPressed && !blocked) {
            touchTarget.dispatchTouchEvent(ev);
            consume = super.onTouchEvent(ev);
        }
 
        return consume;
	}

	@Override
	public boolean onLongClick(View v) {
        Logger.logDebug("onLongClick");
        // A press that has already slid 20 px or more is ignored, and events keep being forwarded.
        if (!moved) {
        	longPressed = true;
        	addView(new RippleAnimView(getContext()));
        } 
		return true;
	}
	
	/**
	 * Returns true only when a composer was released and exists, after hiding it and reporting a
	 * cancel.
	 */
	public boolean dismissComment() {
		if (!released) {
			return false;
		} else {
			if(commentView != null){
				commentView.hide();
				if(publishListener != null){
					publishListener.onPublishCancel();
				}
				return true;
			}
			return false;
		}
	}

	class RippleAnimView extends View implements Runnable{

		private Paint paint = new Paint();
		private int radius = 0;
		private boolean animating = true;

		public RippleAnimView(Context context) {
			super(context);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			canvas.save();
			paint.setStyle(Paint.Style.FILL_AND_STROKE);
			paint.setStrokeWidth(5);
			// Rings run from radius + 100 down to 100 in 50 px steps, with alpha falling linearly:
			// at radius 100 they are 200, 150 and 100 px with alpha 85, 170 and 255. radius climbs
			// 2 per frame up to 150, where the outer ring reaches alpha 0, then restarts at 100.
			for (int i = radius + 100; i >= 100; i -= 50) {
				int alpha = 255 - (i - 100) * 255 / (150);
				paint.setColor(Color.argb(alpha, 255, 0, 0));
				canvas.drawCircle(PiliRippleView.this.lastX, PiliRippleView.this.lastY, i, paint);
			}
			if (radius >= 150) {
				radius = 100;
			} else {
				radius += 2;
			}
			// Each draw schedules the next one 20 ms later, so drawing keeps repeating.
			postDelayed(this, 20);
			canvas.restore();
		}

		@Override
		public void run() {
			postInvalidate();
		}
		
	}
	
	public interface RippleAdapter {
		Rect getRange(float rightMargin, float bottomMargin);
		boolean isTouchAllowed(float rawX, float rawY);
	}

	public interface PublishListener {
		/**
		 * 
		 * @param content 评论的内容
		 * @param offsetX 以范围左上角为原点的x坐标
		 * @param offsetY 以范围左上角为原点的y坐标
		 */
		boolean onPublish(String content, float offsetX, float offsetY);
		
		void onPublishStart();
		
		void onPublishCancel();
	}
}
