/*
 * Queues story actions as sets of story ids in the private preferences file "syn_action" and
 * uploads them in one batch. The queue belongs to one user: construction and changeUser wipe every
 * set when the stored user id differs from the current one. Favorite and remove-favorite cancel
 * each other: adding to one removes a pending entry from the other instead. synDatas turns every
 * queued id into a StoryReviewDTO, sends them through StoryOperateUtils.oprateStory, and clears
 * only what was sent once the reply reports success.
 */
package com.jh.mvp.common.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.jh.mvp.BBStoryApplication;
import com.jh.mvp.common.entity.StoryReviewDTO;
import com.jh.mvp.common.net.BasicResponse;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SynData {

	public static final String FILE_NAME = "syn_action";

	private static SynData mInstance;

	private static final String KEY_USER = "key_user";
	private static final String KEY_LIKED = "key_liked";
	private static final String KEY_DOWNLOAD = "key_download";
	private static final String KEY_FAVORITE = "key_favorite";
	private static final String KEY_REMOVE_FAVORITE = "key_remove_favorite";

	/**
	 * Private preferences file holding key_user plus one string set per queued action type.
	 */
	private SharedPreferences mSp;

	private SynData() {
		mSp = BBStoryApplication.getInst().getSharedPreferences(FILE_NAME,
				Context.MODE_PRIVATE);
		// Checks ownership at once, so a fresh instance never exposes another user's queue.
		changeUser();
	}

	/**
	 * A missing stored user counts as a change. Example: stored user A and current user B, so
	 * every queued set is wiped and key_user becomes B.
	 */
	public void changeUser() {
		String user = mSp.getString(KEY_USER, null);
		if (user == null
				|| !user.equals(BBStoryApplication.getInst().getUserId_2())) {
			// The clear is committed before the user is written; the other order would wipe
			// key_user too.
			mSp.edit().clear().commit();
			mSp.edit().putString(KEY_USER,
					BBStoryApplication.getInst().getUserId_2()).commit();
		}
	}

	public static SynData getInstance() {
		if (mInstance == null) {
			synchronized (SynData.class) {
				if (mInstance == null) {
					mInstance = new SynData();
				}
			}
		}

		return mInstance;
	}

	/**
	 * Empty or null ids are ignored, and the set makes repeated likes of one story queue it once.
	 */
	public void addLikedAction(String sId) {
		if (!TextUtils.isEmpty(sId)) {
			Set<String> mset = PreferenceUtils.getStringSet(mSp, KEY_LIKED,
					null);
			if (mset == null) {
				mset = new HashSet<String>();
			}
			mset.add(sId);
			PreferenceUtils.putStringSet(mSp, KEY_LIKED, mset);
		}
	}

	public void addDownloadAction(String sId) {
		if (!TextUtils.isEmpty(sId)) {
			Set<String> mset = PreferenceUtils.getStringSet(mSp, KEY_DOWNLOAD,
					null);
			if (mset == null) {
				mset = new HashSet<String>();
			}
			mset.add(sId);
			PreferenceUtils.putStringSet(mSp, KEY_DOWNLOAD, mset);
		}

	}

	public void addFavoriteAction(String sId) {
		if (!TextUtils.isEmpty(sId)) {
			// 如果该故事在取消列表中
			if (isRemoveFavoriteAction(sId)) {
				// 从取消列表中删除
				Set<String> mset = PreferenceUtils.getStringSet(mSp,
						KEY_REMOVE_FAVORITE, null);
				// The set is non-null here because isRemoveFavoriteAction only returns true when
				// it exists. Example: removeFavoriteAction then addFavoriteAction on one id leaves
				// it in neither set, so nothing is sent.
				mset.remove(sId);
				PreferenceUtils.putStringSet(mSp, KEY_REMOVE_FAVORITE, mset);
			} else {
				// 添加到喜欢列表中
				Set<String> mset = PreferenceUtils.getStringSet(mSp,
						KEY_FAVORITE, null);
				if (mset == null) {
					mset = new HashSet<String>();
				}
				mset.add(sId);
				PreferenceUtils.putStringSet(mSp, KEY_FAVORITE, mset);
			}
		}

	}

	public void removeFavoriteAction(String sId) {
		if (!TextUtils.isEmpty(sId)) {
			if (isFavoriteAction(sId)) {// 如果已经在本地喜欢列表中
				// 从喜欢列表中删除
				Set<String> mset = PreferenceUtils.getStringSet(mSp,
						KEY_FAVORITE, null);
				// Mirror of addFavoriteAction: unfavoriting an id still queued as a favorite
				// cancels it instead of queueing a removal.
				mset.remove(sId);
				PreferenceUtils.putStringSet(mSp, KEY_FAVORITE, mset);
			} else {
				// 添加到本地删除列表中
				Set<String> mset = PreferenceUtils.getStringSet(mSp,
						KEY_REMOVE_FAVORITE, null);
				if (mset == null) {
					mset = new HashSet<String>();
				}
				mset.add(sId);
				PreferenceUtils.putStringSet(mSp, KEY_REMOVE_FAVORITE, mset);
			}
		}

	}

	public boolean isFavoriteAction(String sId) {
		if (!TextUtils.isEmpty(sId)) {
			Set<String> mset = PreferenceUtils.getStringSet(mSp, KEY_FAVORITE,
					null);
			if (mset != null) {
				return mset.contains(sId);
			}
		}

		return false;
	}

	public boolean isRemoveFavoriteAction(String sId) {

		if (!TextUtils.isEmpty(sId)) {
			Set<String> mset = PreferenceUtils.getStringSet(mSp,
					KEY_REMOVE_FAVORITE, null);
			if (mset != null) {
				return mset.contains(sId);
			}
		}

		return false;
	}

	/**
	 * Does nothing offline; the queues stay for a later call.
	 */
	public void synDatas() {
		if (NetworkUtils.isNetworkAvaliable(BBStoryApplication.getInst())) {
			Set<String> download = PreferenceUtils.getStringSet(mSp,
					KEY_DOWNLOAD, null);
			Set<String> likes = PreferenceUtils
					.getStringSet(mSp, KEY_LIKED, null);
			Set<String> favorite = PreferenceUtils.getStringSet(mSp,
					KEY_FAVORITE, null);
			Set<String> remove_favorite = PreferenceUtils.getStringSet(mSp,
					KEY_REMOVE_FAVORITE, null);

			List<StoryReviewDTO> dto = new ArrayList<StoryReviewDTO>();

			if (download != null) {
				for (String id : download) {
					// Codes sent per set: 5 for downloads, 0 for likes, 3 for favorites and 4 for
					// removals.
					dto.add(new StoryReviewDTO(id, 5));
				}
			}

			if (likes != null) {
				for (String id : likes) {
					dto.add(new StoryReviewDTO(id, 0));
				}
			}

			if (favorite != null) {
				for (String id : favorite) {
					dto.add(new StoryReviewDTO(id, 3));
				}
			}

			if (remove_favorite != null) {
				for (String id : remove_favorite) {
					dto.add(new StoryReviewDTO(id, 4));
				}
			}

			// Copies are taken before the request so the callback knows exactly which ids went
			// out, even if the stored sets grow before the reply.
			final Set<String> sentDownload = download == null ? null : new HashSet<String>(download);
			final Set<String> sentLikes = likes == null ? null : new HashSet<String>(likes);
			final Set<String> sentFavorite = favorite == null ? null : new HashSet<String>(favorite);
			final Set<String> sentRemoveFavorite = remove_favorite == null ? null
					: new HashSet<String>(remove_favorite);

			// No request is made when every set is empty or missing.
			if (dto.size() > 0) {
				StoryOperateUtils.oprateStory(dto,
						new BasicResponse.APIFinishCallback() {
							@Override
							public void onRemoteApiFinish(BasicResponse basicResponse,
									String displayErrMessage) {
								// Only a successful reply removes the ids that were sent; actions
								// queued meanwhile stay, and a failed reply keeps the queue for the
								// next sync.
								if (basicResponse != null && basicResponse.getStatus()) {
									// 操作成功，清空本地的历史数据
									removeSent(KEY_DOWNLOAD, sentDownload);
									removeSent(KEY_LIKED, sentLikes);
									removeSent(KEY_FAVORITE, sentFavorite);
									removeSent(KEY_REMOVE_FAVORITE, sentRemoveFavorite);
								}
							}
						});
			}
		}
	}

	/**
	 * Subtracts the sent ids from the set now stored, e.g. stored {a, b, c} with sent {a, b}
	 * leaves {c}; a null snapshot means nothing was queued under that key.
	 */
	private void removeSent(String key, Set<String> sent) {
		if (sent == null) {
			return;
		}
		Set<String> mset = PreferenceUtils.getStringSet(mSp, key, null);
		if (mset != null) {
			Set<String> rest = new HashSet<String>(mset);
			rest.removeAll(sent);
			PreferenceUtils.putStringSet(mSp, key, rest);
		}
	}

}
