/*
 * Lets the user pick one of up to three gifts shown as fixed tiles, choose a count from 1 to 99,
 * and send it to the author named in the launch intent. The tiles start hidden; loadGifts fetches
 * the catalogue for the app id, and showGifts reveals and fills one tile per gift. Every click
 * goes through onClick, which changes mSelectPos or mCount and then redraws with updateSelection,
 * so the highlight, count and cost label always follow those two fields. Sending checks login
 * first, then the gold balance for a paid gift; a successful send closes the screen.
 */
package com.jh.mvp.play.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jh.common.about.service.GetGoldTask;
import com.jh.common.app.application.AppSystem;
import com.jh.common.collect.BaseCollectActivity;
import com.jh.common.login.ILoginService;
import com.jh.common.login.LoginActivity;
import com.jh.mvp.BBStoryApplication;
import com.jh.mvp.R;
import com.jh.mvp.common.net.BBStoryHttpResponseHandler;
import com.jh.mvp.common.net.BBStoryRestClient;
import com.jh.mvp.common.net.BasicResponse;
import com.jh.mvp.common.utils.NetworkUtils;
import com.jh.mvp.common.utils.PhotoManager;
import com.jh.mvp.common.utils.UrlHelpers;
import com.jh.mvp.more.entity.UserInfo;
import com.jh.mvp.play.entity.GiftDTO;
import com.jh.mvp.play.net.GetGiftsAPI;
import com.jh.mvp.play.net.SendGiftAPI;

import java.util.ArrayList;
import java.util.List;

/**
 * Chooses a gift and a number of it and sends them to a story's author (extras storyId,
 * storyAuthor, storyAuthorId). A gift with a price is paid in gold: it is sent only when the gold
 * balance covers it, else refused with gift_coin_not_enough.
 */
public class SelectGiftActivity extends BaseCollectActivity implements View.OnClickListener {

    /**
     * Upper bound for mCount. Together with the lower bound of 1 kept in onClick, the count always
     * stays within 1..99.
     */
    private static final int MAX_COUNT = 99;

    /**
     * The three id arrays are parallel: index i in each names the tile, the picture and the label
     * for the i-th gift from the server.
     */
    private static final int[] GIFT_VIEW_IDS = {R.id.rl_gift1, R.id.rl_gift2, R.id.rl_gift3};

    private static final int[] GIFT_PICTURE_IDS = {R.id.iv_mgift_pic1, R.id.iv_mgift_pic2, R.id.iv_mgift_pic3};

    private static final int[] GIFT_TEXT_IDS = {R.id.tv_count1, R.id.tv_count2, R.id.tv_count3};

    private String mStoryId;

    private String mAuthorId;

    private String mAuthorName;

    private List<GiftDTO> mGifts = new ArrayList<GiftDTO>();

    /**
     * Index into both mGifts and the tile arrays. It can point past the loaded gifts (for example
     * 0 before any load), and then getSelectedGift gives null.
     */
    private int mSelectPos = 0;

    private int mCount = 1;

    private TextView mCountView;

