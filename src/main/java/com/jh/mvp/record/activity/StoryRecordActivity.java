/*
 * Runs a screen that records, edits or uploads a spoken story; the moduleType extra picks one of
 * three modes, and bindView shows either the recorder or the player to match. The user adds a
 * name, a text, a category from a tree loaded from the server, and an optional cover photo. The
 * photo comes from the camera or gallery, is cropped to a square and is cached as PNG under the
 * story id. When the player's save callback fires, getStory copies the form into a
 * MyUploadStoryDTO, which is stored as a not-yet-uploaded story for the current user before the
 * story list opens. State shared across these steps, such as createStoryId, audioLocalUrl, the
 * chosen category and the paused-playback marker curStatus, goes into the instance state and is
 * read back in onCreate, so it outlives recreation of the activity.
 */
package com.jh.mvp.record.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.jh.common.app.application.AppSystem;
import com.jh.common.app.util.CommonUtils;
import com.jh.common.collect.BaseCollectActivity;
import com.jh.mvp.BBStoryApplication;
import com.jh.mvp.R;
import com.jh.mvp.category.entity.CategoryTreeDTO;
import com.jh.mvp.category.net.GetCategoryTreeListAPI;
import com.jh.mvp.common.db.FileDBService;
import com.jh.mvp.common.db.ImageDBService;
import com.jh.mvp.common.entity.MyStory;
import com.jh.mvp.common.net.BBStoryHttpResponseHandler;
import com.jh.mvp.common.net.BBStoryRestClient;
import com.jh.mvp.common.net.BasicResponse;
import com.jh.mvp.common.utils.Helpers;
import com.jh.mvp.common.utils.LogUtils;
import com.jh.mvp.common.utils.NetworkUtils;
import com.jh.mvp.common.utils.PhotoManager;
import com.jh.mvp.common.view.ScrollViewListenSoftKeyBoard;
import com.jh.mvp.main.activity.BBStoryMainActivity;
import com.jh.mvp.more.entity.UserInfo;
import com.jh.mvp.my.activity.MyStoryActivity;
import com.jh.mvp.my.db.MySpeakStorysDBService;
import com.jh.mvp.my.entity.MyUploadStoryDTO;
import com.jh.mvp.play.player.MediaPlayerService;
import com.jh.mvp.play.player.PlayController;
import com.jh.mvp.record.view.ChooseLabelsPop;
import com.jh.mvp.record.view.PlayStoryView;
import com.jh.mvp.record.view.RecordStoryView;
import com.jh.util.GsonUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Serves as the click listener for the top bar and category label, and as the item listener for
 * the photo-source dialog built in createPhotoDialog.
 */
