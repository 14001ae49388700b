/*
 * Keeps the width measured by ImageView and derives the height from the ratio given to setRatio;
 * for example, a 3:4 ratio at width 300 gives height 400.
 */
package com.dorrorex.pilipili.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class LongImageView extends ImageView{
    private float ratioWidth;
    private float ratioHeight;

    public LongImageView(Context context) {
        super(context);
    }

    public LongImageView(Context context,AttributeSet attributeSet){
        super(context,attributeSet);
    }

    public LongImageView(Context context,AttributeSet attributeSet,int defStyle){
        super(context,attributeSet,defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = this.getMeasuredWidth();
        this.setMeasuredDimension(width, (int) (width * ratioHeight / ratioWidth));
    }

    /**
     * Takes effect on the next measure pass. Until it is called both values are 0, so width * 0 /
     * 0 is NaN and the cast gives height 0.
     */
    public void setRatio(float width, float height) {
        ratioWidth = width;
        ratioHeight = height;
    }
}
