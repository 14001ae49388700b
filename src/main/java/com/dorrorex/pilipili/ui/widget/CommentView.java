/*
 * A floating comment composer: an avatar that can be dragged inside a rectangle, a text field, and
 * a label that mirrors the typed text beside the avatar. Touch moves feed updatePosition, which
 * clamps the avatar inside range and then lays out the label. Text changes rerun it with the
 * stored offsets so the label is resized. A tap without dragging hides the view, and the comment
 * button passes the text and avatar position to the CommentListener. show and hide switch
 * visibility and the soft keyboard together.
 */
package com.dorrorex.pilipili.ui.widget;

import android.content.Context;
import android.graphics.Rect;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorrorex.pilipili.R;
import com.dorrorex.pilipili.core.CoreManager;
import com.dorrorex.pilipili.ui.util.DisplayUtil;
import com.dorrorex.pilipili.ui.util.Logger;
import com.dorrorex.pilipili.ui.util.MotionEventUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

public class CommentView extends FrameLayout implements View.OnClickListener, View.OnTouchListener{

	private DisplayMetrics metrics;
	private float downX;
	private float downY;
	private float lastX;
	private float lastY;
	private float currentX;
	private float currentY;
	private float offsetX;
	private float offsetY;
	/**
	 * Set once the finger strays 20 px or more from the down point on either axis; a release
	 * without it counts as a tap.
	 */
	private boolean moved = false;
	
	CircleImageView avatar;
	
	TextView content;
	EditText input;
	private View commentButton;
	/**
	 * Bounds for the avatar in this view's coordinates; while null, updatePosition skips clamping.
	 */
	Rect range = null;
	
	CommentListener commentListener;
	private Context context;

	public CommentView(Context context) {
		super(context);
		this.context = context;
		metrics = getResources().getDisplayMetrics();
		// Inflated without a root and then added to this frame.
		View parent = LayoutInflater.from(context).inflate(R.layout.pili_comment_view, null);
		addView(parent);
		bindViews(parent);
		bindListeners();
	}

	private void bindListeners(){
		setOnTouchListener(this);
		setOnClickListener(this);
	}

