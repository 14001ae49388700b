package com.dorrorex.pilipili.core;

import android.app.Application;

import com.dorrorex.pilipili.core.api.ApiClient;
import com.dorrorex.pilipili.core.api2.AlbumManager;
import com.dorrorex.pilipili.core.api2.PassportManager;
import com.dorrorex.pilipili.core.api2.PiliActionManager;
import com.dorrorex.pilipili.core.api2.PilipiliContentManager;
import com.dorrorex.pilipili.core.message.LoginErrorHandler;
import com.dorrorex.pilipili.core.message.MessageDispatcher;
import com.dorrorex.pilipili.core.message2.MessageStore;
import com.dorrorex.pilipili.core.message2.MessageVersionFilter;
import com.dorrorex.pilipili.core.message2.PushMessageParser;
import com.dorrorex.pilipili.core.i.PersistenceManager;

//======================================================================================================================
//
//
//
//                                                  核心交互层的逻辑封装
//
//
//
//======================================================================================================================

/**
 * 程序的核心逻辑封装控制器，负责组装各个子系统。
 */
public class CoreManager {
    /** 唯一单例 **/
    private static CoreManager instance = null;
    public static CoreManager getInstance() {
        return instance;
    }
    public static void init(Application app) {
        instance = new CoreManager(app);
    }

    private MessageStore requestManager;

    private MessageDispatcher cacheManager;

    /** 静态的Key-Value应用级存储 **/
    private AppPrefs prefs;

    private PersistenceManager userSession;

    /** 在构造时启动的后台线程 **/
    private PilipiliContentManager syncThread;

    private PassportManager syncManager;

    /** 核心API请求处理器 **/
    private ApiClient apiClient;

    private AlbumManager messageStore;

    private PiliActionManager notifier;

    public CoreManager(Application app) {
        instance = this;

        prefs = new AppPrefs(app);
        userSession = new PersistenceManager(app);
        apiClient = new ApiClient(prefs);
        cacheManager = new MessageDispatcher(new LoginErrorHandler());

        requestManager = new MessageStore(prefs, cacheManager, app, new MessageVersionFilter(), new PushMessageParser());

        syncManager = new PassportManager(cacheManager, prefs);

        messageStore = new AlbumManager(app, cacheManager);

        syncThread = new PilipiliContentManager(this);
        syncThread.start();

        notifier = new PiliActionManager(cacheManager);
    }

    public void startup() {
        syncThread.quit();
        syncThread.release();
        userSession.close();
    }

    public PersistenceManager getUserSession() {
        return userSession;
    }

    public MessageStore getRequestManager() {
        return requestManager;
    }

    public ApiClient getApiClient() {
        return apiClient;
    }

    public MessageDispatcher getCacheManager() {
        return cacheManager;
    }

    public AppPrefs getPrefs() {
        return prefs;
    }

    public PassportManager getSyncManager() {
        return syncManager;
    }

    public AlbumManager getMessageStore() {
        return messageStore;
    }

    public PilipiliContentManager getSyncThread() {
        return syncThread;
    }

    public PiliActionManager getNotifier() {
        return notifier;
    }
}
