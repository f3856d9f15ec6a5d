/*
 * Plain holder pairing a server file address with the path of its local copy; it has no logic.
 */
package com.jh.mvp.common.entity;

/**
 * 文件缓存表（fileCache）的一行：服务器地址与本地文件的对应。
 */
public class FileDTO {

	private String localUrl;
	private String serviceUrl;

	public String getLocalUrl() {
		return localUrl;
	}

	public void setLocalUrl(String localUrl) {
		this.localUrl = localUrl;
	}

	public String getServiceUrl() {
		return serviceUrl;
	}

	public void setServiceUrl(String serviceUrl) {
		this.serviceUrl = serviceUrl;
	}
}
