/*
 * Lists published stories with title, creator nickname, cover and a publish/pause label. The items
 * are copied at construction, so later changes to the caller's list do not show. The label is
 * hidden for items from the network or already uploaded. Otherwise it reads "pause" when
 * UpLoadService has a task for the item's local path, and "publish" when it does not.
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

import com.jh.common.upload.UpLoadService;
import com.jh.mvp.R;
import com.jh.mvp.common.entity.StoryExpandDTO;
import com.jh.mvp.common.utils.PhotoManager;
import com.jh.mvp.common.view.TextProgressBar;
import com.jh.mvp.my.entity.MyPublish;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class PublishAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	/**
	 * Own copy of the items; a null list at construction leaves it empty.
	 */
	private List<MyPublish> returnDatas = new ArrayList<MyPublish>();
	private Context context;
	private HashSet<StoryExpandDTO> uploadDatas = new HashSet<StoryExpandDTO>();

	public PublishAdapter(Context context,
			List<MyPublish> returnDatas) {
		this.context = context;
		if (returnDatas != null)
			this.returnDatas.addAll(returnDatas);
		inflater = LayoutInflater.from(context);
		
	}

	public int getCount() {
		return returnDatas.size();
	}

	public Object getItem(int position) {
		return returnDatas.get(position);
	}

	public long getItemId(int position) {
		// The row position doubles as the id.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		MyPublish itemData = returnDatas.get(position);

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listitem_my_publish, null);
			viewHolder = new ViewHolder();
			viewHolder.picture = (ImageView) convertView
					.findViewById(R.id.picture);
			viewHolder.title = (TextView) convertView.findViewById(R.id.title);
			viewHolder.author = (TextView) convertView
					.findViewById(R.id.author);
			viewHolder.progress = (TextProgressBar) convertView
					.findViewById(R.id.progress);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.title.setText(itemData.getName());
		// The author view shows the creator nickname, but whether it shows depends on the category
		// name; INVISIBLE keeps the row layout fixed.
		if (TextUtils.isEmpty(itemData.getCategoryName())) {
			viewHolder.author.setVisibility(View.INVISIBLE);
		} else {
			viewHolder.author.setVisibility(View.VISIBLE);
			viewHolder.author.setText(itemData.getCreatorNickName());
		}

		PhotoManager.getInstance().loadPhoto(viewHolder.picture,
				itemData.getCoverUrl());

		// 上传状态
		if (itemData.isFromNet() || itemData.isHasUpload()) {
			viewHolder.progress.setVisibility(View.GONE);
		} else {
			viewHolder.progress.setVisibility(View.VISIBLE);
			// Tasks are looked up by the item's local path, so two items with the same path share
			// one label state.
			if (UpLoadService.getInstance().hasTask(itemData.getLocalPath())) {
				viewHolder.progress.setText(context.getString(R.string.pause));
			} else {
				viewHolder.progress
						.setText(context.getString(R.string.publish));
			}
		}

		return convertView;
	}

	private class ViewHolder {
		public ImageView picture;
		public TextView title;
		public TextView author;
		public TextProgressBar progress;
	}

}
