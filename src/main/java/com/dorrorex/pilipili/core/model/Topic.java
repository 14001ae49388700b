/*
 * Holds one topic parsed from JSON and orders topics by pili count, highest first. parseSortedList
 * appends parsed topics and then sorts the list, and fromPicture builds a topic from a picture's
 * topic fields.
 */
package com.dorrorex.pilipili.core.model;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class Topic implements Comparable {

  public String id;
  public String title;
  public String topicImageUrl;
  public int piliCount;
  public Date createdAt;

  public Topic() {}

  public Topic(JSONObject obj) {
    id = obj.getString("id");
    title = obj.getString("title");
    topicImageUrl = obj.getString("topic_image_url");
    piliCount = obj.getIntValue("pili_cnt");
    try {
      createdAt = new Date(obj.getString("created_at"));
    } catch (Exception E) {
      createdAt = Calendar.getInstance().getTime();
    }
  }

  public static int parseSortedList(JSONArray arr, List<Topic> users) {
    int result = 0;

    if (arr != null) {
      for (int i = 0; i < arr.size(); i++) {
        users.add(new Topic(arr.getJSONObject(i)));
      }

      // Sorts the whole list, including entries that were already in it before the call.
      Collections.sort(users);

      result = arr.size();
    }

    return result;
  }

  public static Topic fromPicture(Picture picture) {
    Topic result = null;

    // A topic id of 0 means the picture has no topic, and null is returned. Otherwise the title
    // may still be null when the picture had no topic_name.
    if (picture.topicId != 0) {
      result = new Topic();
      result.id = String.valueOf(picture.topicId);
      result.title = picture.topicName;
    }

    return result;
  }

  @Override
  public int compareTo(Object another) {
    return compareByPiliCount((Topic) another);
  }

  /**
   * Subtracts this count from the other to give descending order. For counts 5 and 9, 9 - 5 = 4 is
   * positive, so the topic with 5 sorts after the one with 9.
   */
  public int compareByPiliCount(Topic another) {
    return another.piliCount - piliCount;
  }

}
