/*
 * Keeps three copies of the comments in step: the CommentDBService cache for this user and story,
 * the in-memory mComments list, and the ListView that CommentAdapter draws from that list.
 * onCreate fills the list from the cache. After that, every successful server call (page load, new
 * comment, reply, delete) writes the cache first, then changes mComments and calls updateList.
 * mReplyComment is the shared reply target: a tap sets it, and clearInput drops it after a send or
 * after its comment is deleted. New and deleted top-level comments also move the story's cached
 * comment count through StoryDBService, and the emoticon pager is built once in onCreate from
 * drawables found by reflection.
 */
package com.jh.mvp.play.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jh.common.collect.BaseCollectActivity;
import com.jh.mvp.BBStoryApplication;
import com.jh.mvp.R;
import com.jh.mvp.common.adapter.ExpressionPageAdapter;
import com.jh.mvp.common.db.StoryDBService;
import com.jh.mvp.common.net.BBStoryHttpResponseHandler;
import com.jh.mvp.common.net.BBStoryRestClient;
import com.jh.mvp.common.net.BasicResponse;
import com.jh.mvp.common.utils.NetworkUtils;
import com.jh.mvp.common.utils.PhotoManager;
import com.jh.mvp.common.utils.TimeUtils;
import com.jh.mvp.common.utils.UrlHelpers;
import com.jh.mvp.common.view.refreshable.PullToRefreshBase;
import com.jh.mvp.common.view.refreshable.RefreshableListView;
import com.jh.mvp.more.entity.UserInfo;
import com.jh.mvp.play.db.CommentDBService;
import com.jh.mvp.play.entity.CommentDTO;
import com.jh.mvp.play.entity.CommentReplyDTO;
import com.jh.mvp.play.net.AddCommentAPI;
import com.jh.mvp.play.net.AddCommentReplyAPI;
import com.jh.mvp.play.net.DeleteCommentAPI;
import com.jh.mvp.play.net.GetCommentsAPI;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Comments of a story (extra "storyId"): the cached list at once, then the server's newest page
 * (pull down) and older pages (pull up). A tap on a comment replies to it, a long press deletes
 * one's own comment. Emoticons are written as "[name]" for the drawable expression_name and shown
 * as images.
 */
