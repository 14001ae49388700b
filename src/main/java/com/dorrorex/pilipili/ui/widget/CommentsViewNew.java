/*
 * Draws a list of Micropost comments as circular avatars, each with a dark rounded text bubble
 * beside it, and lets a listener react to taps on an avatar. setData stores the list, and
 * loadHeadIcons gives each entry the default avatar and a pixel position before queueing a
 * HeadLoadTask on a three-thread pool; each task later swaps in the loaded bitmap and requests a
 * redraw. onDraw paints every comment. While highlighting, it then covers the view with a
 * translucent overlay and redraws the highlighted comments above it, and once fadingOut is set it
 * lowers that overlay's alpha every 20 ms. Touch points saved on release are read by performClick,
 * and alpha animations change visibility while tracking commentsShown.
 */
package com.dorrorex.pilipili.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.text.Layout.Alignment;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;

import com.dorrorex.pilipili.R;
import com.dorrorex.pilipili.core.model.Micropost;
import com.dorrorex.pilipili.ui.util.DisplayUtil;
import com.dorrorex.pilipili.ui.util.Logger;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

public class CommentsViewNew extends View {


	/**
	 * Callback handed to CommentAnimationListener when a fade starts; hideComments passes null.
	 */
	interface FadeEndCallback {
		void onFinished();
	}

	private List<Micropost> comments = null;
	/**
	 * Runs HeadLoadTask instances; setData replaces the pool when a list is already set, and
	 * onDetachedFromWindow shuts it down.
	 */
	private ThreadPoolExecutor imageExecutor = (ThreadPoolExecutor) Executors
			.newFixedThreadPool(3);
	private final int fadeDuration = 300;
	private boolean commentsShown = true;
	private final int hideDelay = 500;

	private final int maxProgress = 250;
	private int animationProgress = 0;

	private HeadIconClickListener headIconListener;
	private float touchX, touchY;
	/**
	 * Set only through setHighlightedIds, which also turns on highlighting, so isHighlighted is
	 * only reached after it holds an array.
	 */
	private String[] highlightedIds;
	/**
	 * Package-private flags: highlighting is turned on by setHighlightedIds and blocks
	 * toggleComments, and fadingOut drives the overlay fade in onDraw.
	 */
	boolean fadingOut = false, highlighting = false;

	/**
	 * Runs on an imageExecutor thread and writes the comment's scale and shader fields, which
	 * drawComment reads on the UI thread.
	 */
	public class HeadLoadTask implements Runnable {
		private Micropost comment;

		public HeadLoadTask(Micropost comment) {
			this.comment = comment;
		}

		@Override
		public void run() {
			Bitmap headIcon = null;
			int count = 0;
			// up to three attempts to load the head icon
			while (headIcon == null && count < 3) {
				headIcon = imageLoader.loadImageSync(comment.headIcon);
				count++;
			}
			if (headIcon == null) {
				comment.scaleX = defaultScaleX;
				comment.scaleY = defaultScaleY;
				comment.avatarShader = defaultShader;
				Logger.logError("loadImage failed");
			} else {
				// Scale maps the icon onto a circle of diameter headRadius * 2; for example, with
				// headRadius 20 and a 100 px wide icon, scaleX is 40 / 100 = 0.4.
				comment.scaleX = headRadius * 2 / headIcon.getWidth();
				comment.scaleY = headRadius * 2 / headIcon.getHeight();
				comment.avatarShader = new BitmapShader(headIcon, Shader.TileMode.CLAMP,
						Shader.TileMode.CLAMP);
			}
			// postInvalidate rather than invalidate, because this runs off the UI thread.
			postInvalidate();
		}
	}

	public CommentsViewNew(Context context) {
		this(context, null);
	}

