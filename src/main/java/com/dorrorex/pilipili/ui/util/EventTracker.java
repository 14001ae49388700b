/*
 * Sends named analytics events, each made of an event name and, optionally, a map of string
 * parameters. The public track methods build that map for one screen action, and all of them go
 * through sendEventWithParams, which uses the call with parameters only when the map holds at
 * least one entry. Event names live in public static fields that are not final, so they can be
 * reassigned at run time.
 */
package com.dorrorex.pilipili.ui.util;

import android.content.Context;

import com.dorrorex.pilipili.core.CoreManager;

import java.util.HashMap;
import java.util.Map;

public class EventTracker {

    public static String registEvent = "regist";
    public static String skipRegisterEvent = "skip_register";

    /**
     * 发现视图点击事件
     */
    public static String discoverPageEvent = "discover_page";

    /**
     * Index order must match the tab positions passed to trackTabClick, and an index outside 0..3
     * throws ArrayIndexOutOfBoundsException. "topic_page" here is the same name as topicPageEvent,
     * so a click on tab 1 and a topic page entry are logged under one event name.
     */
    public static String[] tabPages = {
            "discover_page",
            "topic_page",
            "message_page",
            "user_page"
    };

    public static String addChannelEvent = "add_channel";
    public static String hotNewEvent = "hot_new";

    /**
     * 修改弹幕事件
     */
    public static String barrageSettingsEvent = "barrage_settings";

    public static String addFriendEvent = "add_friend";

    /**
     * 话题进入事件
     */
    public static String topicPageEvent = "topic_page";

    public static String takePicEvent = "take_pic";
    public static String takePicPathEvent = "take_pic_path";
    public static String reselectTopicEvent = "reselect_topic";
    public static String clickDetailEvent = "click_detail";
    public static String reportPiliEvent = "report_pili";

    public static String pushSwitchEntry = "push_switch_entry";
    public static String barrageSettingsEntry = "barrage_settings_entry";
    public static String pubPiliHistoryEntry = "pub_pili_history_entry";
    public static String addTopicEntry = "addtopic_entry";

    public static String commentItemClickEvent = "id_comment_item_click";

    public static void trackAddTopicEntry(Context context) {
        sendEvent(context, addTopicEntry);
    }

    public static void trackPubHistoryEntry(Context context) {
        sendEvent(context, pubPiliHistoryEntry);
    }

    public static void trackBarrageEntry(Context context) {
        sendEvent(context, barrageSettingsEntry);
    }

    public static void trackPushEntry(Context context) {
        sendEvent(context, pushSwitchEntry);
    }

    public static void trackTabClick(Context context, int index) {
        sendEvent(context, tabPages[index]);
    }

    public static void trackDiscoverPage(Context context, String page) {
        Map<String, String> m = new HashMap<>();
        m.put("type", page);
        sendEventWithParams(context, discoverPageEvent, m);
    }

    public static void trackRegister(Context context, boolean isSuccess, String errorString) {
        HashMap<String, String> m = new HashMap<>();
        // A success carries only the status; a failure also adds errorMsg, which may be null.
        if (isSuccess) {
            m.put("status", "注册成功");
        } else {
            m.put("status", "注册失败");
            m.put("errorMsg", errorString);
        }

        sendEventWithParams(context, registEvent, m);
    }

    public static void trackRegisterSuccess(Context context) {
        trackRegister(context, true, null);
    }

    public static void trackRegisterFail(Context context, String errorString) {
        trackRegister(context, false, errorString);
    }

    /**
     * The caller's map is passed on as is; a null or empty map sends the event without parameters.
     */
    public static void trackSkipRegister(Context context, Map<String, String> params) {
        sendEventWithParams(context, skipRegisterEvent, params);
    }

    public static void trackHotNewTab(Context context, boolean isHot) {
        Map<String, String> m = new HashMap<>();
        // true gives the hot label as the type and false gives the new label; HomeTabFragment
        // passes true only for page 0.
        if (isHot) {
            m.put("type", "最热");
        } else {
            m.put("type", "最新");
        }
        sendEventWithParams(context, hotNewEvent, m);
    }

