/*
 * Keeps the app's persistent settings in two private SharedPreferences files opened once in the
 * constructor: a main file read and written through fixed keys here, and a cache file that is only
 * handed out to callers. The main file holds the signed-in user profile, a comma-joined comment
 * history, push and first-run flags and a message database version. Every write goes through
 * apply(), so later reads see a value at once while the disk write happens in the background. It
 * also creates the app folders on external storage and starts update checks, with
 * UpdateEventHandler handling the reply.
 */
package com.dorrorex.pilipili.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.TextUtils;

import com.dorrorex.pilipili.PiliApplication;
import com.dorrorex.pilipili.core.model.UserProfile;

import java.io.File;

public class AppPrefs {
    private Context context;

    private SharedPreferences mainPrefs;
    private SharedPreferences cachePrefs;
    private final String mainPrefsName = "g";
    private final String cachePrefsName = "c";

    public AppPrefs(Context context){
        this.context = context;
        this.mainPrefs = context.getSharedPreferences(mainPrefsName, Context.MODE_PRIVATE);
        this.cachePrefs = context.getSharedPreferences(cachePrefsName, Context.MODE_PRIVATE);
    }

    public SharedPreferences getMainPrefs() {
        return mainPrefs;
    }

    public SharedPreferences getCachePrefs() {
        return cachePrefs;
    }


    /**
     * Returns null when user_id is missing or empty, so an empty id means nobody is signed in;
     * otherwise the other three fields fall back to defaults, and the name field takes
     * PiliApplication.deviceId when user_deviceid was never stored.
     */
    public UserProfile getUser() {
        UserProfile p = new UserProfile();
        p.id = mainPrefs.getString("user_id", "");
        if (p.id.equals("")) {
            p = null;
        } else {
            p.aliasName = mainPrefs.getString("user_name", "游客");
            p.name = mainPrefs.getString("user_deviceid", PiliApplication.deviceId);
            p.headImageUrl = mainPrefs.getString("user_headicon", "http://cdn.clipshare.example/头像-14020352113226758.jpg");
        }
        return p;
    }

    /**
     * Passing null removes all four user keys, after which getUser returns null; a profile whose
     * id is empty is still written but also reads back as null.
     */
    public void saveUser(UserProfile p) {
        if (p != null) {
            mainPrefs.edit()
                    .putString("user_id", p.id)
                    .putString("user_name", p.aliasName)
                    .putString("user_deviceid", p.name)
                    .putString("user_headicon", p.headImageUrl)
                    .apply();
        } else {
            mainPrefs.edit()
                    .remove("user_id")
                    .remove("user_name")
                    .remove("user_deviceid")
                    .remove("user_headicon")
                    .apply();
        }
    }

    /**
     * Ignores null or empty input; the first entry is stored bare and later ones get a comma in
     * front, e.g. stored "a" plus "b" becomes "a,b".
     */
    public void addComment(String content){
        if(!TextUtils.isEmpty(content)){
            String comment = mainPrefs.getString("comments", "");
            if(!TextUtils.isEmpty(comment)){
                comment += "," + content;
            }else{
                comment = content;
            }
            mainPrefs.edit().putString("comments", comment).apply();
        }
    }

    /**
     * Appends every element in order with a single apply() at the end, and unlike addComment it
     * does not skip empty elements, e.g. stored "a" plus ("x","") becomes "a,x,", which
     * getComments reads back as ["a","x"] because split drops trailing empty parts.
     */
    public void addComments(String ...content){
        if(content != null && content.length > 0){
            String comment = mainPrefs.getString("comments", "");
            for(String s : content){
                if(!TextUtils.isEmpty(comment)){
                    comment += "," + s;
                }else{
                    comment = s;
                }
            }
            mainPrefs.edit().putString("comments", comment).apply();
        }
    }

    /**
     * Returns null rather than an empty array when nothing is stored, and any comma inside a
     * stored entry splits it into separate items here.
     */
    public String[] getComments(){
        String comment = mainPrefs.getString("comments", "");
        if(TextUtils.isEmpty(comment)){
            return null;
        }else{
            return comment.split(",");
        }
    }

