/*
 * Fetches one user's gift log and splits its Data object into two lists, Sent and Received. Each
 * list is parsed on its own, and a missing key gives an empty list, so both getters return
 * non-null lists. Only a missing Data object makes the constructor throw; parseResponse then
 * returns the base class's response instead.
 */
package com.jh.mvp.play.net;

import com.jh.mvp.common.net.BBStoryServerAPI;
import com.jh.mvp.common.net.BasicResponse;
import com.jh.mvp.play.entity.GiftLogDTO;
import com.jh.util.GsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user's gift log: the gifts sent and the gifts received, newest first.
 */
public class GetGiftLogAPI extends BBStoryServerAPI {

    private static final String RELATIVE_URL = "/Jinher.AMP.MVP.SV.GiftSV.svc/GetGiftLog";

    private String mUserId;

    public GetGiftLogAPI(String userId) {
        super(RELATIVE_URL);
        mUserId = userId;
    }

    @Override
    protected String getRequestParams() {
        return getArgParams("UserId", mUserId);
    }

    @Override
    protected BasicResponse parseResponse(JSONObject json) {
        try {
            return new GetGiftLogResponse(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return super.parseResponse(json);
    }

    public static class GetGiftLogResponse extends BasicResponse {

        private List<GiftLogDTO> mSent;

        private List<GiftLogDTO> mReceived;

        public GetGiftLogResponse(JSONObject json) throws JSONException {
            super(json);
            JSONObject data = json.getJSONObject("Data");
            mSent = parse(data, "Sent");
            mReceived = parse(data, "Received");
        }

        /**
         * optJSONArray returns null for an absent key or a value that is not an array, so GsonUtil
         * is skipped in that case; a null from GsonUtil.parseList is replaced by an empty list
         * too. Example: Data holding a two-entry Sent array and no Received key gives two sent
         * entries and an empty received list.
         */
        private static List<GiftLogDTO> parse(JSONObject data, String key) {
            List<GiftLogDTO> list = null;
            if (data.optJSONArray(key) != null) {
                list = GsonUtil.parseList(data.optJSONArray(key).toString(), GiftLogDTO.class);
            }
            return list != null ? list : new ArrayList<GiftLogDTO>();
        }

        public List<GiftLogDTO> getSent() {
            return mSent;
        }

        public List<GiftLogDTO> getReceived() {
            return mReceived;
        }
    }
}
