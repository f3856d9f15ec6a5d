/*
 * Fills a one-column list of categories, each row showing a cover thumbnail, the name and a
 * formatted story count. getStoryView reuses or inflates a row view with its cached ViewHolder,
 * maps the list position to a category, and binds it in setData. When showTurnADs reports both
 * lists non-empty, every position is shifted down by one, so category 0 sits at position 1. The
 * turns and category lists kept here are the same ones handed to the superclass constructor.
 */
package com.jh.mvp.category.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jh.mvp.R;
import com.jh.mvp.ad.adapter.BaseWithTurnAdAdapter;
import com.jh.mvp.ad.model.TurnCategoryStoryDTO;
import com.jh.mvp.category.entity.MediaCategoryDTO;
import com.jh.mvp.common.utils.PhotoManager;
import com.jh.mvp.common.utils.UrlHelpers;

import java.util.List;

public class BeforeCategoryAdapter extends BaseWithTurnAdAdapter<MediaCategoryDTO> {
    private final Context mContext;
    /**
     * Width and height requested for the square cover thumbnail.
     */
    private static final int ICON_SIZE = 160;

    private List<MediaCategoryDTO> mData = null;
    private List<TurnCategoryStoryDTO> mTurns;

    public BeforeCategoryAdapter(List<TurnCategoryStoryDTO> turns, Context context, List<MediaCategoryDTO> data) {
        super(turns,data,context);
        this.mTurns=turns;
        this.mContext=context;
        this.mData = data;
    }

    @Override
    public boolean showTurnADs() {//turn生效的条件
        // Both lists must be non-null and non-empty. If either is empty, getStoryView applies no
        // position shift.
        return (mData != null) && (mData.size() > 0) && (mTurns != null) && (mTurns.size() > 0);
    }

    @Override
    protected View getStoryView(int pos, View convertView) {//返回视图
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_store_beforecategory, null);
            holder = ViewHolder.findAndCacheViews(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Reached when a recycled view carries no holder tag. A fresh row is inflated instead of
        // binding to a view whose children were never looked up.
        if (holder == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_store_beforecategory, null);
            holder = ViewHolder.findAndCacheViews(convertView);
            convertView.setTag(holder);
        }

        int index = pos;

        // Example: with turns shown, position 3 reads mData.get(2); without them it reads
        // mData.get(3).
        if (showTurnADs()) {
            index--;
        }

        MediaCategoryDTO category = mData.get(index);

        // A null entry leaves a reused row showing whatever it was last bound to.
        if (category != null) {
            setData(holder, category, index);
        }
        return convertView;
    }

    @Override
    public <T> void doTask(List<T> t, int position) {
        super.doTask(t, position);
    }

    @Override
    public int getCount() {
        return super.getCount();
    }

    @Override
    public MediaCategoryDTO getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private void setData(ViewHolder holder, MediaCategoryDTO category, int index) {
        holder.categoryTitle.setText(category.getName());
        holder.totalCount.setText(
                String.format(mContext.getString(R.string.store_total_count_format), category.getStoryCount()));
        // Stores the data index, not the list position, on the image under tag_position.
        holder.picture.setTag(R.id.tag_position, index);

        String url = category.getCoverUrl();
        PhotoManager.getInstance().loadPhoto(holder.picture,
                UrlHelpers.getThumbImageUrl(url, ICON_SIZE, ICON_SIZE, UrlHelpers.FileServicerType.mvp));
    }

    private static class ViewHolder {
        private ImageView picture;
        private TextView categoryTitle;
        private TextView totalCount;

        private static ViewHolder findAndCacheViews(View view) {
            ViewHolder holder = new ViewHolder();
            holder.picture = (ImageView) view.findViewById(R.id.picture);
            holder.categoryTitle = (TextView) view.findViewById(R.id.category_title);
            holder.totalCount = (TextView) view.findViewById(R.id.total_count);

            return holder;
        }
    }
}