	public CommentsViewNew(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CommentsViewNew(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Shared by the avatar border paint and the text paint.
		float commentStrokeWidth = getResources().getDimension(R.dimen.comment_headicon_border_width);
		roundRadius = getResources().getDimension(R.dimen.comment_rect_round);
		avatarGap = getResources().getDimension(R.dimen.distance_between_comment_headicon);
		leftPadding = getResources().getDimension(R.dimen.distance_comment_left_padding);
		headSize = getResources().getDimension(R.dimen.head_pic_size);
		headRadius = headSize / 2;

		imageLoader = ImageLoader.getInstance();

		Bitmap bmp = ((BitmapDrawable) getResources().getDrawable(R.drawable.default_headicon)).getBitmap();
		// Same scale rule as HeadLoadTask, since headSize equals headRadius * 2.
		defaultScaleX = headSize / bmp.getWidth();
		defaultScaleY = headSize / bmp.getHeight();
		defaultShader = new BitmapShader(bmp, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

		borderPaint = new Paint();
		borderPaint.setAntiAlias(true);
		borderPaint.setStrokeWidth(commentStrokeWidth);

		avatarPaint = new Paint();
		avatarPaint.setAntiAlias(true);
		avatarPaint.setShader(defaultShader);

		textPaint = new TextPaint();
		textPaint.setAntiAlias(true);
		textPaint.setColor(Color.WHITE);
		textPaint.setStyle(Style.FILL);
		textPaint.setTextSize(getResources().getDimension(R.dimen.font_size_d));
		textPaint.setStrokeWidth(commentStrokeWidth);

		shaderMatrix = new Matrix();
	}

	public void setData(List<Micropost> newComments) {
		// On a second call, pending loads for the old list are interrupted and a new pool is
		// built; the first call uses the pool created with the field.
		if (this.comments != null) {
			if (imageExecutor != null)
				imageExecutor.shutdownNow();
			imageExecutor = (ThreadPoolExecutor) Executors.newFixedThreadPool(3);
			for (Micropost micropost : newComments) {
				micropost.avatarShader = null;
			}
		}

		comments = newComments;
		loadHeadIcons();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// The pool's threads end once the queued loads are done; a later setData starts a new pool.
		imageExecutor.shutdown();
	}

	/**
	 * Each entry gets the default shader and scale before its task is queued, so onDraw can draw
	 * every avatar before any load finishes.
	 */
	private void loadHeadIcons() {
		for (Micropost micropost : comments) {
			micropost.avatarShader = defaultShader;
			micropost.scaleX = defaultScaleX;
			micropost.scaleY = defaultScaleY;
			// Stored positions are in dp; pixelX and pixelY hold the converted left and
			// top of the avatar in pixels.
			micropost.pixelX = DisplayUtil.dpToPx(getContext(), micropost.locationX);
			micropost.pixelY = DisplayUtil.dpToPx(getContext(), micropost.locationY);
			imageExecutor.submit(new HeadLoadTask(micropost));
		}
	}

	private float defaultScaleX, defaultScaleY;
	private Paint borderPaint, avatarPaint;
	private BitmapShader defaultShader;
	private TextPaint textPaint;
	private Matrix shaderMatrix;

	private ImageLoader imageLoader;
	private RectF bgRect = new RectF();
	/**
	 * Reset to 0.5 by setHighlightedIds and lowered by the fade in onDraw.
	 */
	private float overlayAlpha = 0.5f;

	private float roundRadius, avatarGap, leftPadding, headSize, headRadius;

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Nothing is drawn before setData.
		if (comments == null)
			return;
		for (Micropost micropost : comments) {
			drawComment(canvas, micropost);
		}

		if (highlighting) {
			drawOverlay(canvas);
			// While highlighting, each frame posts a delayed FadeOutHighlightRunnable, so a new one is
			// queued on every redraw.
			postDelayed(new FadeOutHighlightRunnable(this), hideDelay);
		}

		// Worked fade: alpha goes 0.46, 0.42, ... 0.02 over 12 frames, each drawn; on the 13th
		// frame progress goes from 240 to 260 and alpha drops to -0.02, so fadingOut is cleared
		// and nothing is drawn.
		if (fadingOut) {
			if (advanceAnimation()) {
				overlayAlpha -= 0.04f;
				if (overlayAlpha > 0) {
					drawOverlayAlpha(canvas, overlayAlpha);
				} else {
					fadingOut = false;
				}
				this.postInvalidateDelayed(20);
			} else {
				fadingOut = false;
			}
		}
	}

	private void drawOverlay(Canvas canvas) {
		drawOverlayAlpha(canvas, 0.5f);
	}

	private void drawOverlayAlpha(Canvas canvas, float alpha) {
		// alpha 0.5 gives (int) (255 * 0.5) = 127 here.
		Paint overlayPaint = new Paint();
		overlayPaint.setColor(getContext().getResources().getColor(R.color.focus_comment_bg));
		overlayPaint.setAlpha((int) (255.0f * alpha));
		canvas.drawRect(0, 0, getWidth(), getHeight(), overlayPaint);
		for (Micropost comment : comments) {
			if (isHighlighted(comment.id)) {
				drawComment(canvas, comment);
			}
		}
	}

	private boolean advanceAnimation() {
		// Progress rises by 20 up to 250, which allows at most 13 steps; setHighlightedIds resets
		// it and the alpha for each new highlight.
		if (animationProgress < maxProgress) {
			animationProgress += 20;
			return true;
		}
		return false;
	}

	/**
	 * Linear scan that skips null entries; an id matches only by equals.
	 */
	private boolean isHighlighted(String micropostId) {
		boolean highlighted = false;
		for (String id : highlightedIds) {
			if (id != null && id.equals(micropostId)) {
				highlighted = true;
				break;
			}
		}
		return highlighted;
	}

	/**
	 * Draws the text bubble first and the avatar circle over it.
	 */
	private void drawComment(Canvas canvas, Micropost micropost) {
		if (micropost.content != null && micropost.content.length() > 0) {
			// textWidth below zero means the text width is not measured yet; it is then cached as the
			// width of the first ten characters plus one pixel and used as the wrap width.
			if (micropost.textWidth < 0)
				if (micropost.content.length() > 10)
					micropost.textWidth = (int) textPaint.measureText(micropost.content, 0, 10) + 1;
				else
					micropost.textWidth = (int) textPaint.measureText(micropost.content) + 1;

			// The bubble sits right of the avatar; if it would reach the right edge it flips to
			// the left. Example: pixelX 300, headSize 40, avatarGap 8, textWidth 150, width 400
			// gives 348 + 150 >= 400, so rectLeft becomes 300 - 150 - 8 = 142.
			float rectLeft = micropost.pixelX + headSize + avatarGap;
			float rectTop = micropost.pixelY + headRadius / 4;
			if (rectLeft + micropost.textWidth >= canvas.getWidth()) {
				rectLeft = micropost.pixelX - micropost.textWidth - avatarGap;
			}

			borderPaint.setStyle(Style.FILL_AND_STROKE);
			borderPaint.setColor(0xb4000000);
			// The translate lets the layout and its background draw at the origin; restore undoes
			// it for the avatar.
			canvas.save();
			StaticLayout layout = new StaticLayout(micropost.content, textPaint, micropost.textWidth,
					Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);
			canvas.translate(rectLeft, rectTop);
			// The background extends leftPadding past the text on each side and is as tall as the
			// wrapped text.
			bgRect.set(-leftPadding, 0, micropost.textWidth + leftPadding, layout.getHeight());
			canvas.drawRoundRect(bgRect, roundRadius, roundRadius, borderPaint);
			layout.draw(canvas);
			canvas.restore();
		}

		// The matrix scales the bitmap to the avatar size and moves it to the avatar's top-left,
		// so the circle samples the whole image.
		avatarPaint.setShader(micropost.avatarShader);
		shaderMatrix.reset();
		shaderMatrix.postScale(micropost.scaleX, micropost.scaleY);
		shaderMatrix.postTranslate(micropost.pixelX, micropost.pixelY);
		avatarPaint.getShader().setLocalMatrix(shaderMatrix);
		canvas.drawCircle(micropost.pixelX + headRadius, micropost.pixelY + headRadius,
				headRadius, avatarPaint);

		// borderPaint is reused for the bubble fill and this ring, so its colour and style are set
		// before each use.
		borderPaint.setColor(0xb4ffffff);
		borderPaint.setStyle(Style.STROKE);
		canvas.drawCircle(micropost.pixelX + headRadius, micropost.pixelY + headRadius,
				headRadius, borderPaint);
	}

	/**
	 * Null or empty input is ignored and leaves any current highlight as it is.
	 */
	public void setHighlightedIds(String... highlightedIds) {
		if (highlightedIds == null || highlightedIds.length == 0)
			return;
		this.highlightedIds = highlightedIds;
		animationProgress = 0;
		overlayAlpha = 0.5f;
		highlighting = true;
		postInvalidate();
	}

	/**
	 * Uses the last release point from onTouchEvent. Entries are checked from last to first, so
	 * where avatars overlap the one drawn on top wins. The hit area is the avatar's square
	 * bounding box, not the circle.
	 */
	@Override
	public boolean performClick() {
		if (!commentsShown) {
			return super.performClick();
		}
		if (headIconListener != null && comments.size() > 0) {
			List<Micropost> comments = new ArrayList<Micropost>();
			comments.addAll(this.comments);
			// iterate item to find touched item for handling
			int count = comments.size();
			for (int i = count - 1; i >= 0; i--) {
				Micropost comment = comments.get(i);
				if (touchX >= comment.pixelX && touchY >= comment.pixelY
						&& touchX <= comment.pixelX + headSize
						&& touchY <= comment.pixelY + headSize) {
					headIconListener.onHeadIconClick(comment);
					return true;
				}
			}
		}
		return super.performClick();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Coordinates are stored before super.onTouchEvent, whose release handling is what leads
		// to performClick.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			touchX = event.getX();
			touchY = event.getY();
		}

		return super.onTouchEvent(event);
	}

