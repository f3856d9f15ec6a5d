/*
 * Lets the user pick one of their own (non-system) playlists from the local database and add the
 * story given by setStoryExpandDTO to it. The story row is written locally first. If the network
 * is up, it is then synced: an uploaded playlist gets the story appended, and a playlist not yet
 * uploaded is created on the server and its local id replaced by the server's. A failed sync
 * deletes the local row again. The adapter's addNew entry closes this dialog and opens a name
 * dialog that creates a playlist on the server and stores it locally.
 */
package com.jh.mvp.common.view;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.jh.common.app.application.AppSystem;
import com.jh.mvp.BBStoryApplication;
import com.jh.mvp.R;
import com.jh.mvp.common.entity.StoryExpandDTO;
import com.jh.mvp.common.net.BBStoryHttpResponseHandler;
import com.jh.mvp.common.net.BBStoryRestClient;
import com.jh.mvp.common.net.BasicResponse;
import com.jh.mvp.common.utils.NetworkUtils;
import com.jh.mvp.my.adapter.StoryMoveDialogAdapter;
import com.jh.mvp.my.db.MyCustomStorysDBService;
import com.jh.mvp.my.db.MyDbService;
import com.jh.mvp.my.entity.AppendStoryEntriesToList;
import com.jh.mvp.my.entity.ExtPlayList;
import com.jh.mvp.my.entity.PlayListSelectDTO;
import com.jh.mvp.my.entity.UpdateStoryEntity;
import com.jh.mvp.my.net.AddStoryToExtPlayListAPI;
import com.jh.mvp.my.net.CreateExtPlaylistAPI;
import com.jinher.gold.util.ViewUtil;

import java.util.ArrayList;
import java.util.List;

public class StoryMoveDialog extends Dialog implements View.OnClickListener {

	/**
	 * Because forseRefresh runs here, curPlayListId is still null for this first load, so no
	 * playlist is excluded yet.
	 */
	public StoryMoveDialog(Activity context, int theme) {
		super(context, theme);
		setCancelable(true);
		mContext = context;
		dbService = new MyCustomStorysDBService(mContext);
		setContentView(R.layout.dialog_story_move);
		listView = (ListView) findViewById(R.id.story_move_listview);
		buttonOK = (Button) findViewById(R.id.story_move_ok);
		buttonCancle = (Button) findViewById(R.id.story_move_cancle);
		Display display = mContext.getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams param = getWindow().getAttributes();
		// Two thirds of the display height in integer math, e.g. 1920 * 2 / 3 = 1280 px.
		param.height = display.getHeight() * 2 / 3;
		param.gravity = Gravity.CENTER;
		getWindow().setAttributes(param);

		dtos = new ArrayList<PlayListSelectDTO>();
		adapter = new StoryMoveDialogAdapter(context, dtos);
		adapter.setStoryMoveDeal(new StoryMoveDialogAdapter.StoryMoveDeal() {
			@Override
			public void select(int pos) {
				// Keeps a single selection: the previous row is cleared unless the list has since
				// shrunk below that index.
				if (oldPos != -1 && oldPos < dtos.size()) {
					dtos.get(oldPos).setSelected(false);
				}

				dtos.get(pos).setSelected(true);
				oldPos = pos;
				adapter.notifyDataSetChanged();
			}

			@Override
			public void addNew() {
				// This dialog dismisses itself once the create dialog is opened.
				AddNewPlayList();
				dismiss();
			}
		});
		listView.setAdapter(adapter);
		forseRefresh();
		buttonCancle.setOnClickListener(this);
		buttonOK.setOnClickListener(this);
	}

	public StoryMoveDialog(Activity context) {
		this(context, R.style.dialog_style);
	}

	private ListView listView;
	private Button buttonOK, buttonCancle;
	/**
	 * -1 means nothing is selected; forseRefresh resets it, and OK refuses to proceed while it
	 * holds.
	 */
	private int oldPos = -1;
	private List<PlayListSelectDTO> dtos;
	private StoryMoveDialogAdapter adapter;
	private StoryExpandDTO mDto;
	private MyCustomStorysDBService dbService;
	private Activity mContext;

	@Override
	public void onClick(View arg0) {
		if (arg0.getId() == R.id.story_move_ok) {
			// With no selection, OK shows a toast and the dialog stays open.
			if (oldPos == -1) {
				Toast.makeText(mContext, R.string.playlist_noselect, Toast.LENGTH_SHORT).show();
			} else {
				addStoryToCustomPlayList();
				// The dialog closes right away; the network callbacks still report through
				// mContext after it is gone.
				dismiss();
			}
		} else if (arg0.getId() == R.id.story_move_cancle) {
			dismiss();
		}
	}