    public boolean isPushWithSound() {
        return mainPrefs.getBoolean("push_with_sound", true);
    }

    public void setPushWithSound(boolean type) {
        mainPrefs.edit().putBoolean("push_with_sound", type).apply();
    }

    public boolean isPushWithVibrate() {
        return mainPrefs.getBoolean("push_with_vibrate", true);
    }

    public void setPushWithVibrate(boolean type) {
        mainPrefs.edit().putBoolean("push_with_vibrate", type).apply();
    }

    public boolean isGuestEntry() {
        return mainPrefs.getBoolean("guest_entry", false);
    }

    public void setGuestEntry(boolean value) {
        mainPrefs.edit().putBoolean("guest_entry", value).apply();
    }

    public boolean isFirstRun() {
        return mainPrefs.getBoolean("first_run", true);
    }

    public void markFirstRunDone() {
        mainPrefs.edit().putBoolean("first_run", false).apply();
    }

    public boolean isFirstRunShowIntro() {
        return mainPrefs.getBoolean("first_run_show_intro", true);
    }

    public void markFirstRunShowIntroDone() {
        mainPrefs.edit().putBoolean("first_run_show_intro", false).apply();
    }

    public boolean isNeedShowLogin() {
        return mainPrefs.getBoolean("need_show_login", false);
    }

    public void setNeedShowLogin(boolean tag) {
        mainPrefs.edit().putBoolean("need_show_login", tag).apply();
    }

    /**
     * Reads 0 when the value was never set.
     */
    public int getAcceptOthersMsg() {
        return mainPrefs.getInt("accept_others_msg", 0);
    }

    public void setAcceptOthersMsg(int type) {
        mainPrefs.edit().putInt("accept_others_msg", type).apply();
    }

    public boolean isLastRedPointStatus() {
        return mainPrefs.getBoolean("last_red_point_status", false);
    }

    public void setLastRedPointStatus(boolean isVis) {
        mainPrefs.edit().putBoolean("last_red_point_status", isVis).apply();
    }

    /**
     * Uses the Pilipili folder under the external storage root and creates it if absent; mkdirs
     * also creates any missing parent folders.
     */
    public File getPilipiliDir() {
        String pathName = Environment.getExternalStorageDirectory().toString()
                + "/Pilipili";
        File dir = new File(pathName);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * Works like getPilipiliDir but for its Temp subfolder, and mkdirs creates the Pilipili parent
     * too when getPilipiliDir has not run yet.
     */
    public File getTempDir() {
        String pathName = Environment.getExternalStorageDirectory().toString()
                + "/Pilipili/Temp";
        File dir = new File(pathName);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * 获取当前消息类型数据库版本
     */
    public int getMsgDbVersion() {
        return mainPrefs.getInt("msg_db_version", 0);
    }

    /**
     * 标记消息类型已经升级到最新版本
     */
    public void markMsgDbUpgraded() {
        // Writes the fixed value 1038, so getMsgDbVersion returns 0 before the first call and 1038
        // after it.
        mainPrefs.edit().putInt("msg_db_version", 1038).apply();
    }

    /**
     * Passes 0 as the message resource, so an error reply never shows a toast.
     */
    public void checkUpdate(Context context) {
        checkUpdateWithMessage(context, 0);
    }

    /**
     * Reads the installed versionCode and passes it to PassportManager.updateApp together with an
     * UpdateEventHandler that receives the reply; if the package lookup fails, the stack trace is
     * printed and no check is made.
     */
    public void checkUpdateWithMessage(Context context, int messageRes) {
        PackageManager manager = context.getPackageManager();
        try {
            int versionCode = manager.getPackageInfo(context.getPackageName(), 0).versionCode;
            CoreManager.getInstance().getPassportManager().updateApp(new UpdateEventHandler(this, context, messageRes),
                    versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}
