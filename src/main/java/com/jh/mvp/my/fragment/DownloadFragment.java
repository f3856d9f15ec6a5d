/*
 * Lists the current user's stories from the download database, unfinished downloads first and
 * finished ones after, and lets the user play, delete or move one. onCreate makes the list and the
 * database service, and onCreateView binds the adapter to that same list and fills it. A long
 * click keeps the chosen row in myOperateStory, which the delete and move dialogs then act on. A
 * plain click hands the row to PlayController, opens the player screen and finishes the hosting
 * activity.
 */
package com.jh.mvp.my.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jh.mvp.BBStoryApplication;
import com.jh.mvp.R;
import com.jh.mvp.common.db.BBSDatabase;
import com.jh.mvp.common.fragment.BaseFragment;
import com.jh.mvp.common.view.StoryMoveDialog;
import com.jh.mvp.common.view.StoryOperateDialog;
import com.jh.mvp.main.activity.BBStoryMainActivity;
import com.jh.mvp.my.adapter.MyDownloadStoryAdapter;
import com.jh.mvp.my.db.DownloadDBService;
import com.jh.mvp.my.entity.MyDowloadStoryDTO;
import com.jh.mvp.play.player.PlayController;

import java.util.ArrayList;
import java.util.List;

public class DownloadFragment extends BaseFragment implements
		AdapterView.OnItemLongClickListener,AdapterView.OnItemClickListener{
	private ListView mListView;
	private TextView mEmtpyView;
	private List<MyDowloadStoryDTO> mDownloadList;
	private MyDownloadStoryAdapter mAdapter;
	private StoryOperateDialog mStoryDialog;
	private MyDowloadStoryDTO myOperateStory;
	private DownloadDBService db;
	/**
	 * Static, so every instance of this fragment shares it. onPause sets it and getDownloadlist
	 * clears it, which is why the onResume right after onCreateView does not load the list a
	 * second time.
	 */
	private static boolean reFreshing = true;
	private StoryMoveDialog moveDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mDownloadList = new ArrayList<MyDowloadStoryDTO>();
		db = new DownloadDBService(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_my_download, null);
		mListView = (ListView) view.findViewById(R.id.story_list);
		mEmtpyView = (TextView) view.findViewById(R.id.empty);
		mAdapter = new MyDownloadStoryAdapter(getActivity(), mDownloadList);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		mListView.setOnItemLongClickListener(this);
		mListView.setEmptyView(mEmtpyView);
		getDownloadlist();
		return view;
	}

	/**
	 * Refills mDownloadList in place instead of replacing it, because the adapter holds this same
	 * list object; mAdapter must already exist, so this only runs once onCreateView has set it up.
	 * A null query result is skipped, and if both are null the list stays empty and the empty view
	 * shows.
	 */
	private void getDownloadlist() {
		reFreshing = false;
		mDownloadList.clear();
		List<MyDowloadStoryDTO> undownloadList = db.queryUnDownloadStorys(BBStoryApplication.getInst().getUserId_2());
		List<MyDowloadStoryDTO> downloadedList = db.queryDownloadedStorys(BBStoryApplication.getInst().getUserId_2());
		if(undownloadList != null){
			mDownloadList.addAll(undownloadList);
		}
		if(downloadedList != null){
			mDownloadList.addAll(downloadedList);
		}
		mAdapter.notifyDataSetChanged();
	}
	
	/**
	 * The isAdded check matters because this runs from a dialog button callback, which can arrive
	 * after the fragment has left its activity.
	 */
	private void notifyDataSetChanged() {
		if (isAdded()) {
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onResume() {
		if (reFreshing) {
			getDownloadlist();
		}
		super.onResume();
	}
	
	@Override
	public void onPause() {
		reFreshing = true;
		super.onPause();
	}

	@Override
	public String getNavigationTag() {
		return "tag0_my_story";
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Positions below the header count belong to header views, and returning false leaves the
		// long click unhandled. For example, with one header, position 3 maps to index 2 of
		// mDownloadList.
		if (position < mListView.getHeaderViewsCount()) {
			return false;
		}
		int pos = position - mListView.getHeaderViewsCount();
		myOperateStory = mDownloadList.get(pos);
		if (mStoryDialog == null) {
			mStoryDialog = new StoryOperateDialog(getActivity());
		}
		// The listener is set again on every long click, and its callbacks read myOperateStory
		// only when a button is pressed.
		mStoryDialog.setButtonClickDeal(new StoryOperateDialog.ButtonClickDeal() {

			@Override
			public void share() {
			}

			@Override
			public void edit() {
			}

			@Override
			public void delete() {
				showDeleteDialog();
				mStoryDialog.dismiss();
			}

			@Override
			public void cancle() {
				mStoryDialog.dismiss();
			}

			@Override
			public void addTo() {
				AddToOtherPlayList();
				mStoryDialog.dismiss();
			}
		});
		Window win = mStoryDialog.getWindow();
		win.setGravity(Gravity.BOTTOM);
		win.setWindowAnimations(R.style.dialog_bottom_enterandout);
		mStoryDialog.show();
		return true;
	}

	private void AddToOtherPlayList() {
		if (moveDialog == null) {
			moveDialog = new StoryMoveDialog(getActivity());	
		}
		moveDialog.setStoryExpandDTO(myOperateStory);
		moveDialog.forseRefresh();
		moveDialog.show();

	}

	private void showDeleteDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.delete_story);
		builder.setMessage(R.string.delete_story_msg);
		builder.setNegativeButton(R.string.string_cancel,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.setPositiveButton(R.string.string_ok,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						deleteMyStory();
					}
				});
		builder.show();
	}

	/**
	 * Each status other than 200 counts as unfinished and goes to the unfinished table, so the row
	 * is removed from the same table it was loaded from. Removing it from mDownloadList then
	 * updates the view without a new query.
	 */
	private void deleteMyStory() {
		String userid = BBStoryApplication.getInst().getUserId_2();
		// 200 marks a finished download
		if(myOperateStory.getDownloadStatus() != 200){
			db.deleteUnDownloadStory(userid, myOperateStory.getId());
		}else{
			db.deleteDownloadedStory(userid, myOperateStory.getId());
		}
		mDownloadList.remove(myOperateStory);
		notifyDataSetChanged();
		Toast.makeText(getActivity(), R.string.delete_success,
				Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view,int position,
			long id) {
		if(position < mListView.getHeaderViewsCount()){
			return;
		}
		int pos = position - mListView.getHeaderViewsCount();
		MyDowloadStoryDTO story = mDownloadList.get(pos);
		PlayController.getInstance().play(story);
		// Records the play position under this screen's fixed key string and the playlist name at
		// index 2 of DEF_PLAYLISTNAMES.
		PlayController.getInstance().setStoryPosition(
				"MyDownload_00000000-0000-0000-0000-000000000000",
				PlayController.DEF_PLAYLISTNAMES[2]);
		// The playlist id and type name are passed on from the hosting activity's intent, or as
		// empty strings when it has none.
		BBStoryMainActivity.startActivity(getActivity(),
				"tag0_story_player",
				"tab_download",
				(getActivity().getIntent() == null ? ""
				: getActivity().getIntent().getStringExtra("playlistId")),
		(getActivity().getIntent() == null ? "" : getActivity().getIntent()
				.getStringExtra("typeName")),
		BBStoryMainActivity.ComeFromEnum.MyStoryActivity, true);
		getActivity().finish();
	}
	
	@Override
	public void onDestroyView() {
		// The download observer and the adapter's listener are released here, paired with the view
		// that set them up.
		BBSDatabase.unregistDownloadObserve();
		mAdapter.cancelListener();
		super.onDestroyView();
	}
}
