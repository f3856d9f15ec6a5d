/*
 * Builds the file server URLs once, at class load, by joining the configured address, the fixed
 * FileManage path and each endpoint.
 */
package com.jh.mvp.common.filetransfer;

import com.jh.common.app.application.AddressConfig;

/**
 * 文件服务器的地址。服务器地址取自与其他接口相同的设置（AddressConfig 的 "MVPAddress"）。
 */
public class Constants {

	private static final String FILE_SERVER_PATH = "/Jinher.JAP.BaseApp.FileServer.UI/FileManage";

	/** 公共文件服务器 */
	public static final String PUBLIC_FILE_SERVICE_URL = AddressConfig.getInstance().getAddress("MVPAddress");
	/** 故事文件服务器 */
	public static final String MVP_FILE_SERVICE_URL = AddressConfig.getInstance().getAddress("MVPAddress");

	/** 下载地址前缀，后面直接接文件的相对路径 */
	public static final String PUBLIC_DOWNLOAD_SERVER_PREFIX = PUBLIC_FILE_SERVICE_URL + FILE_SERVER_PATH + "/GetFile?fileURL=";
	public static final String MVP_DOWNLOAD_SERVER_PREFIX = MVP_FILE_SERVICE_URL + FILE_SERVER_PATH + "/GetFile?fileURL=";

	/** 分块上传的地址；续传时带上已上传部分的路径：?fileUrl=<编码后的路径> */
	public static final String MVP_UPLOAD_SERVER_URL = MVP_FILE_SERVICE_URL + FILE_SERVER_PATH + "/UploadFile";
	public static final String MVP_UPLOAD_UPLOAD_SERVER_PREFIX = MVP_UPLOAD_SERVER_URL + "?fileUrl=";
}
