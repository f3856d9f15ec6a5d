/*
 * Builds the "my" page: a header with the user's avatar, nickname and a record button, above a
 * pull-to-refresh list of story playlists that are kept in a local database and synced with a
 * remote playlist API. The adapter's list changes only inside initCacheStoryTypes, which reads the
 * database. Fetch, create, rename and delete replies write to the database first and then call it
 * again to redraw. The first four rows are treated as system playlists, custom playlists follow,
 * and a synthetic "add" row is appended last. Long-press edits reach the Handler as messages
 * carrying the row position, while creation stores a local row before uploading it.
 */
package com.jh.mvp.my.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jh.common.app.application.AppSystem;
import com.jh.common.login.ILoginService;
import com.jh.common.login.LoginActivity;
import com.jh.mvp.BBStoryApplication;
import com.jh.mvp.R;
import com.jh.mvp.common.fragment.BaseFragment;
import com.jh.mvp.common.net.BBStoryHttpResponseHandler;
import com.jh.mvp.common.net.BBStoryRestClient;
import com.jh.mvp.common.net.BasicResponse;
import com.jh.mvp.common.net.BasicResponse.APIFinishCallback;
import com.jh.mvp.common.utils.Helpers;
import com.jh.mvp.common.utils.NetworkUtils;
import com.jh.mvp.common.utils.PhotoManager;
import com.jh.mvp.common.utils.StoryOperateUtils;
import com.jh.mvp.common.utils.UrlHelpers;
import com.jh.mvp.common.view.MyStoryTypeCreateDialog;
import com.jh.mvp.common.view.MyStoryTypeEditDialog;
import com.jh.mvp.common.view.RecordTypeSelectDialog;
import com.jh.mvp.common.view.refreshable.PullToRefreshBase;
import com.jh.mvp.common.view.refreshable.PullToRefreshBase.Mode;
import com.jh.mvp.common.view.refreshable.PullToRefreshBase.OnRefreshListener2;
import com.jh.mvp.common.view.refreshable.RefreshableListView;
import com.jh.mvp.main.activity.BBStoryMainActivity.ComeFromEnum;
import com.jh.mvp.more.activity.InformationActivity;
import com.jh.mvp.more.entity.UserInfo;
import com.jh.mvp.my.activity.MyStoryActivity;
import com.jh.mvp.my.adapter.MyFragmentAdapter;
import com.jh.mvp.my.db.MyCustomStorysDBService;
import com.jh.mvp.my.db.MyDbService;
import com.jh.mvp.my.entity.ExtPlayList;
import com.jh.mvp.my.entity.UpdateStoryEntity;
import com.jh.mvp.my.net.CreateExtPlaylistAPI;
import com.jh.mvp.my.net.DeleteExtPlaylistAPI;
import com.jh.mvp.my.net.GetExtPlaylistsAPI;
import com.jh.mvp.my.net.UpdateExtPlaylistAPI;
import com.jh.mvp.record.activity.LocalAudiosActivity;
import com.jh.mvp.record.activity.StoryRecordActivity;
import com.jinher.gold.util.ViewUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The fragment is its own listener for pull refresh, row clicks, row long presses and the two
 * header buttons, and it dispatches on list position or view id.
 */
