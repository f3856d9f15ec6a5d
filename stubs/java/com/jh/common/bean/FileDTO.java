// Stand-in for the maker's framework class com.jh.common.bean.FileDTO: one piece of a chunked file
// upload, sent as JSON (field names as written here).
package com.jh.common.bean;

public class FileDTO {

	private long StartPosition;
	private long FileSize;
	private boolean IsClient;
	private String FileDataFromPhone;
	private String UploadFileName;

	public void setStartPosition(long startPosition) {
		StartPosition = startPosition;
	}

	public void setFileSize(long fileSize) {
		FileSize = fileSize;
	}

	public void setIsClient(boolean isClient) {
		IsClient = isClient;
	}

	/** The piece's bytes in Base64. */
	public void setFileDataFromPhone(String fileDataFromPhone) {
		FileDataFromPhone = fileDataFromPhone;
	}

	public void setUploadFileName(String uploadFileName) {
		UploadFileName = uploadFileName;
	}
}
