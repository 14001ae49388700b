/*
 * Carries one media-library photo, its id and file path, between components as a Parcelable;
 * writeToParcel and CREATOR must keep the same field order.
 */
package com.dorrorex.pilipili.core.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;

/**
 * 相册中的一张照片
 */
public class Photo implements Parcelable {

    public int id = -1;// 媒体库ID
    public String path;// 文件路径

    public Photo() {}

    public String getUri() {
        // The id is appended to the external images content uri; an id left at its default of -1
        // gives a uri ending in "/-1".
        return MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/" + this.id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order id, then path must match the reads in createFromParcel.
        dest.writeInt(id);
        dest.writeString(path);
    }

    public static final Parcelable.Creator<Photo> CREATOR = new Parcelable.Creator<Photo>() {
        @Override
        public Photo createFromParcel(Parcel source) {
            Photo photo = new Photo();
            photo.id = source.readInt();
            photo.path = source.readString();
            return photo;
        }

        @Override
        public Photo[] newArray(int size) {
            return new Photo[size];
        }
    };
}
