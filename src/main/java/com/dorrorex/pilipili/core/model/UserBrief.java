/*
 * Holds a short user entry parsed from JSON; parseList appends one entry per array element to the
 * caller's list.
 */
package com.dorrorex.pilipili.core.model;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Date;
import java.util.List;

public class UserBrief {

  public String headIcon;
  public String name;
  public String picture;
  public boolean checked;
  public Date createdAt;

  public UserBrief() {}

  public UserBrief(JSONObject obj) {
    headIcon = obj.getString("headicon");
    name = obj.getString("name");
    picture = obj.getString("pic");
    // createdAt is the time of parsing, not a value from the JSON, and checked stays false.
    createdAt = new Date();
  }

  public static void parseList(JSONArray arr, List<UserBrief> users) {
    for (int i = 0; i < arr.size(); i++) {
      users.add(new UserBrief(arr.getJSONObject(i)));
    }
  }

}
