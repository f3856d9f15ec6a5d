/*
 * Fetches the gift list for an app id and parses the Data array into GiftDTOs with parseDataList.
 * When that throws JSONException, parseResponse prints it and returns the base class's response,
 * so callers check for a GetGiftsResponse before calling getGifts.
 */
package com.jh.mvp.play.net;

import com.jh.mvp.common.net.BBStoryServerAPI;
import com.jh.mvp.common.net.BasicResponse;
import com.jh.mvp.play.entity.GiftDTO;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The gifts that can be sent to a story's author.
 */
public class GetGiftsAPI extends BBStoryServerAPI {

    private static final String RELATIVE_URL = "/Jinher.AMP.MVP.SV.GiftSV.svc/GetGifts";

    private String mAppId;

    public GetGiftsAPI(String appId) {
        super(RELATIVE_URL);
        mAppId = appId;
    }

    @Override
    protected String getRequestParams() {
        return getArgParams("AppId", mAppId);
    }

    @Override
    protected BasicResponse parseResponse(JSONObject json) {
        try {
            return new GetGiftsResponse(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return super.parseResponse(json);
    }

    public static class GetGiftsResponse extends BasicResponse {

        private List<GiftDTO> mGifts;

        public GetGiftsResponse(JSONObject json) throws JSONException {
            super(json);
            mGifts = parseDataList(json, GiftDTO.class);
        }

        /**
         * Returns the list exactly as parseDataList gave it; unlike GetGiftLogResponse, nothing
         * here replaces a null with an empty list.
         */
        public List<GiftDTO> getGifts() {
            return mGifts;
        }
    }
}