	private void addStoryToCustomPlayList() {
		final String userId = BBStoryApplication.getInst().getUserId_2();
		final String playListId = dtos.get(oldPos).getPlaylistId();
		// If the story is already in this playlist locally, only a toast is shown and nothing is
		// written or sent.
		StoryExpandDTO dto = dbService.queryMyCustomStory(userId, mDto.getId(), playListId);
		if (dto != null) {
			Toast.makeText(mContext, R.string.add_story_exit, Toast.LENGTH_SHORT).show();
		} else {
			// Inserted before any network call with false as the last argument; the success branch
			// below flips the upload status to true.
			dbService.insertMyCustomStory(userId, playListId, mDto, false);
			// When offline, the local row stays and nothing is sent to the server.
			if (NetworkUtils.isNetworkAvaliable(mContext)) {
				ViewUtil.showProgressView(mContext, R.string.add_story_custom_playlist);
				final MyDbService db = new MyDbService(mContext);
				// Decides between appending to an existing server playlist and creating the
				// playlist on the server first.
				boolean playListIsUpload = db.checkPlayListIsUpload(userId, playListId);
				if (playListIsUpload) {
					List<AppendStoryEntriesToList> entriesToLists = new ArrayList<AppendStoryEntriesToList>();
					AppendStoryEntriesToList entriesToList = new AppendStoryEntriesToList();
					// A single entry at order 0 carrying this story's id.
					entriesToList.setOrder(0);
					entriesToList.setStoryId(mDto.getId());
					entriesToLists.add(entriesToList);
					AddStoryToExtPlayListAPI api = new AddStoryToExtPlayListAPI(AppSystem.getInstance().getAppId(), playListId, entriesToLists);
					new BBStoryHttpResponseHandler(api, new BasicResponse.APIFinishCallback() {
						@Override
						public void onRemoteApiFinish(BasicResponse response, String displayErrMessage) {
							if ((response != null) && response.getStatus()) {
								dbService.updateStoryUploadStatus(userId, playListId, mDto.getId(), true);
								Toast.makeText(mContext, R.string.add_story_success, Toast.LENGTH_SHORT).show();
							} else {
								// The row inserted above is removed, so the local list does not
								// keep a story the server rejected.
								dbService.deleteUnUploadCustomStory(userId, playListId, mDto.getId());
								Toast.makeText(mContext, R.string.add_story_fail, Toast.LENGTH_SHORT).show();
							}
							ViewUtil.dimissProgressView(mContext);
						}
					});
					BBStoryRestClient.execute(api);
				} else {
					// The create request carries the local playlist id, its name and the story
					// entities the local store returns for it.
					List<UpdateStoryEntity> entities = db.getUpdateStoryEntities(userId, playListId);
					final CreateExtPlaylistAPI api = new CreateExtPlaylistAPI(AppSystem.getInstance().getAppId(), dtos.get(oldPos).getPlaylistName(), playListId,
							entities);
					new BBStoryHttpResponseHandler(api, new BasicResponse.APIFinishCallback() {
						@Override
						public void onRemoteApiFinish(BasicResponse response, String displayErrMessage) {
							if (response != null) {
								// The cast relies on the handler delivering a
								// MyCreateExtPlaylistAPI response for this api.
								CreateExtPlaylistAPI.MyCreateExtPlaylistAPI resp = (CreateExtPlaylistAPI.MyCreateExtPlaylistAPI) response;
								if (resp.getStatus()) {
									// The playlist row and its story rows are both moved from the
									// id the request was built with to the id the server returned.
									db.updateMyStoryType(userId, api.getOldPlayListId(), resp.getPlayId(), 1);
									dbService.updateStoryPlayListId(userId, api.getOldPlayListId(), resp.getPlayId());
									Toast.makeText(mContext, R.string.add_story_success, Toast.LENGTH_SHORT).show();
								} else {
									dbService.deleteUnUploadCustomStory(userId, playListId, mDto.getId());
									Toast.makeText(mContext, R.string.add_story_fail, Toast.LENGTH_SHORT).show();
								}
							} else {
								dbService.deleteUnUploadCustomStory(userId, playListId, mDto.getId());
								Toast.makeText(mContext, R.string.add_story_fail, Toast.LENGTH_SHORT).show();
							}
							ViewUtil.dimissProgressView(mContext);
						}
					});
					BBStoryRestClient.execute(api);
				}
			}
		}
	}

