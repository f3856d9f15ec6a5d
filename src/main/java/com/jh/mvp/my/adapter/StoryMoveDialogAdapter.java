/*
 * Backs a dialog list of playlists to move a story into. Each row shows either a playlist entry
 * with a radio button or an "add new" layout, chosen by the DTO's isPlayList. Taps on the radio,
 * the entry or add-new all go to one shared listener, which calls StoryMoveDeal: addNew for the
 * add-new view and select with the row's position tag for the others. The checked state comes only
 * from each DTO's isSelected, so the host must update the DTOs and refresh the list to move the
 * check.
 */
package com.jh.mvp.my.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.jh.mvp.R;
import com.jh.mvp.my.entity.PlayListSelectDTO;

import java.util.List;

public class StoryMoveDialogAdapter extends BaseAdapter {

	private List<PlayListSelectDTO> mDtos;
	private LayoutInflater inflater;
	private StoryMoveDeal deal;

	/**
	 * The position comes from the view's tag, set on every bind; it is stored as an Integer and
	 * parsed back from its string form.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.story_move_item_addnew) {
				if (deal != null) {
					deal.addNew();
				}
			} else {
				if (deal != null) {
					int pos = Integer.parseInt(v.getTag().toString());
					deal.select(pos);
				}
			}
		}
	};

	public StoryMoveDialogAdapter(Context context,
			List<PlayListSelectDTO> dtos) {
		// Held by reference, so changes the caller makes show after notifyDataSetChanged.
		mDtos = dtos;
		inflater = LayoutInflater.from(context);

	}

	@Override
	public int getCount() {
		return mDtos.size();
	}

	@Override
	public Object getItem(int position) {
		return mDtos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.dialog_story_move_item,
					null);
			holder = ViewHolder.findAndCacheViews(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		PlayListSelectDTO dto = mDtos.get(position);
		// Exactly one of the two layouts is visible per row; the other is GONE.
		if (dto.isPlayList()) {
			holder.layoutAddNew.setVisibility(View.GONE);
			holder.layoutDes.setVisibility(View.VISIBLE);
		} else {
			holder.layoutAddNew.setVisibility(View.VISIBLE);
			holder.layoutDes.setVisibility(View.GONE);
		}

		// The checked state is set in both cases because recycled rows keep the previous row's
		// state.
		if (dto.isSelected()) {
			holder.radioButton.setChecked(true);
		} else {
			holder.radioButton.setChecked(false);
		}
		holder.textView.setText(dto.getPlaylistName());
		// Tags are rewritten on every bind so a recycled view reports its current position.
		holder.radioButton.setTag(position);
		holder.radioButton.setOnClickListener(clickListener);
		holder.layoutAddNew.setTag(position);
		holder.layoutAddNew.setOnClickListener(clickListener);
		holder.layoutDes.setTag(position);
		holder.layoutDes.setOnClickListener(clickListener);
		return convertView;
	}

	/**
	 * Looks up the four row views once per inflated row.
	 */
	private static class ViewHolder {
		private LinearLayout layoutDes;
		private LinearLayout layoutAddNew;
		private RadioButton radioButton;
		private TextView textView;

		private static ViewHolder findAndCacheViews(View view) {
			ViewHolder holder = new ViewHolder();
			holder.layoutDes = (LinearLayout) view
					.findViewById(R.id.story_move_item_des);
			holder.layoutAddNew = (LinearLayout) view
					.findViewById(R.id.story_move_item_addnew);
			holder.radioButton = (RadioButton) view
					.findViewById(R.id.story_move_item_radio);
			holder.textView = (TextView) view
					.findViewById(R.id.story_move_item_content);
			return holder;
		}
	}

	public void setStoryMoveDeal(StoryMoveDeal moveDeal) {
		this.deal = moveDeal;
	}

	/**
	 * select receives the tapped row's position; addNew is called when the add-new layout is
	 * tapped.
	 */
	public static interface StoryMoveDeal {
		public void select(int pos);

		public void addNew();
	}
}
