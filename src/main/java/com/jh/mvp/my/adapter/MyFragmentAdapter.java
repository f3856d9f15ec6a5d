/*
 * Builds the rows of the "my" menu from ExtPlayList entries, each with an icon, a name and a
 * bracketed count followed by an arrow. getIsSystem chooses the row form: 2 is the add entry with
 * only an icon and a name, 1 takes a fixed icon by row position, and any other value gets the
 * generic new-list icon. Each branch sets the visibility of every optional view, because rows are
 * recycled and a reused row may carry the settings of another entry.
 */
package com.jh.mvp.my.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jh.mvp.R;
import com.jh.mvp.my.entity.ExtPlayList;

import java.util.List;

public class MyFragmentAdapter extends BaseAdapter {

	private List<ExtPlayList> myStoryTypes;

	private LayoutInflater inflater;

	public MyFragmentAdapter(Context context, List<ExtPlayList> storyTypes) {
		myStoryTypes = storyTypes;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return myStoryTypes.size();
	}

	@Override
	public Object getItem(int position) {
		return myStoryTypes.get(position);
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
			currentView = inflater.inflate(R.layout.my_fragment_item, null);
			holder = ViewHolder.findAndCacheViews(currentView);
			currentView.setTag(holder);
		} else {
			holder = (ViewHolder) currentView.getTag();
		}
		ExtPlayList type = myStoryTypes.get(position);
		// Made visible on every bind, since every branch that follows uses the icon.
		holder.itemIcon.setVisibility(View.VISIBLE);
		// Value 2 hides the count, both brackets and the arrow, leaving only the icon and the
		// name.
		if (type.getIsSystem() == 2) {
			holder.itemIcon.setImageResource(R.drawable.icon_my_add);
			holder.itemNumber.setVisibility(View.GONE);
			holder.itemBracketNext.setVisibility(View.GONE);
			holder.itemBracketPre.setVisibility(View.GONE);
			holder.itemArrow.setVisibility(View.GONE);
		} else {
			holder.itemNumber.setVisibility(View.VISIBLE);
			holder.itemBracketNext.setVisibility(View.VISIBLE);
			holder.itemBracketPre.setVisibility(View.VISIBLE);
			holder.itemArrow.setVisibility(View.VISIBLE);
			// For system entries the icon depends on position alone: 0 speak, 1 collect, 2
			// download, 3 new play. Only positions 0 to 3 receive an image in this branch.
			if (type.getIsSystem() == 1) {
				if (position == 0) {
					holder.itemIcon.setImageResource(R.drawable.icon_my_speak);
				} else if (position == 1) {
					holder.itemIcon.setImageResource(R.drawable.icon_my_collect);
				} else if (position == 2) {
					holder.itemIcon.setImageResource(R.drawable.icon_my_dowload);
				} else if (position == 3) {
					holder.itemIcon.setImageResource(R.drawable.icon_my_newplay);
				}
			} else {
				holder.itemIcon.setImageResource(R.drawable.icon_my_new);
			}
		}
		holder.itemName.setText(type.getName());
		// The count text is set even on the add entry, where it stays hidden. Joining it to an
		// empty string turns the number into text, so 7 becomes "7".
		holder.itemNumber.setText("" + type.getCount());
		return currentView;
	}

	static private class ViewHolder {
		private ImageView itemIcon;
		private TextView itemBracketNext;
		private TextView itemNumber;
		private TextView itemBracketPre;
		private TextView itemName;
		private ImageView itemArrow;

		private static ViewHolder findAndCacheViews(View view) {
			ViewHolder holder = new ViewHolder();
			holder.itemIcon = (ImageView) view.findViewById(R.id.tab_my_item_icon);
			holder.itemName = (TextView) view.findViewById(R.id.tab_my_item_name);
			holder.itemBracketPre = (TextView) view.findViewById(R.id.tab_my_item_bracket_pre);
			holder.itemBracketNext = (TextView) view.findViewById(R.id.tab_my_item_bracket_next);
			holder.itemNumber = (TextView) view.findViewById(R.id.tab_my_item_number);
			holder.itemArrow = (ImageView) view.findViewById(R.id.tab_my_item_goto);
			return holder;
		}
	}
}