	/**
	 * 刷新数据源
	 */
	public void forseRefresh() {
		// The built list always ends with one extra entry, so the size check always passes and the
		// old rows are always replaced.
		oldPos = -1;
		List<PlayListSelectDTO> ds = getCustomPlayListFromDB();
		if (ds != null && ds.size() > 0) {
			dtos.clear();
			dtos.addAll(ds);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * The playlist to leave out of the choices; null or empty excludes none. It applies only from
	 * the next forseRefresh.
	 */
	private String curPlayListId;

	/**
	 * 从数据库中读取自定义播放列表数据
	 */
	private List<PlayListSelectDTO> getCustomPlayListFromDB() {
		List<PlayListSelectDTO> dtos = new ArrayList<PlayListSelectDTO>();
		MyDbService dbService = new MyDbService(mContext);
		List<ExtPlayList> storyTypes = dbService.getMyStoryTypes(BBStoryApplication.getInst().getUserId_2());
		if (storyTypes != null && storyTypes.size() > 0) {
			for (ExtPlayList extPlayList : storyTypes) {
				// Keeps rows with isSystem 0 and a non-empty id that are not the current playlist.
				if (extPlayList.getIsSystem() == 0 && !TextUtils.isEmpty(extPlayList.getId())
						&& (TextUtils.isEmpty(curPlayListId) || !curPlayListId.equals(extPlayList.getId()))) {
					PlayListSelectDTO dto = new PlayListSelectDTO();
					dto.setPlayList(true);
					dto.setPlaylistId(extPlayList.getId());
					dto.setPlaylistName(extPlayList.getName());
					dtos.add(dto);
				}
			}
		}
		// A final entry with playList false is always appended after the playlist rows.
		PlayListSelectDTO dto = new PlayListSelectDTO();
		dto.setPlayList(false);
		dtos.add(dto);
		return dtos;
	}

	private void AddNewPlayList() {
		final MyStoryTypeCreateDialog dialog = new MyStoryTypeCreateDialog(mContext);
		dialog.setCancleClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setOKClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty name shows a toast and leaves the create dialog open.
				if (TextUtils.isEmpty(dialog.getNewName())) {
					Toast.makeText(mContext, "请先输入新的名称", Toast.LENGTH_SHORT).show();
				} else {
					addMyStoryType(dialog.getNewName(), null);
					dialog.dismiss();
				}
			}
		});
		DisplayMetrics dm = new DisplayMetrics();
		mContext.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
		wmlp.gravity = Gravity.CENTER;
		int w = (int) mContext.getResources().getDimension(R.dimen.padding_large);
		// Screen width minus padding_large on each side, e.g. 1080 - 2 * 32 = 1016 px if the
		// dimension is 32 px.
		wmlp.width = screenWidth - w * 2;
		dialog.getWindow().setAttributes(wmlp);
		dialog.show();
	}

	private void addMyStoryType(final String typeName, final String typeId) {
		ViewUtil.showProgressView(mContext, R.string.playlist_add_new);
		// A null id and null entities create an empty playlist on the server.
		final CreateExtPlaylistAPI api = new CreateExtPlaylistAPI(AppSystem.getInstance().getAppId(), typeName, typeId, null);
		new BBStoryHttpResponseHandler(api, new BasicResponse.APIFinishCallback() {
			@Override
			public void onRemoteApiFinish(BasicResponse response, String displayErrMessage) {
				if (response != null) {
					CreateExtPlaylistAPI.MyCreateExtPlaylistAPI resp = (CreateExtPlaylistAPI.MyCreateExtPlaylistAPI) response;
					if (resp.getStatus()) {
						// Only on success is the playlist stored locally, with the server id,
						// count 0 and isSystem 0; on failure only the progress view is hidden.
						ExtPlayList storyType = new ExtPlayList();
						storyType.setCount(0);
						storyType.setId(resp.getPlayId());
						storyType.setIsSystem(0);
						storyType.setName(typeName);
						MyDbService dbService = new MyDbService(mContext);
						dbService.insertMyStoryType(storyType, BBStoryApplication.getInst().getUserId_2());
					}
				}
				ViewUtil.dimissProgressView(mContext);
			}
		});
		BBStoryRestClient.execute(api);
	}

	/**
	 * Must be called before OK is pressed, since the add path reads this DTO's id.
	 */
	public void setStoryExpandDTO(StoryExpandDTO dto) {
		this.mDto = dto;
	}

	public void setCurPlayListId(String playListId) {
		this.curPlayListId = playListId;
	}
}
