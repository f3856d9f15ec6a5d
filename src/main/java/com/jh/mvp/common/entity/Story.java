/*
 * Holds one story's data in memory: its ids, title, author, counts, age range, timestamps, media,
 * script and cover locations, and raw script, cover and thumbnail bytes. An instance is built
 * empty, copied from another Story, or mapped from a StoryExpandDTO, and copyStory overwrites an
 * existing one's content fields in place. Most accessors are synchronized on the instance, so each
 * single read or write is atomic, but a sequence of calls is not. The count display strings go
 * through getFormatedNumber, which reads string resources from the application context.
 * getListenString also asks the application's play controller which story is playing.
 */
package com.jh.mvp.common.entity;

import android.content.Context;
import android.os.Environment;

import com.jh.mvp.BBStoryApplication;
import com.jh.mvp.R;
import com.jh.mvp.common.utils.TimeUtils;

import java.io.File;
import java.io.Serializable;

/**
 * 故事实体
 */
public class Story implements Serializable {

    public static final String DEFAULT_ID = "00000000-0000-0000-0000-000000000000";
    private static final long serialVersionUID = -5736339017502990124L;
    /**
     * This is the identity used by equals and matched against the playing story in
     * getListenString; copyStory never changes it.
     */
    private String mID;
    private String mTitle;
    private String mTitlePinyin;
    private String mAuthorId;
    private String mAuthor;
    private String mCategoryId;
    /**
     * Unlike the m-prefixed fields, CategoryPath is copied by neither the copy constructor nor
     * copyStory.
     */
    private String CategoryPath;
    private String mDescription;
    /**
     * mCreateDate comes from TimeUtils.parseTime when built from a StoryExpandDTO, while
     * mUpdateDate changes only through setmUpdateDate.
     */
    private long mCreateDate;
    private long mUpdateDate;
    private int mTellerType;
    private int mLikesCount;
    private int mFavoriteCount;
    private int mDownloadedCount;
    /**
     * mListeningCount and mListenedCount feed getListenString, which shows listening over
     * listened.
     */
    private int mListeningCount;
    private int mListenedCount;
    private int mFloorAge;
    private int mCeilingAge;
    private int mDuration;
    private String mParentId;
    private String mMediaUrl;
    private String mMediaName;
    private String mPlayUrl;
    private String mScriptUri;
    /**
     * The byte arrays are stored by reference: setters keep the array they are given, so copies
     * made by the constructors or copyStory share the same arrays.
     */
    private byte[] mScript;
    private byte[] mCover;
    private byte[] mThumb;
    private String mCoverUri;
    private String mHeadUri;
    private int mVersionCount;
    private String mContestId;
    private boolean mHasPraised;
    private String mStoryCreateId;
    private boolean mHasCollected;
    private String mStoryCategory;
    public Story() {
    }

    /**
     * Copies another Story field by field through the accessors. mUpdateDate, mHasCollected,
     * mStoryCategory, CategoryPath and MediaFileName are not copied and keep their defaults, and
     * the cover, script and thumbnail arrays are shared rather than cloned.
     */
    public Story(Story s) {
        setmContestId(s.getmContestId());
        setmAuthor(s.getmAuthor());
        setmAuthorId(s.getmAuthorId());
        setmCategoryId(s.getmCategoryId());
        setmCeilingAge(s.getmCeilingAge());
        setmCover(s.getmCover());
        setmCreateDate(s.getmCreateDate());
        setmDescription(s.getmDescription());
        setmDownloadedCount(s.getmDownloadedCount());
        setmDuration(s.getmDuration());
        setmFavoriteCount(s.getmFavoriteCount());
        setmFloorAge(s.getmFloorAge());
        setmHasFraised(s.ismHasFraised());
        setmID(s.getmID());
        setmLikesCount(s.getmLikesCount());
        setmListenedCount(s.getmListenedCount());
        setmListeningCount(s.getmListeningCount());
        setmMediaUrl(s.getmMediaUrl());
        setmParentId(s.getmParentId());
        setmPlayUrl(s.getmPlayUrl());
        setmMediaName(s.getmMediaName());
        setmScript(s.getmScript());
        setmTellerType(s.getmTellerType());
        setmThumb(s.getmThumb());
        setmTitle(s.getmTitle());
        setmTitlePinyin(s.getmTitlePinyin());
        setmVersionCount(s.getmVersionCount());
        setmScriptUri(s.getmScriptUri());
        setmCoverUri(s.getmCoverUri());
        setmStoryCreateId(s.getmStoryCreateId());
        setmHeadUri(s.getmHeadUri());
    }

