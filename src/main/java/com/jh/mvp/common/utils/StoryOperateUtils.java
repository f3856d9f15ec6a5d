/*
 * Carries out a user's actions on stories: download, like, collect and uncollect, play-list
 * entries, play statistics, uploads, and moving local data to a new account. Most actions update
 * the local story object and database first, then report to the server through oprateStory or
 * another API object run by BBStoryRestClient. A null response means the request failed; the
 * callback then rolls the local change back or queues it for later sync. After every local change
 * checkAndUpdatePlayList copies the new counters into the PlayController's copies of the same
 * story, so the player shows what the list screens show. The current user id comes from
 * BBStoryApplication each time it is needed, so the user in effect at call time owns every
 * database row written.
 */
package com.jh.mvp.common.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.jh.common.app.application.AppSystem;
import com.jh.mvp.BBStoryApplication;
import com.jh.mvp.R;
import com.jh.mvp.category.entity.CategoryStoryDTO;
import com.jh.mvp.common.db.BBSDataSyncManager;
import com.jh.mvp.common.db.BBSDatabase.DBObserver;
import com.jh.mvp.common.db.StoryDBService;
import com.jh.mvp.common.entity.StoryExpandDTO;
import com.jh.mvp.common.entity.StoryReviewDTO;
import com.jh.mvp.common.filetransfer.TransferManager;
import com.jh.mvp.common.filetransfer.TransferManager.UploadRequest;
import com.jh.mvp.common.net.BBStoryHttpResponseHandler;
import com.jh.mvp.common.net.BBStoryRestClient;
import com.jh.mvp.common.net.BBStoryServerAPI;
import com.jh.mvp.common.net.BasicResponse;
import com.jh.mvp.common.net.BasicResponse.APIFinishCallback;
import com.jh.mvp.common.utils.PlaylistGet.PlaylistObserver;
import com.jh.mvp.more.entity.UserInfo;
import com.jh.mvp.more.net.UserReviewStoryAPI;
import com.jh.mvp.my.db.MyCollectStorysDBService;
import com.jh.mvp.my.db.MyCustomStorysDBService;
import com.jh.mvp.my.db.MyDbService;
import com.jh.mvp.my.db.MyRecentPlayStorysDSBService;
import com.jh.mvp.my.db.MySpeakStorysDBService;
import com.jh.mvp.my.entity.AppendStoryEntriesToList;
import com.jh.mvp.my.entity.ExtPlayList;
import com.jh.mvp.my.entity.MyUploadStoryDTO;
import com.jh.mvp.my.entity.PlaylistEntryDTO;
import com.jh.mvp.my.entity.StoryCreateDTO;
import com.jh.mvp.my.entity.UpdateStoryEntity;
import com.jh.mvp.my.net.AddListenHistoryAPI;
import com.jh.mvp.my.net.AddStoryToExtPlayListAPI;
import com.jh.mvp.my.net.CreateExtPlaylistAPI;
import com.jh.mvp.my.net.CreateExtPlaylistAPI.MyCreateExtPlaylistAPI;
import com.jh.mvp.my.net.CreateStoryAPI;
import com.jh.mvp.play.net.BeginListenAPI;
import com.jh.mvp.play.net.EndListenAPI;
import com.jh.mvp.play.player.PlayController;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Static helpers only; the class keeps no state of its own, and shared state lives in the
 * BBStoryApplication, PlayController and TransferManager singletons.
 */
public class StoryOperateUtils {
    private static final String TAG = "StoryOperateUtils";

    /**
     * Gets true when the action was applied or started, false when it was refused (already liked,
     * already collected, already downloading). The rollback paths in likedStory and favoriteStory
     * also pass true, so a caller cannot use the flag to detect a server failure.
     */
    public static interface StoryActionCallback {
        void actionFinish(boolean success);
    }

    /**
     * Values for the action argument of statisticStoryPlay; each one picks which listening API is
     * sent.
     */
    public static final int STATISTIC_ACTION_ADD_HISTERAY = 0;
    public static final int STATISTIC_ACTION_BEGIN_LISTEN = 1;
    public static final int STATISTIC_ACTION_END_LISTEN = 2;