    private TextView mCostView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gift);
        mStoryId = getIntent().getStringExtra("storyId");
        mAuthorId = getIntent().getStringExtra("storyAuthorId");
        mAuthorName = getIntent().getStringExtra("storyAuthor");
        ((TextView) findViewById(R.id.title_text)).setText(R.string.gift_caption);
        ((TextView) findViewById(R.id.tv_user_name)).setText(mAuthorName);
        mCountView = (TextView) findViewById(R.id.tv_number);
        mCostView = (TextView) findViewById(R.id.tv_cost_coin);
        findViewById(R.id.title_left).setOnClickListener(this);
        findViewById(R.id.tv_add).setOnClickListener(this);
        findViewById(R.id.tv_reduce).setOnClickListener(this);
        findViewById(R.id.btn_send).setOnClickListener(this);
        // Tiles stay hidden until gifts arrive, so an empty or failed load leaves no tiles
        // showing.
        for (int id : GIFT_VIEW_IDS) {
            findViewById(id).setOnClickListener(this);
            findViewById(id).setVisibility(View.INVISIBLE);
        }
        // The first draw highlights tile 0 and shows count 1 with cost 0, since no gift is loaded
        // yet.
        updateSelection();
        loadGifts();
    }

    private void loadGifts() {
        if (!NetworkUtils.isNetworkAvaliable(this)) {
            Toast.makeText(this, R.string.errcode_network_unavailable, Toast.LENGTH_SHORT).show();
            return;
        }
        GetGiftsAPI api = new GetGiftsAPI(AppSystem.getInstance().getAppId());
        new BBStoryHttpResponseHandler(api, new BasicResponse.APIFinishCallback() {

            @Override
            public void onRemoteApiFinish(BasicResponse response, String displayErrMessage) {
                if (response instanceof GetGiftsAPI.GetGiftsResponse && response.getStatus()) {
                    mGifts = ((GetGiftsAPI.GetGiftsResponse) response).getGifts();
                    showGifts();
                } else {
                    Toast.makeText(SelectGiftActivity.this, R.string.load_failed, Toast.LENGTH_SHORT).show();
                }
            }
        });
        BBStoryRestClient.execute(api);
    }

    private void showGifts() {
        // The loop stops at whichever list is shorter. With two gifts the third tile stays hidden;
        // with five gifts only the first three are shown.
        for (int i = 0; i < GIFT_VIEW_IDS.length && i < mGifts.size(); i++) {
            GiftDTO gift = mGifts.get(i);
            findViewById(GIFT_VIEW_IDS[i]).setVisibility(View.VISIBLE);
            PhotoManager.getInstance().loadPhoto((ImageView) findViewById(GIFT_PICTURE_IDS[i]),
                    UrlHelpers.getThumbImageUrl(gift.getPicture(), UrlHelpers.FileServicerType.pub),
                    PhotoManager.DEFAULT_PICTURE);
            // A price of 0 or less is labelled free, and a positive price is formatted into the
            // coin string.
            String price = gift.getPrice() > 0 ? String.format(getString(R.string.gift_price_coin), gift.getPrice())
                    : getString(R.string.gift_price_free);
            ((TextView) findViewById(GIFT_TEXT_IDS[i])).setText(gift.getName() + "\n" + price);
        }
        // Redrawn here because the cost label depends on the selected gift, which only exists from
        // this point.
        updateSelection();
    }

    private void updateSelection() {
        for (int i = 0; i < GIFT_VIEW_IDS.length; i++) {
            // Every tile is reset on each call, so only the tile at mSelectPos carries the
            // selected background.
            findViewById(GIFT_VIEW_IDS[i]).setBackgroundResource(i == mSelectPos ? R.drawable.gift_selected_bg
                    : R.drawable.gift_bg);
        }
        mCountView.setText(String.valueOf(mCount));
        mCostView.setText(String.format(getString(R.string.gift_cost_coin), getCost()));
    }

    private GiftDTO getSelectedGift() {
        return mSelectPos < mGifts.size() ? mGifts.get(mSelectPos) : null;
    }

    private int getCost() {
        GiftDTO gift = getSelectedGift();
        // Cost is price times count: price 5 and count 3 give 15. With no selected gift the cost
        // is 0.
        return gift == null ? 0 : gift.getPrice() * mCount;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // A tile click only moves the selection. The chain below then matches nothing and falls
        // through to the redraw.
        for (int i = 0; i < GIFT_VIEW_IDS.length; i++) {
            if (id == GIFT_VIEW_IDS[i]) {
                mSelectPos = i;
            }
        }
        if (id == R.id.title_left) {
            finish();
            return;
        } else if (id == R.id.tv_add && mCount < MAX_COUNT) {
            mCount++;
        } else if (id == R.id.tv_reduce && mCount > 1) {
            mCount--;
        } else if (id == R.id.btn_send) {
            // send only starts the work; the redraw after it runs at once and does not wait for
            // any result.
            send();
        }
        updateSelection();
    }

    private void send() {
        final GiftDTO gift = getSelectedGift();
        // Null when the selection points past the loaded gifts, for instance before the catalogue
        // arrives; the tap then does nothing.
        if (gift == null) {
            return;
        }
        // Login is checked before any gold query. The user is taken to the login screen and has to
        // tap send again afterwards.
        if (!ILoginService.getIntance().isUserLogin()) {
            Toast.makeText(this, R.string.gift_login_prompt, Toast.LENGTH_SHORT).show();
            startActivity(new Intent(this, LoginActivity.class));
            return;
        }
        // The cost is computed once here and held for the balance check in the callback.
        final int cost = getCost();
        // Any gift whose cost works out to 0 skips the balance query and is sent straight away.
        if (cost == 0) {
            sendGift(gift);
            return;
        }
        // A paid gift goes only when the gold balance covers it.
        new GetGoldTask() {
            @Override
            public void success(String goldnum) {
                super.success(goldnum);
                int balance = 0;
                try {
                    // If the balance text does not parse, balance stays 0, so any positive cost is
                    // refused as not enough gold.
                    balance = Integer.parseInt(goldnum);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                // An equal balance is enough: with balance 15 and cost 15 the gift is sent, while
                // balance 14 is refused.
                if (balance < cost) {
                    Toast.makeText(SelectGiftActivity.this, R.string.gift_coin_not_enough, Toast.LENGTH_SHORT).show();
                } else {
                    sendGift(gift);
                }
            }

            @Override
            public void fail(String errorMessage) {
                super.fail(errorMessage);
                // A failed balance query is reported with the send-failure message, and no send
                // request is made.
                Toast.makeText(SelectGiftActivity.this, R.string.gift_send_fail, Toast.LENGTH_SHORT).show();
            }
        }.execute();
    }

    private void sendGift(GiftDTO gift) {
        UserInfo user = BBStoryApplication.getInst().getUserInfo();
        // The sender name falls back to the nick string when there is no user info or its nickname
        // is empty.
        String name = user != null && !TextUtils.isEmpty(user.getmNickName()) ? user.getmNickName()
                : getString(R.string.nick);
        // The count sent is mCount as it stands when this runs, along with the story, the author
        // and the stored user id.
        SendGiftAPI api = new SendGiftAPI(mStoryId, mAuthorId, mAuthorName, BBStoryApplication.getInst().getUserId_2(), name,
                gift.getGiftId(), mCount);
        new BBStoryHttpResponseHandler(api, new BasicResponse.APIFinishCallback() {

            @Override
            public void onRemoteApiFinish(BasicResponse response, String displayErrMessage) {
                // Any successful status closes the screen; otherwise the screen stays open so the
                // user can try again.
                if (response != null && response.getStatus()) {
                    Toast.makeText(SelectGiftActivity.this, R.string.gift_send_success, Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    Toast.makeText(SelectGiftActivity.this, R.string.gift_send_fail, Toast.LENGTH_SHORT).show();
                }
            }
        });
        BBStoryRestClient.execute(api);
    }
}
