/*
 * Asks the short-URL service to shorten a story's share link and hands the result to a listener.
 * The long URL is built from the HTTP base, story id and app id, then sent as JSON under longUrl.
 * The reply is parsed as a plain string. Both outcome paths echo the story id, so one listener can
 * tell several tasks apart.
 */
package com.jh.mvp.play.net;

import com.google.gson.JsonObject;
import com.jh.app.util.BaseTask;
import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.ContextDTO;
import com.jh.exception.JHException;
import com.jh.mvp.Constants;
import com.jh.net.JHHttpClient;
import com.jh.util.GsonUtil;

public class GetShareShortUrlTask extends BaseTask {

    private GetShareUrlResult getShareUrlRes;

    String shortUrl;

    private String storyId;
    private String appid;

    public GetShareShortUrlTask(GetShareUrlResult getShareUrlRes, String storyId) {
        this.getShareUrlRes = getShareUrlRes;
        this.storyId = storyId;
        // The app id is read once at construction, so the request uses the value current at that
        // moment.
        appid = AppSystem.getInstance().getAppId();
    }

    @Override
    public void doTask() throws JHException {
        JHHttpClient webClient;
        try {
            webClient = ContextDTO.getWebClient();
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("longUrl", Constants.HTTP_BASE + "/Story/GetShared?svid=" + storyId + "&appId=" + appid);
            String result = webClient.request(Constants.HTTP_BASE + "/ShortUrlManageSV.svc/GenShortUrl", jsonObject.toString());
            shortUrl = GsonUtil.parseMessage(result, String.class);
        } catch (ContextDTO.UnInitiateException e) {
            // If the web client is not initialised, the exception is only printed and shortUrl is
            // left null.
            e.printStackTrace();
        }
    }

    @Override
    public void success() {
        super.success();
        if (getShareUrlRes != null) {
            getShareUrlRes.success(shortUrl, storyId);
        }
    }

    @Override
    public void fail(String errorMessage) {
        super.fail(errorMessage);
        if (getShareUrlRes != null) {
            getShareUrlRes.fail(errorMessage, storyId);
        }
    }

    public interface GetShareUrlResult {
        void success(String shortUrl, String storyId);

        void fail(String msg, String storyId);
    }
}
