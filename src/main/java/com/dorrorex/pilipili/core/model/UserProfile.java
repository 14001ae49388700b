/*
 * Holds a user profile parsed from a JSON object. Missing strings stay null, and a missing
 * pili_cnt or topic_cnt becomes 0 through getIntValue.
 */
package com.dorrorex.pilipili.core.model;

import com.alibaba.fastjson.JSONObject;

public class UserProfile {

  public String id;
  public String aliasName;
  public String name;
  public String headImageUrl;
  public String mobile;
  public int piliCount;
  public int topicCount;

  public UserProfile() {}

  public UserProfile(JSONObject obj) {
    id = obj.getString("id");
    aliasName = obj.getString("alias_name");
    name = obj.getString("name");
    headImageUrl = obj.getString("head_image_url");
    mobile = obj.getString("mobile");
    piliCount = obj.getIntValue("pili_cnt");
    topicCount = obj.getIntValue("topic_cnt");
  }

}
