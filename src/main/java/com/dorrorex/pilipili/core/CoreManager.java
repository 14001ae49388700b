/*
 * Builds one instance of each core subsystem, exposes them through getters, and keeps a static
 * reference set by init so any code can reach them through getInstance. The constructor wires
 * shared dependencies in order: AppPrefs first, because the API client, message store and passport
 * manager take it, then the dispatcher that several managers are given. The content manager is
 * started during construction and is stopped through shutdown, which also closes the persistence
 * manager.
 */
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
    /**
     * Returns null until init or the constructor has run.
     */
    public static CoreManager getInstance() {
        return instance;
    }
    public static void init(Application app) {
        instance = new CoreManager(app);
    }

    private MessageStore messageStore;

    private MessageDispatcher messageDispatcher;

    /** 静态的Key-Value应用级存储 **/
    private AppPrefs prefs;

    private PersistenceManager persistenceManager;

    /** 在构造时启动的后台线程 **/
    private PilipiliContentManager contentManager;

    private PassportManager passportManager;

    /** 核心API请求处理器 **/
    private ApiClient apiClient;

    private AlbumManager albumManager;

    private PiliActionManager actionManager;

    public CoreManager(Application app) {
        // Set before any subsystem is built, so getInstance already returns this object while the
        // subsystems below are being constructed.
        instance = this;

        prefs = new AppPrefs(app);
        persistenceManager = new PersistenceManager(app);
        apiClient = new ApiClient(prefs);
        messageDispatcher = new MessageDispatcher(new LoginErrorHandler());

        messageStore = new MessageStore(prefs, messageDispatcher, app, new MessageVersionFilter(), new PushMessageParser());

        passportManager = new PassportManager(messageDispatcher, prefs);

        albumManager = new AlbumManager(app, messageDispatcher);

        contentManager = new PilipiliContentManager(this);
        // Started before actionManager is assigned, so getActionManager returns null to anything
        // that calls it before the constructor finishes.
        contentManager.start();

        actionManager = new PiliActionManager(messageDispatcher);
    }

    /**
     * Stops the content manager with quit and then release, then closes the persistence manager;
     * the other subsystems are left untouched and instance still points to this object.
     */
    public void shutdown() {
        contentManager.quit();
        contentManager.release();
        persistenceManager.close();
    }

    public PersistenceManager getPersistenceManager() {
        return persistenceManager;
    }

    public MessageStore getMessageStore() {
        return messageStore;
    }

    public ApiClient getApiClient() {
        return apiClient;
    }

    public MessageDispatcher getMessageDispatcher() {
        return messageDispatcher;
    }

    public AppPrefs getPrefs() {
        return prefs;
    }

    public PassportManager getPassportManager() {
        return passportManager;
    }

    public AlbumManager getAlbumManager() {
        return albumManager;
    }

    public PilipiliContentManager getContentManager() {
        return contentManager;
    }

    public PiliActionManager getActionManager() {
        return actionManager;
    }
}
