/*
 * Base for picture-list tabs where a user comments by touching a spot on a picture in a
 * PiliRippleView. isTouchAllowed searches the visible rows for a picture under the touch and
 * records its list position, size and window location in fields. getRange reads those fields, so
 * it depends on a successful isTouchAllowed call before it. submitComment shows a loading dialog
 * and publishes through the action manager. Its CommentCallback later closes the dialog and
 * updates the list.
 */
package com.dorrorex.pilipili.ui.home;

import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.dorrorex.pilipili.R;
import com.dorrorex.pilipili.core.CoreManager;
import com.dorrorex.pilipili.core.model.Picture;
import com.dorrorex.pilipili.ui.util.Logger;
import com.dorrorex.pilipili.ui.widget.LoadingDialog;
import com.dorrorex.pilipili.ui.widget.PiliRippleView;

public abstract class TabFragment extends PagedListFragment<Picture> implements PiliRippleView.RippleAdapter{

	protected int headerCount = 0;

	TabBarCallback tabBarCallback;
	/**
	 * 点击评论时的列表item选中位置
	 */
	protected int selectedPosition = 0;

	protected PiliRippleView rippleView;
	protected Context context;
	protected DisplayMetrics metrics;
	protected int pictureWidth;
	protected int pictureHeight;
	protected Rect hitRect = new Rect();
	protected int[] location = new int[2];

	@Override
	protected void initViews(LayoutInflater inflater, View root) {
		context = getActivity();
		metrics = getResources().getDisplayMetrics();
		super.initViews(inflater, root);
		rippleView = (PiliRippleView) root.findViewById(R.id.pili_ripple_view);
		// Touches on the ripple view are handed on to the swipe-refresh layout.
		rippleView.touchTarget = swipeRefresh;
		rippleView.setRippleAdapter(this);

		rippleView.setPiliPublishListener(new RippleListener(this));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}


	@Override
	protected int getLayoutId() {
		return R.layout.fragment_pili_ripple;
	}

	@Override
	public boolean isTouchAllowed(float touchX, float touchY) {
		boolean result = false;
		Rect container = new Rect();
		listView.getHitRect(container);
		// Only the visible children are checked, and the search stops at the first picture that
		// holds the touch.
		for (int i = 0; i < listView.getChildCount(); i++) {
			View subView = listView.getChildAt(i);
			View img = subView.findViewById(R.id.pic);
			if (img == null) {
				Logger.logDebug("big Image is Null");
			} else {
				pictureWidth = img.getWidth();
				pictureHeight = img.getHeight();
				img.getHitRect(hitRect);
				img.getLocationInWindow(location);

				Logger.logDebug("x:" + touchX + "  y:" + touchY);
				Logger.logDebug("Location:" + location[0] + " -> " + location[1]);
				Logger.logDebug("width:" + (location[0] + pictureWidth) + " height:" + (location[1] + pictureHeight));
				// The bounds are strict, so edge pixels don't count. For example, with a picture
				// at (0, 200) sized 720 by 540, the touch (100, 300) is inside and the touch (100,
				// 740) is not.
				if (touchX > location[0] && touchX < (location[0] + pictureWidth) && touchY > location[1]
						&& touchY < (location[1] + pictureHeight)) {
					result = true;
					// This is a list position that includes header rows. The comment code
					// subtracts headerCount from it.
					selectedPosition = listView.getPositionForView(subView);
					break;
				}
			}
		}

		if (!result) {
			Toast.makeText(context, R.string.msg_cannot_comment_here, Toast.LENGTH_SHORT).show();
		}
		return result;
	}

	@Override
	public Rect getRange(float touchX, float touchY) {
		// Gives the picture bounds relative to the touch point. With the location (0, 200), size
		// 720 by 540 and touch (100, 300), the result is left -100, right 620, top -100 and bottom
		// 440.
		Rect dst = new Rect();
		dst.left = (int) (location[0] - touchX);
		dst.right = dst.left + pictureWidth;
		dst.top = (int) (location[1] - touchY);
		dst.bottom = dst.top + pictureHeight;
		return dst;
	}

	void submitComment(String comment, float touchX, float touchY) {
		// The dialog is dismissed by CommentCallback on either result. The item id comes from
		// adapter index selectedPosition minus headerCount.
		LoadingDialog.show(context);
		CoreManager
				.getInstance()
				.getActionManager()
				.publishComment(new CommentCallback(this),
						adapter.getItems().get(selectedPosition - headerCount).id, touchX, touchY,
						comment);

	}

	/**
	 * Does nothing here. PiliDetailFragment overrides it to redraw its header after a comment.
	 */
	public void refreshAfterComment() {
	}

	public void setTabBarCallback(TabBarCallback callback) {
		this.tabBarCallback = callback;
	}

	public boolean dismissComment() {
		// Closes the ripple view's open comment, if any. The result is false when there is no ripple
		// view.
		return rippleView != null && rippleView.dismissComment();
	}

	/**
	 * RippleListener calls hideTabs when a publish starts and showTabs when it is cancelled.
	 */
	public static interface TabBarCallback {

		void hideTabs();

		void showTabs();
	}


}