public class CommentActivity extends BaseCollectActivity implements View.OnClickListener,
        PullToRefreshBase.OnRefreshListener2<ListView>, AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener {

    /**
     * Comments asked for in each server request, both for the first page and for each later page.
     */
    private static final int PAGE_SIZE = 20;

    /**
     * Checked on the trimmed text, in which an emoticon counts as its whole code, e.g. "[ab]" uses
     * four of the 140.
     */
    private static final int MAX_COMMENT_LENGTH = 140;

    /**
     * Resource-name prefix of the emoticon drawables; the code written into text is the name
     * without it.
     */
    private static final String EXPRESSION_PREFIX = "expression_";

    /**
     * A code is a bracketed run of lower-case ASCII letters; toExpressionText and deleteLastInput
     * recognise only this form.
     */
    private static final Pattern EXPRESSION_PATTERN = Pattern.compile("\\[([a-z]+)\\]");

    /**
     * Emoticons on one page of the grid; the page's last cell deletes.
     */
    private static final int EXPRESSIONS_PER_PAGE = 20;

    private String mStoryId;

    private String mUserId;

    /**
     * Backs CommentAdapter in the server's page order, with later pages appended and a newly sent
     * comment put at index 0; the id of its last element is the cursor for the next page.
     */
    private List<CommentDTO> mComments = new ArrayList<CommentDTO>();

    /**
     * Comment cache keyed by user and story, read once in onCreate and written after each
     * successful server call.
     */
    private CommentDBService mDBService;

    private RefreshableListView mListViewControl;

    private CommentAdapter mAdapter;

    private TextView mEmptyView;

    private EditText mContentView;

    private View mExpressionArea;

    /**
     * Dots under the emoticon pager, one per page, filled in by initExpressions.
     */
    private View[] mPageIndexViews;

    /**
     * The comment being replied to, or null when a new comment is written.
     */
    private CommentDTO mReplyComment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.commentlayout);
        // Story whose comments are shown, read from the launching Intent; it goes into every
        // request and every cache write.
        mStoryId = getIntent().getStringExtra("storyId");
        // Cache rows are read and written under this user, and only comments written by this user
        // may be deleted.
        mUserId = BBStoryApplication.getInst().getUserId_2();
        mDBService = new CommentDBService(this);

        ((TextView) findViewById(R.id.topnav_center_area_txt)).setText(R.string.comment_activity_title);
        findViewById(R.id.topnav_left_area).setOnClickListener(this);
        findViewById(R.id.topnav_right_area).setVisibility(View.INVISIBLE);
        findViewById(R.id.topnav_right_separator).setVisibility(View.INVISIBLE);
        mEmptyView = (TextView) findViewById(R.id.empty);
        mListViewControl = (RefreshableListView) findViewById(R.id.comment_refresh_listview);
        // Both ends refresh: pulling down reloads the first page and pulling up fetches the next
        // one.
        mListViewControl.setMode(PullToRefreshBase.Mode.BOTH);
        mListViewControl.setOnRefreshListener(this);
        mListViewControl.setShowIndicator(false);
        ListView listView = mListViewControl.getRefreshableView();
        mAdapter = new CommentAdapter();
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);

        mContentView = (EditText) findViewById(R.id.comment_send_content);
        mContentView.setHint(R.string.string_comment_default);
        mContentView.setOnClickListener(this);
        findViewById(R.id.comment_send_send).setOnClickListener(this);
        findViewById(R.id.comment_send_expression).setOnClickListener(this);
        mExpressionArea = findViewById(R.id.comment_send_expression_area);
        initExpressions();

        // The cached comments fill the list at once and without network; a successful first-page
        // load later replaces them.
        mComments.addAll(mDBService.queryComments(mUserId, mStoryId));
        updateList();
        // When offline, the cached list stays and no toast is shown, unlike a pull, which reports
        // the missing network.
        if (NetworkUtils.isNetworkAvaliable(this)) {
            loadComments(true);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.topnav_left_area) {
            finish();
        } else if (v.getId() == R.id.comment_send_send) {
            sendComment();
        } else if (v.getId() == R.id.comment_send_expression) {
            // The emoticon button toggles the panel.
            mExpressionArea.setVisibility(mExpressionArea.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        } else if (v.getId() == R.id.comment_send_content) {
            // Tapping the text field hides the emoticon panel.
            mExpressionArea.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        loadComments(true);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        loadComments(false);
    }

    /**
     * Fetches the newest page (first) or the page after the last comment shown.
     */
    private void loadComments(final boolean first) {
        if (!NetworkUtils.isNetworkAvaliable(this)) {
            Toast.makeText(this, R.string.errcode_network_unavailable, Toast.LENGTH_SHORT).show();
            // The pull indicator is stopped here as well, since no callback will come to stop it.
            mListViewControl.onRefreshComplete();
            return;
        }
        // Example: with 20 comments shown, pulling up sends the 20th comment's id and asks for the
        // page after it; a first load or an empty list sends null.
        String lastId = first || mComments.isEmpty() ? null : mComments.get(mComments.size() - 1).getCommentId();
        GetCommentsAPI api = new GetCommentsAPI(mStoryId, lastId, PAGE_SIZE);
        new BBStoryHttpResponseHandler(api, new BasicResponse.APIFinishCallback() {

            @Override
            public void onRemoteApiFinish(BasicResponse response, String displayErrMessage) {
                mListViewControl.onRefreshComplete();
                // The response type and the status must both hold; a reply that failed to parse
                // arrives as another type and counts as an error.
                if (response instanceof GetCommentsAPI.GetCommentsResponse && response.getStatus()) {
                    List<CommentDTO> comments = ((GetCommentsAPI.GetCommentsResponse) response).getComments();
                    for (CommentDTO comment : comments) {
                        // Each comment is given this story's id before it is cached and shown.
                        comment.setStoryId(mStoryId);
                    }
                    // The page is cached before the in-memory list changes, with the same first
                    // flag that decides below whether the list is replaced.
                    mDBService.insertComments(mUserId, mStoryId, comments, first);
                    // A first page replaces everything shown, including the cached list from
                    // onCreate. A later page is appended, and an empty later page only reports
                    // that there are no more.
                    if (first) {
                        mComments.clear();
                    } else if (comments.isEmpty()) {
                        Toast.makeText(CommentActivity.this, R.string.comment_no_more, Toast.LENGTH_SHORT).show();
                    }
                    mComments.addAll(comments);
                    updateList();
                } else {
                    // On failure the shown list is left as it was.
                    Toast.makeText(CommentActivity.this, R.string.comment_get_error, Toast.LENGTH_SHORT).show();
                }
            }
        });
        BBStoryRestClient.execute(api);
    }

    private void updateList() {
        // The empty-text view shows exactly when there are no comments.
        mEmptyView.setVisibility(mComments.isEmpty() ? View.VISIBLE : View.GONE);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Sends the typed text as a new comment, or as a reply to the comment chosen by a tap.
     */
    private void sendComment() {
        // Trimmed first, so text made only of spaces counts as empty and the length limit ignores
        // leading and trailing spaces.
        String content = mContentView.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            Toast.makeText(this, R.string.comment_not_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        if (content.length() > MAX_COMMENT_LENGTH) {
            Toast.makeText(this, R.string.comment_maxlength, Toast.LENGTH_SHORT).show();
            return;
        }
        if (!NetworkUtils.isNetworkAvaliable(this)) {
            Toast.makeText(this, R.string.errcode_network_unavailable, Toast.LENGTH_SHORT).show();
            return;
        }
        UserInfo user = BBStoryApplication.getInst().getUserInfo();
        // Falls back to the default nick string when there is no user or the nickname is empty;
        // the photo may be null.
        String name = user != null && !TextUtils.isEmpty(user.getmNickName()) ? user.getmNickName()
                : getString(R.string.nick);
        String photo = user != null ? user.getmHeadPicUrl() : null;
        if (mReplyComment != null) {
            // Copied to a final local because mReplyComment can change or be cleared before the
            // reply returns; the reply is added to the comment chosen when it was sent.
            final CommentDTO comment = mReplyComment;
            CommentReplyDTO reply = new CommentReplyDTO();
            reply.setCommentId(comment.getCommentId());
            reply.setStoryId(mStoryId);
            reply.setAuthorId(mUserId);
            reply.setAuthorName(name);
            reply.setUserPhoto(photo);
            reply.setReplyContent(content);
            // The loading indicator stays up until the callback, whatever the result.
            showLoading(R.string.comment_reply_sending);
            AddCommentReplyAPI api = new AddCommentReplyAPI(reply);
            new BBStoryHttpResponseHandler(api, new BasicResponse.APIFinishCallback() {

                @Override
                public void onRemoteApiFinish(BasicResponse response, String displayErrMessage) {
                    hideLoading();
                    if (response instanceof AddCommentReplyAPI.AddCommentReplyResponse && response.getStatus()) {
                        // The reply the server returns, not the one built here, is cached and
                        // shown.
                        CommentReplyDTO sent = ((AddCommentReplyAPI.AddCommentReplyResponse) response).getReply();
                        sent.setStoryId(mStoryId);
                        mDBService.insertReply(mUserId, sent);
                        comment.getReplies().add(sent);
                        // The count follows the list size, e.g. a comment with two replies shows
                        // three after this.
                        comment.setReplyCount(comment.getReplies().size());
                        // clearInput also leaves reply mode, so the next send is a new comment
                        // unless another comment is tapped.
                        clearInput();
                        updateList();
                        Toast.makeText(CommentActivity.this, R.string.comment_reply_send_sucess, Toast.LENGTH_SHORT)
                                .show();
                    } else {
                        Toast.makeText(CommentActivity.this, R.string.comment_reply_send_error, Toast.LENGTH_SHORT)
                                .show();
                    }
                }
            });
            BBStoryRestClient.execute(api);
        } else {
            CommentDTO comment = new CommentDTO();
            comment.setStoryId(mStoryId);
            comment.setAuthorId(mUserId);
            comment.setAuthorName(name);
            comment.setUserPhoto(photo);
            comment.setCommentContent(content);
            showLoading(R.string.comment_sending);
            AddCommentAPI api = new AddCommentAPI(comment);
            new BBStoryHttpResponseHandler(api, new BasicResponse.APIFinishCallback() {

                @Override
                public void onRemoteApiFinish(BasicResponse response, String displayErrMessage) {
                    hideLoading();
                    if (response instanceof AddCommentAPI.AddCommentResponse && response.getStatus()) {
                        CommentDTO sent = ((AddCommentAPI.AddCommentResponse) response).getComment();
                        sent.setStoryId(mStoryId);
                        mDBService.insertComment(mUserId, sent);
                        // Placed at index 0; a new comment moves the story's comment count, while
                        // a reply leaves it alone.
                        mComments.add(0, sent);
                        changeStoryCommentCount(1);
                        clearInput();
                        updateList();
                        Toast.makeText(CommentActivity.this, R.string.comment_send_success, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(CommentActivity.this, R.string.comment_send_error, Toast.LENGTH_SHORT).show();
                    }
                }
            });
            BBStoryRestClient.execute(api);
        }
    }

    private void clearInput() {
        mContentView.setText("");
        // The hint goes back from "@name:" to the default one.
        mContentView.setHint(R.string.string_comment_default);
        mReplyComment = null;
        mExpressionArea.setVisibility(View.GONE);
    }

    /**
     * Keeps the cached story's comment count, shown by the player, in step.
     */
    private void changeStoryCommentCount(int change) {
        StoryDBService storyDBService = new StoryDBService(this);
        // Clamped at zero, e.g. a cached count of 0 stays 0 after a delete.
        storyDBService.updateStoryCommentCount(mStoryId,
                Math.max(0, storyDBService.getStorysCommentCount(mStoryId) + change));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Asked of the parent rather than mComments, since list positions can include header rows;
        // a row without a comment yields null and is ignored.
        CommentDTO comment = (CommentDTO) parent.getItemAtPosition(position);
        if (comment != null) {
            mReplyComment = comment;
            mContentView.setHint("@" + comment.getAuthorName() + ":");
            mContentView.requestFocus();
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        final CommentDTO comment = (CommentDTO) parent.getItemAtPosition(position);
        if (comment == null) {
            // Returning false leaves the long press unhandled.
            return false;
        }
        // Only the author may delete; with no user id, nobody may.
        if (mUserId == null || !mUserId.equals(comment.getAuthorId())) {
            Toast.makeText(this, R.string.comment_delete_power_out, Toast.LENGTH_SHORT).show();
            // Returning true consumes the long press, so no reply tap follows it.
            return true;
        }
        new AlertDialog.Builder(this).setTitle(R.string.comment_delete)
                .setNegativeButton(R.string.string_cancel, null)
                .setPositiveButton(R.string.string_ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteComment(comment);
                    }
                }).show();
        return true;
    }

    private void deleteComment(final CommentDTO comment) {
        if (!NetworkUtils.isNetworkAvaliable(this)) {
            Toast.makeText(this, R.string.errcode_network_unavailable, Toast.LENGTH_SHORT).show();
            return;
        }
        DeleteCommentAPI api = new DeleteCommentAPI(comment.getCommentId(), mUserId);
        new BBStoryHttpResponseHandler(api, new BasicResponse.APIFinishCallback() {

            @Override
            public void onRemoteApiFinish(BasicResponse response, String displayErrMessage) {
                // Only the status is checked, since this reply carries nothing to read.
                if (response != null && response.getStatus()) {
                    mDBService.deleteComment(mUserId, comment.getCommentId());
                    mComments.remove(comment);
                    // If the deleted comment was the reply target, reply mode is dropped so no
                    // reply goes to it.
                    if (mReplyComment == comment) {
                        clearInput();
                    }
                    changeStoryCommentCount(-1);
                    updateList();
                    Toast.makeText(CommentActivity.this, R.string.delete_success, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(CommentActivity.this, R.string.delete_failed, Toast.LENGTH_SHORT).show();
                }
            }
        });
        BBStoryRestClient.execute(api);
    }

    /**
     * The emoticon drawables (expression_<name>) by name; the delete key and the page dots are
     * not emoticons.
     */
    private static List<Integer> getExpressionIds() {
        List<String> names = new ArrayList<String>();
        // Reflection over the generated drawable class finds every drawable whose name has the
        // prefix, leaving out the delete key, the page dots and the cell selector, which share the
        // prefix.
        for (Field field : R.drawable.class.getFields()) {
            String name = field.getName();
            if (name.startsWith(EXPRESSION_PREFIX) && !name.equals("expression_delete")
                    && !name.startsWith("expression_page_index") && !name.equals("expression_item_selector")) {
                names.add(name);
            }
        }
        // Sorted by name, so the grid order is alphabetical and does not depend on the order in
        // which reflection returns fields.
        Collections.sort(names);
        List<Integer> ids = new ArrayList<Integer>();
        for (String name : names) {
            try {
                ids.add(R.drawable.class.getField(name).getInt(null));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ids;
    }

    private void initExpressions() {
        List<Integer> expressionIds = getExpressionIds();
        final List<View> pages = new ArrayList<View>();
        // Cuts the sorted ids into pages of 20 and adds the delete key to each, e.g. 45 emoticons
        // give pages of 21, 21 and 6 cells; with no emoticons there are no pages.
        for (int start = 0; start < expressionIds.size(); start += EXPRESSIONS_PER_PAGE) {
            // Copied out of subList because adding the delete key to a subList view would insert
            // it into expressionIds itself and shift the later pages.
            List<Integer> pageIds = new ArrayList<Integer>(expressionIds.subList(start,
                    Math.min(start + EXPRESSIONS_PER_PAGE, expressionIds.size())));
            pageIds.add(R.drawable.expression_delete);
            GridView grid = (GridView) LayoutInflater.from(this).inflate(R.layout.expressiongridview, null);
            grid.setAdapter(new ExpressionPageAdapter(pageIds, this));
            grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The cell's drawable id; the delete key is told apart by its id, and every
                    // other cell inserts its code.
                    int drawableId = (Integer) parent.getItemAtPosition(position);
                    if (drawableId == R.drawable.expression_delete) {
                        deleteLastInput();
                    } else {
                        insertExpression(drawableId);
                    }
                }
            });
            pages.add(grid);
        }
        // Four fixed dot views; showPageIndex highlights the one at the selected position and
        // shows the others as plain.
        mPageIndexViews = new View[] {findViewById(R.id.expression_page_one), findViewById(R.id.expression_page_two),
                findViewById(R.id.expression_page_thress), findViewById(R.id.expression_page_four)};
        ViewPager pager = (ViewPager) findViewById(R.id.expression_viewpager);
        pager.setAdapter(new PagerAdapter() {

            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            // Pages are built once and kept in pages: this adds the same view and returns it as
            // its key, isViewFromObject compares identity, and destroyItem only detaches it so it
            // can be added again.
            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(pages.get(position));
                return pages.get(position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                showPageIndex(position);
            }
        });
        // The first page is shown without an onPageSelected call, so its dot is set here.
        showPageIndex(0);
    }

    private void showPageIndex(int position) {
        for (int i = 0; i < mPageIndexViews.length; i++) {
            ((ImageView) mPageIndexViews[i]).setImageResource(i == position ? R.drawable.expression_page_index_select
                    : R.drawable.expression_page_index_nor);
        }
    }

    private void insertExpression(int drawableId) {
        // The entry name without the prefix becomes the code, e.g. a drawable named expression_ab
        // inserts "[ab]".
        String code = "[" + getResources().getResourceEntryName(drawableId).substring(EXPRESSION_PREFIX.length()) + "]";
        // getSelectionStart is -1 when the field has no selection, and the code then goes to the
        // start.
        int start = Math.max(mContentView.getSelectionStart(), 0);
        mContentView.getText().insert(start, code);
        // Setting the whole text again turns every code, old and new, into images, but it moves
        // the cursor.
        mContentView.setText(toExpressionText(this, mContentView.getText().toString()));
        // Puts the cursor back just after the inserted code, e.g. a cursor at 3 with "[ab]" ends
        // at 7.
        mContentView.setSelection(start + code.length());
    }

    /**
     * Deletes the emoticon code or the character before the cursor.
     */
    private void deleteLastInput() {
        Editable text = mContentView.getText();
        int end = mContentView.getSelectionStart();
        // Nothing lies before the cursor, so nothing is deleted.
        if (end <= 0) {
            return;
        }
        int start = end - 1;
        // With "hi[ab]" and the cursor at 6, the ']' at 5 leads back to the '[' at 2, and "[ab]"
        // matches, so all four characters go at once.
        if (text.charAt(start) == ']') {
            int open = text.toString().lastIndexOf('[', start);
            // matches() needs the whole span to be a code, so a lone ']' or a bracket span that is
            // not a code loses one character only.
            if (open >= 0 && EXPRESSION_PATTERN.matcher(text.subSequence(open, end)).matches()) {
                start = open;
            }
        }
        text.delete(start, end);
    }

    /**
     * The text with each known "[name]" shown as the drawable expression_name.
     */
    static CharSequence toExpressionText(Context context, String text) {
        // Null text shows as empty.
        if (text == null) {
            return "";
        }
        SpannableString spannable = new SpannableString(text);
        Matcher matcher = EXPRESSION_PATTERN.matcher(text);
        while (matcher.find()) {
            // getIdentifier gives 0 when no drawable has that name, so such a code stays plain
            // text.
            int id = context.getResources().getIdentifier(EXPRESSION_PREFIX + matcher.group(1), "drawable",
                    context.getPackageName());
            if (id != 0) {
                Drawable drawable = context.getResources().getDrawable(id);
                // Images are square, half the comment avatar size in pixels.
                int size = context.getResources().getDimensionPixelSize(R.dimen.comment_head_size) / 2;
                drawable.setBounds(0, 0, size, size);
                // Exclusive at both ends, so characters typed next to a code do not join its image
                // span.
                spannable.setSpan(new ImageSpan(drawable), matcher.start(), matcher.end(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannable;
    }

    private static String formatTime(String time) {
        long millis = TimeUtils.parseTime(time);
        // A time that parses to 0 or less is shown as an empty string instead of an interval.
        return millis > 0 ? TimeUtils.getInterval(new Date(millis)) : "";
    }

    /**
     * Reads mComments directly, so each change to that list must be followed by updateList to
     * redraw.
     */
    private class CommentAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mComments.size();
        }

        @Override
        public Object getItem(int position) {
            return mComments.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, not comment ids, so they shift when a comment is added at the
            // top.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(CommentActivity.this);
            // A recycled row is refilled field by field below, its reply area included.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.commentitemlayout, parent, false);
            }
            CommentDTO comment = mComments.get(position);
            PhotoManager.getInstance().loadPhoto((ImageView) convertView.findViewById(R.id.comment_item_header),
                    UrlHelpers.getThumbImageUrl(comment.getUserPhoto(), UrlHelpers.FileServicerType.pub),
                    PhotoManager.DEFAULT_PHOTO);
            ((TextView) convertView.findViewById(R.id.comment_item_commenter)).setText(comment.getAuthorName());
            ((TextView) convertView.findViewById(R.id.comment_item_time)).setText(formatTime(comment.getCommentTime()));
            ((TextView) convertView.findViewById(R.id.comment_item_content)).setText(toExpressionText(
                    CommentActivity.this, comment.getCommentContent()));
            LinearLayout replysView = (LinearLayout) convertView.findViewById(R.id.comment_item_layertwo);
            // A recycled row still holds the previous comment's reply views, so they are removed
            // before this comment's replies are added.
            replysView.removeAllViews();
            for (CommentReplyDTO reply : comment.getReplies()) {
                View replyView = inflater.inflate(R.layout.commentreplayitemlayout, replysView, false);
                ((TextView) replyView.findViewById(R.id.reply_item_content_name)).setText(reply.getAuthorName());
                ((TextView) replyView.findViewById(R.id.reply_item_content_content)).setText(toExpressionText(
                        CommentActivity.this, reply.getReplyContent()));
                ((TextView) replyView.findViewById(R.id.reply_item_time)).setText(formatTime(reply.getReplyTime()));
                replysView.addView(replyView);
            }
            // The reply area is hidden when there are no replies, so it takes no space.
            replysView.setVisibility(comment.getReplies().isEmpty() ? View.GONE : View.VISIBLE);
            return convertView;
        }
    }
}
