/*
 * Feeds the album list with PhotoAlbum items that arrive asynchronously. startLoading registers
 * the adapter with the message dispatcher under the album task id and asks the AlbumManager to
 * load. The album list message then replaces the held list and refreshes the view. stopLoading
 * unregisters it again, so the owner must pair the two calls. Each row shows the bucket name and a
 * cover loaded through the shared ImageLoader.
 */
package com.dorrorex.pilipili.ui.component.photopicker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrorex.pilipili.R;
import com.dorrorex.pilipili.core.CoreManager;
import com.dorrorex.pilipili.core.api2.AlbumManager;
import com.dorrorex.pilipili.core.message.ErrorCodes;
import com.dorrorex.pilipili.core.message.MessageListener;
import com.dorrorex.pilipili.core.model.PhotoAlbum;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 相册列表项
 * 
 */
public class AlbumAdapter extends BaseAdapter implements MessageListener {
    /**
     * Set once in the constructor from the context's inflater service and used by getView to
     * inflate each new row.
     */
    private LayoutInflater inflater = null;
    /**
     * Starts empty, so the list shows no rows until the first album result arrives.
     */
    private List<PhotoAlbum> albums = new ArrayList<PhotoAlbum>();
    private CoreManager appCore;

    public AlbumAdapter(CoreManager appCore, Context context) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.appCore = appCore;
    }

    public void startLoading() {
        // The listener key is shared with stopLoading; both must use the same key or the listener
        // is never removed.
        appCore.getMessageDispatcher().addListener(AlbumManager.TASK_ID, this);
        appCore.getAlbumManager().loadAlbums();
    }

    public void stopLoading() {
        appCore.getMessageDispatcher().removeListener(AlbumManager.TASK_ID, this);
    }

    public int getCount() {
        return albums.size();
    }

    public Object getItem(int position) {
        return albums.get(position);
    }

    /**
     * Every row reports id 0, so callers must use the position, not the id, to find an album.
     */
    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        AlbumViewHolder holder;
        // Android passes a recycled row as convertView when it has one. Only fresh rows are
        // inflated and get a holder stored in their tag, so the cast in the else branch relies on
        // every row having been built here.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_album, null);
            holder = new AlbumViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (AlbumViewHolder) convertView.getTag();
        }

        PhotoAlbum item = albums.get(position);
        holder.title.setText(item.bucketName);
        // The cover's tag records the uri last requested for that ImageView. The image is cleared
        // and reloaded when the album's firstId is not -1, or when the tag holds a uri other than
        // this album's first photo.
        if (item.firstId != -1 || (holder.cover.getTag() != null && !item.getPhotoUri(0).equals(holder.cover.getTag().toString()))) {
            holder.cover.setImageBitmap(null);
            ImageLoader.getInstance().displayImage(item.getPhotoUri(0), holder.cover);
            holder.cover.setTag(item.getPhotoUri(0));
        }
        return convertView;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onMessage(int token, int what, int statusCode, Object... args) {
        // Only ALBUM_LIST with RESULT and a non-null list replaces the albums. Other messages,
        // and empty or null results, leave the current list as it is.
        if (token == ErrorCodes.ALBUM_LIST) {
            switch (what) {
                case ErrorCodes.RESULT:
                    if (args.length > 0 && args[0] != null) {
                        albums.clear();
                        // The list is copied into the adapter's own list, so later changes to the
                        // message's list do not reach the adapter.
                        albums.addAll((ArrayList<PhotoAlbum>) args[0]);
                        notifyDataSetChanged();
                    }
                    break;
            }
        }
    }

    /**
     * Holds the cover and title views of one row, so they are looked up once per inflated row
     * rather than on every bind.
     */
    public class AlbumViewHolder {
        public ImageView cover;
        public TextView title;

        public AlbumViewHolder(View root) {
            cover = (ImageView) root.findViewById(R.id.pic);
            title = (TextView) root.findViewById(R.id.text);
        }
    }
}
