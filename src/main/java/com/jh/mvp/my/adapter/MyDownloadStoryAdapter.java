/*
 * Shows the user's downloads with title, author, thumbnail and a text progress bar that also works
 * as a pause and resume button. The constructor registers a GlobalDownLoadListener with
 * DownloadService. Its success, failure and progress callbacks each hand a RefreshTask to a
 * background executor. The task finds the matching item by id, writes the new status and sizes
 * into it, and posts one notifyDataSetChanged to the main thread. The status values written there
 * and in onClick decide which branch getView takes. Call cancelListener once the adapter is no
 * longer used, to undo the registration.
 */
package com.jh.mvp.my.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jh.app.util.RunnableExecutor;
import com.jh.common.download.DownloadService;
import com.jh.common.download.GlobalDownLoadListener;
import com.jh.mvp.BBStoryApplication;
import com.jh.mvp.R;
import com.jh.mvp.common.filetransfer.TransferManager;
import com.jh.mvp.common.utils.LogUtils;
import com.jh.mvp.common.utils.PhotoManager;
import com.jh.mvp.common.utils.UrlHelpers;
import com.jh.mvp.common.view.TextProgressBar;
import com.jh.mvp.common.view.refreshable.NetValidDialog;
import com.jh.mvp.my.db.DownloadDBService;
import com.jh.mvp.my.entity.MyDowloadStoryDTO;

import java.util.List;

public class MyDownloadStoryAdapter extends BaseAdapter implements View.OnClickListener {

	private static final int DOWNLOAD_PROGRESS_MAX = 100;

	private static final int ICON_SIZE = 160;

	/**
	 * Static so the static ViewHolder factory can read a dimension from it. Each new adapter
	 * overwrites it, so it holds the context of the most recently built adapter, which must exist
	 * before any row is inflated.
	 */
	private static Context mContext;

	private List<MyDowloadStoryDTO> mDownloadList;

	private LayoutInflater inflater;

	/**
	 * The same instance is registered in the constructor and removed by cancelListener, so it must
	 * not be replaced between those calls.
	 */
	public GlobalDownLoadListener listener;

	/**
	 * Bound to the main looper, so refreshData runs on the UI thread even though RefreshTask runs
	 * on the executor.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	private RunnableExecutor executor = new RunnableExecutor(5);

	/**
	 * Carries one callback's values from the download side to the executor. The url or guid it
	 * receives is matched against item ids.
	 */
	private class RefreshTask implements Runnable {

		private String guid;

		private int status;

		private long totalbytes;

		private long downloadedSize;

		public RefreshTask(String guid, int status, long totalbytes, long downloadedSize) {
			this.guid = guid;
			this.status = status;
			this.totalbytes = totalbytes;
			this.downloadedSize = downloadedSize;
		}

		@Override
		public void run() {
			MyDowloadStoryDTO story = getNotifyItem(guid);
			if (story != null) {
				story.setDownloadCurrentSize(downloadedSize);
				story.setDownloadTotalSize(totalbytes);
				story.setDownloadStatus(status);
				// Removing any pending refresh before posting folds a burst of progress callbacks
				// into a single rebind instead of one rebind per callback.
				handler.removeCallbacks(refreshData);
				handler.post(refreshData);
			}
		}
	}

	public void cancelListener() {
		DownloadService.getInstance().removeGlobalListener(listener);
	}

	private Runnable refreshData = new Runnable() {

		@Override
		public void run() {
			notifyDataSetChanged();

		}
	};

	public MyDownloadStoryAdapter(Context context, List<MyDowloadStoryDTO> downloadList) {
		mContext = context;
		mDownloadList = downloadList;
		inflater = LayoutInflater.from(mContext);
		listener = new GlobalDownLoadListener() {

			@Override
			public void success(String strurl, String save) {
				// Success writes status 200 with zero sizes. getView checks for 200 first, so the
				// zero sizes are ignored and the bar is hidden.
				executor.executeTask(new RefreshTask(strurl, 200, 0, 0));
			}

			@Override
			public void setDownloadAllSize(String url_or_Guid, float allSize) {
			}

			@Override
			public void setDownloadedSize(String url_or_Guid, float downloadedSize) {

			}

			@Override
			public void failed(String strurl, Exception error) {
				LogUtils.getInst().logD("downNoNet", "我已经失败了");
				// Failure writes 491, which getView shows as a download button at zero progress.
				executor.executeTask(new RefreshTask(strurl, 491, 0, 0));
			}

			@Override
			public void setDownloadedSize(String url_or_Guid, float downloadedSize, float allSize) {
				// Progress writes 192, with the sizes truncated from float to long. 192 is also
				// the value onClick checks before pausing.
				executor.executeTask(new RefreshTask(url_or_Guid, 192, (long) allSize, (long) downloadedSize));
			}

			@Override
			public void setDownloadedSize(float downloadedSize) {

			}

			@Override
			public void setDownAllSize(float downLoadAllSize) {
			}
		};
		DownloadService.getInstance().addGlobalListener(listener);
	}

	/**
	 * A linear search that returns the first item whose non-empty id equals the string. It returns
	 * null when nothing matches, and the callback is then dropped.
	 */
	private MyDowloadStoryDTO getNotifyItem(String str) {
		for (MyDowloadStoryDTO dto : mDownloadList) {
			if (TextUtils.isEmpty(dto.getId())) {
				continue;
			}
			if (dto.getId().equals(str)) {
				return dto;
			}
		}
		return null;
	}

	@Override
	public int getCount() {
		return mDownloadList.size();
	}

