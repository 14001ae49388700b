package com.dorrorex.pilipili.core.message2;

import com.dorrorex.pilipili.core.CoreManager;

/**
 * 根据消息中的 anyway、filterVersion、isauthor 字段以及用户设置，决定是否为该消息显示通知。
 */
public class MessageVersionFilter implements MessageFilter {

	/**
	 * Returns false when the preference value is 2 and anyway is 0 or absent. When filterVersion
	 * is present it returns true only if this version (1038) meets it, and false when its number
	 * does not parse. Otherwise it returns false only for isauthor equal to 0 under preference
	 * value 1.
	 */
	@Override
	public boolean matches(PushMessage message) {
		boolean shouldShow = false;
		if (CoreManager.getInstance().getPrefs().getAcceptOthersMsg() != 2 || message.payload.getIntValue("anyway") != 0) {
			if (message.payload.containsKey("filterVersion")) {
				String toUse = message.payload.getString("filterVersion");
				// 当前版本不满足 filterVersion 的条件（或其数字无法解析）时，消息不会显示。
				try {
					if (!((toUse.startsWith(">") && 1038 <= Integer.parseInt(toUse.substring(1)))
							|| (toUse.startsWith("<") && 1038 >= Integer.parseInt(toUse.substring(1)))
							|| (toUse.startsWith("=") && 1038 != Integer.parseInt(toUse.substring(1)))
							|| (toUse.startsWith("~") && 1038 == Integer.parseInt(toUse.substring(1)))
							|| (toUse.startsWith("]") && 1038 < Integer.parseInt(toUse.substring(1)))
							|| (toUse.startsWith("[") && 1038 > Integer.parseInt(toUse.substring(1))))) {
						shouldShow = true;
					}
				} catch (NumberFormatException e) {
				}
			} else if (message.payload.containsKey("isauthor") && message.payload.getIntValue("isauthor") == 0 && CoreManager.getInstance().getPrefs().getAcceptOthersMsg() == 1) {
				shouldShow = false;
			} else {
				shouldShow = true;
			}
		}
		return shouldShow;
	}
}
