/*
 * Builds the "more" page: its entries share one click handler that opens other screens, and some
 * of them send a logged-out user to the login screen instead. The page shows the coin count from
 * the app-wide user info, then on every resume runs a gold query in the background, puts the
 * result on screen and writes it to the local user database. The cache-clear entry opens a
 * confirmation dialog. Confirming starts two threads, one deleting the current user's database
 * cache and one clearing file cache, and only the file-cache result is passed through a handler,
 * which shows a success or failure toast.
 */
package com.jh.mvp.more.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.jh.accountmanager.AccountManagerActivity;
import com.jh.common.about.service.GetGoldTask;
import com.jh.common.collect.BaseCollectFragment;
import com.jh.common.login.ILoginService;
import com.jh.common.login.LoginActivity;
import com.jh.jhmarketcomponent.activity.JHMarketActivity;
import com.jh.mvp.BBStoryApplication;
import com.jh.mvp.R;
import com.jh.mvp.common.cache.CacheClear;
import com.jh.mvp.common.db.BBSDatabase;
import com.jh.mvp.common.utils.LogUtils;
import com.jh.mvp.more.activity.AboutActivity;
import com.jh.mvp.more.activity.InformationActivity;
import com.jh.mvp.more.activity.SettingActivity;
import com.jh.mvp.more.db.UserDBService;
import com.jh.mvp.more.entity.UserInfo;
import com.jh.mvp.play.activity.MyGiftActivity;
import com.jinher.gold.GoldMainActivity;

public class MoreFragment extends BaseCollectFragment implements View.OnClickListener {
    private Context context;
    private static final String TAG = "MoreFragment";
    /**
     * Coin count view, set up in onCreateView and rewritten by onResume and the gold query's
     * callbacks, so those paths depend on the view having been created.
     */
    private TextView mCoinView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtils.getInst().logD(TAG, "onCreateView");
        // With a null parent, the root's layout_ attributes are not resolved against the
        // container.
        View view = inflater.inflate(R.layout.fragment_more, null);
        view.findViewById(R.id.goto_information).setOnClickListener(this);
        view.findViewById(R.id.goto_account).setOnClickListener(this);
        view.findViewById(R.id.more_gift).setOnClickListener(this);
        // 隐藏视图入口
        view.findViewById(R.id.goto_application_list).setVisibility(View.GONE);
        // The listener is still attached, but onClick treats this id as a no-op, so the entry
        // would do nothing even if it were shown.
        view.findViewById(R.id.goto_application_list).setOnClickListener(this);
        view.findViewById(R.id.goto_dynamic).setOnClickListener(this);
        view.findViewById(R.id.more_clear_cache).setOnClickListener(this);
        view.findViewById(R.id.goto_setting).setOnClickListener(this);
        view.findViewById(R.id.goto_about).setOnClickListener(this);
        view.findViewById(R.id.more_gold).setOnClickListener(this);
        view.findViewById(R.id.goto_marcket_jinhe).setOnClickListener(this);

