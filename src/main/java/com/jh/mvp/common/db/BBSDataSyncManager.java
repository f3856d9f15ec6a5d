/*
 * Keeps story objects shown on several screens in step: each sync ID maps to a DataSync holding
 * soft references to the stories that screen last showed. sync records the given stories under
 * their ID, creating a memory-only or database-backed holder on first use, then queues a task. A
 * background SyncThread drains the queue and passes each task's stories to every other holder. A
 * holder that still has a live story with a matching id broadcasts ACTION_SYNC plus its ID through
 * LocalBroadcastManager, reaching receivers added with registNotifyReceiver.
 */
package com.jh.mvp.common.db;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.jh.mvp.BBStoryApplication;
import com.jh.mvp.common.entity.StoryExpandDTO;

import java.lang.ref.Reference;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BBSDataSyncManager {
	public static final int SEARCH_FRAGMENT_ID = 0;
	public static final int RANK_FRAGMENT_ID = 1;
	public static final int NEW_STORY_FRAGMENT_ID = 2;
	public static final int CATEGORY_STORY_FRAGMENT_ID = 3;
	public static final int ITOLD_FRAGMENT_ID = 4;
	public static final int STORY_PLAY_FRAGMENT_ID = 5;
	public static final int MY_FAVORITE_FRAGMENT_ID = 6;
	public static final int PLAYLIST_FRAGMENT_ID = 7;
	public static final int STORY_PLAY_CONROL_ID = 8;
	public static final int STORY_PLAYLIST_ID = 9;
	
	/**
	 * The sync ID is appended to form one action per screen; for example, ID 6 gives the action
	 * ending in _6.
	 */
	public static final String ACTION_SYNC = "com.jh.bbstory.sync_action_";

	/**
	 * ConcurrentHashMap, so SyncThread can copy its values while sync adds holders.
	 */
	private Map<Integer, DataSync> mSyncMaps;
	private SyncThread mSyncThread;
	private List<SyncTask> mSyncTasks;

	private static BBSDataSyncManager mManager = null;

	private BBSDataSyncManager() {
		mSyncMaps = new ConcurrentHashMap<Integer, DataSync>();
		mSyncTasks = new ArrayList<SyncTask>();
	}

	public static BBSDataSyncManager getInst() {
		if (null == mManager) {
			mManager = new BBSDataSyncManager();
		}
		return mManager;
	}

	/**
	 * A null list is ignored; an ID outside the known constants gets no holder but still queues a
	 * task, so its stories still reach other holders.
	 */
	public synchronized void sync(int syncID, List<StoryExpandDTO> storyList) {
		if (storyList != null) {
			if (mSyncMaps.containsKey(syncID)) {
				mSyncMaps.get(syncID).addStory(storyList);
			} else {
				switch (syncID) {
				case SEARCH_FRAGMENT_ID:
				case RANK_FRAGMENT_ID:
				case NEW_STORY_FRAGMENT_ID:
				case CATEGORY_STORY_FRAGMENT_ID:
				case STORY_PLAY_FRAGMENT_ID:
				case STORY_PLAY_CONROL_ID:
				case STORY_PLAYLIST_ID:
					MemoryListDataSync mlds = new MemoryListDataSync(syncID);
					mlds.addStory(storyList);
					mSyncMaps.put(syncID, mlds);
					break;
				// These IDs get a database-backed holder, so incoming changes are also written
				// through StoryDBService.
				case ITOLD_FRAGMENT_ID:
				case MY_FAVORITE_FRAGMENT_ID:
				case PLAYLIST_FRAGMENT_ID:
					DBDataSync dbds = new DBDataSync(syncID,
							BBStoryApplication.getInst()
									.getApplicationContext());
					dbds.addStory(storyList);
					mSyncMaps.put(syncID, dbds);
					break;
				default:
					break;
				}
			}
			startSync(new SyncTask(syncID, storyList));
		}
	}

	public synchronized void sync(int syncID, StoryExpandDTO story) {
		if (story != null) {
			if (mSyncMaps.containsKey(syncID)) {
				mSyncMaps.get(syncID).addStory(story);
			} else {
				switch (syncID) {
				case SEARCH_FRAGMENT_ID:
				case RANK_FRAGMENT_ID:
				case NEW_STORY_FRAGMENT_ID:
				case CATEGORY_STORY_FRAGMENT_ID:
				case STORY_PLAY_FRAGMENT_ID:
				case STORY_PLAY_CONROL_ID:
				case STORY_PLAYLIST_ID:
					MemoryListDataSync mlds = new MemoryListDataSync(syncID);
					mlds.addStory(story);
					mSyncMaps.put(syncID, mlds);
					break;
				case ITOLD_FRAGMENT_ID:
				case MY_FAVORITE_FRAGMENT_ID:
				case PLAYLIST_FRAGMENT_ID:
					DBDataSync dbds = new DBDataSync(syncID,
							BBStoryApplication.getInst()
									.getApplicationContext());
					dbds.addStory(story);
					mSyncMaps.put(syncID, dbds);
					break;
				default:
					break;
				}
			}
			startSync(new SyncTask(syncID, story));
		}
	}

	private void startSync(SyncTask st) {
		addSyncTask(st);
		// A new thread starts only if none has run yet or the last one finished; otherwise the
		// flag makes the running thread loop once more to pick up this task.
		if (mSyncThread == null || !mSyncThread.ismSyncRunning()) {
			mSyncThread = new SyncThread();
			mSyncThread.start();
		} else {
			mSyncThread.setNewTaskCome(true);
		}
	}

	private synchronized void addSyncTask(SyncTask st) {
		mSyncTasks.add(st);
	}

	/**
	 * Hands the pending tasks over as one snapshot and empties the queue, so each task is
	 * processed once.
	 */
	private synchronized List<SyncTask> getAndClearSyncTask() {
		List<SyncTask> list = new ArrayList<SyncTask>();
		list.addAll(mSyncTasks);
		mSyncTasks.clear();
		return list;
	}

	/**
	 * Removes only the holder for this ID; tasks already queued still run.
	 */
	public synchronized void clear(int syncID) {
		Iterator<Integer> it = mSyncMaps.keySet().iterator();
		while (it.hasNext()) {
			Integer key = it.next();
			if (key == syncID) {
				it.remove();
				break;
			}
		}
	}

	/**
	 * Receivers get a broadcast only after another screen's sync matched a story this ID still
	 * holds.
	 */
	public void registNotifyReceiver(BroadcastReceiver br, int syncID) {
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_SYNC + syncID);
		LocalBroadcastManager.getInstance(
				BBStoryApplication.getInst().getApplicationContext())
				.registerReceiver(br, filter);
	}

	public void unregistNotifyReceiver(BroadcastReceiver br) {
		LocalBroadcastManager.getInstance(
				BBStoryApplication.getInst().getApplicationContext())
				.unregisterReceiver(br);
	}

	public abstract class DataSync {
		private int mSyncID;
		/**
		 * Keyed by story id, so adding a story with an existing id replaces the earlier entry.
		 */
		private Map<String, SyncItem> mSyncItemMap;
		/**
		 * Set when a matching live story is found and cleared by notifyChanged, so one batch
		 * yields at most one broadcast.
		 */
		private boolean fresh;

		DataSync(int syncID) {
			this.mSyncID = syncID;
			this.mSyncItemMap = new HashMap<String, SyncItem>();
			fresh = false;
		}

		public int getmSyncID() {
			return mSyncID;
		}

		public synchronized void addStory(StoryExpandDTO story) {
			mSyncItemMap.put(story.getId(),
					new SyncItem(story.getId(), story));
		}

		public synchronized void addStory(List<StoryExpandDTO> list) {
			for (StoryExpandDTO story : list) {
				mSyncItemMap.put(story.getId(),
						new SyncItem(story.getId(), story));
			}
		}

		/**
		 * Entries whose story has already been collected are skipped.
		 */
		public synchronized void copyFromOther(DataSync ds) {
			Iterator<SyncItem> iterator = ds.mSyncItemMap.values().iterator();
			while (iterator.hasNext()) {
				SyncItem si = iterator.next();
				StoryExpandDTO story = si.getStory();
				if (story != null) {
					mSyncItemMap.put(story.getId(), si);
				}
			}
		}

		public synchronized void syncFromList(List<StoryExpandDTO> storyList) {
			for (StoryExpandDTO s : storyList) {
				syncFromStoryNoNotify(s);
			}
			notifyChanged();
		}

		public synchronized void syncFromStory(StoryExpandDTO s) {
			syncFromStoryNoNotify(s);
			notifyChanged();
		}

		/**
		 * The incoming story is not stored; the method only looks for a live entry with the same
		 * id, stops at the first match, and drops a match whose story was collected instead of
		 * marking the holder fresh.
		 */
		public synchronized void syncFromStoryNoNotify(StoryExpandDTO s) {
			Iterator<String> it = mSyncItemMap.keySet().iterator();
			while (it.hasNext()) {
				String key = it.next();
				if (key != null && key.equals(s.getId())) {
					StoryExpandDTO story = mSyncItemMap.get(key).getStory();
					if (story == null) {
						it.remove();
					} else {
						fresh = true;
					}
					break;
				}
			}
		}

		private void notifyChanged() {
			if (fresh) {
				fresh = false;
				LocalBroadcastManager lbm = LocalBroadcastManager
						.getInstance(BBStoryApplication.getInst()
								.getApplicationContext());
				Intent intent = new Intent(ACTION_SYNC + mSyncID);
				lbm.sendBroadcast(intent);
			}
		}
	}

	public class MemoryListDataSync extends DataSync {

		public MemoryListDataSync(int syncID) {
			super(syncID);
		}

	}

	public class DBDataSync extends DataSync {
		private Context mContext;

		DBDataSync(int syncID, Context context) {
			super(syncID);
			mContext = context;
		}

		@Override
		public void syncFromList(List<StoryExpandDTO> storyList) {
			if (this instanceof DBDataSync) {
				StoryDBService dbService = new StoryDBService(mContext);
				// The whole list is written to the database before, and regardless of whether, any
				// story matches in memory.
				dbService.updateStorys(BBStoryApplication.getInst()
						.getUserId_2(), storyList);
			}
			super.syncFromList(storyList);
		}

		@Override
		public void syncFromStory(StoryExpandDTO s) {
			if (this instanceof DBDataSync) {
				StoryDBService dbService = new StoryDBService(mContext);
				dbService.updateStory(BBStoryApplication.getInst().getUserId_2(), s);
			}
			super.syncFromStory(s);
		}
	}

	private class SyncItem {
		/**
		 * A SoftReference, so the holder does not keep stories alive; getStory returns null once a
		 * story has been collected.
		 */
		private Reference<StoryExpandDTO> mStoryRefMap;
		private String mStoryID;

		public SyncItem(String storyID, StoryExpandDTO story) {
			mStoryID = storyID;
			mStoryRefMap = new SoftReference<StoryExpandDTO>(story);
		}

		public StoryExpandDTO getStory() {
			return mStoryRefMap.get();
		}

		public String getStoryID() {
			return mStoryID;
		}
	}

	private class SyncTask {
		private int mSyncID;
		private List<StoryExpandDTO> mStoryList;

		public SyncTask(int syncID, StoryExpandDTO story) {
			mSyncID = syncID;
			mStoryList = new ArrayList<StoryExpandDTO>();
			mStoryList.add(story);
		}

		/**
		 * Keeps the caller's list itself, not a copy.
		 */
		public SyncTask(int syncID, List<StoryExpandDTO> list) {
			mSyncID = syncID;
			mStoryList = list;
		}

		public int getmSyncID() {
			return mSyncID;
		}

		public List<StoryExpandDTO> getmStoryList() {
			return mStoryList;
		}
	}

	class SyncThread extends Thread {
		private boolean mSyncRunning;
		private boolean newTaskCome;

		@Override
		public void run() {
			setmSyncRunning(true);
			// The do-while loop picks up tasks queued during a pass before the thread marks itself
			// idle.
			do {
				setNewTaskCome(false);
				List<SyncTask> list = getAndClearSyncTask();
				for (SyncTask st : list) {
					// The holders are copied per task, so holders created mid-pass are seen by
					// later tasks.
					List<DataSync> dataList = new ArrayList<DataSync>(
							mSyncMaps.values());
					for (DataSync dataSync : dataList) {
						// The screen that produced the stories is skipped; every other holder
						// checks them.
						if (dataSync.getmSyncID() != st.getmSyncID()) {
							dataSync.syncFromList(st.getmStoryList());
						}
					}
				}
			} while (isNewTaskCome());
			setmSyncRunning(false);
			super.run();
		}

		public synchronized boolean isNewTaskCome() {
			return newTaskCome;
		}

		public synchronized void setNewTaskCome(boolean newTaskCome) {
			this.newTaskCome = newTaskCome;
		}

		public synchronized boolean ismSyncRunning() {
			return mSyncRunning;
		}

		public synchronized void setmSyncRunning(boolean mSyncRunning) {
			this.mSyncRunning = mSyncRunning;
		}
	}
}
