/*
 * Shows the user's own stories as list rows, each with a publish/pause progress control for
 * stories that are still local. The constructor registers a listener on UploadStoryThread. Each
 * status callback is posted to the handler as a RefreshTask. The task finds the DTO by upload id
 * in the shared map, stores status and byte counts on it, and schedules a redraw. getView then
 * reads those fields back through updateStoryStatus to set the control's text and progress. For
 * updates to appear, the map must hold the same DTO objects as the list, and taps on the control
 * reach the host through ClickDeal.
 */
package com.jh.mvp.my.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jh.common.login.ILoginService;
import com.jh.common.login.LoginActivity;
import com.jh.mvp.R;
import com.jh.mvp.common.filetransfer.UploadStoryThread;
import com.jh.mvp.common.utils.Helpers;
import com.jh.mvp.common.utils.LogUtils;
import com.jh.mvp.common.utils.NetworkUtils;
import com.jh.mvp.common.utils.PhotoManager;
import com.jh.mvp.common.utils.UrlHelpers;
import com.jh.mvp.common.view.TextProgressBar;
import com.jh.mvp.my.entity.MyUploadStoryDTO;

import java.util.HashMap;
import java.util.List;

public class MySpeakStoryAdapter extends BaseAdapter implements
		android.view.View.OnClickListener {
	/**
	 * The bar runs from 0 to 100. The script and cover steps each reserve 10, which leaves
	 * UPLOAD_PROGRESS_MAX = 100 − 10 − 10 = 80 for the byte transfer.
	 */
	private static final int PROGRESS_UPLOAD_SCRIPT = 10;
	private static final int PROGRESS_UPLOAD_COVER = 10;
	private static final int PROGRESS_CREATE_STORY = 100;
	private static final int UPLOAD_PROGRESS_MAX = PROGRESS_CREATE_STORY
			- PROGRESS_UPLOAD_SCRIPT - PROGRESS_UPLOAD_COVER;
	/**
	 * Width and height passed to getThumbImageUrl for every cover thumbnail.
	 */
	private static final int ICON_SIZE = 160;
	/**
	 * Static so the static ViewHolder can resolve dimensions; each new adapter overwrites it.
	 */
	private static Context mContext;
	/**
	 * Rows in display order; the position tags set in getView index into this list.
	 */
	private List<MyUploadStoryDTO> mUploadList;
	/**
	 * Upload id to DTO, looked up by RefreshTask to find which story a status update belongs to.
	 */
	private HashMap<String, MyUploadStoryDTO> mUploadHashMaps;
	/**
	 * Host callbacks; may be null, and every call site checks before using it.
	 */
	private ClickDeal clickDeal;
	private LayoutInflater inflater;
	/**
	 * When the user is logged in, local stories show the progress control only if this is true.
	 */
	private boolean isPublisher = false;
	/**
	 * Story id to encoded cover bytes, used when the server has no cover URL.
	 */
	private HashMap<String, byte[]> localImageBytes;

	/**
	 * what 1 means publish succeeded and what 2 means it failed. Both are sent by RefreshTask and
	 * handled here on the thread that created the adapter.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {
			// The success toast needs a non-empty categoryName from the bundle; without one, only
			// the refresh and redraw still happen.
			if (msg.what == 1) {

				// 上传成功的提示
				Bundle bundle = msg.getData();
				if (bundle != null) {
					String cate = bundle.getString("categoryName");
					if (!TextUtils.isEmpty(cate)) {
						Toast.makeText(
								mContext,
								String.format(
										mContext.getString(R.string.publish_sucess),
										cate), Toast.LENGTH_SHORT).show();
					}
				}

				// 刷新这条成功的数据
				if (clickDeal != null) {
					clickDeal.refresh();
				}

				notifyDataSetChanged();
			} else if (msg.what == 2) {
				Toast.makeText(mContext,
						mContext.getString(R.string.publish_error),
						Toast.LENGTH_SHORT).show();
				notifyDataSetChanged();
			}
			super.handleMessage(msg);
		};
	};

	/**
	 * Clears the static listener that the constructor set, so later status updates no longer post
	 * RefreshTasks here.
	 */
	public void cancelListener() {
		UploadStoryThread.setListener(null);
	}

	/**
	 * One shared runnable, so RefreshTask can remove a pending copy before posting and collapse a
	 * burst of updates into one redraw.
	 */
	private Runnable refreshData = new Runnable() {

		@Override
		public void run() {
			notifyDataSetChanged();
		}
	};
	/**
	 * Called from the upload side. It only logs and posts the update to the handler in arrival
	 * order; it does not touch views.
	 */
	private UploadStoryThread.UploadListener listener = new UploadStoryThread.UploadListener() {

		@Override
		public void updateStatus(String uploadId, int status, long totalbytes,
				long uploadedbytes) {

			// Log line has the form id=====status===total=====uploaded.
			StringBuffer buffer = new StringBuffer();
			buffer.append(uploadId);
			buffer.append("=====");
			buffer.append(status);
			buffer.append("===");
			buffer.append(totalbytes);
			buffer.append("=====");
			buffer.append(uploadedbytes);
			LogUtils.getInst().logI("updateStatus", buffer.toString());

			// Hands the update to the handler's thread, where DTO changes and redraws are made.
			handler.post(new RefreshTask(uploadId, status, totalbytes,
					uploadedbytes));
		}
	};

	/**
	 * Registers the listener on UploadStoryThread, replacing whatever listener was set before.
	 */
	public MySpeakStoryAdapter(Context context,
			List<MyUploadStoryDTO> uploadList,
			HashMap<String, MyUploadStoryDTO> uploadHashMaps) {
		mContext = context;
		mUploadList = uploadList;
		mUploadHashMaps = uploadHashMaps;
		inflater = LayoutInflater.from(mContext);
		UploadStoryThread.setListener(listener);
	}

	@Override
	public int getCount() {
		return mUploadList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		MyUploadStoryDTO itemData = mUploadList.get(position);

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listitem_my_publish, null);
			holder = ViewHolder.findAndCacheViews(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.title.setText(itemData.getName());
		holder.author.setText(itemData.getPublishTimeStr());

		// With no server cover, local bytes are tried first; PhotoManager is the fallback.
		if (TextUtils.isEmpty(itemData.getCoverUrl())) { // 服务器图片为空
			Bitmap mCorverBitmap = getStoryCover(itemData.getId());

			if (mCorverBitmap != null) { // 缓存中有图片
				holder.picture.setImageBitmap(mCorverBitmap);
			} else { // 缓存中没有图片
				PhotoManager.getInstance().loadPhoto(
						holder.picture,
						UrlHelpers.getThumbImageUrl(
								itemData.getCoverUrl(), ICON_SIZE, ICON_SIZE,
								UrlHelpers.FileServicerType.mvp));
			}
		} else { // 服务器图片不空
			PhotoManager.getInstance().loadPhoto(
					holder.picture,
					UrlHelpers.getThumbImageUrl(itemData.getCoverUrl(), ICON_SIZE,
							ICON_SIZE, UrlHelpers.FileServicerType.mvp));
		}

		// Non-local stories never show the control.
		if (itemData.isLocal()) {
			// When logged out, the control is clickable, but updateStoryStatus is not called, so
			// it keeps the text and progress last set on this holder.
			if (!ILoginService.getIntance().isUserLogin()) {
				holder.progress.setVisibility(View.VISIBLE);
				// Both tags are read back in onClick: the position into mUploadList and the upload
				// id passed to ClickDeal.progress.
				holder.progress.setTag(R.id.tag_position, position);
				holder.progress.setTag(R.id.tag_upload_id, itemData.getId());
				holder.progress.setOnClickListener(this);
			} else {
				if (!isPublisher) {
					holder.progress.setVisibility(View.GONE);
				} else {
					holder.progress.setVisibility(View.VISIBLE);
					holder.progress.setTag(R.id.tag_position, position);
					holder.progress.setOnClickListener(this);
					holder.progress.setTag(R.id.tag_upload_id,
							itemData.getId());
					updateStoryStatus(holder, itemData);
				}
			}

		} else {
			holder.progress.setVisibility(View.GONE);
		}

		return convertView;
	}

	/**
	 * Caches the four row views; findAndCacheViews styles the progress control once per inflated
	 * row, not on each bind.
	 */
	private static class ViewHolder {
		private ImageView picture;
		private TextView title;
		private TextView author;
		private TextProgressBar progress;

		@SuppressLint("ResourceAsColor")
		private static ViewHolder findAndCacheViews(View view) {
			ViewHolder holder = new ViewHolder();
			holder.picture = (ImageView) view.findViewById(R.id.picture);
			holder.title = (TextView) view.findViewById(R.id.title);
			holder.author = (TextView) view.findViewById(R.id.author);
			holder.progress = (TextProgressBar) view.findViewById(R.id.progress);
			holder.progress.setTextColor(R.color.publish_textcolor);
			holder.progress.setTextSize(mContext.getResources().getDimension(
					R.dimen.text_size_medium));
			holder.progress.setText(R.string.publish);

			return holder;
		}
	}

	/**
	 * progress is called to start or pause an upload, action_upload for the upload button, and
	 * refresh after a publish succeeds.
	 */
	public static interface ClickDeal {
		public void progress(MyUploadStoryDTO mvpUploadDTO, String storyId);

		public void action_upload(MyUploadStoryDTO mvpUploadDTO);

		public void refresh();
	}

	/**
	 * Holds one status snapshot from the listener and applies it on the handler's thread.
	 */
	private class RefreshTask implements Runnable {
		private String guid;
		private int status;
		private long totalbytes;
		private long uploadedbytes;

		public RefreshTask(String guid, int status, long totalbytes,
				long uploadedbytes) {
			this.guid = guid;
			this.status = status;
			this.totalbytes = totalbytes;
			this.uploadedbytes = uploadedbytes;
		}

		@Override
		public void run() {
			LogUtils.getInst().logI("updateStatus", "此次更新：" + guid);
			// Ids not in the map are ignored.
			if (mUploadHashMaps != null && mUploadHashMaps.containsKey(guid)) {
				LogUtils.getInst().logI("updateStatus",
						"HashMap中有次Id：" + guid);
				MyUploadStoryDTO dto = mUploadHashMaps.get(guid);
				if (dto != null) {
					LogUtils.getInst().logI("updateStatus",
							"HashMap中有次Id并且dot有效：" + guid);
					dto.setStatus(status);
					dto.setToldTotalSize(totalbytes);
					dto.setToldCurrentSize(uploadedbytes);
					// Dropping any queued refreshData first means many quick updates produce one
					// notifyDataSetChanged.
					handler.removeCallbacks(refreshData);
					handler.post(refreshData);
					// Status 12 sends message 1 (success toast, refresh, redraw); 14 sends message
					// 2 (error toast).
					if (status == 12) {

						Message msg = new Message();
						msg.what = 1;
						Bundle bundle = new Bundle();
						bundle.putString("categoryName", dto.getCategoryName());
						msg.setData(bundle);
						handler.sendMessage(msg);
					} else if (status == 14) { // 上传失败
						// Resetting status to 0 makes updateStoryStatus show "publish" with 0
						// progress on the next redraw.
						dto.setCategoryId("");
						dto.setCategoryName("");
						dto.setStatus(0);
						handler.sendEmptyMessage(2);
					}
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.picture || v.getId() == R.id.action_add_playlist) {
			// no action for these views
		} else if (v.getId() == R.id.progress) {
			// Position tag set in getView; the row's DTO decides between pausing and starting.
			MyUploadStoryDTO mvpUploadDTO = mUploadList.get((Integer) v
					.getTag(R.id.tag_position));
			// Upload status 1 is set by updateStoryStatus while the row shows "pause", so the tap
			// goes straight to the host without network or login checks.
			if (mvpUploadDTO.getUploadStatus() == 1) {
				if (clickDeal != null) {
					clickDeal.progress(mvpUploadDTO,
							(String) v.getTag(R.id.tag_upload_id));
				}
			} else {
				// Starting needs a network first, then a login; a logged-out user is sent to
				// LoginActivity and the host is not called.
				if (!NetworkUtils.isNetworkAvaliable(mContext)) {
					Toast.makeText(mContext, R.string.no_net_publish,
							Toast.LENGTH_SHORT).show();
					return;
				}

				if (!ILoginService.getIntance().isUserLogin()) {
					Intent login = new Intent(mContext, LoginActivity.class);
					mContext.startActivity(login);
				} else {
					if (clickDeal != null) {
						clickDeal.progress(mvpUploadDTO,
								(String) v.getTag(R.id.tag_upload_id));
					}
				}
			}
		} else if (v.getId() == R.id.action_upload) {
			if (clickDeal != null) {
				// Reads the position tag, so the action_upload view must carry R.id.tag_position.
				MyUploadStoryDTO mvpUploadDTO = mUploadList.get((Integer) v
						.getTag(R.id.tag_position));
				clickDeal.action_upload(mvpUploadDTO);
			}
		}
	}

	/**
	 * Turns the DTO status into the control's text and progress, and sets the DTO's upload status
	 * to 0 for "publish" or 1 for "pause", which onClick later reads.
	 */
	private void updateStoryStatus(ViewHolder mWrapper,
			MyUploadStoryDTO mvpUploadDTO) {
		long currentSize = mvpUploadDTO.getToldCurrentSize();
		long totalSize = mvpUploadDTO.getToldTotalSize();
		int status = mvpUploadDTO.getStatus();

		// 显示上传按钮
		mWrapper.progress.setVisibility(View.VISIBLE);

		if (!ILoginService.getIntance().isUserLogin()
				&& status == 0) {
			mWrapper.progress.setText(R.string.publish);
			mvpUploadDTO.setUploadStatus(0);
			mWrapper.progress.setProgress(0);
			return;
		} else {
			LogUtils.getInst().logE("storyStatus", "" + status);

			switch (status) {
			case 0:
				mWrapper.progress.setText(R.string.publish);
				mWrapper.progress.setProgress(0);
				mvpUploadDTO.setUploadStatus(0);
				break;
			case 1:
			case 2:
			case 6: {
				// transfer progress is mapped between the script and cover steps
				if (totalSize > 0) {
					// Long arithmetic with the multiply done first keeps precision; for example,
					// 250 of 1000 bytes gives 10 + 80*250/1000 = 30.
					long prog = PROGRESS_UPLOAD_SCRIPT
							+ UPLOAD_PROGRESS_MAX * currentSize / totalSize;
					mWrapper.progress.setProgress((int) prog);
				}
				// Status 2 overrides the computed progress and returns the row to "publish" at 0.
				if (status == 2) {
					mWrapper.progress.setText(R.string.publish);
					mvpUploadDTO
							.setUploadStatus(0);
					mWrapper.progress.setProgress(0);
				} else {
					mWrapper.progress.setText(R.string.pause);
					mvpUploadDTO.setUploadStatus(1);
				}
				break;
			}
			case 3:
				// Statuses 3 and 4 hold the bar at 10 and leave text and upload status as they
				// were.
				mWrapper.progress.setProgress(PROGRESS_UPLOAD_SCRIPT);
				break;
			case 4:
				mWrapper.progress.setProgress(PROGRESS_UPLOAD_SCRIPT);
				break;
			case 5:
				mWrapper.progress.setProgress(0);
				mWrapper.progress.setText(R.string.publish);
				mvpUploadDTO
						.setUploadStatus(0);
				break;
			case 7:
			case 10:
				mWrapper.progress.setText(R.string.pause);
				mvpUploadDTO.setUploadStatus(1);
				break;
			case 8:
				mWrapper.progress.setText(R.string.publish);
				mvpUploadDTO
						.setUploadStatus(0);
				mWrapper.progress.setProgress(0);
				break;
			case 9:
				// Status 9 fills the bar to 100 without changing the text.
				mWrapper.progress.setProgress(PROGRESS_CREATE_STORY);
				break;
			case 11:
				mWrapper.progress.setText(R.string.publish);
				mvpUploadDTO
						.setUploadStatus(0);
				mWrapper.progress.setProgress(0);
				break;
			case 12:
				// A row with status 12 hides its control.
				mWrapper.progress.setVisibility(View.GONE);
				break;
			// Unlisted statuses leave the recycled control as it was.
			default:
				break;
			}
		}
	}

	public void setClickDeal(ClickDeal clickDeal) {
		this.clickDeal = clickDeal;
	}

	public boolean isPublisher() {
		return isPublisher;
	}

	/**
	 * Read in getView only, so the change shows once rows are bound again.
	 */
	public void setPublisher(boolean isPublisher) {
		this.isPublisher = isPublisher;
	}

	// 本地获取图片
	private Bitmap getStoryCover(String storyId) {
		// Decodes the stored bytes on every call and rounds the corners; returns null when the map
		// or the entry is missing.
		byte[] bytes;
		if (localImageBytes != null) {
			bytes = localImageBytes.get(storyId);
			if (bytes != null) {
				Bitmap mCorverBitmap = BitmapFactory.decodeByteArray(bytes, 0,
						bytes.length);
				return Helpers.getRoundedCornerBitmap(mCorverBitmap);
			}
		}
		return null;
	}

	public void setLocalImageBytes(HashMap<String, byte[]> localImageBytes) {
		this.localImageBytes = localImageBytes;
	}
}
