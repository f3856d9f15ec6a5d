/*
 * A category story entry that can also hold an ad response. The ad is null for entries built from
 * stored stories in RecommendedDBService.
 */
package com.jh.mvp.ad.model;

import com.jh.advertisement.bean.AdvertiseResponseDTO;
import com.jh.mvp.category.entity.CategoryStoryDTO;

import java.io.Serializable;

public class TurnCategoryStoryDTO extends CategoryStoryDTO implements Serializable {
    private static final long serialVersionUID = 1L;
    private AdvertiseResponseDTO ad;
    
    public AdvertiseResponseDTO getAd() {
        return ad;
    }

    public void setAd(AdvertiseResponseDTO ad) {
        this.ad = ad;
    }
}
