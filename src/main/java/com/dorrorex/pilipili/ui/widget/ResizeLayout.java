/*
 * Reports each size change of this relative layout to one optional listener after the superclass
 * has handled it; with no listener set it behaves like a plain RelativeLayout.
 */
package com.dorrorex.pilipili.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class ResizeLayout extends RelativeLayout {

	public interface SizeChangeListener {
		public void onSizeChanged(int w, int h, int oldw, int oldh);
	}

	/**
	 * Only one listener is kept; setting another replaces it, and null detaches it.
	 */
	private SizeChangeListener sizeListener = null;

	public ResizeLayout(Context context) {
		super(context);
	}

	public ResizeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ResizeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setSizeListener(SizeChangeListener listener) {
		this.sizeListener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (sizeListener != null) {
			sizeListener.onSizeChanged(w, h, oldw, oldh);
		}
	}
}
