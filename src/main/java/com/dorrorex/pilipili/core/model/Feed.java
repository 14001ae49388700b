/*
 * Holds one feed entry parsed from a JSON object; parseList converts each element of a JSON array
 * into an entry appended to the caller's list.
 */
package com.dorrorex.pilipili.core.model;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class Feed {

  public static final int TYPE_FIRST = 1;
  public static final int TYPE_SECOND = 2;

  public String id;
  public String userId = "4";
  public String pictureUrl;
  public String piliId;
  public String creator;
  public String headIcon;
  public String content;
  public Date createdAt;
  public int flag = TYPE_FIRST;

  public Feed() {}

  /**
   * Fields take the JSON values as given, so a missing key leaves a field null. That includes
   * userId, whose default applies only to the empty constructor.
   */
  public Feed(JSONObject obj) {
    pictureUrl = obj.getString("picture_url");
    piliId = obj.getString("pili_id");
    creator = obj.getString("creator");
    headIcon = obj.getString("head_icon");
    content = obj.getString("content");
    id = obj.getString("id");
    userId = obj.getString("user_id");

    try {
      // created_at goes through the Date(String) parser. A missing or unparseable value falls back
      // to the current time instead of failing the whole entry.
      createdAt = new Date(obj.getString("created_at"));
    } catch (Exception E) {
      createdAt = Calendar.getInstance().getTime();
    }
  }

  public static void parseList(JSONArray arr, List<Feed> feeds) {
    for (int i = 0; i < arr.size(); i++) {
      feeds.add(new Feed(arr.getJSONObject(i)));
    }
  }

}
