/*
 * Singleton that merges advertisement DTOs into carousel lists by wrapping each ad in a new
 * TurnCategoryStoryDTO. It offers three strategies: fixed slots for one or two ads, appending to
 * the end, and placement at configured indexes. Each one changes the list it is given in place.
 */
package com.jh.mvp.ad.controller;

import com.jh.advertisement.bean.AdvertiseResponseDTO;
import com.jh.mvp.ad.model.TurnCategoryStoryDTO;

import java.util.ArrayList;
import java.util.List;

public class ADsArrangementManager {

	public static final String NULL_GUID = "00000000-0000-0000-0000-000000000000";
	private int adOrderIndex;
	private List<AdvertiseResponseDTO> turnADs;

	
	public int getAdOrderIndex() {
		return adOrderIndex;
	}

	public void setAdOrderIndex(int adOrderIndex) {
		this.adOrderIndex = adOrderIndex;
	}

	public List<AdvertiseResponseDTO> getTurnADs() {
		return turnADs;
	}

	public void setTurnADs(List<AdvertiseResponseDTO> turnADs) {
		this.turnADs = turnADs;
	}

	/**
	 * Handles only one or two ads, and any other count leaves the list unchanged. Stories [A,B,C]
	 * with ads [x,y] become [A,x,B,C,y], while [A] becomes [A,x,y].
	 */
	public void rearrangeADsList(List<AdvertiseResponseDTO> turnADs,
			List<TurnCategoryStoryDTO> newList) {
		if (newList == null)
			newList = new ArrayList<TurnCategoryStoryDTO>();
		if (turnADs == null)
			turnADs = new ArrayList<AdvertiseResponseDTO>();

		if (turnADs.size() == 1) {
			AdvertiseResponseDTO ad1 = turnADs.get(0);
			TurnCategoryStoryDTO t1 = new TurnCategoryStoryDTO();
			t1.setAd(ad1);
			if (newList.size() == 1 || newList.size() == 0)
				newList.add(t1);
			else
				newList.add(1, t1);
		} else if (turnADs.size() == 2) {
			AdvertiseResponseDTO ad1 = turnADs.get(0);
			TurnCategoryStoryDTO t1 = new TurnCategoryStoryDTO();
			t1.setAd(ad1);
			AdvertiseResponseDTO ad2 = turnADs.get(1);
			TurnCategoryStoryDTO t2 = new TurnCategoryStoryDTO();
			t2.setAd(ad2);
			if (newList.size() == 1 || newList.size() == 0) {
				newList.add(t1);
				newList.add(t2);
			} else {
				newList.add(1, t1);
				newList.add(t2);
			}
		}
	}
	/**
	 * 
	 * @param ads 广告
	 * @param hots 故事
	 */
	public void setTurnADsWithNoStory(List<AdvertiseResponseDTO> ads,List<TurnCategoryStoryDTO> hots) {
		// Appends one or two wrapped ads to the end of hots; any other ad count adds nothing.
		if (ads == null || ads.size() == 0) {
			return ;
		}  
		if (null == hots) {
			return ;
		}
		int adCount = ads.size();
		if (adCount == 1) {
			AdvertiseResponseDTO ad1 = ads.get(0);
			TurnCategoryStoryDTO t1 = new TurnCategoryStoryDTO();
			t1.setAd(ad1);
			hots.add(t1);
		} else if (adCount == 2) {
			AdvertiseResponseDTO ad1 = ads.get(0);
			TurnCategoryStoryDTO t1 = new TurnCategoryStoryDTO();
			t1.setAd(ad1);
			AdvertiseResponseDTO ad2 = ads.get(1);
			TurnCategoryStoryDTO t2 = new TurnCategoryStoryDTO();
			t2.setAd(ad2);
			hots.add(t1);
			hots.add(t2);
		}
	}

	private ADsArrangementManager() {}

	private static ADsArrangementManager instance;

	/**
	 * Created on the first call and shared afterwards.
	 */
	public static ADsArrangementManager getInstance() {
		if (instance == null)
			instance = new ADsArrangementManager();
		return instance;
	}

	/**
	 * 按给定位置把广告插入到列表中
	 * 
	 * @param turnADs 广告
	 * @param newList 故事
	 * @param indexs 广告位置
	 * @param start0 位置是否从0开始
	 */
	public void rearrangeADsListWithConfig(List<AdvertiseResponseDTO> turnADs,
			List<TurnCategoryStoryDTO> newList, int[] indexs, boolean start0) {
		// With indexs {1,3}, start0 true, stories [A,B,C] and ads [x,y], the result is
		// [A,x,B,y,C]; with start0 false the same indexes count from 1 and give [x,A,y,B,C].
		if (turnADs == null || turnADs.size() == 0 || indexs.length == 0)
			return;
		if (newList == null)
			newList = new ArrayList<TurnCategoryStoryDTO>();
		List<TurnCategoryStoryDTO> list = new ArrayList<TurnCategoryStoryDTO>();
		int total = indexs.length + newList.size();
		for (int i = 0; i < total; i++) {
			boolean isAd = false;
			for (int u = 0; u < indexs.length; u++) {
				// Ads are taken from the front of turnADs, so the caller's ad list shrinks, and an
				// index with no ads left falls through to a story.
				if (i == indexs[u] && turnADs.size() > 0) {
					TurnCategoryStoryDTO turns = new TurnCategoryStoryDTO();
					turns.setAd(turnADs.remove(0));
					if (start0)
						list.add(i, turns);
					else
						list.add(i - 1, turns);
					isAd = true;
					break;
				}
			}
			if (!isAd && newList.size() > 0)
				list.add(newList.remove(0));
		}
		// Copies the merged order back so the caller's list object holds the result.
		newList.clear();
		newList.addAll(list);
	}
}
