/*
 * Lays out categories two per row, with one extra row when turn ads are shown, and opens a
 * category screen when either half of a row is tapped. getCount folds the category count into
 * rows. getStoryView maps a row to the categories at index*2 and index*2+1 and fills both halves.
 * onClick reads the absolute category index stored on each half to pick the target activity. The
 * category and turns lists are handed to the superclass and also kept here, so both read the same
 * lists. The isIndex flag, set only by the third constructor, switches the title format.
 */
package com.jh.mvp.category.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jh.mvp.R;
import com.jh.mvp.ad.adapter.BaseWithTurnAdAdapter;
import com.jh.mvp.ad.model.TurnCategoryStoryDTO;
import com.jh.mvp.category.activity.BeforeCategoryActivity;
import com.jh.mvp.category.activity.CategoryActivity;
import com.jh.mvp.category.entity.MediaCategoryDTO;
import com.jh.mvp.common.utils.PhotoManager;
import com.jh.mvp.common.utils.UrlHelpers;
import com.jh.mvp.main.activity.BBStoryMainActivity;

import java.util.List;

public class CategoryAdapter extends BaseWithTurnAdAdapter<MediaCategoryDTO> implements View.OnClickListener {

    /**
     * Held as an Activity because onClick passes it to the static startActivity methods of the two
     * category screens.
     */
    private Activity mContext;
    /**
     * When true, titles read name(count); when false, the count is appended through the
     * store_total_count_format resource. It stays false with the first two constructors.
     */
    private boolean isIndex;
    private List<MediaCategoryDTO> mCategorys;
    private List<com.jh.mvp.ad.model.TurnCategoryStoryDTO> mTurns;
    private LayoutInflater inflater;

    public CategoryAdapter(List<com.jh.mvp.ad.model.TurnCategoryStoryDTO> turns,List<MediaCategoryDTO> mainList,Activity context) {
        super(turns,mainList,context);
        this.mContext = context;
        inflater = LayoutInflater.from(mContext);
        this.mCategorys = mainList;
        this.mTurns = turns;
    }

    public CategoryAdapter(Activity context, List<MediaCategoryDTO> categorys, List<TurnCategoryStoryDTO> turns) {
        super(turns,categorys,context);
        this.mContext = context;
        inflater = LayoutInflater.from(mContext);
        this.mCategorys = categorys;
        this.mTurns = turns;
    }

    public CategoryAdapter(Activity context, List<MediaCategoryDTO> categorys, boolean isIndex, List<TurnCategoryStoryDTO> turns) {
        super(turns,categorys,context);
        this.isIndex = isIndex;
        this.mContext = context;
        inflater = LayoutInflater.from(mContext);
        this.mCategorys = categorys;
        this.mTurns = turns;
    }


    @Override
    public boolean showTurnADs() {//turn生效的条件
        // Both lists must be non-null and non-empty. The result decides both the extra row in
        // getCount and the one-row shift in getStoryView.
        return (mTurns != null) && (mTurns.size() > 0) && (mCategorys != null) && (mCategorys.size() > 0);

    }

    /**
     * Example: 5 categories give 5/2+1 = 3 rows, or 4 with turns shown; 4 categories give 2 rows,
     * or 3 with turns. mCategorys must be non-null here, because its size is read before
     * showTurnADs checks it.
     */
    @Override
    public int getCount() {
        // two categories per row, plus one row for the turn ads
        return (mCategorys.size() % 2 == 1 ? mCategorys.size() / 2 + 1 : mCategorys.size() / 2) + (showTurnADs() ? 1 : 0);

    }

