package com.dorrorex.pilipili.core.message2;

/**
 * 这个类负责根据消息的参数进行过滤和处理。
 */
public interface MessageFilter {

	/**
	 * 判断给定的消息是否需要在设备浮窗中显示。
	 * 
	 * @param message
	 *              消息实例。
	 * @return 是否应当显示。
	 */
	boolean matches(PushMessage message);
}
