/*
 * Request body for the ad service that adds the number of ads wanted to the inherited request
 * fields.
 */
package com.jh.mvp.ad.model;

import com.jh.advertisement.bean.AdvertiseRequestDTO;

public class ADsLoadReqDTO  extends AdvertiseRequestDTO {
    private int ADNum;

    public int getADNum() {
        return ADNum;
    }

    public void setADNum(int aDNum) {
        ADNum = aDNum;
    }
}
