/*
 * Caches the views of one post row and fills them from a Picture in bind. It sets the author
 * avatar and name, the picture at its stored aspect ratio, the description, the comments and the
 * formatted creation time. Rows are reused, so bind sets each of the constructor's views again. It
 * also installs a fresh AvatarClickListener for the new item each time.
 */
package com.dorrorex.pilipili.ui.adapter.holder;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrorex.pilipili.R;
import com.dorrorex.pilipili.core.model.Picture;
import com.dorrorex.pilipili.core.j.DateUtils;
import com.dorrorex.pilipili.ui.util.Logger;
import com.dorrorex.pilipili.ui.widget.CommentsViewNew;
import com.dorrorex.pilipili.ui.widget.LongImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ItemViewHolder {

	public View itemRoot;

	public ImageView avatar;
	public TextView authorName;

	public ImageView picture;
	public TextView textContent;
	public CommentsViewNew comments;
	
	public TextView dateTime;
	

	public ItemViewHolder(View contentView) {
		this.itemRoot = contentView.findViewById(R.id.item_root);

		this.avatar = (ImageView) contentView.findViewById(R.id.headicon);
		this.authorName = (TextView) contentView.findViewById(R.id.creator);
		this.dateTime = (TextView) contentView.findViewById(R.id.datetime);
		this.picture = (ImageView) contentView.findViewById(R.id.pic);
		this.textContent = (TextView) contentView.findViewById(R.id.text);
		this.comments = (CommentsViewNew) contentView.findViewById(R.id.comments);
	}

	public TextView titleView;
	public TextView subtitleView;
	public TextView likeCountView;
	public TextView replyCountView;

	public void bind(Picture item, Context context) {
		// A null or empty headIcon skips loading the avatar and only logs a debug message.
		if(!TextUtils.isEmpty(item.headIcon)) {
			ImageLoader.getInstance().displayImage(item.headIcon, avatar);
		} else {
			Logger.logDebug("heacicon url is null");
		}
		
        avatar.setOnClickListener(new AvatarClickListener(this, context, item));

		((LongImageView) picture).setRatio(item.imageWidth, item.imageHeight);
		ImageLoader.getInstance().displayImage(item.pictureUrl, picture);
		
		comments.setData(item.microposts);
		
		authorName.setText(item.creator);
		textContent.setText(item.description);

		// Collapses the comments view on every bind, without animation.
		comments.setVisibleAnimated(false);

		dateTime.setText(DateUtils.formatDateTime(item.createdAt.getTime()));
	}
}
