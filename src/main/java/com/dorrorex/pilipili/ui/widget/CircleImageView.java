/*
 * Draws its image clipped to a circle, with an optional ring around it. Every image setter turns
 * the new content into a Bitmap. updateShader then builds a clamped BitmapShader whose matrix
 * center-crops that bitmap into the area inside the border, and it computes the fill and ring
 * radii from the view size. onDraw only paints two circles at the view's center with the prepared
 * paints. Size and border width changes rerun updateShader, and calls made before setup are
 * deferred through setupDone and pendingUpdate.
 */
package com.dorrorex.pilipili.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.dorrorex.pilipili.R;
import com.dorrorex.pilipili.ui.util.Logger;

public class CircleImageView extends ImageView {

    /**
     * The only scale type accepted; the shader matrix below always center-crops, whatever the base
     * class would do.
     */
    private static final ImageView.ScaleType DEFAULT_SCALE_TYPE = ImageView.ScaleType.CENTER_CROP;
    private static final Bitmap.Config BITMAP_CONFIG = Bitmap.Config.ARGB_8888;
    /**
     * A ColorDrawable is drawn into a single pixel, and with CLAMP tiling that pixel's color fills
     * the whole circle.
     */
    private static final int COLOR_DRAWABLE_SIZE = 1;

    // 默认的圆边边框宽度
    private static final int DEFAULT_BORDER_WIDTH = 0;
    // 默认的圆边边框颜色
    private static final int DEFAULT_BORDER_COLOR = 0xFF000000;

    // 圆边边框宽度
    private int borderWidth = DEFAULT_BORDER_WIDTH;
    // 圆边边框颜色
    private int borderColor = DEFAULT_BORDER_COLOR;

    private final RectF contentRect = new RectF();
    private final RectF viewRect = new RectF();
    private final Matrix shaderMatrix = new Matrix();
    // 图片画笔
    private final Paint imagePaint = new Paint();
    // 边界画笔
    private final Paint borderPaint = new Paint();

    // 要绘制的图片
    private Bitmap bitmap;

    private BitmapShader shader;
    private int bitmapWidth;
    private int bitmapHeight;

    private float fillRadius;
    private float borderRadius;

    private boolean setupDone;
    private boolean pendingUpdate;

    public CircleImageView(Context context) {
        super(context);
        setup();
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView, defStyle, 0);
        // 从属性文件中获取边框宽度
        borderWidth = a.getDimensionPixelSize(0, DEFAULT_BORDER_WIDTH);
        // 从属性文件中获取边框颜色
        borderColor = a.getColor(1, DEFAULT_BORDER_COLOR);
        a.recycle();

