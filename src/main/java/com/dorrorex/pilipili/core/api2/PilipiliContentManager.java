/*
 * Owns the paged lists of hottest, latest, topic and user pictures and the list of topics, and
 * routes their loading through messages that handleMessage receives. Each refresh or load-more
 * method drops pending messages of its kind and posts a new one. Its arg1 is 1 for load more and 0
 * for refresh, and handleMessage calls the matching ListRequest with it. The fixed lists load
 * their cache at construction. Topic lists are created lazily per topic id and kept in
 * topicLoaders. prependPili inserts a new pili into a list under that list's lock.
 */
package com.dorrorex.pilipili.core.api2;

import android.os.Message;

import com.dorrorex.pilipili.core.CoreManager;
import com.dorrorex.pilipili.core.Logger;
import com.dorrorex.pilipili.core.model.Picture;
import com.dorrorex.pilipili.core.model.Topic;
import com.dorrorex.pilipili.core.request.CursorPage;
import com.dorrorex.pilipili.core.request.ListRequest;
import com.dorrorex.pilipili.core.request.NumberPage;
import com.dorrorex.pilipili.core.request.WorkerThread;
import com.dorrorex.pilipili.core.message.ErrorCodes;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class PilipiliContentManager extends WorkerThread {

    public static final String TAG = "PilipiliContentManager";

    public static final int moduleId = 1100;

    /**
     * The MSG_ values only pick a branch in handleMessage; the ErrorCodes values given to each
     * loader are separate.
     */
    public final static int MSG_HOTEST = 11010001;
    public final static int MSG_LATEST = 11010002;
    public final static int MSG_TOPICS = 11020001;
    public final static int MSG_USER_PILIS = 11030001;

    public static final int MSG_TOPIC_PILIS = 12010000;

    public static final String HOTEST_URL = "http://api.photo-app.example/index/hotest.json?";
    public static final String LATEST_URL = "http://api.photo-app.example/index/latest.json?";
    public static final String TOPICS_URL = "http://api.photo-app.example/index/gettopics.json?";
    public static final String USER_PILIS_URL = "http://api.photo-app.example/index/userpili.json?";
    /**
     * The hottest list uses NumberPage keys; the latest, topic and user lists use CursorPage.
     */
    public final ListRequest<Picture> hotestList = new HotestPiliLoader(this, moduleId, ErrorCodes.HOTEST_LIST, new NumberPage(), 20);
    public final ListRequest<Picture> latestList = new LatestPiliLoader(this, moduleId, ErrorCodes.LATEST_LIST,new CursorPage(),10);

    public final ListRequest<Topic> topicList = new TopicListRequest(this, moduleId, ErrorCodes.TOPIC_LIST, new CursorPage(), 20);

    public final ListRequest<Picture> userPiliList = new UserPiliListRequest(this, moduleId, ErrorCodes.USER_PILI_LIST, new CursorPage(), 10);
    /**
     * Holds one loader per topic id. getTopicLoader is the only method that adds to it, and
     * nothing here removes an entry.
     */
    public final Map<String, TopicPiliListRequest> topicLoaders = new HashMap<String, TopicPiliListRequest>();

    public PilipiliContentManager(CoreManager core) {
        super(core.getMessageDispatcher(), moduleId, TAG);
        // Cached pages are loaded once here, before any refresh message is handled.
        hotestList.loadCache();
        latestList.loadCache();
        topicList.loadCache();
        userPiliList.loadCache();
    }

    @Override
    public boolean handleMessage(Message msg) {
        Logger.logVerbose(TAG, "handleMessage: " + msg);
        switch (msg.what) {
            case MSG_HOTEST:
                // arg1 of 1 means load more; any other value refreshes.
                if (msg.arg1 == 1) {
                    hotestList.loadMore();
                } else {
                    hotestList.refresh();
                }
                return true;
            case MSG_LATEST:
                if (msg.arg1 == 1) {
                    latestList.loadMore();
                } else {
                    latestList.refresh();
                }
                break;
            case MSG_TOPICS:
                if (msg.arg1 == 1) {
                    topicList.loadMore();
                } else {
                    topicList.refresh();
                }
                return true;
            case MSG_USER_PILIS:
                if (msg.arg1 == 1) {
                    userPiliList.loadMore();
                } else {
                    userPiliList.refresh();
                }
                break;
            case MSG_TOPIC_PILIS:
                // msg.obj is the one-element array built by refreshTopicPilis or
                // loadMoreTopicPilis, holding the topic id.
                String topic_id = (String) (((Object[]) msg.obj)[0]);
                if (msg.arg1 == 1) {
                    getTopicLoader(topic_id).loadMore();
                } else {
                    getTopicLoader(topic_id).refresh();
                }
                return true;
        }
        return false;
    }

    /**
     * Synchronized so two calls for the same new id share one loader. A new loader loads its cache
     * before it is stored and returned.
     */
    public synchronized TopicPiliListRequest getTopicLoader(String topic_id) {
        TopicPiliListRequest loader = topicLoaders.get(topic_id);
        if (loader == null) {
            loader = new TopicPiliListRequest(topic_id);
            loader.loadCache();
            topicLoaders.put(topic_id, loader);
        }
        return loader;
    }

    public void refreshHotest() {
        // Removing queued messages first collapses repeated calls into one, so a pending load-more
        // is dropped when a refresh is asked, and the reverse.
        removeMessages(MSG_HOTEST);
        sendMessage(MSG_HOTEST, 0, 0);
    }

    public void loadMoreHotest() {
        removeMessages(MSG_HOTEST);
        sendMessage(MSG_HOTEST, 1, 0);
    }

    public void refreshLatest() {
        removeMessages(MSG_LATEST);
        sendMessage(MSG_LATEST, 0, 0);
    }


    public void loadMoreLatest() {
        removeMessages(MSG_LATEST);
        sendMessage(MSG_LATEST, 1, 0);
    }

    public void refreshTopics() {
        removeMessages(MSG_TOPICS);
        sendMessage(MSG_TOPICS, 0, 0);
    }

    public void loadMoreTopics() {
        removeMessages(MSG_TOPICS);
        sendMessage(MSG_TOPICS, 1, 0);
    }

    public void refreshTopicPilis(String topicId) {
        // All topics share MSG_TOPIC_PILIS, so this also drops a queued request for a different
        // topic.
        removeMessages(MSG_TOPIC_PILIS);
        sendMessage(MSG_TOPIC_PILIS, 0, 0, new Object[]{topicId});
    }

    public void loadMoreTopicPilis(String topicId) {
        // The same all-topic removal as in refreshTopicPilis applies here.
        removeMessages(MSG_TOPIC_PILIS);
        sendMessage(MSG_TOPIC_PILIS, 1, 0, new Object[]{topicId});
    }

    public void refreshUserPilis() {
        removeMessages(MSG_USER_PILIS);
        sendMessage(MSG_USER_PILIS, 0, 0);
    }

    public void loadMoreUserPilis() {
        removeMessages(MSG_USER_PILIS);
        sendMessage(MSG_USER_PILIS, 1, 0);
    }

    // Puts a newly published pili at the head of its topic's list, or of the latest list
    public void prependPili(Picture pili, String topicId) {
        // A topic whose loader was never created falls back to latestList.
        ListRequest<Picture> loader = topicLoaders.get(topicId);
        if (loader == null)
            loader = latestList;
        // The insert and the new lastUpdated change together under loader.lock.
        synchronized (loader.lock) {
            loader.items.add(0, pili);
            loader.lastUpdated = new Date();
        }
    }
}
