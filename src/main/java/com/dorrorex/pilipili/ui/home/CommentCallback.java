/*
 * Receives the result of a comment published from a TabFragment and updates that fragment's list.
 * On success it appends a new Micropost to the selected picture, redraws the list and calls the
 * owner's refreshAfterComment hook. On error it only closes the loading dialog and shows a short
 * toast.
 */
package com.dorrorex.pilipili.ui.home;

import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.dorrorex.pilipili.core.CoreManager;
import com.dorrorex.pilipili.core.message.ErrorCodes;
import com.dorrorex.pilipili.core.message.MessageListener;
import com.dorrorex.pilipili.core.model.Micropost;
import com.dorrorex.pilipili.core.model.Picture;
import com.dorrorex.pilipili.ui.widget.LoadingDialog;

class CommentCallback implements MessageListener {

	final TabFragment owner;

	CommentCallback(TabFragment tabFragment) {
		this.owner = tabFragment;
	}

	@Override
	public void onMessage(int taskType, int type, int resultCode, Object... arguments) {
		switch (type) {
		case ErrorCodes.RESULT:
			LoadingDialog.dismiss();
			Toast.makeText(owner.context, "评论成功~", Toast.LENGTH_SHORT).show();
			// List positions count header rows and adapter indexes do not, so headerCount is
			// subtracted. With one header, selected position 3 is adapter item 2.
			Picture pili = (Picture) owner.adapter.getItem(owner.selectedPosition - owner.headerCount);
			Micropost micropost = new Micropost((JSONObject) arguments[0]);
			micropost.headIcon = CoreManager.getInstance().getPassportManager().currentUser.headImageUrl;

			pili.microposts.add(micropost);
			owner.adapter.notifyDataSetChanged();
			owner.refreshAfterComment();
			break;
		case ErrorCodes.ERROR:
			LoadingDialog.dismiss();
			Toast.makeText(owner.context, "评论失败~", Toast.LENGTH_SHORT).show();
			break;
		}

	}
}
