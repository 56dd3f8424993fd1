package com.data;

import java.io.Serializable;

/**
 * 每日一句
 */
public class Motto implements Serializable {
	private int byId;
	private String byAuthor;// 作者
	private String content;// 内容

	public Motto(int byId, String byAuthor, String content) {
		this.byId = byId;
		this.byAuthor = byAuthor;
		this.content = content;
	}

	public String getContent() {
		return content;
	}

	public String getPerson() {
		return byAuthor;
	}
}