	private void bindViews(View parent){
		avatar = (CircleImageView)parent.findViewById(R.id.c_headicon);
		content = (TextView)parent.findViewById(R.id.c_content);
		input = (EditText)parent.findViewById(R.id.edit);
		commentButton = parent.findViewById(R.id.comment);
		
		input.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Clearing the text, as show does, hides the label; any other change copies the
				// text and lays it out again at the stored offsets so its width follows the text.
				if (TextUtils.isEmpty(s)) {
					content.setVisibility(View.GONE);
				} else {
					content.setVisibility(View.VISIBLE);
					content.setText(s);
					updatePosition(offsetX, offsetY);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		commentButton.setOnClickListener(new CommentClickListener(this));
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		Logger.logDebug("onTouch:" + MotionEventUtil.actionName(event.getAction()));
		switch (event.getAction()) {
        // Each gesture starts fresh, and the down point seeds the current and last positions so
        // the first move is measured from it.
        case MotionEvent.ACTION_DOWN:
            moved = false;
            downX = event.getX();
            downY = event.getY();
            currentX = downX;
            currentY = downY;
            lastX = downX;
        	lastY = downY;
            break;
        case MotionEvent.ACTION_UP:
        	// A release that never left the 20 px slop is treated as a tap and closes the
        	// composer.
        	if (!moved) {
        		hide();
        	}
            break;
        case MotionEvent.ACTION_MOVE:
        	currentX = event.getX();
        	currentY = event.getY();
            if (Math.abs(downX - currentX) < 20
                    && Math.abs(downY - currentY) < 20) {
            	
            } else {
            	moved = true;
            }
        		// Drags add the step since the previous event to the stored unclamped offsets,
        		// e.g. an offset of 100 and a move from 50 to 58 gives 108.
        		updatePosition(currentX - lastX + offsetX, -lastY + offsetY + currentY);  
        	lastX = currentX;
        	lastY = currentY;
            break;
		}
        // Returning true consumes every event, so this view's own onTouchEvent and click handling
        // are skipped.
        return true;
	}

	public void setCommentListener(CommentListener l){
		this.commentListener = l;
	}
	@Override
	public void onClick(View v) {
		Logger.logDebug("onClick View");
	}

	/**
	 * Stores the requested centre unclamped, then pulls it inside range by half the avatar size;
	 * e.g. with a 40 px avatar and range.left 0, x = 10 becomes 20 and the left margin 0. The
	 * avatar is placed by top-left margins, its image is reloaded when currentUser is set, and the
	 * label is re-anchored to it.
	 */
	public void updatePosition(float offsetX, float offsetY){
		float x = offsetX;
		float y = offsetY;
		this.offsetX = offsetX;
		this.offsetY = offsetY;
		//根据边界条件修改x y值
		if (range != null) {
			Logger.logDebug("rect:" + range.left + " " + range.right + " " + range.top + " " + range.bottom);
			Logger.logDebug("x:" + offsetX);
			Logger.logDebug("head pic size:" + getHeadPicSize());
			if(range.left > x - 1f *getHeadPicSize() / 2.0){
				x = range.left + 1f * getHeadPicSize() / 2;
			}
			else if(range.right < 1f * getHeadPicSize() / 2 + x){
				x = range.right - 1f * getHeadPicSize() / 2;
			}
			if(range.top > y - 1f * getHeadPicSize() / 2.0){
				y = range.top + 1f * getHeadPicSize() / 2;
			}
			else if(range.bottom < y + 1f * getHeadPicSize() / 2.0){
				y = range.bottom - 1f * getHeadPicSize() / 2;
			}
		} else {
			Logger.logDebug("rect is null");
		}
		MarginLayoutParams params = (MarginLayoutParams)avatar.getLayoutParams();
		params.setMargins((int) (x - 1f * getHeadPicSize() / 2.0),
				(int) (y - 1f * getHeadPicSize() / 2.0), 0, 0);
		avatar.setLayoutParams(params);
		if (CoreManager.getInstance().getPassportManager().currentUser != null) {
			ImageLoader.getInstance().displayImage(
					CoreManager.getInstance().getPassportManager().currentUser.headImageUrl,
					avatar);
		}
		
		// A fresh params object anchors the label to the right of the avatar and aligns their tops
		// before updateContentLayout sets its width and margins.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.c_headicon);
		layoutParams.addRule(RelativeLayout.ALIGN_TOP, R.id.c_headicon);
		content.setLayoutParams(layoutParams);
		updateContentLayout(params.leftMargin, params.topMargin);
	}
	
	private float getHeadPicSize(){
		return getResources().getDimension(R.dimen.head_pic_size);
	}
	
	public void setRange(Rect rect){
		this.range = rect;
	}
	
	/**
	 * Clearing the text fires the watcher and hides the label before the keyboard is requested for
	 * the field.
	 */
	public void show(){
		setVisibility(View.VISIBLE);
		input.setText("");
		input.requestFocus();
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(input, 0);
	}
	
	/**
	 * onHide is reported after the keyboard is dismissed, on every path that hides, including the
	 * tap-to-close one.
	 */
	public void hide(){
		setVisibility(View.GONE);
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);    
		imm.hideSoftInputFromWindow(input.getWindowToken(),0);
		if(commentListener != null){
			commentListener.onHide();
		}
	}
	
	/**
	 * Sizes the label to its measured text, using the ellipsized measure past ten characters. It
	 * flips the label to the avatar's left when it would pass range.right minus 5 px: e.g. x 300,
	 * avatar 40, width 100 and right edge 400 gives 440 > 395, so the left margin becomes -(100 +
	 * 2 dp + 40). x and y are the avatar's margins, and y is not read.
	 */
	private void updateContentLayout(int x, int y){
		String comment = content.getText().toString();
		if(!TextUtils.isEmpty(comment)){
			float width;
			if(comment.length() > 10){
				width = DisplayUtil.measureEllipsizedText(content, comment);
			} else {
				width = DisplayUtil.measureText(content, comment);
			}
			MarginLayoutParams mParams = (MarginLayoutParams)content.getLayoutParams();
			mParams.width = (int)width;
			if(x + getResources().getDimension(R.dimen.head_pic_size
					) + width > range.right - 5){
				mParams.setMargins(-(int)(width + metrics.density * 2 + getResources().getDimension(R.dimen.head_pic_size
						)), (int)(metrics.density * 5), 0, 0);
			} else {
				mParams.setMargins((int)(metrics.density * 2), (int)(metrics.density * 5),
						0, 0);
			}
			content.setLayoutParams(mParams);
		}
	}
	
	/**
	 * onSubmit receives offsets in dp, measured from the range's top-left corner.
	 */
	public interface CommentListener {
		void onSubmit(String content, float offsetX, float offsetY);
		void onHide();
	}
}