	@Override
	public Object getItem(int position) {
		return mDownloadList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View currentView = convertView;
		ViewHolder holder;
		if (currentView == null) {
			currentView = inflater.inflate(R.layout.listitem_my_publish, null);
			holder = ViewHolder.findAndCacheViews(currentView);
			currentView.setTag(holder);
		} else {
			holder = (ViewHolder) currentView.getTag();
		}

		MyDowloadStoryDTO story = mDownloadList.get(position);

		holder.titleView.setText(story.getName());
		holder.authorView.setText(story.getCreatorNickName());

		long currentBytes = story.getDownloadCurrentSize();
		long totalBytes = story.getDownloadTotalSize();

		// Status is checked before sizes, in this order. Example: status 192 with 300 of 1200
		// bytes falls to the size branch and shows 300*100/1200 = 25 percent with the pause label.
		// With a total of 0 or -1 it reaches the last branch instead and shows pause at zero.
		if (story.getDownloadStatus() == 200) {
			holder.progressBar.setVisibility(View.GONE);
		} else if (story.getDownloadStatus() == 193
				|| story.getDownloadStatus() == 491
				|| story.getDownloadStatus() == 195
				|| story.getDownloadStatus() == 196) {
			holder.progressBar.setVisibility(View.VISIBLE);
			holder.progressBar.setText(R.string.download);
			holder.progressBar.setProgress(0);
		} else if (totalBytes > 0 && currentBytes < totalBytes) {
			// Because current is below total in this branch, the computed percent always lies
			// between 0 and 99.
			holder.progressBar.setVisibility(View.VISIBLE);
			// 进度条
			long percent = currentBytes * 100l / totalBytes;
			holder.progressBar.setProgress((int) percent);
			holder.progressBar.setText(R.string.pause);
		} else if (currentBytes >= totalBytes && totalBytes != -1 && totalBytes != 0) {
			// Reached only when current is at or above a total other than -1 or 0, so the download
			// counts as complete and the bar is hidden.
			holder.progressBar.setVisibility(View.GONE);
		} else {
			holder.progressBar.setVisibility(View.VISIBLE);
			holder.progressBar.setText(R.string.pause);
			holder.progressBar.setProgress(0);
		}
		holder.progressBar.setOnClickListener(this);
		// The position tag lets onClick find the item. Keyed tags are stored apart from the plain
		// tag, so the holder on the row stays in place.
		holder.progressBar.setTag(R.id.tag_position, position);
		holder.progressBar.setTag(R.id.tag_download_id, story.getDownalodID());
		currentView.setTag(R.id.tag_position, position);
		PhotoManager.getInstance().loadPhotoByID(holder.pictureView, story.getId(),
				UrlHelpers.getThumbImageUrl(story.getCoverUrl(), ICON_SIZE, ICON_SIZE, UrlHelpers.FileServicerType.mvp));
		return currentView;
	}

	static private class ViewHolder {
		private TextProgressBar progressBar;
		private ImageView pictureView;
		private TextView titleView;
		private TextView authorView;

		@SuppressLint("ResourceAsColor")
		public static ViewHolder findAndCacheViews(View view) {
			ViewHolder holder = new ViewHolder();
			holder.progressBar = (TextProgressBar) view.findViewById(R.id.progress);
			// A maximum of 100 matches the percentages that getView computes.
			holder.progressBar.setMax(DOWNLOAD_PROGRESS_MAX);
			holder.pictureView = (ImageView) view.findViewById(R.id.picture);
			holder.titleView = (TextView) view.findViewById(R.id.title);
			holder.authorView = (TextView) view.findViewById(R.id.author);
			holder.progressBar.setTextColor(R.color.publish_textcolor);
			holder.progressBar.setTextSize(mContext.getResources().getDimension(R.dimen.text_size_medium));
			view.setTag(holder);
			return holder;
		}
	}

	@Override
	public void onClick(View v) {
		// Reads the position that getView stored. The list must still hold an item at that
		// position when the tap arrives.
		final MyDowloadStoryDTO myDownload = mDownloadList.get((Integer) v.getTag(R.id.tag_position));
		if (v.getId() == R.id.progress) {
			// A running download (192) is paused: the status becomes 193, DownloadService stops
			// it, and DownloadDBService records the pause for the current user. Any other status
			// starts or resumes the download after a network check.
			if (myDownload.getDownloadStatus() == 192) {
				myDownload.setDownloadStatus(193);
				DownloadService.getInstance().stopDownloadById(myDownload.getId());
				new DownloadDBService(mContext).pause(BBStoryApplication.getInst().getUserId_2(), myDownload.getId());
			} else {
				NetValidDialog.netValid(mContext, "download_story", new NetValidDialog.NetValid() {
					@Override
					public void netValid(String transfer, boolean successed) {
						// Acts only for the matching key and a successful check. It marks the item
						// 192, derives the local path from the media URL, starts the download
						// keyed by the item id and records the resume in the database.
						if ("download_story".equals(transfer) && successed) {
							myDownload.setDownloadStatus(192);
							String filePath = TransferManager.getDownloadPath(myDownload.getMediaUrl(), UrlHelpers.FileServicerType.mvp);
							DownloadService.getInstance().executeAdvanceDownloadTask(myDownload.getDownloadUri(), filePath, myDownload.getId(), null);
							new DownloadDBService(mContext).resume(BBStoryApplication.getInst().getUserId_2(), myDownload.getId());
						}

					}
				});
			}
			// Runs right after either branch. In the resume case the status changes inside the
			// callback, so this redraw may come before that change.
			notifyDataSetChanged();
		}
	}
}
