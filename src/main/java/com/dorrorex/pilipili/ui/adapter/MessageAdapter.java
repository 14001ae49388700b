/*
 * Shows push messages of types 1 and 7 as rows with sender name, avatar, picture and text, dimming
 * rows already read. The list is filled from the message store, continuing after lastId. Once
 * registerListener has run, dispatcher events from the message-store group insert new rows at the
 * top or set read flags. loadMessages keeps lastId at the last row's id, so the next call
 * continues from there.
 */
package com.dorrorex.pilipili.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrorex.pilipili.R;
import com.dorrorex.pilipili.core.CoreManager;
import com.dorrorex.pilipili.core.message.MessageListener;
import com.dorrorex.pilipili.core.message2.PushMessage;
import com.dorrorex.pilipili.core.message2.MessageStore;
import com.dorrorex.pilipili.ui.util.Logger;
import com.dorrorex.pilipili.core.message.ErrorCodes;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Push message list, loaded in pages of 30 from the message store and extended with live
 * messages from listener channel 710.
 */
public class MessageAdapter extends BaseAdapter implements MessageListener {

    protected LayoutInflater inflater;
    private List<PushMessage> messages;
    /**
     * True when the last load returned 30 or more rows.
     */
    private boolean hasMore;
    /**
     * messageId of the last row, passed to the store as the point to continue from; 0 before any
     * rows exist.
     */
    private int lastId;

    public MessageAdapter(Context context) {
        this.inflater = null;
        this.lastId = 0;
        this.messages = new ArrayList();
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Loads the first batch without notifying, since no list view has asked for rows yet.
        this.loadMessages(false);
    }

    public PushMessage getMessage(int index) {
        return this.messages.get(index);
    }

    @Override
    public int getCount() {
        return this.messages.size();
    }

    @Override
    public Object getItem(int position) {
        return this.messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled, so each type branch below sets or clears every view it uses;
        // otherwise a row would show another message's data.
        MessageAdapter.MessageHolder holder;
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.view_message, null);
            holder = new MessageAdapter.MessageHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (MessageAdapter.MessageHolder) convertView.getTag();
        }

        PushMessage msg = this.messages.get(position);
        String content;
        // Only types 1 and 7 fill the row; any other type keeps what the recycled view last held,
        // though its colors are still set below.
        switch (msg.type) {
            case 1:
                String username = msg.payload.getString("from_user_nickname");
                if (username != null) {
                    holder.nickname.setText(username);
                } else {
                    holder.picture.setTag(null);
                    holder.nickname.setText("");
                }

                String headIcon = msg.payload.getString("from_user_headicon");
                if (headIcon != null) {
                    // The image loader fetches asynchronously and sets the view once the image is
                    // ready.
                    ImageLoader.getInstance().displayImage(headIcon, holder.headIcon);
                } else {
                    holder.picture.setTag(null);
                    holder.headIcon.setImageBitmap(null);
                }

                String picUrl = msg.payload.getString("picture_url");
                if (picUrl != null) {
                    ImageLoader.getInstance().displayImage(picUrl, holder.picture);
                } else {
                    holder.picture.setTag(null);
                    holder.picture.setImageBitmap(null);
                }

                // Falls back to the description when the payload has no content. A missing or
                // empty text shows the fixed string resource, and any other text is wrapped in
                // curly quotes.
                content = msg.payload.getString("content");
                if (content == null) {
                    content = msg.description;
                }

                if (content != null && content.length() != 0) {
                    holder.content.setText("“" + content + "”");
                } else {
                    holder.content.setText(R.string.msg_say_nothing);
                }
                break;
            default:
                break;
            case 7:
                Logger.logDebug("更新点赞数据列表");
                String nickname = msg.payload.getString("from_user_nickname");
                if (nickname != null) {
                    holder.nickname.setText(nickname);
                } else {
                    holder.picture.setTag(null);
                    holder.nickname.setText("");
                }

                String headicon = msg.payload.getString("from_user_headicon");
                if (headicon != null) {
                    ImageLoader.getInstance().displayImage(headicon, holder.headIcon);
                } else {
                    holder.picture.setTag(null);
                    holder.headIcon.setImageBitmap(null);
                }

                // Type 7 rows show a fixed line instead of payload content.
                content = "赞了您的图片";
                holder.content.setText(content);

                picUrl = msg.payload.getString("picture_url");
                if (picUrl != null) {
                    ImageLoader.getInstance().displayImage(picUrl, holder.picture);
                } else {
                    holder.picture.setTag(null);
                    holder.picture.setImageBitmap(null);
                }
        }

        // Read rows use one fixed lighter color on both name and content. Unread rows use black
        // for the name and a separate fixed color for the content.
        if (msg.read) {
            holder.nickname.setTextColor(-3618616);
            holder.content.setTextColor(-3618616);
        } else {
            holder.nickname.setTextColor(Color.BLACK);
            holder.content.setTextColor(-10132123);
        }

        return convertView;
    }

    public void registerListener() {
        CoreManager.getInstance().getMessageDispatcher().addListener(MessageStore.EVENT_GROUP, this);
    }

    public void unregisterListener() {
        CoreManager.getInstance().getMessageDispatcher().removeListener(MessageStore.EVENT_GROUP, this);
    }


    public void onMessage(int wParam, int lParam, int lParam2, Object... obj) {
        // wParam is the event kind and lParam the message type. obj[0] is the hash for
        // MESSAGE_READ and the PushMessage for MESSAGE_RECEIVED.
        switch (wParam) {
            case ErrorCodes.MESSAGE_READ:
                if (obj[0] != null) {
                    this.markRead((String) obj[0]);
                    this.notifyDataSetChanged();
                }
                break;
            case ErrorCodes.MESSAGE_RECEIVED:
                if (lParam == 1 || lParam == 7) {
                    // Inserted at index 0, so the newest shows first; lastId is left as it was.
                    this.messages.add(0, (PushMessage) obj[0]);
                    this.notifyDataSetChanged();
                }
        }
    }

    /**
     * Marks every message with the given hash as read.
     */
    public void markRead(String hash) {
        // Scans the whole list rather than stopping at the first hit. The only caller shown,
        // onMessage, passes non-null hashes.
        for (int i = 0; i < this.messages.size(); i++) {
            if (hash.equals(this.messages.get(i).hash)) {
                this.messages.get(i).read = true;
            }
        }
    }

    public void loadMessages(boolean refresh) {
        // Hands the live list and lastId to the store. The returned count decides hasMore: for
        // example, 30 gives true and 12 gives false.
        int count = CoreManager.getInstance().getMessageStore().loadMessages(this.messages, lastId);
        this.hasMore = count >= 30;
        if (this.messages.size() > 0) {
            // The next call then continues from the last row's messageId.
            this.lastId = this.messages.get(this.messages.size() - 1).messageId;
        }

        // Only calls that ask for a refresh and got rows redraw the list; the constructor's first
        // load passes false.
        if (refresh && count > 0) {
            this.notifyDataSetChanged();
        }
    }

    public boolean hasMoreMessages() {
        return this.hasMore;
    }

    public class MessageHolder {
        public View container;
        public TextView nickname;
        public ImageView headIcon;
        public TextView content;
        public ImageView picture;

        public MessageHolder(View rootView) {
            this.container = rootView.findViewById(R.id.container);
            this.nickname = (TextView) rootView.findViewById(R.id.nickname);
            this.headIcon = (ImageView) rootView.findViewById(R.id.headicon);
            this.content = (TextView) rootView.findViewById(R.id.content);
            this.picture = (ImageView) rootView.findViewById(R.id.pic);
        }
    }
}
