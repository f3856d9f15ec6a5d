// Stand-in for the maker's framework interface com.jh.common.download.GlobalDownLoadListener: hears
// every download of DownloadService, on the download's worker thread. Each report carries the
// task's key: the id given to executeAdvanceDownloadTask, or the URL of a plain task.
package com.jh.common.download;

public interface GlobalDownLoadListener extends DownloadListener {

	void setDownloadAllSize(String urlOrGuid, float allSize);

	void setDownloadedSize(String urlOrGuid, float downloadedSize);

	void setDownloadedSize(String urlOrGuid, float downloadedSize, float allSize);
}
