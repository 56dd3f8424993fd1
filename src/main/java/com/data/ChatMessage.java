package com.data;

import java.io.Serializable;

/**
 * 聊天消息，对应chat表的一行
 */
public class ChatMessage implements Serializable {
	private int fromId;// 发送者的ID
	private int toId;// 接收者的ID
	private Object msg;// 消息内容，类型2和3为byte[]，其余为String
	private int type;// 消息类型，4为叫醒
	private long time;// 发送时间
	private boolean read;// 已读

	public ChatMessage(int fromId, int toId, Object msg, int type, long time) {
		this.fromId = fromId;
		this.toId = toId;
		this.msg = msg;
		this.type = type;
		this.time = time;
	}

	public int getFromId() {
		return fromId;
	}

	public int getToId() {
		return toId;
	}

	public Object getMsg() {
		return msg;
	}

	public int getType() {
		return type;
	}

	public long getTime() {
		return time;
	}

	/**
	 * Copies of the same message (one sender, one receiver, one send time) share this id, so it
	 * stays the same after the message has been serialized into a broadcast and back.
	 */
	public long getId() {
		return (time * 31 + fromId) * 31 + toId;
	}

	public void markRead() {
		read = true;
	}
}