public class StoryRecordActivity extends BaseCollectActivity implements View.OnClickListener,
        DialogInterface.OnClickListener {

    /**
     * * LOG TAG *
     */
    private static final String TAG = "CreateStoryFragment";

    /**
     * Appended to "MySpeak_" in saveAudio to form the playlist id passed to MyStoryActivity.
     */
    private static final String DEFAULT_CATEGORY_ID = "00000000-0000-0000-0000-000000000000";

    /**
     * Default mode when the intent has no moduleType: opens the recorder, paused and ready.
     */
    public static final int RECORD_TYPE_CREATE = 10;

    /**
     * Mode for an existing story passed as JSON in the storyDTO extra; the player opens on its
     * stored local audio and re-recording is hidden.
     */
    public static final int RECORD_TYPE_EDIT = 20;

    /**
     * Mode for an existing local audio file passed in the localUrl and seconds extras; the player
     * opens on it directly.
     */
    public static final int RECORD_TYPE_UPLOAD = 30;

    /**
     * * Request code for starting camera and gallery to get photo *
     */
    private static final int REQ_CODE_CAMERA = 2;

    /**
     * Request code for the gallery pick; its result is resolved to a file path and then sent on to
     * the crop step.
     */
    private static final int REQ_CODE_PHOTO_PICKED = 3;

    /**
     * Request code for the crop step; its result carries the cropped bitmap in the "data" extra
     * because doCropPhoto asks for return-data.
     */
    private static final int REQ_CODE_COMPRESS = 4;

    /**
     * Request code used when LocalAudiosActivity is opened to choose another audio file; the
     * result carries localUrl and seconds.
     */
    private static final int REQ_CODE_AUDIO_LOCAL = 5;

    /**
     * SimpleDateFormat pattern whose quoted part is a literal, so output is ITOLD followed by the
     * date and time to the second; used for camera photo file names.
     */
    private static final String DATA_HEADER = "'ITOLD'_yyyyMMdd_HHmmss";

    /**
     * * Directory for photos took by camera *
     */
    private static final File PHOTO_DIR = new File(Environment.getExternalStorageDirectory() + "/DCIM/Camera");

    /**
     * * Current creating photo's file *
     */
    private static File mCurrentPhotoFile;

    /**
     * Upper limit on the story text; the content watcher cuts longer input back to this many
     * characters.
     */
    private static final int MAX_STORY_LENGTH = 10000;

    /**
     * Upper limit on the story name, enforced the same way by the name watcher.
     */
    private static final int MAX_STORY_NAME_LENGTH = 20;

    /**
     * * Maximum width and height of photo icon *
     */
    private static final int ICON_SIZE = 320;

    /**
     * Date part of generated names like "Record_<date>_<n>"; getStory builds sdf from it before
     * calling nameStoryName.
     */
    private static final String PATTERN = "yyyy-MM-dd";

    /**
     * The DTO that getStory fills and saveAudio stores; bindView always assigns it, parsed from
     * the intent in edit mode or new otherwise.
     */
    private MyUploadStoryDTO mStory;

    /**
     * Local story id shared by the cover-image cache and the saved DTO; created on demand as
     * "ITold_" plus the current milliseconds if still empty.
     */
    private String createStoryId;

    /**
     * * the headImage url, about local path *
     */
    private String headFileLocalUrl = "";

    /**
     * Set from the moduleType extra in bindView; it picks the branches in bindView, backDeal, the
     * player callbacks, showCancleAudioPrompt and getStory.
     */
    private int recordType = RECORD_TYPE_CREATE;

    private Activity mContext;

    /**
     * Root view used as the anchor for the category popup in showChooseLablesPop.
     */
    private View view; // Content view

    private TextView mErrorText; // Error view

    private ScrollViewListenSoftKeyBoard scrollView;

    private ImageView mPhotoView;

    private TextView topnav_center_area_txt;

    private LinearLayout topnav_left_area;

    private RecordStoryView mRecordStoryView;

    private PlayStoryView mPlayStoryView;

    /**
     * Path of the audio the player shows and that getStory copies into the DTO; set by the
     * recorder's stop callback, the intent, the edit DTO, restored state or a LocalAudiosActivity
     * result.
     */
    private String audioLocalUrl;

    /**
     * Category tree shown in the popup; filled from saved state or from the server, and it is
     * appended to, so it is only fetched while empty.
     */
    private List<CategoryTreeDTO> mCategory;

    /**
     * Index of the top-level group the popup opens expanded; updated by the popup's selection
     * callback and by the edit-mode scan.
     */
    private int curExpandPos = 0;

    private String curCategoryId;

    private String curCategoryName;

    /**
     * The three selection indices are set only by the edit-mode category scan: a top-level match
     * sets group, a child match sets child and parent, and the unused side stays -1.
     */
    private int curGroupSelectPos = -1;

    private int curChildSelectPos = -1;

    private int curParentSeletPos = -1;

    /**
     * Audio length in seconds for upload and edit mode; create mode takes the length from the
     * recorder instead.
     */
    private long mSeconds = 0;

    private TextWatcher mNameWatcher;

    private TextWatcher mTextWatcher;

    /**
     * Category label; shows the string store_category, a colon and the chosen category name.
     */
    public static TextView mChooseLables;

    private EditText mStoryName;

    private EditText mStoryContent;

    /**
     * Built lazily in getStory before nameStoryName, which uses it without checking for null.
     */
    private SimpleDateFormat sdf;

    /**
     * Built once on first use with the category list of that moment and then reused; later calls
     * only change the expanded group.
     */
    private ChooseLabelsPop mLabelDialog;

    /**
     * What was paused before the camera opened: 0 nothing, 1 recorder, 2 story player, 3 global
     * PlayController; the handler reads it and resets it to 0.
     */
    private int curStatus = 0;

    /**
     * True while the picture shows the default image; the long-press dialog offers the delete
     * choice only when this is false.
     */
    private boolean isDefault = true;

    /**
     * True when onCreate got a saved Bundle; bindView then keeps the restored audio path, length
     * and texts instead of those from the intent.
     */
    private boolean mStateRestored;

    /**
     * Order matters: watchers are built before being attached, mCategory exists before restored
     * categories are added to it, views are found before restored text is written into them, and
     * the recorder and player callbacks are set before bindView may start the recorder.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        view = View.inflate(this, R.layout.storyrecordlayout, null);
        setContentView(view);
        mContext = this;
        initTextWatcher();
        mCategory = new ArrayList<CategoryTreeDTO>();
        topnav_left_area = (LinearLayout) findViewById(R.id.topnav_left_area);
        topnav_center_area_txt = (TextView) findViewById(R.id.topnav_center_area_txt);
        findViewById(R.id.topnav_right_area).setVisibility(View.INVISIBLE);
        findViewById(R.id.topnav_right_separator).setVisibility(View.INVISIBLE);
        topnav_center_area_txt.setText(getString(R.string.tag0_speak_story));
        topnav_left_area.setOnClickListener(this);
        // Inflated from error_text without a parent, so it is not part of the content view.
        mErrorText = (TextView) LayoutInflater.from(mContext).inflate(R.layout.error_text, null);
        mPhotoView = (ImageView) findViewById(R.id.picture);
        mPhotoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog ad = createPhotoDialog(false);
                if (ad != null) {
                    ad.show();
                }
            }
        });
        // A long press passes !isDefault so the dialog gets a third delete choice only when a
        // custom photo is shown; returning true consumes the event so the normal click does not
        // also fire.
        mPhotoView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                AlertDialog ad = createPhotoDialog(!isDefault);

                if (ad != null) {
                    ad.show();
                }
                return true;
            }
        });

        // Same call as the delete confirmation uses to put the picture back to its starting state.
        PhotoManager.getInstance().loadPhoto(mPhotoView, null);
        mStoryName = (EditText) findViewById(R.id.story_name);
        mStoryName.addTextChangedListener(mNameWatcher);
        mStoryContent = (EditText) findViewById(R.id.story_content);
        mStoryContent.addTextChangedListener(mTextWatcher);

        mChooseLables = (TextView) findViewById(R.id.label_choose);
        mChooseLables.setOnClickListener(this);
        mRecordStoryView = (RecordStoryView) findViewById(R.id.story_create_record);
        mPlayStoryView = (PlayStoryView) findViewById(R.id.story_create_play);
        // Both audio views start hidden; bindView shows exactly one of them for the chosen mode.
        mRecordStoryView.setVisibility(View.GONE);
        mPlayStoryView.setVisibility(View.GONE);
        initsAvedInstanceState(savedInstanceState);
        initRecordAndPlayView();
        // Restored state may already have filled mCategory, in which case no network request is
        // made.
        if (mCategory == null || mCategory.size() == 0) {
            getCategorysFromService();
        }
        // Runs after the saved state is applied, so the intent's moduleType overwrites the restored
        // recordType. The intent's localUrl and seconds apply only when nothing was restored.
        bindView();
    }

    /**
     * Reads back the keys written in onSaveInstanceState; must run after the views and mCategory
     * are set up because it writes into them.
     */
    private void initsAvedInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            mStateRestored = true;
            // mCurrentPhotoFile is static and is only set from here or doTakePhoto, so restoring
            // it lets a camera result arriving after recreation still find the photo path.
            String photoPath = savedInstanceState.getString("mCurrentPhotoFile");
            if (photoPath != null) {
                mCurrentPhotoFile = new File(photoPath);
            }
            curStatus = savedInstanceState.getInt("curStatus");
            recordType = savedInstanceState.getInt("recordType");
            curExpandPos = savedInstanceState.getInt("curExpandPos");
            mSeconds = savedInstanceState.getLong("mSeconds");
            LogUtils.getInst().logI("initsAvedInstanceState", "curStatus:" + curStatus);
            audioLocalUrl = savedInstanceState.getString("audioLocalUrl");
            curCategoryId = savedInstanceState.getString("curCategoryId");
            curCategoryName = savedInstanceState.getString("curCategoryName");
            createStoryId = savedInstanceState.getString("createStoryId");
            String storyName = savedInstanceState.getString("mStoryName");
            // An empty saved value is skipped, so the field keeps whatever it holds.
            if (!TextUtils.isEmpty(storyName)) {
                mStoryName.setText(storyName);
            }
            String storyContent = savedInstanceState.getString("mStoryContent");
            if (!TextUtils.isEmpty(storyContent)) {
                mStoryContent.setText(storyContent);
            }
            if (!TextUtils.isEmpty(curCategoryName)) {
                StringBuffer buffer = new StringBuffer();
                buffer.append(mContext.getString(R.string.store_category));
                buffer.append(":");
                buffer.append(curCategoryName);
                mChooseLables.setText(buffer.toString());
            }
            // Restored categories are added to the list created in onCreate, which makes the later
            // empty check skip the server request.
            @SuppressWarnings("unchecked")
            List<CategoryTreeDTO> dtos = (List<CategoryTreeDTO>) savedInstanceState.getSerializable("mCategory");
            if (dtos != null && dtos.size() > 0) {
                mCategory.addAll(dtos);
            }

        }
    }

    /**
     * In edit mode the storyDTO extra is parsed and loaded into the form, the cached cover image
     * and the player; upload mode shows the player on the intent's audio; create mode shows the
     * player if a restored recording exists, otherwise it shows the recorder. A fresh DTO is
     * assigned in every branch except a successful edit parse.
     */
    private void bindView() {
        if (getIntent() != null) {
            recordType = getIntent().getIntExtra("moduleType", RECORD_TYPE_CREATE);
            if (!mStateRestored) {
                audioLocalUrl = getIntent().getStringExtra("localUrl");
                mSeconds = getIntent().getLongExtra("seconds", 0);
            }
        }
        if (recordType == RECORD_TYPE_EDIT) {
            String stroyStr = getIntent().getStringExtra("storyDTO");
            if (!TextUtils.isEmpty(stroyStr)) {
                mStory = GsonUtil.parseMessage(stroyStr, MyUploadStoryDTO.class);
            }

            if (mStory != null) {
                // Names beginning with "Record_" are the generated ones from nameStoryName;
                // leaving the field empty makes getStory reuse the DTO's existing name on save.
                if (!TextUtils.isEmpty(mStory.getName()) && !mStory.getName().startsWith("Record_")) {
                    mStoryName.setText(mStory.getName());
                }

                if (!TextUtils.isEmpty(mStory.getHtml())) {
                    mStoryContent.setText(mStory.getHtml());
                }

                if (!TextUtils.isEmpty(mStory.getCategoryId())) {
                    curCategoryId = mStory.getCategoryId();
                    curCategoryName = mStory.getCategoryName();
                    StringBuffer buffer = new StringBuffer();
                    buffer.append(mContext.getString(R.string.store_category));
                    buffer.append(":");
                    buffer.append(mStory.getCategoryName());
                    mChooseLables.setText(buffer.toString());
                }
                createStoryId = mStory.getId();
                ImageDBService dbService = new ImageDBService(mContext);
                // The cover image is looked up by story id, the same key doStoryThumb writes under
                // createStoryId, so a previously cropped photo reappears.
                byte[] headImage = dbService.getImageCache(mStory.getId());
                if (headImage != null) {
                    Bitmap photo = BitmapFactory.decodeByteArray(headImage, 0, headImage.length);
                    photo = Helpers.getRoundedCornerBitmap(photo);
                    mPhotoView.setImageBitmap(photo);
                }
                // In edit mode the DTO's own local audio path replaces any localUrl from the
                // intent or restored state.
                audioLocalUrl = mStory.getToldLocalAdudioUrl();
                mPlayStoryView.setVisibility(View.VISIBLE);
                mPlayStoryView.setDataSourseType(PlayStoryView.DataSourseType.upload);
                mPlayStoryView.setDataUrl(audioLocalUrl);
                mPlayStoryView.hideReRecording();
            } else {
                mStory = new MyUploadStoryDTO();
            }
        } else if (recordType == RECORD_TYPE_UPLOAD) {
            mPlayStoryView.setVisibility(View.VISIBLE);
            mPlayStoryView.setDataSourseType(PlayStoryView.DataSourseType.upload);
            mPlayStoryView.setDataUrl(audioLocalUrl);
            mStory = new MyUploadStoryDTO();
        } else {
            isDefault = true;
            if (mStateRestored && !TextUtils.isEmpty(audioLocalUrl)) {
                mPlayStoryView.setVisibility(View.VISIBLE);
                mPlayStoryView.setDataSourseType(PlayStoryView.DataSourseType.record);
                mPlayStoryView.setDataUrl(audioLocalUrl);
            } else {
                if (!mStateRestored) {
                    mStoryName.setText("");
                    mStoryContent.setText("");
                }
                mRecordStoryView.setVisibility(View.VISIBLE);
                // The recorder is initialised, started and at once paused, leaving it ready for
                // the user to resume.
                mRecordStoryView.initRecoder();
                mRecordStoryView.startRecoder();
                mRecordStoryView.pauseRecoder();
            }
            mStory = new MyUploadStoryDTO();
        }
    }

    /**
     * Does nothing when the network is unavailable, so the popup keeps trying on each tap of the
     * label until a list is loaded.
     */
    private void getCategorysFromService() {
        BBStoryApplication.getInst().getSharedPre();
        if (NetworkUtils.isNetworkAvaliable(mContext)) {
            showLoading(R.string.category_loading);
            GetCategoryTreeListAPI api = new GetCategoryTreeListAPI(AppSystem.getInstance().getAppId(), true);
            new BBStoryHttpResponseHandler(api, new BasicResponse.APIFinishCallback() {

                @Override
                public void onRemoteApiFinish(BasicResponse response, String displayErrMessage) {
                    // On failure or an empty list nothing is added, and the loading indicator is
                    // hidden in every case.
                    if (response != null && response.getStatus()) {
                        GetCategoryTreeListAPI.GetCategoryTreeListResponse res = (GetCategoryTreeListAPI.GetCategoryTreeListResponse) response;
                        List<CategoryTreeDTO> dtos = res.getCategoryTreeList();
                        if (dtos != null && dtos.size() > 0) {
                            mCategory.addAll(dtos);
                            // In edit mode the scan finds the story's category among the top-level
                            // groups, or among each group's children, and marks it expanded and
                            // selected; the stored indices are later passed to the popup through
                            // setSelectData.
                            if (recordType == RECORD_TYPE_EDIT && !TextUtils.isEmpty(curCategoryId)) {
                                for (int i = 0; i < dtos.size(); i++) {
                                    if (dtos.get(i).getId().equals(curCategoryId)) {
                                        curExpandPos = i;
                                        curChildSelectPos = -1;
                                        curParentSeletPos = -1;
                                        curGroupSelectPos = i;
                                        dtos.get(i).setExpand(true);
                                        dtos.get(i).setSelected(true);
                                        // A top-level match ends the whole scan.
                                        break;
                                    } else {
                                        List<CategoryTreeDTO> childDtos = dtos.get(i).getChildList();
                                        if (childDtos != null && childDtos.size() > 0) {
                                            for (int j = 0; j < childDtos.size(); j++) {
                                                if (childDtos.get(j).getId().equals(curCategoryId)) {
                                                    curExpandPos = i;
                                                    curChildSelectPos = j;
                                                    curParentSeletPos = i;
                                                    curGroupSelectPos = -1;
                                                    dtos.get(i).setExpand(true);
                                                    childDtos.get(j).setSelected(true);
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    hideLoading();
                }
            });
            BBStoryRestClient.execute(api);
        }
    }

    /**
     * Wires the recorder and player callbacks: a finished recording hands its file to the player,
     * back and re-record both go through the confirmation prompt, and save runs saveAudio.
     */
    private void initRecordAndPlayView() {
        mRecordStoryView.setRecordDeal(new RecordStoryView.RecordDeal() {

            @Override
            public void stop(String url) {
                // Switches from recorder to player in record mode on the file just written.
                audioLocalUrl = url;
                mPlayStoryView.setVisibility(View.VISIBLE);
                mRecordStoryView.setVisibility(View.GONE);
                mPlayStoryView.setDataSourseType(PlayStoryView.DataSourseType.record);
                mPlayStoryView.setDataUrl(audioLocalUrl);
            }

            @Override
            public void start() {

            }

            @Override
            public void pause() {

            }

        });
        mPlayStoryView.setPlayDeal(new PlayStoryView.PlayDeal() {

            @Override
            public void back() {
                // Both branches show the prompt without re-recording, so the positive button
                // closes the screen.
                if (recordType == RECORD_TYPE_UPLOAD) {
                    showCancleAudioPrompt(false);
                } else {
                    showCancleAudioPrompt(false);
                }
            }

            @Override
            public void reRecord() {
                // Only outside upload mode does re-record ask to switch back to the recorder; in
                // upload mode it behaves like back.
                if (recordType == RECORD_TYPE_UPLOAD) {
                    showCancleAudioPrompt(false);
                } else {
                    showCancleAudioPrompt(true);
                }
            }

            @Override
            public void save(int audioDuration) {
                saveAudio();
            }

        });
    }

    /**
     * Converts the story to a MyUploadStoryDTO by a Gson round trip, so only fields whose JSON
     * names match are carried over. The local audio path looked up by user id and media URL is set
     * both as the localUrl extra and inside the DTO, where bindView reads it in edit mode. The
     * activity is started without a result request.
     */
    public static void editStory(Context context, MyStory story) {
        FileDBService db = new FileDBService(context);
        Intent intent = new Intent();
        intent.setClass(context, StoryRecordActivity.class);
        intent.putExtra("moduleType", RECORD_TYPE_EDIT);
        intent.putExtra("localUrl", db.getLocalUrl(BBStoryApplication.getInst().getUserId_2(), story.getMediaUrl()));
        MyUploadStoryDTO storyDTO = GsonUtil.parseMessage(GsonUtil.format(story), MyUploadStoryDTO.class);
        storyDTO.setToldLocalAdudioUrl(intent.getStringExtra("localUrl"));
        intent.putExtra("storyDTO", GsonUtil.format(storyDTO));
        context.startActivity(intent);
    }

    private void initTextWatcher() {
        mTextWatcher = new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The edit-mode check has an empty body, so the limit applies the same in every
                // mode.
                if (recordType == RECORD_TYPE_EDIT) {
                }
                // Setting the truncated text fires this watcher again, but the length then equals
                // the limit and the branch is skipped. For example, pasting into a field of 9,998
                // characters to make 10,005 keeps the first 10,000 and moves the cursor to the
                // end.
                if (s.length() > MAX_STORY_LENGTH) {
                    String content = mStoryContent.getText().toString();
                    content = content.substring(0, MAX_STORY_LENGTH);
                    mStoryContent.setText(content);
                    mStoryContent.setSelection(mStoryContent.getText().length());
                    Toast.makeText(mContext, R.string.max_lenght_propt, Toast.LENGTH_SHORT).show();
                }
            }
        };

        mNameWatcher = new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same truncation as the content watcher with a 20 character limit; a 25 character
                // name keeps its first 20.
                if (s.length() > MAX_STORY_NAME_LENGTH) {
                    String content = mStoryName.getText().toString();
                    content = content.substring(0, MAX_STORY_NAME_LENGTH);
                    mStoryName.setText(content);
                    mStoryName.setSelection(mStoryName.getText().length());
                    Toast.makeText(mContext, R.string.max_lenght_propt, Toast.LENGTH_SHORT).show();
                }
            }
        };
    }

    /**
     * With no categories yet it only starts the fetch, and the user must tap again to see the
     * popup. The popup is sized to 5/9 of the display, for example 600 by 1066 on a 1080 by 1920
     * screen, and shown at 55dp and 190dp from the top anchor.
     */
    private void showChooseLablesPop() {
        toggleInputMethod();
        measureView(mChooseLables);
        if (mCategory == null || mCategory.size() == 0) {
            getCategorysFromService();
        } else {
            if (mLabelDialog == null) {
                Display display = getWindowManager().getDefaultDisplay();
                mLabelDialog = new ChooseLabelsPop(mContext, display.getWidth() * 5 / 9, display.getHeight() * 5 / 9,
                        mCategory);
                mLabelDialog.setDealSelected(new ChooseLabelsPop.DealSelected() {

                    // A pick stores the id, name and expanded group, updates the label and closes
                    // the popup; getStory copies the id and name into the DTO.
                    @Override
                    public void deal(String categoryName, String categoryId, int expandPos) {
                        curCategoryId = categoryId;
                        curCategoryName = categoryName;
                        curExpandPos = expandPos;
                        StringBuffer buffer = new StringBuffer();
                        buffer.append(mContext.getString(R.string.store_category));
                        buffer.append(":");
                        buffer.append(categoryName);
                        mChooseLables.setText(buffer.toString());
                        mLabelDialog.dismiss();
                    }
                });
                // The edit-mode preselection is passed only when the popup is first built.
                if (recordType == RECORD_TYPE_EDIT && !TextUtils.isEmpty(curCategoryId)) {
                    mLabelDialog.setSelectData(curGroupSelectPos, curChildSelectPos, curParentSeletPos);
                }
            }

            mLabelDialog.setExpandGroupPos(curExpandPos);
            mLabelDialog.showAtLocation(view, Gravity.TOP, CommonUtils.dp2px(mContext, 55), CommonUtils.dp2px(mContext,
                    190));

        }
    }

    /**
     * Forces a measure pass on the view so its measured size is set. Width uses
     * getChildMeasureSpec with a parent spec of 0; height is EXACTLY the layout height when that
     * is a positive pixel size, and UNSPECIFIED otherwise, as with MATCH_PARENT or WRAP_CONTENT.
     */
    private void measureView(View child) {
        ViewGroup.LayoutParams p = child.getLayoutParams();
        if (p == null) {
            p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
        int lpHeight = p.height;
        int childHeightSpec;
        if (lpHeight > 0) {
            childHeightSpec = View.MeasureSpec.makeMeasureSpec(lpHeight, View.MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        }
        child.measure(childWidthSpec, childHeightSpec);
    }

    @Override
    public void onClick(View v) {
        // Back arrow and hardware back share backDeal; the label opens the category popup.
        if (v.getId() == R.id.topnav_left_area) {
            backDeal();
        } else if (v.getId() == R.id.label_choose) {
            showChooseLablesPop();
        }
    }

    // Starts a new recording
    public static void startRecordActivityByNew(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, StoryRecordActivity.class);
        intent.putExtra("moduleType", RECORD_TYPE_CREATE);
        ((Activity) context).startActivityForResult(intent, 100);
    }

    // Opens a local audio file for upload
    public static void startRecordActivityByLocal(Context context, String localUrl, long secondes) {
        // Started for result with request code 97; bindView reads localUrl and seconds when
        // nothing was restored.
        Intent intent = new Intent();
        intent.setClass(context, StoryRecordActivity.class);
        intent.putExtra("moduleType", RECORD_TYPE_UPLOAD);
        intent.putExtra("localUrl", localUrl);
        intent.putExtra("seconds", secondes);
        ((Activity) context).startActivityForResult(intent, 97);
    }

    // Edits an existing story
    public static void startRecordActivityByEdit(Context context, MyUploadStoryDTO storyDTO) {
        // Unlike editStory, the given DTO is used as is, so its local audio path must already be
        // set for the player to have a source.
        Intent intent = new Intent();
        intent.setClass(context, StoryRecordActivity.class);
        intent.putExtra("moduleType", RECORD_TYPE_EDIT);
        intent.putExtra("storyDTO", GsonUtil.format(storyDTO));
        context.startActivity(intent);
    }

    /**
     * * Create a dialog to select source of photo *
     */
    private AlertDialog createPhotoDialog(boolean candel) {
        // The order of choices must match the indexes handled in onClick(DialogInterface, int):
        // camera 0, gallery 1, delete 2. Passing this activity as listener routes taps there, and
        // -1 starts with nothing checked.
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        Context dialogContext = new ContextThemeWrapper(mContext, android.R.style.Theme_Light);
        String[] choices = new String[2];
        if (candel) {
            choices = new String[3];
        }
        choices[0] = getResources().getString(R.string.string_camera);
        choices[1] = getResources().getString(R.string.string_gallery);
        if (candel) {
            choices[2] = getResources().getString(R.string.delete_story_photo);
        }
        ListAdapter adapter = new ArrayAdapter<String>(dialogContext, android.R.layout.simple_list_item_1, choices);
        builder.setTitle(R.string.information_upload_photo);
        builder.setSingleChoiceItems(adapter, -1, this);
        return builder.create();
    }

    /**
     * * On click from photo source dialog, 0 means from camera, 1 means from gallery, 2 means delete the photo *
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Any choice, including an unknown index, dismisses the source dialog afterward.
        switch (which) {
        case 0:
            doTakePhoto();
            break;
        case 1:
            doPickPhotoFromGallery();
            break;
        case 2:
            showDeleteHeadComfirm();
            break;
        default:
            break;
        }

        dialog.dismiss();
    }

    private void showDeleteHeadComfirm() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.record_back_prop_title);
        builder.setMessage(getString(R.string.head_url_delete_confirm));
        builder.setNegativeButton(getString(R.string.string_cancel), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }

        });
        builder.setPositiveButton(getString(R.string.string_ok), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Resets the picture and clears every record of the cover: the local path, the
                // DTO's script URL and local head path, and the cached image under createStoryId.
                dialog.dismiss();
                PhotoManager.getInstance().loadPhoto(mPhotoView, null);
                isDefault = true;
                headFileLocalUrl = "";
                mStory.setScriptUrl(null);
                mStory.setToldLocalHealUrl(null);
                ImageDBService dbService = new ImageDBService(mContext);
                dbService.deleteImageCache(createStoryId);
            }

        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * * Result from camera, gallery, crop or local audio selection *
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Camera and gallery results go to the crop step; the crop result becomes the cover; a
        // local audio result replaces the player's source. Any non-OK result sends message 1 so
        // playback paused in doTakePhoto is restored.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
            case REQ_CODE_CAMERA: {
                // Paused audio is resumed before the crop screen opens. The cover path recorded is
                // the full camera photo, not the cropped one.
                mHandle.sendEmptyMessage(1);
                headFileLocalUrl = mCurrentPhotoFile.getAbsolutePath();
                doCropPhoto(mCurrentPhotoFile, null);
                break;
            }
            case REQ_CODE_PHOTO_PICKED:
                if (data != null) {
                    Uri uri = data.getData();
                    // The path may be null if the lookup fails, and the crop still runs on the
                    // URI.
                    headFileLocalUrl = getAbsoluteFilePathFromUri(uri);
                    doCropPhoto(null, uri);
                }
                break;
            case REQ_CODE_COMPRESS: {
                // Read without a null check on data, unlike the gallery branch; the bitmap is
                // present because doCropPhoto requests return-data.
                Bitmap thumb = data.getParcelableExtra("data");
                if (thumb != null) {
                    mPhotoView.setImageBitmap(thumb);
                    // Marks a custom photo so the long press offers deletion, then caches the PNG
                    // under the story id.
                    isDefault = false;
                    doStoryThumb(thumb);
                }
                break;
            }
            case REQ_CODE_AUDIO_LOCAL:
                String url = data.getStringExtra("localUrl");
                // An empty or missing localUrl keeps the current audio, while seconds defaults to
                // 0 when absent.
                if (!TextUtils.isEmpty(url)) {
                    audioLocalUrl = url;
                }
                mSeconds = data.getLongExtra("seconds", 0);
                mPlayStoryView.setDataUrl(audioLocalUrl);
                break;
            // A result for request code 100 is passed back to this screen's caller as canceled,
            // carrying the same data, and the screen closes.
            case 100:
                setResult(RESULT_CANCELED, data);
                finish();
                break;
            default:
                break;
            }
        } else {
            mHandle.sendEmptyMessage(1);
        }
    }

    /**
     * Looks up the DATA column of the first row for the URI through a managed query; any
     * exception, such as a URI with no such column, returns null.
     */
    private String getAbsoluteFilePathFromUri(Uri uri) {
        String filePath = null;
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = null;
        try {
            cursor = managedQuery(uri, proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            filePath = cursor.getString(column_index);
        } catch (Exception e) {
            return filePath;
        } finally {
            if (cursor != null) {
                if (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    cursor.close();
                }
            }
        }
        return filePath;
    }

    /**
     * * Handle a camera request, create a file to storage the photo. Use MediaStore.ACTION_IMAGE_CAPTURE intent to
     * start camera, then the result will be back to onActivityResult() *
     */
    protected void doTakePhoto() {
        // Before opening the camera, whatever is playing is paused and noted in curStatus, checked
        // in order: recorder, story player, then the global PlayController. The handler reads that
        // value when the result comes back.
        try {
            if (mRecordStoryView.isRecording()) {
                mRecordStoryView.pauseRecoder();
                curStatus = 1;
            } else if (mPlayStoryView.isPlaying()) {
                mPlayStoryView.pauseStory();
                curStatus = 2;
            } else if (PlayController.getInstance().getPlayState() == MediaPlayerService.State.Playing) {
                PlayController.getInstance().pause();
                curStatus = 3;
            } else {
                curStatus = 0;
            }
            String fileName = createFileName();
            // The camera writes to EXTRA_OUTPUT, so the directory must exist before the intent is
            // sent.
            PHOTO_DIR.mkdirs(); // * Make sure it exist *
            mCurrentPhotoFile = new File(PHOTO_DIR, fileName);
            final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCurrentPhotoFile));
            startActivityForResult(intent, REQ_CODE_CAMERA);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the camera file name from the current time with DATA_HEADER; the name has no
     * extension.
     */
    @SuppressLint("SimpleDateFormat")
    private String createFileName() {
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat dateFormat = new SimpleDateFormat(DATA_HEADER);
        return dateFormat.format(date);
    }

    /***
     * * Handle a gallery request, use Intent.ACTION_GET_CONTENT to get photos from gallery and all application which can
     * share photos. Then the result will be back to onActivityResult() *
     */
    protected void doPickPhotoFromGallery() {
        // Any image provider can answer ACTION_GET_CONTENT; exceptions such as no matching
        // activity are only printed.
        try {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
            intent.setType("image/*");
            startActivityForResult(intent, REQ_CODE_PHOTO_PICKED);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * * Handle a compression request, use com.android.camera.action.CROP to compress the photo taken by camera or pick
     * from gallery *
     */
    protected void doCropPhoto(File f, Uri uri) {
        // Takes either a file or a URI; the file path is used when f is not null. The path is
        // passed to the media scanner, then the crop activity is asked for a square 320 by 320
        // image returned inline as the "data" extra. If no crop activity exists the exception is
        // logged and nothing happens.
        try {
            MediaScannerConnection.scanFile(mContext, new String[] {f != null ? f.getAbsolutePath() : uri.getPath()},
                    new String[] {null}, null);
            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setDataAndType(f != null ? Uri.fromFile(f) : uri, "image/*");
            intent.putExtra("crop", "true");
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra("outputX", ICON_SIZE);
            intent.putExtra("outputY", ICON_SIZE);
            intent.putExtra("return-data", true);
            startActivityForResult(intent, REQ_CODE_COMPRESS);
        } catch (Exception e) {
            LogUtils.getInst().logE(TAG, "Cannot crop image");
        }
    }

    /***
     * * Stores the story thumbnail as PNG in the local image cache. *
     */
    private void doStoryThumb(Bitmap bitmap) {
        // The buffer starts at one byte per pixel, 102,400 bytes for a 320 by 320 crop, and grows
        // as needed. PNG is lossless, so the quality argument of 100 does not change the output.
        int size = bitmap.getWidth() * bitmap.getHeight();
        ByteArrayOutputStream out = new ByteArrayOutputStream(size);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        // Creates the story id here if no id exists yet, so getStory later saves under the same
        // key the cover image was cached with.
        if (TextUtils.isEmpty(createStoryId)) {
            long curTime = System.currentTimeMillis();
            createStoryId = "ITold_" + curTime;
        }
        ImageDBService dbService = new ImageDBService(mContext);
        dbService.insertImageCache(createStoryId, out.toByteArray());
    }

    @Override
    public void onBackPressed() {
        backDeal();
    }

    /**
     * Every mode ends in the confirmation prompt without re-recording. In create and edit modes it
     * appears only when the recorder or the player is visible; if neither is, back does nothing.
     */
    private void backDeal() {
        if (recordType == RECORD_TYPE_UPLOAD) {
            showCancleAudioPrompt(false);
        } else if (recordType == RECORD_TYPE_CREATE) {
            if (mRecordStoryView.getVisibility() == View.VISIBLE) {
                showCancleAudioPrompt(false);
            } else if (mPlayStoryView.getVisibility() == View.VISIBLE) {
                showCancleAudioPrompt(false);
            }
        } else {
            // EDIT
            if (mRecordStoryView.getVisibility() == View.VISIBLE) {
                showCancleAudioPrompt(false);
            } else if (mPlayStoryView.getVisibility() == View.VISIBLE) {
                showCancleAudioPrompt(false);
            }
        }
    }

    /**
     * With reUpload false the positive button leaves the screen: upload mode sets result 101,
     * other modes stop the recorder first. With reUpload true, upload mode opens
     * LocalAudiosActivity for another file, and other modes swap the player for a fresh, paused
     * recorder. Cancel only closes the dialog.
     */
    private void showCancleAudioPrompt(boolean reUpload) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.record_back_prop_title);
        builder.setMessage(getString(R.string.record_back_prop_msg));
        builder.setNegativeButton(getString(R.string.string_cancel), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }

        });
        builder.setPositiveButton(getString(R.string.string_ok), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The player is stopped first in every case, so nothing keeps playing after the
                // screen finishes or switches.
                mPlayStoryView.stopStory();
                if (recordType == RECORD_TYPE_UPLOAD) {
                    mPlayStoryView.stopStory();
                    if (reUpload) {
                        LocalAudiosActivity.startLocalAudiosActivity(StoryRecordActivity.this, LocalAudiosActivity.MODE_RESULT, REQ_CODE_AUDIO_LOCAL,
                                audioLocalUrl);
                    } else {
                        StoryRecordActivity.this.setResult(101);
                        finish();
                    }
                } else {
                    if (reUpload) {
                        mPlayStoryView.stopStory();
                        mPlayStoryView.setVisibility(View.GONE);
                        mRecordStoryView.setVisibility(View.VISIBLE);
                        mRecordStoryView.initRecoder();
                        mRecordStoryView.startRecoder();
                        mRecordStoryView.pauseRecoder();
                    } else {
                        mRecordStoryView.stopRecoder();
                        finish();
                    }
                }

            }

        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * * Handle a save request, just save the story to local files and database. Need to be uploaded later. *
     */
    private void saveAudio() {
        // getStory returns null when there is no user id, which shows the same name error as an
        // empty name. On success the story is stored as unuploaded for the user, the My Speak list
        // opens, playback stops and the screen closes.
        MyUploadStoryDTO story = getStory();
        if (story == null || TextUtils.isEmpty(story.getName())) {
            showToast(R.string.save_story_error_name);
        } else {
            MySpeakStorysDBService dbService = new MySpeakStorysDBService(mContext);
            if (recordType == RECORD_TYPE_CREATE || recordType == RECORD_TYPE_UPLOAD) {
                dbService.insertUnUploadSpeakStory(BBStoryApplication.getInst().getUserId_2(), story);
            } else if (recordType == RECORD_TYPE_EDIT) {
                dbService.insertUnUploadSpeakStory(BBStoryApplication.getInst().getUserId_2(), story);
            }
            String playlistId = "MySpeak_" + DEFAULT_CATEGORY_ID;
            MyStoryActivity.startActivity(mContext, "tab_my_story", playlistId,
                    getString(R.string.tab_my_speak), BBStoryMainActivity.ComeFromEnum.MyFragment);
            mPlayStoryView.stopStory();
            finish();
        }
    }

    /**
     * Fills the shared DTO from the form and state on every call and returns that same object. The
     * category is written only when one was chosen, and the text only when non-empty, so clearing
     * the text keeps the old text. publishTime uses the "/Date(<millis>)/" form. Create mode takes
     * seconds from the recorder; other modes use mSeconds only when it is positive.
     */
    public MyUploadStoryDTO getStory() {
        UserInfo userInfo = BBStoryApplication.getInst().getUserInfo();
        String userId = BBStoryApplication.getInst().getUserId_2();
        if (userId == null) {
            return null;
        } else {
            if (!TextUtils.isEmpty(curCategoryId)) {
                mStory.setCategoryId(curCategoryId);
                mStory.setCategoryName(curCategoryName);
            }
            mStory.setCreatorId(userId);
            if (userInfo != null && !TextUtils.isEmpty(userInfo.getmNickName())) {
                mStory.setCreatorNickName(userInfo.getmNickName());
            }
            long curTime = System.currentTimeMillis();
            // The id is created once and reused by later calls, keeping the DTO id and the cover
            // cache key equal.
            if (TextUtils.isEmpty(createStoryId)) {
                createStoryId = "ITold_" + curTime;
            }
            mStory.setToldID(createStoryId);
            mStory.setId(createStoryId);
            mStory.setPublishTime("/Date(" + curTime + ")/");
            String storyContent = mStoryContent.getText().toString();
            if (!TextUtils.isEmpty(storyContent)) {
                mStory.setHtml(storyContent);
            }
            String storyName = mStoryName.getText().toString();
            // Each generated name advances the counter in shared preferences, so a name is used up
            // even if the save is not completed.
            if (TextUtils.isEmpty(storyName)) {
                // An empty name keeps the previous name, or gets a generated "Record_<date>_<n>" name
                if (TextUtils.isEmpty(mStory.getName())) {
                    if (sdf == null) {
                        sdf = new SimpleDateFormat(PATTERN);
                    }
                    storyName = nameStoryName();
                } else {
                    storyName = mStory.getName();
                }
            }
            mStory.setName(storyName);
            if (!TextUtils.isEmpty(audioLocalUrl)) {
                mStory.setMediaFileName(audioLocalUrl);
                mStory.setToldLocalAdudioUrl(audioLocalUrl);
            }
            if (!TextUtils.isEmpty(headFileLocalUrl)) {
                mStory.setToldLocalHealUrl(headFileLocalUrl);
            }
            mStory.setMediaType(0);
            if (recordType == RECORD_TYPE_CREATE) {
                mStory.setSeconds((int) mRecordStoryView.getmRecordSeconds());
            } else if (mSeconds > 0) {
                mStory.setSeconds((int) mSeconds);
            }
        }
        return mStory;
    }

    /**
     * Keeps a per-day counter in the LAST_RECORD_NAME preference as "<date>_<n>". If the stored
     * value is today's date with "_3", the result is "Record_" plus that date and "_4", and the
     * date with "_4" is stored. A different stored date, or none, restarts at "_1". sdf must be
     * set before this runs.
     */
    private String nameStoryName() {
        SharedPreferences sp = BBStoryApplication.getInst().getSharedPre();
        String curDateStr = sdf.format(new Date(System.currentTimeMillis()));
        String lastName = sp.getString("LAST_RECORD_NAME", null);
        String storyName = null;
        if (lastName == null) {
            lastName = curDateStr + "_" + "1";
            storyName = "Record_" + lastName;
        } else {
            String[] split = lastName.split("_");
            if (split != null && split.length > 0) {
                if (curDateStr.trim().equals(split[0].trim())) {
                    lastName = split[0].trim() + "_" + (Integer.parseInt(split[1]) + 1);
                    storyName = "Record_" + lastName;
                } else {
                    lastName = curDateStr + "_" + "1";
                    storyName = "Record_" + lastName;
                }
            }
        }
        // commit writes the preference synchronously, so the next call reads the new counter.
        sp.edit().putString("LAST_RECORD_NAME", lastName).commit();
        return storyName;
    }

    /**
     * Formats the given time with DATA_HEADER, the same pattern used for camera file names.
     */
    @SuppressLint("SimpleDateFormat")
    private String getStoryId(long curTime) {
        Date date = new Date(curTime);
        SimpleDateFormat dateFormat = new SimpleDateFormat(DATA_HEADER);
        return dateFormat.format(date);
    }

    /**
     * Hides the soft keyboard, using the content field's window token, before the category popup
     * opens.
     */
    private void toggleInputMethod() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mStoryContent.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Restoration happens in onCreate through initsAvedInstanceState, so only the default
        // behaviour runs here.
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Keys here must match those read in initsAvedInstanceState. Empty texts and an empty
        // category list are not written, so their fields stay as set up in onCreate after restore.
        LogUtils.getInst().logI("onSaveInstanceState", "curStatus:" + curStatus);
        outState.putInt("curStatus", curStatus);
        outState.putInt("recordType", recordType);
        outState.putInt("curExpandPos", curExpandPos);
        outState.putString("audioLocalUrl", audioLocalUrl);
        outState.putString("curCategoryId", curCategoryId);
        outState.putString("curCategoryName", curCategoryName);
        outState.putString("createStoryId", createStoryId);
        outState.putLong("mSeconds", mSeconds);
        if (mCurrentPhotoFile != null) {
            outState.putString("mCurrentPhotoFile", mCurrentPhotoFile.getAbsolutePath());
        }
        if (!TextUtils.isEmpty(mStoryName.getText())) {
            outState.putString("mStoryName", mStoryName.getText().toString());
        }
        if (!TextUtils.isEmpty(mStoryContent.getText())) {
            outState.putString("mStoryContent", mStoryContent.getText().toString());
        }
        if (mCategory != null && mCategory.size() > 0) {
            // The list is stored as a Serializable, so its element type must be serializable for
            // the Bundle to be written.
            outState.putSerializable("mCategory", (Serializable) mCategory);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        // Stops playback and recording so neither keeps running after the screen is gone.
        if (mPlayStoryView != null) {
            mPlayStoryView.stopStory();
        }
        if (mRecordStoryView != null) {
            mRecordStoryView.stopRecoder();
        }
        super.onDestroy();
    }

    /**
     * Created without a Looper, so it runs on the thread that builds the activity. Message 1 is
     * sent when the camera returns or any result is not OK, and it acts on the curStatus that
     * doTakePhoto saved.
     */
    private Handler mHandle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                LogUtils.getInst().logI("Camera", "curStatus:" + curStatus);
                // For curStatus 1 the recorder is paused again rather than resumed; states 2 and 3
                // resume the story player and the global player.
                if (curStatus == 1) {
                    mRecordStoryView.pauseRecoder();
                } else if (curStatus == 2) {
                    mPlayStoryView.contiuePlayStory();
                } else if (curStatus == 3) {
                    PlayController.getInstance().play();
                }
                // Reset so a second message 1, such as the non-OK result after a cancelled crop,
                // does nothing.
                curStatus = 0;
            }
        }

    };
}
