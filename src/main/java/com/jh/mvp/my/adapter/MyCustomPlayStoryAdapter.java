/*
 * Lists the stories of a play list, numbering each row and marking whether the story is on the
 * device and whether it is the one playing now. Download state comes from DownloadDataObserver and
 * playback state from the application's play controller. Both are read only when a row is bound,
 * so a row changes only after notifyDataSetChanged. Tapping the playing indicator stops playback
 * and rebinds every row, which clears the indicator.
 */
package com.jh.mvp.my.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jh.mvp.BBStoryApplication;
import com.jh.mvp.R;
import com.jh.mvp.common.entity.StoryExpandDTO;
import com.jh.mvp.my.db.DownloadDataObserver;
import com.jh.mvp.play.player.MediaPlayerService;

import java.util.List;

public class MyCustomPlayStoryAdapter extends BaseAdapter {

	private List<StoryExpandDTO> mStories;

	private LayoutInflater inflater;

	private Context mContext;

	private DownloadDataObserver dataObserver;

	public MyCustomPlayStoryAdapter(Context context, List<StoryExpandDTO> storyLists) {
		mStories = storyLists;
		inflater = LayoutInflater.from(context);
		mContext = context;
		// Looked up once here and then asked in getView, for each row, whether that story's id has
		// been downloaded.
		dataObserver = DownloadDataObserver.getInst(mContext);
	}

	@Override
	public int getCount() {
		return mStories.size();
	}

	@Override
	public Object getItem(int position) {
		return mStories.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids stay stable only while the list order does not
		// change.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View currentView = convertView;
		ViewHolder holder;
		if (currentView == null) {
			currentView = inflater.inflate(R.layout.mystorylistitemlayout, null);
			holder = ViewHolder.findAndCacheViews(currentView);
			currentView.setTag(holder);
		} else {
			holder = (ViewHolder) currentView.getTag();
		}

		final StoryExpandDTO story = mStories.get(position);
		// Both branches set an image, so a recycled row never keeps the previous story's place
		// icon.
		if (dataObserver.hasDownLoaded(story.getId())) {
			holder.placeStatus.setImageResource(R.drawable.icon_local);
		} else {
			holder.placeStatus.setImageResource(R.drawable.icon_remote);
		}

		// Rows are numbered from one: position 0 is formatted as 1 into the playlist_format
		// string, together with the name.
		holder.storyName.setText(String.format(mContext.getString(R.string.playlist_format), position + 1, story.getName()));
		StoryExpandDTO s = BBStoryApplication.getInst().getPlayController().getCurrentPlayStory();
		// The indicator shows only when the controller's current story has this row's id and the
		// state is Playing. A paused current story, or no current story, hides it.
		if (s != null && s.getId().compareTo(story.getId()) == 0
				&& BBStoryApplication.getInst().getPlayController().getPlayState() == MediaPlayerService.State.Playing) {
			holder.playStatus.setImageResource(R.drawable.locaoaudio_play);
			holder.playStatus.setVisibility(View.VISIBLE);
		} else {
			holder.playStatus.setVisibility(View.GONE);
		}
		// the picture stands with its word
		((View) holder.playStatus.getParent()).setVisibility(holder.playStatus.getVisibility());
		// Stores the row's story under the tag_position key. The shared click listener does not
		// read it.
		holder.playStatus.setOnClickListener(clickListener);
		holder.playStatus.setTag(R.id.tag_position, story);
		return currentView;
	}

	/**
	 * One listener serves all rows. It hides the tapped icon at once, stops the controller, and
	 * then rebinds so the parent of every indicator collapses as well.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			v.setVisibility(View.GONE);
			BBStoryApplication.getInst().getPlayController().stop();
			notifyDataSetChanged();
		}
	};

	static private class ViewHolder {
		private TextView storyName;
		private ImageView playStatus;
		private ImageView placeStatus;

		private static ViewHolder findAndCacheViews(View view) {
			ViewHolder holder = new ViewHolder();
			holder.placeStatus = (ImageView) view.findViewById(R.id.place_playlist_icon);
			holder.playStatus = (ImageView) view.findViewById(R.id.playlist_go_into);
			holder.storyName = (TextView) view.findViewById(R.id.playlist_name);
			return holder;
		}
	}
}
