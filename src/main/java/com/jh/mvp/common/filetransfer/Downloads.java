/*
 * Classifies a download status code as an error by its range alone.
 */
package com.jh.mvp.common.filetransfer;

/**
 * 下载状态码（MyDownload 表的 Status）的判断。
 */
public class Downloads {

	/**
	 * 400 到 599 为出错：HTTP 错误码和 488–499 的本地错误。
	 */
	public static boolean isStatusError(int status) {
		return status >= 400 && status < 600;
	}
}