    /**
     * Its id fills both mID and mContestId, and its media URL fills both mMediaUrl and mPlayUrl.
     * Its name fills both mTitle and mMediaName, its cover URL both mCoverUri and mHeadUri, and
     * its creator id both mAuthorId and mStoryCreateId; the series id becomes the parent id.
     * Because mMediaName takes the name, getmMediaLocalPath later builds its path from the story's
     * name.
     */
    public Story(StoryExpandDTO s) {
        setmContestId(s.getId());
        setmAuthor(s.getCreatorNickName());
        setmAuthorId(s.getCreatorId());
        setmCategoryId(s.getCategoryId());
        // Appending "" turns the publish time into text before TimeUtils.parseTime converts it to
        // the long creation date. If it is a null reference, parseTime receives the text "null".
        setmCreateDate(TimeUtils.parseTime(s.getPublishTime() + ""));
        setmDescription(s.getText());
        setmDownloadedCount(s.getDownloadCount());
        setmDuration(s.getSeconds());
        setmFavoriteCount(s.getCollectCount());
        setmHasFraised(s.isHasPraised());
        setmID(s.getId());
        setmLikesCount(s.getPraiseCount());
        setmListenedCount(s.getPlayCount());
        setmListeningCount(s.getPlayingCount());
        setmMediaUrl(s.getMediaUrl());
        setmParentId(s.getSeriesId());
        setmPlayUrl(s.getMediaUrl());
        setmMediaName(s.getName());
        setmTitle(s.getName());
        setmScriptUri(s.getScriptUrl());
        setmCoverUri(s.getCoverUrl());
        setmStoryCreateId(s.getCreatorId());
        setmHeadUri(s.getCoverUrl());
    }

    public String getmContestId() {
        return mContestId;
    }

    public void setmContestId(String mContestId) {
        this.mContestId = mContestId;
    }

    /**
     * Synchronized accessors lock on this Story, the same monitor getListenString holds while it
     * reads the counts.
     */
    public synchronized void setmStoryCreateId(String storyCreateId) {
        mStoryCreateId = storyCreateId;
    }

    public synchronized String getmStoryCreateId() {
        return mStoryCreateId;
    }

    public synchronized void setmCoverUri(String uri) {
        mCoverUri = uri;
    }

    public synchronized String getmCoverUri() {
        return mCoverUri;
    }

    public synchronized void setmCover(byte[] cover) {
        mCover = cover;
    }

    public synchronized byte[] getmCover() {
        return mCover;
    }

    public synchronized void setmMediaName(String mediaPath) {
        mMediaName = mediaPath;
    }

    public synchronized String getmMediaName() {
        return mMediaName;
    }

    public synchronized String getmHeadUri() {
        return mHeadUri;
    }

    public synchronized void setmHeadUri(String headuri) {
        mHeadUri = headuri;
    }

    /**
     * 获取网络视频地址
     */
    public synchronized String getmPlayUrl() {
        return mPlayUrl;
    }

    public synchronized void setmPlayUrl(String mPlayUrl) {
        this.mPlayUrl = mPlayUrl;
    }

    public synchronized String getmID() {
        return mID;
    }

    public synchronized void setmID(String mID) {
        this.mID = mID;
    }

    public synchronized String getmTitle() {
        return mTitle;
    }

    public synchronized void setmTitle(String mTitle) {
        this.mTitle = mTitle;
    }

