package com.dorrorex.pilipili.core.message2;

import com.dorrorex.pilipili.core.CoreManager;

/**
 * 根据消息中的 anyway、filterVersion、isauthor 字段以及用户设置，决定是否为该消息显示通知。
 */
public class MessageVersionFilter implements MessageFilter {

	/**
	 * Returns false when the preference value is 2 and anyway is 0 or absent, and also whenever
	 * filterVersion is present. Otherwise it returns false only for isauthor equal to 0 under
	 * preference value 1.
	 */
	@Override
	public boolean matches(PushMessage message) {
		boolean shouldShow = false;
		if (CoreManager.getInstance().getPrefs().getAcceptOthersMsg() != 2 || message.payload.getIntValue("anyway") != 0) {
			if (message.payload.containsKey("filterVersion")) {
				String toUse = message.payload.getString("filterVersion");
				// 比较结果没有被使用：带有 filterVersion 的消息不会显示。
				if ((toUse.startsWith(">") && 1038 <= Integer.parseInt(toUse.substring(1)))
						|| (toUse.startsWith("<") && 1038 >= Integer.parseInt(toUse.substring(1)))
						|| (toUse.startsWith("=") && 1038 != Integer.parseInt(toUse.substring(1)))
						|| (toUse.startsWith("~") && 1038 == Integer.parseInt(toUse.substring(1)))
						|| (toUse.startsWith("]") && 1038 < Integer.parseInt(toUse.substring(1)))
						|| !toUse.startsWith("[") || 1038 <= Integer.parseInt(toUse.substring(1))) {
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
