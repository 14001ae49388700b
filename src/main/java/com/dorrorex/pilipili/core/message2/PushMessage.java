/*
 * Holds one push message. PushMessageParser fills it from a JSON payload, and
 * MessageStore.loadMessages rebuilds it from a database row. The cursor constructor reads only id,
 * description, content, type, read and hash, parsing content back into the payload JSON. Every
 * other field keeps its default.
 */
package com.dorrorex.pilipili.core.message2;

import android.database.Cursor;

import com.alibaba.fastjson.JSONObject;

import java.util.Date;

/**
 * 推送消息对象。
 */
public class PushMessage {

	/**
	 * 消息的哈希值，用于标记已读。
	 */
	public String hash = null;

	/**
	 * 消息内容。
	 */
	public JSONObject payload = null;

	/**
	 * 为真时通知使用随机编号，且不取消之前的通知。
	 */
	public boolean special = false;

	/**
	 * 存储在数据库中的 ID 值。
	 */
	public int messageId;

	/**
	 * 消息内容。
	 */
	public String description;

	/**
	 * 消息类型。
	 */
	public int type;

	/**
	 * 通知的提示文字。
	 */
	public String tip;

	/**
	 * 在抽屉中显示的大标题。
	 */
	public String title;

	/**
	 * 消息体原文，保存到数据库后清空。
	 */
	public String rawContent;

	/**
	 * 是否已读。
	 */
	public boolean read;

	/**
	 * 接收时间。
	 */
	public Date receiveTime;

	/**
	 * 是否已推送。
	 */
	public boolean pushed;

	/**
	 * 消息版本号。
	 */
	public int version;

	/**
	 * 消息中的 now 字段。
	 */
	public boolean immediate;

	/**
	 * 为真时直接打开界面，而不显示通知。
	 */
	public boolean force;

	public PushMessage() {
	}

	/**
	 * The cursor must include every column named here, as MessageStore's COLUMNS does; a missing
	 * column gives index -1 and the read fails.
	 */
	public PushMessage(Cursor cursor) {
		this.messageId = cursor.getInt(cursor.getColumnIndex("id"));
		this.description = cursor.getString(cursor
				.getColumnIndex("description"));
		this.payload = JSONObject.parseObject(cursor.getString(cursor
				.getColumnIndex("content")));
		this.type = cursor.getInt(cursor.getColumnIndex("type"));
		this.read = cursor.getInt(cursor.getColumnIndex("read")) != 0;
		this.hash = cursor.getString(cursor.getColumnIndex("hash"));
	}
}