    /**
     * Story and a non-empty media URL are required; otherwise a toast is shown and the callback
     * gets false. When fewer than 100 MiB are free on external storage, only a toast is shown and
     * the callback is not called at all.
     */
    public static void downloadStory(final Context context, final StoryExpandDTO story,
            final StoryActionCallback callback) {
        if (story == null || TextUtils.isEmpty(story.getMediaUrl())) {
            Toast.makeText(context, R.string.download_url_empty, Toast.LENGTH_SHORT).show();
            if (callback != null) {
                callback.actionFinish(false);
            }
            return;
        }
        // Runs before the space check and the enqueue, so it takes effect even when the download
        // is then refused.
        BBStoryApplication.getInst().removeDowloadInfo(story.getId());
        File root = Environment.getExternalStorageDirectory();
        // 100 * 1024 * 1024L = 104,857,600 bytes; the L suffix makes the product a long.
        long RECORD_AVALIABLE_BYTES = 100 * 1024 * 1024L;
        if (Helpers.getAvailableBytes(root) < RECORD_AVALIABLE_BYTES) {
            Toast.makeText(context, R.string.download_no_memory, Toast.LENGTH_SHORT).show();
        } else {
            TransferManager mTransferManager = TransferManager.getInstance(context);
            TransferManager.Request request = new TransferManager.Request(story);
            // The return code picks the branch: ALREADY_EXIST, DOWLOAD_COMPLETE and -1 each end
            // with callback false. Any other value counts as accepted.
            long ret = mTransferManager.enqueue(request,
                    UrlHelpers.FileServicerType.mvp);
            if (ret == TransferManager.ALREADY_EXIST) {
                Toast.makeText(context, R.string.exist_in_download, Toast.LENGTH_SHORT).show();
                if (callback != null) {
                    callback.actionFinish(false);
                }
                return;
            } else if (ret == TransferManager.DOWLOAD_COMPLETE) {
                Toast.makeText(context, R.string.download_completed, Toast.LENGTH_SHORT).show();
                if (callback != null) {
                    callback.actionFinish(false);
                }
                return;
            } else if (ret == -1) {
                Toast.makeText(context, R.string.added_load_list_failed, Toast.LENGTH_SHORT)
                        .show();
                if (callback != null) {
                    callback.actionFinish(false);
                }
                return;
            } else {
                Toast.makeText(context, R.string.added_load_list, Toast.LENGTH_SHORT).show();
                // Counted locally at once, without waiting for the server. A story with 9
                // downloads shows "下载(10)" in its CategoryStoryDTO label right away.
                story.setDownloadCount(story.getDownloadCount() + 1);
                if (story instanceof CategoryStoryDTO) {
                    ((CategoryStoryDTO) story).setDowloadStr("下载("
                            + Helpers.getFormatedNumber(story.getDownloadCount()) + ")");
                }
                checkAndUpdatePlayList(story);
                if (callback != null) {
                    callback.actionFinish(true);
                }
                // Action code 5 reports the download; getToastRes has no entry for 5, so it would
                // map to the generic operate messages. On a null response the download is queued
                // in SynData for a later sync, and the local count stays raised.
                oprateStory(story.getId(), 5,
                        new APIFinishCallback() {

                            @Override
                            public void onRemoteApiFinish(BasicResponse response,
                                    String displayErrMessage) {
                                if (response == null) {
                                    SynData.getInstance().addDownloadAction(story.getId());
                                    checkAndUpdatePlayList(story);
                                }
                            }
                        });
            }
        }
    }