	public interface HeadIconClickListener {
		/**
		 * implement to process touched event of particular comment.
		 * 
		 * @param comment
		 */
		void onHeadIconClick(Micropost comment);
	}

	public HeadIconClickListener getHeadIconClickListener() {
		return headIconListener;
	}

	public void setHeadIconClickListener(HeadIconClickListener headIconClickListener) {
		headIconListener = headIconClickListener;
	}

	private void fadeOutView(View view, FadeEndCallback callback) {
		AlphaAnimation aa = new AlphaAnimation(1.0f, 0.0f);
		aa.setDuration(fadeDuration);
		// Fill-after keeps the view at alpha 0 once the fade ends.
		aa.setFillAfter(true);
		aa.setAnimationListener(new CommentAnimationListener(this, callback));
		view.startAnimation(aa);
	}

	public void hideComments() {
		fadeOutView(this, null);
		// Cleared at once rather than when the fade ends, so avatar taps stop being dispatched
		// straight away.
		commentsShown = false;
	}

	public void showComments() {
		setVisibleAnimated(true);
	}

	public void setVisibleAnimated(boolean animated) {
		AlphaAnimation animation;
		if (animated) {
			animation = new AlphaAnimation(0.0f, 1.0f);
			animation.setDuration(fadeDuration);
		} else {
			// Without animation, an instant 1-to-1 alpha animation replaces any held fade-out with
			// full opacity.
			animation = new AlphaAnimation(1.0f, 1.0f);
			animation.setDuration(10);
		}
		animation.setFillAfter(true);
		this.startAnimation(animation);
		commentsShown = true;
	}

	public void toggleComments() {
		if (!highlighting)
			if (isCommentsShown())
				hideComments();
			else
				setVisibleAnimated(true);
	}

	public boolean isCommentsShown() {
		return commentsShown;
	}

}