        mCoinView = (TextView) view.findViewById(R.id.coin);
        // Before any user info exists, the view keeps the text from the layout.
        UserInfo info = BBStoryApplication.getInst().getUserInfo();
        if (info != null) {
            mCoinView.setText(String.valueOf(info.getmCoin()));
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A logged-out user sees 0 straight away instead of a stale count while the query runs.
        if (!ILoginService.getIntance().isUserLogin()) {
            mCoinView.setText("0");
        }
        // A new task starts on each resume, and its callbacks can arrive after the fragment has
        // left the screen, which is why fail checks for a null context first.
        new GetGoldTask() {
            @Override
            public void fail(String errorMessage) {
                super.fail(errorMessage);
                LogUtils.getInst().logD(TAG, "errorMessage" + errorMessage);
                Context context = getContext();
                if (context != null) {
                    Toast.makeText(getContext(), errorMessage, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void success(String goldnum) {
                super.success(goldnum);
                if (mCoinView != null) {
                    mCoinView.setText(goldnum);
                }
                try {
                    // The screen is already updated at this point. A non-numeric count, missing
                    // user info or a database error throws here and is only printed, so the stored
                    // coin value stays as it was. For example, "120" sets both the view and the
                    // stored coin to 120.
                    UserDBService dbService = new UserDBService(getContext());
                    UserInfo mUserInfo = BBStoryApplication.getInst().getUserInfo();
                    mUserInfo.setmCoin(Integer.parseInt(goldnum));
                    dbService.updateUserCoin(mUserInfo);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.execute();
    }

    @Override
    public void onClick(View v) {
        // Information and account need a logged-in user. Otherwise the login screen opens instead.
        if (v.getId() ==  R.id.goto_information) {
            if (ILoginService.getIntance().isUserLogin()) {
                getActivity().startActivity(new Intent(getActivity(), InformationActivity.class));
            } else {
                getActivity().startActivity(new Intent(getActivity(), LoginActivity.class));
            }
        } else if (v.getId() ==  R.id.goto_account) {
            if (ILoginService.getIntance().isUserLogin()) {
                getActivity().startActivity(new Intent(getActivity(), AccountManagerActivity.class));
            } else {
                getActivity().startActivity(new Intent(getActivity(), LoginActivity.class));
            }
        } else if (v.getId() ==  R.id.more_gift) {
            getActivity().startActivity(new Intent(getActivity(), MyGiftActivity.class));
        } else if (v.getId() ==  R.id.goto_application_list || v.getId() ==  R.id.goto_dynamic) {
            // 点击不做任何响应
        } else if (v.getId() ==  R.id.more_clear_cache) {
            // A new dialog is built on each click.
            createCacheClearDialog().show();
        } else if (v.getId() ==  R.id.goto_setting) {
            getActivity().startActivity(new Intent(getActivity(), SettingActivity.class));
        } else if (v.getId() ==  R.id.goto_about) {
            getActivity().startActivity(new Intent(getActivity(), AboutActivity.class));
        } else if (v.getId() ==  R.id.more_gold) {
            startGold();
        } else if (v.getId() ==  R.id.goto_marcket_jinhe) {
            getActivity().startActivity(new Intent(getActivity(), JHMarketActivity.class));
        }
    }

    /**
     * Protected so that a subclass can change what the gold entry opens.
     */
    protected void startGold() {
        MoreFragment.startGoldApp(getActivity());
    }

    /**
     * Static so that callers outside this fragment can open the gold screen. NEW_TASK allows a
     * context that is not an activity, and CLEAR_TOP removes any activities above an existing gold
     * screen in its task.
     */
    public static void startGoldApp(Context context) {
        Intent intent = new Intent(context, GoldMainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }
    
    /**
     * Message codes that the clear thread sends to mHander.
     */
    private static final int MSG_CLEAR_SUS = 0;
    private static final int MSG_CLEAR_FAIL = 1;

    /**
     * Created without an explicit looper, so it runs on the looper of the thread that constructs
     * the fragment. The worker thread's result therefore becomes a toast on that thread.
     */
    private Handler mHander = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // A result that arrives after the page has left its screen shows no toast.
            if (getActivity() == null) {
                return;
            }
            switch (msg.what) {
                case MSG_CLEAR_SUS:
                    Toast.makeText(
                            getActivity(),
                            getString(R.string.cache_clear_success),
                            Toast.LENGTH_SHORT).show();
                    break;
                case MSG_CLEAR_FAIL:
                    Toast.makeText(
                            getActivity(),
                            getString(R.string.cache_clear_failed),
                            Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };

    private static int DELETE_MESSAGE_SUC = 3;
    private static int DELETE_MESSAGE_FAIL = 4;

    /**
     * Both buttons dismiss the dialog first, and the positive button then starts the clearing
     * work.
     */
    private AlertDialog createCacheClearDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.cache_clear_title);
        builder.setMessage(getString(R.string.cache_clear_msg));
        builder.setNegativeButton(getString(R.string.string_cancel),
                new android.content.DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        dialog.dismiss();
                    }
                });
        builder.setPositiveButton(getString(R.string.string_ok),
                new android.content.DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        dialog.dismiss();
                        // Database cache deletion runs on a thread of its own, concurrently with
                        // the file-cache thread and in no set order. Its outcome does not affect
                        // the toast.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                BBSDatabase.deleteCache(BBStoryApplication.getInst().getUserId_2());
                            }
                        }).start();

                        new Thread() {
                            public void run() {
                                CacheClear
                                        .clearCache(
                                                getActivity(),
                                                new CacheClear.Listener() {

                                                    @Override
                                                    public void onResult(
                                                            boolean success) {
                                                        // true maps to MSG_CLEAR_SUS and false to
                                                        // MSG_CLEAR_FAIL.
                                                        mHander.sendEmptyMessage(success ? MSG_CLEAR_SUS
                                                                : MSG_CLEAR_FAIL);
                                                    }
                                                });

                            }
                        }.start();

                    }
                });
        AlertDialog dialog = builder.create();

        return dialog;
    }

}
