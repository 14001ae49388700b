/*
 * Feeds a list view with the Micropost comments of one Picture, one row per entry showing avatar,
 * nickname and text. The adapter keeps a reference to the Picture's own microposts list, so the
 * count and rows reflect that list as it stands whenever the view asks. Each inflated row gets one
 * CommentViewHolder stored as its tag, and that holder is reused when the row comes back as
 * convertView.
 */
package com.dorrorex.pilipili.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrorex.pilipili.R;
import com.dorrorex.pilipili.core.model.Micropost;
import com.dorrorex.pilipili.core.model.Picture;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class CommentAdapter extends BaseAdapter {

	private List<Micropost> comments;
	private LayoutInflater inflater = null;

	/**
	 * item.microposts must be non-null, because getCount calls size on it.
	 */
	public CommentAdapter(Context context, Picture item) {
		this.comments = item.microposts;
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return comments.size();
	}

	@Override
	public Object getItem(int position) {
		return comments.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so item ids do not tell rows apart.
		return 0;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CommentViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.view_pili_comment, null);

			holder = new CommentViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (CommentViewHolder) convertView.getTag();
		}

		Micropost item = comments.get(position);
		ImageLoader.getInstance().displayImage(item.headIcon, holder.headIcon);
		holder.nickname.setText(item.nickname);
		holder.content.setText(item.content);

		return convertView;
	}

	public class CommentViewHolder {

		public ImageView headIcon;
		public TextView nickname;
		public TextView content;

		public CommentViewHolder(View contentView) {
			headIcon = (ImageView) contentView.findViewById(R.id.headicon);
			nickname = (TextView) contentView.findViewById(R.id.nickname);
			content = (TextView) contentView.findViewById(R.id.content);
		}
	}
}