    public synchronized String getmTitlePinyin() {
        return mTitlePinyin;
    }

    public synchronized void setmTitlePinyin(String mTitlePinyin) {
        this.mTitlePinyin = mTitlePinyin;
    }

    public synchronized String getmAuthor() {
        return mAuthor;
    }

    public synchronized void setmAuthor(String mAuthor) {
        this.mAuthor = mAuthor;
    }

    public synchronized String getmDescription() {
        return mDescription;
    }

    public synchronized void setmDescription(String mDescription) {
        this.mDescription = mDescription;
    }

    public synchronized int getmLikesCount() {
        return mLikesCount;
    }

    public synchronized void setmLikesCount(int mLikesCount) {
        this.mLikesCount = mLikesCount;
    }

    public synchronized int getmListenedCount() {
        return mListenedCount;
    }

    /**
     * Builds "listening/listened". The listening part is mListeningCount plus 1 when the play
     * controller's current story has this story's id, capped at mListenedCount, and both parts go
     * through getFormatedNumber. For example, with mListeningCount 3, mListenedCount 2 and this
     * story playing, n becomes 4 and is capped to 2, giving "2/2". With nothing playing and counts
     * 0 and 5, the result is "0/5".
     */
    public synchronized String getListenString() {

        int n = 0;
        StoryExpandDTO s = BBStoryApplication.getInst().getPlayController().getCurrentPlayStory();
        // compareTo returns 0 only for equal strings; a null current story leaves n at 0.
        if (s != null && s.getId().compareTo(mID) == 0) {
            n = 1;
        }

        n += mListeningCount;
        // The cap keeps the first figure no larger than the second.
        if (n > mListenedCount)
            n = mListenedCount;
        return getFormatedNumber(n) + "/" + getFormatedNumber(mListenedCount);
    }

    public synchronized String getFavoriteCountString() {
        return getFormatedNumber(getmFavoriteCount());
    }

    public synchronized String getPraisedCountString() {
        return getFormatedNumber(getmLikesCount());
    }

    public synchronized String getDownloadCountString() {
        return getFormatedNumber(getmDownloadedCount());
    }