    @Override
    public View getStoryView(int pos, View convertView) {
        View view = convertView;
        CategoryViewHolder viewHolder;
        if (view == null) {
            view = inflater.inflate(R.layout.listitem_store_category, null);
            viewHolder = CategoryViewHolder.findAndCacheViews(view);
            // The holder is stored under the view_story key, while each half's own untagged slot
            // later holds its click index.
            view.setTag(R.id.view_story, viewHolder);
        } else {
            viewHolder = (CategoryViewHolder) view.getTag(R.id.view_story);
        }

        // A recycled view with nothing stored under view_story is replaced by a new inflation.
        if (viewHolder == null) {
            view = inflater.inflate(R.layout.listitem_store_category, null);
            viewHolder = CategoryViewHolder.findAndCacheViews(view);
            view.setTag(R.id.view_story, viewHolder);
        }

        int index = pos;

        // Example with turns shown: position 2 becomes row 1, which holds categories 2 and 3.
        if (showTurnADs()) {
            index--;
        }
        MediaCategoryDTO lefCategory = mCategorys.get(index * 2);
        // Only an odd count leaves a row without a right partner. With 5 categories, row 2 has
        // left index 4, and index 5 is not below 5, so rightCategory is null.
        MediaCategoryDTO rightCategory = (index * 2 + 1 < mCategorys.size()) ? mCategorys.get(index * 2 + 1) : null;

        if (!isIndex) {

            StringBuffer btBuffer = new StringBuffer();
            btBuffer.append(lefCategory.getName());
            btBuffer.append(String.format(mContext.getString(R.string.store_total_count_format), lefCategory.getStoryCount()));
            viewHolder.categoryTitleLeft.setText(btBuffer.toString());
        } else {

            StringBuffer btBufferIndex = new StringBuffer();
            btBufferIndex.append(lefCategory.getName());
            btBufferIndex.append("(");
            btBufferIndex.append(lefCategory.getStoryCount());
            btBufferIndex.append(")");
            viewHolder.categoryTitleLeft.setText(btBufferIndex.toString());

        }

        // Tag positions are absolute indices into mCategorys, not row numbers.
        viewHolder.pictureLeft.setTag(R.id.tag_position, index * 2);

        String url = lefCategory.getCoverUrl();
        PhotoManager.getInstance().loadPhoto(viewHolder.pictureLeft, UrlHelpers.getThumbImageUrl(url, ICON_SIZE, ICON_SIZE, UrlHelpers.FileServicerType.mvp));

        // Each half's untagged slot holds its Integer index, which onClick unboxes. The adapter
        // itself is the listener for every half.
        viewHolder.leftLayout.setTag(index * 2);
        viewHolder.leftLayout.setOnClickListener(this);

        // Visibility is set in both branches because rows are recycled: a row that once hid its
        // right half must show it again.
        if (rightCategory != null) {
            viewHolder.rightLayout.setVisibility(View.VISIBLE);
            viewHolder.splitView.setVisibility(View.VISIBLE);
            viewHolder.rightLayout.setTag(index * 2 + 1);
            viewHolder.rightLayout.setOnClickListener(this);

            if (!isIndex) {
                StringBuffer btBufferIndex = new StringBuffer();
                btBufferIndex.append(rightCategory.getName());
                btBufferIndex.append(String.format(mContext.getString(R.string.store_total_count_format), rightCategory.getStoryCount()));

                viewHolder.categoryTitleRight.setText(btBufferIndex.toString());
            } else {

                StringBuffer btBufferIndex = new StringBuffer();
                btBufferIndex.append(rightCategory.getName());
                btBufferIndex.append("(");
                btBufferIndex.append(rightCategory.getStoryCount());
                btBufferIndex.append(")");
                viewHolder.categoryTitleRight.setText(btBufferIndex.toString());
            }

            viewHolder.pictureRight.setTag(R.id.tag_position, index * 2 + 1);

            String urlRStr = rightCategory.getCoverUrl();
            PhotoManager.getInstance().loadPhoto(viewHolder.pictureRight, UrlHelpers.getThumbImageUrl(urlRStr, ICON_SIZE, ICON_SIZE, UrlHelpers.FileServicerType.mvp));
        } else {
            // GONE removes the right half and the divider from the layout, so neither takes space.
            viewHolder.rightLayout.setVisibility(View.GONE);
            viewHolder.splitView.setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    public void onClick(View v) {

        // Only leftLayout and rightLayout register this listener, so the tag is the Integer index
        // set in getStoryView.
        int pos = (Integer) v.getTag();
        MediaCategoryDTO category = mCategorys.get(pos);

        // Categories with children open BeforeCategoryActivity, and the others open
        // CategoryActivity. Both get the id, the name and StoryStoreFragment as the origin.
        if (category.isHasChild()) {
            BeforeCategoryActivity.startActivity(mContext, category.getId(), category.getName(), BBStoryMainActivity.ComeFromEnum.StoryStoreFragment);
        } else {
            com.jh.mvp.category.activity.CategoryActivity.startActivity(mContext, category.getId(), category.getName(), BBStoryMainActivity.ComeFromEnum.StoryStoreFragment);
        }

    }

    @Override
    public <T> void doTask(List<T> t, int position) {
        super.doTask(t, position);
        System.err.println("doTask ");
    }

    private static class CategoryViewHolder {
        private ImageView pictureLeft, pictureRight;
        private TextView categoryTitleLeft, categoryTitleRight;
        private LinearLayout leftLayout, rightLayout;
        private View splitView;

        /**
         * Looks up each child once, so recycled rows skip findViewById. The divider is kept as a
         * plain View because only its visibility changes.
         */
        private static CategoryViewHolder findAndCacheViews(View view) {
            CategoryViewHolder holder = new CategoryViewHolder();
            holder.pictureLeft = (ImageView) view.findViewById(R.id.picture_left);
            holder.categoryTitleLeft = (TextView) view.findViewById(R.id.category_title_left);
            holder.pictureRight = (ImageView) view.findViewById(R.id.picture_right);
            holder.categoryTitleRight = (TextView) view.findViewById(R.id.category_title_right);

            holder.leftLayout = (LinearLayout) view.findViewById(R.id.category_item_left);
            holder.rightLayout = (LinearLayout) view.findViewById(R.id.category_item_right);
            holder.splitView = view.findViewById(R.id.category_item_split);
            return holder;
        }
    }

    /**
     * Width and height requested for each square cover thumbnail.
     */
    private static final int ICON_SIZE = 160;
}
