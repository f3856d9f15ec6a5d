/*
 * Shows one story per row with its title, author, publish date, cover thumbnail and an audio icon.
 * getView reuses or inflates a row with its cached StoryViewHolder, then reads the
 * CategoryStoryDTO at that position through the StoryExpandDTO type. It sets each child's text and
 * visibility from that story. The story list is held by reference, and getCount reads its size on
 * every call.
 */
package com.jh.mvp.category.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jh.mvp.R;
import com.jh.mvp.category.entity.CategoryStoryDTO;
import com.jh.mvp.common.entity.StoryExpandDTO;
import com.jh.mvp.common.utils.PhotoManager;
import com.jh.mvp.common.utils.TimeUtils;
import com.jh.mvp.common.utils.UrlHelpers;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class NewestStoresAdapter extends BaseAdapter {
    private Context mContext;
    private List<CategoryStoryDTO> mStory;
    private LayoutInflater inflater;
    /**
     * One formatter per adapter, used only from getView, turns the parsed publish time into
     * year-month-day text.
     */
    private SimpleDateFormat formater = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);

    public NewestStoresAdapter(Context context, List<CategoryStoryDTO> story) {
        this.mContext = context;
        this.mStory = story;
        inflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return mStory.size();
    }

    @Override
    public Object getItem(int pos) {
        return null;
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        View view = convertView;
        StoryViewHolder viewHolder;
        if (view == null) {
            view = inflater.inflate(R.layout.listitem_store_newest, null);
            viewHolder = StoryViewHolder.findAndCacheViews(view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (StoryViewHolder) view.getTag();
        }

        StoryExpandDTO story = mStory.get(pos);
        viewHolder.titleView.setText(story.getName());

        String creatorNickName = story.getCreatorNickName();
        // INVISIBLE keeps the author slot's space when there is no nickname. Otherwise the
        // nickname is shown trimmed.
        if (TextUtils.isEmpty(creatorNickName) == true) {
            viewHolder.authorView.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.authorView.setText(creatorNickName.trim());
            viewHolder.authorView.setVisibility(View.VISIBLE);
        }
        // The age region is hidden on every row.
        viewHolder.ageRegionView.setVisibility(View.GONE);

        // This is overridden further down by the media URL check, which decides the icon's final
        // visibility.
        viewHolder.audioIconView.setVisibility(View.VISIBLE);
        // The publish time passes through TimeUtils.parseTime into a Date, then through the
        // formatter, and is finally placed into the store_upload_time_format resource.
        viewHolder.uploadTimeView.setText(String.format(mContext.getString(R.string.store_upload_time_format),
                formater.format(new Date(TimeUtils.parseTime(story.getPublishTime())))));

        // Position stored under tag_position on the picture, and again on the title further down.
        viewHolder.pictureView.setTag(R.id.tag_position, pos);

        String url = story.getCoverUrl();
        // Without a cover URL the default picture is set directly, so a recycled row never keeps
        // the previous story's cover.
        if (TextUtils.isEmpty(url) == false) {
            PhotoManager.getInstance().loadPhoto(viewHolder.pictureView,
                    UrlHelpers.getThumbImageUrl(url, ICON_SIZE, ICON_SIZE, UrlHelpers.FileServicerType.mvp));
        } else {
            viewHolder.pictureView.setImageResource(R.drawable.default_picture);
        }

        viewHolder.titleView.setTag(R.id.tag_position, pos);

        // an empty GUID as media url means the story has no audio
        String audioUrl = story.getMediaUrl();
        // A null media URL is handled the same way as the empty GUID.
        if (audioUrl == null || audioUrl.equals("00000000-0000-0000-0000-000000000000")) {
            viewHolder.audioIconView.setVisibility(View.GONE);
        } else {
            viewHolder.audioIconView.setVisibility(View.VISIBLE);
        }

        return view;
    }

    private static class StoryViewHolder {
        private ImageView pictureView, audioIconView;
        private TextView titleView, authorView, ageRegionView, uploadTimeView;

        /**
         * Looks up all six children once per inflated row.
         */
        public static StoryViewHolder findAndCacheViews(View view) {
            StoryViewHolder holder = new StoryViewHolder();
            holder.pictureView = (ImageView) view.findViewById(R.id.picture);
            holder.audioIconView = (ImageView) view.findViewById(R.id.audio_icon);
            holder.titleView = (TextView) view.findViewById(R.id.title);
            holder.authorView = (TextView) view.findViewById(R.id.author);
            holder.ageRegionView = (TextView) view.findViewById(R.id.age_region);
            holder.uploadTimeView = (TextView) view.findViewById(R.id.upload_time);

            return holder;
        }
    }

    /**
     * Width and height requested for the square cover thumbnail.
     */
    private static final int ICON_SIZE = 160;

}
