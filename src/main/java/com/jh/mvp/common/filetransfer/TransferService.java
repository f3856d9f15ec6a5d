/*
 * Two local receivers, registered in onCreate and removed in onDestroy, turn pause and cancel
 * commands into calls on the upload thread or the download service. onStartCommand dispatches on
 * the transfer extra and returns START_NOT_STICKY, so the system does not recreate the service
 * after killing it unless start intents are pending. mUploadThread is guarded by the service's
 * monitor.
 */
package com.jh.mvp.common.filetransfer;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.jh.common.download.DownloadService;
import com.jh.mvp.BBStoryApplication;
import com.jh.mvp.common.cache.CacheManager;
import com.jh.mvp.common.db.BBSDatabase;
import com.jh.mvp.common.utils.LogUtils;
import com.jh.mvp.my.db.DownloadDBService;
import com.jh.mvp.my.entity.MyDowloadStoryDTO;

import java.util.List;

/**
 * 后台传输服务。由 TransferManager.startTransferService 启动，附加的 "transfer" 说明要做的事：
 * "upload_story" 上传录制的故事（UploadStoryThread），"download_story" 重新开始等待中的下载，
 * 没有附加值时重发缓存队列（cache.db）中的请求。同时接收 TransferManager 发出的暂停/取消命令。
 */
public class TransferService extends Service {

	private static final String TAG = "TransferService";

	/**
	 * Replaced only in startUpload and read by the upload receiver, both under this service's
	 * lock.
	 */
	private UploadStoryThread mUploadThread;

	private final BroadcastReceiver mUploadCmdReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String id = intent.getStringExtra(TransferManager.COLUMN_ID);
			int command = intent.getIntExtra(TransferManager.CMD, 0);
			// The lock keeps the receiver from seeing the thread while startUpload swaps it; a
			// command that arrives with no thread is dropped.
			synchronized (TransferService.this) {
				if (mUploadThread != null) {
					mUploadThread.notifyUpload(command, id);
				}
			}
		}
	};

	/**
	 * The command carries the MyDownload row id (a String for pause, a long for cancel), while the
	 * download task is keyed by the story id kept in that row.
	 */
	private final BroadcastReceiver mDownloadCmdReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The extra is read as a plain Object because its type varies; String.valueOf turns
			// either type into the query argument, e.g. 42L into "42".
			Object id = intent.getExtras() == null ? null : intent.getExtras().get(TransferManager.COLUMN_ID);
			if (id == null) {
				return;
			}
			Cursor c = BBSDatabase.getDatabaseHelper(context).getReadableDatabase().rawQuery(
					"select DownloadId from MyDownload where _id = ?", new String[] { String.valueOf(id) });
			try {
				// An id with no matching row is ignored.
				if (c.moveToFirst()) {
					DownloadService.getInstance().stopDownloadById(c.getString(0));
				}
			} finally {
				// Closing in finally frees the cursor even if stopping the download throws.
				c.close();
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(this);
		lbm.registerReceiver(mUploadCmdReceiver, new IntentFilter(TransferManager.ACTION_CMD_UPLOAD));
		lbm.registerReceiver(mDownloadCmdReceiver, new IntentFilter(TransferManager.ACTION_CMD_DOWNLOAD));
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent gets no extra and so falls to the cache-queue branch.
		String transfer = intent == null ? null : intent.getStringExtra(TransferManager.TRANSFER_KEY);
		LogUtils.getInst().logD(TAG, "onStartCommand transfer=" + transfer);
		if (TransferManager.UPLOAD_STORY.equals(transfer)) {
			startUpload();
		} else if (TransferManager.DOWNLOAD_STORY.equals(transfer)) {
			startPendingDownloads();
		} else {
			// Each start without an extra launches a new cache upload thread, beside any earlier
			// one still running.
			new CacheManager.UploadThread(CacheManager.getInstance()).start();
		}
		return START_NOT_STICKY;
	}

	/**
	 * A running thread is asked for another pass; otherwise a new one starts.
	 */
	private synchronized void startUpload() {
		// isAlive tells a finished thread, which Java cannot restart, from one still working.
		if (mUploadThread != null && mUploadThread.isAlive()) {
			mUploadThread.setNewUploadFlag();
		} else {
			mUploadThread = new UploadStoryThread(getApplicationContext(),
					BBSDatabase.getSystemFacade(getApplicationContext()));
			mUploadThread.start();
		}
	}

	/**
	 * Restarts the downloads that resumeDownload set back to pending (190).
	 */
	private void startPendingDownloads() {
		DownloadDBService dbService = new DownloadDBService(this);
		// Only the current user's unfinished rows are read, and of those only status 190 is
		// restarted; other statuses are left alone.
		List<MyDowloadStoryDTO> list = dbService.queryUnDownloadStorys(BBStoryApplication.getInst().getUserId_2());
		if (list == null) {
			return;
		}
		for (MyDowloadStoryDTO dto : list) {
			if (dto.getDownloadStatus() == 190) {
				DownloadService.getInstance().executeAdvanceDownloadTask(dto.getDownloadUri(),
						dto.getDownloadLocalURI(), dto.getId(), null);
			}
		}
	}

	@Override
	public void onDestroy() {
		LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(this);
		// Without unregistering, LocalBroadcastManager would keep holding the destroyed service as
		// a receiver.
		lbm.unregisterReceiver(mUploadCmdReceiver);
		lbm.unregisterReceiver(mDownloadCmdReceiver);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// The service is only started, never bound.
		return null;
	}
}
