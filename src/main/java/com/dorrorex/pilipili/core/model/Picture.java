/*
 * Holds one picture post parsed from JSON, together with its annotations, which become Micropost
 * objects with screen coordinates already applied. parseListCount appends parsed pictures to the
 * caller's list and reports how many were read.
 */
package com.dorrorex.pilipili.core.model;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class Picture implements Serializable {

  public String id;
  public String description;
  public String pictureUrl;
  public String creator;
  public String userId = "3";
  public String headIcon;
  public int micropostCount;
  public int topicId;
  public String topicName;
  public boolean liked;
  public int likeCount;
  public Date createdAt;
  public List<Micropost> microposts;
  public int imageWidth = 1200;
  public int imageHeight = 1200;

  public Picture() {}

  public Picture(JSONObject obj) {
    id = obj.getString("id");
    pictureUrl = obj.getString("picture_url");
    description = obj.getString("description");
    headIcon = obj.getString("head_icon");
    creator = obj.getString("creator");
    userId = obj.getString("user_id");
    // The getXxxValue calls return false or 0 for missing keys, so liked, the counts and the topic
    // id default to false or zero.
    liked = obj.getBooleanValue("is_liked");
    likeCount = obj.getIntValue("like_cnt");
    micropostCount = obj.getIntValue("micropost_cnt");
    topicId = obj.getIntValue("topic_id");
    // A missing size key yields 0 here, which the next lines replace with 1200, so
    // {"imageheight":800} ends as 1200 by 800.
    imageWidth = obj.getIntValue("imagewidth");
    imageHeight = obj.getIntValue("imageheight");

    // missing sizes fall back to 1200
    imageWidth = imageWidth == 0 ? 1200 : imageWidth;
    imageHeight = imageHeight == 0 ? 1200 : imageHeight;

    if (obj.containsKey("topic_name")) {
      topicName = obj.getString("topic_name");
    }

    try {
      // A missing or unparseable created_at falls back to the current time.
      createdAt = new Date(obj.getString("created_at"));
    } catch (Exception E) {
      createdAt = Calendar.getInstance().getTime();
    }

    // microposts is never null after construction: a missing microposts array leaves it empty.
    microposts = new ArrayList<>();

    if (obj.getJSONArray("microposts") != null) {
      Micropost.parseList(obj.getJSONArray("microposts"), microposts);
    } else {
      microposts = new ArrayList<>();
    }


  }

  /**
   * Returns the array size, or 0 for a null array, which leaves the list untouched. If an element
   * fails to parse, the exception propagates and the earlier pictures stay in the list.
   */
  public static int parseListCount(JSONArray arr, List<Picture> users) {
    int result = 0;

    if (arr != null) {
      for (int i = 0; i < arr.size(); i++) {
        users.add(new Picture(arr.getJSONObject(i)));
      }

      result = arr.size();
    }

    return result;
  }

}
