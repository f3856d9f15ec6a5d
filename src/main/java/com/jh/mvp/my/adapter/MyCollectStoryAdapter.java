/*
 * Binds a list of StoryExpandDTO stories into rows of the listitem_my_publish layout, showing the
 * title, an optional author and a cover thumbnail. getView reuses recycled rows through a
 * ViewHolder stored as the row's plain tag, so views are looked up only once per inflated row. The
 * adapter keeps the caller's list itself rather than a copy, so callers must call
 * notifyDataSetChanged after they change that list.
 */
package com.jh.mvp.my.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jh.mvp.R;
import com.jh.mvp.common.entity.StoryExpandDTO;
import com.jh.mvp.common.utils.PhotoManager;
import com.jh.mvp.common.utils.UrlHelpers;
import com.jh.mvp.common.view.TextProgressBar;

import java.util.List;

public class MyCollectStoryAdapter extends BaseAdapter implements View.OnClickListener {

	private Context mContext;

	/**
	 * Passed as both width and height when the thumbnail URL is built, so every cover is requested
	 * as a 160 by 160 thumbnail.
	 */
	private static final int ICON_SIZE = 160;

	private List<StoryExpandDTO> mStoryList;

	private LayoutInflater inflater;

	public MyCollectStoryAdapter(Context context, List<StoryExpandDTO> storyLists) {
		mContext = context;
		mStoryList = storyLists;
		inflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		// The row count follows the shared list, and a null list throws here.
		return mStoryList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View currentView = convertView;
		ViewHolder holder;
		// A null convertView means there is no recycled row, so a new one is inflated and its
		// holder cached as the tag. Otherwise the holder from an earlier inflation is reused.
		if (currentView == null) {
			currentView = inflater.inflate(R.layout.listitem_my_publish, null);
			holder = ViewHolder.findAndCacheViews(currentView);
			currentView.setTag(holder);
		} else {
			holder = (ViewHolder) currentView.getTag();
		}

		StoryExpandDTO story = mStoryList.get(position);

		holder.titleView.setText(story.getName());

		// A null or empty nickname collapses the author line with GONE. The VISIBLE branch is
		// needed because a recycled row may have been hidden for an earlier story.
		if (TextUtils.isEmpty(story.getCreatorNickName())) {
			holder.authorView.setVisibility(View.GONE);
		} else {
			holder.authorView.setVisibility(View.VISIBLE);
			holder.authorView.setText(story.getCreatorNickName());
		}

		// Stores the row position on the image view under the tag_position key, which is kept
		// apart from the plain tag that holds the ViewHolder.
		holder.pictureView.setTag(R.id.tag_position, position);
		Bitmap photo = getStoryCover(story);
		holder.pictureView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		if (photo != null) {
			holder.pictureView.setImageBitmap(photo);
		} else {
			// Builds the thumbnail URL from the story's cover URL and lets PhotoManager fill the
			// image view.
			String picUri = story.getCoverUrl();
			PhotoManager.getInstance().loadPhoto(holder.pictureView,
					UrlHelpers.getThumbImageUrl(picUri, ICON_SIZE, ICON_SIZE, UrlHelpers.FileServicerType.mvp));
		}
		return currentView;
	}

	private Bitmap getStoryCover(StoryExpandDTO story) {
		if (story.getId().startsWith("ITOLD_")) {
		}
		return null;
	}

	static private class ViewHolder {
		private TextProgressBar progressBar;
		private ImageView pictureView;
		private TextView titleView;
		private TextView authorView;

		private ViewHolder() {
		}

		public static ViewHolder findAndCacheViews(View view) {
			ViewHolder holder = new ViewHolder();
			holder.progressBar = (TextProgressBar) view.findViewById(R.id.progress);
			// The layout is shared with the download list, so its progress bar is hidden once
			// here, when the row is first built, and collected rows never show it.
			holder.progressBar.setVisibility(View.GONE);
			holder.pictureView = (ImageView) view.findViewById(R.id.picture);
			holder.titleView = (TextView) view.findViewById(R.id.title);
			holder.authorView = (TextView) view.findViewById(R.id.author);
			return holder;
		}
	}

	@Override
	public void onClick(View v) {
	}
}
