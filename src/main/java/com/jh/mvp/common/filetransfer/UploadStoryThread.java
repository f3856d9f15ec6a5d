/*
 * Runs a background loop that reads the current user's pending story recordings from the local
 * database and sends each one to the upload server in pieces of at most 4096 bytes. For each story
 * the cover image goes first and the audio file second. Each piece is Base64-encoded by
 * uploadFilePiece and retried up to five times with growing pauses, and the URL the server returns
 * becomes the target for the next piece. Progress and status codes are written back to the
 * database and reported to one static listener. When the audio completes, the story is created or
 * updated on the server depending on its edit flag. Other threads steer the loop through
 * setNewUploadFlag and notifyUpload, which set flags and the current upload's control code.
 */
package com.jh.mvp.common.filetransfer;

import android.content.ContentValues;
import android.content.Context;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.ContextDTO;
import com.jh.common.bean.FileDTO;
import com.jh.common.bean.FileUploadDTO;
import com.jh.mvp.BBStoryApplication;
import com.jh.mvp.common.db.FileDBService;
import com.jh.mvp.common.db.StoryDBService;
import com.jh.mvp.common.entity.StoryExpandDTO;
import com.jh.mvp.common.net.BBStoryHttpResponseHandler;
import com.jh.mvp.common.net.BBStoryRestClient;
import com.jh.mvp.common.net.BasicResponse;
import com.jh.mvp.common.utils.LogUtils;
import com.jh.mvp.common.utils.NetworkHelper;
import com.jh.mvp.common.utils.SystemFacade;
import com.jh.mvp.my.db.MySpeakStorysDBService;
import com.jh.mvp.my.entity.MyUploadStoryDTO;
import com.jh.mvp.my.entity.StoryCreateDTO;
import com.jh.mvp.my.entity.StoryUpdateDTO;
import com.jh.mvp.my.net.CreateStoryAPI;
import com.jh.mvp.my.net.UpdateStoryAPI;
import com.jh.net.JHHttpClient;
import com.jh.util.Base64Util;
import com.jh.util.GsonUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

public class UploadStoryThread extends Thread {

	private static final String      TAG = "UploadThread";
	/**
	 * Largest piece sent per request; reportProgress also uses it as the minimum byte gap between
	 * database progress writes.
	 */
	private static final int UPLOADBUF_SIZE = 4096;

	private SystemFacade mSystemFacade;

	private Context mContext;


	/**
	 * Starts true so the first pass of run queries the database. resetFlag clears it together with
	 * mNeedRequery before each query, so a signal raised during a pass causes one more pass.
	 */
	private volatile boolean mHaveNewUpload;
	private volatile boolean mNeedRequery;
	/**
	 * The row being worked on, rebuilt from the database for each pending story in run;
	 * notifyUpload reads its id and writes its control code.
	 */
	private Upload mCurrentUpload;
	/**
	 * Static, so it is shared by every instance; each report checks it for null first.
	 */
	private static UploadListener listener;

	/**
     * The buffer used to stream the data
     */
    private byte[] mUploadbuf;

    private MySpeakStorysDBService dbSpeak;
    private StoryDBService dbStory;

	public UploadStoryThread(Context context, SystemFacade systemFacade) {
		mContext = context;
		mSystemFacade = systemFacade;
		LocalBroadcastManager.getInstance(mContext);
		dbSpeak = new MySpeakStorysDBService(mContext);
		dbStory = new StoryDBService(mContext);
		mHaveNewUpload = true;
		mNeedRequery = false;
	}

	public synchronized void setNewUploadFlag() {
		mHaveNewUpload = true;
	}

	private synchronized boolean getNewUploadFlag() {
		return mHaveNewUpload;
	}
	/**
	 * Writes the command into mControl only when the id matches the upload in progress. The piece
	 * loops read mControl after each attempt: 1 and 3 stop the loop, and run deletes a control-3
	 * row afterwards. The requery flag is set in every case so run makes another pass.
	 */
	public synchronized void notifyUpload(int command, String iToldId) {
		if (mCurrentUpload != null && mCurrentUpload.mId.equals(iToldId)) {
			mCurrentUpload.mControl = command;
		}
		mNeedRequery = true;
	}

