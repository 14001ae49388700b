/*
 * Stores push messages in an SQLite table in the cache directory, tracks the unread count and the
 * red-dot flag, and shows or cancels notifications. handlePush is the entry point: the parser
 * turns raw text into a PushMessage, and saveMessage inserts it and raises events. The force flag
 * or the filter then decides whether to open an activity or call showNotification. markRead and
 * deactivate later lower the count and clear the red dot, and each sends its event through the
 * dispatcher under EVENT_GROUP. unreadCount, listening and the notification id counter are plain
 * fields shared by these methods, with no locking.
 */
package com.dorrorex.pilipili.core.message2;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;

import com.dorrorex.pilipili.PiliApplication;
import com.dorrorex.pilipili.R;
import com.dorrorex.pilipili.core.AppPrefs;
import com.dorrorex.pilipili.core.CoreManager;
import com.dorrorex.pilipili.core.message.MessageDispatcher;
import com.dorrorex.pilipili.core.j.ActivityUtils;
import com.dorrorex.pilipili.core.j.IoUtils;
import com.dorrorex.pilipili.ui.util.Logger;
import com.dorrorex.pilipili.core.message.ErrorCodes;

import java.io.File;
import java.util.Date;
import java.util.List;

public class MessageStore {

	private static final String DB_NAME = "msg.db";

	/**
	 * 通知编号的最小值。
	 */
	public int notificationIdMin = 100;

	/**
	 * 通知编号的最大值。
	 */
	public int notificationIdMax = 104;

	/**
	 * 类型值：事件组。
	 */
	public static final int EVENT_GROUP = 710;

	private static final String VALUE_FALSE = "0";
	private static final String VALUE_TRUE = "1";
	 /**
	  * Because hash is unique, inserting a message whose hash is already stored fails. SQLite
	  * fills receivetime with local time.
	  */
	 private String CREATE_TABLE_SQL =
	 "CREATE TABLE IF NOT EXISTS messages(id integer primary key AUTOINCREMENT NOT NULL,"
	 + "title text,"
	 + "tip text," + "description text," + "content text,"
	 + "img text," + "type integer,"
	 + "version integer," + "force integer default 0,"
	 + "read integer default 0," + "pushed integer default 0,"
	 + "nowpushed integer default 0,"
	 + "hash text unique,"
	 + "receivetime timestamp not null default (datetime('now', 'localtime')));";


	private SQLiteDatabase database;
	/**
	 * PushMessage(Cursor) reads these columns back by name, so every column it looks up must stay
	 * in this list.
	 */
	private String COLUMNS = "id,description,content,type,read,hash";

	private MessageFilter filter;
	private MessageParser parser;

	/**
	 * 未读消息数。
	 */
	public int unreadCount = 0;

	/**
	 * 是否显示新消息红点。
	 */
	public boolean listening = false;

	/**
	 * 下次的通知编号。
	 */
	public int nextNotificationId = 100;

	/**
	 * 上次带声音或振动提醒的时间。
	 */
	public Date lastNotifyTime = null;

	private MessageDispatcher eventDispatcher;

	public MessageStore(AppPrefs prefs, MessageDispatcher
			eventDispatcher, Context context, MessageFilter
			filter, MessageParser parser) {
		this.filter = filter;
		this.parser = parser;
		this.eventDispatcher = eventDispatcher;

		String dir = context.getCacheDir().getAbsolutePath() + "/";
		File file = new File(dir, DB_NAME);
		// A database from a prefs version below 1028 is deleted and the version is marked
		// upgraded, so the file below is rebuilt with the current table layout.
		if (prefs.getMsgDbVersion() < 1028) {
			file.delete();
			prefs.markMsgDbUpgraded();
		}

		Logger.logVerbose("init database");
		// The table is created only for a new file; an existing file is opened as is.
		if (!file.exists()) {
			Logger.logVerbose("database not exist, now create it");
			this.database = SQLiteDatabase.openOrCreateDatabase(file, null);
			Logger.logVerbose("create table");
			this.database.execSQL(CREATE_TABLE_SQL);
		} else {
			this.database = SQLiteDatabase.openOrCreateDatabase(file, null);
		}

		// The count and the red-dot state are restored from the database and prefs, so both
		// survive a restart.
		this.refreshUnreadCount();
		this.listening = CoreManager.getInstance().getPrefs()
				.isLastRedPointStatus();
	}

	/**
	 * Recounts the rows with read=0; unreadCount stays unchanged if the query returns no row.
	 */
	public void refreshUnreadCount() {
		Cursor cursor = this.database.rawQuery(
				"select count(*) from messages where read=0",
				new String[] {});
		if (cursor.moveToNext()) {
			this.unreadCount = cursor.getInt(0);
		}
		cursor.close();
	}

