/*
 * Parses push texts whose id starts with "test-v1-" into PushMessage objects, and maps each
 * message type to the Intent that opens it. The rest of the id picks a type from 1 to 7, while the
 * JSON payload supplies the texts, the hash and the flags. Any other id returns null, so
 * MessageStore drops the message unsaved. buildIntent later reads the same payload for target ids
 * and returns null for the types it gives no screen.
 */
package com.dorrorex.pilipili.core.message2;

import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.dorrorex.pilipili.R;
import com.dorrorex.pilipili.core.CoreManager;
import com.dorrorex.pilipili.core.model.UpdateInfo;
import com.dorrorex.pilipili.ui.activity.MainActivity;
import com.dorrorex.pilipili.ui.activity.PiliDetailActivity;
import com.dorrorex.pilipili.ui.activity.PiliListActivity;
import com.dorrorex.pilipili.ui.activity.UpdateActivity;
import com.dorrorex.pilipili.ui.util.Logger;

public class PushMessageParser implements MessageParser {

	@Override
	public PushMessage parse(Context context, String messageId,
			String payloadText) {
		PushMessage message = null;

		if (messageId.startsWith("test-v1-")) {
			message = new PushMessage();

			message.payload = JSONObject.parseObject(payloadText);
			JSONObject payload = message.payload;

			message.title = payload.getString("n_title");
			message.description = payload
					.getString("n_description");
			message.tip = payload.getString("n_tip");
			message.hash = payload.getString("msg_hash");

			// With no n_tip, the description serves as the notification tip.
			if (message.tip == null) {
				message.tip = message.description;
			}

			message.rawContent = payloadText;
			// Types follow the id prefix: showcomment 1, showpili 2, showtopic 3, update 4,
			// showbrowser 5, logout 6, showlike 7. Types 3, 4 and 5 default to special.
			if (messageId.startsWith("test-v1-showcomment")) {
				message.type = 1;
			} else if (messageId.startsWith("test-v1-showpili")) {
				message.type = 2;
			} else if (messageId.startsWith("test-v1-showtopic")) {
				message.type = 3;
				message.special = true;
			} else if (messageId.startsWith("test-v1-update")) {
				message.type = 4;
				message.special = true;
			} else if (messageId.startsWith("test-v1-showbrowser")) {
				message.type = 5;
				message.special = true;
			} else if (messageId.startsWith("test-v1-logout")) {
				message.type = 6;
			} else if (messageId.startsWith("test-v1-showlike")) {
				message.type = 7;
			} else {
				Logger.logWarn("invalid push message: " +
						messageId);
				Logger.logWarn("invalid push message: " +
						payloadText);
				return null;
			}

			// An explicit special key overrides the type's default in either direction.
			if (payload.containsKey("special")) {
				message.special = payload
						.getBooleanValue("special");
			}

			message.force = payload.getBooleanValue("force");
			message.immediate = payload.getBooleanValue("now");

			// A "-force" suffix forces the message even when the payload's force is false or
			// absent.
			if (messageId.endsWith("-force")) {
				message.force = true;
			}
		}

		return message;
	}

	@Override
	public Intent buildIntent(Context context, PushMessage
			message) {
		Intent intent = null;
		JSONObject payload = message.payload;

		switch (message.type) {
			// Logout acts at once and leaves the intent null, so MessageStore logs the message as
			// invalid after saving it.
			case 6:
				if (CoreManager.getInstance().getPassportManager().currentUser != null) {
					CoreManager.getInstance().getPassportManager()
							.logout(R.string.msg_push_logout);
				}
				break;
			case 1:
				intent = new Intent(context, PiliDetailActivity
						.class);
				intent.putExtra("PILI_ID",
						payload.getString("pili_id"));
				intent.putExtra("COMMENT_IDS",
						new String[] {payload
								.getString("micropost_id")});
				break;

			case 7:
				intent =
						new Intent(context, MainActivity.class);
				intent.putExtra("MESSAGE_TAB", true);
				break;

			case 2:
				intent = new Intent(context, PiliDetailActivity
						.class);
				intent.putExtra("PILI_ID",
						payload.getString("pili_id"));
				break;

			case 5:
				break;

			case 4:
				intent = new Intent(context, UpdateActivity
						.class);
				UpdateInfo updateInfo = new UpdateInfo(
						payload.getJSONObject("appinfo"));
				// appinfo is attached only when status is 0; otherwise UpdateActivity starts
				// without it.
				if (updateInfo.status == 0) {
					intent.putExtra("appinfo", updateInfo);
				}
				break;
			// This is the last case, so it needs no break.
			case 3:
				intent = new Intent(context, PiliListActivity
						.class);
				intent.putExtra("TOPIC_ID",
						payload.getString("topic_id"));
				intent.putExtra("TOPIC_TITLE",
						payload.getString("topic_title"));
			}

		return intent;
	}
}