    public static void trackAddChannel(Context context, String name, String description, String qq) {
        Map<String, String> m = new HashMap<>();
        m.put("name", name);
        m.put("des", description);
        m.put("qq", qq);
        // Besides the separate fields, descript joins all three with hyphens: name "Cats",
        // description "Pets" and qq "123" give "Cats-Pets-123", and a null part appears as "null".
        m.put("descript", name + "-" + description + "-" + qq);
        sendEventWithParams(context, addChannelEvent, m);
    }

    public static void trackBarrageSettings(Context context, String option) {
        Map<String, String> m = new HashMap<>();
        m.put("type", option);
        sendEventWithParams(context, barrageSettingsEvent, m);
    }

    public static void trackAddFriend(Context context) {
        sendEvent(context, addFriendEvent);
    }

    public static void trackTopicPage(Context context, String enterSource, String topicName) {
        Map<String, String> m = new HashMap<>();
        m.put("type", enterSource);
        m.put("topic_name", topicName);
        sendEventWithParams(context, topicPageEvent, m);
    }

    /**
     * Shares the topic page event name and is told apart from entries only by its type and by
     * having no topic_name.
     */
    public static void trackTopicRefresh(Context context) {
        HashMap<String, String> m = new HashMap<>();
        m.put("type", "刷新");
        sendEventWithParams(context, topicPageEvent, m);
    }

    public static void trackTakePic(Context context, String source) {
        HashMap<String, String> m = new HashMap<>();
        m.put("from", source);
        sendEventWithParams(context, takePicEvent, m);
    }

    /**
     * This method and trackTakePicPath log to the same event name and differ only in using the
     * status key or the path key.
     */
    public static void trackTakePicStatus(Context context, String status) {
        Map<String, String> m = new HashMap<>();
        m.put("status", status);
        sendEventWithParams(context, takePicPathEvent, m);
    }

    public static void trackTakePicPath(Context context, String picPath) {
        Map<String, String> m = new HashMap<>();
        m.put("path", picPath);
        sendEventWithParams(context, takePicPathEvent, m);
    }

    public static void trackReselectTopic(Context context) {
        sendEvent(context, reselectTopicEvent);
    }

    public static void trackClickDetail(Context context, String enterSource) {
        Map<String, String> m = new HashMap<>();
        m.put("type", enterSource);
        sendEventWithParams(context, clickDetailEvent, m);
    }

    public static void trackReportPili(Context context, String piliId, String piliCreatorName,
                                       String topicId, String topicName) {
        Map<String, String> m = new HashMap<>();
        // String.valueOf turns each null argument into the text "null", so every key is present.
        // The reporter name and id are added only while a user is signed in.
        m.put("id", String.valueOf(piliId));
        m.put("creator", String.valueOf(piliCreatorName));
        m.put("topic_id", String.valueOf(topicId));
        m.put("topic_name", String.valueOf(topicName));

        if (CoreManager.getInstance().getPassportManager().currentUser != null) {
            m.put("reporter", String.valueOf(CoreManager.getInstance().getPassportManager().currentUser.aliasName));
            m.put("reporter_id", String.valueOf(CoreManager.getInstance().getPassportManager().currentUser.id));
        }
        sendEventWithParams(context, reportPiliEvent, m);
    }

    public static void trackCommentClick(Context context) {
        sendEvent(context, commentItemClickEvent);
    }

    private static void sendEvent(Context context, String eventName) {
        // Passing a null map makes sendEventWithParams take its no-parameter branch.
        sendEventWithParams(context, eventName, null);
    }

    private static void sendEventWithParams(Context context, String eventName, Map<String, String> params) {
        // A null or empty map takes the second branch, which passes only the context and the event
        // name.
        if (params != null && params.size() > 0) {
            com.umeng.a.f.a(context, eventName, params);
        } else {
            com.umeng.a.f.b(context, eventName);
        }
    }

}