    /**
     * Story must be non-null. The server request is issued first, and the optimistic update below
     * runs right after it on this thread. Toasts here are shown only when a callback is given, so
     * a null callback gives a silent action.
     */
    public static void likedStory(final Context context, final StoryExpandDTO story,
            final StoryActionCallback callback) {
        final StoryDBService db = new StoryDBService(context);
        if (!story.isHasPraised()) {
            oprateStory(story.getId(), 0,
                    new APIFinishCallback() {

                        @Override
                        public void onRemoteApiFinish(BasicResponse response,
                                String displayErrMessage) {
                            // Failure path: undoes the optimistic like. For example, praiseCount 7
                            // became 8 below and goes back to 7, both in memory and in the
                            // database row for the current user.
                            if (response == null) {
                                story.setHasPraised(false);
                                story.setPraiseCount(story.getPraiseCount() - 1);
                                db.updateStoryPraiseStatus(story.getId(),
                                        BBStoryApplication.getInst().getUserId_2(), false,
                                        story.getPraiseCount());
                                checkAndUpdatePlayList(story);
                                if (callback != null) {
                                    callback.actionFinish(true);
                                    Toast.makeText(context, R.string.like_failed,
                                            Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    });
            // Optimistic like: flag set, count +1, label rebuilt as "赞(n)", database row written
            // and player copies synced, all before the server answers.
            story.setHasPraised(true);
            story.setPraiseCount(story.getPraiseCount() + 1);
            if (story instanceof CategoryStoryDTO) {
                ((CategoryStoryDTO) story).setLikeStr("赞("
                        + Helpers.getFormatedNumber(story.getPraiseCount()) + ")");
            }
            db.updateStoryPraiseStatus(story.getId(),
                    BBStoryApplication.getInst().getUserId_2(), true, story.getPraiseCount());
            checkAndUpdatePlayList(story);
            if (callback != null) {
                callback.actionFinish(true);
                Toast.makeText(context, R.string.like_success, Toast.LENGTH_SHORT).show();
            }
        } else {
            // Already liked: nothing is sent, and the callback gets false.
            if (callback != null) {
                callback.actionFinish(false);
                Toast.makeText(context, R.string.liked, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Does nothing unless a story is playing. Then it updates the playing story when its id
     * matches, plus every entry of the current play list with the same id, since the list can hold
     * separate objects for one story. Ids are compared with equals on the target's id, so those
     * ids must be non-null.
     */
    public static void checkAndUpdatePlayList(StoryExpandDTO story) {
        StoryExpandDTO curStory = PlayController.getInstance().getCurrentPlayStory();
        if (curStory != null) {
            if (curStory.getId().equals(story.getId())) {
                updateOpt(story, curStory);
            }
            List<StoryExpandDTO> currentPlayList = PlayController.getInstance()
                    .getCurrentPlayList();
            for (StoryExpandDTO storyExpandDTO : currentPlayList) {
                if (storyExpandDTO.getId().equals(story.getId())) {
                    updateOpt(story, storyExpandDTO);
                }
            }
        }
    }

    /**
     * Copies the six counters and the two flags from source to target. Display strings such as the
     * CategoryStoryDTO labels are not copied.
     */
    private static void updateOpt(StoryExpandDTO sourceStory, StoryExpandDTO objStory) {
        objStory.setDownloadCount(sourceStory.getDownloadCount());
        objStory.setCollectCount(sourceStory.getCollectCount());
        objStory.setPraiseCount(sourceStory.getPraiseCount());
        objStory.setCommentCount(sourceStory.getCommentCount());
        objStory.setShareCount(sourceStory.getShareCount());
        objStory.setGiftCount(sourceStory.getGiftCount());
        objStory.setHasCollected(sourceStory.isHasCollected());
        objStory.setHasPraised(sourceStory.isHasPraised());
    }

    /**
     * Unless onlyUpload is set, first stores the stories in the current user's recent-play table.
     * It then reads back the user's whole recent-play list, not just the new stories, and hands it
     * to PlaylistGet. It returns true and calls the callback with true right away, before the
     * asynchronous play-list result arrives.
     */
    public static boolean addPlaylistStory(final Context context, final List<StoryExpandDTO> story,
            final StoryActionCallback callback, boolean onlyUpload) {
        boolean ret = true;
        MyRecentPlayStorysDSBService db = new MyRecentPlayStorysDSBService(context);
        if (onlyUpload == false) {
            db.insertMyRecentPlayStorys(BBStoryApplication.getInst().getUserId_2(), story);
        }
        List<StoryExpandDTO> list = db.queryMyRecentPlayStorys(BBStoryApplication
                .getInst().getUserId_2());
        PlaylistGet.getPlaylistAsync(new PlayStoryAdd(list));
        if (callback != null) {
            callback.actionFinish(ret);
        }
        return ret;
    }

    /**
     * Starts the asynchronous play-list fetch and always returns true at once. The callback runs
     * only if the fetch reports failure (see PlayStoryGet).
     */
    public static boolean getPlaylistStory(final StoryActionCallback callback) {
        boolean ret = true;
        PlaylistGet.getPlaylistAsync(new PlayStoryGet(callback));
        return ret;
    }

    /**
     * Same optimistic pattern as likedStory with action code 3. The local change is an insert into
     * the collect table, and the rollback deletes that row and takes the count back down by one.
     */
    public static void favoriteStory(final Context context, final StoryExpandDTO story,
            final StoryActionCallback callback) {
        MyCollectStorysDBService db = new MyCollectStorysDBService(context);
        boolean hasFavorite = story.isHasCollected();
        if (!hasFavorite) {
            oprateStory(story.getId(), 3,
                    new APIFinishCallback() {

                        @Override
                        public void onRemoteApiFinish(BasicResponse response,
                                String displayErrMessage) {
                            if (response == null) {
                                story.setHasCollected(false);
                                story.setCollectCount(story.getCollectCount() - 1);
                                db.deleteMyCollectStory(BBStoryApplication.getInst()
                                        .getUserId_2(), story.getId());
                                checkAndUpdatePlayList(story);
                                if (callback != null) {
                                    callback.actionFinish(true);
                                    Toast.makeText(context, R.string.collect_failed,
                                            Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    });
            // Optimistic collect: flag set, count +1, label rebuilt as "收藏(n)", row inserted for
            // the current user, then player copies synced.
            story.setHasCollected(true);
            story.setCollectCount(story.getCollectCount() + 1);
            if (story instanceof CategoryStoryDTO) {
                ((CategoryStoryDTO) story).setCollectStr("收藏("
                        + Helpers.getFormatedNumber(story.getCollectCount()) + ")");
            }
            db.insertMyCollectStory(BBStoryApplication.getInst().getUserId_2(), story);
            checkAndUpdatePlayList(story);
            if (callback != null) {
                callback.actionFinish(true);
                Toast.makeText(context, R.string.collect_success, Toast.LENGTH_SHORT).show();
            }
        } else {
            if (callback != null) {
                callback.actionFinish(false);
                Toast.makeText(context, R.string.collected, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Needs a logged-in user; without user info it only shows a toast, and the callback is not
     * called.
     */
    public static void removeFavoriteStory(final Activity activity, final StoryExpandDTO story,
            final StoryActionCallback callback) {
        UserInfo userInfo = BBStoryApplication.getInst().getUserInfo();
        if (userInfo == null) {
            if (activity != null) {
                Toast.makeText(activity, R.string.get_userinfo_fail, Toast.LENGTH_SHORT).show();
            }
        } else {
            MyCollectStorysDBService db = new MyCollectStorysDBService(activity);
            // The local row and flag are cleared before the server call with action code 4, and
            // the success toast and callback come right after it without waiting for the response.
            db.deleteMyCollectStory(BBStoryApplication.getInst().getUserId_2(), story.getId());
            story.setHasCollected(false);
            checkAndUpdatePlayList(story);
            oprateStory(story.getId(), 4,
                    new APIFinishCallback() {

                        @Override
                        public void onRemoteApiFinish(BasicResponse response,
                                String displayErrMessage) {
                            if (response == null) {
                                story.setCollectCount(story.getCollectCount() - 1);
                                checkAndUpdatePlayList(story);
                            }
                        }
                    });
            Toast.makeText(activity, R.string.uncollect_success, Toast.LENGTH_SHORT).show();
            if (callback != null) {
                callback.actionFinish(true);
            }
        }
    }

    /**
     * Fire-and-forget form: the toast text comes from getToastRes. A non-null response picks by
     * its status; a null response always uses the failure text for that action.
     */
    public static void oprateStory(final String storyVersionId, final int action) {
        oprateStory(storyVersionId, action, new APIFinishCallback() {

            @Override
            public void onRemoteApiFinish(BasicResponse response, String displayErrMessage) {
                if (response != null) {
                    Toast.makeText(BBStoryApplication.getInst(),
                            getToastRes(action, response.getStatus()), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(BBStoryApplication.getInst(),
                            getToastRes(action, false), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Wraps a single story id and action code into a one-element list for the batch form.
     */
    public static void oprateStory(final String storyVersionId, final int action,
            APIFinishCallback callback) {
        List<StoryReviewDTO> dto = new ArrayList<StoryReviewDTO>();
        dto.add(new StoryReviewDTO(storyVersionId, action));
        oprateStory(dto, callback);
    }

    /**
     * Sends every review entry in one UserReviewStoryAPI request. The handler is not kept; it is
     * built from the api before execute, the same order every request in this file uses. The
     * callback may be null, as synMyCollect passes.
     */
    public static void oprateStory(List<StoryReviewDTO> reviewStories, APIFinishCallback callback) {
        UserReviewStoryAPI api = new UserReviewStoryAPI(reviewStories);
        new BBStoryHttpResponseHandler(api, callback);
        BBStoryRestClient.execute(api);
    }

    /**
     * Maps action codes to toast texts: 3 collect, 4 uncollect, 0 like, 1 report; any other code,
     * such as the 5 used for downloads, gets the generic operate_success or operate_failed.
     */
    public static int getToastRes(int action, boolean state) {
        int resid;
        switch (action) {
            case 3:
                if (state) {
                    resid = R.string.collect_success;
                } else {
                    resid = R.string.collect_failed;
                }
                break;
            case 4:
                if (state) {
                    resid = R.string.uncollect_success;
                } else {
                    resid = R.string.uncollect_failed;
                }
                break;
            case 0:
                if (state) {
                    resid = R.string.like_success;
                } else {
                    resid = R.string.like_failed;
                }
                break;
            case 1:
                if (state) {
                    resid = R.string.report_success;
                } else {
                    resid = R.string.report_failed;
                }
                break;
            default:
                if (state) {
                    resid = R.string.operate_success;
                } else {
                    resid = R.string.operate_failed;
                }

        }
        return resid;
    }

    /**
     * Sends one listening statistic. userId stays null when no user info is loaded.
     */
    public static void statisticStoryPlay(StoryExpandDTO story, int action, long beginTime,
            int seconds, int stopPos) {
        String storyId = story.getId();
        String appId = AppSystem.getInstance().getAppId();
        String userId = null;
        if (BBStoryApplication.getInst().getUserInfo() != null) {
            userId = BBStoryApplication.getInst().getUserInfo().getmID();
        }
        // Builds a JSON date string with a fixed +0800 offset; beginTime 1000 gives
        // "/Date(1000+0800)/".
        String bTime = "/Date(" + beginTime + "+0800)/";
        BBStoryServerAPI api = null;
        switch (action) {
            case STATISTIC_ACTION_ADD_HISTERAY:
                api = new AddListenHistoryAPI(appId, bTime, userId, seconds, stopPos, storyId);
                break;
            case STATISTIC_ACTION_BEGIN_LISTEN:
                api = new BeginListenAPI(appId, storyId, userId);
                // Only the begin-listen action also triggers a data sync of the story under
                // STORY_PLAY_CONROL_ID.
                BBSDataSyncManager.getInst().sync(BBSDataSyncManager.STORY_PLAY_CONROL_ID, story);
                break;
            case STATISTIC_ACTION_END_LISTEN:
                api = new EndListenAPI(appId, bTime, userId, seconds, stopPos, storyId);
                break;
            default:
                break;
        }
        BBStoryRestClient.execute(api);
    }

    /**
     * Needs user info; the upload is queued in TransferManager under the current user's id, and no
     * result is reported back.
     */
    public static void uploadStory(Context context, StoryExpandDTO story) {
        UserInfo userInfo = BBStoryApplication.getInst().getUserInfo();
        if (userInfo == null) {
            if (context != null) {
                Toast.makeText(context, R.string.get_userinfo_fail, Toast.LENGTH_SHORT).show();
            }
        } else {
            UploadRequest uploadRequest = new UploadRequest(story, BBStoryApplication.getInst()
                    .getUserId_2());
            TransferManager.getInstance(context).enqueueUpload(uploadRequest);
        }
    }

    /**
     * 帐号切换时，同步数据库
     */
    public static void portInfo2NewUser(final String origUser, final String newUser,
            final List<DBObserver> observers) {
        // Runs on a new thread so that database reads and request setup stay off the caller's
        // thread. Looper.prepare gives this thread a message queue, which Android requires before
        // Toasts or Handlers can be created on it.
        new Thread(new Runnable() {
            // These fields are set when the Runnable is built, on the calling thread, before
            // start.
            Context context = BBStoryApplication.getInst().getApplicationContext();
            StoryDBService db = new StoryDBService(context);

            @Override
            public void run() {
                Looper.prepare();
                // Favorites first, then recent plays, then praise (which does nothing). Observers
                // are told only after all of these, and on this worker thread.
                portFav2NewUser(origUser, newUser);
                portPlayList2NewUser(origUser, newUser);
                portPraised2NewUser(origUser, newUser);
                if (observers != null) {
                    for (DBObserver observer : observers) {
                        if (observer != null) {
                            observer.onChange();
                        }
                    }
                }
            }

            // Reads the collections stored under the old user id and re-runs favoriteStory for
            // each one. favoriteStory writes under the user id the app reports now, and skips any
            // story whose collected flag is already true, so only rows read back with the flag
            // false are collected again.
            private void portFav2NewUser(final String anonyUser, final String newUser) {
                MyCollectStorysDBService dbService = new MyCollectStorysDBService(context);
                List<StoryExpandDTO> list = dbService.queryMyCollectStorys(anonyUser);
                for (StoryExpandDTO s : list) {
                    favoriteStory(context, s, null);
                }
            }

            // Copies the old user's recent plays into the current user's table (onlyUpload false)
            // and starts the play-list request.
            private void portPlayList2NewUser(final String anonyUser, final String newUser) {
                MyRecentPlayStorysDSBService dbDsbService = new MyRecentPlayStorysDSBService(
                        context);
                List<StoryExpandDTO> list = dbDsbService.queryMyRecentPlayStorys(anonyUser);

                addPlaylistStory(context, list, null, false);
            }

            private void portPraised2NewUser(final String anonyUser, final String newUser) {
                // 点赞的分享不上传
            }
        }).start();
    }

    /**
     * Server-side version of the account move, with no observers. It resends the old user's
     * unuploaded recordings, reports recent plays as begin-listen events under the new user,
     * collects stored favorites in one batch, and then syncs offline custom play lists.
     */
    public static void portInfo2NewUser(final String origUser, final String newUser) {
        new Thread(new Runnable() {
            Context context = BBStoryApplication.getInst().getApplicationContext();
            StoryDBService db = new StoryDBService(context);

            @Override
            public void run() {
                Looper.prepare();
                synMySpeak(origUser, newUser);
                synMyRecentPlay(origUser, newUser);
                synMyCollect(origUser, newUser);
                synOffLinExtPlayLists();
            }

            // Returns at once when nothing is pending. The network is checked before each story,
            // and the loop stops completely the first time it is down, so the remaining stories
            // wait for a later run.
            private void synMySpeak(final String oldUserId, final String newUserId) {
                MySpeakStorysDBService dbSpeak = new MySpeakStorysDBService(context);
                List<MyUploadStoryDTO> dtos = dbSpeak.queryUnUploadSpeakStorys(oldUserId);
                if (dtos == null || !(dtos.size() > 0)) {
                    return;
                }
                for (MyUploadStoryDTO storyDTO : dtos) {
                    if (!NetworkUtils.isNetworkAvaliable(context)) {
                        return;
                    }
                    // Rebuilds a create request from the stored upload. Client type, media type
                    // and status are fixed values, and the creator id is copied from the stored
                    // row, not taken from the new user.
                    StoryCreateDTO createDTO = new StoryCreateDTO();
                    createDTO.setMediaUrl(storyDTO.getMediaUrl());
                    createDTO.setSeconds(storyDTO.getSeconds());
                    createDTO.setClientType(2);
                    createDTO.setName(storyDTO.getName());
                    createDTO.setCategoryId(storyDTO.getCategoryId());
                    createDTO.setMediaType(0);
                    createDTO.setAppId(AppSystem.getInstance().getAppId());
                    createDTO.setStatus("1");
                    createDTO.setMediaUrl(storyDTO.getMediaUrl());
                    createDTO.setCreatorId(storyDTO.getCreatorId());
                    createDTO.setHtml(storyDTO.getHtml());
                    createDTO.setSeriesId(storyDTO.getSeriesId());
                    CreateStoryAPI api = new CreateStoryAPI(createDTO);
                    // The response is only logged; the local speak row is not changed here,
                    // whether the request succeeds or fails.
                    APIFinishCallback callback = new APIFinishCallback() {

                        @Override
                        public void onRemoteApiFinish(BasicResponse response,
                                String displayErrMessage) {
                            LogUtils.getInst().logI("Sys",
                                    displayErrMessage == null ? "" : displayErrMessage);
                        }
                    };
                    BBStoryHttpResponseHandler handler = new BBStoryHttpResponseHandler(api, callback);
                    BBStoryRestClient.execute(api);
                }
            }

            // Sends one BeginListenAPI per stored play, attributed to newUserId. Responses are
            // ignored, and the network is not checked first.
            private void synMyRecentPlay(final String oldUserId, final String newUserId) {
                MyRecentPlayStorysDSBService dbPlay = new MyRecentPlayStorysDSBService(context);
                List<StoryExpandDTO> dtos = dbPlay.queryMyRecentPlayStorys(oldUserId);
                if (dtos == null || !(dtos.size() > 0)) {
                    return;
                }
                for (StoryExpandDTO dto : dtos) {
                    BeginListenAPI api = new BeginListenAPI(AppSystem.getInstance().getAppId(),
                            dto.getId(), newUserId);
                    APIFinishCallback callback = new APIFinishCallback() {

                        @Override
                        public void onRemoteApiFinish(BasicResponse response,
                                String displayErrMessage) {

                        }
                    };
                    BBStoryHttpResponseHandler handler = new BBStoryHttpResponseHandler(api, callback);
                    BBStoryRestClient.execute(api);
                }
            }

            // Batches every stored collection into a single review request of type 3, the collect
            // code used by getToastRes. A null callback is passed, so the result is not handled.
            private void synMyCollect(final String oldUserId, final String newUserId) {
                MyCollectStorysDBService db = new MyCollectStorysDBService(context);
                List<StoryExpandDTO> dtos = db.queryMyCollectStorys(oldUserId);
                if (dtos == null || !(dtos.size() > 0)) {
                    return;
                }
                List<StoryReviewDTO> reDtos = new ArrayList<StoryReviewDTO>();
                for (StoryExpandDTO dto : dtos) {
                    StoryReviewDTO reDto = new StoryReviewDTO();
                    reDto.setAppId(AppSystem.getInstance().getAppId());
                    reDto.setStoryId(dto.getId());
                    reDto.setType(3);
                    reDtos.add(reDto);
                }
                oprateStory(reDtos, null);
            }
        }).start();
    }

    /**
     * 上传收藏到服务器
     */
    public static void favoriateStoryToServer(StoryExpandDTO story) {
        // Sends the collect action only when the current user's collect table holds this story;
        // the server's answer is ignored.
        Context context = BBStoryApplication.getInst().getApplicationContext();

        MyCollectStorysDBService db = new MyCollectStorysDBService(context);
        StoryExpandDTO dto = db.queryMyCollectStory(BBStoryApplication.getInst()
                .getUserId_2(), story.getId());
        if (dto != null) {
            oprateStory(story.getId(), 3,
                    new APIFinishCallback() {

                        @Override
                        public void onRemoteApiFinish(BasicResponse response,
                                String displayErrMessage) {
                        }
                    });
        }
    }

    /**
     * 上传稍后播放到服务器
     */
    public static void addPlaylistStoryToServer(StoryExpandDTO story) {
        // Needs user info. The story is sent only if it is already in the current user's
        // recent-play table, and onlyUpload=true keeps it from being inserted a second time.
        UserInfo userInfo = BBStoryApplication.getInst().getUserInfo();
        Context context = BBStoryApplication.getInst().getApplicationContext();
        if (userInfo == null) {
            if (context != null) {
                Toast.makeText(context, R.string.get_userinfo_fail, Toast.LENGTH_SHORT).show();
            }
        } else {
            MyRecentPlayStorysDSBService db = new MyRecentPlayStorysDSBService(context);
            List<StoryExpandDTO> list = new ArrayList<StoryExpandDTO>();
            list.add(story);
            StoryExpandDTO dto = db.queryMyRecentPlayStory(BBStoryApplication.getInst()
                    .getUserId_2(), story.getId());
            if (dto != null) {
                boolean ret = addPlaylistStory(context, list, null, true);
            }
        }
    }

    /**
     * Does nothing without a network. Phase one creates on the server each custom list that has
     * never been uploaded. Phase two sends the pending story entries of lists that are already
     * uploaded.
     */
    public static void synOffLinExtPlayLists() {
        final Context context = BBStoryApplication.getInst().getApplicationContext();
        if (NetworkUtils.isNetworkAvaliable(context)) {
            final String userId = BBStoryApplication.getInst().getUserId_2();
            final String appId = AppSystem.getInstance().getAppId();

            final MyDbService dbService = new MyDbService(context);
            final MyCustomStorysDBService db = new MyCustomStorysDBService(context);

            // 首先上传为创建播放列表，再创建列表
            List<ExtPlayList> exts = dbService.getUnUploadCustomTypes(userId);
            if (exts != null && exts.size() > 0) {
                for (ExtPlayList ext : exts) {
                    List<UpdateStoryEntity> entities = dbService
                            .getUpdateStoryEntities(userId, ext.getId());
                    // The local list id goes into the request and is read back through
                    // api.getOldPlayListId() in the callback.
                    CreateExtPlaylistAPI api = new CreateExtPlaylistAPI(appId, ext.getName(),
                            ext.getId(), entities);
                    BBStoryHttpResponseHandler handler = new BBStoryHttpResponseHandler(api,
                            new APIFinishCallback() {

                                @Override
                                public void onRemoteApiFinish(BasicResponse response,
                                        String displayErrMessage) {
                                    // On success the server's play id replaces the local id in
                                    // both the list-type table and the story table, so later
                                    // phase-two runs address the list by its server id.
                                    if (response != null) {
                                        MyCreateExtPlaylistAPI resp = (MyCreateExtPlaylistAPI) response;
                                        if (resp.getStatus()) {
                                            dbService.updateMyStoryType(userId,
                                                    api.getOldPlayListId(), resp.getPlayId(), 1);
                                            db.updateStoryPlayListId(userId,
                                                    api.getOldPlayListId(), resp.getPlayId());
                                        }
                                    }
                                }
                            });

                    BBStoryRestClient.execute(api);
                }
            }
            
            List<ExtPlayList> uploadExts = dbService.getUploadedCustomTypes(userId);
            if (uploadExts != null && uploadExts.size() > 0) {
                for (final ExtPlayList ext : uploadExts) {
                    List<UpdateStoryEntity> entities = dbService
                            .getUpdateStoryEntities(userId, ext.getId());
                    // Lists without pending entries send no request.
                    if (entities != null && entities.size() > 0) {
                        // Each pending entity becomes an order and story-id pair in the append
                        // request.
                        List<AppendStoryEntriesToList> entriesToLists = new ArrayList<AppendStoryEntriesToList>();
                        for (final UpdateStoryEntity updateStoryEntity : entities) {
                            AppendStoryEntriesToList entriesToList = new AppendStoryEntriesToList();
                            entriesToList.setOrder(updateStoryEntity.getOrder());
                            entriesToList.setStoryId(updateStoryEntity.getStoryId());
                            entriesToLists.add(entriesToList);
                        }
                        AddStoryToExtPlayListAPI api = new AddStoryToExtPlayListAPI(AppSystem
                                .getInstance().getAppId(), ext.getId(), entriesToLists);
                        new BBStoryHttpResponseHandler(api, new APIFinishCallback() {

                            @Override
                            public void onRemoteApiFinish(BasicResponse response,
                                    String displayErrMessage) {
                                // Marks this list's stories as uploaded only when the server
                                // reports success; otherwise they stay pending for the next run.
                                if (response != null && response.getStatus()) {
                                    db.updateStorysUploadStatus(userId, api.getPlayListId(), true);
                                }
                            }
                        });
                        BBStoryRestClient.execute(api);
                    }

                }
            }
        }
    }

    /**
     * Play-list observer built from a list of stories; onResult acts only when the fetch succeeded
     * and the list is non-null, collecting the story ids.
     */
    public static class PlayStoryDel implements PlaylistObserver {
        private List<StoryExpandDTO> mlist;

        public PlayStoryDel(List<StoryExpandDTO> l) {
            mlist = l;
        }

        @Override
        public void onResult(boolean ret, String playlistId) {
            if (ret && mlist != null) {
                List<String> list = new ArrayList<String>();
                for (StoryExpandDTO s : mlist) {
                    list.add(s.getId());
                }
            }
        }
    }

    /**
     * Observer that addPlaylistStory passes to PlaylistGet; on success it turns each stored story
     * into a PlaylistEntryDTO with value 0.0.
     */
    public static class PlayStoryAdd implements PlaylistObserver {
        private List<StoryExpandDTO> mlist;

        public PlayStoryAdd(List<StoryExpandDTO> l) {
            mlist = l;
        }

        @Override
        public void onResult(boolean ret, String playlistId) {
            if (ret && mlist != null) {
                List<PlaylistEntryDTO> list = new ArrayList<PlaylistEntryDTO>();
                for (StoryExpandDTO s : mlist) {
                    list.add(new PlaylistEntryDTO(s.getId(), 0.0));
                }
            }
        }
    }

    /**
     * Reports only failure to the stored callback, as actionFinish(false); on success nothing is
     * called here.
     */
    public static class PlayStoryGet implements PlaylistObserver {
        private StoryActionCallback mCallback;

        public PlayStoryGet(StoryActionCallback callback) {
            mCallback = callback;
        }

        @Override
        public void onResult(boolean ret, String playlistId) {
            if (!ret && mCallback != null) {
                mCallback.actionFinish(ret);
            }
        }
    }
}
