/*
 * Links a TabFragment's ripple view to commenting: a publish request is checked against login and
 * then submitted, and starting or cancelling a publish hides or shows the tab bar.
 */
package com.dorrorex.pilipili.ui.home;

import com.dorrorex.pilipili.core.CoreManager;
import com.dorrorex.pilipili.ui.widget.PiliRippleView;

/**
 * Passes ripple publish events to the owning fragment and its TabBarCallback.
 */
class RippleListener implements PiliRippleView.PublishListener {

	final TabFragment owner;

	RippleListener(TabFragment tabFragment) {
		this.owner = tabFragment;
	}


	@Override
	public boolean onPublish(String commentContent, float touchX, float touchY) {
		// When the login check fails, false is returned and no comment is sent.
		if (!CoreManager.getInstance().getPassportManager().checkLogin(owner.getActivity())) {
			return false;
		}
		owner.submitComment(commentContent, touchX, touchY);
		return true;
	}

	@Override
	public void onPublishStart() {
		if (owner.tabBarCallback != null) {
			owner.tabBarCallback.hideTabs();
		}
	}

	@Override
	public void onPublishCancel() {
		if (owner.tabBarCallback != null) {
			owner.tabBarCallback.showTabs();
		}
	}
}