    private String getFormatedNumberOld(int count) {
        Context context = BBStoryApplication.getInst().getApplicationContext();
        String result;

        // Counts below 1000, including zero and negatives, are returned as plain digits, e.g. 999
        // gives "999".
        if (count < 1000) {
            result = String.valueOf(count);
        } else {
            // Counts from 1000 to 9999 give n from 1 to 9 and use the thousand_format resource,
            // e.g. 4500 gives n = 4.
            int n = count / 1000;
            if (n < 10) {
                result = String.format(context.getString(R.string.thousand_format), n);
            } else {
                n = count / 10;
                if (n < 10) {
                    result = String.format(context.getString(R.string.ten_thousand_format), n);
                } else {
                    n = count / 10;
                    if (n < 10) {
                        result = String.format(context.getString(R.string.hundred_thousand_format), n);
                    } else {
                        n = count / 10;
                        if (n < 10) {
                            result = String.format(context.getString(R.string.million_format), n);
                        } else {
                            n = count / 10;
                            if (n < 10) {
                                result = String.format(context.getString(R.string.ten_million_format), n);
                            } else {
                                n = count / 10;
                                result = String.format(context.getString(R.string.billion), n);
                            }
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Chooses a unit by dividing by 1000 and then repeatedly by 10. 1,000 to 9,999 use
     * thousand_format, and each further digit moves to the ten_thousand, hundred_thousand, million
     * and ten_million formats in turn, with n the leading digit. 100,000,000 and above use the
     * billion resource with n = count / 100,000,000. For example, 45,678 gives 45, then 4,
     * formatted with ten_thousand_format, and 2,147,483,647 gives 21 under billion. Counts below
     * 1000, including negatives, come back as plain digits.
     */
    private String getFormatedNumber(int count) {
        // The format strings are resolved through the application context on every call, so this
        // relies on BBStoryApplication.getInst() returning the running application.
        Context context = BBStoryApplication.getInst().getApplicationContext();
        String result;

        if (count < 1000) {
            result = String.valueOf(count);
        } else {
            int n = count / 1000;
            if (n < 10) {
                result = String.format(context.getString(R.string.thousand_format), n);
            } else {
                n = n / 10;
                if (n < 10) {
                    result = String.format(context.getString(R.string.ten_thousand_format), n);
                } else {
                    n = n / 10;
                    if (n < 10) {
                        result = String.format(context.getString(R.string.hundred_thousand_format), n);
                    } else {
                        n = n / 10;
                        if (n < 10) {
                            result = String.format(context.getString(R.string.million_format), n);
                        } else {
                            n = n / 10;
                            if (n < 10) {
                                result = String.format(context.getString(R.string.ten_million_format), n);
                            } else {
                                n = n / 10;
                                result = String.format(context.getString(R.string.billion), n);
                            }
                        }
                    }
                }
            }
        }
        return result;
    }

    public synchronized void setmListenedCount(int mListenedCount) {
        this.mListenedCount = mListenedCount;
    }

    public synchronized int getmCeilingAge() {
        return mCeilingAge;
    }

    public synchronized void setmCeilingAge(int mCeilingAge) {
        this.mCeilingAge = mCeilingAge;
    }

    public synchronized int getmFloorAge() {
        return mFloorAge;
    }

    public synchronized void setmFloorAge(int mFloorAge) {
        this.mFloorAge = mFloorAge;
    }

    public synchronized String getmCategoryId() {
        return mCategoryId;
    }

    public synchronized void setmCategoryId(String mCategoryId) {
        this.mCategoryId = mCategoryId;
    }

    public synchronized long getmCreateDate() {
        return mCreateDate;
    }

    public synchronized void setmCreateDate(long mCreateDate) {
        this.mCreateDate = mCreateDate;
    }

    public synchronized long getmUpdateDate() {
        return mUpdateDate;
    }

    public synchronized void setmUpdateDate(long mUpdateDate) {
        this.mUpdateDate = mUpdateDate;
    }

    public synchronized int getmFavoriteCount() {
        return mFavoriteCount;
    }

    public synchronized String getmParentId() {
        return mParentId;
    }

    public synchronized void setmParentId(String mParentId) {
        this.mParentId = mParentId;
    }

    public synchronized String getmAuthorId() {
        return mAuthorId;
    }

    public synchronized void setmAuthorId(String mAuthorId) {
        this.mAuthorId = mAuthorId;
    }

    public synchronized int getmListeningCount() {
        return mListeningCount;
    }

    public synchronized void setmListeningCount(int mListeningCount) {
        this.mListeningCount = mListeningCount;
    }

    public synchronized boolean ismHasFraised() {
        return mHasPraised;
    }

    public synchronized void setmHasFraised(boolean mHasPraised) {
        this.mHasPraised = mHasPraised;
    }

    public synchronized boolean ismHasCollected() {
        return mHasCollected;
    }

    public synchronized void setmHasCollected(boolean mHasCollected) {
        this.mHasCollected = mHasCollected;
    }


    public synchronized void setmFavoriteCount(int mFavoriteCount) {
        this.mFavoriteCount = mFavoriteCount;
    }

    public synchronized int getmDuration() {
        return mDuration;
    }

    public synchronized void setmDuration(int mDuration) {
        this.mDuration = mDuration;
    }

    public synchronized int getmTellerType() {
        return mTellerType;
    }

    public synchronized void setmTellerType(int mTellerType) {
        this.mTellerType = mTellerType;
    }

    public synchronized String getmScriptUri() {
        return mScriptUri;
    }

    public synchronized void setmScriptUri(String uri) {
        mScriptUri = uri;
    }

    public synchronized byte[] getmScript() {
        return mScript;
    }

    public synchronized void setmScript(byte[] script) {
        mScript = script;
    }

    public synchronized byte[] getmThumb() {
        return mThumb;
    }

    public synchronized void setmThumb(byte[] thumb) {
        mThumb = thumb;
    }

    public synchronized int getmDownloadedCount() {
        return mDownloadedCount;
    }

    public synchronized void setmDownloadedCount(int mDownloadedCount) {
        this.mDownloadedCount = mDownloadedCount;
    }

    public synchronized int getmVersionCount() {
        return mVersionCount;
    }

    public synchronized void setmVersionCount(int mVersionCount) {
        this.mVersionCount = mVersionCount;
    }

    public synchronized String getmMediaUrl() {
        return mMediaUrl;
    }

    public synchronized void setmMediaUrl(String mMediaUrl) {
        this.mMediaUrl = mMediaUrl;
    }

    /**
     * Returns null when mMediaName is null or only whitespace. Otherwise it joins the external
     * storage root, the fixed folder "/com.jh.mvp/record" and mMediaName as stored, so a name "x"
     * gives "<root>/com.jh.mvp/record/x". It reads mMediaName, not MediaFileName.
     */
    public synchronized String getmMediaLocalPath() {
        if (mMediaName == null || mMediaName.trim().length() == 0)
            return null;
        return Environment.getExternalStorageDirectory().getPath() + "/com.jh.mvp/record"
                + File.separator + mMediaName;
    }

    /**
     * A null or non-Story argument falls back to Object's identity comparison, which yields false
     * for those. Another Story is equal when the two getmID() values are equal, regardless of
     * every other field.
     */
    @Override
    public boolean equals(Object o) {
        if (o == null || !(o instanceof Story))
            return super.equals(o);
        else {
            return getmID().equals(((Story) o).getmID());
        }
    }

    /**
     * Overwrites this Story's content fields from s but leaves mID, mContestId, mMediaName,
     * mCover, mThumb, mUpdateDate, mHasCollected, mStoryCategory, CategoryPath and MediaFileName
     * as they were. As a result, equals still matches on this object's own id.
     */
    public void copyStory(Story s) {
        setmAuthor(s.getmAuthor());
        setmAuthorId(s.getmAuthorId());
        setmCategoryId(s.getmCategoryId());
        setmCeilingAge(s.getmCeilingAge());
        setmCreateDate(s.getmCreateDate());
        setmDescription(s.getmDescription());
        setmDownloadedCount(s.getmDownloadedCount());
        setmDuration(s.getmDuration());
        setmFavoriteCount(s.getmFavoriteCount());
        setmFloorAge(s.getmFloorAge());
        setmHasFraised(s.ismHasFraised());
        setmLikesCount(s.getmLikesCount());
        setmListenedCount(s.getmListenedCount());
        setmListeningCount(s.getmListeningCount());
        setmMediaUrl(s.getmMediaUrl());
        setmParentId(s.getmParentId());
        setmPlayUrl(s.getmPlayUrl());
        setmScript(s.getmScript());
        setmTellerType(s.getmTellerType());
        setmTitle(s.getmTitle());
        setmTitlePinyin(s.getmTitlePinyin());
        setmVersionCount(s.getmVersionCount());
        setmScriptUri(s.getmScriptUri());
        setmCoverUri(s.getmCoverUri());
        setmStoryCreateId(s.getmStoryCreateId());
        setmHeadUri(s.getmHeadUri());
    }

    /**
     * Never returns null: an unset category reads as the empty string.
     */
    public String getmStoryCategory() {
        return mStoryCategory == null ? "" : mStoryCategory;
    }

    public void setmStoryCategory(String mStoryCategory) {
        this.mStoryCategory = mStoryCategory;
    }

    public String getCategoryPath() {
        return CategoryPath;
    }

    public void setCategoryPath(String categoryPath) {
        CategoryPath = categoryPath;
    }

    /**
     * Separate from mMediaName: neither constructor nor copyStory sets it, and getmMediaLocalPath
     * does not read it.
     */
    private String MediaFileName;

    public String getMediaFileName() {
        return MediaFileName;
    }

    public void setMediaFileName(String mediaFileName) {
        MediaFileName = mediaFileName;
    }
}
