/*
 * Binds Picture items into recycled rows and sends every row click through one onClick that
 * switches on the view id. bindHolder stores what each click needs in view tags: the Picture on
 * the avatar, like and share buttons, and an {id, topicId, position} array on the row root. A like
 * updates the item and redraws before the request is sent, and LikeCallback undoes it on error.
 * Subclasses supply the loader and may replace onItemClick.
 */
package com.dorrorex.pilipili.ui.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrorex.pilipili.R;
import com.dorrorex.pilipili.core.CoreManager;
import com.dorrorex.pilipili.core.model.Micropost;
import com.dorrorex.pilipili.core.model.Picture;
import com.dorrorex.pilipili.core.j.DateUtils;
import com.dorrorex.pilipili.ui.activity.PersonPageActivity;
import com.dorrorex.pilipili.ui.activity.PiliDetailActivity;
import com.dorrorex.pilipili.ui.activity.SharePiliActivity;
import com.dorrorex.pilipili.ui.widget.CommentsViewNew;
import com.dorrorex.pilipili.ui.widget.LongImageView;

public abstract class PiliItemAdapter extends BaseItemAdapter<Picture> implements View.OnClickListener, CommentsViewNew.HeadIconClickListener {
    public PiliItemAdapter() {
    }

    /**
     * Inflates and tags a holder only for a new row; a recycled row reuses the holder stored in
     * its tag.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemHolder holder;
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.view_pili_new, null);
            holder = new ItemHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ItemHolder) convertView.getTag();
        }

        this.bindHolder(holder, position);
        return convertView;
    }

    public void bindHolder(ItemHolder holder, int position) {
        Picture info = this.items.get(position);
        holder.picture.setRatio(info.imageWidth, info.imageHeight);
        // A recycled row may still be loading another item's picture; cancelling it keeps that
        // load from landing on this row.
        if (this.imageLoader.getLoadingUriForView(holder.picture) != null) {
            this.imageLoader.cancelDisplayTask(holder.picture);
        }

        this.imageLoader.displayImage(info.headIcon, holder.headIcon);
        this.imageLoader.displayImage(info.pictureUrl, holder.picture);
        holder.datetime.setText(DateUtils.formatDateTime(info.createdAt.getTime()));
        holder.headIcon.setTag(info);
        holder.headIcon.setOnClickListener(this);
        holder.creator.setText(info.creator);
        holder.text.setText(info.description);
        // A recycled row may have its comments GONE; each bind shows them again.
        if (holder.comments.getVisibility() == View.GONE) {
            holder.comments.setVisibility(View.VISIBLE);
        }

        holder.comments.setData(info.microposts);
        holder.comments.setHeadIconClickListener(this);
        holder.comments.setOnClickListener(this);
        holder.picture.setTag(holder.comments);
        // Liked rows drop the click listener, so a second like cannot be sent from the button.
        // Unliked rows carry the Picture in the tag for onLikeClick.
        if (info.liked) {
            holder.likeButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.liked, 0, 0, 0);
            holder.likeButton.setText("已赞");
            holder.likeButton.setOnClickListener(null);
        } else {
            holder.likeButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.like, 0, 0, 0);
            holder.likeButton.setText("点赞");
            holder.likeButton.setTag(info);
            holder.likeButton.setOnClickListener(this);
        }

        // For example, the sixth row gets {id, topicId, 5}; subclasses cast index 0 to String and
        // index 2 to Integer.
        holder.itemRoot.setTag(new Object[]{info.id, info.topicId, position});
        holder.itemRoot.setOnClickListener(this);
        holder.shareButton.setTag(info);
        holder.shareButton.setOnClickListener(this);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.headicon:
                Picture info = (Picture) v.getTag();
                PersonPageActivity.start(this.context, info.userId, info.creator);
                break;
            case R.id.comments:
                // Toggles the comments, then falls through to default, which only breaks.
                CommentsViewNew commentsView = (CommentsViewNew) v;
                commentsView.toggleComments();
            default:
                break;
            case R.id.item_root:
                this.onItemClick(v);
                break;
            case R.id.toshareBtn:
                this.onShareClick(v);
                break;
            case R.id.tolikeBtn:
                this.onLikeClick(v);
        }

    }

    /**
     * The default row click opens the detail screen in list mode with topicId and position; the
     * discover and timeline subclasses replace it.
     */
    public void onItemClick(View item) {
        Object[] tag = (Object[]) item.getTag();
        PiliDetailActivity.startInList(this.context, (String) tag[0], (Integer) tag[1], (Integer) tag[2], true);
    }

    public void onLikeClick(View likeBtn) {
        // checkLogin gates the like; when it returns false, nothing changes.
        if (CoreManager.getInstance().getPassportManager().checkLogin(this.context)) {
            Picture item = (Picture) likeBtn.getTag();
            // Set before the request so the button shows liked at once; LikeCallback sets it back
            // to false on ERROR.
            item.liked = true;
            this.notifyDataSetChanged();
            CoreManager.getInstance().getActionManager().likePili(new LikeCallback(this, item), item.id);
        }
    }

    public void onShareClick(View shareBtn) {
        Picture info = (Picture) shareBtn.getTag();
        SharePiliActivity.start(this.context, info);
    }

    public void onHeadIconClick(Micropost micropost) {
        PersonPageActivity.start(this.context, micropost.userId, micropost.nickname);
    }

    public class ItemHolder {
        public ImageView headIcon;
        public TextView creator;
        public TextView datetime;
        public LongImageView picture;
        public TextView text;
        public CommentsViewNew comments;
        public View itemRoot;
        public TextView likeButton;
        public TextView shareButton;
        public View picContainer;

        public ItemHolder(View rootView) {
            this.headIcon = (ImageView) rootView.findViewById(R.id.headicon);
            this.creator = (TextView) rootView.findViewById(R.id.creator);
            this.datetime = (TextView) rootView.findViewById(R.id.datetime);
            this.picture = (LongImageView) rootView.findViewById(R.id.pic);
            this.text = (TextView) rootView.findViewById(R.id.text);
            this.comments = (CommentsViewNew) rootView.findViewById(R.id.comments);
            this.itemRoot = rootView.findViewById(R.id.item_root);
            this.picContainer = rootView.findViewById(R.id.pic_view);
            this.likeButton = (TextView) rootView.findViewById(R.id.tolikeBtn);
            this.shareButton = (TextView) rootView.findViewById(R.id.toshareBtn);
        }
    }
}
