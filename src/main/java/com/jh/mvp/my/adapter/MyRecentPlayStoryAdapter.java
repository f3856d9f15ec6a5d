/*
 * Lists recently played stories, numbering each row and marking whether the story is stored
 * locally and whether it is playing now. Download state comes from DownloadDataObserver and
 * playback state from the application's play controller, and both are read when a row is bound.
 * The adapter is itself the click listener for the playing indicator. A tap stops playback and
 * rebinds all rows, so the indicator disappears everywhere.
 */
package com.jh.mvp.my.adapter;

import android.content.Context;
import android.text.TextUtils;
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

public class MyRecentPlayStoryAdapter extends BaseAdapter implements View.OnClickListener {

	private List<StoryExpandDTO> mStoryList;

	private Context mContext;

	private LayoutInflater inflater;

	private DownloadDataObserver dataObserver;

	public MyRecentPlayStoryAdapter(Context context, List<StoryExpandDTO> storyLists) {
		mContext = context;
		mStoryList = storyLists;
		inflater = LayoutInflater.from(mContext);
		dataObserver = DownloadDataObserver.getInst(mContext);
	}

	@Override
	public int getCount() {
		return mStoryList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so it holds only while the list order stays fixed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View currentView = convertView;
		ViewHolder holder;
		if (currentView == null) {
			currentView = inflater.inflate(R.layout.listitem_play_list, null);
			holder = ViewHolder.findAndCacheViews(currentView);
			currentView.setTag(holder);
		} else {
			holder = (ViewHolder) currentView.getTag();
		}

		StoryExpandDTO story = mStoryList.get(position);
		// Both branches set an icon, so a recycled row does not keep the previous story's place
		// icon.
		if (dataObserver.hasDownLoaded(story.getId())) {
			holder.placeStatus.setImageResource(R.drawable.icon_local);
		} else {
			holder.placeStatus.setImageResource(R.drawable.icon_remote);
		}
		// A null or empty name is replaced by a fixed placeholder, still numbered from one:
		// position 4 appears as 5.
		if (TextUtils.isEmpty(story.getName())) {
			holder.storyName.setText(String.format(mContext.getString(R.string.playlist_format), position + 1, "未知名称"));
		} else {
			holder.storyName.setText(String.format(mContext.getString(R.string.playlist_format), position + 1, story.getName()));
		}
		StoryExpandDTO s = BBStoryApplication.getInst().getPlayController().getCurrentPlayStory();
		// Visible only for the story the controller is playing at this moment. A matching but
		// paused story, or no current story, hides it.
		if (s != null && s.getId().compareTo(story.getId()) == 0
				&& BBStoryApplication.getInst().getPlayController().getPlayState() == MediaPlayerService.State.Playing) {
			holder.playStatus.setImageResource(R.drawable.locaoaudio_play);
			holder.playStatus.setVisibility(View.VISIBLE);
		} else {
			holder.playStatus.setVisibility(View.GONE);
		}
		// the picture stands with its word
		((View) holder.playStatus.getParent()).setVisibility(holder.playStatus.getVisibility());
		holder.playStatus.setOnClickListener(this);
		// Stores the story under the tag_position key. onClick here does not read it.
		holder.playStatus.setTag(R.id.tag_position, story);
		return currentView;
	}

	static private class ViewHolder {
		private TextView storyName;
		private ImageView playStatus;
		private ImageView placeStatus;

		private static ViewHolder findAndCacheViews(View view) {
			ViewHolder holder = new ViewHolder();
			holder.placeStatus = (ImageView) view.findViewById(R.id.place_status);
			holder.playStatus = (ImageView) view.findViewById(R.id.play_status);
			holder.storyName = (TextView) view.findViewById(R.id.story_name);
			return holder;
		}
	}

	@Override
	public void onClick(View v) {
		// The id check means only the play_status icon stops playback, even if other views share
		// this listener.
		if (v.getId() == R.id.play_status) {
			v.setVisibility(View.GONE);
			BBStoryApplication.getInst().getPlayController().stop();
			notifyDataSetChanged();
		}
	}
}
