/*
 * Supplies an adapter-backed grid or list with one cell per integer in the given list, each cell
 * showing that integer as the background of an image view. A new cell layout is inflated, and its
 * image view cached in a holder tag, only when no recycled convertView is passed in.
 */
package com.jh.mvp.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.jh.mvp.R;

import java.util.List;

public class ExpressionPageAdapter extends BaseAdapter {
	
	private LayoutInflater inflater;
	private List<Integer> expIcons;
	public ExpressionPageAdapter(List<Integer> exIcons,Context context){
		inflater = LayoutInflater.from(context);
		expIcons = exIcons;
	}
	
	@Override
	public int getCount() {
		return expIcons.size();
	}

	@Override
	public Object getItem(int position) {
		return expIcons.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View curView = convertView;
		ViewHolder holder = null;
		if (null == curView) {
			curView = inflater.inflate(R.layout.expressiongridviewitem, null);
			holder = ViewHolder.findAndCacheViews(curView);
			curView.setTag(holder);
		} else {
			holder = (ViewHolder) curView.getTag();
		}
		// Each list value is applied as a resource id, so the list must hold drawable resource
		// ids.
		holder.itemIcon.setBackgroundResource(expIcons.get(position));
		return curView;
	}
	
	private static class ViewHolder {
		private ImageView itemIcon;
		private static ViewHolder findAndCacheViews(View view){
			ViewHolder holder = new ViewHolder();
			holder.itemIcon = (ImageView) view.findViewById(R.id.expression_gridviewitem_imageview);
			return holder;
		}
		
	}

}
