// Stand-in for the maker's framework class com.jh.common.bean.FileUploadDTO: the request body of a
// chunked upload, {"FileDTO": {...}}.
package com.jh.common.bean;

public class FileUploadDTO {

	private FileDTO FileDTO;

	public void setFileDTO(FileDTO fileDTO) {
		FileDTO = fileDTO;
	}
}
