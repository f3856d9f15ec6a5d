/*
 * Fetches ads for the story list each time run is called. It builds an AdvertiseRequest asking for
 * two ads of type LOAD_AD_STORY, posts it through the shared web client to the GetBiddingAD
 * endpoint, and parses the JSON array into AdvertiseResponseDTO objects. It then hands the list to
 * ADsArrangementManager and reports success through the ITurnADsLoad callback, while any exception
 * reports failure instead.
 */
package com.jh.mvp.ad.net;

import com.jh.advertisement.bean.AdvertiseRequest;
import com.jh.advertisement.bean.AdvertiseResponseDTO;
import com.jh.common.app.application.AddressConfig;
import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.ContextDTO;
import com.jh.common.login.ILoginService;
import com.jh.mvp.ad.controller.ADConstant;
import com.jh.mvp.ad.controller.ADsArrangementManager;
import com.jh.mvp.ad.controller.ITurnADsLoad;
import com.jh.mvp.ad.model.ADsLoadReqDTO;
import com.jh.net.JHHttpClient;
import com.jh.util.GsonUtil;

import java.util.List;

public class LoadADsTask implements Runnable{
    private static final int ADNum = 2;//默认取两个广告
    /**
     * Kept between runs of the same instance, so a null parse result leaves the previous ads in
     * place.
     */
    private List<AdvertiseResponseDTO> ads;
    private ITurnADsLoad turnADsLoad;
    
    public ITurnADsLoad getTurnADsLoad() {
        return turnADsLoad;
    }

    /**
     * Must be set before run, since both the success path and the failure path call it.
     */
    public void setTurnADsLoad(ITurnADsLoad turnADsLoad) {
        this.turnADsLoad = turnADsLoad;
    }

    @Override
    public void run() {
        try {
            AdvertiseRequest dto = new AdvertiseRequest();
            ADsLoadReqDTO req = new ADsLoadReqDTO(); 
            req.setAppId(AppSystem.getInstance().getAppId());
            req.setUserId(ContextDTO.getUserId());
            req.setProductType(ADConstant.LOAD_AD_STORY);
            req.setIsAnon(!ILoginService.getIntance().isUserLogin());
            req.setADNum(ADNum);
            dto.setDto(req);
            JHHttpClient client = ContextDTO.getWebClient();
            String resJson = client.request(AddressConfig.getInstance().getAddress("Advertisement") + "/Jinher.AMP.ADM.SV.AdComponentSV.svc/GetBiddingAD", GsonUtil.format(dto));
            List<AdvertiseResponseDTO> response = GsonUtil.parseList(resJson,  AdvertiseResponseDTO.class);
            // When parsing yields null on a first run, ads stays null and neither callback fires.
            if(response!=null){
                ads = response;
            }
            if(ads != null){
                ADsArrangementManager.getInstance().setTurnADs(ads);
                // The callback receives the raw JSON, while the parsed list goes to
                // ADsArrangementManager.
                turnADsLoad.LoadADsSuccess(resJson);
            }
        } catch (Exception e) {
            e.printStackTrace();
            turnADsLoad.LoadADsFailed();
        }
    }
}
