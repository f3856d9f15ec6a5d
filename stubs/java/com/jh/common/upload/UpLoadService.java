// Stand-in for the maker's framework class com.jh.common.upload.UpLoadService: the framework's
// upload queue. The app uploads its stories through its own UploadStoryThread and hands no task to
// this service, so it never holds one.
package com.jh.common.upload;

public class UpLoadService {

	private static UpLoadService instance;

	public static synchronized UpLoadService getInstance() {
		if (instance == null) {
			instance = new UpLoadService();
		}
		return instance;
	}

	public boolean hasTask(String localPath) {
		return false;
	}
}
