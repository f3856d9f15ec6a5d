/*
 * Binds a list of search-result stories to list rows, showing each story's cover, title, author,
 * category path and like, favorite, download and listen counts. Each tappable view is tagged with
 * its row position, so onClick can find the story again and pass it to the ClickDeal listener set
 * through setClickDeal. Clicks that arrive before a listener is set are ignored. When a story
 * operation reports success through actionFinish, the whole list is redrawn so the icons show the
 * new state. ResultViewHolder caches each row's child views so that recycled rows skip the view
 * lookups.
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
import com.jh.mvp.category.entity.SearchResultStoryDTO;
import com.jh.mvp.common.entity.StoryExpandDTO;
import com.jh.mvp.common.utils.PhotoManager;
import com.jh.mvp.common.utils.StoryOperateUtils;
import com.jh.mvp.common.utils.UrlHelpers;
import com.jh.mvp.my.db.DownloadDataObserver;

import java.util.List;

public class SearchResultAdapter extends BaseAdapter implements View.OnClickListener, StoryOperateUtils.StoryActionCallback {
    
    /**
     * Used as both width and height of the requested cover thumbnail, so every cover is asked for
     * at 160 by 160.
     */
    private static final int ICON_SIZE = 160;
    
    private Context mContext;
    /**
     * Held by reference rather than copied, so getCount and getView see the caller's later changes
     * once notifyDataSetChanged is called.
     */
    private List<SearchResultStoryDTO> mResultStory;
    private LayoutInflater inflater;
    private ClickDeal clickDeal;
    
    
    public SearchResultAdapter(Context context, List<SearchResultStoryDTO> stories) {
        mContext = context;
        mResultStory = stories;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return mResultStory.size();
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
        // A non-null convertView is a recycled row whose holder was stored in its tag when it was
        // first inflated.
        View rowView = convertView;
        ResultViewHolder holder;
        if (rowView == null) {
            // The row is inflated without a parent, and the holder is built only here, once per
            // new row.
            rowView = inflater.inflate(R.layout.listitem_search_result, null);
            holder = ResultViewHolder.findAndCacheViews(rowView);
            rowView.setTag(holder);
        } else {
            holder = (ResultViewHolder)rowView.getTag();
        }
        SearchResultStoryDTO story = mResultStory.get(position);
        PhotoManager.getInstance().loadPhoto(holder.pictureView, UrlHelpers.getThumbImageUrl(story.getCoverUrl(),
                ICON_SIZE, ICON_SIZE, UrlHelpers.FileServicerType.mvp));
        holder.titleView.setText(story.getStoryNameSpan());
        // INVISIBLE rather than GONE keeps the author's space, so rows with and without an author
        // line up the same way.
        if (TextUtils.isEmpty(story.getCreatorNameSpan())) {
            holder.authorView.setVisibility(View.INVISIBLE);
        } else {
            holder.authorView.setVisibility(View.VISIBLE);
            holder.authorView.setText(story.getCreatorNameSpan());
        }
        holder.ageRegionView.setText(story.getCategoryPath());
        //liked
        if (story.isHasPraised()) {
            // An already praised story shows the disabled like icon, and one not yet praised shows
            // the active icon.
            holder.likedView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_liked_disable, 0, 0, 0);
        } else {
            holder.likedView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_like, 0, 0, 0);
        }
        holder.likedView.setText(story.getLikeStr());
        
        //favorite
        if (story.isHasCollected()) {
            holder.favoriteView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_favorite_disable, 0, 0, 0);
        } else {
            holder.favoriteView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_favorite_enable, 0, 0, 0);
        }
        holder.favoriteView.setText(story.getCollectStr());
        // The download icon is set only when the story has a media URL, so a recycled row whose
        // story has none keeps the icon from its previous binding.
        if (story != null && !TextUtils.isEmpty(story.getMediaUrl())) {
            // Whether the story is already downloaded is looked up by story id in the download
            // records.
            if (DownloadDataObserver.getInst(mContext).isDownLoad(story.getId())) {
                holder.downloadView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_download_disable, 0, 0, 0);
            } else {
                holder.downloadView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_download_enable, 0, 0, 0);
                
            }
        }
        holder.downloadView.setText(story.getDowloadStr());
        holder.listeningView.setText(story.getListenStr());
        
        // Set visible by default here, then hidden again below when the story has nothing to play.
        holder.audioIconView.setVisibility(View.VISIBLE);
        // The position is written again on every binding, so a recycled view never keeps the
        // position of the story it showed before.
        holder.pictureView.setTag(R.id.tag_position, position);
        holder.pictureView.setOnClickListener(this);
        holder.likedView.setTag(R.id.tag_position, position);
        holder.likedView.setOnClickListener(this);
        holder.downloadView.setTag(R.id.tag_position, position);
        holder.downloadView.setOnClickListener(this);
        holder.favoriteView.setTag(R.id.tag_position, position);
        holder.favoriteView.setOnClickListener(this);
        holder.startPlayView.setTag(R.id.tag_position, position);
        // With a null media URL or one equal to this constant string, the play view gets no click
        // handler and the audio icon is hidden.
        if (story.getMediaUrl() == null || story.getMediaUrl().equals("00000000-0000-0000-0000-000000000000")) {
            holder.startPlayView.setOnClickListener(null);
            holder.audioIconView.setVisibility(View.GONE);
        } else {
            holder.startPlayView.setOnClickListener(this);
            holder.audioIconView.setVisibility(View.VISIBLE);
        }
        // onClick dispatches only on the five listed view ids, so a click on the row itself
        // reaches the listener only if the row carries one of those ids.
        rowView.setTag(R.id.tag_position, position);
        rowView.setOnClickListener(this);
        return rowView;
    }

    @Override
    public void onClick(View view) {
        // The tag is read and cast to Integer before the listener check, so every view routed here
        // must carry a tag_position tag.
        StoryExpandDTO story = mResultStory.get((Integer)view.getTag(R.id.tag_position));
        if (clickDeal != null) {
            if (view.getId() == R.id.picture) {
                clickDeal.picture(story);
            } else if (view.getId() == R.id.liked) {
                clickDeal.liked(story);
            } else if (view.getId() == R.id.favorite) {
                clickDeal.favorite(story);
            } else if (view.getId() == R.id.download) {
                clickDeal.download(story);
            } else if (view.getId() == R.id.start_play) {
                clickDeal.startPlay(story);
            }
        }
    }

    @Override
    public void actionFinish(boolean successed) {
        if (successed) {
            notifyDataSetChanged();
        }
    }

    public void setClickDeal(ClickDeal clickDeal) {
        this.clickDeal = clickDeal;
    }


    /*单击事件处理*/
    public interface ClickDeal {
        void picture(StoryExpandDTO story);
        
        void liked(StoryExpandDTO story);
        
        void favorite(StoryExpandDTO story);
        
        void download(StoryExpandDTO story);
        
        void startPlay(StoryExpandDTO story);
    }
    
    private static class ResultViewHolder {
        private ImageView pictureView;
        private ImageView audioIconView; 
        private View startPlayView;
        private TextView titleView; 
        private TextView authorView; 
        private TextView ageRegionView; 
        private TextView likedView;
        private TextView favoriteView; 
        private TextView downloadView; 
        private TextView listeningView;
        
        /**
         * Call this on a freshly inflated row only, because each cast assumes the layout's view
         * types for these ids.
         */
        public static ResultViewHolder findAndCacheViews(View view) {
            ResultViewHolder holder = new ResultViewHolder();
            holder.pictureView = (ImageView)view.findViewById(R.id.picture);
            holder.audioIconView = (ImageView)view.findViewById(R.id.audio_icon);
            holder.startPlayView = view.findViewById(R.id.start_play);
            holder.titleView = (TextView)view.findViewById(R.id.title);
            holder.authorView = (TextView)view.findViewById(R.id.author);
            holder.ageRegionView = (TextView)view.findViewById(R.id.age_region);
            holder.likedView = (TextView)view.findViewById(R.id.liked);
            holder.favoriteView = (TextView)view.findViewById(R.id.favorite);
            holder.downloadView = (TextView)view.findViewById(R.id.download);
            holder.listeningView = (TextView)view.findViewById(R.id.listening);
            return holder;
        }
    }

}
