/*
 * Hosts the app's main pages as fragments in one content frame under a bottom tab bar, choosing
 * each page by a tag string from Constants.TAGS and the matching class in Constants.CLASSES.
 * Intents (in onCreate, onStart and onNewIntent), tab clicks and activity results name a tag.
 * switchContentWithPopDialog turns the tag into an index, and switchContent(int, boolean) swaps
 * the fragment and updates the tab highlight. The source screen and its category, type and
 * playlist extras are copied into the activity's own intent, so that back on the player page can
 * reopen the screen that led there. Elsewhere, back goes to an outer page or to the store page, or
 * needs a second press within two seconds to exit, and it may ask whether playback should go on.
 * Static helpers let fragments and other activities switch pages or show or hide the bar through
 * this activity.
 */
package com.jh.mvp.main.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.jh.common.application.PublicApplication;
import com.jh.fragment.JHFragmentActivity;
import com.jh.mvp.BBStoryApplication;
import com.jh.mvp.Constants;
import com.jh.mvp.R;
import com.jh.mvp.category.activity.BeforeCategoryActivity;
import com.jh.mvp.category.activity.CategoryActivity;
import com.jh.mvp.category.activity.SearchActivity;
import com.jh.mvp.common.fragment.BaseFragment;
import com.jh.mvp.common.fragment.InnerFragment;
import com.jh.mvp.more.fragment.MoreFragment;
import com.jh.mvp.my.activity.MyStoryActivity;
import com.jh.mvp.play.fragment.StoryPlayerFragment;
import com.jh.mvp.play.player.MediaPlayerService;
import com.jh.mvp.play.player.PlayController;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public class BBStoryMainActivity extends JHFragmentActivity implements View.OnClickListener {
    private static final String CONTENT = "content";
    private static final String POSITION = "position";
    private static final String TAB_POSITION = "tab_position";
    /**
     * These are rebuilt in every onCreate and set to null in onDestroy, so any code that reads
     * them after the activity is destroyed sees null.
     */
    public static Map<String, Boolean> advertiseMap;
    public static HashSet<String> refreshIds;
    public static final String KEY_COMEFROM = "from_where";
    public static final String KEY_TARGET_TAG = "target_tag";

    /**
     * Set by the first back press on a top-level page and cleared after TIME_INTERVAL ms or on any
     * page switch. A back press while it is true exits.
     */
    private boolean inBackPressed;
    private static final long TIME_INTERVAL = 2000;
    private TextView storyStoreTag;
    private TextView storyPlayerTag;
    private TextView goldConvertTag;
    private TextView myStoryTag;
    private TextView moreaTag;
    /**
     * Index into Constants.TAGS of the page shown, or -1 before the first switch. mTabPosition
     * holds the last index reached through a tag that starts with "tab_".
     */
    private int mPosition = -1;
    private View mCtrl;
    private int mTabPosition = -1;
    private SharedPreferences sp;
    private Fragment mContent;
    /**
     * fromWhere and isActive are set by onNewIntent or setFromWhere, and onBackPressed reads them
     * only while the player fragment is shown.
     */
    private ComeFromEnum fromWhere;
    boolean isActive;

    public Intent mNewIntent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // These two preference keys are removed at each creation, so their values never carry over
        // from an earlier run.
        sp.edit().remove("load_net_catestory").commit();
        sp.edit().remove("load_net_newest").commit();
        advertiseMap = new HashMap<String, Boolean>();
        refreshIds = new HashSet<String>();
        setContentView(R.layout.main_activity);
        mCtrl = findViewById(R.id.ctrl);
        storyStoreTag = (TextView) findViewById(R.id.tag0_story_store);
        storyPlayerTag = (TextView) findViewById(R.id.tag0_story_player);
        goldConvertTag = (TextView) findViewById(R.id.tag0_gold_convert);
        myStoryTag = (TextView) findViewById(R.id.tag0_my_story);
        moreaTag = (TextView) findViewById(R.id.tag0_more);
        storyStoreTag.setOnClickListener(this);
        storyPlayerTag.setOnClickListener(this);
        goldConvertTag.setOnClickListener(this);
        myStoryTag.setOnClickListener(this);
        moreaTag.setOnClickListener(this);

        // The store tab starts out highlighted. processIntent below then chooses the real page and
        // fixes the highlight.
        storyStoreTag.setSelected(true);
        if (savedInstanceState != null) {
            mContent = getSupportFragmentManager().getFragment(savedInstanceState, CONTENT);
            // Positions are restored only when the fragment manager returns the saved fragment. If
            // the restored mPosition equals the target index, the later switch does nothing,
            // because switchContent(int, boolean) skips the index already shown.
            if (mContent != null) {
                mPosition = savedInstanceState.getInt(POSITION);
                mTabPosition = savedInstanceState.getInt(TAB_POSITION);
            }
        }
        // processIntent also runs in onStart, so a fresh start routes twice. The second pass asks
        // for the page already shown, which switchContent(int, boolean) ignores.
        processIntent(getIntent());

        ((PublicApplication) getApplication()).setRootActivity(this);
    }
   
    @Override
    protected void onNewIntent(Intent intent) {
        mNewIntent = intent;
        // getIntent() still returns the first launch intent, so the source and the category, type
        // and playlist extras are copied into it. This lets onBackPressed and
        // onActivityResult-driven routing read them later. A missing source extra reads as 0,
        // which is Back.
        fromWhere = ComeFromEnum.getEnumByVaule(intent.getIntExtra(KEY_COMEFROM, 0));
        getIntent().putExtra(KEY_COMEFROM, fromWhere.value());
        getIntent().putExtra("categoryId", intent.getStringExtra("categoryId"));
        getIntent().putExtra("categoryName", intent.getStringExtra("categoryName"));
        getIntent().putExtra("typeId", intent.getStringExtra("typeId"));
        getIntent().putExtra("typeName", intent.getStringExtra("typeName"));
        getIntent().putExtra("playlistId", intent.getStringExtra("playlistId"));
        isActive = intent.getBooleanExtra("active", false);

        // The new intent's target tag is routed here. onStart afterwards routes again with the tag
        // held in getIntent().
        processIntent(intent);
        super.onNewIntent(intent);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onStart() {
        // Runs each time the activity becomes visible, using the target tag stored in getIntent().
        processIntent(getIntent());
        super.onStart();
    }

    private void processIntent(Intent intent) {
        if (intent != null) {
            // The first entry in TAGS that equals the target tag wins. With no intent, or no
            // matching tag, the current page is kept, or the store page is shown if none is shown
            // yet. For example, a first start with no target_tag extra has tag null and mPosition
            // -1, so it shows "tag0_story_store".
            String tag = intent.getStringExtra(KEY_TARGET_TAG);
            for (int i = 0; i < Constants.TAGS.length; i++) {
                if (Constants.TAGS[i].equals(tag)) {
                    switchContent(Constants.TAGS[i]);
                    return;
                }
            }
        }
        if (mPosition >= 0) {
            switchContent(Constants.TAGS[mPosition]);
        } else {
            switchContent("tag0_story_store");
        }
    }

    @Override
    public void onBackPressed() {
        // This applies only while the player page is shown and the active flag is set: back then
        // returns to the saved source. Category, before-category and search reopen with the
        // category extras, and my-story reopens with the type and playlist extras, each marked
        // Back. NewStoryPage and any other source show the store page instead.
        if (fromWhere != null && mContent instanceof StoryPlayerFragment && isActive) {
            if (fromWhere.equals(ComeFromEnum.NewStoryPage)) {
                switchContent("tag0_story_store");
            } else if (fromWhere.equals(ComeFromEnum.CategoryActivity)) {
                CategoryActivity.startActivity(this, getIntent().getStringExtra("categoryId"), getIntent()
                        .getStringExtra("categoryName"), ComeFromEnum.Back);
            } else if (fromWhere.equals(ComeFromEnum.BeforeCategoryActivity)) {
                BeforeCategoryActivity.startActivity(this, getIntent().getStringExtra("categoryId"),
                        getIntent().getStringExtra("categoryName"), ComeFromEnum.Back);
            } else if (fromWhere.equals(ComeFromEnum.SearchActivity)) {
                SearchActivity.startActivity(this, getIntent().getStringExtra("categoryId"), getIntent()
                        .getStringExtra("categoryName"), ComeFromEnum.Back);
            } else if (fromWhere.equals(ComeFromEnum.MyStoryActivity)) {
                MyStoryActivity.startActivity(this, getIntent().getStringExtra("typeId"), getIntent()
                        .getStringExtra("playlistId"), getIntent().getStringExtra("typeName"),
                        ComeFromEnum.Back);
            } else {
                switchContent("tag0_story_store");
                // Only the intent's active extra is cleared here; the isActive field keeps its
                // value.
                getIntent().putExtra("active", false);
            }
        } else {
            if (inBackPressed) {
                // True when a story is loaded and its state is Playing. Only then might exiting
                // need the keep-playing question.
                if (!(PlayController.getInstance().getCurrentPlayStory() == null || PlayController.getInstance().getPlayState() != MediaPlayerService.State.Playing)) {
                    // The question is shown unless the user chose "no longer remind". The checkbox
                    // saves its value the moment it is toggled, whichever button is pressed later.
                    if (!(sp.getBoolean("continue_listen_remind", false))) {
                        CheckBox isShow = new CheckBox(this);
                        isShow.setText(R.string.no_longer_remind);
                        isShow.setChecked(sp.getBoolean("continue_listen_remind", false));
                        isShow.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                SharedPreferences.Editor editor = sp.edit();
                                editor.putBoolean("continue_listen_remind", isChecked);
                                editor.commit();
                            }
                        });

                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setTitle(R.string.confirm);
                        builder.setView(isShow);
                        // Background play saves the choice as true and finishes without stopping
                        // playback or clearing the timer flag.
                        builder.setPositiveButton(R.string.background_play, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                SharedPreferences.Editor editor = sp.edit();
                                editor.putBoolean("switcher_continue_listen_story", true);
                                editor.commit();
                                finish();

                            }
                        });
                        // Stop play stops playback, saves the choice as false, finishes, and
                        // clears the timer flag.
                        builder.setNegativeButton(R.string.stop_play, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                PlayController.getInstance().stop();
                                SharedPreferences.Editor editor = sp.edit();
                                editor.putBoolean("switcher_continue_listen_story", false);
                                editor.commit();
                                finish();
                                clearTimer();
                            }
                        });
                        builder.setMessage(R.string.remind_listening_mode);
                        builder.show();
                    } else {
                        // With the reminder turned off, the saved choice decides whether playback
                        // survives the exit. It defaults to true, which keeps playing.
                        if (sp.getBoolean("switcher_continue_listen_story", true)) {
                            finish();
                            clearTimer();
                        } else {
                            PlayController.getInstance().stop();
                            finish();
                            clearTimer();
                        }
                    }
                } else {
                    finish();
                    clearTimer();
                }

            } else if (mContent instanceof InnerFragment) {
                switchContent(((InnerFragment) mContent).getOutFragmentTag());
            } else if (mCtrl.getVisibility() == View.GONE) {
                switchContent("tag0_story_store");
            } else {
                // This is the first press on a top-level page. A Handler on the main thread clears
                // the flag after 2000 ms, and a second press before then takes the exit branch
                // above.
                Toast.makeText(this, R.string.back_confirm, Toast.LENGTH_SHORT).show();
                inBackPressed = true;
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        inBackPressed = false;
                    }
                }, TIME_INTERVAL);
            }
        }
    }
     
    protected void clearTimer() {
        // Writes has_timer = false to the preferences obtained from the application object, not
        // through the sp field.
        SharedPreferences sp = BBStoryApplication.getInst().getSharedPre();
        SharedPreferences.Editor edit = sp.edit();
        edit.putBoolean("has_timer", false);
        edit.commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result with category_finish true shows the store page. Otherwise the source extra
        // decides: MyStoryActivity opens "tag0_my". Any other known source is copied into
        // getIntent() with active = true before the player opens, so back can return to it. A
        // missing source reads as 0 (Back) and takes that player branch, while an unknown value
        // gives null and is ignored.
        if (data != null) {
            if (data.getBooleanExtra("category_finish", false)) {
                switchContent("tag0_story_store");
            } else {
                ComeFromEnum from_where = ComeFromEnum.getEnumByVaule(data.getIntExtra(KEY_COMEFROM, 0));
                if (from_where != null) {
                    if (from_where.equals(ComeFromEnum.MyStoryActivity)) {
                        switchContent("tag0_my");
                    } else {
                        getIntent().putExtra(KEY_COMEFROM, from_where.value());
                        getIntent().putExtra("categoryId", data.getStringExtra("categoryId"));
                        getIntent().putExtra("categoryName", data.getStringExtra("categoryName"));
                        getIntent().putExtra("active", true);
                        getIntent().putExtra("typeId", data.getStringExtra("typeId"));
                        getIntent().putExtra("playlistId", data.getStringExtra("playlistId"));
                        getIntent().putExtra("typeName", data.getStringExtra("typeName"));
                        switchContent("tag0_story_player");
                    }
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the current fragment and both indexes, which onCreate reads back when the activity
        // is recreated.
        getSupportFragmentManager().putFragment(outState, CONTENT, mContent);
        outState.putInt(POSITION, mPosition);
        outState.putInt(TAB_POSITION, mTabPosition);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Playback is stopped unless it is currently Playing, so a story that is playing continues
        // after the activity is destroyed.
        if (PlayController.getInstance().getPlayState() != MediaPlayerService.State.Playing) {
            PlayController.getInstance().stop();
        }
        clearMap();
    }

    private void clearMap() {
        advertiseMap = null;
        refreshIds = null;
    }

    /**
     * Clears all five tabs, then selects the given view. Passing null leaves no tab selected.
     */
    private void setSelectTag(View view) {
        storyStoreTag.setSelected(false);
        storyPlayerTag.setSelected(false);
        goldConvertTag.setSelected(false);
        myStoryTag.setSelected(false);
        moreaTag.setSelected(false);
        if (view != null) {
            view.setSelected(true);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tag0_story_store) {
            switchContent("tag0_story_store");
        } else if (v.getId() == R.id.tag0_story_player) {
            switchContent("tag0_story_player");
        } else if (v.getId() == R.id.tag0_gold_convert) {
            // The gold tab does not change the page; it launches through
            // MoreFragment.startGoldApp.
            MoreFragment.startGoldApp(this);
        } else if (v.getId() == R.id.tag0_my_story) {
            switchContent("tag0_my");
        } else if (v.getId() == R.id.tag0_more) {
            switchContent("tag0_more");
        }
    }

    private void switchContent(int position, boolean isTab) {
        // Nothing happens when the index is already shown or is outside Constants.CLASSES. The
        // index must also be valid in Constants.TAGS, which is read with it.
        if (mPosition != position && position >= 0 && position < Constants.CLASSES.length) {
            inBackPressed = false;
            // A fragment already added under this tag is re-attached, keeping its instance.
            // Otherwise a new one is created from the class name and added with the tag, so later
            // switches can find it.
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(Constants.TAGS[position]);
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            if (mContent != null) {
                ft.detach(mContent);
            }
            if (fragment == null) {
                fragment = Fragment.instantiate(this, Constants.CLASSES[position].getName());
                ft.add(R.id.content_frame, fragment, Constants.TAGS[position]);
            } else {
                ft.attach(fragment);
            }
            mContent = fragment;
            mPosition = position;
            if (isTab) {
                mTabPosition = position;
            }

            // The player tab is highlighted only when a story is loaded and the new page is the
            // player. Otherwise only that tab is cleared, and showControl fixes the rest.
            if (!(PlayController.getInstance().getCurrentPlayStory() == null) && Constants.TAGS[mPosition].equals("tag0_story_player")) {
                setSelectTag(null);
                storyPlayerTag.setSelected(true);
            } else {
                storyPlayerTag.setSelected(false);
            }
            // commitAllowingStateLoss lets a switch happen after state was saved, for example from
            // onActivityResult, but that change can be lost on restore. executePendingTransactions
            // applies the transaction before this method returns.
            ft.commitAllowingStateLoss();
            getSupportFragmentManager().executePendingTransactions();
        }
    }

    /**
     * 按标签切换显示的页面
     * 
     * @param tag 页面标签
     */
    public void switchContent(String tag) {
        switchContentWithPopDialog(tag, true);
    }

    private void switchContentWithPopDialog(String tag, boolean showPop) {
        int index = -1;
        // Linear search for the first matching tag. An unknown tag leaves index -1, and nothing
        // switches further down.
        for (int i = 0; i < Constants.TAGS.length; i++) {
            if (Constants.TAGS[i].equals(tag)) {
                index = i;
                break;
            }
        }
        // "tag0_my_story" goes to the last "tab_" page, or index 0 if there has been none.
        if ("tag0_my_story".equals(tag)) {
            if (mTabPosition < 0) {
                index = 0;
            } else {
                index = mTabPosition;
            }
        } else if ("tag0_story_player".equals(tag)) {
            // Asking for the player with no story loaded only shows a toast and brings the bar
            // back. The page does not change, or the store page is shown if none is shown yet.
            if (PlayController.getInstance().getCurrentPlayStory() == null) {
                Toast.makeText(this, R.string.player_no_story, Toast.LENGTH_SHORT).show();
                if (mPosition < 0) {
                    switchContent("tag0_story_store");
                } else {
                    showControl();
                }
                return;
            }
        }
        if (index >= 0) {
            // Only tags that start with "tab_" update mTabPosition. Example: "tag0_more" at index
            // i calls switchContent(i, false), then showControl, so the bar shows with the more
            // tab selected.
            switchContent(index, tag.startsWith("tab_"));
            if ("tag0_story_player".equals(tag)) {
                hiddenControl();
            } else {
                showControl();
            }
        }
    }

    /**
     * 去播放页挑转之前，把跳转来源保存起来，好让其跳回原页面
     */
    public void setFromWhere(ComeFromEnum fromWhere, boolean isActive) {
        // The source is also stored in getIntent() so that it outlasts this call. onBackPressed
        // uses the fields only while the player page is active.
        this.fromWhere = fromWhere;
        this.isActive = isActive;
        getIntent().putExtra(KEY_COMEFROM, fromWhere.value());
        getIntent().putExtra("active", isActive);
    }

    /**
     * Each value is the int carried in the KEY_COMEFROM extra, and getEnumByVaule turns it back
     * into a constant.
     */
    public enum ComeFromEnum {
        /** 按了"返回"键 */
        Back(0),
        /** 来自于目录页 */
        CategoryActivity(1),
        /** 来自于推荐按钮 */
        Recommend(2),
        /** 来自于搜索页 */
        SearchActivity(3),
        /** 来自于我的故事页 */
        MyStoryActivity(4),
        /** 来自于播放页 */
        StoryPlayerFragment(5),
        /** 返回目录页(场景最开始) */
        BeforeCategoryActivity(6),
        /** 来自于故事广场 */
        StoryStoreFragment(7),
        /** 来自于新闻页 */
        NewStoryPage(8),
        /** 来自于个人中心页 */
        MyFragment(9);

        ComeFromEnum(int value) {
            mValue = value;
        }

        /**
         * 通过数值得到ComeFromEnum，未知数值返回null
         */
        public static ComeFromEnum getEnumByVaule(int value) {
            // Maps 0 to 9 onto the constants; any other value gives null.
            ComeFromEnum cfe = null;
            switch (value) {
            case 0:
                cfe = Back;
                break;
            case 1:
                cfe = CategoryActivity;
                break;
            case 2:
                cfe = Recommend;
                break;
            case 3:
                cfe = SearchActivity;
                break;
            case 4:
                cfe = MyStoryActivity;
                break;
            case 5:
                cfe = StoryPlayerFragment;
                break;
            case 6:
                cfe = BeforeCategoryActivity;
                break;
            case 7:
                cfe = StoryStoreFragment;
                break;
            case 8:
                cfe = NewStoryPage;
                break;
            case 9:
                cfe = MyFragment;
                break;
            }

            return cfe;
        }

        public int value() {
            return mValue;
        }

        int mValue = 0;
    }

    /**
     * 通过Fragment来进行跳转页面的方法
     */
    public static void switchContent(Fragment fragment, String tag) {
        // Does nothing unless the fragment is attached to a BBStoryMainActivity that is not
        // finishing; getActivity() is null for a detached fragment.
        Activity activity = fragment.getActivity();
        if (activity != null && !activity.isFinishing()) {
            if (activity instanceof BBStoryMainActivity) {
                BBStoryMainActivity fca = (BBStoryMainActivity) activity;
                fca.switchContent(tag);
            }
        }
    }

    /**
     * 通过Activity来进行跳转页面的方法
     */
    public static void switchContent(Activity fragmentActivity, String tag) {
        // Accepts null and any activity type, and does nothing unless it is a BBStoryMainActivity
        // that is not finishing.
        if (fragmentActivity != null && !fragmentActivity.isFinishing()) {
            if (fragmentActivity instanceof BBStoryMainActivity) {
                BBStoryMainActivity fca = (BBStoryMainActivity) fragmentActivity;
                fca.switchContent(tag);
            }
        }
    }

    /**
     * 通过Fragment来进行跳转页面的方法,不弹出对话框
     */
    public static void switchContentNoPopDialog(Fragment fragment, String tag) {
        Activity activity = fragment.getActivity();
        if (activity != null && !activity.isFinishing()) {
            if (activity instanceof BBStoryMainActivity) {
                BBStoryMainActivity fca = (BBStoryMainActivity) activity;
                // Same guard as switchContent(Fragment, String), but calls
                // switchContentWithPopDialog with false.
                fca.switchContentWithPopDialog(tag, false);
            }
        }
    }

    /**
     * 通过Fragment来隐藏Main的空间
     */
    public static void hiddenControl(Fragment fragment) {
        Activity activity = fragment.getActivity();
        if (activity != null && !activity.isFinishing()) {
            if (activity instanceof BBStoryMainActivity) {
                BBStoryMainActivity fca = (BBStoryMainActivity) activity;
                fca.hiddenControl();
            }
        }
    }

    /**
     * 通过Fragment来显示Main的空间
     */
    public static void showControl(Fragment fragment) {
        Activity activity = fragment.getActivity();
        if (activity != null && !activity.isFinishing()) {
            if (activity instanceof BBStoryMainActivity) {
                BBStoryMainActivity fca = (BBStoryMainActivity) activity;
                fca.showControl();
            }
        }
    }

    /**
     * 隐藏Main的空间
     */
    private void hiddenControl() {
        // A GONE bar is also what onBackPressed checks to send back to the store page.
        mCtrl.setVisibility(View.GONE);
    }

    /**
     * 显示Main的空间
     */
    private void showControl() {
        mCtrl.setVisibility(View.VISIBLE);
        // Reads TAGS[mPosition], so a page must already have been shown (mPosition ≥ 0). A
        // BaseFragment can report another navigation tag, which lets a non-tab page highlight a
        // tab. A tag with no matching branch leaves the selection as it was.
        String navigationTag = Constants.TAGS[mPosition];
        if (mContent instanceof BaseFragment) {
            navigationTag = ((BaseFragment) mContent).getNavigationTag();
        }
        if (navigationTag.equals("tag0_story_store")) {
            setSelectTag(null);
            storyStoreTag.setSelected(true);
        } else if (navigationTag.equals("tag0_story_player")) {
            setSelectTag(null);
            storyPlayerTag.setSelected(true);
        } else if (navigationTag.equals("tag0_my")) {
            setSelectTag(null);
            myStoryTag.setSelected(true);
        } else if (navigationTag.equals("tag0_more")) {
            setSelectTag(null);
            moreaTag.setSelected(true);
        }
    }

    /**
     * 得到当前显示的Fragment
     */
    public Fragment getFragment() {
        return this.mContent;
    }

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, BBStoryMainActivity.class);
        // FLAG_ACTIVITY_CLEAR_TOP finishes any activities above an existing instance in the task,
        // so the launch comes back to the main screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    public static void startActivity(Context context, String curTabName, ComeFromEnum fromWhere, String categoryId,
            String categoryName, boolean isActive) {
        Intent intent = new Intent(context, BBStoryMainActivity.class);
        // The target tag goes to processIntent. The source, category and active extras are what
        // onBackPressed uses to return from the player.
        intent.putExtra(BBStoryMainActivity.KEY_TARGET_TAG, curTabName);
        intent.putExtra(BBStoryMainActivity.KEY_COMEFROM, fromWhere.value());
        intent.putExtra("categoryId", categoryId);
        intent.putExtra("categoryName", categoryName);
        intent.putExtra("active", isActive);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    public static void startActivity(Context context, String curTabName, String categoryId, String categoryName) {
        // No source extra is set, so onNewIntent reads it as 0 (Back).
        Intent intent = new Intent(context, BBStoryMainActivity.class);
        intent.putExtra(BBStoryMainActivity.KEY_TARGET_TAG, curTabName);
        intent.putExtra("categoryId", categoryId);
        intent.putExtra("categoryName", categoryName);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    public static void startActivity(Context context, String curTabName, ComeFromEnum fromWhere) {
        // No active extra is set, so onNewIntent reads isActive as false, and back from the player
        // takes the normal path.
        Intent intent = new Intent(context, BBStoryMainActivity.class);
        intent.putExtra(BBStoryMainActivity.KEY_TARGET_TAG, curTabName);
        intent.putExtra(BBStoryMainActivity.KEY_COMEFROM, fromWhere.value());
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    public static void startActivity(Context context, String curTabName, ComeFromEnum fromWhere, boolean isActive) {
        Intent intent = new Intent(context, BBStoryMainActivity.class);
        intent.putExtra(BBStoryMainActivity.KEY_TARGET_TAG, curTabName);
        intent.putExtra(BBStoryMainActivity.KEY_COMEFROM, fromWhere.value());
        intent.putExtra("active", isActive);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    public static void startActivity(Context context, String curTabName, String typeId, String playlistId, String typeName,
            ComeFromEnum fromWhere, boolean isActive) {
        Intent intent = new Intent(context, BBStoryMainActivity.class);
        // The type, playlist and type-name extras are what onBackPressed passes on when
        // MyStoryActivity is the source.
        intent.putExtra(BBStoryMainActivity.KEY_TARGET_TAG, curTabName);
        intent.putExtra(BBStoryMainActivity.KEY_COMEFROM, fromWhere.value());
        intent.putExtra("typeId", typeId);
        intent.putExtra("typeName", typeName);
        intent.putExtra("playlistId", playlistId);
        intent.putExtra("active", isActive);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }
}
