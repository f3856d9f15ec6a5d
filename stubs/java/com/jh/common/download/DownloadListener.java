// Stand-in for the maker's framework interface com.jh.common.download.DownloadListener: the
// callbacks of one download task, called on the main thread.
package com.jh.common.download;

public interface DownloadListener {

	void success(String srcUrl, String saveLocation);

	void setDownloadedSize(float downloadedSize);

	void setDownAllSize(float downLoadAllSize);

	void failed(String srcUrl, Exception e);
}
