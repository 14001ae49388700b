/*
 * Backs the photo grid with a list of Photo items. Each cell recycles its view through a holder
 * and loads the photo's uri with the shared ImageLoader, using the ImageView tag to track which
 * uri that cell last requested.
 */
package com.dorrorex.pilipili.ui.component.photopicker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dorrorex.pilipili.R;
import com.dorrorex.pilipili.core.model.Photo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class PhotoGridAdapter extends BaseAdapter {
    private LayoutInflater inflater = null;
    /**
     * The list is used as passed in. AlbumPhotoFragment passes a copy it made for this adapter.
     */
    private List<Photo> photos;

    public PhotoGridAdapter(Context context, List<Photo> photos) {
        this.photos = photos;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return photos.size();
    }

    @Override
    public Object getItem(int position) {
        return photos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every cell reports id 0, so clicks must be resolved by position.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PhotoViewHolder holder;
        // Only fresh cells are inflated and tagged with a holder. Recycled cells reuse the holder
        // stored in their tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.grid_item_photo, null);
            holder = new PhotoViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (PhotoViewHolder) convertView.getTag();
        }

        Photo item = photos.get(position);
        // The image is cleared and reloaded when the photo's id is not -1, or when the tag holds a
        // different uri than this photo's.
        if (item.id != -1 || (holder.image.getTag() != null && !item.getUri().equals(holder.image.getTag().toString()))) {
            holder.image.setImageBitmap(null);
            ImageLoader.getInstance().displayImage(item.getUri(), holder.image);
            holder.image.setTag(item.getUri());
        }

        return convertView;
    }

    /**
     * Caches the cell's ImageView so each bind avoids another view lookup.
     */
    public class PhotoViewHolder {
        public ImageView image;

        public PhotoViewHolder(View root) {
            image = (ImageView) root.findViewById(R.id.pic);
        }
    }
}
