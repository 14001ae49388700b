/*
 * Describes one media album: its folder, bucket identity, counts and up to four item ids.
 * getPhotoUri turns those ids into content URIs for images, or for videos when mimeType starts
 * with "video/".
 */
package com.dorrorex.pilipili.core.model;

import android.provider.MediaStore;
import android.text.TextUtils;

import java.util.ArrayList;

/**
 * 相册目录项
 */
public class PhotoAlbum {

  public String path = "";
  public String bucketId = "";// 相簿ID
  public String bucketName = "";// 相簿名称
  public String lastTime = "";// 时间
  public int count = 0;// 总数
  public int orientation = 0; // 方向

  /**
   * Item ids start at -1, so an id that is never set yields a URI ending in "/-1".
   */
  public int firstId = -1;// 第一项ID
  public int secondId = -1;
  public int thirdId = -1;
  public int fourthId = -1;

  public String mimeType = null;
  public String extra = "";
  public ArrayList<Photo> photos;

  /**
   * Indexes 0, 1 and 2 pick the first three ids; every other value, including negatives and
   * numbers above 3, picks fourthId. A null or empty mimeType uses the images URI, so with firstId
   * 42, index 0 gives the images content URI followed by "/42".
   */
  public String getPhotoUri(int index) {

    if (!TextUtils.isEmpty(mimeType) && mimeType.startsWith("video/")) {
      if (index == 0) {
        return MediaStore.Video.Media.EXTERNAL_CONTENT_URI + "/" + this.firstId;
      } else if (index == 1) {
        return MediaStore.Video.Media.EXTERNAL_CONTENT_URI + "/" + this.secondId;
      } else if (index == 2) {
        return MediaStore.Video.Media.EXTERNAL_CONTENT_URI + "/" + this.thirdId;
      } else {
        return MediaStore.Video.Media.EXTERNAL_CONTENT_URI + "/" + this.fourthId;
      }
    } else {
      if (index == 0) {
        return MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/" + this.firstId;
      } else if (index == 1) {
        return MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/" + this.secondId;
      } else if (index == 2) {
        return MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/" + this.thirdId;
      } else {
        return MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/" + this.fourthId;
      }
    }
  }
}
