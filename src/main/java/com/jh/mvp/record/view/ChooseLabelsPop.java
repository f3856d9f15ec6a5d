/*
 * Shows the category tree in an expandable list inside a focusable popup and reports the user's
 * pick through DealSelected. Three indexes hold the pick and are shared by the click handlers and
 * the adapter: picking a leaf group sets only the group index, and picking a child sets only the
 * child and parent indexes, so at most one row shows the mark. setSelectData and setExpandGroupPos
 * let the caller restore an earlier pick and open its group.
 */
package com.jh.mvp.record.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jh.mvp.R;
import com.jh.mvp.category.entity.CategoryTreeDTO;

import java.util.List;

/**
 * Popup with the category tree of the story editor. A category without sub-categories, or a
 * sub-category, is chosen with one tap and handed to DealSelected; a category with
 * sub-categories opens and closes on a tap.
 */
public class ChooseLabelsPop extends PopupWindow implements ExpandableListView.OnGroupClickListener,
        ExpandableListView.OnChildClickListener {

    public interface DealSelected {
        /**
         * expandPos is always the top-level group position, for a group pick and a child pick
         * alike.
         */
        void deal(String categoryName, String categoryId, int expandPos);
    }

    private Context mContext;

    private List<CategoryTreeDTO> mCategorys;

    private ExpandableListView mListView;

    private LabelsAdapter mAdapter;

    private DealSelected mDealSelected;

    /**
     * The chosen entry: a group (mGroupSelectPos) or a child of a group (mParentSelectPos,
     * mChildSelectPos); -1 means none.
     */
    private int mGroupSelectPos = -1;

    private int mChildSelectPos = -1;

    private int mParentSelectPos = -1;

    public ChooseLabelsPop(Context context, int width, int height, List<CategoryTreeDTO> categorys) {
        // The last argument makes the popup focusable, so it takes key and touch input while
        // shown.
        super(LayoutInflater.from(context).inflate(R.layout.choose_lables, null), width, height, true);
        mContext = context;
        mCategorys = categorys;
        // Outside touch is paired with a background drawable, which the popup needs on older
        // platform versions before a tap outside dismisses it.
        setOutsideTouchable(true);
        setBackgroundDrawable(context.getResources().getDrawable(R.drawable.select_labels_background));
        mListView = (ExpandableListView) getContentView().findViewById(R.id.exp_listview_lable);
        // Removes the built-in arrow; getGroupView shows its own expand mark instead.
        mListView.setGroupIndicator(null);
        mAdapter = new LabelsAdapter();
        mListView.setAdapter(mAdapter);
        mListView.setOnGroupClickListener(this);
        mListView.setOnChildClickListener(this);
    }

    public void setDealSelected(DealSelected dealSelected) {
        mDealSelected = dealSelected;
    }

    /**
     * Pass -1 for the parts that do not apply; the adapter is refreshed so the marks move at once.
     */
    public void setSelectData(int groupSelectPos, int childSelectPos, int parentSelectPos) {
        mGroupSelectPos = groupSelectPos;
        mChildSelectPos = childSelectPos;
        mParentSelectPos = parentSelectPos;
        mAdapter.notifyDataSetChanged();
    }

    public void setExpandGroupPos(int groupPos) {
        // Out-of-range positions and groups without children are ignored, so a stale position from
        // the caller cannot throw here.
        if (groupPos >= 0 && groupPos < mCategorys.size() && hasChildren(groupPos)) {
            mListView.expandGroup(groupPos);
        }
    }

    private boolean hasChildren(int groupPos) {
        List<CategoryTreeDTO> children = mCategorys.get(groupPos).getChildList();
        // A null child list and an empty one both count as a leaf group.
        return children != null && children.size() > 0;
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        if (hasChildren(groupPosition)) {
            // The list opens or closes the group itself.
            return false;
        }
        // Leaf group: clears any child mark, then reports the group itself.
        setSelectData(groupPosition, -1, -1);
        CategoryTreeDTO dto = mCategorys.get(groupPosition);
        if (mDealSelected != null) {
            mDealSelected.deal(dto.getName(), dto.getId(), groupPosition);
        }
        // Returning true consumes the click, so the list does not try to expand a group that has
        // nothing to show.
        return true;
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // Clears any group mark; the parent index keeps the mark on this one child, since child
        // positions repeat across groups.
        setSelectData(-1, childPosition, groupPosition);
        CategoryTreeDTO dto = mCategorys.get(groupPosition).getChildList().get(childPosition);
        if (mDealSelected != null) {
            mDealSelected.deal(dto.getName(), dto.getId(), groupPosition);
        }
        return true;
    }

    private class LabelsAdapter extends BaseExpandableListAdapter {

        @Override
        public int getGroupCount() {
            return mCategorys.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return hasChildren(groupPosition) ? mCategorys.get(groupPosition).getChildList().size() : 0;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return mCategorys.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return mCategorys.get(groupPosition).getChildList().get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Ids are plain positions; child ids repeat from group to group.
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            View view = bindItem(convertView, parent, mCategorys.get(groupPosition), groupPosition == mGroupSelectPos);
            View expand = view.findViewById(R.id.chooselabels_item_expand);
            // INVISIBLE keeps the arrow's space on leaf groups; the selected state follows
            // isExpanded, so the drawable can show open or closed.
            expand.setVisibility(hasChildren(groupPosition) ? View.VISIBLE : View.INVISIBLE);
            expand.setSelected(isExpanded);
            return view;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                ViewGroup parent) {
            View view = bindItem(convertView, parent, mCategorys.get(groupPosition).getChildList().get(childPosition),
                    groupPosition == mParentSelectPos && childPosition == mChildSelectPos);
            view.findViewById(R.id.chooselabels_item_expand).setVisibility(View.INVISIBLE);
            return view;
        }

        /**
         * Shared by group and child rows: inflates a row when there is no view to reuse and sets
         * the name and mark, setting the mark both ways because a reused view keeps its last
         * state.
         */
        private View bindItem(View convertView, ViewGroup parent, CategoryTreeDTO dto, boolean selected) {
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.chooselabelsitemlayout, parent, false);
            }
            ((TextView) convertView.findViewById(R.id.chooselabels_item_des)).setText(dto.getName());
            convertView.findViewById(R.id.chooselabels_item_select).setVisibility(
                    selected ? View.VISIBLE : View.INVISIBLE);
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Children must be selectable, or onChildClick would not be called.
            return true;
        }
    }
}