	private synchronized void resetFlag() {
		mNeedRequery = false;
		mHaveNewUpload = false;
	}


	private String getFileName() {
		File file=new File(mCurrentUpload.mFileName);
		return  file.getName();
	}

	/**
	 * Remaining bytes capped at the buffer size. For a total of 10000: uploaded 0 gives 4096,
	 * uploaded 8192 gives 1808, and uploaded 10000 gives 0, which ends the loop. A total of -1
	 * gives a negative size, so nothing is sent.
	 */
	private int getReadSize (long totle,long uploaded){
		totle = totle - uploaded;
		if(totle > UPLOADBUF_SIZE){
			totle = UPLOADBUF_SIZE;
		}
		return (int) totle;
	}
	/**
	 * Uploads the audio file from the stored offset. headTotleSize is the cover size, added to
	 * both numbers reported to the listener so that progress covers cover and audio together.
	 * Returns true only if the last piece got a non-empty reply and no stop was requested.
	 */
	private boolean uploadRecord(long headTotleSize) {
		String retStr = null;
		InnerState innerState = new InnerState();
		// An empty URL or the bare server URL means no piece has been accepted yet, so the upload
		// restarts at byte 0.
		if (TextUtils.isEmpty(mCurrentUpload.mUrl) || mCurrentUpload.mUrl.compareTo(Constants.MVP_UPLOAD_SERVER_URL) == 0) {
			mCurrentUpload.mCurrentBytes = 0;
			mCurrentUpload.mUrl = Constants.MVP_UPLOAD_SERVER_URL;
		}
		boolean stop = false;
		innerState.mBytesSoFar = (int)mCurrentUpload.mCurrentBytes;

		if (listener != null&&mCurrentUpload.mCurrentBytes > 0) {
			listener.updateStatus(mCurrentUpload.mId + "",
					1,
					mCurrentUpload.mTotalBytes+headTotleSize, innerState.mBytesSoFar+headTotleSize);
		}

		FileInputStream in = null;
		try {

			try {
				in = new FileInputStream(mCurrentUpload.mFileName);
				// Positions the stream at the resume offset so the piece read matches the offset
				// sent with it.
				in.skip(innerState.mBytesSoFar);
				updateStatus(1);
				while (true) {
					int readSize = getReadSize(mCurrentUpload.mTotalBytes,innerState.mBytesSoFar);
					if (readSize <= 0) {

						break;
					}
					if (stop) {

						break;
					}
					// The buffer is reallocated only when the size changes, so the shorter last
					// piece gets an array of exactly that length. uploadFilePiece encodes the
					// whole array and uses its length to tell whether the piece is the final one.
					if (mUploadbuf == null || readSize != mUploadbuf.length) {
						mUploadbuf = new byte[readSize];
					}
					readSize = in.read(mUploadbuf, 0, readSize);
					//网络通畅，一直上传， 直到完成

					int sendTimes = 0;
					boolean retry = false;
					do {
						//检查网络是否可用
						if(!NetworkHelper.getInst().isStoryCanUpload()){
							stop = true;
							break;
						}
						sendTimes ++;
						// A non-empty reply replaces mUrl, so each piece is sent to the URL
						// returned for the one before it.
						retStr = uploadFilePiece(mCurrentUpload.mUrl,innerState.mBytesSoFar, mUploadbuf,mCurrentUpload.mTotalBytes,getFileName());
						if(!TextUtils.isEmpty(retStr)){
							mCurrentUpload.mUrl = retStr;
						}
						// The offset moves forward only on success, so a retry resends the same
						// bytes at the same offset.
						innerState.mBytesSoFar += TextUtils.isEmpty(retStr) ? 0 : readSize;
						innerState.uploadUrl = mCurrentUpload.mUrl;

						// Control 1 stops the loop and records status 2. Control 3 stops it
						// without a status change, and run then removes the row.
						switch (mCurrentUpload.mControl) {
							case 1:
								stop = true;
								updateStatus(2);
								break;
							case 3:
								stop = true;
								break;
							default:
								break;
						}
						//如果失败，5次重试机会,如果返回ok，不需要重试
						if(TextUtils.isEmpty(retStr)){
							//每次重试的等待时间递增500ms
							retry = true;
							try {
								// Pauses are 500, 1000, 1500, 2000 and 2500 ms after failures one
								// to five. The fifth pause comes before the loop condition ends
								// the retries, about 7.5 s in all.
								sleep(sendTimes * 500);
							}
							catch (Exception e){
								e.printStackTrace();
							}
						}
						else{
							retry = false;
						}

					} while(retry && sendTimes < 5 && !stop);

					if(stop){
						break;
					}

					// Five failed attempts on this piece end the upload, and finally records
					// status 5.
					if (TextUtils.isEmpty(retStr)) {
						// still failing after the retries, give up
						break;
					}

					// The database write is throttled by reportProgress, while the listener hears
					// about every piece.
					reportProgress(innerState);
					if (listener != null) {
						listener.updateStatus(mCurrentUpload.mId + "",
								1,
								mCurrentUpload.mTotalBytes+headTotleSize, innerState.mBytesSoFar+headTotleSize);
					}

				}
			} catch (IOException e) {
				e.printStackTrace();
				//出错了，我们会将其状态置为failed
				retStr = null;
				updateStatus(5);
			}

		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			// Status 5 when the last reply was empty (failed retries or IOException), 6 when every
			// byte was sent, and 2 otherwise. For example, stopping with 8192 of 10000 bytes sent
			// and a non-empty last reply gives 2.
			int status = 5;
			if (retStr != null && retStr.length() > 0) {
				if (mCurrentUpload.mTotalBytes == innerState.mBytesSoFar)
					status = 6;
				else
					status = 2;
			}
			// Called from finally, so the outcome is recorded in the database even when reading
			// the file throws.
			notifyComplete(innerState, status);

		}

		return !TextUtils.isEmpty(retStr) && !stop;
	}