	// 解析并保存推送消息，然后按需直接打开界面或显示通知。
	public void handlePush(Context context, String messageId, String
			payload) {
		PushMessage message = this.parser.parse(context, messageId,
				payload);
		if (message == null) {
			return;
		}

		Logger.logError("receive message: " + payload);

		// The message is saved before filtering, so every parsed message is stored even if it is
		// never shown.
		this.saveMessage(message);

		// Forced messages skip the filter; any other message is shown only when the filter
		// matches.
		if (message.force || this.filter.matches(message)) {
			Intent intent = this.parser.buildIntent(context, message);

			// A null intent ends handling here, after the message is already saved;
			// PushMessageParser returns null for logout and for type 5.
			if (intent == null) {
				Logger.logWarn("invalid push message: " +
						messageId);
				Logger.logWarn("invalid push message: " +
						payload);
				return;
			}

			// markReadFromIntent reads this extra back to mark the message read.
			// FLAG_ACTIVITY_NEW_TASK is required to start an activity from a non-Activity context.
			intent.putExtra("msg_hash", message.hash);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			if (message.force) {
				context.startActivity(intent);
			} else {
				this.showNotification(context, message,
						intent);
			}
		}
	}

	/**
	 * Any insert failure, including a duplicate hash, is caught and logged, and unreadCount and
	 * the events are then left untouched.
	 */
	public void saveMessage(PushMessage message) {
		try {
			this.database.execSQL(
					"insert into messages (title,tip,description,content,type,version,"
							+
							"force,read,pushed,nowpushed,hash) " +
							"values (?,?,?,?,?,?,?,?,?,?,?)",
					new String[] {message.title, message.tip,
							message.description, message.rawContent,
							String.valueOf(message.type),
							String.valueOf(message.version),
							message.force ? VALUE_TRUE :
									VALUE_FALSE,
							message.read ? VALUE_TRUE :
									VALUE_FALSE,
							message.pushed ? VALUE_TRUE :
									VALUE_FALSE,
							message.immediate ? VALUE_TRUE :
									VALUE_FALSE,
							message.hash});
			// rawContent is cleared only after a successful insert; the parsed payload stays on
			// the object.
			message.rawContent = null;

			// The count is raised in memory rather than queried again.
			this.unreadCount++;

			// RED_POINT is sent only when the red dot first turns on, while MESSAGE_RECEIVED is sent
			// for every saved message.
			if (!this.listening) {
				this.listening = true;
				CoreManager.getInstance().getPrefs()
						.setLastRedPointStatus(true);
				this.eventDispatcher.dispatch(EVENT_GROUP,
						ErrorCodes.RED_POINT, 1, 0);
			}
			this.eventDispatcher.dispatch(EVENT_GROUP,
					ErrorCodes.MESSAGE_RECEIVED,
					message.type, this.unreadCount, message);
		} catch (Exception exception) {
			Logger.logInfo("insert message to sqlite failed");
			exception.printStackTrace();
		}
	}

	public void showNotification(Context context, PushMessage
			message, Intent intent) {
		// Set to 1 when the top activity on the app stack is not in the foreground. It stays 0 on
		// an empty stack or if the check throws.
		int isAppBackground = 0;
		if (PiliApplication.activityStack.size() > 0) {
			try {
				isAppBackground = !ActivityUtils
						.isForeground(PiliApplication.activityStack.peek()) ? 1 : 0;
			} catch (Exception exception) {
				exception.printStackTrace();
			}
		}
		NotificationManager notificationManager =
				(NotificationManager) context
						.getSystemService(Context.NOTIFICATION_SERVICE);

		Notification notification = new Notification();
		notification.icon = R.drawable.notify_tip;
		notification.largeIcon = ((BitmapDrawable) context
				.getResources().getDrawable(R.drawable.ic_launcher)).
				getBitmap();
		// The ticker shows the title while the app is in the background and the tip while it is in
		// the foreground.
		notification.tickerText = (isAppBackground != 0 ?
				message.title : message.tip);
		notification.flags |= Notification.FLAG_AUTO_CANCEL;

		Date currentTime = new Date();
		// Sound and vibration are added at most once per 180000 ms, which is three minutes. For
		// example, a second message 60 s after the last alert gets only lights. lastNotifyTime
		// moves only when this branch runs.
		boolean shouldNotify = this.lastNotifyTime == null ||
				currentTime.getTime() - this.lastNotifyTime.getTime() >
						180000L;
		if (shouldNotify) {
			if (CoreManager.getInstance().getPrefs()
					.isPushWithSound()) {
				notification.defaults |=
						Notification.DEFAULT_SOUND;
			}
			if (CoreManager.getInstance().getPrefs()
					.isPushWithVibrate()) {
				notification.defaults |=
						Notification.DEFAULT_VIBRATE;
			}
			this.lastNotifyTime = currentTime;
		}
		// Lights are added to every notification, whether or not sound and vibration were.
		notification.defaults |= Notification.DEFAULT_LIGHTS;

		int notificationId;
		// Special messages get a random id, so they do not reuse the cycling slots. Normal
		// messages cycle through min..max: with 100..104 the ids run 100, 101, 102, 103, 104 and
		// then back to 100, so at most five normal notifications exist at once.
		if (message.special) {
			notificationId = (int) (Math.random() * Integer.MAX_VALUE);
		} else {
			notificationId = this.nextNotificationId++;
			if (this.nextNotificationId > this.notificationIdMax) {
				this.nextNotificationId =
						this.notificationIdMin;
			}
		}

		// showNotification repeats the force check, so a direct caller passing a forced message
		// opens the activity instead of posting a notification.
		if (message.force) {
			context.startActivity(intent);
		} else {
			// The notification id doubles as the PendingIntent request code, so each slot has its
			// own pending intent. FLAG_UPDATE_CURRENT replaces the extras when a slot is reused.
			PendingIntent contentIntent =
					PendingIntent.getActivity(context,
							notificationId, intent,
							PendingIntent.FLAG_UPDATE_CURRENT);
			notification.setLatestEventInfo(context,
					message.title, message.description,
					contentIntent);
			// In the foreground every message is posted; in the background only special ones are.
			if (isAppBackground == 0) {
				if (!message.special) {
					// nextNotificationId - 1, wrapped to the max, is the id just assigned. For
					// example, id 104 moves next to 100, and 100 - 1 < 100 selects 104. Cancelling
					// that id first removes an older notification in the same slot.
					notificationManager.cancel(this.nextNotificationId - 1 >= this.notificationIdMin ? this.nextNotificationId - 1 : this.notificationIdMax);
				}
				notificationManager.notify(notificationId,
						notification);
			} else if (message.special) {
				notificationManager.notify(notificationId,
						notification);
			}
		}
	}

