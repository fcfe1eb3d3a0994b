/*
 * Wraps an IM Message for the chat list, forwarding its id and type and adding a changeable
 * progress value.
 */
package com.calnovan.xinleju.common.view.im.chat;

import com.calnovan.imsdk.entity.Message;

/**
 * 聊天列表中的一条消息。progress 是文件、视频的收发进度（百分比），加载出的消息为 100。
 */
public class MessageEntity {

	private final Message message;
	private int progress = 100;

	public MessageEntity(Message message) {
		this.message = message;
	}

	public String getMessageID() {
		return message.getMessageId();
	}

	public Message getMessage() {
		return message;
	}

	/**
	 * 1 文本，2 图片，3 视频，4 语音，5 文件，其他为自定义
	 */
	public int getMsgType() {
		// Read from the wrapped message on each call.
		return message.getMessageType();
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}
}
