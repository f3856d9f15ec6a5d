/*
 * Sends a story's share info to the share-collection endpoint, then reports the story id and a
 * caller-supplied share count to an optional listener. The constructor stores the DTO, context and
 * count. doTask makes the blocking request and keeps the raw reply in result. After that, success
 * notifies the listener, and fail shows a short toast through the stored context.
 */
package com.jh.mvp.play.entity;

import android.content.Context;
import android.widget.Toast;

import com.jh.app.util.BaseTask;
import com.jh.common.bean.ContextDTO;
import com.jh.exception.JHException;
import com.jh.mvp.Constants;
import com.jh.mvp.common.utils.LogUtils;
import com.jh.net.JHHttpClient;
import com.jh.util.GsonUtil;

import java.sql.Date;

public class CollectShareInfoTask extends BaseTask {
    private Context mContext;
    /**
     * Optional; when it is null, success skips the notification.
     */
    private IUpdateStoryShareCallBack callback;

    public interface IUpdateStoryShareCallBack {
        void notifyShareCount(String storyId, int shareCount);
    }

    public void setCallback(IUpdateStoryShareCallBack callback) {
        this.callback = callback;
    }

    private ShareInfoDTO ShareInfo;

    /**
     * Passed back to the callback unchanged, because this task never updates it from the response.
     */
    private int shareCount;

    public CollectShareInfoTask(ShareInfoDTO ShareInfo, Context mContext, int shareCount) {
        this.ShareInfo = ShareInfo;
        this.mContext = mContext;
        this.shareCount = shareCount;
    }

    private String result;

    @Override
    public void doTask() throws JHException {
        JHHttpClient webClient;
        try {
            webClient = ContextDTO.getWebClient();
            // The share DTO is wrapped as the request argument and serialized with Gson before it
            // is posted.
            ShareInfoRequestDTO r = new ShareInfoRequestDTO();
            r.setArg(ShareInfo);
            String requestString = GsonUtil.format(r);
            result = webClient.request(Constants.COLLECT_SHAREINFO_URL, requestString);
            GsonUtil.parseMessage("", Date.class);
        } catch (ContextDTO.UnInitiateException e) {
            // If the shared web client is not initialised, the exception is only printed and
            // result keeps its previous value, which is null on a fresh task.
            e.printStackTrace();
        }
    }

    @Override
    public void success() {
        LogUtils.getInst().logE("aa", result);
        if (callback != null) {
            callback.notifyShareCount(ShareInfo.getStoryId(), shareCount);
        }
        super.success();
    }

    @Override
    public void fail(String errorMessage) {
        Toast.makeText(mContext, "失败", Toast.LENGTH_SHORT).show();
        super.fail(errorMessage);
    }

}
