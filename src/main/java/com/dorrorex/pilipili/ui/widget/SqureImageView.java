/*
 * Forces a square image view: after the normal measure, the measured width is reused as the
 * height, so the height spec has no effect on the result.
 */
package com.dorrorex.pilipili.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SqureImageView extends ImageView{

	public SqureImageView(Context context) {
		super(context);
	}

	public SqureImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SqureImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = getMeasuredWidth();
		// For example, a 300 x 200 measurement becomes 300 x 300.
		setMeasuredDimension(width, width);
	}
}
