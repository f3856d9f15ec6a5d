/*
 * Shows the story that is currently playing (cover, title, counters and a downloaded script in a
 * WebView) next to a recorder, and turns a recording into a new local story. onCreate loads the
 * user info and the database service. onCreateView copies the playing story, then initView wires
 * the views and buttons before updateView fills them. startRecord and hideRecordView swap the
 * start-record prompt and the RecordView, and hide or restore the activity's controls. getStory
 * stamps the copy as a new story owned by the current user, and saveStory stores a finished story
 * locally and hands it to MyStoryFragment for upload.
 */
package com.jh.mvp.record.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jh.mvp.BBStoryApplication;
import com.jh.mvp.R;
import com.jh.mvp.common.entity.StoryExpandDTO;
import com.jh.mvp.common.fragment.BaseFragment;
import com.jh.mvp.common.utils.ContentDownloadManager;
import com.jh.mvp.common.utils.PhotoManager;
import com.jh.mvp.common.utils.UrlHelpers;
import com.jh.mvp.main.activity.BBStoryMainActivity;
import com.jh.mvp.more.entity.UserInfo;
import com.jh.mvp.my.db.MySpeakStorysDBService;
import com.jh.mvp.my.entity.MyUploadStoryDTO;
import com.jh.mvp.my.fragment.MyStoryFragment;
import com.jh.mvp.play.player.PlayController;
import com.jh.mvp.record.view.RecordView;
import com.jh.util.GsonUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SpeakStoryFragment extends BaseFragment {

    /**
     * Detached copy of the playing story; it fills the header, and getStory later changes and
     * returns this same object.
     */
    private StoryExpandDTO mStory;
    private WebView mStoryWebView;
    private TextView mErrorText;
    private UserInfo mUserInfo;
    private ImageView mPictureView;
    private TextView mTitleView;
    private TextView mAuthorView;
    private TextView mAgeRegionView;
    private TextView mLikedView;
    private TextView mFavoriteView;
    private TextView mDownloadView;
    private TextView mListeningView;
    private RecordView mRecordView;
    private Button mStartRecord;
    /**
     * Shown while no recording is under way; startRecord and hideRecordView swap it with
     * mRecordView.
     */
    private View mStartRecordLayout;
    /**
     * Created in onCreate; saveStory writes stories that are not yet uploaded through it.
     */
    private MySpeakStorysDBService mDb;
    private Button mCreateStory;
    private Button mFindStory;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read once here for the author line; onResume reads it again to refresh the nickname.
        mUserInfo = BBStoryApplication.getInst().getUserInfo();
        mDb = new MySpeakStorysDBService(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // A copy of the playing story, so the player keeps its own. Its name and media URL are
        // cleared, so the title view shows empty text and later getStory works from the blanked
        // values.
        mStory = GsonUtil.parseMessage(GsonUtil.format(PlayController.getInstance().getCurrentPlayStory()),
                StoryExpandDTO.class);
        // Null when nothing is playing, and then updateView leaves every header view unbound.
        if (mStory != null) {
            mStory.setName("");
            mStory.setMediaUrl("");
        }

        View view = inflater.inflate(R.layout.fragment_speak_story, null);
        // initView must run first, since updateView uses mStoryWebView, and loadStoryContent uses
        // mErrorText, which initView creates.
        initView(view);
        updateView(view);

        return view;
    }

    @SuppressLint("NewApi")
    private void initView(View view) {
        // Inflated on its own and laid over the WebView as a child, filling it, so loading and
        // failure messages show in the script area.
        mErrorText = (TextView) LayoutInflater.from(getActivity()).inflate(
                R.layout.error_text, null);
        mStoryWebView = (WebView) view.findViewById(R.id.webView);
        mStoryWebView.getSettings().setDefaultTextEncodingName("utf-8");
        mStoryWebView.getSettings().setTextSize(WebSettings.TextSize.LARGER);
        mStoryWebView.setBackgroundColor(0);
        mStoryWebView.setWebViewClient(new WebClient());
        mStoryWebView.addView(mErrorText, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        mStartRecord = (Button) view.findViewById(R.id.start_record);
        mStartRecordLayout = view.findViewById(R.id.start_record_view);
        mCreateStory = (Button) view.findViewById(R.id.create_orig_story);
        mFindStory = (Button) view.findViewById(R.id.find_story);
        mFindStory.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // isShown is false when the record view is not visible, so nothing is being
                // recorded and the fragment goes to the story store at once; otherwise the user
                // must confirm in the dialog, which navigates only after OK.
                if (mRecordView != null && !mRecordView.isShown()) {
                    hideRecordView();
                    if (mRecordView != null) {
                        mRecordView.recordBack();
                    }
                    BBStoryMainActivity.switchContentNoPopDialog(SpeakStoryFragment.this, "tag0_story_store");
                } else {
                    AlertDialog alertDialog = createStorySaveProp(true);
                    alertDialog.show();
                }
            }

        });
        // Same test as the find button, but it stays on this screen, and the dialog is built with
        // findStory false.
        mCreateStory.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mRecordView != null && !mRecordView.isShown()) {
                    hideRecordView();
                    if (mRecordView != null) {
                        mRecordView.recordBack();
                    }
                } else {
                    AlertDialog alertDialog = createStorySaveProp(false);
                    alertDialog.show();
                }
            }

        });
        mRecordView = (RecordView) view.findViewById(R.id.record_view);
        mStartRecord.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The record view is given this fragment before startRecord shows it and starts
                // the recorder.
                mRecordView.initPretiffySoundView(SpeakStoryFragment.this);
                startRecord();
            }
        });
    }

    private void updateView(View view) {
        if (mStory != null) {
            View horizon = view.findViewById(R.id.story_info_horizontal);
            View vertical = view.findViewById(R.id.story_no_content);
            // Picks the layout. With a script URL, the horizontal layout and the WebView show and
            // the script is fetched; without one, the no-content layout shows and the WebView is
            // gone. Both layouts need the same child ids, because the fields below are looked up
            // in whichever one is picked.
            boolean hasScript = !TextUtils.isEmpty(mStory.getScriptUrl());
            View storyLayout = hasScript ? horizon : vertical;
            if (hasScript) {
                horizon.setVisibility(View.VISIBLE);
                vertical.setVisibility(View.GONE);
                mStoryWebView.setVisibility(View.VISIBLE);
                // Blanks any earlier page before the new script is fetched.
                mStoryWebView.loadData("", "text/html", "utf-8");
                loadStoryContent();
            } else {
                horizon.setVisibility(View.GONE);
                vertical.setVisibility(View.VISIBLE);
                mStoryWebView.setVisibility(View.GONE);
            }
            mPictureView = (ImageView) storyLayout.findViewById(R.id.picture);
            PhotoManager.getInstance().loadPhoto(
                    mPictureView,
                    UrlHelpers.getOriginalFileUrl(mStory.getCoverUrl(),
                            UrlHelpers.FileServicerType.mvp));
            mTitleView = (TextView) storyLayout.findViewById(R.id.title);
            mAuthorView = (TextView) storyLayout.findViewById(R.id.author);
            mAgeRegionView = (TextView) storyLayout.findViewById(R.id.age_region);
            mLikedView = (TextView) storyLayout.findViewById(R.id.liked);
            mFavoriteView = (TextView) storyLayout.findViewById(R.id.favorite);
            mDownloadView = (TextView) storyLayout.findViewById(R.id.download);
            mListeningView = (TextView) storyLayout.findViewById(R.id.listening);
            // With no user info the author view keeps its layout text, and getStory then uses that
            // text as the nickname if it is not empty.
            if (mUserInfo != null) {
                String nickName = mUserInfo.getmNickName();
                if (!TextUtils.isEmpty(nickName)) {
                    mAuthorView.setText(nickName);
                } else {
                    mAuthorView.setText(getString(R.string.nick));
                }
            }
            mTitleView.setText(mStory.getName());
            mLikedView.setText(String.valueOf(mStory.getPraiseCount()));
            mFavoriteView.setText(String.valueOf(mStory.getCollectCount()));
            mDownloadView.setText(String.valueOf(mStory.getDownloadCount()));
            mListeningView.setText(String.valueOf(mStory.getPlayingCount()));
        }
    }

    private void loadStoryContent() {
        // Shows "loading" first; a missing story or script URL then turns it into the failure text
        // without a download.
        mErrorText.setText(R.string.loading);
        mErrorText.setVisibility(View.VISIBLE);
        if (mStory == null || TextUtils.isEmpty(mStory.getScriptUrl())) {
            mErrorText.setText(R.string.load_failed);
            return;
        }
        ContentDownloadManager.getInst().downloadStoryContent(getActivity(),
                mStory.getId(),
                UrlHelpers.getOriginalFileUrl(mStory.getScriptUrl(), UrlHelpers.FileServicerType.mvp),
                null, new ContentDownloadManager.Callback() {
                    @Override
                    public void onFinish(String sid, final File file) {
                        // The callback may run off the UI thread, so the views change only through
                        // runOnUiThread, and nothing happens once the fragment has no activity.
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // A null file means the download failed, so the overlay stays
                                    // visible with the failure text.
                                    if (file != null) {
                                        // The script is shown from the downloaded local file, and
                                        // the overlay is hidden only once a file exists.
                                        final String url = "file://" + file.getAbsolutePath();
                                        mStoryWebView.loadUrl(url);
                                        mErrorText.setVisibility(View.GONE);
                                    } else {
                                        mErrorText.setText(R.string.load_failed);
                                    }
                                }
                            });
                        }
                    }
                });
    }

    @Override
    public String getNavigationTag() {
        return "tag0_speak_story";
    }

    /**
     * On a page load error it blanks the page and shows the failure text over it.
     */
    class WebClient extends WebViewClient {
        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            view.loadData("", "text/html", "utf-8");
            mErrorText.setVisibility(View.VISIBLE);
            mErrorText.setText(R.string.load_failed);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops any recording still running when the fragment is destroyed.
        if (mRecordView != null) {
            mRecordView.stopRecoder();
        }
    }

    /**
     * Reverses startRecord: it stops the recorder, hides its progress dialog, restores the
     * activity's controls and shows the start-record prompt again.
     */
    public void hideRecordView() {
        mRecordView.stopRecoder();
        mRecordView.hideProgessDialog();
        BBStoryMainActivity.showControl(this);
        mStartRecordLayout.setVisibility(View.VISIBLE);
        mRecordView.setVisibility(View.GONE);
    }

    /**
     * Runs the same steps as hideRecordView.
     */
    public void hideRecordViewAndReturn() {
        mRecordView.stopRecoder();
        mRecordView.hideProgessDialog();
        BBStoryMainActivity.showControl(this);
        mStartRecordLayout.setVisibility(View.VISIBLE);
        mRecordView.setVisibility(View.GONE);
    }

    /**
     * Shows the record view and hides the prompt and the activity controls before the recorder
     * starts.
     */
    public void startRecord() {
        mRecordView.setVisibility(View.VISIBLE);
        mStartRecordLayout.setVisibility(View.GONE);
        BBStoryMainActivity.hiddenControl(this);
        mRecordView.startRecoder();
    }

    /**
     * Builds an id from the pattern "'ITold'_yyyyMMdd_HHmmss", with the "ITold_" prefix by which
     * the player and the editor tell a local story. ITold is quoted, so it is literal text. The
     * rest uses the default time zone at one-second resolution, so two calls in the same second
     * return the same id.
     */
    private String getStoryId(long curTime) {
        Date date = new Date(curTime);
        SimpleDateFormat sdf = new SimpleDateFormat("'ITold'_yyyyMMdd_HHmmss");
        return sdf.format(date);
    }

    /**
     * Returns null when no story is loaded or there is no user id. Otherwise it changes mStory
     * itself, so each call returns the same object with a new id and time. With curTime 1000 the
     * publish time becomes "/Date(1000)/". Every counter is reset to zero, and hasPraised is set
     * to false.
     */
    public StoryExpandDTO getStory() {
        StoryExpandDTO story = null;
        if (mStory != null) {
            String userId = BBStoryApplication.getInst().getUserId_2();
            if (userId != null) {
                story = mStory;
                long curTime = System.currentTimeMillis();
                story.setCreatorId(userId);
                story.setId(getStoryId(curTime));
                story.setPublishTime("/Date(" + curTime + ")/");
                // The nickname is taken from the author view only when it is not empty; otherwise
                // the copied creator nickname stays.
                if (!TextUtils.isEmpty(mAuthorView.getText().toString())) {
                    story.setCreatorNickName(mAuthorView.getText().toString());
                }
                story.setCollectCount(0);
                story.setPraiseCount(0);
                story.setDownloadCount(0);
                story.setPlayCount(0);
                story.setPlayingCount(0);
                story.setHasPraised(false);
            }
        }
        return story;
    }

    /**
     * Without user info it shows a toast and stores nothing. Otherwise it stamps the creator id
     * and nickname, writes the story to the local table under the user id, and switches to the
     * "tab_my_story" screen. It then reads the activity's current fragment and casts it to
     * MyStoryFragment to start the upload, which relies on the switch having made that fragment
     * current.
     */
    public void saveStory(MyUploadStoryDTO story) {
        UserInfo userInfo = BBStoryApplication.getInst().getUserInfo();
        if (userInfo == null) {
            if (getActivity() != null) {
                Toast.makeText(getActivity(), R.string.get_userinfo_fail,
                        Toast.LENGTH_SHORT).show();
            }
            return;
        }
        String userId = BBStoryApplication.getInst().getUserId_2();
        story.setCreatorId(userId);
        story.setCreatorNickName(userInfo.getmNickName());
        mDb.insertUnUploadSpeakStory(BBStoryApplication.getInst().getUserId_2(), story);
        BBStoryMainActivity.switchContentNoPopDialog(this, "tab_my_story");
        MyStoryFragment storyFragment = (MyStoryFragment) ((BBStoryMainActivity) getActivity())
                .getFragment();
        storyFragment.uploadStory(story);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the author line, for example after the nickname changes elsewhere; unlike
        // updateView, an empty nickname leaves the text as it is.
        UserInfo userInfo = BBStoryApplication.getInst().getUserInfo();
        if (userInfo != null) {
            if (!TextUtils.isEmpty(userInfo.getmNickName())) {
                mAuthorView.setText(userInfo.getmNickName());
            }
        }
    }

    /**
     * Confirmation shown while recording. Cancel only closes it. OK stops and hides the recorder,
     * calls recordBack, and then, only when findStory is true, switches to the story store.
     */
    private AlertDialog createStorySaveProp(final boolean findStory) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.record_back_prop_title);
        builder.setMessage(getActivity().getString(R.string.record_back_prop_msg));
        builder.setNegativeButton(getActivity().getString(R.string.string_cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int i) {
                        dialog.dismiss();
                    }
                });
        builder.setPositiveButton(getActivity().getString(R.string.string_ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int i) {
                        dialog.dismiss();
                        hideRecordView();
                        if (mRecordView != null) {
                            mRecordView.recordBack();
                        }
                        if (findStory == true) {
                            BBStoryMainActivity.switchContentNoPopDialog(SpeakStoryFragment.this, "tag0_story_store");
                        }
                    }
                }
        );
        AlertDialog alertDialog = builder.create();
        return alertDialog;
    }
}
