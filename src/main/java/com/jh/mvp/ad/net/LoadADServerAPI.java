/*
 * Marked deprecated, this builds an ad request for the BBStoryServerAPI base. getRequestParams
 * serializes an AdvertiseRequest that wraps an ADsLoadReqDTO with the app id, user id, product
 * type 1, an anonymous flag and the ad count. getAbsoluteUrl joins the configured Advertisement
 * address with the GetBiddingAD path, and response parsing is left to the base class.
 */
package com.jh.mvp.ad.net;

import com.jh.advertisement.bean.AdvertiseRequest;
import com.jh.common.app.application.AddressConfig;
import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.ContextDTO;
import com.jh.common.login.ILoginService;
import com.jh.mvp.ad.model.ADsLoadReqDTO;
import com.jh.mvp.common.net.BBStoryServerAPI;
import com.jh.mvp.common.net.BasicResponse;
import com.jh.util.GsonUtil;

import org.json.JSONObject;

@Deprecated
public class LoadADServerAPI extends BBStoryServerAPI {
    private static final String url = "/Jinher.AMP.ADM.SV.AdComponentSV.svc/GetBiddingAD";
    /**
     * Read once when the class loads, so a later change to the configured address is not picked
     * up.
     */
    public static final String AD_URL = AddressConfig.getInstance().getAddress("Advertisement");
    private int adNum;
    /**
     * Leaves adNum at 0, which is then sent as the ad count.
     */
    public LoadADServerAPI() {
        super(url);
    }
    public LoadADServerAPI(int adNum) {
        super(url);
        this.adNum = adNum;
    }

    @Override
    protected String getRequestParams() {
        AdvertiseRequest dto = new AdvertiseRequest();
        ADsLoadReqDTO req = new ADsLoadReqDTO(); 
        req.setAppId(AppSystem.getInstance().getAppId());
        req.setUserId(ContextDTO.getUserId());
        req.setProductType(1);
        // Marks the request anonymous when no user is logged in.
        req.setIsAnon(!ILoginService.getIntance().isUserLogin());
        req.setADNum(adNum);
        dto.setDto(req);
        return GsonUtil.format(dto);
    }

    @Override
    protected BasicResponse parseResponse(JSONObject json) {
       return super.parseResponse(json);
    }

    @Override
    protected String getAbsoluteUrl() {
        return AD_URL + url;
    }

}