	/**
	 * Appends up to 30 rows of type 1 or 7, newest first, to entities and returns how many it
	 * added; entities is not cleared. Pass a lastId of 0 or less for the first page, and the
	 * smallest id already loaded for the next page. For example, lastId 71 returns ids below 71.
	 */
	public int loadMessages(List<PushMessage> entities,
							int lastId) {
		Cursor cursor = null;
		int count = 0;
		try {
			if (lastId > 0) {
				cursor = this.database
						.rawQuery(
								"select " + this.COLUMNS +
										" from messages where (type=1 or type=7)"
										+ " and id<? order by id desc limit 30",
								new String[] {String.valueOf(lastId)});
			} else {
				cursor = this.database.rawQuery(
						"select " + this.COLUMNS +
								" from messages where type=1 or type=7"
								+ " order by id desc limit 30",
						new String[] {});
			}
			while (cursor.moveToNext()) {
				count++;
				entities.add(new PushMessage(cursor));
			}
		} finally {
			// The cursor is closed in finally even when the query or PushMessage construction
			// throws; it may be null if the query itself failed.
			IoUtils.closeQuietly(cursor);
		}
		return count;
	}

	/**
	 * A null hash does nothing. Since hash is unique, at most one row changes. The update matches
	 * by hash whatever the row's read state, so the count is clamped at zero.
	 */
	public void markRead(String hash) {
		if (hash != null) {
			ContentValues values = new ContentValues();
			values.put("read", VALUE_TRUE);

			int affectedRows = this.database.update(
					"messages", values, "hash=?",
					new String[] {hash});

			if (affectedRows > 0) {
				this.unreadCount -= affectedRows;
				if (this.unreadCount < 0) {
					this.unreadCount = 0;
				}
				this.eventDispatcher.dispatch(EVENT_GROUP,
						ErrorCodes.MESSAGE_READ, 0,
						this.unreadCount, hash);
			}
		}
	}

	public void markReadFromIntent(Intent intent) {
		this.markRead(intent.getStringExtra("msg_hash"));
	}

	/**
	 * Only a true-to-false change saves the flag to prefs and sends RED_POINT with 0.
	 */
	public void deactivate() {
		if (this.listening) {
			this.listening = false;
			CoreManager.getInstance().getPrefs()
					.setLastRedPointStatus(false);
			this.eventDispatcher.dispatch(EVENT_GROUP,
					ErrorCodes.RED_POINT, 0, 0);
		}
	}

	/**
	 * Cancels only the cycling ids from min to max inclusive (100 to 104 by default). The random
	 * ids of special messages are not cleared here.
	 */
	public void cancelAllNotifications(Context context) {
		NotificationManager notificationManager =
				(NotificationManager) context
						.getSystemService(Context.NOTIFICATION_SERVICE);

		for (int i = this.notificationIdMin; i <=
				this.notificationIdMax; i++) {
			notificationManager.cancel(i);
		}
	}
}
