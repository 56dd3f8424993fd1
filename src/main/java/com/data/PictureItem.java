/*
 * Holds one picture_group row: its id, timestamp, file path and friend fields.
 * ClockDao.listPictures builds it with the six-argument constructor, and addPicture reads it back
 * through the getters.
 */
package com.data;

public class PictureItem {
	public PictureItem(int id, long time, String path, int friendId,
			String friend, String friendTalk) {
		this.time = time;
		this.path = path;
		this.friendId = friendId;
		this.friend = friend;
		this.friendTalk = friendTalk;
		this.id = id;
	}

	private int id;
	private long time; // 时间戳
	private String path;// 存储路径
	private int friendId; // 好友的ID
	private String friend; // 好友的名称
	private String friendTalk;

	/**
	 * Leaves id at 0. addPicture does not store id; the table assigns one.
	 */
	public PictureItem(long time, String path, int friendId, String friend,
			String friendTalk) {
		this.time = time;
		this.path = path;
		this.friendId = friendId;
		this.friend = friend;
		this.friendTalk = friendTalk;
	}

	public long getTime() {
		return this.time;
	}

	public String getPath() {
		return this.path;
	}

	public int getFriendId() {
		return this.friendId;
	}

	public String getFriend() {
		return this.friend;
	}

	public String getFriendTalk() {
		return this.friendTalk;
	}
}
