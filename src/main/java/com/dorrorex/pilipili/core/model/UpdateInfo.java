/*
 * Holds an update description read from a JSON object.
 */
package com.dorrorex.pilipili.core.model;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

public class UpdateInfo implements Serializable {

    public int    status;
    public String version;
    public int    versionCode;
    public String downloadUrl;
    public String description;
    public String updateNote;

    public UpdateInfo() {}

    public UpdateInfo(JSONObject obj) {
        // status and versioncode are unboxed from getInteger, so a missing key for either throws
        // NullPointerException; the string fields just stay null.
        status = obj.getInteger("status");
        version = obj.getString("version");
        versionCode = obj.getInteger("versioncode");
        downloadUrl = obj.getString("download_url");
        description = obj.getString("description");
        updateNote = obj.getString("update");
    }

}