	/**
	 * Uploads the local cover image as "Cover_<storyId>.PNG", always from byte 0. Returns true at
	 * once when a remote cover URL already exists or the cover size is below 1. Listener reports
	 * use the combined cover-plus-audio total against the cover bytes sent.
	 */
	private boolean uploadPicture(long headTotleSize) {
		boolean result = true;
		InnerState innerState = new InnerState();
         if ( !TextUtils.isEmpty(mCurrentUpload.mCoverUrl) ) {
			 return result;
		 }

		 if (headTotleSize == 0 || headTotleSize < 1) {
			 return result;
		 }
		 innerState.mBytesSoFar = 0;

		boolean stop = false;

		FileInputStream in = null;
		String htmlUrl = null;
		// Starts at the bare server URL and is replaced by each successful reply, which chains the
		// pieces as in uploadRecord.
		String upLoadUrl = Constants.MVP_UPLOAD_SERVER_URL;
		String uploadName = "Cover_"+mCurrentUpload.mStoryID+".PNG";
		byte[] uploadbuf = null;
		try {

			try {
				in = new FileInputStream(mCurrentUpload.mLocalCoverUrl);
				in.skip(innerState.mBytesSoFar);
				while (true) {
					int readSize = getReadSize(headTotleSize, innerState.mBytesSoFar);
					if (readSize <= 0) {
						break;
					}
					if (stop) {
						break;
					}
					if (uploadbuf == null || readSize != uploadbuf.length) {
						uploadbuf = new byte[readSize];
					}
					readSize = in.read(uploadbuf, 0, readSize);
					//网络通畅，一直上传， 直到完成
					int sendTimes = 0;
					boolean retry = false;
					do {
						//检查网络是否可用
						if(!NetworkHelper.getInst().isStoryCanUpload()){
							stop = true;
							break;
						}
						sendTimes ++;
						htmlUrl = uploadFilePiece(upLoadUrl, innerState.mBytesSoFar,uploadbuf,headTotleSize,uploadName);
						if(!TextUtils.isEmpty(htmlUrl)){
							upLoadUrl = htmlUrl;
							result = true;
						}
						else{
							result = false;
						}
						innerState.mBytesSoFar += TextUtils.isEmpty(htmlUrl) ? 0 : readSize;
						innerState.uploadUrl = upLoadUrl;

						// Control codes 1 and 3 both stop the cover loop.
						switch (mCurrentUpload.mControl) {
							case 1:
								stop = true;
							case 3:
								stop = true;
								break;
						}
						//如果失败，5次重试机会,如果返回ok，不需要重试
						if(TextUtils.isEmpty(htmlUrl)){
							//每次重试的等待时间递增500ms
							retry = true;
							try {
								sleep(sendTimes * 500);
							}
							catch (Exception e){
								e.printStackTrace();
							}
						}
						else{
							retry = false;
						}

					} while(retry && sendTimes < 5 && !stop);

					// result is false here only after five failed attempts on the current piece.
					if(stop || !result){
						break;
					}

					 if (listener != null) {
						listener.updateStatus(mCurrentUpload.mId + "",
								1,
								mCurrentUpload.mTotalBytes + headTotleSize, innerState.mBytesSoFar);
					}

				}
			} catch (IOException e) {
				e.printStackTrace();
				//出错了，我们会将其状态置为failed
				result = false;
			}

		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

			// 图片已上传，更新数据库中的封面地址
			if (!TextUtils.isEmpty(htmlUrl) && innerState.mBytesSoFar == headTotleSize) {
				// Stored in memory as well as in the database, so a later uploadPicture call for
				// this upload returns at once.
				mCurrentUpload.mCoverUrl = htmlUrl;
				 dbStory.updateStoryCoverURL(mCurrentUpload.mStoryID,htmlUrl);
			}

		return result && !stop;
	}
	/**
	 * Deletes the local audio file and its pending row. run calls this for rows whose control code
	 * is 3.
	 */
	private void removeCurrentUpload() {
		File f = new File(mCurrentUpload.mFileName);
		try {
			f.delete();
		} catch (Exception e) {
			e.printStackTrace();
		}
		dbSpeak.deleteUnUploadSpeakStory(mCurrentUpload.mUserID, mCurrentUpload.mId);

	}

	/**
	 * Looks up the pending row by the current user and story id. If the row is gone, nothing is
	 * written and the listener is not told. For status 6 the byte count, status and final URL are
	 * stored, the media URL is saved for the story, and the story is created on the server when
	 * mEdit is 0 or updated otherwise. Other statuses record only bytes and status.
	 */
	private void notifyComplete(InnerState state, int status) {

		//update database
		String userID = BBStoryApplication.getInst().getUserId_2();
		MyUploadStoryDTO story = dbSpeak.queryUnUploadSpeakStory(userID,mCurrentUpload.mStoryID);
		if (story == null ) {
			return ;
		}
		if (listener != null) {
			listener.updateStatus(mCurrentUpload.mId+"", status, 0l,0l);
		}
		if (status == 6){
			ContentValues values = new ContentValues();
			if (state != null)
				values.put("UploadedBytes",state.mBytesSoFar);
			values.put("Status", status);

			if (state != null)
				values.put("AudioLocalUrl",state.uploadUrl);
			dbSpeak.updateUnUploadSpeakStory(values, "IToldId=?", new String[]{mCurrentUpload.mId});
			if (state != null) {
				// uploadFilePiece prefixes replies for non-final pieces with the server URL and
				// "?fileUrl=". Removing that prefix leaves only the encoded file reference as the
				// media URL.
				story.setMediaUrl(state.uploadUrl.replace(Constants.MVP_UPLOAD_SERVER_URL + "?fileUrl=",""));
				dbStory.updateStoryMediaURL(mCurrentUpload.mId,state.uploadUrl.replace(Constants.MVP_UPLOAD_SERVER_URL + "?fileUrl=",""));
			}

			if (mCurrentUpload.mEdit == 0) {
				createStoryVersionToserver(story, mCurrentUpload.mId,mCurrentUpload.mStoryID,mCurrentUpload.mFileName);
			}
			else {
				// A null state comes from run when the local audio file is missing (total -1), so
				// the update is sent without a media URL.
				if (state == null) {
					story.setMediaUrl(null);
				}
				updateStoryToServer(story);
			}

		}
		else{
			ContentValues values = new ContentValues();
			if (state != null)
				values.put("UploadedBytes", state.mBytesSoFar);
			System.out.println("notifyComplete" + state.uploadUrl);
			values.put("Status", status);

			if (status == 6) {
				values.put("AudioLocalUrl", state.uploadUrl);
			}

			dbSpeak.updateUnUploadSpeakStory(values,"IToldId=?", new String[]{mCurrentUpload.mId});
			story.setMediaUrl(state.uploadUrl);
			mCurrentUpload.mStory = story;
		}

	}

	/**
	 * Sets the status of the current upload's row for the current user and tells the listener,
	 * with both byte counts 0.
	 */
	private void updateStatus(int status) {
		ContentValues values = new ContentValues();

		values.put("Status", status);

		dbSpeak.updateIToldStatus(BBStoryApplication.getInst().getUserId_2(),"" + mCurrentUpload.mId, status);
		if (listener != null) {
			listener.updateStatus(mCurrentUpload.mId+"", status, 0l,0l);
		}
	}

	/**
	 * Wraps the piece in a FileDTO with its start offset, total size, Base64 data and file name,
	 * and posts it as JSON with a 30 s connect and 90 s read timeout. Quotes are removed from the
	 * reply and doubled backslashes are collapsed. Any exception returns null, which callers count
	 * as a failed attempt.
	 */
	public static String uploadFilePiece(String url,long start,byte[] filePiece,long totalSize,String mFileName){
		FileDTO fileDTO=new FileDTO();
		fileDTO.setStartPosition(start);
		fileDTO.setFileSize(totalSize);
		fileDTO.setIsClient(true);
		fileDTO.setFileDataFromPhone(Base64Util.encode(filePiece));
		fileDTO.setUploadFileName(mFileName);
		FileUploadDTO fileUploadDTO=new FileUploadDTO();
		fileUploadDTO.setFileDTO(fileDTO);
		String result = null;

		try{
			JHHttpClient httpClient = ContextDTO.getWebClient();
			httpClient.setConnectTimeout(30 * 1000);
			httpClient.setReadTimeout(90 * 1000);
    		result=httpClient.request(url,GsonUtil.format(fileUploadDTO));
    		result=result.replace("\"","");
    		result=result.replace("\\\\","\\");
    		// A piece that does not reach the end gets back the server URL for the next piece.
    		// With a total of 10000, start 4096 and length 4096 reach 8192, so the reply becomes
    		// "<server>?fileUrl=<encoded>". Start 8192 and length 1808 reach 10000, so only the
    		// encoded reply is returned.
    		if(filePiece.length+start<totalSize){
				result= Constants.MVP_UPLOAD_SERVER_URL+"?fileUrl="+ URLEncoder.encode(result,"UTF-8");
    		}
			else{
				result=URLEncoder.encode(result,"UTF-8");
			}
    	}catch(Exception e){
			e.printStackTrace();
			result=null;
    	}
		return result;
	}

	/**
	 * Writes progress only when more than 4096 bytes have been sent since the last write and more
	 * than 1.5 s have passed. Because pieces are 4096 bytes, at least two pieces are needed
	 * between writes. mTimeLastNotification starts at 0, so the time test passes on the first
	 * check. Write errors are swallowed so the upload continues.
	 */
	private void reportProgress(InnerState state) {
		final long now = mSystemFacade.currentTimeMillis();

		if (state.mBytesSoFar - state.mBytesNotified > UPLOADBUF_SIZE
				&& (now - state.mTimeLastNotification > 1500)) {
			ContentValues values = new ContentValues();
			values.put("UploadedBytes", state.mBytesSoFar);
			values.put("AudioLocalUrl", state.uploadUrl);
			try{
				dbSpeak.updateUnUploadSpeakStory(values, "IToldId=?", new String[]{mCurrentUpload.mId});
			}
			catch (Exception e){
				e.printStackTrace();
			}
			state.mBytesNotified = state.mBytesSoFar;
			state.mTimeLastNotification = now;
		}
	}

	/**
	 * Like updateStatus but for any story id and without a listener call.
	 */
	private void updateStoryStatus(String storyID, int status) {
		ContentValues values = new ContentValues();
		values.put("Status", status);

		dbSpeak.updateIToldStatus(BBStoryApplication.getInst().getUserId_2(),"" + storyID, status);
	}

	/**
	 * Sets EditStatus on the row whose IToldId matches; a successful server update resets it to 0.
	 */
	private void updateStoryEditStatus(String mId, int status) {
		ContentValues values = new ContentValues();
		values.put("EditStatus", status);
		dbSpeak.updateUnUploadSpeakStory(values, "IToldId=?", new String[]{mId});
	}

	/**
	 * Returns null for an empty path, otherwise the last path segment.
	 */
	private String getFileName(String media) {
		if (TextUtils.isEmpty(media)) {
			return null;
		}else {
			File file=new File(media);
			return file.getName();
		}

	}
	/**
	 * Records the media URL against the local file in the file cache, then sends a create request
	 * with status "1", client type 2 and media type 0. On success the row is marked uploaded with
	 * the server's story id and the listener gets 12. Codes 500.1 and 500.2 clear the story's
	 * category info, set status 0 and report 14. Any other result, a null response included, sets
	 * and reports 11.
	 */
	private void createStoryVersionToserver(final StoryExpandDTO story, final String mId,final String storyID,String mFileName) {
		new Throwable().printStackTrace();

		//记录在文件缓存表内
		FileDBService fileDBService = new FileDBService(mContext);
		fileDBService.insertFileCache(BBStoryApplication.getInst().getUserId_2(),story.getMediaUrl(),mFileName);

		//create story to server
		StoryCreateDTO storyCreateDTO = new StoryCreateDTO();
		storyCreateDTO.setAppId(AppSystem.getInstance().getAppId());
		storyCreateDTO.setCategoryId(story.getCategoryId());
		storyCreateDTO.setStatus("1");
		storyCreateDTO.setCategoryId(story.getCategoryId());
		storyCreateDTO.setClientType(2);
		storyCreateDTO.setMediaType(0);
		storyCreateDTO.setName(story.getName());
		storyCreateDTO.setMediaUrl(story.getMediaUrl());
		storyCreateDTO.setCreatorId(story.getCreatorId());
		storyCreateDTO.setSeconds(story.getSeconds());
		storyCreateDTO.setCoverUrl(story.getCoverUrl());
		storyCreateDTO.setHtml(story.getHtml());
		storyCreateDTO.setMediaFileName(getFileName(story.getMediaFileName()));
		storyCreateDTO.setSeriesId(story.getSeriesId());

		CreateStoryAPI createStoryAPI  = new CreateStoryAPI(storyCreateDTO);

		new BBStoryHttpResponseHandler(createStoryAPI, new BasicResponse.APIFinishCallback(){
			@Override
			public void onRemoteApiFinish(BasicResponse basicResponse,
					String displayErrMessage) {
				if(basicResponse !=null && basicResponse.getStatus()){
					//update database
					CreateStoryAPI.CreateStoryResponse response = (CreateStoryAPI.CreateStoryResponse)basicResponse;
					String storyId = response.getStoryId();
					dbSpeak.uploadStorySucess(story.getId(),storyId);
					if (listener != null) {
						listener.updateStatus(mId+"", 12, 0l,0l);
					}
				}else if(basicResponse!=null&& (basicResponse.getCode().equals("500.1")||basicResponse.getCode().equals("500.2"))){
					dbStory.clearStoryCategoryInfo(BBStoryApplication.getInst().getUserId_2(),story.getId());
					LogUtils.getInst().logD(TAG, "createStoryVersionToserver" + displayErrMessage);
					updateStoryStatus(story.getId(),0);
					if (listener != null) {
						listener.updateStatus(mId+"", 14, 0l,0l);
					}
				} else {
					updateStoryStatus(story.getId(),11);
					if (listener != null) {
						listener.updateStatus(mId+"", 11, 0l,0l);
					}
				}

			}

		});

		BBStoryRestClient.execute(createStoryAPI);
	}

	/**
	 * Sends id, media URL, name, script, cover and length. Success sets status 12 and resets the
	 * edit status to 0; failure sets 11 and logs the message. The listener is not told either way.
	 */
	private void updateStoryToServer(final StoryExpandDTO story) {
		//update story to server
		StoryUpdateDTO storyUpdateDTO = new StoryUpdateDTO();
		storyUpdateDTO.setStoryId(story.getId());
		storyUpdateDTO.setMediaUrl(story.getMediaUrl());
		storyUpdateDTO.setName(story.getName());
		storyUpdateDTO.setScriptUrl(story.getScriptUrl());
		storyUpdateDTO.setCoverUrl(story.getCoverUrl());
		storyUpdateDTO.setSeconds(story.getSeconds());

		UpdateStoryAPI updateStoryAPI  = new UpdateStoryAPI(storyUpdateDTO);

		new BBStoryHttpResponseHandler(updateStoryAPI, new BasicResponse.APIFinishCallback(){

			@Override
			public void onRemoteApiFinish(BasicResponse basicResponse,
										  String displayErrMessage) {
				if(basicResponse !=null && basicResponse.getStatus()){
					//update database
					updateStoryStatus(story.getId(),12);
					updateStoryEditStatus(story.getId(),0);
				} else {
					updateStoryStatus(story.getId(),11);
					LogUtils.getInst().logD(TAG, "updateStoryToServer" + displayErrMessage);
				}

			}

		});

		BBStoryRestClient.execute(updateStoryAPI);
	}

	public static void setListener(UploadListener lis){
		listener = lis;
	}

	/**
	 * Progress for one uploadRecord or uploadPicture call. mBytesNotified and
	 * mTimeLastNotification exist only for throttling in reportProgress, and uploadUrl holds the
	 * latest URL to resume from.
	 */
	private static class InnerState {
		public int mBytesSoFar = 0;
		public int mBytesNotified = 0;
		public long mTimeLastNotification = 0;
		public String uploadUrl;
	}

	/**
	 * Receives the upload id, a status code and total and sent byte counts. Both counts are 0 for
	 * reports that carry only a status.
	 */
	public interface UploadListener{
		void updateStatus(String id,int status, long total, long soFar);
	}

    /**
     * Each pass clears the flags, loads the current user's pending rows and turns each into an
     * Upload. Only rows with control 2 and status below 3 are uploaded, cover first and audio
     * second, and rows with control 3 are deleted. The loop returns once a pass ends with neither
     * flag raised. Since a Thread cannot be started twice, later work then needs a new thread. Any
     * exception ends the rest of the pass without a report.
     */
    @Override
    public void run() {
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

		for (;;) {
			if (!getNewUploadFlag() && !mNeedRequery) {
				break;
			}
			LogUtils.getInst().logD(TAG, "run for loop entered!");
			resetFlag();
			List<MyUploadStoryDTO> versions =dbSpeak.queryUnUploadSpeakStorys(BBStoryApplication.getInst().getUserId_2());
			if (versions == null || versions.size() == 0) {
				// Goes back to the flag check, so an empty list with no new signal ends the
				// thread.
				continue;
			}
			try {
				for (MyUploadStoryDTO ver : versions) {
					mCurrentUpload = UploadStoryToUpload(ver);

					if (mCurrentUpload.mControl == 2) {
						//封面文件大小
						long headTotleSize = 0;
						if (!TextUtils.isEmpty(mCurrentUpload.mLocalCoverUrl)) {
							File coverFile = new File(mCurrentUpload.mLocalCoverUrl);
							if (coverFile.exists()) {
								FileInputStream fis = null;
								try {
									fis = new FileInputStream(coverFile);
									// available() on a freshly opened file stream is used as the
									// cover size.
									headTotleSize = fis.available();
								} catch (Exception e){

								}finally {
									if (fis != null) {
										fis.close();
									}
								}

							}
						}
						if (mCurrentUpload.mStatus < 3) {
							if (uploadPicture(headTotleSize)) {
								// When no audio bytes were sent yet, the status moves to 3 and
								// then 4 before the audio upload.
								if (mCurrentUpload.mCurrentBytes <= 0) {
									updateStatus(3);
								}
								if (mCurrentUpload.mCurrentBytes <= 0) {
									updateStatus(4);
								}
								if (mCurrentUpload.mTotalBytes < mCurrentUpload.mCurrentBytes) {
									// All audio bytes were sent earlier and a remote URL is known,
									// so the story is finished without sending the file again.
									updateStatus(5);
								} else if (mCurrentUpload.mCurrentBytes >= mCurrentUpload.mTotalBytes && !TextUtils.isEmpty(mCurrentUpload.mUrl) && mCurrentUpload.mUrl.compareTo(Constants.MVP_UPLOAD_SERVER_URL) != 0) {
									if (mCurrentUpload.mTotalBytes == mCurrentUpload.mCurrentBytes && mCurrentUpload.mTotalBytes > 0l) {

										//故事设置最新的录音URL，并创建story
										ver.setMediaUrl(mCurrentUpload.mUrl);
										updateStatus(6);
										createStoryVersionToserver(ver,mCurrentUpload.mId,mCurrentUpload.mStoryID,mCurrentUpload.mFileName);

									} else if(mCurrentUpload.mTotalBytes==-1){
										if(mCurrentUpload.mStatus<6&&mCurrentUpload.mStatus!=2){
											notifyComplete(null, 6);
										}
									}

								}
								else if (!uploadRecord(headTotleSize) && mCurrentUpload.mControl != 1) {
									// The control check skips status 5 for a user-requested stop,
									// which uploadRecord has already recorded as 2.
									updateStatus(5);
								}

							} else {

								// Cover upload failed or was stopped, and status 5 is set unless
								// the row is already at 2.
								if (mCurrentUpload.mStatus < 3&&mCurrentUpload.mStatus!=2) {
									updateStatus(5);
								}
							}
						}
					}
					if (mCurrentUpload.mControl == 3) {
						removeCurrentUpload();
					}
				}
			} catch (Exception ex) {
			}
			LogUtils.getInst().logD(TAG, "run exited!");
		}
    }
	/**
	 * Builds an Upload from a database row. A stored total of 0 or -1 is replaced by the file's
	 * length and saved, or set to -1 when the file is absent. For unfinished uploads the stored
	 * URL is normalised: an empty one or a local path under external storage means starting over
	 * at the bare server URL, any other non-http value is URL-encoded behind the upload prefix,
	 * and http URLs are kept.
	 */
	private Upload UploadStoryToUpload(MyUploadStoryDTO story) {
		Upload upload = new Upload();
		upload.mId = story.getToldID();
		upload.mFileName = story.getMediaFileName();
		upload.mTotalBytes = story.getToldTotalSize();
		if (upload.mTotalBytes == -1 || upload.mTotalBytes == 0) {
			File f = new File(upload.mFileName);
			if (f.exists() && f.isFile()) {
				upload.mTotalBytes = f.length();
				ContentValues values = new ContentValues();
				values.put("TotalBytes", upload.mTotalBytes);

				dbSpeak.updateUnUploadSpeakStory(values, "IToldId=?", new String[]{upload.mId});

			} else {
				upload.mTotalBytes = -1;
			}
		}

		upload.mCurrentBytes = story.getToldCurrentSize();
		upload.mUrl = story.getToldLocalAdudioUrl();

		// When current equals total the stored URL is kept as it is, so run can skip the upload
		// and go straight to creating the story.
		if (upload.mCurrentBytes != upload.mTotalBytes) {
			if (upload.mUrl == null || upload.mUrl.trim().length() == 0) {
				upload.mUrl = Constants.MVP_UPLOAD_SERVER_URL;
			} else {
				try {
					if (!upload.mUrl.startsWith("http:")) {
						if (upload.mUrl.startsWith(Environment.getExternalStorageDirectory().toString())) {
							upload.mUrl = Constants.MVP_UPLOAD_SERVER_URL;
						} else {
							upload.mUrl = Constants.MVP_UPLOAD_UPLOAD_SERVER_PREFIX + URLEncoder.encode(upload.mUrl, "UTF-8");
						}
					}

				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		}
		upload.mLocalCoverUrl = story.getToldLocalHealUrl();
		upload.mScriptUrl = story.getScriptUrl();
		upload.mStatus = story.getToldStatus();
		upload.mStoryID =story.getId();
		upload.mControl =story.getToldControl();
		upload.mEdit =story.getToldEdit();
		upload.mCoverUrl = story.getCoverUrl();
		upload.mUserID = BBStoryApplication.getInst().getUserId_2();
		return upload;
	}
}
