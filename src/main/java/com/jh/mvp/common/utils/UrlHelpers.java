/*
 * Builds absolute file-server URLs from relative image or file paths. Each path is percent-encoded
 * as UTF-8, its slashes are put back, and it is formatted into a thumbnail or original-file
 * template for one of two servers picked by FileServicerType. The two-argument thumbnail overload
 * requests the default 200x200 size.
 */
package com.jh.mvp.common.utils;

import android.text.TextUtils;

import com.jh.mvp.common.filetransfer.Constants;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 获取图片地址帮助类
 * 
 */
public class UrlHelpers {
	/**
	 * Picks the server base: pub selects the PUBLIC_* templates and any other value selects the
	 * MVP_* templates.
	 */
	public enum FileServicerType {
		pub,
		mvp
	}

	/**
	 * Width and height used by the two-argument getThumbImageUrl overload.
	 */
	private static final int DEFAULT_IMAGE_SIZE = 200;
	/**
	 * Template arguments: %1$s is the encoded path, %2$d the width and %3$d the height.
	 */
	private static final String PUBLIC_IMAGE_THUMB_PATH = Constants.PUBLIC_FILE_SERVICE_URL + "/Jinher.JAP.BaseApp.FileServer.UI/FileManage/GetImageThumbnail?imgURL=%1$s&width=%2$d&height=%3$d";
	private static final String MVP_IMAGE_THUMB_PATH = Constants.MVP_FILE_SERVICE_URL + "/Jinher.JAP.BaseApp.FileServer.UI/FileManage/GetImageThumbnail?imgURL=%1$s&width=%2$d&height=%3$d";
	/**
	 * Original-file templates take only the encoded path and no size.
	 */
	public static final String PUBLIC_IMAGE_ORIGINAL_PATH = Constants.PUBLIC_FILE_SERVICE_URL + "/Jinher.JAP.BaseApp.FileServer.UI/FileManage/GetFile?fileURL=%1$s";
	public static final String MVP_IMAGE_ORIGINAL_PATH = Constants.MVP_FILE_SERVICE_URL + "/Jinher.JAP.BaseApp.FileServer.UI/FileManage/GetFile?fileURL=%1$s";

	/**
	 * 根据相对路径获取缩略图地址
	 * 
	 * @param imgURL 相对路径
	 * @param width 缩略图的宽度
	 * @param height 缩略图的高度
	 * @return 缩略图的绝对路径
	 */
	public static final String getThumbImageUrl(String imgURL, int width, int height, FileServicerType servicerType) {
		// A null or empty path is returned as given, with no server prefix.
		if (!TextUtils.isEmpty(imgURL)) {
			try {
				imgURL = URLEncoder.encode(imgURL, "utf-8");
				// URLEncoder turns "/" into "%2F" and spaces into "+", so the chain restores
				// slashes and writes spaces as "%20". For example "img/a b.jpg" encodes to
				// "img%2Fa+b.jpg" and ends as "img/a%20b.jpg". An input that already held "%2F"
				// encodes to "%252F" and also becomes "/", while "%255C" is removed.
				imgURL = imgURL.replace("%252F", "/").replace("%255C", "").replace("%2F", "/").replace("+", "%20");
			} catch (UnsupportedEncodingException e) {
				// UTF-8 is a charset every Java platform must support; if this branch ran, the
				// unencoded path would still be formatted below.
				e.printStackTrace();
			}
			if (servicerType.equals(FileServicerType.pub)) {
				imgURL = String.format(PUBLIC_IMAGE_THUMB_PATH, imgURL, width, height);
			} else {
				imgURL = String.format(MVP_IMAGE_THUMB_PATH, imgURL, width, height);
			}
		}
		return imgURL;
	}

	/**
	 * Delegates with DEFAULT_IMAGE_SIZE for both sides, so the thumbnail is requested at 200x200.
	 */
	public static final String getThumbImageUrl(String imgURL, FileServicerType servicerType) {
		return getThumbImageUrl(imgURL, DEFAULT_IMAGE_SIZE, DEFAULT_IMAGE_SIZE, servicerType);
	}

	/**
	 * Same encoding as getThumbImageUrl, but formats the GetFile template, which has no size
	 * parameters.
	 */
	public static final String getOriginalFileUrl(String fileURL, FileServicerType servicerType) {
		if (!TextUtils.isEmpty(fileURL)) {
			try {
				fileURL = URLEncoder.encode(fileURL, "utf-8");
				fileURL = fileURL.replace("%252F", "/").replace("%255C", "").replace("%2F", "/").replace("+", "%20");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			if (servicerType.equals(FileServicerType.pub)) {
				fileURL = String.format(PUBLIC_IMAGE_ORIGINAL_PATH, fileURL);
			} else {
				fileURL = String.format(MVP_IMAGE_ORIGINAL_PATH, fileURL);
			}
		}
		return fileURL;
	}
}
