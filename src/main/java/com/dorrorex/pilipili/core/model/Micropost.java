/*
 * Holds one annotation placed on a picture, parsed from JSON. Its location is converted from
 * design coordinates to screen coordinates at parse time, and parseList appends one annotation per
 * array element.
 */
package com.dorrorex.pilipili.core.model;

import android.graphics.BitmapShader;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dorrorex.pilipili.ui.util.DimenUtil;
import com.dorrorex.pilipili.ui.util.Logger;

import java.io.Serializable;
import java.util.List;

/**
 * 注解
 */
public class Micropost implements Serializable {

  public String id;
  public String headIcon;
  public String userId = "2";
  public String content;
  public int locationX;
  public int locationY;
  public String nickname = "createrName";
  /**
   * These drawing values are transient, so they are left out when the object is serialized and
   * must be recomputed afterwards.
   */
  public transient float scaleX, scaleY, pixelX, pixelY;
  public transient BitmapShader avatarShader = null;
  public int textWidth = -1;

  public Micropost() {}

  public Micropost(JSONObject obj) {
    id = obj.getString("id");
    headIcon = obj.getString("head_icon");
    content = obj.getString("content");
    userId = obj.getString("user_id");
    nickname = obj.getString("nickname");

    String str = obj.getString("location");
    // location must be an "x,y" string: a null location throws on split and a value without a
    // comma throws on loc[1]. For "120.5, 300" the parts trim to 120.5 and 300, are mapped by
    // DimenUtil to screen units and are truncated to int.
    String loc[] = str.split(",");

    Logger.logDebug("x:" + loc[0]);
    Logger.logDebug("y:" + loc[1]);

    // 转成屏幕点坐标
    locationX = (int) DimenUtil.designToScreenX(Float.parseFloat(loc[0].trim()));
    locationY = (int) DimenUtil.designToScreenY(Float.parseFloat(loc[1].trim()));

  }

  public static void parseList(JSONArray arr, List<Micropost> microposts) {
    for (int i = 0; i < arr.size(); i++) {
      microposts.add(new Micropost(arr.getJSONObject(i)));
    }
  }
}
