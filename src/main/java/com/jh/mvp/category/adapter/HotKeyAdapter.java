/*
 * Shows search keys two per row, each key a TextView with a cycling background, and reports the
 * text of a tapped key to a DealClick callback. getView binds keys 2*position and 2*position+1 to
 * the row's first and second views. onClick forwards the tapped view's own text, so no index needs
 * to be stored on the views.
 */
package com.jh.mvp.category.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jh.mvp.R;

import java.util.List;

public class HotKeyAdapter extends BaseAdapter implements View.OnClickListener {
    private Context mContext;
    private List<String> mSearchKeys;
    private DealClick dealClick;

    /**
     * Backgrounds cycle by key index: key index 12 reuses the first drawable and index 13 the
     * second.
     */
    private static final int[] mBackground = new int[] { R.drawable.bg_search_1, R.drawable.bg_search_2,
            R.drawable.bg_search_3, R.drawable.bg_search_4, R.drawable.bg_search_5, R.drawable.bg_search_6,
            R.drawable.bg_search_7, R.drawable.bg_search_8, R.drawable.bg_search_9, R.drawable.bg_search_10,
            R.drawable.bg_search_11, R.drawable.bg_search_12 };

    public HotKeyAdapter(Context context, List<String> searchKeys) {
        this.mContext = context;
        this.mSearchKeys = searchKeys;
    }

    @Override
    public int getCount() {
        // Rounds up: 5 keys give 3 rows, 4 keys give 2, and an empty list gives 0.
        return (mSearchKeys.size() + 1) / 2;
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
        View view = convertView;
        HotKeyHolder hotKeyHolder;
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.listitem_search_key, null);
            hotKeyHolder = HotKeyHolder.findAndCacheViews(view);
            view.setTag(hotKeyHolder);
        } else {
            hotKeyHolder = (HotKeyHolder) view.getTag();
        }

        hotKeyHolder.first.setText(mSearchKeys.get(2 * position));
        hotKeyHolder.first.setBackgroundResource(mBackground[2 * position % mBackground.length]);
        hotKeyHolder.first.setOnClickListener(this);

        // Only the last row of an odd-length list lacks a second key.
        if (mSearchKeys.size() > 2 * position + 1) {
            hotKeyHolder.second.setText(mSearchKeys.get(2 * position + 1));
            hotKeyHolder.second.setBackgroundResource(mBackground[(2 * position + 1) % mBackground.length]);
            hotKeyHolder.second.setVisibility(View.VISIBLE);
            hotKeyHolder.second.setOnClickListener(this);
        } else {
            // INVISIBLE rather than GONE keeps the second slot's space in the row. The next branch
            // sets it VISIBLE again when the row is reused.
            hotKeyHolder.second.setVisibility(View.INVISIBLE);
        }

        return view;
    }

    public interface DealClick {
        void onClick(String key);
    }

    @Override
    public void onClick(View v) {
        TextView view = (TextView) v;

        // With no DealClick set, taps are ignored.
        if (dealClick != null)
            dealClick.onClick(view.getText().toString());
    }

    /**
     * May be set after the list is shown, because onClick reads the field on each tap.
     */
    public void setDealClick(DealClick dealClick) {
        this.dealClick = dealClick;
    }

    private static class HotKeyHolder {
        TextView first;
        TextView second;

        public static HotKeyHolder findAndCacheViews(View view) {
            HotKeyHolder holder = new HotKeyHolder();
            holder.first = (TextView) view.findViewById(R.id.first);
            holder.second = (TextView) view.findViewById(R.id.second);

            return holder;
        }
    }
}
