/*
 * Shows the current user's gift history in one list that switches between gifts sent and gifts
 * received. onCreate wires the back button and the two tabs, draws the empty state, then starts
 * one network load whose callback replaces both lists and redraws. The adapter keeps no copy of
 * its own: every count, item and row is read through getShownLog. A tab switch therefore only
 * needs to flip mShowSent and call updateList.
 */
package com.jh.mvp.play.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jh.common.collect.BaseCollectActivity;
import com.jh.mvp.BBStoryApplication;
import com.jh.mvp.R;
import com.jh.mvp.common.net.BBStoryHttpResponseHandler;
import com.jh.mvp.common.net.BBStoryRestClient;
import com.jh.mvp.common.net.BasicResponse;
import com.jh.mvp.common.utils.NetworkUtils;
import com.jh.mvp.common.utils.PhotoManager;
import com.jh.mvp.common.utils.TimeUtils;
import com.jh.mvp.common.utils.UrlHelpers;
import com.jh.mvp.play.entity.GiftLogDTO;
import com.jh.mvp.play.net.GetGiftLogAPI;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's gift log, with a tab for the gifts sent and one for the gifts received.
 */
public class MyGiftActivity extends BaseCollectActivity implements View.OnClickListener {

    /**
     * Starts empty so the adapter can be asked for a count before the load returns. It is replaced
     * as a whole, not filled, when the load does return; the same holds for mReceived.
     */
    private List<GiftLogDTO> mSent = new ArrayList<GiftLogDTO>();

    private List<GiftLogDTO> mReceived = new ArrayList<GiftLogDTO>();

    /**
     * Chooses which of the two lists the tabs, the empty label and the adapter show. It is true on
     * entry, so the sent tab is selected first.
     */
    private boolean mShowSent = true;

    private TextView mSentTab;

    private TextView mReceivedTab;

    private TextView mEmptyView;

    private GiftLogAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_mygift);
        ((TextView) findViewById(R.id.title_text)).setText(R.string.more_mygiftinfo_title);
        findViewById(R.id.title_left).setOnClickListener(this);
        mSentTab = (TextView) findViewById(R.id.tv_send_gift);
        mReceivedTab = (TextView) findViewById(R.id.tv_receive_gift);
        mSentTab.setOnClickListener(this);
        mReceivedTab.setOnClickListener(this);
        mEmptyView = (TextView) findViewById(R.id.empty);
        mAdapter = new GiftLogAdapter();
        ((ListView) findViewById(R.id.lv_gifts)).setAdapter(mAdapter);
        // Runs before the load so the sent tab is already marked and the empty label shown while
        // nothing has arrived. If the network is down, this state simply stays.
        updateList();
        loadGiftLog();
    }

    private void loadGiftLog() {
        if (!NetworkUtils.isNetworkAvaliable(this)) {
            Toast.makeText(this, R.string.errcode_network_unavailable, Toast.LENGTH_SHORT).show();
            return;
        }
        // The request is keyed only by the stored user id. The handler is built around the api
        // object before execute is called, so the callback is already attached when the reply
        // arrives.
        GetGiftLogAPI api = new GetGiftLogAPI(BBStoryApplication.getInst().getUserId_2());
        new BBStoryHttpResponseHandler(api, new BasicResponse.APIFinishCallback() {

            @Override
            public void onRemoteApiFinish(BasicResponse response, String displayErrMessage) {
                if (response instanceof GetGiftLogAPI.GetGiftLogResponse && response.getStatus()) {
                    // Both lists are swapped together and redrawn, whichever tab is showing. On
                    // failure the earlier lists are kept (empty on the first load) and only a
                    // toast appears.
                    mSent = ((GetGiftLogAPI.GetGiftLogResponse) response).getSent();
                    mReceived = ((GetGiftLogAPI.GetGiftLogResponse) response).getReceived();
                    updateList();
                } else {
                    Toast.makeText(MyGiftActivity.this, R.string.load_failed, Toast.LENGTH_SHORT).show();
                }
            }
        });
        BBStoryRestClient.execute(api);
    }

    private List<GiftLogDTO> getShownLog() {
        return mShowSent ? mSent : mReceived;
    }

    private void updateList() {
        mSentTab.setSelected(mShowSent);
        mReceivedTab.setSelected(!mShowSent);
        // The empty check looks at the current tab's list only, so one tab can show the label
        // while the other shows rows.
        mEmptyView.setVisibility(getShownLog().isEmpty() ? View.VISIBLE : View.GONE);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.title_left) {
            finish();
        } else if (v.getId() == R.id.tv_send_gift) {
            mShowSent = true;
            updateList();
        } else if (v.getId() == R.id.tv_receive_gift) {
            mShowSent = false;
            updateList();
        }
    }

    private class GiftLogAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return getShownLog().size();
        }

        @Override
        public Object getItem(int position) {
            return getShownLog().get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are plain positions, so they change meaning whenever the shown list is
            // swapped.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled, and every field below is set on each call. A reused row therefore
            // never keeps text or a picture from an earlier entry.
            if (convertView == null) {
                convertView = LayoutInflater.from(MyGiftActivity.this).inflate(R.layout.listitem_mygifts, parent,
                        false);
            }
            // The entry is read from the shown list at bind time. The user column names the
            // recipient on the sent tab and the sender on the received tab, and the time string is
            // parsed and then reformatted for display.
            GiftLogDTO log = getShownLog().get(position);
            PhotoManager.getInstance().loadPhoto((ImageView) convertView.findViewById(R.id.gift_detail_image),
                    UrlHelpers.getThumbImageUrl(log.getPicture(), UrlHelpers.FileServicerType.pub),
                    PhotoManager.DEFAULT_PICTURE);
            ((TextView) convertView.findViewById(R.id.gift_detail_name)).setText(log.getGiftName());
            ((TextView) convertView.findViewById(R.id.gift_detail_count)).setText(String.format(
                    getString(R.string.gift_textnumber), log.getCount()));
            ((TextView) convertView.findViewById(R.id.tv_user_name)).setText(mShowSent ? log.getToUserName() : log
                    .getFromUserName());
            ((TextView) convertView.findViewById(R.id.tv_story_name)).setText(log.getStoryName());
            ((TextView) convertView.findViewById(R.id.tv_time)).setText(TimeUtils.timeToString(TimeUtils
                    .parseTime(log.getTime())));
            return convertView;
        }
    }
}