        setup();
    }

    /**
     * Field initializers run only after the base constructor, which may already set an image.
     * Giving setupDone or pendingUpdate an initializer would reset the flag and lose an update
     * deferred during that call.
     */
    private void setup(){
        // Calls the base class directly because the override below accepts CENTER_CROP without
        // passing it on.
        super.setScaleType(DEFAULT_SCALE_TYPE);
        setupDone = true;

        if (pendingUpdate) {
            updateShader();
            pendingUpdate = false;
        }
    }

    @Override
    public ScaleType getScaleType() {
        return DEFAULT_SCALE_TYPE;
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        if (scaleType != DEFAULT_SCALE_TYPE) {
            throw new IllegalArgumentException(String.format("ScaleType %s not supported.", scaleType));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (getDrawable() == null) {
            return;
        }
        Logger.logDebug("width:"+getWidth()+"  height:"+getHeight());
        // 绘制填充（圆）
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, fillRadius, imagePaint);
        // 绘制边界（圆）
        if(borderWidth != 0){
            canvas.drawCircle(getWidth() / 2, getHeight() / 2, borderRadius, borderPaint);
        }

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh){
        super.onSizeChanged(w, h, oldw, oldh);
        // The radii and the matrix depend on getWidth and getHeight, which are 0 before the first
        // layout, so they are rebuilt here.
        updateShader();
    }

    /**
     * 获取边界的颜色
     */
    public int getBorderColor() {
        return borderColor;
    }

    /**
     * 设置边界颜色
     * @param borderColor 边界颜色
     */
    public void setBorderColor(int borderColor) {
        if (borderColor == this.borderColor) {
            return;
        }

        this.borderColor = borderColor;
        // Color does not change the geometry, so only the paint is updated and the shader is not
        // rebuilt.
        borderPaint.setColor(this.borderColor);
        invalidate();
    }



    /**
     * 获取边界宽度
     */
    public int getBorderWidth() {
        return borderWidth;
    }

    /**
     * 设置边界宽度
     * @param borderWidth 边界宽度
     */
    public void setBorderWidth(int borderWidth) {
        if (borderWidth == this.borderWidth) {
            return;
        }

        this.borderWidth = borderWidth;
        // The border width changes both radii and the content area, so the whole shader setup is
        // rebuilt.
        updateShader();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        bitmap = bm;
        updateShader();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        bitmap = drawableToBitmap(drawable);
        updateShader();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        bitmap = drawableToBitmap(getDrawable());
        updateShader();
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        bitmap = drawableToBitmap(getDrawable());
        updateShader();
    }

    private Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }

        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable)drawable).getBitmap();
        }

        try {
            Bitmap bitmap;

            if (drawable instanceof ColorDrawable) {
                bitmap = Bitmap.createBitmap(COLOR_DRAWABLE_SIZE, COLOR_DRAWABLE_SIZE, BITMAP_CONFIG);
            } else {
                bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), BITMAP_CONFIG);
            }

            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            return bitmap;
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    private void updateShader() {
        if (!setupDone) {
            pendingUpdate = true;
            return;
        }

        if (bitmap != null) {
            shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

            imagePaint.setAntiAlias(true);
            imagePaint.setShader(shader);

            borderPaint.setStyle(Paint.Style.STROKE);
            borderPaint.setAntiAlias(true);
            borderPaint.setColor(borderColor);
            borderPaint.setStrokeWidth(borderWidth);

            bitmapHeight = bitmap.getHeight();
            bitmapWidth = bitmap.getWidth();

            viewRect.set(0, 0, getWidth(), getHeight());
            // 边界圆的半径
            borderRadius = Math.min((viewRect.height() - borderWidth) / 2, (viewRect.width() - borderWidth) / 2);

            // The area is inset by the full border width on every side. The same view gives 10,
            // 10, 190, 150, a 180 by 140 area, and fillRadius is min(70, 90) = 70, which meets the
            // ring's inner edge.
            contentRect.set(borderWidth, borderWidth, viewRect.width() - borderWidth, viewRect.height() - borderWidth);
            // 填充圆的半径
            fillRadius = Math.min(contentRect.height() / 2, contentRect.width() / 2);

            updateShaderMatrix();
            invalidate();
        }
    }

    private void updateShaderMatrix() {
        float scale;
        float dx = 0;
        float dy = 0;

        shaderMatrix.set(null);

        // Compares aspect ratios by cross-multiplying. A relatively wider bitmap is scaled to the
        // content height and centered horizontally; otherwise it is scaled to the width and
        // centered vertically. For a 400 by 200 bitmap in 180 by 140, 56000 > 36000, so the scale
        // is 0.7, the scaled width is 280 and dx is -50.
        if (bitmapWidth * contentRect.height() > contentRect.width() * bitmapHeight) {
            scale = contentRect.height() / (float) bitmapHeight;
            dx = (contentRect.width() - bitmapWidth * scale) * 0.5f;
        } else {
            scale = contentRect.width() / (float) bitmapWidth;
            dy = (contentRect.height() - bitmapHeight * scale) * 0.5f;
        }

        shaderMatrix.setScale(scale, scale);
        // Adding 0.5 and then casting truncates toward zero, so dx -50 becomes -49. Adding
        // borderWidth moves the origin to the content area's corner, which gives -39 and 10.
        shaderMatrix.postTranslate((int) (dx + 0.5f) + borderWidth, (int) (dy + 0.5f) + borderWidth);

        shader.setLocalMatrix(shaderMatrix);
    }
}