public class MyFragment extends BaseFragment implements
		OnRefreshListener2<ListView>, OnItemClickListener,
		OnItemLongClickListener,OnClickListener {

	private Activity mContext;

	private ListView mListView;
	private RefreshableListView mListViewControl;
	private MyFragmentAdapter mAdapter;
	private List<ExtPlayList> myStoryList;

	private MyStoryTypeCreateDialog createTypeDialog;
	private MyStoryTypeCreateDialog updateTypeDialog;

	/**
	 * This field is static, so every MyFragment instance shares it. onPause sets it to true and
	 * initCacheStoryTypes clears it, so onResume reloads only after a pause and not right after
	 * onCreateView.
	 */
	private static boolean reFreshing = true;

	private String errorMsg = null;

	/**
	 * These are the what-codes handled by mHandler. The update and delete messages carry the list
	 * position under the bundle key "position".
	 */
	private static final int MSG_ERROR = 0x1;
	private static final int ITEM_NAME_UPDATE = 0x2;
	private static final int ITEM_NAME_DELETE = 0x3;
	/**
	 * Matched in onActivityResult. A returning screen with this request code and RESULT_OK causes
	 * the cache to be reloaded.
	 */
	private static final int REQ_CODE_DETAIL = 0x64;

	private MyDbService dbService;

	private Handler mHandler;

	private boolean isUpdateStoryList;

	/** 我的  头像*/
	private ImageView headView;
	/** 我的  用户名*/
	private TextView userNameView;
	/** 录音*/
	private ImageView  recordView;
	/** 选择  录音/转换  对话框*/
	private RecordTypeSelectDialog dialog;

	/** 我的   标题   */
	private TextView titleView;
	
	@Override
	public String getNavigationTag() {
		return "tag0_my";
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The db service and the handler are created here, before any view exists, because
		// onCreateView reads the cache and later list callbacks post to mHandler. The offline
		// playlist sync is started on every creation.
		mContext = getActivity();
		dbService = new MyDbService(mContext);
		StoryOperateUtils.synOffLinExtPlayLists();
		initMyHandle();
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_my, null);
		// 由于不需要显示顶部的导航    所以导航隐藏
		view.findViewById(R.id.topnav_left_area).setVisibility(View.GONE);
		view.findViewById(R.id.topnav_right_area).setVisibility(View.GONE);
		view.findViewById(R.id.topnav_left_separator).setVisibility(View.GONE);
		view.findViewById(R.id.topnav_right_separator).setVisibility(View.GONE);

		view.findViewById(R.id.topnav_center_area).setVisibility(View.VISIBLE);

		headView = (ImageView)view.findViewById(R.id.my_fragment_heandphoto);
		userNameView = (TextView)view.findViewById(R.id.my_fragment_username);
		recordView = (ImageView)view.findViewById(R.id.my_fragment_record);
		headView.setOnClickListener(this);
		recordView.setOnClickListener(this);
		// 设置用户个人信息
		UserInfo mUser = BBStoryApplication.getInst()
				.getUserInfo();
		// With no user info, the avatar and name keep their layout defaults. The head picture path
		// is put into the PUBLIC_IMAGE_ORIGINAL_PATH format before loading, with
		// PhotoManager.DEFAULT_PHOTO as the fallback.
		if (mUser != null) {
			if (!TextUtils.isEmpty(mUser.getmHeadPicUrl())) {
				PhotoManager.getInstance().loadPhoto(
						headView,
						String.format(UrlHelpers.PUBLIC_IMAGE_ORIGINAL_PATH,
								mUser.getmHeadPicUrl()),
						PhotoManager.DEFAULT_PHOTO);
			}

			if (!TextUtils.isEmpty(mUser
					.getmNickName())) {
				userNameView.setText(mUser.getmNickName());
			}
		}
		
		titleView = (TextView) view.findViewById(R.id.topnav_center_area_txt);
		titleView.setText(getString(R.string.tab_my_ower));
		mListViewControl = (RefreshableListView) view
				.findViewById(R.id.tab_my_listview);
		// The control handles pulling and the refresh indicator. The inner ListView it returns
		// gets the adapter and the click listeners.
		mListView = mListViewControl.getRefreshableView();
		mListViewControl.setMode(Mode.PULL_DOWN_TO_REFRESH);
		mListViewControl.setOnRefreshListener(this);
		mListViewControl.setShowIndicator(false);

		// The adapter is built over this list object, and initCacheStoryTypes changes it in place
		// with clear and addAll rather than assigning a new list.
		myStoryList = new ArrayList<ExtPlayList>();

		mAdapter = new MyFragmentAdapter(mContext, myStoryList);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		mListView.setOnItemLongClickListener(this);

		initCacheStoryTypes();

		// The cache fills the list only when the database holds at least four rows. So on a first
		// launch, or with a short cache, the rows are fetched from the server instead.
		if (myStoryList.size() == 0) {
			getStoryTypesFromService();
		}
		return view;
	}

	private void initMyHandle() {
		// The no-argument Handler binds to the looper of the calling thread, here the thread
		// running onCreate. Its messages are therefore handled there and not inside the dialog
		// click that posted them.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MSG_ERROR:
					mAdapter.notifyDataSetChanged();
					break;
				case ITEM_NAME_UPDATE:
					// List positions run one ahead of myStoryList indices, so position 5 reads
					// index 4.
					final int position =  msg.getData().getInt("position");
					// The rename dialog is built and styled only once. Later messages just refill
					// its text and show it again.
					if (updateTypeDialog == null) {
						updateTypeDialog = new MyStoryTypeCreateDialog(
								mContext);
						  updateTypeDialog.setDialogTitle(getString(R.string.update_extplaylist_title));
						  updateTypeDialog.setDialogEditHit(getString(R.string.update_extplaylist_hint));
						updateTypeDialog
								.setCancleClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										updateTypeDialog.dismiss();
									}
								});
						updateTypeDialog
								.setOKClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										if (TextUtils
												.isEmpty(updateTypeDialog
														.getNewName())) {
											Toast.makeText(mContext, getString(R.string.update_extplaylist_name_empty),
													Toast.LENGTH_SHORT).show();
										} else {
											// If the new name, trimmed, equals the old one,
											// nothing changed, so the dialog closes without a
											// request.
											if (!TextUtils.isEmpty(updateTypeDialog
													.getOldName())
													&& updateTypeDialog
															.getOldName()
															.equals(updateTypeDialog
																	.getNewName()
																	.trim())) {
												updateTypeDialog.dismiss();
											}  else {
												// Duplicates are checked by exact equality against
												// every row, including the label of the add row. The
												// check uses the untrimmed new name.
												for (ExtPlayList dto : myStoryList) {
													if (dto.getName().equals(updateTypeDialog.getNewName())) {
														Toast.makeText(mContext, getString(R.string.update_extplaylist_exist),
																Toast.LENGTH_SHORT).show();
														return;
													}
												}
												// The rename request goes out, and a full server
												// fetch is started right after it without waiting
												// for the rename's reply.
												updateMyStoryType(
														updateTypeDialog.getOldName(),
														updateTypeDialog.getNewName());
												isUpdateStoryList = true;
												getStoryTypesFromService();
												updateTypeDialog.dismiss();
											}
										}
									}
								});

						// The dialog width is the screen width minus two padding_large margins.
						// For example, a 1080 px screen with a 32 px padding gives 1080 - 64 =
						// 1016 px.
						DisplayMetrics dm = new DisplayMetrics();
						getActivity().getWindowManager().getDefaultDisplay()
								.getMetrics(dm);
						int screenWidth = dm.widthPixels;

						final WindowManager.LayoutParams wmlp = updateTypeDialog
								.getWindow().getAttributes();
						wmlp.gravity = Gravity.CENTER;
						int w = (int) getResources().getDimension(
								R.dimen.padding_large);
						wmlp.width = screenWidth - w * 2;
						updateTypeDialog.getWindow().setAttributes(wmlp);
					}

					// The edit field is pre-filled with the clicked row's current name. For
					// position 5 that is myStoryList.get(4).
					updateTypeDialog.setEditText(myStoryList.get(position - 1)
							.getName());
					updateTypeDialog.show();
					break;
				case ITEM_NAME_DELETE:
					int pos = msg.getData().getInt("position");
					// The same one-ahead offset applies here, so the playlist id deleted is taken
					// from index pos - 1.
					deleteMyStoryType(myStoryList.get(pos - 1).getId());
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			}
		};
	}

	public void onResume() {
		// The header and cache are refreshed only when the shared flag is set, that is, after a
		// pause. The user may have changed their profile on another screen.
		if (reFreshing) {
			// 设置用户个人信息
			UserInfo mUser = BBStoryApplication.getInst()
					.getUserInfo();
			if (mUser != null) {
				if (!TextUtils.isEmpty(mUser.getmHeadPicUrl())) {
					PhotoManager.getInstance().loadPhoto(
							headView,
							String.format(UrlHelpers.PUBLIC_IMAGE_ORIGINAL_PATH,
									mUser.getmHeadPicUrl()),
							PhotoManager.DEFAULT_PHOTO);
				}

				if (!TextUtils.isEmpty(mUser
						.getmNickName())) {
					userNameView.setText(mUser.getmNickName());
				}
			}
			initCacheStoryTypes();
		}
		super.onResume();
	}

	public void onPause() {
		reFreshing = true;
		super.onPause();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View v,
			final int position, long id) {
		// Only custom rows can be edited. With 4 system rows, 2 custom rows and the add row (7
		// entries), positions 5 and 6 open the dialog, while 1–4 and 7 do not.
		if (position != 1 && position != 2 && position != 3 && position != 4
				&& position != myStoryList.size()) {
			final MyStoryTypeEditDialog dialog = new MyStoryTypeEditDialog(
					mContext);
			dialog.setCancleClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.setUpdateClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The position is handed to mHandler rather than acted on here, and the edit
					// dialog is closed right after posting.
					Message message = new Message();
					message.what = ITEM_NAME_UPDATE;
					Bundle bundle = new Bundle();
					bundle.putInt("position", position);
					message.setData(bundle);
					mHandler.sendMessage(message);
					dialog.dismiss();
				}
			});
			dialog.setDeleteClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The edit sheet closes first, and a separate confirmation dialog must be
					// accepted before the delete message is posted.
					dialog.dismiss();
					AlertDialog.Builder builder = new AlertDialog.Builder(
							getActivity());
					builder.setTitle(R.string.record_back_prop_title);
					builder.setMessage(getString(R.string.play_list_delete_confirm));
					builder.setNegativeButton(
							getString(R.string.string_cancel),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
					builder.setPositiveButton(getString(R.string.string_ok),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									Message message = new Message();
									message.what = ITEM_NAME_DELETE;
									Bundle bundle = new Bundle();
									bundle.putInt("position", position);
									message.setData(bundle);
									mHandler.sendMessage(message);
									dialog.dismiss();
								}
							});
					AlertDialog alertDialog = builder.create();
					alertDialog.show();
				}
			});
			// The edit sheet is placed at the bottom of the screen and uses the
			// dialog_bottom_enterandout animations.
			Window window = dialog.getWindow();
			window.setGravity(Gravity.BOTTOM); // 此处可以设置dialog显示的位置
			window.setWindowAnimations(R.style.dialog_bottom_enterandout); // 添加动画
			dialog.show();
			return true;
		}
		// Rows that show no dialog report the long press as not handled.
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int postion, long id) {
		// Clicks beyond the list size are ignored. Otherwise the position maps to index position -
		// 1.
		if (myStoryList == null || myStoryList.size() < postion) {
			return;
		}
		ExtPlayList ext = myStoryList.get(postion - 1);
		// Positions 1–4 open MyStoryActivity with a fixed tab tag for each system row. The row's
		// own id and name are passed along as well.
		if (postion == 1) {
			MyStoryActivity.startActivity(mContext, "tab_my_story",
					ext.getId(), ext.getName(), ComeFromEnum.MyFragment);
		} else if (postion == 2) {
			MyStoryActivity.startActivity(mContext, "tab_my_favorite",
					ext.getId(), ext.getName(), ComeFromEnum.MyFragment);
		} else if (postion == 3) {
			MyStoryActivity.startActivity(mContext, "tab_download",
					ext.getId(), ext.getName(), ComeFromEnum.MyFragment);
		} else if (postion == 4) {
			MyStoryActivity.startActivity(mContext, "tab_my_play_list",
					ext.getId(), ext.getName(), ComeFromEnum.MyFragment);
		} else if (postion == myStoryList.size()) {
			// The create dialog for the last (add) row is built once and reused. Each show clears
			// its edit text first.
			if (createTypeDialog == null) {
				createTypeDialog = new MyStoryTypeCreateDialog(
						mContext);
				createTypeDialog
						.setCancleClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								createTypeDialog.dismiss();
							}
						});
				createTypeDialog
						.setOKClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								// A name that is empty, or becomes empty after trimming, is
								// rejected with the same toast.
								if (TextUtils
										.isEmpty(createTypeDialog
												.getNewName())) {
									Toast.makeText(mContext, getString(R.string.create_extplaylist_name_empty),
											Toast.LENGTH_SHORT).show();
								} else if (TextUtils.isEmpty(createTypeDialog
										.getNewName().trim())) {
									Toast.makeText(mContext, getString(R.string.create_extplaylist_name_empty),
											Toast.LENGTH_SHORT).show();
								} else {
									// As with renaming, a duplicate is an exact match of the
									// untrimmed name against any row.
									for (ExtPlayList dto : myStoryList) {
										if (dto.getName().equals(createTypeDialog.getNewName())) {
											Toast.makeText(mContext, getString(R.string.create_extplaylist_exist),
													Toast.LENGTH_SHORT).show();
											return;
										}
									}
									
									// The local id is "MyCreate" followed by the current
									// millisecond count. This keeps it unique until the server
									// supplies its own id.
									long curTime = System
											.currentTimeMillis();
									String createId = "MyCreate"
											+ curTime;
									ExtPlayList ext = new ExtPlayList();
									ext.setCount(0);
									ext.setId(createId);
									ext.setIsSystem(0);
									ext.setIsUpload(0);
									ext.setName(createTypeDialog
											.getNewName());
									// The row is stored locally with isUpload 0 before any network
									// call, so the playlist exists even when the upload cannot
									// run.
									dbService.insertMyStoryType(
											ext,
											BBStoryApplication
													.getInst()
													.getUserId_2());
									addMyStoryType(
											createTypeDialog
													.getNewName(), createId);

									createTypeDialog.dismiss();
								}
							}
						});
				DisplayMetrics dm = new DisplayMetrics();
				getActivity().getWindowManager().getDefaultDisplay()
						.getMetrics(dm);
				int screenWidth = dm.widthPixels;

				WindowManager.LayoutParams wmlp = createTypeDialog
						.getWindow().getAttributes();
				wmlp.gravity = Gravity.CENTER;
				int w = (int) getResources().getDimension(
						R.dimen.padding_large);
				wmlp.width = screenWidth - w * 2;
				createTypeDialog.getWindow().setAttributes(wmlp);
			}
			createTypeDialog.setEditText("");
			createTypeDialog.show();
		} else {
			// Every remaining position between the system rows and the add row is a custom
			// playlist.
			MyStoryActivity.startActivity(mContext,
					"tab_my_custom_list", ext.getId(), ext.getName(),
					ComeFromEnum.MyFragment);
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Pulling down always goes to the server. The reply's callback then redraws from the
		// database.
		getStoryTypesFromService();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

	}

	/**
	 * 查询本地缓存故事分类数据
	 */
	private void initCacheStoryTypes() {
		// The flag is cleared before the activity check, so a reply that comes back while the
		// fragment is detached still consumes a pending onResume reload.
		reFreshing = false;
		// A reply that arrives after the page has left its screen only stores its data.
		if (getActivity() == null) {
			return;
		}
		List<ExtPlayList> types = dbService
				.getMyStoryTypes(BBStoryApplication.getInst()
						.getUserId_2());
		// Fewer than four stored rows leave the current list untouched. For 5 stored rows, the add
		// row makes 6 entries, and it is tagged with isSystem 2 to mark it apart from system (1)
		// and custom (0) rows.
		if (types != null && types.size() > 3) {
			ExtPlayList ext = new ExtPlayList();
			ext.setName(getString(R.string.tab_my_add));
			ext.setIsSystem(2);
			types.add(ext);
			myStoryList.clear();
			myStoryList.addAll(types);
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 从网络获取故事分类
	 */
	private void getStoryTypesFromService() {
		// Shows the refresh indicator for a fetch started by code as well as by a pull. The
		// callback below hides it.
		mListViewControl.setRefreshing();
		GetExtPlaylistsAPI api = new GetExtPlaylistsAPI(AppSystem
				.getInstance().getAppId());
		new BBStoryHttpResponseHandler(api, new APIFinishCallback() {
			@Override
			public void onRemoteApiFinish(BasicResponse response,
					String displayErrMessage) {
				if (response != null && response.getStatus()) {
					GetExtPlaylistsAPI.MyGetExtPlaylistsAPI resp = (GetExtPlaylistsAPI.MyGetExtPlaylistsAPI) response;
					List<ExtPlayList> types = resp.getPlayLists();
					// The first four server playlists get fixed prefixes on their ids, so a server
					// id "12" at index 0 becomes "MySpeak_12". Rows at index 4 and after keep
					// their ids.
					if (types != null && types.size() > 3) {
						for (int i = 0; i < types.size(); i++) {
							if (i == 0) {
								types.get(i).setId(
										"MySpeak_" + types.get(i).getId());
							} else if (i == 1) {
								types.get(i).setId(
										"MyCollect_" + types.get(i).getId());
							} else if (i == 2) {
								types.get(i).setId(
										"MyDownload_" + types.get(i).getId());
							} else if (i == 3) {
								types.get(i).setId(
										"MyRecentPlay_" + types.get(i).getId());
							}

							// Index 0–3 are marked as system rows and the rest as custom. Every
							// row from the server is flagged isUpload 1, since it already exists
							// remotely.
							if (i < 4) {
								types.get(i).setIsSystem(1);
							} else {
								types.get(i).setIsSystem(0);
							}
							types.get(i).setIsUpload(1);
						}
						// deleteUploadMyStoryTypes runs before the insert, so the stored rows are
						// replaced by this fetch rather than added a second time.
						dbService.deleteUploadMyStoryTypes(BBStoryApplication
								.getInst().getUserId_2());
						dbService.insertMyStoryTypes(types, BBStoryApplication
								.getInst().getUserId_2());
					}
					// Any successful reply redraws from the database, even when the list was too
					// short to store.
					initCacheStoryTypes();
					isUpdateStoryList = false;
				}
				// The indicator is stopped on failure as well as on success, so a failed fetch
				// does not leave the list spinning.
				if (mListViewControl != null) {
					mListViewControl.onRefreshComplete();
				}
			}
		});
		BBStoryRestClient.execute(api);
	}

	/**
	 * 添加故事分类
	 * 
	 * @param typeName
	 * @param typeId
	 */
	private void addMyStoryType(String typeName, final String typeId) {
		// Offline, the row inserted by the caller simply stays local with isUpload 0, and the list
		// is redrawn to show it.
		if (!NetworkUtils.isNetworkAvaliable(getActivity())) {
			initCacheStoryTypes();
		} else {
			ViewUtil.showProgressView(mContext, R.string.playlist_add_new);
			final CreateExtPlaylistAPI api = new CreateExtPlaylistAPI(
					AppSystem.getInstance()
							.getAppId(), typeName, typeId,
					null);
			new BBStoryHttpResponseHandler(api, new APIFinishCallback() {

				@Override
				public void onRemoteApiFinish(BasicResponse response,
						String displayErrMessage) {
					// On success, the local id, the server's play id and the value 1 are written
					// to the database, tying the local row to the server record.
					if (response != null && response.getStatus()) {
						CreateExtPlaylistAPI.MyCreateExtPlaylistAPI resp = (CreateExtPlaylistAPI.MyCreateExtPlaylistAPI) response;
						dbService.updateMyStoryType(BBStoryApplication
								.getInst().getUserId_2(), typeId, resp.getPlayId(), 1);
						initCacheStoryTypes();
					} else {
						// On failure, the local row is removed again. So creation while online
						// either reaches the server or leaves nothing behind.
						dbService.deleteMyStoryType(typeId,
								BBStoryApplication.getInst()
										.getUserId_2());
						Toast.makeText(mContext,
								R.string.create_extplaylist_error,
								Toast.LENGTH_SHORT).show();
						initCacheStoryTypes();
					}
					// The progress view is dismissed whichever way the reply goes.
					ViewUtil.dimissProgressView(getActivity());
				}
			});
			BBStoryRestClient.execute(api);
		}
	}

	/**
	 * 删除故事分类
	 * 
	 * @param playlistId
	 */
	private void deleteMyStoryType(final String playlistId) {
		// A playlist never uploaded exists only in the database, so it is deleted at once without
		// any network call.
		boolean isUpload = dbService.checkPlayListIsUpload(BBStoryApplication.getInst().getUserId_2(), playlistId);
		if (!isUpload) {
			dbService.deleteMyStoryType(playlistId,
					BBStoryApplication.getInst().getUserId_2());
			Toast.makeText(mContext, getString(R.string.delete_success), Toast.LENGTH_SHORT).show();
			initCacheStoryTypes();
		} else {
			// An uploaded playlist cannot be removed offline. Only a toast is shown and the row
			// stays.
			if (!NetworkUtils.isNetworkAvaliable(getActivity())) {
				Toast.makeText(getActivity(),
						R.string.errcode_network_unavailable,
						Toast.LENGTH_SHORT).show();
			} else {
				final DeleteExtPlaylistAPI api = new DeleteExtPlaylistAPI(
						AppSystem.getInstance().getAppId(),
						playlistId);
				new BBStoryHttpResponseHandler(api, new APIFinishCallback() {
					@Override
					public void onRemoteApiFinish(BasicResponse response,
												  String displayErrMessage) {
						// The local row is removed only after the server confirms. A failed reply
						// leaves the row in place and shows no message.
						if (response != null && response.getStatus()) {
							dbService.deleteMyStoryType(playlistId,
									BBStoryApplication.getInst().getUserId_2());
							initCacheStoryTypes();
						}
					}
				});
				BBStoryRestClient.execute(api);
			}
		}
	}

	/**
	 * 修改故事分类名称
	 * 
	 * @param oldName
	 * @param newName
	 */
	private void updateMyStoryType(String oldName, String newName) {
		if (!NetworkUtils.isNetworkAvaliable(getActivity())) {
			Toast.makeText(getActivity(), R.string.errcode_network_unavailable,
					Toast.LENGTH_SHORT).show();
		} else {
			// The playlist id is looked up by its old name. The duplicate-name checks before this
			// call keep that lookup unambiguous.
			final String newTypeId = dbService.getTypeIdByTypeName(
					BBStoryApplication.getInst().getUserId_2(), oldName);
			boolean isUpload = dbService.checkPlayListIsUpload(BBStoryApplication.getInst().getUserId_2(), newTypeId);
			if (isUpload) {//该故事列表在服务端存在
				// The playlist already exists on the server, so only its name is changed there,
				// and the local name is changed after success.
				UpdateExtPlaylistAPI api = new UpdateExtPlaylistAPI(
						AppSystem.getInstance().getAppId(), newTypeId, newName);
				final String newTypeName = newName;
				new BBStoryHttpResponseHandler(api, new APIFinishCallback() {
					@Override
					public void onRemoteApiFinish(BasicResponse response,
												  String displayErrMessage) {
						if (response != null && response.getStatus()) {
							dbService.updateMyStoryType(BBStoryApplication
									.getInst().getUserId_2(), newTypeId, newTypeName);
							initCacheStoryTypes();
							Toast.makeText(mContext, R.string.update_extplaylist_success,
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(mContext, R.string.update_extplaylist_error,
									Toast.LENGTH_SHORT).show();
						}
					}
				});
				BBStoryRestClient.execute(api);
			} else {
				// The playlist exists only locally, so renaming it uploads it. It is created on
				// the server under the new name, together with the stories stored against the
				// local id.
				List<UpdateStoryEntity> entities = dbService.getUpdateStoryEntities(BBStoryApplication.getInst().getUserId_2(), newTypeId);
				final CreateExtPlaylistAPI api = new CreateExtPlaylistAPI(
						AppSystem.getInstance().getAppId(), newName, newTypeId, entities);
				new BBStoryHttpResponseHandler(api, new APIFinishCallback() {
					@Override
					public void onRemoteApiFinish(BasicResponse response,
												  String displayErrMessage) {
						if (response != null && response.getStatus()) {
							CreateExtPlaylistAPI.MyCreateExtPlaylistAPI resp = (CreateExtPlaylistAPI.MyCreateExtPlaylistAPI) response;
							// The row's local id is rewritten to the server's play id, and the
							// custom stories are moved to that id too, so they stay attached to
							// the playlist.
							dbService.updateMyStoryType(BBStoryApplication
									.getInst().getUserId_2(), api.getOldPlayListId(), resp.getPlayId(), 1);
							MyCustomStorysDBService db = new MyCustomStorysDBService(mContext);
							db.updateStoryPlayListId(BBStoryApplication.getInst().getUserId_2(), api.getOldPlayListId(), resp.getPlayId());
							initCacheStoryTypes();
							Toast.makeText(mContext, R.string.update_extplaylist_success,
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(mContext, R.string.update_extplaylist_error,
									Toast.LENGTH_SHORT).show();
						}
					}
				});
				BBStoryRestClient.execute(api);
			}
		}
	}

	private List<ExtPlayList> getSystemStoryTypes() {
		List<ExtPlayList> storyTypes = new ArrayList<ExtPlayList>();
		ExtPlayList typeSpeak = new ExtPlayList();
		typeSpeak.setCount(0);
		typeSpeak.setId("tab_my_story");
		typeSpeak.setName(getString(R.string.tab_my_speak));
		typeSpeak.setIsSystem(1);
		storyTypes.add(typeSpeak);
		ExtPlayList typeCollect = new ExtPlayList();
		typeCollect.setCount(0);
		typeCollect.setId("tab_my_favorite");
		typeCollect.setName(getString(R.string.tab_my_collect));
		typeCollect.setIsSystem(1);
		storyTypes.add(typeCollect);
		ExtPlayList typeDowload = new ExtPlayList();
		typeDowload.setCount(0);
		typeDowload.setId("tab_download");
		typeDowload.setName(getString(R.string.tab_my_download));
		typeDowload.setIsSystem(1);
		storyTypes.add(typeDowload);
		ExtPlayList typeNewPlay = new ExtPlayList();
		typeNewPlay.setCount(0);
		typeNewPlay.setId("tab_my_play_list");
		typeNewPlay.setName(getString(R.string.tab_my_newplay));
		typeNewPlay.setIsSystem(1);
		storyTypes.add(typeNewPlay);
		return storyTypes;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		getActivity();
		if (resultCode == Activity.RESULT_OK && requestCode == REQ_CODE_DETAIL) {
			initCacheStoryTypes();
		}
	}

	@Override
	public void onClick(View v) {
		// Tapping the avatar opens the profile screen for a logged-in user and the login screen
		// otherwise.
		if (v.getId() == R.id.my_fragment_heandphoto) {
			// 跳转登录、资料
			if (ILoginService.getIntance().isUserLogin()) {
				getActivity().startActivity(new Intent(getActivity(),InformationActivity.class));
			} else {
				getActivity().startActivity(new Intent(getActivity(), LoginActivity.class));
			}
		} else if (v.getId() == R.id.my_fragment_record) {
			// The record dialog is created lazily before it is shown, since its listeners and size
			// are set only once.
			initRecordTypeSelectDialog();
			dialog.show();
		}
	}
	
	/**
	 * 100 MiB is 1024 × 1024 × 100 = 104,857,600 bytes of free external storage, needed before a
	 * new recording may start.
	 */
	private long RECORD_AVALIABLE_BYTES = 1024 * 1024 * 100; //record多存的最少100M
	
	private void initRecordTypeSelectDialog() {
		if (dialog == null) {
			dialog = new RecordTypeSelectDialog(getActivity());
			dialog.setRecordAudioClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					dialog.dismiss();
				    File root = Environment.getExternalStorageDirectory();
				    // With less free space than the limit, the record screen is not opened and a
				    // toast explains why.
				    if (Helpers.getAvailableBytes(root) < RECORD_AVALIABLE_BYTES) {
				    	Toast.makeText(getActivity(), R.string.record_check, Toast.LENGTH_SHORT).show();
				    } else {
				    	StoryRecordActivity.startRecordActivityByNew(getActivity());
				    }
				}
			});
			dialog.setUpLoadAudioClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					dialog.dismiss();
					LocalAudiosActivity.startLocalAudiosActivity(getActivity(), LocalAudiosActivity.MODE_UPLOAD, 98, null);
				}
			});
			
			DisplayMetrics dm = new DisplayMetrics();
			getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
			int screenWidth = dm.widthPixels;
			final WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
			 wmlp.gravity = Gravity.CENTER;
			 int w = (int)getResources().getDimension(R.dimen.padding_large);
			 // This dialog is narrower than the others, with six padding_large widths removed. For
			 // example, 1080 - 6 × 32 = 888 px.
			 wmlp.width = screenWidth - w * 6;
			 dialog.getWindow().setAttributes(wmlp);
		}
	}
}
