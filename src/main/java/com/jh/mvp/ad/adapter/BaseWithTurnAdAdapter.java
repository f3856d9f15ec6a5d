/*
 * Base list adapter that can put a carousel of stories and ads at row 0, ahead of the rows built
 * from mainList. Subclasses turn the carousel on by overriding showTurnADs and supply the other
 * rows through getStoryView. Row 0 gets a TurnViewPager whose TurnViewPagerAdapter calls back
 * loadPart to fill each page's image, title and dots. A single TurnHotNewsViewPagerListener
 * reports page changes through doTask to an optional IRefreshCurrentIndex. Tapping a page either
 * plays the story or reports an ad click, and switchTurnPhoto moves the pager and reports an ad
 * view.
 */
package com.jh.mvp.ad.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jh.advertisement.bean.AdvertiseResponseDTO;
import com.jh.advertisement.manager.AdvertiseOperateManager;
import com.jh.common.hardware.HardwareInfo;
import com.jh.common.login.ILoginService;
import com.jh.mvp.BBStoryApplication;
import com.jh.mvp.R;
import com.jh.mvp.ad.controller.ADConstant;
import com.jh.mvp.ad.controller.TurnHotNewsViewPagerListener;
import com.jh.mvp.ad.model.TurnCategoryStoryDTO;
import com.jh.mvp.ad.view.TurnViewPager;
import com.jh.mvp.category.activity.CategoryActivity;
import com.jh.mvp.common.utils.PhotoManager;
import com.jh.mvp.common.utils.UrlHelpers;
import com.jh.mvp.main.activity.BBStoryMainActivity;

import java.util.ArrayList;
import java.util.List;

