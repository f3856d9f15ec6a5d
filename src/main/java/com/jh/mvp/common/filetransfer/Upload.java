/*
 * Package-private fields with no methods, so the classes in this package read and write them
 * directly.
 */
package com.jh.mvp.common.filetransfer;

import com.jh.mvp.common.entity.StoryExpandDTO;

/**
 * UploadStoryThread 正在处理的一个上传（MySpeak 表的一行）。
 */
class Upload {
	/** IToldId */
	String mId;
	/** 本地录音文件 */
	String mFileName;
	long mTotalBytes;
	long mCurrentBytes;
	/** 当前的上传（续传）地址 */
	String mUrl;
	/** 本地封面文件 */
	String mLocalCoverUrl;
	String mScriptUrl;
	int mStatus;
	String mStoryID;
	/** 1 暂停，2 运行，3 取消；由 notifyUpload 从其他线程修改 */
	volatile int mControl;
	/** 0 新建故事，其他为修改已有故事 */
	int mEdit;
	/** 服务器上的封面地址 */
	String mCoverUrl;
	String mUserID;
	StoryExpandDTO mStory;
}
