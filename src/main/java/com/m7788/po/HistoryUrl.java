/*
 * One browsing-history row; HUrlDaoImpl sets id when it reads a row back, and insert does not use
 * it.
 */
package com.m7788.po;

/**
 * 浏览历史
 */
public class HistoryUrl {
	private int id;
	private String url;
	private String title;

	public HistoryUrl(String url, String title) {
		this.url = url;
		this.title = title;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getUrl() {
		return url;
	}

	public String getTitle() {
		return title;
	}
}