public class BaseWithTurnAdAdapter<T> extends BaseAdapter implements
		TurnHotNewsViewPagerListener.IDoTaskTurnOnPageSelected, ViewPagerAdapter.ILoadProNextPartInfo {

	/**
	 * Receives the new page index each time the carousel listener calls doTask.
	 */
	public static interface IRefreshCurrentIndex {
		public void refreshCurrent(int index);
	}

	/**
	 * Number of dot views in each carousel page layout; loadPartTask walks exactly this many.
	 */
	private static int maxCount = 5;// 最大默认视图位数
	private TurnViewPager pager;
	private SharedPreferences mSp;//保存数据
	private Context mContext;
	private LayoutInflater inflater;
	/**
	 * Screen width and height in pixels, used as the requested thumbnail size for carousel images.
	 */
	private int hotImageWidth;
	private int hotImageHeight;
	private List<T> mainList;
	private List<TurnCategoryStoryDTO> mTurns;
	private List<View> mDotsView;
	/**
	 * Count of carousel entries, read again from mTurns on every loadPartTask call.
	 */
	private int turnCount;
	/**
	 * Created on the first carousel bind and then reused, with its list and task set again on each
	 * bind.
	 */
	private TurnHotNewsViewPagerListener<TurnCategoryStoryDTO> turnListener;
	/**
	 * One handler shared by all pages; the tag on the clicked image decides what it does.
	 */
	private BaseWithTurnAdAdapter<T>.TurnImageOnClick turnImageOnClick = new TurnImageOnClick();
	private IRefreshCurrentIndex refreshCurrent;

	public BaseWithTurnAdAdapter() {

	}

	public BaseWithTurnAdAdapter(List<TurnCategoryStoryDTO> turnDto,
			List<T> dto, Context context) {
		this.mTurns = turnDto;
		this.mContext = context;
		this.mainList = dto;
		inflater = LayoutInflater.from(context);
		hotImageHeight = new HardwareInfo(context).getScreenHeight();
		hotImageWidth = new HardwareInfo(context).getScreenWidth();
		this.mSp = BBStoryApplication.getInst().getSharedPre();
	}

	public TurnViewPager getPager() {
		return pager;
	}

	public void setPager(TurnViewPager pager) {
		this.pager = pager;
	}
	
	public List<TurnCategoryStoryDTO> getmTurns() {
		return mTurns;
	}

	public void setmTurns(List<TurnCategoryStoryDTO> mTurns) {
		this.mTurns = mTurns;
	}

	/**
	 * Defaults to false, so getCount and getView show only mainList rows until a subclass
	 * overrides this.
	 */
	protected boolean showTurnADs() {
		return false;
	}
	
	@Override
	public int getCount() {
		return showTurnADs() ? mainList.size() + 1 : mainList.size();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	/**
	 * getStoryView receives the raw list position, so with the carousel on, position 1 is the
	 * first mainList item.
	 */
	public View getView(int position, View convertView,
			ViewGroup parent) {
		View view = null;
		if (showTurnADs() && position == 0)
			view = getTurnView(position, convertView);
		else {
			view = getStoryView(position, convertView);
		}
		return view;
	}

	/**
	 * Hook for subclasses; the base returns the recycled view unchanged, which is null when
	 * nothing was recycled.
	 */
	protected View getStoryView(int position,
			View view) {
		return view;
	}

	private View getTurnView(int position, View view) {
		TurnViewHolder turnViewHolder;
		if (view == null) {
			view = inflater.inflate(R.layout.turn_ad_layout, null);
			turnViewHolder = TurnViewHolder.findAndCacheViews(view);
			view.setTag(R.id.view_turn, turnViewHolder);
		} else {
			turnViewHolder = (TurnViewHolder) view.getTag(R.id.view_turn);
		}

		// A recycled view from a story row has no holder under R.id.view_turn, so it is replaced
		// by a fresh carousel layout.
		if (turnViewHolder == null) {
			view = inflater.inflate(R.layout.turn_ad_layout, null);
			turnViewHolder = TurnViewHolder.findAndCacheViews(view);
			view.setTag(R.id.view_turn, turnViewHolder);
		}
		TurnViewPager viewpager = turnViewHolder.ad_taketurnsviewpager;
		// Stored so getPager returns the pager currently on screen.
		pager = viewpager;
		// A new pager adapter is built on every bind, so changes to mTurns appear the next time
		// row 0 is bound.
		TurnViewPagerAdapter adapter = new TurnViewPagerAdapter(mTurns,
				mContext);
		adapter.setViewId(R.layout.turn_ad_viewpager_layout);
		// The pager adapter calls loadPart back for each page it builds.
		adapter.setLoadInfo(this);
		mDotsView = new ArrayList<View>();
		viewpager.setAdapter(adapter);
		if (null == this.turnListener)
			this.turnListener = new TurnHotNewsViewPagerListener<TurnCategoryStoryDTO>();
		turnListener.setList(mTurns);
		turnListener.setDoTask(this);
		viewpager.setOnPageChangeListener(turnListener);
		return view;
	}

	private void loadPartTask(final int position, View view) {
		// A missing ad is replaced by a new AdvertiseResponseDTO so the getters below can be
		// called on it.
		final TurnCategoryStoryDTO turndto = mTurns.get(position);
		AdvertiseResponseDTO dto = turndto.getAd();
		if (dto == null) {
			dto = new AdvertiseResponseDTO();
		}
		turnCount = mTurns.size();
		ImageView iv = (ImageView) view.findViewById(R.id.turn_view_iv);
		ImageView turn_ad_iv = (ImageView) view.findViewById(R.id.turn_ad_iv);
		TextView title = (TextView) view.findViewById(R.id.turn_view_title);

		View dot1 = view.findViewById(R.id.home_main_v_dot1);
		View dot2 = view.findViewById(R.id.home_main_v_dot2);
		View dot3 = view.findViewById(R.id.home_main_v_dot3);
		View dot4 = view.findViewById(R.id.home_main_v_dot4);
		View dot5 = view.findViewById(R.id.home_main_v_dot5);

		this.mDotsView.clear();
		// 最大五个转义默认值
		this.mDotsView.add(dot1);
		this.mDotsView.add(dot2);
		this.mDotsView.add(dot3);
		this.mDotsView.add(dot4);
		this.mDotsView.add(dot5);

		// 处理圆点逻辑
		for (int j = 0; j < maxCount; j++) {
			// Dots are right-aligned: with 3 entries, dots 0 and 1 are hidden and dots 2 to 4 are
			// shown, and page 1 focuses dot 3 because 3 + 3 - 5 = 1.
			if (j < maxCount - turnCount) {
				mDotsView.get(j).setVisibility(View.GONE);
			} else {
				mDotsView.get(j).setVisibility(View.VISIBLE);
				if (turnCount + j - maxCount == position) {
					mDotsView.get(j).setBackgroundResource(
							R.drawable.vp_index_focus);
				} else {
					mDotsView.get(j).setBackgroundResource(
							R.drawable.vp_index_normal);
				}
			}
		}
		if (turnCount == 0) {
			try {
				mDotsView.get(maxCount - 1).setVisibility(View.GONE);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		String adId = dto.getADId();
		String imageUrl = dto.getImageUrl();
		String content = dto.getContent();
		String storyTitle = turndto.getName();
		String storyPhotoUrl = turndto.getCoverUrl();

		// Entries with a null or zero-GUID ad ID are shown as stories: the story name, a cover
		// thumbnail from the mvp file service, and the story object as the click tag.
		if (adId == null
				|| adId.equalsIgnoreCase("00000000-0000-0000-0000-000000000000")) {
			turn_ad_iv.setVisibility(View.GONE);
			title.setText(storyTitle);

			PhotoManager
					.getInstance()
					.loadRectPhoto(
							iv,
							UrlHelpers
									.getThumbImageUrl(storyPhotoUrl,
											hotImageWidth, hotImageHeight,
											UrlHelpers.FileServicerType.mvp));// 画廊图片
			iv.setTag(R.id.tag_turn_oo, turndto);
			iv.setOnClickListener(this.turnImageOnClick);
		} else if (adId != null
				&& !adId.equalsIgnoreCase("00000000-0000-0000-0000-000000000000")) {

			if (!TextUtils.isEmpty(content)) {
				title.setText(content);
			} else {
				title.setText("");
			}
			turn_ad_iv.setVisibility(View.VISIBLE);
			if(!TextUtils.isEmpty(imageUrl)){
				// Keeps only the text after the last "fileURL=", so "a?fileURL=b" becomes "b"; the
				// length check keeps the original URL when split returns nothing.
				String[] url= imageUrl.split("fileURL=");
				if(url.length>0){
					imageUrl = url[url.length - 1] ;
				}
			}
			PhotoManager
					.getInstance()
					.loadRectPhoto(
							iv,
							UrlHelpers
									.getThumbImageUrl(imageUrl, hotImageWidth,
											hotImageHeight, UrlHelpers.FileServicerType.pub));// 画廊图片
			// Tagging the ad object makes the shared click handler report an ad click instead of
			// playing.
			iv.setTag(R.id.tag_turn_oo, dto);
			iv.setOnClickListener(this.turnImageOnClick);
		}

	}

	/**
	 * Reads the tag set in loadPartTask to decide between playing a story and reporting an ad
	 * click.
	 */
	class TurnImageOnClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Object obj = v.getTag(R.id.tag_turn_oo);
			if (obj != null && obj instanceof TurnCategoryStoryDTO) {
				TurnCategoryStoryDTO dto = (TurnCategoryStoryDTO) obj;
				// Plays the story, records its category and the sort order saved under
				// "sortMethod" (index 0 by default into CategoryActivity.SORT_BYS), marks the host
				// intent, then switches to the player; mContext must be an Activity.
				BBStoryApplication.getInst().getPlayController().play(dto);
				BBStoryApplication
						.getInst()
						.getPlayController()
						.setStoryPosition(dto.getCategoryId(),
								dto.getCategoryName(),
								CategoryActivity.SORT_BYS[BBStoryApplication.getInst().getSharedPre()
										.getInt("sortMethod", 0)]);
				((Activity) mContext)
						.getIntent()
						.putExtra("from_where",
								BBStoryMainActivity.ComeFromEnum.StoryStoreFragment.value());
				((Activity) mContext).getIntent().putExtra("active", true);
				BBStoryMainActivity.switchContent((Activity) mContext,
						"tag0_story_player");
			} else if (obj != null && obj instanceof AdvertiseResponseDTO) {
				AdvertiseResponseDTO advertiseBean = (AdvertiseResponseDTO) obj;
				AdvertiseOperateManager.getInstance().clickAdvertise(mContext,
						advertiseBean, ADConstant.LOAD_AD_STORY);
			}
		}
	};

	/**
	 * Caches the pager view found in the inflated carousel layout, stored as a view tag.
	 */
	private static class TurnViewHolder {
		private TurnViewPager ad_taketurnsviewpager;

		private static TurnViewHolder findAndCacheViews(View view) {
			TurnViewHolder viewHolder = new TurnViewHolder();
			viewHolder.ad_taketurnsviewpager = (TurnViewPager) view
					.findViewById(R.id.ad_taketurnsviewpager);

			return viewHolder;
		}

	}

	// 进行轮播操作
	@Override
	public <T> void doTask(List<T> list, int position) {
		// Forwards only the page position and ignores the list; nothing happens until
		// setRefreshCurrent is called.
		if (null != this.refreshCurrent) {
			this.refreshCurrent.refreshCurrent(position);
		}

	}

	public IRefreshCurrentIndex getRefreshCurrent() {
		return refreshCurrent;
	}

	public void setRefreshCurrent(IRefreshCurrentIndex refreshCurrent) {
		this.refreshCurrent = refreshCurrent;
	}
	// 轮播部分信息加载
	@Override
	public void loadPart(int position, View view) {
		this.loadPartTask(position, view);
	}
	
	/**
	 * Wraps the index into the page count, so index 7 with 3 pages selects page 1, then reports an
	 * ad view for that entry unless advertiseMap holds true under "adId_userId".
	 */
	public void switchTurnPhoto(int index, TurnViewPager viewpager, Context context) {
		if ((viewpager != null) && viewpager.getAdapter()!=null && viewpager.getAdapter().getCount() > 0){
			int page =  index % viewpager.getAdapter().getCount() ;
			if (viewpager != null) {
				viewpager.setCurrentItem(page);
				if (mTurns != null && mTurns.size() > 0){
					// When the pager has more pages than mTurns has entries, this returns without
					// refreshing or reporting.
					if(page< mTurns.size()){
						viewpager.getAdapter().notifyDataSetChanged();
					} else {
						return ;
					}
					String userId = ILoginService.getIntance().getLoginUserId();
					TurnCategoryStoryDTO turnphoto = mTurns.get(index
							% viewpager.getAdapter().getCount());
					AdvertiseResponseDTO advertiseBean = turnphoto.getAd();
					if (BBStoryMainActivity.advertiseMap != null) {
						if(advertiseBean != null){
							Boolean pand = BBStoryMainActivity.advertiseMap
									.get(advertiseBean.getADId() + "_" + userId);
							// A missing map entry counts the same as false, so the view is
							// reported.
							if (pand == null || pand == false) {
								AdvertiseOperateManager.getInstance().browseAdvertise(context, advertiseBean, ADConstant.LOAD_AD_STORY);
							}
						}
					}
				}
				

			}
		}
	}

}
